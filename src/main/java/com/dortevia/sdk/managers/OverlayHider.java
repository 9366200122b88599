/*
 * Removes the view with BorderDrawable's overlay id from the overlay manager's container, and does
 * nothing if no such view is there; the container must be set when it runs.
 */
package com.dortevia.sdk.managers;

import android.view.View;

import com.dortevia.sdk.resources.BorderDrawable;

class OverlayHider implements Runnable {
    final OverlayManager manager;

    OverlayHider(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        View overlay = this.manager.container.findViewById(BorderDrawable.getOverlayId());
        if (overlay != null) {
            this.manager.container.removeView(overlay);
        }
    }
}
