package com.dortevia.sdk.network;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener{

    final ErrorDialogRunnable parent;

    NegativeClickListener(ErrorDialogRunnable errorDialogRunnable) {
        parent = errorDialogRunnable;
    }
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        parent.owner.clearDialog();
    }
}
