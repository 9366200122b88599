/*
 * Handles the back key on the third-level list dialog: on key-down it closes that dialog and
 * reopens the second-level list, moving the user one level up.
 */
package com.dortevia.sdk.managers;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener{
	final ListDialogClickListener parent;
	
	DialogBackKeyListener(ListDialogClickListener parent) {
		this.parent = parent;
	}
	
	@Override 
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			//user pressed back
			parent.parent.parent.owner.tertiaryDialog.dismiss();
			parent.parent.parent.owner.secondaryDialog.show();
		}
		// Returns true for both down and up presses of back, so the dialog's own back handling
		// never runs; other keys pass through.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
