/*
 * Adds a bordered overlay showing the manager's url and title on top of the manager's container.
 * When an overlay is already there, it instead asks the manager to refresh if either shown text no
 * longer matches. Each run looks the overlay up by its view id, so repeated runs build it once and
 * afterwards only compare text; OverlayTextUpdater relies on the same ids. Because run creates and
 * reads views, it must execute on the thread that owns the container, as Android requires.
 */
package com.dortevia.sdk.managers;

import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevia.sdk.resources.BorderDrawable;
import com.dortevia.sdk.resources.ColorResources;
import com.dortevia.sdk.utils.UiUtils;

class OverlayBuilder implements Runnable{
    final OverlayManager manager;

    OverlayBuilder(OverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // A null lookup means no view with the overlay id is in the container yet, so the overlay
        // is built; otherwise the existing texts are checked.
        if(this.manager.container.findViewById(BorderDrawable.getOverlayId()) == null){
            FrameLayout overlay = new FrameLayout(ConfigManager.getInstance().getContext());
            LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // A top margin equal to the status bar height keeps the full-size overlay below the
            // status bar.
            parentParams.setMargins(0, this.manager.getStatusBarHeight(ConfigManager.getInstance().getContext()), 0,
                    0);

            // setBackground exists only from API 16 (Jelly Bean); older versions fall back to
            // setBackgroundDrawable with the same border drawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                overlay.setBackground(new BorderDrawable(ColorResources.getParsedColor(), 2.0f));
            } else {
                overlay.setBackgroundDrawable(new BorderDrawable(ColorResources.getParsedColor(), 2.0f));
            }
            // This id is what makes the lookup at the start of the next run succeed; without it
            // every run would add another overlay.
            overlay.setId(BorderDrawable.getOverlayId());

            LinearLayout linearLayout = new LinearLayout(ConfigManager.getInstance().getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // The url and title views get fixed ids so the else branch and OverlayTextUpdater can
            // find them later.
            linearLayout.addView(UiUtils.styleTextView(new TextView(ConfigManager.getInstance().getContext()),
                    StringCipher.decrypt("") + this.manager.url,
                    BorderDrawable.getUrlTextId(), -8));
            linearLayout.addView(UiUtils.styleTextView(new TextView(ConfigManager.getInstance().getContext()),
                    StringCipher.decrypt("") + this.manager.title,
                    BorderDrawable.getTitleTextId(), 0));

            LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            linearLayout.setOnLongClickListener(new OverlayLongClickListener(this));
            overlay.addView(linearLayout, childParams);
            this.manager.container.addView(overlay, parentParams);

        } else {
            // The casts rely on both text views being added in the same step that gives the
            // overlay its id.
            if(!((TextView)this.manager.container.findViewById(BorderDrawable.getUrlTextId())).getText()
                    .toString().equals(this.manager.url)
                    || !((TextView)this.manager.container.findViewById(BorderDrawable.getTitleTextId()))
                    .getText().toString().equals(this.manager.title)){
                this.manager.refreshPage();
            }
        }
    }
}
