/*
 * Builds and shows the two-choice first-level dialog, whose clicks DialogButtonClickListener
 * handles: choice 0 opens the config list, choice 1 hides the overlay and refetches the config.
 */
package com.dortevia.sdk.managers;

import android.view.Gravity;
import com.dortevia.sdk.utils.UiUtils;

class ShowDialogRunnable implements Runnable {
	final ConfigManager owner;
	
	ShowDialogRunnable(ConfigManager owner) {
		this.owner = owner;
	}
	
	@Override public void run(){
		final String[] items = {
			StringCipher.decrypt(""),
			StringCipher.decrypt("")
		};
		// Replaces owner.primaryDialog, which the click listener dismisses later.
		owner.primaryDialog = UiUtils.buildChoiceDialog(StringCipher.decrypt(""), items, new DialogButtonClickListener(this)).create();
		UiUtils.setDialogGravity(owner.primaryDialog, Gravity.BOTTOM);
		owner.primaryDialog.dismiss();
		owner.primaryDialog.show();
	}
}
