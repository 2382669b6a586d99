package com.spring.bird.game2048plus;

import android.content.DialogInterface;

/**
 * Button handler for the showMessage dialog. It closes the dialog and does nothing else.
 */
final class DismissListener implements DialogInterface.OnClickListener {
	/**
	 * <p>
	 * Create a new instance to handle dismiss dialog events for the given
	 * activity
	 * </p>
	 * 
	 * @param act
	 *            Activity to handle dismiss events for.
	 */
	DismissListener(final SettingsActivity act) {
		activity = act;
	}

	/** Activity to handle dismiss dialog events for. */
	private final SettingsActivity activity;

	@Override
	public final void onClick(final DialogInterface dialog, final int i) {
		dialog.cancel();
	}
}
