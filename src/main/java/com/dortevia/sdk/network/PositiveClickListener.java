package com.dortevia.sdk.network;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogRunnable parent;

    PositiveClickListener(ErrorDialogRunnable errorDialogRunnable) {
        parent = errorDialogRunnable;
    }

    public void onClick(DialogInterface dialog, int id) {
        parent.owner.sendUserData(parent.json);
        dialog.cancel();
        parent.owner.clearDialog();
    }
}
