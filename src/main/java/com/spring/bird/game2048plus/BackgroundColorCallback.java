/*
 * Saves a color picked for one background swatch and repaints that swatch. The preference key is
 * built from the suffix after the last underscore in the view's resource entry name.
 */
package com.spring.bird.game2048plus;

import android.view.View;

final class BackgroundColorCallback implements ColorListener {
	
	private final BackgroundColorClickListener parent;
	private final View view;

	BackgroundColorCallback(final BackgroundColorClickListener parent, final View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public final void onColorPicked(final int color) {
		String strId = parent.activity.getResources().getResourceEntryName(view.getId());
		int tmp = strId.lastIndexOf("_");
		// For an entry name ending in "_5" the suffix is "5" and the key becomes
		// custom_skin_bg_color_5. With no underscore, lastIndexOf gives -1 and the whole name is
		// used.
		String strValue = strId.substring(tmp + 1);
		// commit() writes synchronously, so the value is on disk before the swatch changes color.
		parent.activity.editor.putInt("custom_skin_bg_color_" + strValue, color)
				.commit();
		view.setBackgroundColor(color);
		System.out.println("jdoe debug ------- strId=" + strId + " tmp=" + tmp
				+ " strValue" + strValue + " color=" + color);
	}
}
