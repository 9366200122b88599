/*
 * Overwrites the overlay's url and title views with the manager's current values, and does nothing
 * when no overlay with the overlay id is in the container. Unlike OverlayBuilder's
 * existing-overlay branch, it changes the text directly instead of calling refreshPage.
 */
package com.dortevia.sdk.managers;

import android.widget.TextView;

import com.dortevia.sdk.resources.BorderDrawable;

class OverlayTextUpdater implements Runnable{
    final OverlayManager manager;

    OverlayTextUpdater(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if(this.manager.container.findViewById(BorderDrawable.getOverlayId()) != null){
            ((TextView)this.manager.container.findViewById(BorderDrawable.getUrlTextId())).setText(this.manager.url);
            ((TextView)this.manager.container.findViewById(BorderDrawable.getTitleTextId())).setText(this.manager.title);
        }
    }
}
