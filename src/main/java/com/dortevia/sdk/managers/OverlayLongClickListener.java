/*
 * Handles a long press on the overlay's text column by asking ConfigManager to fetch the
 * configuration again with both arguments null, and reports the press as consumed.
 */
package com.dortevia.sdk.managers;

import android.view.View;

class OverlayLongClickListener implements View.OnLongClickListener {
    final OverlayBuilder overlay;

    OverlayLongClickListener(OverlayBuilder overlayBuilder) {
        this.overlay = overlayBuilder;
    }

    @Override
    public boolean onLongClick(View v) {
        ConfigManager.getInstance().fetchConfig(null, null);
        return true;
    }
}
