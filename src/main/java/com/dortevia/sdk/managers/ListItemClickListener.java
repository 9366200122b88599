/*
 * Handles a pick in the third-level list: it resolves the entry chosen at the second level and the
 * sub-item picked here, then reports both through owner.sendIdentifiedEvent.
 */
package com.dortevia.sdk.managers;

import android.content.DialogInterface;
import org.json.JSONObject;

class ListItemClickListener implements DialogInterface.OnClickListener {
	final ListDialogClickListener parent;
	
	final int index;
	
	ListItemClickListener(ListDialogClickListener parent, int index) {
		this.parent = parent;
		this.index = index;
	}
	
	@Override public void onClick(DialogInterface dialog, int listItem) {
			// index is the second-level position, so the entry's name is read from that element of
			// getItems(), which is cast to JSONObject.
			final String itemName = ((JSONObject) parent.parent.parent.owner.experimentConfig.getItems().opt(index))
					.optString(StringCipher.decrypt(""));

			final JSONObject item = parent.parent.parent.owner.experimentConfig.findItem(itemName);

			// The picked label is read back from the dialog's own list view at the clicked
			// position.
			final String selectedItem = parent.parent.parent.owner.tertiaryDialog.getListView().getItemAtPosition(listItem)
					.toString();

			final JSONObject subItem = parent.parent.parent.owner.experimentConfig.findNestedItem(item, selectedItem);

			// When the picked label equals a fixed string, the label itself is sent as the second
			// argument; otherwise a field of the matching nested item is sent.
			parent.parent.parent.owner.sendIdentifiedEvent(item.optString(StringCipher.decrypt("")),
					selectedItem.equals(StringCipher.decrypt("")) ? selectedItem : subItem
							.optString(StringCipher.decrypt("")), selectedItem, itemName);

	}
}
