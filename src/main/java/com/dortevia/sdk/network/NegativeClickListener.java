package com.dortevia.sdk.network;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener{

    final ConfirmDialogRunnable parent;

    NegativeClickListener(ConfirmDialogRunnable dialogRunnable) {
        parent = dialogRunnable;
    }
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        parent.owner.clearDialog();
    }
}
