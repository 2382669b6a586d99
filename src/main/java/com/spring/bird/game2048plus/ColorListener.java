package com.spring.bird.game2048plus;

/**
 * Called with the chosen color as an int, which the callers hand straight to setBackgroundColor.
 */
public interface ColorListener {

	/**
	 * 
	 * <h1>call back</h1>
	 * @param color 所选定颜色的值
	 * */
	void onColorPicked(int color);
}
