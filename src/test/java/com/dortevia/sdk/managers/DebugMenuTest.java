/*
 * Robolectric tests of the shake-opened debug menu. They cover ShakeDetector's counting of strong
 * accelerometer readings and the ConfigManager dialogs that list experiments, then their
 * variations. They also cover ExperimentData's lookups behind those lists and the OverlayManager
 * overlay that shows the current page. setUp installs the SDK and makes a real activity the
 * current one, so the dialogs have a window to show in.
 */
package com.dortevia.sdk.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortevia.sdk.SdkHost;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.resources.BorderDrawable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    private ConfigManager manager;
    private Activity activity;
    private int shakes;

    @Before
    public void setUp() {
        manager = SdkHost.install(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setCurrentActivity(activity);
    }

    @After
    public void tearDown() {
        SdkHost.reset();
    }

    /**
     * Builds an accelerometer event with the given x value and zero y and z.
     */
    private static SensorEvent event(float x) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 0})
                .build();
    }

    /**
     * This detector's listener only counts shakes, so the threshold and timing can be checked
     * apart from the menu.
     */
    private ShakeDetector countingDetector() {
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(() -> shakes++);
        return detector;
    }

    /**
     * Four readings of 30 in a row, followed by idling the main looper, open the primary dialog
     * while debug mode is on.
     */
    private void menuShownByAShake() {
        SdkHost.setDebugMode(true);
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(manager);
        for (int i = 0; i < 4; i++) {
            detector.onSensorChanged(event(30));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourStrongShakesWithin500msCountAsAShake() throws Exception {
        ShakeDetector detector = countingDetector();
        // A reading of 3 is below the threshold. Three strong readings, a pause past 500 ms, then
        // three more make no shake, because the count does not carry over the pause. The next
        // quick reading completes four and counts.
        detector.onSensorChanged(event(3));
        for (int i = 0; i < 3; i++) {
            detector.onSensorChanged(event(30));
        }
        Thread.sleep(520);
        for (int i = 0; i < 3; i++) {
            detector.onSensorChanged(event(30));
        }
        assertEquals(0, shakes);

        detector.onSensorChanged(event(30));
        assertEquals(1, shakes);
    }

    @Test
    public void aShakeOpensTheMenuOnlyInDebugMode() {
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(manager);
        for (int i = 0; i < 4; i++) {
            detector.onSensorChanged(event(30));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // With debug mode off, the same shake opens no dialog.
        assertNull(manager.primaryDialog);

        menuShownByAShake();
        assertTrue(manager.primaryDialog.isShowing());
    }

    @Test
    public void theMenuListsExperimentsThenTheirVariations() throws Exception {
        // The config nests one item that has a single sub-item labelled B.
        SdkHost.setConfig(new ExperimentData(new JSONObject("{\"\":[{\"\":[{\"\":\"B\"}]}]}")));
        menuShownByAShake();

        // Item 0 of the main menu replaces that menu with the experiment list.
        shadowOf(manager.primaryDialog).clickOnItem(0);
        assertTrue(manager.secondaryDialog.isShowing());
        assertFalse(manager.primaryDialog.isShowing());

        // Choosing the first experiment shows its variations, and the list holds B and a second,
        // empty label.
        shadowOf(manager.secondaryDialog).clickOnItem(0);
        AlertDialog variations = manager.tertiaryDialog;
        assertTrue(variations.isShowing());
        assertArrayEquals(new CharSequence[]{"B", ""}, shadowOf(variations).getItems());

        // Back on the variation list closes it, and the experiment list is still showing.
        variations.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(variations.isShowing());
        assertTrue(manager.secondaryDialog.isShowing());
    }

    @Test
    public void withoutAConfigTheMenuListsNothingAndItsSecondItemResetsTheOverlay() {
        menuShownByAShake();
        // Without a config, item 0 opens no list and shows a toast instead.
        shadowOf(manager.primaryDialog).clickOnItem(0);
        assertNull(manager.secondaryDialog);
        assertNotNull(ShadowToast.getLatestToast());

        ViewGroup root = overlayOnActivity();
        // This leaves a request waiting, to show that item 1 empties the pending experiments as
        // well as removing the overlay.
        manager.getExperimentVariation("checkout", false, new com.dortevia.sdk.DorteviaCodeExperimentListener() {
            public void experimentUpdated() {}
            public void experimentVariation(String name, java.util.Map<String, Object> map) {}
            public void baselineVariation(java.util.Map<String, Object> map) {}
        });
        shadowOf(manager.primaryDialog).clickOnItem(1);

        assertNull(root.findViewById(BorderDrawable.getOverlayId()));
        assertTrue(manager.pendingExperiments.isEmpty());
    }

    @Test
    public void aConfigWithoutTheListsTheMenuReadsGivesNoNames() throws Exception {
        // Each lookup returns null, not an exception, when the list it reads is absent.
        assertNull(new ExperimentData(new JSONObject("{\"\":\"app\"}")).getItemLabels(true));

        ExperimentData noVariations = new ExperimentData(new JSONObject("{\"\":[{\"x\":1}]}"));
        assertNull(noVariations.getSubItemNames(0));
        assertNull(noVariations.findNestedItem(new JSONObject("{\"x\":1}"), "B"));
    }

    // Stands in for what OverlayBuilder adds: it stops at the overlay's hidden colour before that.
    private ViewGroup overlayOnActivity() {
        // The overlay goes on the window's root view, which is also made the overlay manager's
        // container, so lookups by id find it there.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setId(BorderDrawable.getOverlayId());
        // These are the url and title text views that updatePage fills.
        for (int id : new int[]{BorderDrawable.getUrlTextId(), BorderDrawable.getTitleTextId()}) {
            TextView text = new TextView(activity);
            text.setId(id);
            overlay.addView(text);
        }
        root.addView(overlay);
        OverlayManager.getInstance().container = root;
        return root;
    }

    @Test
    public void theOverlayShowsTheNewPageAndIsHiddenWhenNotPending() {
        SdkHost.setDebugMode(true);
        ViewGroup root = overlayOnActivity();

        // With debug mode on, updatePage writes both texts and leaves the overlay attached to the
        // root.
        OverlayManager.getInstance().updatePage("/checkout", "Checkout");
        assertEquals("/checkout", ((TextView) root.findViewById(BorderDrawable.getUrlTextId())).getText().toString());
        assertEquals("Checkout", ((TextView) root.findViewById(BorderDrawable.getTitleTextId())).getText().toString());
        assertSame(root, root.findViewById(BorderDrawable.getOverlayId()).getParent());

        // Once the overlay is no longer pending, setting the container removes the overlay from
        // it.
        OverlayManager.getInstance().setPendingShow(false);
        OverlayManager.getInstance().setContainer(root);
        assertNull(root.findViewById(BorderDrawable.getOverlayId()));
    }
}
