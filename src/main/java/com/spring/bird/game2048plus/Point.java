/*
 * A mutable integer x/y position, extended by Tile and TimedTile so both can be placed on the
 * board.
 */
package com.spring.bird.game2048plus;

/**
 * 
 *         <h2>游戏中用到的点类</h2>
 * 
 * */
public class Point {
	private int x;
	private int y;

	public Point(final int px, final int py) {
		x = px;
		y = py;
	}

	public final void setX(final int px) {
		x = px;
	}

	public final void setY(final int py) {
		y = py;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
