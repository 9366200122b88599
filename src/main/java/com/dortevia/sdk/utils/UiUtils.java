/*
 * Builds and adjusts Android views and dialogs. dpToPx and buildChoiceDialog read the Context and
 * the current Activity from the ConfigManager singleton, so those must be set there before either
 * is called. styleTextView, setDialogGravity and isDialogShowing work only on what they are given.
 */
package com.dortevia.sdk.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevia.sdk.managers.ConfigManager;

/**
 * Common helpers for creating UI.
 */
public class UiUtils {

    /**
     * Styles a Text View with a layout and params.
     */
    public static TextView styleTextView(TextView textView, String text, int id, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only the bottom margin is set, and it is taken in pixels as LayoutParams margins are. A
        // dp value must go through dpToPx first.
        params.setMargins(0, 0, 0, bottomMargin);

        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setId(id);
        // The gravity set on the view centres the text inside it; this layout gravity places the
        // view itself at the top centre of a LinearLayout parent.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        textView.setLayoutParams(params);
        return textView;
    }

    public static float dpToPx(float dp) {
        DisplayMetrics metrics = ConfigManager.getInstance().getContext().getResources().getDisplayMetrics();

        // 160 dpi is Android's baseline density. For example, at 480 dpi the factor is 3, so 10 dp
        // gives 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Builds an alert dialog with a title, items, and a listener for click
     * events.
     */
    public static AlertDialog.Builder buildChoiceDialog(
            String title, String[] items, DialogInterface.OnClickListener onItemClick) {
        // Returns the builder without creating or showing the dialog. Being cancelable lets the
        // back key dismiss it.
        return new AlertDialog.Builder(ConfigManager.getInstance().getCurrentActivity())
                .setTitle(title)
                .setItems(items, onItemClick)
                .setCancelable(true);
    }

    public static void setDialogGravity(AlertDialog dialog, int gravity) {
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = gravity;
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undimmed. The change takes
        // effect only once the attributes are written back with setAttributes.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    public static boolean isDialogShowing(AlertDialog dialog) {
        // Returns false for a null dialog instead of throwing.
        return (dialog != null && dialog.isShowing());
    }
}
