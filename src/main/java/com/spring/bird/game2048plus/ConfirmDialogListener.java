/*
 * Positive-button handler for the restart prompt: the new game is set up by MainActivity before
 * the dialog closes.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;

/**
 * Runs restartGame once, then cancels the dialog.
 */
final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmDialogListener(MainActivity main) {
        activity = main;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.restartGame();
        dialog.cancel();
    }
}
