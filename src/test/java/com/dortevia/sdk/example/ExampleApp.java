/*
 * Host activity that starts the SDK with a token and an empty option map, then registers a
 * listener under checkout and asks for its variation twice. If the event tracker was built, it
 * also tracks an event. Every step and every listener callback prints a line prefixed with
 * [example]. The test method only builds and sets up the activity, so this printed output is all
 * it produces, with no assertions.
 */
package com.dortevia.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.dortevia.sdk.DorteviaCodeExperimentListener;
import com.dortevia.sdk.managers.CodeExperimentManager;
import com.dortevia.sdk.managers.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example host app: an Activity that starts the SDK the way an app does and prints what the
 * SDK answers. Robolectric runs it: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    public static class HostActivity extends Activity {
        /**
         * One listener serves the registration and both variation requests, so each printed
         * callback shows what the SDK answered.
         */
        private final DorteviaCodeExperimentListener checkout = new DorteviaCodeExperimentListener() {
            @Override
            public void experimentUpdated() {
                say("checkout experiment updated");
            }

            @Override
            public void experimentVariation(String experimentName, Map<String, Object> map) {
                say("checkout variation " + experimentName + " " + map);
            }

            @Override
            public void baselineVariation(Map<String, Object> map) {
                say("checkout baseline, variables " + map);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ConfigManager sdk = ConfigManager.getInstance();

            // start may stop before it builds its parts, and the next line prints whether it did.
            sdk.start(getApplication(), "example-app-token", new HashMap<String, Object>());
            say("started: initialized " + sdk.isInitialized() + ", network client "
                    + (sdk.getNetworkClient() != null ? "built" : "not built"));

            CodeExperimentManager.getInstance().addListener("checkout", checkout);
            say("listening to the checkout experiment");

            say("asking for the checkout variation, to be answered when the config comes");
            // false leaves the request waiting until a config arrives. true answers at once, which
            // gives the baseline when there is no config.
            sdk.getExperimentVariation("checkout", false, checkout);
            say("asking for the checkout variation now");
            sdk.getExperimentVariation("checkout", true, checkout);

            // getAnalytics is null when start stopped early, and this check avoids calling through
            // it.
            if (sdk.getAnalytics() != null) {
                sdk.getAnalytics().trackEvent("example_opened");
                say("tracked example_opened");
            } else {
                say("no event tracker: start stopped before building it");
            }
        }

        private static void say(String line) {
            System.out.println("[example] " + line);
        }
    }

    @Test
    public void run() {
        // setup runs onCreate, so all the SDK calls happen inside this test.
        Robolectric.buildActivity(HostActivity.class).setup();
    }
}
