package com.dortevia.sdk.managers;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;
import com.dortevia.sdk.utils.UiUtils;

class DialogButtonClickListener implements DialogInterface.OnClickListener{
	
	final ShowDialogRunnable parent;
	
	DialogButtonClickListener(ShowDialogRunnable parent) {
		this.parent = parent;
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				// Only if the config isn't null...
				if (parent.owner.experimentConfig != null) {
					/*
					 * Show the config's items in a list dialog and listen for clicks on them.
					 */
					parent.owner.secondaryDialog = UiUtils.buildChoiceDialog(StringCipher.decrypt(""), 
							parent.owner.experimentConfig.getItemLabels(true), new ListDialogClickListener(this)).create();
					parent.owner.secondaryDialog.dismiss();
					parent.owner.secondaryDialog.show();
					parent.owner.primaryDialog.dismiss(); // get rid of the one we're looking at.
	
					UiUtils.setDialogGravity(parent.owner.secondaryDialog, Gravity.BOTTOM);
				} else {
					try {
						Toast toast = Toast.makeText(parent.owner.currentActivity, StringCipher.decrypt(""),
								Toast.LENGTH_LONG);
						TextView v = toast.getView() == null ? null
								: (TextView) toast.getView().findViewById(android.R.id.message);
						if (v != null) v.setGravity(Gravity.CENTER);
						toast.show();
					} catch (Exception e) {
						// failures showing the toast are ignored
					}
				}
				break;
			case 1:
				OverlayManager.getInstance().hide();
				ConfigManager.getInstance().fetchConfig(null,null);
				OverlayManager.getInstance().setPendingShow(false);
				parent.owner.pendingExperiments.clear();
				break;
			default:
				break;
		}
	}
}
