/*
 * Positive-button handler for the restore confirmation dialog. Any click passes straight to the
 * activity's restoreSelectedBackup.
 */
package com.spring.bird.game2048plus;

import android.content.DialogInterface;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
	
	RestoreConfirmListener(final SettingsActivity act) {
		activity = act;
	}
	private final SettingsActivity activity;
	
	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
		activity.restoreSelectedBackup();
    }
}
