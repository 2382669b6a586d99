package com.spring.bird.game2048plus;

import android.view.View;

/**
 * One instance can serve many buttons, because the callback it creates is bound to the clicked
 * view.
 */
final class TextColorClickListener implements View.OnClickListener {
	/**
	 * <p>
	 * Create a new instance to handle color click events for the given activity
	 * </p>
	 * 
	 * @param act
	 *            Activity to handle color click events for.
	 */
	TextColorClickListener(final CustomSkinActivity act) {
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
		// This is the drawing-cache background color, which is 0 unless set, not the view's
		// background color.
		int color = view.getDrawingCacheBackgroundColor();
		new ColorPickerDialog(view.getContext(), color, activity.getResources()
				.getString(R.string.title_color_picker), new TextColorCallback(
				this, view)).show();
	}

}
