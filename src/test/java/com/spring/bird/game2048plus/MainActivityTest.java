/*
 * Robolectric tests that drive MainActivity as a player would, through swipes, keys, buttons,
 * popup items and menu items, and then check the engine's board and score and the stored
 * preferences. Board strings for the TestSupport helpers list rows top first, split by '/', with
 * values split by spaces. find returns column, then row. start keeps the controller so that later
 * steps can pause, resume or destroy the activity.
 */
package com.spring.bird.game2048plus;

import static com.spring.bird.game2048plus.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowDrawnText.class)
public class MainActivityTest {
    /**
     * The only gap is the first cell. A left swipe slides the top row into it and the new tile
     * lands in the freed last cell; the rows alternate values, so no two neighbours then match and
     * the game is lost.
     */
    private static final String LOSING = "0 8 16 8 16 32/64 128 64 128 64 128/2 4 2 4 2 4/4 2 4 2 4 2/2 4 2 4 2 4/4 2 4 2 4 2";

    private ActivityController<MainActivity> controller;

    /**
     * setup runs create, start and resume.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static GameEngine engine(MainActivity activity) {
        return activity.gameView.engine;
    }

    private static void key(MainActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void swipeLeft(MainActivity activity) {
        // A 100-pixel drag to the left at a fixed height.
        swipe(activity.gameView, 200, 100, 100, 100);
    }

    private static int restartColor(MainActivity activity) {
        // Assumes the button's background is a ColorDrawable; the loss test reads the lit and
        // normal colours through it.
        return ((ColorDrawable) activity.findViewById(R.id.btn_restart).getBackground()).getColor();
    }

    @Test
    public void launcherStartsBoardOfStoredSizeWithTwoTilesAndWritesDefaults() {
        // Stored before launch, so the board is built at 5 by 5 instead of the 6 by 6 the other
        // tests get.
        prefs().edit().putInt("numX", 5).putInt("numY", 5).commit();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        GameEngine engine = engine(activity);
        assertEquals(5, engine.board.tiles.length);
        assertEquals(5, engine.board.tiles[0].length);
        assertEquals(2, count(engine));
        draw(activity.gameView);
        assertEquals("0", text(activity, R.id.score_value));
        assertEquals("0", text(activity, R.id.best_value));
        assertEquals("2048", text(activity, R.id.title_view));
        assertEquals(activity.getString(R.string.instructions), text(activity, R.id.instruction_tv));
        assertEquals("Ad", text(activity, R.id.adView));
        // These defaults are written on first launch: interval 200, mode 1 and one-touch mode on.
        assertEquals("200", prefs().getString("autorun_interval", null));
        assertEquals("1", prefs().getString("autorun_mod", null));
        assertTrue(prefs().getBoolean("one_touch_mode", false));
    }

    @Test
    public void swipeOrKeyMovesMergesScoresAndSpawns() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "2 2 0 0 0 0/0 0 0 0 0 0");
        // A drag of 2 by 1 pixels is too short to count as a swipe, so the row and the score stay
        // as set.
        swipe(activity.gameView, 100, 100, 102, 101);
        assertEquals("2 2 0 0 0 0", rows(engine).substring(0, 11));
        assertEquals(0, engine.score);

        // Left merges the two 2s into a 4 in the first cell. The merged tile plus one spawned tile
        // make a count of 2, and score and best both grow by the merged value, 4.
        swipeLeft(activity);
        assertEquals(4, engine.board.tiles[0][0].getLevel());
        assertEquals(2, count(engine));
        draw(activity.gameView);
        assertEquals("4", text(activity, R.id.score_value));
        assertEquals("4", text(activity, R.id.best_value));

        board(engine, "8 0 0 0 0 0");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right pushes the 8 to the last column: column 5, row 0.
        assertArrayEquals(new int[] {5, 0}, find(engine, 8));
    }

    @Test
    public void continuousSwipeMovesDuringTheDragOncePerDirection() {
        // With one-touch mode off, the view acts during the drag instead of on release.
        prefs().edit().putBoolean("one_touch_mode", false).commit();
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "0 0 8 0 0 0");

        touch(activity.gameView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity.gameView, MotionEvent.ACTION_MOVE, 100, 140);
        // A 40-pixel downward move has already taken the 8 from row 0 to the bottom row of column
        // 2, before any release.
        assertArrayEquals(new int[] {2, 5}, find(engine, 8));
        String afterFirst = rows(engine);
        touch(activity.gameView, MotionEvent.ACTION_MOVE, 100, 180);
        touch(activity.gameView, MotionEvent.ACTION_UP, 100, 180);
        // Moving further the same way and then releasing adds nothing; board and tile count stay
        // as they were after the first move.
        assertEquals(afterFirst, rows(engine));
        assertEquals(2, count(engine));

        board(engine, "0/0/0/0/0/0 0 8 0 0 0");
        // A new gesture moving upward takes the 8 from the bottom row to the top.
        touch(activity.gameView, MotionEvent.ACTION_DOWN, 100, 180);
        touch(activity.gameView, MotionEvent.ACTION_MOVE, 100, 140);
        assertArrayEquals(new int[] {2, 0}, find(engine, 8));
    }

    @Test
    public void gravityFollowsEachSwipeWithAMoveDown() {
        prefs().edit().putBoolean("gravity_mode", true).commit();
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "0 0 0 8 0 0");
        swipeLeft(activity);
        // The left move takes the 8 to column 0, and the move down that follows must carry it to
        // one of the two bottom rows.
        int[] at = find(engine, 8);
        assertEquals(0, at[0]);
        assertTrue(at[1] >= 4);
    }

    @Test
    public void undoButtonStepsBackOnce() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "2 2 0 4 0 0");
        String before = rows(engine);
        swipeLeft(activity);
        String after = rows(engine);
        assertEquals(4, engine.score);

        // One press restores both the board and the score from before the merge.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(before, rows(engine));
        assertEquals(0, engine.score);

        board(engine, after);
        // A second press with no move in between changes nothing, so undo goes back one step only.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(after, rows(engine));
    }

    @Test
    public void restartAsksThenStartsANewGameThatUndoCanTakeBack() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "2 2 0 8 0 0");
        swipeLeft(activity);
        String played = rows(engine);

        activity.findViewById(R.id.btn_restart).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.restart_tips), shadowOf(dialog).getMessage());
        // The negative button only closes the dialog. The main looper is idled so that the
        // dismissal is processed before isShowing is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(played, rows(engine));

        activity.findViewById(R.id.btn_restart).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(0, engine.score);
        assertEquals(2, count(engine));

        // The restart itself can be undone: back returns the played board with its score of 4.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(played, rows(engine));
        assertEquals(4, engine.score);

        // The menu item restarts at once, without the confirmation dialog.
        shadowOf(activity).clickMenuItem(R.id.restart);
        assertEquals(0, engine.score);
        assertEquals(2, count(engine));
    }

    @Test
    public void winShowsOverlayAndATapOnTheBoardGoesOnInEndlessMode() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "1024 1024 0 0 0 0");
        swipeLeft(activity);
        assertTrue(engine.isWon());
        draw(activity.gameView);
        assertTrue(activity.gameView.drawingWin);

        GameView view = activity.gameView;
        // A zero-length touch near the right edge, halfway down the board, is a tap rather than a
        // swipe. On the win overlay it clears the win and switches to endless mode, whose label is
        // drawn starting with 'endless '.
        swipe(view, view.boardRight - 5, view.boardBottom / 2, view.boardRight - 5, view.boardBottom / 2);
        assertFalse(engine.isWon());
        assertFalse(engine.isNormalMode());
        assertTrue(draw(view).stream().anyMatch(drawn -> drawn.startsWith("endless ")));
        board(engine, "2048");
        swipe(view, 100, 100, 200, 100);
        // Moves work again after continuing: a 2048 in the first cell goes right to column 5.
        assertArrayEquals(new int[] {5, 0}, find(engine, 2048));
    }

    @Test
    public void fullBoardWithoutMergeLosesLightsRestartAndShowsTheInterstitial() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        // Both interstitial tests idle 3000 ms first, so they differ only in board size.
        idle(3000);
        board(engine, LOSING);
        swipeLeft(activity);
        assertTrue(engine.isLost());
        // The loss alone shows no dialog; the interstitial and the lit restart button appear only
        // after the next draw.
        assertNull(ShadowDialog.getLatestDialog());
        draw(activity.gameView);
        assertEquals(activity.getColor(R.color.light_up), restartColor(activity));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        shadowOf(activity).clickMenuItem(R.id.restart);
        // Restarting returns the button to its normal colour and gives a board that can move.
        assertEquals(activity.getColor(R.color.btn_bg), restartColor(activity));
        assertTrue(engine.canMove());
    }

    @Test
    public void fourByFourIsExemptFromTheInterstitial() {
        prefs().edit().putInt("numX", 4).putInt("numY", 4).commit();
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        idle(3000);
        // The 4 by 4 form of the same losing pattern: the gap in the top row fills and no
        // neighbours match.
        board(engine, "0 8 16 32/64 128 64 128/2 4 2 4/4 2 4 2");
        swipeLeft(activity);
        assertTrue(engine.isLost());
        draw(activity.gameView);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void boardSizesKeepTheirOwnGameAndBest() {
        MainActivity activity = start();
        assertEquals(6, engine(activity).board.tiles.length);
        board(engine(activity), "2 2 0 0 0 0");
        swipeLeft(activity);
        String six = rows(engine(activity));

        // Popup item 1 switches to 3 by 3 and stores the height in numY. Item 5 gives 8 by 8, and
        // the x4 menu item gives 4 by 4.
        popupItem(activity, 1);
        assertEquals(3, engine(activity).board.tiles.length);
        assertEquals(3, prefs().getInt("numY", 0));
        popupItem(activity, 5);
        assertEquals(8, engine(activity).board.tiles.length);
        shadowOf(activity).clickMenuItem(R.id.x4);
        assertEquals(4, engine(activity).board.tiles.length);
        draw(activity.gameView);
        // Each size keeps its own best, so the unplayed 4 by 4 shows 0.
        assertEquals("0", text(activity, R.id.best_value));

        popupItem(activity, 4);
        // Item 4 returns to 6 by 6 with the board, score and best it had before the switch.
        assertEquals(six, rows(engine(activity)));
        assertEquals(4, engine(activity).score);
        draw(activity.gameView);
        assertEquals("4", text(activity, R.id.best_value));

        GameView view = activity.gameView;
        shadowOf(activity).clickMenuItem(R.id.x6);
        // Choosing the size already shown keeps the same GameView and the same game.
        assertSame(view, activity.gameView);
        assertEquals(six, rows(engine(activity)));
    }

    @Test
    public void autoRunPlaysInTheStoredModeAndIntervalUntilStopped() {
        prefs().edit().putString("autorun_mod", "3").putString("autorun_interval", "100").commit();
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "0/0/0/0 0 0 8 0 0");

        // Popup item 0 starts auto-run, and its label turns to the stop string.
        popupItem(activity, 0);
        assertEquals(activity.getString(R.string.stop), popup(activity).getAdapter().getItem(0));
        idle(99);
        // Nothing moves before the 100 ms interval has passed; at 100 ms, mode 3 moves the 8 right
        // from column 3 to column 5.
        assertArrayEquals(new int[] {3, 3}, find(engine, 8));
        idle(1);
        assertArrayEquals(new int[] {5, 3}, find(engine, 8));

        popupItem(activity, 0);
        assertEquals(activity.getString(R.string.autorun), popup(activity).getAdapter().getItem(0));
        String stopped = rows(engine);
        idle(1000);
        assertEquals(stopped, rows(engine));
    }

    @Test
    public void shareSendsTheBestScoreAndBoardSizeThroughAChooser() {
        MainActivity activity = start();
        board(engine(activity), "2 2 0 0 0 0");
        swipeLeft(activity);
        popupItem(activity, 6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text begins with share_score, filled in with the best score 4 and the size
        // 6x6.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_score, 4L, "6x6")));
    }

    @Test
    public void pauseSavesAndANewStartResumesTheBoard() {
        MainActivity activity = start();
        board(engine(activity), "2 2 0 0 0 0/0 0 16 0 0 0");
        swipeLeft(activity);
        String saved = rows(engine(activity));
        // Going through pause, stop and destroy saves the game, and the next start reads it back
        // together with its score.
        controller.pause().stop().destroy();

        MainActivity again = start();
        assertEquals(saved, rows(engine(again)));
        assertEquals(4, engine(again).score);

        // a save whose undo cell is empty under a tile clears the undo tile that the engine holds there
        swipe(again.gameView, 100, 100, 200, 100);
        // The right swipe has left an undo tile at column 0, row 0.
        assertNotNull(engine(again).board.restoreTiles[0][0]);
        controller.pause();
        // Keys carry the board size as a prefix. They are written while the activity is paused, so
        // the resume reloads them.
        prefs().edit().putInt("6_0 0", 8).putInt("6_undo0 0", 0).commit();
        controller.resume();
        assertNull(engine(again).board.restoreTiles[0][0]);
    }

    @Test
    public void olderUnprefixedSaveIsLoadedOnceAndOldHighScoreMoves() {
        android.content.SharedPreferences.Editor old = prefs().edit();
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 6; y++) {
                // Old saves used keys without the size prefix, such as '0 0' for the first cell.
                old.putInt(x + " " + y, x == 0 && y == 0 ? 8 : 0);
            }
        }
        old.putLong("high score temp", 100).putLong("score", 40).putLong("high score", 500).commit();
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        assertEquals("8 0 0 0 0 0", rows(engine).substring(0, 11));
        assertEquals(40, engine.score);
        // The score comes from 'score' and the in-game best from 'high score temp'. The old 'high
        // score' moves to '6_high score', and both old keys are removed.
        assertEquals(100, engine.highScore);
        assertFalse(prefs().contains("high score temp"));
        assertFalse(prefs().contains("high score"));
        assertEquals(500, prefs().getLong("6_high score", 0));

        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        String moved = rows(engine);
        // After a move, pause and resume keep the moved board, so the old keys were read only
        // once.
        controller.pause().resume();
        assertEquals(moved, rows(engine(activity)));
    }

    @Test
    public void backTwiceSavesAndEndsExitFinishesAndFullScreenToggles() {
        MainActivity activity = start();
        // The first Back only shows the exit hint; nothing is saved yet.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(prefs().contains("6_score"));
        // The second Back, run inside exits, saves under '6_score' and finishes the activity.
        assertTrue(exits(() -> key(activity, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        assertTrue(prefs().contains("6_score"));

        MainActivity other = start();
        shadowOf(other).clickMenuItem(R.id.fullscreen);
        // The fullscreen menu item toggles the window flag and stores the state under fullScreen,
        // in both directions.
        assertTrue((other.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(prefs().getBoolean("fullScreen", false));
        shadowOf(other).clickMenuItem(R.id.fullscreen);
        assertEquals(0, other.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(prefs().getBoolean("fullScreen", true));
        shadowOf(other).clickMenuItem(R.id.exit);
        assertTrue(other.isFinishing());
    }

    @Test
    public void soundPlaysOnEachMoveAndAutoRunMutesIt() throws Exception {
        prefs().edit().putBoolean("sound_switch", true).putString("autorun_interval", "50").commit();
        MainActivity activity = start();
        // soundPool is private to GameEngine, so it is read by reflection to reach its shadow.
        Field field = GameEngine.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(engine(activity));

        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sfx_wing));
        shadowOf(pool).clearPlayed();
        popupItem(activity, 0);
        // No sound plays while auto-run steps at 50 ms for 200 ms.
        idle(200);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sfx_wing));
        popupItem(activity, 0);
        // Once auto-run is stopped, a key move plays the sound again.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sfx_wing));
    }

    @Test
    public void aTileMergesOncePerMove() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "2 2 4 0 0 0");
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // The 4 made from the first two 2s does not merge again with the 4 beside it, so the row
        // is '4 4' and only 4 is scored.
        assertEquals("4 4", rows(engine).substring(0, 3));
        assertEquals(4, engine.score);

        board(engine, "2 2 2 2 0 0");
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // Four 2s make two 4s, not an 8. The score adds 4 + 4 to the earlier 4, which gives 12.
        assertEquals("4 4", rows(engine).substring(0, 3));
        assertEquals(12, engine.score);

        board(engine, "0 0 0 2 2 2");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Moving right, the pair nearest the right edge merges first. Characters 8 to 10 are
        // columns 4 and 5, which read '2 4'.
        assertEquals("2 4", rows(engine).substring(8, 11));
    }

    @Test
    public void winStopsMovesUntilKeepPlayingThenTheEndlessTargetWins() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "1024 1024 0 0 0 0");
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(engine.isWon());
        String won = rows(engine);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // While the game is won, a further move leaves the board unchanged.
        assertEquals(won, rows(engine));

        engine.keepPlaying();
        board(engine, "2048 2048 0 0 0 0");
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(engine.isWon());
        // After keepPlaying, 4096 is no win, but merging two 536870912 tiles into 1073741824 wins
        // again without leaving endless mode.
        board(engine, "536870912 536870912 0 0 0 0");
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(engine.isWon());
        assertFalse(engine.isNormalMode());
    }

    @Test
    public void aFullBoardIsLostOnlyWithoutEqualNeighbours() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        // Replacing the first 64 with 8 puts an 8 below the top row's first cell, which holds 8
        // after the left move. The board is full but can still move.
        board(engine, LOSING.replaceFirst("64", "8"));
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(engine.board.hasEmptyCell());
        assertFalse(engine.isLost());
        assertTrue(engine.canMove());

        board(engine, LOSING);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(engine.isLost());
        assertFalse(engine.canMove());
    }

    @Test
    public void undoKeepsItsPointAcrossAMoveThatChangesNothing() {
        MainActivity activity = start();
        GameEngine engine = engine(activity);
        board(engine, "0 0 0 0 0 2");
        String before = rows(engine);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // This board cannot move down, so the second key press changes nothing and the undo point
        // stays before the first move.
        board(engine, "0/0/0/0/0/4");
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(before, rows(engine));
    }

    @Test
    public void autoRunModesMoveRandomZigzagAndRotate() {
        MainActivity activity = start();
        for (int mode = 0; mode < 4; mode++) {
            prefs().edit().putString("autorun_mod", "" + mode).putString("autorun_interval", "50").commit();
            // Pause and resume make the activity read the new mode and interval.
            controller.pause().resume();
            GameEngine engine = engine(activity);
            board(engine, "0/0/0/0 0 0 8 0 0");
            engine.moved = true;
            popupItem(activity, 0);
            idle(50);
            popupItem(activity, 0);
            int[] at = find(engine, 8);
            // Any move takes the lone 8 off its centre cell, whichever direction mode 0 picks.
            if (mode == 0) {
                assertFalse(at[0] == 3 && at[1] == 3);
            } else if (mode == 1) {
                assertTrue(at[1] == 0 && at[0] < 3);
            } else if (mode == 2) {
                assertTrue(at[0] == 3 && at[1] >= 4);
            } else {
                assertArrayEquals(new int[] {5, 3}, at);
            }
        }
    }
}
