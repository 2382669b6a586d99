/*
 * A dialog that holds a ColorPickerView as its whole content. The constructor only stores the
 * context, the starting color, the title and the ColorListener. The view is built in onCreate,
 * where it receives this dialog and the context.
 */
package com.spring.bird.game2048plus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 
 *         <h2>颜色选择框</h2>
 * */
public final class ColorPickerDialog extends Dialog {

	public ColorPickerDialog(final Context context, final int initialColor,
			final String title, final ColorListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.initialColor = initialColor;
		this.title = title;
	}
	Context context;
	ColorListener listener;
	int initialColor;

	@SuppressWarnings("unused")
	private final boolean dismissable = true;
	@SuppressWarnings("unused")
	private final String tag = "ColorPicker";

	private String title;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = getWindow().getWindowManager();
		// The view is sized from the display, truncated to int. On a 1920×1080 screen it gets
		// height 960 and width 756.
		int height = (int) (wm.getDefaultDisplay().getHeight() * 0.5f);
		int width = (int) (wm.getDefaultDisplay().getWidth() * 0.7f);
		this.setContentView(new ColorPickerView(this, this.context, height, width));
	}
}
