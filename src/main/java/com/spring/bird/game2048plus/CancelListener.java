package com.spring.bird.game2048plus;

import android.content.DialogInterface;

/**
 * Cancel on the restore prompt. It closes the dialog and leaves preferences untouched, though
 * restorePath keeps its value.
 */
final class CancelListener implements DialogInterface.OnClickListener {

	/**
	 * <p>
	 * Create a new instance to handle cancel dialog events for the given
	 * activity
	 * </p>
	 * 
	 * @param act
	 *            Activity to handle cancel events for.
	 */
	CancelListener(final SettingsActivity act) {
		activity = act;
	}

	/** Activity to handle cancel dialog events for. */
	private final SettingsActivity activity;

	/**
	 * <p>
	 * Handle clicks of {@code cancel} buttons on dialogs.
	 * </p>
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
