/*
 * Saves a text color picked for one swatch under custom_skin_tx_color_ plus the suffix after the
 * last underscore in the view's entry name.
 */
package com.spring.bird.game2048plus;

import android.view.View;

/**
 * 
 *         <h2>此Callback 关联于具体按钮</h2>
 * 
 * */
final class TextColorCallback implements ColorListener {

	private final TextColorClickListener parent;
	private final View view;

	TextColorCallback(final TextColorClickListener parent, final View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public final void onColorPicked(final int color) {
		String strId = parent.activity.getResources().getResourceEntryName(
				view.getId());
		int tmp = strId.lastIndexOf("_");
		String strValue = strId.substring(tmp + 1);
		parent.activity.editor.putInt("custom_skin_tx_color_" + strValue, color)
				.commit();
		// Shows the chosen text color as the swatch's background, so the swatch previews the
		// color.
		view.setBackgroundColor(color);
	}
}
