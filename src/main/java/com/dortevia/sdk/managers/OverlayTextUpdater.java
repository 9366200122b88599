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
        if(this.manager.container.findViewById(BorderDrawable.getIdThird()) != null){
            ((TextView)this.manager.container.findViewById(BorderDrawable.getIdFirst())).setText(this.manager.url);
            ((TextView)this.manager.container.findViewById(BorderDrawable.getIdSecond())).setText(this.manager.title);
        }
    }
}
