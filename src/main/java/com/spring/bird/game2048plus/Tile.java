/*
 * A board tile: a position plus a level fixed at construction. It can hold an array of child
 * tiles.
 */
package com.spring.bird.game2048plus;

public final class Tile extends Point {
	private Tile children[] = null;

	private int level;

	public Tile(final int x, final int y, final int lvl) {
		super(x, y);
		level = lvl;
	}

	public Tile(final Point o, final int lvl) {
		super(o.getX(), o.getY());
		level = lvl;
	}

	public final int getLevel() {
		return level;
	}

	public final void setPositionFrom(final Point o) {
		setX(o.getX());
		setY(o.getY());
	}

	public final void setChildren(final Tile[] arr) {
		// The array reference is stored as given, and getChildren returns that same array; it is
		// null until set.
		children = arr;
	}

	public final Tile[] getChildren() {
		return children;
	}
}
