/*
 * Keeps the live grid of tiles indexed [x][y], where a null cell is empty, plus two snapshot grids
 * used for undo. GameEngine calls saveState before a move to copy the live grid into savedTiles,
 * then calls copySavedToRestore once the move has changed something, so restoreTiles holds the
 * board as it was before that move. Both copies build fresh Tile objects from levels, so later
 * changes to live tiles do not reach the snapshots.
 */
package com.spring.bird.game2048plus;

import java.util.ArrayList;

public final class Board {
    public Tile[][] restoreTiles;
    private Tile[][] savedTiles;
    public Tile[][] tiles;

    public Board(int x, int y) {
        tiles = new Tile[x][y];
        restoreTiles = new Tile[x][y];
        savedTiles = new Tile[x][y];
        clearTiles();
        clearRestoreTiles();
    }

    /**
     * Scans column by column and returns each null cell as a Point; the list is empty when the
     * board is full.
     */
    private ArrayList<Point> listEmptyCells() {
        ArrayList<Point> representation = new ArrayList<Point>();
        for (int j = 0; j < tiles.length; j++) {
            for (int k = 0; k < tiles[0].length; k++) {
                if (tiles[j][k] == null) {
                    representation.add(new Point(j, k));
                }
            }
        }

        return representation;
    }

    private void clearRestoreTiles() {
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[0].length; j++) {
                restoreTiles[i][j] = null;
            }
        }
    }

    /**
     * Picks uniformly, since floor(random * size) lies in 0..size-1; for example, 3 empty cells
     * give index 0, 1 or 2. Returns null on a full board, so callers check hasEmptyCell first.
     */
    public final Point randomEmptyCell() {
        ArrayList<Point> representation = listEmptyCells();
        if (representation.size() > 0) {
            return representation.get((int) Math.floor(Math.random() * representation.size()));
        } else {
            return null;
        }
    }

    /**
     * Stores the tile at its own coordinates without a bounds check, replacing whatever was in
     * that cell.
     */
    public final void setTile(Tile t) {
        tiles[t.getX()][t.getY()] = t;
    }

    public final boolean hasTileAt(Point p) {
        return getTile(p) != null;
    }

    /**
     * A null point and an out-of-bounds point both yield null, so neighbour probes past the edge
     * read as empty instead of throwing.
     */
    public final Tile getTile(Point p) {
        if (p != null && isInBounds(p)) {
            return tiles[p.getX()][p.getY()];
        }
        return null;
    }

    public final boolean hasEmptyCell() {
        return listEmptyCells().size() > 0;
    }

    public final void copySavedToRestore() {
        for (int i = 0; i < savedTiles.length; i++) {
            for (int j = 0; j < savedTiles[0].length; j++) {
                if (savedTiles[i][j] == null) {
                    restoreTiles[i][j] = null;
                } else {
                    restoreTiles[i][j] = new Tile(i, j, savedTiles[i][j].getLevel());
                }
            }
        }
    }

    public final boolean isInBounds(Point p) {
        return p.getX() >= 0 && p.getX() < tiles.length && p.getY() >= 0 && p.getY() < tiles[0].length;
    }

    public final void saveState() {
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[0].length; j++) {
                if (tiles[i][j] == null) {
                    savedTiles[i][j] = null;
                } else {
                    savedTiles[i][j] = new Tile(i, j, tiles[i][j].getLevel());
                }
            }
        }
    }

    public final void clearTiles() {
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[0].length; j++) {
                tiles[i][j] = null;
            }
        }
    }
}
