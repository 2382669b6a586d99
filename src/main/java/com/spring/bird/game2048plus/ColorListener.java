package com.spring.bird.game2048plus;

/**
 * Called with the chosen color as an int, which the callers hand straight to setBackgroundColor.
 */
public interface ColorListener {

	/**
	 * 
	 * <h1>call back</h1>
	 * @param _color 所选定颜色的值
	 * */
	abstract void onColorPicked(int _color);
}
