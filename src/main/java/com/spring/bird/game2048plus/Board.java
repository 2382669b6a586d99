package com.spring.bird.game2048plus;

import java.util.ArrayList;

/**
 * Grids are indexed [x][y], with the first dimension as the column count. tiles is the live board,
 * savedTiles is the snapshot taken before a move, and restoreTiles is the state that undo brings
 * back.
 */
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
     * Lists the coordinates of every null cell, scanning columns and then rows. A full board gives
     * an empty list.
     */
    private ArrayList listEmptyCells() {
        ArrayList representation = new ArrayList();
        int j = 0;
        while (j < tiles.length) {
            int k = 0;
            do {
                if (k >= tiles[0].length) {
                    break;
                }
                if (tiles[j][k] == null) {
                    representation.add(new Point(j, k));
                }
                k++;
            } while (true);
            j++;
        }

        return representation;
    }

    private void clearRestoreTiles() {
        int i = 0;
        do {
            if (i >= tiles.length) {
                return;
            }
            for (int j = 0; j < tiles[0].length; j++) {
                restoreTiles[i][j] = null;
            }

            i++;
        } while (true);
    }

    /**
     * Returns null when the board is full. Otherwise floor(random * size) picks an index in [0,
     * size-1]; with 3 empty cells, random = 0.7 picks index 2.
     */
    public final Point randomEmptyCell() {
        ArrayList representation = listEmptyCells();
        if (representation.size() > 0) {
            return (Point) representation.get((int) Math.floor(Math.random() * (double) representation.size()));
        } else {
            return null;
        }
    }

    public final void setTile(Tile t) {
        tiles[t.getX()][t.getY()] = t;
    }

    public final boolean hasTileAt(Point p) {
        boolean flag;
        if (getTile(p) != null) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * A null or out-of-bounds point yields null rather than throwing, so callers can probe one
     * step past the edge.
     */
    public final Tile getTile(Point p) {
        Tile tile = null;
        if (p != null && isInBounds(p)) {
            tile = tiles[p.getX()][p.getY()];
        }
        return tile;
    }

    public final boolean hasEmptyCell() {
        boolean flag;
        if (listEmptyCells().size() > 0) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Copies by level into new Tiles, so later moves cannot alter the undo state through shared
     * Tile objects.
     */
    public final void copySavedToRestore() {
        int i = 0;
        do {
            if (i >= savedTiles.length) {
                return;
            }
            for (int j = 0; j < savedTiles[0].length; j++) {
                if (savedTiles[i][j] == null) {
                    restoreTiles[i][j] = null;
                } else {
                    restoreTiles[i][j] = new Tile(i, j, savedTiles[i][j].getLevel());
                }
            }

            i++;
        } while (true);
    }

    /**
     * The width of row 0 stands in for every row, so all columns must have equal length.
     */
    public final boolean isInBounds(Point p) {
        boolean flag;
        if (p.getX() >= 0 && p.getX() < tiles.length && p.getY() >= 0 && p.getY() < tiles[0].length) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Deep copy of the live grid, taken before a move is attempted.
     */
    public final void saveState() {
        int i = 0;
        do {
            if (i >= tiles.length) {
                return;
            }
            for (int j = 0; j < tiles[0].length; j++) {
                if (tiles[i][j] == null) {
                    savedTiles[i][j] = null;
                } else {
                    savedTiles[i][j] = new Tile(i, j, tiles[i][j].getLevel());
                }
            }

            i++;
        } while (true);
    }

    public final void clearTiles() {
        int i = 0;
        do {
            if (i >= tiles.length) {
                return;
            }
            for (int j = 0; j < tiles[0].length; j++) {
                tiles[i][j] = null;
            }

            i++;
        } while (true);
    }
}
