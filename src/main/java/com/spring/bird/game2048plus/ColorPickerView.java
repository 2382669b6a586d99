/*
 * Draws a hue-by-shade palette with a strip of the dialog's initialColor below it, and turns a
 * finished touch into a colour. onDraw paints three stacked gradients, and colorAt works out the
 * same colour from the touch point instead of reading pixels back, so the two must change
 * together. The picked colour goes to the dialog's listener, and then the dialog is dismissed.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Content of ColorPickerDialog. Hues run across the palette, and each goes from white at the top
 * through the full hue to black at the bottom. A strip below the palette shows the dialog's
 * initialColor. A touch picks the colour under it, hands it to the dialog's listener and dismisses
 * the dialog.
 */
public final class ColorPickerView extends View {
	/**
	 * Red at both ends closes the hue circle, so the gradient across the width matches colorAt's
	 * hue of 360 * x / (viewWidth - 1).
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private final ColorPickerDialog dialog;
	private final int viewHeight;
	private final int viewWidth;
	private final int paletteHeight;
	private final Paint paint = new Paint();

	public ColorPickerView(final ColorPickerDialog dialog, final Context context,
			final int height, final int width) {
		super(context);
		this.dialog = dialog;
		this.viewHeight = height;
		this.viewWidth = width;
		// A height of 400 gives a 350-pixel palette and a 50-pixel strip.
		this.paletteHeight = height * 7 / 8;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		int half = paletteHeight / 2;
		paint.setColor(Color.BLACK);
		paint.setShader(new LinearGradient(0, 0, viewWidth - 1, 0, HUES, null,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, viewWidth, paletteHeight, paint);
		// White fading to transparent over the top half lightens the hues toward the top edge; the
		// next gradient darkens them toward the bottom.
		paint.setShader(new LinearGradient(0, 0, 0, half, Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, viewWidth, half, paint);
		paint.setShader(new LinearGradient(0, half, 0, paletteHeight - 1, Color.TRANSPARENT,
				Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, half, viewWidth, paletteHeight, paint);
		// Without clearing the shader, the strip would be painted with the last gradient instead
		// of the plain colour.
		paint.setShader(null);
		paint.setColor(dialog.initialColor);
		canvas.drawRect(0, paletteHeight, viewWidth, viewHeight, paint);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Only the lift picks; returning true for every event consumes the down event, so the
		// later up event still arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dialog.listener.onColorPicked(colorAt(event.getX(), event.getY()));
			dialog.dismiss();
		}
		return true;
	}

	/**
	 * The colour that onDraw paints at (x, y).
	 */
	private int colorAt(final float x, final float y) {
		if (y >= paletteHeight) {
			return dialog.initialColor;
		}
		// x is clamped, so a touch past either side gives hue 0 or 360, and the middle column
		// gives 180.
		float hue = 360f * Math.max(0f, Math.min(1f, x / (viewWidth - 1)));
		int color = Color.HSVToColor(new float[] { hue, 1f, 1f });
		int half = paletteHeight / 2;
		if (y < half) {
			return blend(color, Color.WHITE, 1f - Math.max(0f, y) / half);
		}
		// With a 350-pixel palette, half is 175 and y = 349 gives (349 - 175) / 174 = 1, which is
		// black.
		return blend(color, Color.BLACK, Math.min(1f, (y - half) / (paletteHeight - 1 - half)));
	}

	/**
	 * Per-channel interpolation with an opaque result: red toward white at share 0.5 gives (255,
	 * 128, 128), because 127.5 rounds up.
	 */
	private static int blend(final int from, final int to, final float share) {
		return Color.rgb(
				Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * share),
				Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * share),
				Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * share));
	}
}
