/*
 * Robolectric tests of ConfigManager. They cover start on a host, how fetched and cached configs
 * are taken, and how variation requests wait or fall back to the baseline. They also cover query
 * encoding in DorteviaUtils and a PageUpdateTask run by a Promise. Listener answers and promise
 * task runs are recorded as strings and compared in order.
 */
package com.dortevia.sdk.managers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortevia.sdk.DorteviaCodeExperimentListener;
import com.dortevia.sdk.SdkHost;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.utils.DorteviaUtils;
import com.dortevia.sdk.utils.promises.AsyncPromise;
import com.dortevia.sdk.utils.promises.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    /**
     * Each callback records one string, so the order of answers can be checked exactly; the
     * baseline string shows the map, which prints as null.
     */
    private final DorteviaCodeExperimentListener listener = new DorteviaCodeExperimentListener() {
        @Override
        public void experimentUpdated() {
            answers.add("updated");
        }

        @Override
        public void experimentVariation(String experimentName, Map<String, Object> map) {
            answers.add("variation " + experimentName);
        }

        @Override
        public void baselineVariation(Map<String, Object> map) {
            answers.add("baseline " + map);
        }
    };
    private final List<String> taskRuns = new ArrayList<>();
    private ConfigManager manager;

    @Before
    public void setUp() {
        manager = SdkHost.install(app, false);
    }

    @After
    public void tearDown() {
        SdkHost.reset();
    }

    /**
     * The single recorded task means a resolve shows success then complete, while a reject shows
     * only complete.
     */
    private Promise<Object> recordedPromise() {
        Promise<Object> promise = new Promise<>();
        promise.then(new AsyncPromise<Object>() {
            @Override
            public void onSuccess() {
                taskRuns.add("success");
            }

            @Override
            public void complete() {
                taskRuns.add("complete");
            }
        });
        return promise;
    }

    @Test
    public void startStopsAtTheHiddenPermissionBeforeBuildingAnything() {
        // Reset undoes the install from setUp so start begins from empty fields; the assertions
        // show it sets none of them.
        SdkHost.reset();
        manager.start(app, "token", new HashMap<String, Object>());

        assertNull(manager.getContext());
        assertNull(manager.getNetworkClient());
        assertNull(manager.getAnalytics());
        assertFalse(manager.isInitialized());
    }

    @Test
    public void fetchedConfigIsSetAndResolvesThePromise() throws Exception {
        // onSuccess sets the config and then resolves the promise.
        new NetworkResponseHandler(manager, recordedPromise()).onSuccess(new ExperimentData(new JSONObject("{\"\":\"app\"}")));

        assertEquals("app", manager.getExperimentConfig().getTitle());
        assertEquals(asList("success", "complete"), taskRuns);
    }

    @Test
    public void requestsWaitForTheConfigAndAFailedFetchRejectsThePromise() {
        // Without a config, a request that is not immediate is held and gets no answer yet.
        manager.getExperimentVariation("checkout", false, listener);
        assertTrue(answers.isEmpty());

        // A failed fetch leaves the config null, rejects the promise so only complete runs, and
        // keeps the held request pending.
        new NetworkResponseHandler(manager, recordedPromise()).onFailure(new Exception("offline"));

        assertNull(manager.getExperimentConfig());
        assertEquals(asList("complete"), taskRuns);
        assertEquals(1, manager.pendingExperiments.size());
    }

    @Test
    public void variationFallsBackToBaselineWhereItCannotChoose() throws Exception {
        // Five calls give four baseline answers. They come from the call made while disabled, the
        // call with a null name, the immediate call with no config, and the call with a config
        // that has an entry named other but none named checkout. The call with a null listener has
        // no one to answer, and no request is left pending.
        manager.setEnabled(false);
        manager.getExperimentVariation("checkout", false, listener);
        manager.setEnabled(true);
        manager.getExperimentVariation(null, false, listener);
        manager.getExperimentVariation("checkout", false, null);
        manager.getExperimentVariation("checkout", true, listener);
        SdkHost.setConfig(new ExperimentData(new JSONObject("{\"\":{\"other\":{}}}")));
        manager.getExperimentVariation("checkout", false, listener);

        assertEquals(asList("baseline null", "baseline null", "baseline null", "baseline null"), answers);
        assertTrue(manager.pendingExperiments.isEmpty());
    }

    @Test
    public void requestParametersAreEncodedIntoTheUrl() {
        StringBuilder url = new StringBuilder("https://example.test/config");
        DorteviaUtils.appendQueryParams(Collections.singletonMap("user", "a b&c=d\u00e9"), url);

        // Only the encoded value is checked: the space becomes %20 rather than a plus sign, the
        // ampersand %26, the equals sign %3D, and é becomes the UTF-8 bytes %C3%A9.
        assertTrue(url.toString().endsWith("user" + "a%20b%26c%3Dd%C3%A9"));
    }

    @Test
    public void cachedConfigIsTakenOnlyForTheSameToken() throws Exception {
        // The handler takes a cached config only when the token stored in it matches the one the
        // handler was built with.
        ConfigResponseHandler handler = new ConfigResponseHandler(manager, "token");

        handler.onResult(new ExperimentData(new JSONObject("{\"\":{\"\":\"another token\"}}")), null);
        assertNull(manager.getExperimentConfig());

        ExperimentData cached = new ExperimentData(new JSONObject("{\"\":{\"\":\"token\"}}"));
        handler.onResult(cached, null);
        assertEquals(cached, manager.getExperimentConfig());
    }

    @Test
    public void aResolvedChoiceNotifiesTheExperimentsListener() {
        CodeExperimentManager.getInstance().addListener("checkout", listener);
        Promise<Object> promise = new Promise<>();
        // Resolving the promise runs PageUpdateTask, and the listener registered for checkout
        // hears only experimentUpdated.
        promise.then(new PageUpdateTask(manager, "variation B", "checkout"));

        promise.resolve();

        assertEquals(asList("updated"), answers);
    }
}
