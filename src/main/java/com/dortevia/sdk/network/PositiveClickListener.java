package com.dortevia.sdk.network;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialogRunnable parent;

    PositiveClickListener(ConfirmDialogRunnable dialogRunnable) {
        parent = dialogRunnable;
    }

    public void onClick(DialogInterface dialog, int id) {
        parent.owner.sendUserData(parent.json);
        dialog.cancel();
        parent.owner.clearDialog();
    }
}
