/*
 * Reacts to a pick in the second-level list by building a third-level list from the chosen entry's
 * sub-item names and showing it in place of the second-level dialog. The chosen position goes to
 * the next listener so it can find the same entry.
 */
package com.dortevia.sdk.managers;

import android.content.DialogInterface;
import android.view.Gravity;
import com.dortevia.sdk.utils.UiUtils;

class ListDialogClickListener implements DialogInterface.OnClickListener {
	
	final DialogButtonClickListener parent;
	
	ListDialogClickListener(DialogButtonClickListener parent) {
		this.parent = parent;
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		parent.parent.owner.tertiaryDialog = UiUtils.buildChoiceDialog(
				StringCipher.decrypt(""),
				parent.parent.owner.experimentConfig.getSubItemNames(which),
				new ListItemClickListener(this, which)).create();

			// Back on this dialog reopens the second-level list, which below is only dismissed and
			// kept in owner.secondaryDialog.
			parent.parent.owner.tertiaryDialog.setOnKeyListener(new DialogBackKeyListener(this));
			parent.parent.owner.tertiaryDialog.show();
			parent.parent.owner.secondaryDialog.dismiss();
			UiUtils.setDialogGravity(parent.parent.owner.tertiaryDialog, Gravity.BOTTOM);
	}
}
