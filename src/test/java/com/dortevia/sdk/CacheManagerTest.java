/*
 * Robolectric tests of CacheManager's file cache. One writes a JSON object with CacheWriteTask,
 * reads it back and deletes it. The other checks that each failing action passes a non-null error
 * to its callback. Both tests collect those errors in a shared list.
 */
package com.dortevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CacheManager cache = CacheManager.getInstance();
    private final List<Exception> outcomes = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test starts from a fresh, uninitialized SdkHost install, and tearDown resets the
        // singletons so no state carries over.
        SdkHost.install(app, false);
    }

    @After
    public void tearDown() {
        SdkHost.reset();
    }

    @Test
    public void aWrittenCacheFileIsReadBackAndDeleted() throws Exception {
        // The write runs synchronously, so the file exists and outcome 0 is recorded before the
        // read starts.
        new CacheWriteTask(new JSONObject("{\"visits\":3}"), "config", app.getCacheDir(), outcomes::add).execute();
        final Object[] read = new Object[1];
        // The assertion right after this relies on the read callback running before readCacheFile
        // returns.
        cache.readCacheFile("config", "", (result, e) -> read[0] = result);

        assertEquals(3, ((JSONObject) read[0]).getInt("visits"));

        cache.deleteCacheFile("config", outcomes::add);
        assertFalse(new File(app.getCacheDir(), "config").exists());
        // There are two outcomes, one from the write and one from the delete, and both are null
        // for success.
        assertEquals(2, outcomes.size());
        assertNull(outcomes.get(0));
        assertNull(outcomes.get(1));
    }

    @Test
    public void everyFailureReachesTheCallback() {
        // FileOutputStream cannot create a file in a directory that does not exist, so this gives
        // the first error.
        new CacheWriteTask(new JSONObject(), "config", new File(app.getCacheDir(), "missing"), outcomes::add).execute();
        cache.deleteCacheFile(null, outcomes::add);
        // Resetting clears the host fields, and the three loads and the last delete are expected
        // to fail. Together with the write and the null-name delete, that makes six errors.
        SdkHost.reset();
        cache.loadConfig((data, e) -> outcomes.add(e));
        cache.loadArray((array, e) -> outcomes.add(e));
        cache.loadPayload((object, e) -> outcomes.add(e));
        cache.deleteCacheFile("config", outcomes::add);

        assertEquals(6, outcomes.size());
        for (Exception e : outcomes) {
            assertNotNull(e);
        }
    }
}
