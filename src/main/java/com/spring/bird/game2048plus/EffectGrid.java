/*
 * Keeps timed effects either for the whole board or for one cell. Board-wide effects use
 * coordinates (-1, -1); cell effects sit in a per-cell list. addEffect creates and files a
 * TimedTile. tick advances every effect and drops the expired ones. count is the number of live
 * effects and is kept in step by addEffect, tick and clear.
 */
package com.spring.bird.game2048plus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public final class EffectGrid {

	int count = 0;
	boolean active = false;
	public ArrayList<TimedTile> globalEffects;
	/**
	 * A raw ArrayList array, indexed [x][y], because Java cannot create generic arrays; each
	 * element holds TimedTile objects.
	 */
	public ArrayList[][] cellEffects;

	public EffectGrid(int numCellX, int numCellY) {
		this.globalEffects = new ArrayList<TimedTile>();
		this.cellEffects = new ArrayList[numCellX][numCellY];
		for (int i = 0; i < numCellX; i++) {
			for (int j = 0; j < numCellY; j++) {
				this.cellEffects[i][j] = new ArrayList();
			}
		}
	}

	public final void clear() {
		for (ArrayList[] row : cellEffects) {
			for (ArrayList cell : row) {
				cell.clear();
			}
		}
		globalEffects.clear();
		count = 0;
	}

	public final void addEffect(final int cellX, final int cellY, final int type,
			final long duration, final long delay, final int[] payload) {
		final TimedTile effect = new TimedTile(cellX, cellY, type, duration, delay,
				payload);
		// Only the exact pair (-1, -1) counts as board-wide. Any other coordinates must lie inside
		// the grid, or the array access throws.
		if (cellX == -1 && cellY == -1) {
			this.globalEffects.add(effect);
		} else {
			cellEffects[cellX][cellY].add(effect);
		}
		count++;
	}

	public final void tick(final long ms) {
		// Expired effects are gathered first and removed after both loops, so no list is changed
		// while an iterator is walking it.
		ArrayList<TimedTile> expiredList = new ArrayList<TimedTile>();

		for (ListIterator<TimedTile> it = globalEffects.listIterator(); it
				.hasNext();) {
			TimedTile effect = it.next();
			effect.advance(ms);
			if (effect.isExpired()) {
				expiredList.add(effect);
				count--;
			}
		}

		for (ArrayList[] row : cellEffects) {
			for (ArrayList cell : row) {
				Iterator iterator = cell.iterator();
				while (iterator.hasNext()) {
					TimedTile effect = (TimedTile) iterator.next();
					effect.advance(ms);
					if (effect.isExpired()) {
						expiredList.add(effect);
						--count;
					}
				}
			}
		}
		for (TimedTile b : expiredList) {
			if (b.getX() == -1 && b.getY() == -1) {
				globalEffects.remove(b);
			} else {
				// remove() compares by identity, because neither TimedTile nor Point overrides
				// equals. Only this exact instance is dropped, even if another effect has equal
				// fields.
				cellEffects[b.getX()][b.getY()].remove(b);
			}
		}
	}
}
