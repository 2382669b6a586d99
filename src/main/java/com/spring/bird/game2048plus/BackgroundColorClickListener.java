package com.spring.bird.game2048plus;

import android.view.View;

/**
 * Same as TextColorClickListener, but the picked color goes to the background-color preference.
 */
final class BackgroundColorClickListener implements View.OnClickListener {
	/**
	 * <p>
	 * Create a new instance to handle color click events for the given activity
	 * </p>
	 * 
	 * @param act
	 *            Activity to handle color click events for.
	 */
	BackgroundColorClickListener(final CustomSkinActivity act) {
		activity = act;
	}

	/** Activity to handle color selection on. */
	final CustomSkinActivity activity;

	/**
	 * <p>
	 * Pop up an instance of {@link com.spring.bird.game2048plus.ColorPickerDialog}
	 * to select a color from.
	 * </p>
	 */
	@Override
	public final void onClick(final View view) {
		// The initial color read here is 0 unless a drawing-cache background color was set on the
		// view.
		int color = view.getDrawingCacheBackgroundColor();
		new ColorPickerDialog(view.getContext(), color, activity.getResources()
				.getString(R.string.title_color_picker), new BackgroundColorCallback(
				this, view)).show();
	}
}
