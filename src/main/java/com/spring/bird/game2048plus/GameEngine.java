/*
 * Runs the sliding-tile game on a Board. move turns a direction index into a vector, slides and
 * merges every tile, adds a random tile, and updates score and state; snapshots taken before each
 * move feed undo. The state field encodes progress: 0 is playing, -1 is lost, odd positive values
 * are won, and 2 means play continues after a win through keepPlaying. High scores are kept in the
 * default SharedPreferences under keys prefixed by the column count. newGame must run before move
 * or undo, since only newGame creates the board and the EffectGrid.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Game engine that wraps all the state for a single game.
 */
public final class GameEngine {
  public Board board = null;

  public EffectGrid animator;
  int columns = 6;
  int rows = 6;

  final int initialTileCount = 2;



  // these always represent the current state
  public int state = 0;
  public long score = 0;
  public long highScore = 0;


  /**
   * Score and state captured by saveSnapshot before each move; prepareUndo copies them into
   * undoScore and undoState only when the move changed the board.
   */
  private long savedScore = 0;
  private int savedState = 0;


  public boolean canUndo;

  public long undoScore = 0;
  public int undoState = 0;
  public boolean moved = false;

  private Context context;
  private GameView gameView;
  private SoundPool soundPool;
  private HashMap<Integer, Integer> soundIds;
  private boolean soundEnabled;
  private boolean soundMuted = false;

  public GameEngine(Context context, GameView gameView) {
    this.soundEnabled = false;
    this.context = context;
    this.gameView = gameView;

    // The board size comes from the numX and numY preferences and defaults to 6 by 6; these values
    // overwrite the field initialisers.
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    columns = sharedPrefs.getInt("numX", 6);
    rows = sharedPrefs.getInt("numY", 6);

    // Allows up to five streams at once on the music stream; the wing sound is registered under
    // key 1, which move plays.
    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    soundIds = new HashMap<Integer, Integer>();
    soundIds.put(1, soundPool.load(gameView.getContext(), R.raw.sfx_wing, 1));
  }

  /**
   * Returns row indices 0..rows-1, reversed for a downward move so the rows nearest the bottom
   * edge are processed first and later tiles stack behind them.
   */
  private List<Integer> buildLineOrder(Point vector) {
    List<Integer> lineOrder = new ArrayList<Integer>();
    for (int j = 0; j < rows; j++) {
      lineOrder.add(j);
    }

    if (vector.getY() == 1) {
      Collections.reverse(lineOrder);
    }

    return lineOrder;
  }

  /**
   * Walks from cell along vector while the next cell is in bounds and empty, and returns {farthest
   * empty cell, first blocking cell}. The second cell may lie off the board, where getTile yields
   * null, so no merge happens there. For example, a tile at (0,3) moving up an empty column
   * returns {(0,0),(0,-1)}.
   */
  private Point[] findSlideTarget(Point cell, Point vector) {
    Point next;
    Point previous;

    // Progress towards the vector direction until an obstacle is found
    previous = new Point(cell.getX(), cell.getY());
    next = new Point(previous.getX() + vector.getX(), previous.getY() + vector.getY());
    while (board.isInBounds(next) && !board.hasTileAt(next)) {
      previous = next;
      next = new Point(previous.getX() + vector.getX(), previous.getY() + vector.getY());
    }

    return new Point[] {previous, next};
  }

  /**
   * Maps 0..3 to unit vectors for up, right, down and left, with y growing downwards; any other
   * index throws ArrayIndexOutOfBoundsException.
   */
  private static Point getDirection(int direction) {
    Point[] map = {
      new Point(0, -1), // up
      new Point(1, 0),  // right
      new Point(0, 1),  // down
      new Point(-1, 0)  // left
    };

    return map[direction];
  }

  private void addStartTiles() {
    for (int i = 0; i < initialTileCount; i++) {
      addRandomTile();
    }
  }

  /**
   * Does nothing on a full board; otherwise it places a 2 with probability 0.9, or a 4 otherwise,
   * on a random empty cell.
   */
  private void addRandomTile() {
    if (board.hasEmptyCell()) {
      double rand = Math.random();
      int value = (rand < 0.9) ? 2 : 4;

      Tile tile = new Tile(board.randomEmptyCell(), value);
      board.setTile(tile);

      animator.addEffect(tile.getX(), tile.getY(), -1,
          1 * 100000000L, 1 * 100000000L, null);
    }
  }

