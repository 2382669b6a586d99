package com.spring.bird.game2048plus;

import android.content.DialogInterface;

/**
 * Runs confirmDialogAction both before and after cancelling the dialog.
 */
final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmDialogListener(MainActivity main) {
        activity = main;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.confirmDialogAction();
        dialog.cancel();
        activity.confirmDialogAction();
    }
}
