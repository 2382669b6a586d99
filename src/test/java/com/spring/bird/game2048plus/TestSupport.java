/*
 * Helpers for Robolectric tests that set up and read a game board as text rows, fake touches and
 * swipes, open the popup menu, advance the main looper and trap System.exit. ShadowDrawnText
 * records text instead of drawing it, and draw() clears its list, renders a view and returns a
 * copy of it.
 */
package com.spring.bird.game2048plus;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

/** Helpers shared by the tests: preferences, boards written as rows, touches and drawn text. */
final class TestSupport {
    private TestSupport() {
    }

    /** Records each text drawn on a software canvas as "text textColour on lastFillColour". */
    @Implements(Canvas.class)
    public static class ShadowDrawnText extends ShadowLegacyCanvas {
        /**
         * Static, so it gathers text from every canvas; draw() clears it before each render.
         */
        static final List<String> drawn = new ArrayList<>();
        /**
         * The colour of the last round rect on any canvas, 0 until one is drawn; text is reported
         * on top of it.
         */
        private static int fill;

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Colours print as unpadded hex ARGB, so a paint colour of 0xFF000000 gives
            // "ff000000".
            drawn.add(text + " " + Integer.toHexString(paint.getColor()) + " on " + Integer.toHexString(fill));
        }

        @Implementation
        protected void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            // Only records the colour; the rect itself is not painted.
            fill = paint.getColor();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays out the board from rows of levels split by "/", row 0 at the top; 0 is an empty cell. */
    static void board(GameEngine engine, String layout) {
        String[] rows = layout.split("/");
        // Clearing tiles and pending animations first means only the layout given here remains on
        // the board.
        engine.board.clearTiles();
        engine.animator.clear();
        for (int y = 0; y < rows.length; y++) {
            // Each row is indexed by y and each cell by x; trim plus " +" accepts extra spaces,
            // and a non-number throws NumberFormatException. For example, "2 0/0 4" puts level 2
            // at (0,0) and level 4 at (1,1).
            String[] cells = rows[y].trim().split(" +");
            for (int x = 0; x < cells.length; x++) {
                int level = Integer.parseInt(cells[x]);
                if (level > 0) {
                    engine.board.setTile(new Tile(x, y, level));
                }
            }
        }
    }

    /** The board as rows joined by "/", e.g. "2 0/0 4". */
    static String rows(GameEngine engine) {
        return rows(engine.board.tiles);
    }

    static String rows(Tile[][] tiles) {
        StringBuilder out = new StringBuilder();
        // The tiles are indexed [x][y], so y runs in the outer loop to print rows; empty cells
        // print 0, which lets board() read the result back.
        for (int y = 0; y < tiles[0].length; y++) {
            for (int x = 0; x < tiles.length; x++) {
                out.append(tiles[x][y] == null ? 0 : tiles[x][y].getLevel()).append(x < tiles.length - 1 ? " " : "");
            }
            out.append(y < tiles[0].length - 1 ? "/" : "");
        }
        return out.toString();
    }

    static int count(GameEngine engine) {
        int n = 0;
        for (Tile[] column : engine.board.tiles) {
            for (Tile tile : column) {
                n += tile == null ? 0 : 1;
            }
        }
        return n;
    }

    /** {x, y} of the first tile of that level, or null. */
    static int[] find(GameEngine engine, int level) {
        Tile[][] tiles = engine.board.tiles;
        // Scans column by column, so with a match at (1,0) and another at (0,3), {0,3} is
        // returned.
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {
                if (tiles[x][y] != null && tiles[x][y].getLevel() == level) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycling after dispatch means the view
        // must not keep the event.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // The view sees no ACTION_MOVE between the two, only the down and up points.
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Lets pending layout run, then draws the view on a software canvas; returns what text it drew. */
    static List<String> draw(View view) {
        // Idling first lets pending layout set a width and height; a zero size would make
        // createBitmap throw.
        ShadowLooper.idleMainLooper();
        ShadowDrawnText.drawn.clear();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // A copy, so a later draw() that clears the list does not change it.
        return new ArrayList<>(ShadowDrawnText.drawn);
    }

    static ListView popup(MainActivity activity) {
        activity.findViewById(R.id.btn_popmenu).performClick();
        // Takes the popup most recently shown by the application, which is the one the click just
        // opened.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) window.getContentView().findViewById(R.id.listView);
    }

    static void popupItem(MainActivity activity, int position) {
        // Passes no item view and uses the position as the id.
        popup(activity).performItemClick(null, position, position);
    }

    static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A subclass, so a trapped exit can be told apart from any other SecurityException.
     */
    static final class Exit extends SecurityException {
    }

    /** Runs the action with System.exit trapped; returns whether it tried to exit. */
    @SuppressWarnings("removal")
    static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Where the JVM does not allow a security manager to be installed, this throws
        // UnsupportedOperationException before the action runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The throw unwinds the action back to the catch below, so the JVM keeps running.
                throw new Exit();
            }
        });
        try {
            action.run();
            return false;
        } catch (Exit exit) {
            return true;
        } finally {
            // Restores the previous manager even when the action throws something else.
            System.setSecurityManager(previous);
        }
    }
}