  private void saveHighScore() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(columns + "_high score", highScore);
    editor.commit();
  }

  /**
   * Removes the children marks left by merges in the previous move; the hasTileAt check skips
   * empty cells, because getTile(null) returns null.
   */
  private void clearMergedFlags() {
    for (Tile[] array : board.tiles) {
      for (Tile space : array) {
        if (board.hasTileAt(space)) {
          space.setChildren(null);
        }
      }
    }
  }

  /**
   * Must follow saveSnapshot, because it copies the saved grid, score and state into the undo
   * slots.
   */
  private void prepareUndo() {
    board.copySavedToRestore();
    canUndo = true;
    undoScore = savedScore;
    undoState = savedState;
  }

  private void saveSnapshot() {
    board.saveState();
    savedScore = score;
    savedState = state;
  }

  private void checkHighScore() {
    animator.addEffect(-1, -1, 0,
        5 * 100000000L, 2 * 100000000L, null);
    if (score >= highScore) {
      highScore = score;
      saveHighScore();
    }
  }

  /**
   * Returns true when some tile has a neighbour of equal level in any of the four directions; move
   * uses this only to decide a loss.
   */
  private boolean hasMergeMove() {
    for (int i = 0; i < columns; ++i) {
      for (int j = 0; j < rows; ++j) {
        Point cell = new Point(i, j);
        Tile tile = board.getTile(cell);

        if (tile != null) {
          for (int d = 0; d < 4; ++d) {
            Point vector = getDirection(d);
            Point neighborCell = new Point(cell.getX() + vector.getX(), cell.getY() + vector.getY());
            Tile other = board.getTile(neighborCell);

            if ((other != null) && (other.getLevel() == tile.getLevel())) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * When a board already exists, the finished game is snapshotted and made undoable before the
   * grid is cleared, so an undo right after a restart brings the old game back.
   */
  public void newGame() {
    if (board == null) {
      // Start a new game from scratch
      board = new Board(columns, rows);
    } else {
      // Cache the current state
      saveSnapshot();
      // Prepare undo state
      prepareUndo();
      board.clearTiles();
    }
    animator = new EffectGrid(columns, rows);

    // Moves a legacy high score stored without a prefix to the per-column key, then deletes the
    // old key.
    SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(context);
    long storedHighScore = userInfo.getLong("high score", -1);
    if (storedHighScore > 0) {
      SharedPreferences.Editor editor = userInfo.edit();
      editor.putLong(columns + "_high score", storedHighScore);
      editor.remove("high score");
      editor.commit();
    }

    // Update the high score, if need be
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // If the temp key holds a larger value, it wins and is written to the main key; the result
    // becomes highScore, and a running score at least as high replaces it before score is reset.
    long currentHighScore = settings.getLong(columns + "_high score", -1);
    long tempHighScore = settings.getLong(columns + "_high score temp", -1);
    if (tempHighScore > currentHighScore) {
      // A higher temporary high score is stored: keep it
      SharedPreferences.Editor editor = settings.edit();
      editor.putLong(columns + "_high score", tempHighScore).commit();
    } else {
      tempHighScore = currentHighScore;
    }
    highScore = tempHighScore;

    if (score >= highScore) {
      highScore = score;
      saveHighScore();
    }
    score = 0;

    state = 0;

    addStartTiles();

    gameView.needsInvalidate = true;
    gameView.resetFrameClock();
    gameView.invalidate();
  }

  public void move(int direction) {
    if (soundEnabled && !soundMuted) {
      AudioManager mgr = (AudioManager)gameView.getContext().getSystemService(Context.AUDIO_SERVICE);
      float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC)/streamVolumeMax;
      soundPool.play(soundIds.get(1),streamVolume, streamVolume,1,0,1.0f);
    }
    animator.clear();
    if (!canMove()) {
      return;
    }
    // Cache the current state
    saveSnapshot();


    // Traversal starts from the edge the tiles move towards: columns are reversed when moving
    // right, and rows are reversed when moving down.
    Point vector = getDirection(direction);
    List<Integer> traversalsX = new ArrayList<Integer>();
    for (int i = 0; i < columns; i++) {
      traversalsX.add(i);
    }
    if (vector.getX() == 1) {
      Collections.reverse(traversalsX);
    }
    List<Integer> traversalsY = buildLineOrder(vector);

    moved = false;
    clearMergedFlags();

    for (int x : traversalsX) {
      for (int y : traversalsY) {
        Point cell = new Point(x, y);
        Tile tile = board.getTile(cell);

        if (tile != null) {
          Point[] farthest = findSlideTarget(cell, vector);
          Tile next = board.getTile(farthest[1]);

          // A merge needs an equal level and a target that no merge produced in this move.
          // Example, a row of 2,2,2,2 moving left: x=1 merges into x=0 to make 4; x=2 slides to
          // x=1 because 4≠2; x=3 then merges with it, giving 4,4.
          if (next != null && next.getLevel() == tile.getLevel() && next.getChildren() == null) {
            Tile merged = new Tile(farthest[1], tile.getLevel() * 2);
            Tile[] children = {tile, next};
            merged.setChildren(children);

            board.setTile(merged);
            // setTile puts the merged tile in the target cell, and the source cell is emptied here
            // by hand.
            board.tiles[tile.getX()][tile.getY()] = null;

            tile.setPositionFrom(farthest[1]);

            int[] extras = {x,y};
            animator.addEffect(merged.getX(), merged.getY(), 0,
                1 * 100000000L, 0, extras);
            animator.addEffect(merged.getX(), merged.getY(),
                1, 1 * 100000000L, 1 * 100000000L, null);

            // The score grows by the merged level; highScore follows in memory but is persisted
            // only by checkHighScore or newGame.
            score += merged.getLevel();
            highScore = Math.max(score, highScore);

            // The mighty 2048 tile
            if (merged.getLevel() >= (isNormalMode() ? 2048 : 1073741824) && !isWon()) {
              state++;
              checkHighScore();
            }
          } else {
            board.tiles[tile.getX()][tile.getY()] = null;
            board.tiles[farthest[0].getX()][farthest[0].getY()] = tile;

            tile.setPositionFrom(farthest[0]);

            int[] extras = {x, y, 0};
            animator.addEffect(farthest[0].getX(), farthest[0].getY(),
                0, 1 * 100000000L, 0, extras);
          }

          // Compares the start cell with the tile's coordinates after setPositionFrom to decide
          // whether anything moved.
          if (cell.getX() != tile.getX() || cell.getY() != tile.getY()) {
            moved = true;
          }
        }
      }
    }

    // A move that shifted nothing adds no tile and keeps the earlier undo point, even though
    // saveSnapshot has already overwritten the saved grid.
    if (moved) {
      prepareUndo();
      addRandomTile();

      // A loss needs a full board with no equal neighbours; a win reached on this move prevents
      // it.
      if (board.hasEmptyCell() || hasMergeMove() || isWon()) {
        // Not dead yet
      } else {
        state = -1;
        checkHighScore();
      }
    }

    gameView.resetFrameClock();
    gameView.invalidate();
  }

  public void setSoundEnabled(boolean value) {
    soundEnabled = value;
  }

  /**
   * Frees the sound pool when this engine is dropped; it plays no sound afterwards.
   */
  public void releaseSound() {
    soundPool.release();
  }

  /**
   * Replaces each cell with a fresh tile built from restoreTiles and restores score and state.
   * canUndo is cleared first, so a second call does nothing until the next effective move or
   * restart.
   */
  public void undo() {
    if (canUndo) {
      canUndo = false;
      animator.clear();
      for (int i = 0; i < board.restoreTiles.length; i++) {
        for (int j = 0; j < board.restoreTiles[0].length; j++) {
          if (board.restoreTiles[i][j] == null) {
            board.tiles[i][j] = null;
          } else {
            board.tiles[i][j] = new Tile(i, j, board.restoreTiles[i][j].getLevel());
          }
        }
      }
      score = undoScore;
      state = undoState;
      gameView.needsInvalidate = true;
      gameView.invalidate();
    }
  }

  public void setSoundMuted(boolean value) {
    soundMuted = value;
  }

  public boolean isWon() {
    return state > 0 && state % 2 != 0;
  }

  public boolean isLost() {
    return state == -1;
  }

  public boolean canMove() {
    return !this.isWon() && !this.isLost();
  }

  /**
   * Resumes after a win by setting state to 2, which also makes isNormalMode false and raises the
   * win threshold.
   */
  public void keepPlaying() {
    state = 2;
    gameView.invalidate();
    gameView.needsInvalidate = true;
  }

  public boolean isNormalMode() {
    return state != 2 && state != 3;
  }
}
