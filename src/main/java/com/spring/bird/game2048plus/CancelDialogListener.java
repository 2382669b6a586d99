/*
 * Dialog button handler that only cancels the dialog it belongs to and leaves the game state
 * unchanged.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogListener(MainActivity main) {
        activity = main;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
