/*
 * Renders a grid puzzle board as an Android view. The constructor loads strings, drawables,
 * colours and skin preferences, tints one cell drawable per power-of-two level, and starts a new
 * game on a GameEngine that holds the board, score and animator. onDraw relies on onSizeChanged
 * having run first. That method computes the cell size and board rectangle, then builds the cached
 * background bitmap, the per-level tile bitmaps and three end-of-game overlay bitmaps. Each onDraw
 * copies the background, draws every tile that has one either plainly or through its TimedTile
 * effects, and fades in an overlay when no move remains. It keeps invalidating while the animator
 * holds effects, advancing it by the elapsed nanoseconds.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GameView extends View {
    /**
     * Created in the constructor with this view. Its board, animator, score and mode flags are
     * read on every draw, and its columns and rows drive all layout arithmetic.
     */
    public GameEngine engine;
    private MainActivity activity = null;

    /**
     * Reset to false at the start of every drawEndMessage call. It is set only when a won game in
     * normal mode gets the win overlay.
     */
    public boolean drawingWin = false;
    /**
     * This flag and gravityMode are only stored and returned by the setters and getters below; the
     * drawing code here never reads them.
     */
    private boolean continuousSwipe = false;
    private boolean gravityMode = false;
    // Skin
    private static int skinId = 4;
    /**
     * Read from the custom_skin_use_system_font preference. When skin 5 is active and this is
     * true, the activity typeface is not applied and the Paint keeps its default font.
     */
    private boolean useSystemFont = false;

    // Display constants
    private int blackTextColor;
    private int whiteTextColor;
    
    /**
     * Display density from the window's metrics. Below 1, onSizeChanged uses a smaller width
     * factor for cells.
     */
    private float density;
    /**
     * Side of one square cell in pixels, zero until onSizeChanged runs. Tile bitmaps are built at
     * exactly this size.
     */
    private int cellSize = 0;
    /**
     * Largest text size at which "0000" fits across one cell. All other text sizes are fractions
     * or multiples of it.
     */
    private float baseTextSize = 0.0f;
    public int iconSize;
    float headerTextSize;
    float subTextSize;
    float hintTextSize;
    float messageTextSize;
    float labelTextSize;
    /**
     * Board rectangle in view pixels, recomputed on every size change. Overlays are built at its
     * width and height, and redraws during animation are limited to it.
     */
    public int boardLeft, boardRight;
    public int boardTop, boardBottom;
    /**
     * Header positions computed in onSizeChanged; titleY is the baseline reference for the
     * endless-mode label.
     */
    public int titleY;
    /**
     * Button positions run right to left, each one and a half icons plus smallGap from its
     * neighbour.
     */
    public int leftButtonX, middleButtonX, rightButtonX;
    private int bottomY;
    /**
     * Set to one seventh of cellSize, so it scales with the cells.
     */
    private int cellGap = 0; // Gap between the cells
    private int textGap;
    private int smallGap;
    private int scoreY, subtitleY, hintY;
    /**
     * Nine tenths of baseTextSize; it is the starting size for labels baked into tile bitmaps.
     */
    private float tileTextSize = 0;
    
    // All the specific Drawable's that we need
    // One for each power of two
    private final int levelCount = 32;
    /**
     * Index i holds the drawable for value 2^i, with index 0 the empty cell. The constructor loads
     * all 32 entries.
     */
    private Drawable[] cellDrawables = new Drawable[levelCount];
    /**
     * Parallel to cellDrawables: each entry is a cell drawable with its label drawn on.
     * buildTileBitmaps rebuilds them on every size change.
     */
    private BitmapDrawable[] tileBitmaps = new BitmapDrawable[levelCount];

    // Overlays
    private BitmapDrawable normalOverlay;
    /**
     * winOverlay, continueOverlay and normalOverlay are board-sized bitmaps drawn once per size
     * change by drawOverlay and faded in by drawEndMessage.
     */
    private BitmapDrawable winOverlay;
    private BitmapDrawable continueOverlay;
    private Drawable boardBackground;
    private Drawable boardBackgroundAlt;
    private Drawable cellBackground;
    private Drawable winBackground;
    private Drawable loseBackground;
    /**
     * Whole-view snapshot of the board frame and empty cells. It is null until onSizeChanged, and
     * onDraw draws it first so tiles sit on top.
     */
    private Bitmap backgroundBitmap = null;
    
    // Dynamic Strings (from strings.xml)
    private String winText;
    private String loseText;
    private String continueText;
    private String keepText;
    /**
     * Drawn left-aligned above the board whenever the engine is not in normal mode.
     */
    private String endlessText;
    // Custom Skin Label Cache
    private static Map<String, String> labelCache = new HashMap<String, String>();
    
    /**
     * One Paint is shared by all drawing. Each routine sets its own size, alignment and colour
     * first, and buildTileBitmaps restores the colour it changes.
     */
    Paint paint = new Paint();
    
    // Animation variables
    public boolean saveState = false;
    /**
     * Timestamps in nanoseconds; onDraw passes their difference to the animator's tick.
     * resetFrameClock and onSizeChanged restart the count so a pause is not replayed as one long
     * step.
     */
    long lastFrameTime = System.nanoTime();
    long currentFrameTime = System.nanoTime();
    /**
     * Lets onDraw request one full-view redraw after the game ends with no animation left. It is
     * cleared after that single use, and nothing in this class sets it back.
     */
    boolean needsInvalidate = true;

    /**
     * Loads everything that does not depend on view size; size-dependent bitmaps wait for
     * onSizeChanged. Skin label preferences load first and the skin id is read next, because the
     * tinting branch and the font choice below read both. An exception in the resource block is
     * printed and construction goes on, leaving later drawables and colours unset.
     */
    public GameView(final MainActivity activity) {
        super(activity);
        this.activity = activity;
        final Context context = activity.getBaseContext();
        final Resources res = context.getResources();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.density = displayMetrics.density;

        // The engine must exist before the touch listener and newGame at the end, and before
        // onSizeChanged reads its column and row counts.
        this.engine = new GameEngine(context,this);

        // Fills the static labelCache and useSystemFont; this must come before the font test
        // below.
        loadSkinPreferences();
        
        // Overwrites a static field, so getSkinId reports the skin of the most recently built
        // view.
        skinId = this.activity.getSkin();
        
        try {
            winText = res.getString(R.string.you_win);
            loseText = res.getString(R.string.game_over);
            continueText = res.getString(R.string.go_on);
            keepText = res.getString(R.string.for_now);
            endlessText = res.getString(R.string.endless);

            // Border
            boardBackground = res.getDrawable(R.drawable.background_rectangle);
            boardBackgroundAlt = res.getDrawable(R.drawable.background_rectangle_a);
            // 空目标
            cellBackground = res.getDrawable(R.drawable.cell_rectangle); 

            // For skin 6 the frame is fully transparent and empty cells get alpha 102 of 255,
            // about 40 percent, so the layer beneath shows through.
            if (skinId == 6){
                boardBackground.setAlpha(0);
                cellBackground.setAlpha(102);
                boardBackgroundAlt.setAlpha(0);
            }

            // 格子颜色, 下标0为空格色
            // 2～2^31
            cellDrawables[0] = res.getDrawable(R.drawable.cell_rectangle);
            // Index i maps to value 2^i, so index 11 is 2048 and index 31 is the highest level.
            cellDrawables[1] = res.getDrawable(R.drawable.cell_rectangle_2);
            cellDrawables[2] = res.getDrawable(R.drawable.cell_rectangle_4);
            cellDrawables[3] = res.getDrawable(R.drawable.cell_rectangle_8);
            cellDrawables[4] = res.getDrawable(R.drawable.cell_rectangle_16);
            cellDrawables[5] = res.getDrawable(R.drawable.cell_rectangle_32);
            cellDrawables[6] = res.getDrawable(R.drawable.cell_rectangle_64);
            cellDrawables[7] = res.getDrawable(R.drawable.cell_rectangle_128);
            cellDrawables[8] = res.getDrawable(R.drawable.cell_rectangle_256);
            cellDrawables[9] = res.getDrawable(R.drawable.cell_rectangle_512);
            cellDrawables[10] = res.getDrawable(R.drawable.cell_rectangle_1024);
            cellDrawables[11] = res.getDrawable(R.drawable.cell_rectangle_2048);
            cellDrawables[12] = res.getDrawable(R.drawable.cell_rectangle_4096);
            cellDrawables[13] = res.getDrawable(R.drawable.cell_rectangle_8192);
            cellDrawables[14] = res.getDrawable(R.drawable.cell_rectangle_16384);
            cellDrawables[15] = res.getDrawable(R.drawable.cell_rectangle_32768);
            cellDrawables[16] = res.getDrawable(R.drawable.cell_rectangle_65536);
            cellDrawables[17] = res.getDrawable(R.drawable.cell_rectangle_131072);
            cellDrawables[18] = res.getDrawable(R.drawable.cell_rectangle_262144);
            cellDrawables[19] = res.getDrawable(R.drawable.cell_rectangle_524288);
            cellDrawables[20] = res.getDrawable(R.drawable.cell_rectangle_1048576);
            cellDrawables[21] = res.getDrawable(R.drawable.cell_rectangle_2097152);
            cellDrawables[22] = res.getDrawable(R.drawable.cell_rectangle_4194304);
            cellDrawables[23] = res.getDrawable(R.drawable.cell_rectangle_8388608);
            cellDrawables[24] = res.getDrawable(R.drawable.cell_rectangle_16777216);
            cellDrawables[25] = res.getDrawable(R.drawable.cell_rectangle_33554432);
            cellDrawables[26] = res.getDrawable(R.drawable.cell_rectangle_67108864);
            cellDrawables[27] = res.getDrawable(R.drawable.cell_rectangle_134217728);
            cellDrawables[28] = res.getDrawable(R.drawable.cell_rectangle_268435456);
            cellDrawables[29] = res.getDrawable(R.drawable.cell_rectangle_536870912);
            cellDrawables[30] = res.getDrawable(R.drawable.cell_rectangle_1073741824);
            cellDrawables[31] = res.getDrawable(R.drawable.cell_rectangle_2147483648);

            winBackground = res.getDrawable(R.drawable.light_up_rectangle);
            loseBackground = res.getDrawable(R.drawable.fade_rectangle);

            whiteTextColor = res.getColor(R.color.text_white);
            blackTextColor = res.getColor(R.color.text_black);

            // Skin 5 takes background colours from preferences. Every other skin applies the fixed
            // table below, where colorVal[k] tints level k+1, so its 31 entries cover levels 1 to
            // 31 and level 0 keeps its resource colour. A resource that is not a GradientDrawable
            // would make the cast throw, and the outer catch would end the block there.
            if (skinId == 5){
                // 自定义
                loadCustomTileColors();
            }else{
                // 默认
                // Colors for the 2 tile and up
                  int[] colorVal = { -1121062, -1187640, -872071, -682653, -623521, -631237, -1192078, -1192863,
                        -1193904, -1194689, -1195474, 1721977252, -1717352028, -861714012, -7143277, -9109387,
                        -1723905844, -1304475444, -868267828, -448837428, -12629812, 1711276032, -1946157056,
                        -1526726656, -1308622848, -1090519040, -872415232, -671088640, -452984832, -234881024,
                        -1237980
                        };
                  ((GradientDrawable)cellDrawables[1]).setColor(colorVal[0]);
                  ((GradientDrawable)cellDrawables[2]).setColor(colorVal[1]);
                  ((GradientDrawable)cellDrawables[3]).setColor(colorVal[2]);
                  ((GradientDrawable)cellDrawables[4]).setColor(colorVal[3]);
                  ((GradientDrawable)cellDrawables[5]).setColor(colorVal[4]);
                  ((GradientDrawable)cellDrawables[6]).setColor(colorVal[5]);
                  ((GradientDrawable)cellDrawables[7]).setColor(colorVal[6]);
                  ((GradientDrawable)cellDrawables[8]).setColor(colorVal[7]);
                  ((GradientDrawable)cellDrawables[9]).setColor(colorVal[8]);
                  ((GradientDrawable)cellDrawables[10]).setColor(colorVal[9]);
                  ((GradientDrawable)cellDrawables[11]).setColor(colorVal[10]);
                  ((GradientDrawable)cellDrawables[12]).setColor(colorVal[11]);
                  ((GradientDrawable)cellDrawables[13]).setColor(colorVal[12]);
                  ((GradientDrawable)cellDrawables[14]).setColor(colorVal[13]);
                  ((GradientDrawable)cellDrawables[15]).setColor(colorVal[14]);
                  ((GradientDrawable)cellDrawables[16]).setColor(colorVal[15]);
                  ((GradientDrawable)cellDrawables[17]).setColor(colorVal[16]);
                  ((GradientDrawable)cellDrawables[18]).setColor(colorVal[17]);
                  ((GradientDrawable)cellDrawables[19]).setColor(colorVal[18]);
                  ((GradientDrawable)cellDrawables[20]).setColor(colorVal[19]);
                  ((GradientDrawable)cellDrawables[21]).setColor(colorVal[20]);
                  ((GradientDrawable)cellDrawables[22]).setColor(colorVal[21]);
                  ((GradientDrawable)cellDrawables[23]).setColor(colorVal[22]);
                  ((GradientDrawable)cellDrawables[24]).setColor(colorVal[23]);
                  ((GradientDrawable)cellDrawables[25]).setColor(colorVal[24]);
                  ((GradientDrawable)cellDrawables[26]).setColor(colorVal[25]);
                  ((GradientDrawable)cellDrawables[27]).setColor(colorVal[26]);
                  ((GradientDrawable)cellDrawables[28]).setColor(colorVal[27]);
                  ((GradientDrawable)cellDrawables[29]).setColor(colorVal[28]);
                  ((GradientDrawable)cellDrawables[30]).setColor(colorVal[29]);
                  ((GradientDrawable)cellDrawables[31]).setColor(colorVal[30]);

            }
            
            // The activity's typeface is used unless skin 5 is active with the system-font
            // preference on. Anti-aliasing is enabled either way.
            if(skinId != 5 || !useSystemFont) {
            	Typeface font = this.activity.getTypeface();
        		paint.setTypeface(font);
            }
    		paint.setAntiAlias(true);
            
        } catch (Exception e) {
            // Failures are only logged. The view is still built, and any field not yet reached
            // stays null or zero.
            e.printStackTrace();
            System.out.println("Error getting assets?");
        }

        // Touch input goes to a SwipeTouchListener built on this view. The game starts only after
        // the listener and resources are in place.
        setOnTouchListener(new SwipeTouchListener(this));
        engine.newGame();
    }
    
    // Build strings from the cache
    private static String loadLabel(int value){
        String ret;
        try{
            // Keys are the value's decimal string, matching what loadSkinPreferences stores.
            ret = labelCache.get(""+value);
            // A missing or empty entry falls back to the number itself, so 8 shows as "8" unless a
            // non-empty label was stored under key "8".
            if (ret == null || ret.isEmpty()){
                ret = ""+value;
            }
        }catch (Exception e){
            e.printStackTrace();
            ret = ""+value;
        }
        return ret;
    }

    // Draws the empty cell backgrounds
    private void drawCells(Canvas canvas) {
        // Cell (xx, yy) starts cellGap past the board edge plus one cell-and-gap pitch per step.
        // With cellSize 70 and cellGap 10, column 2 begins 10 + 80 * 2 = 170 px right of
        // boardLeft. onDraw uses the same formula, so tiles land exactly on these cells.
        for (int xx = 0; xx < engine.columns; xx++) {
            for (int yy = 0; yy < engine.rows; yy++) {
                int sx = this.boardLeft + this.cellGap + (this.cellSize + this.cellGap) * xx;
                int fx = sx + this.cellSize;
                int sy = this.boardTop + this.cellGap + (this.cellSize + this.cellGap) * yy;
                int fy = sy + this.cellSize;
                drawDrawable(canvas, cellBackground, sx, sy, fx, fy);
            }
        }
    }

    /**
     * Bounds are set before every draw because the shared Drawable objects keep whatever bounds
     * were set last.
     */
    private static void drawDrawable(Canvas canvas, Drawable draw, int left, int top, int right,
                                     int bottom) {
        draw.setBounds(left, top, right, bottom);
        draw.draw(canvas);
    }

    /**
     * Paints at origin (0, 0) of its own canvas because the target bitmaps are exactly
     * board-sized; drawEndMessage later places them at the board rectangle. Win layouts draw a
     * headline plus one of two subtitles, and the lose layout draws only the game-over text.
     */
    private void drawOverlay(Canvas canvas, boolean won, boolean keepPlaying) {
        int width = this.boardRight - this.boardLeft;
        int height = this.boardBottom - this.boardTop;

        int cx = width / 2;
        int cy = height / 2;

        if (won) {
            // Half alpha (0x7F of 0xFF) for the tint, then back to opaque, because the same
            // Drawable object is kept in a field.
            winBackground.setAlpha(0x7F);
            drawDrawable(canvas, winBackground, 0, 0, width, height);
            winBackground.setAlpha(0xFF);

            paint.setColor(whiteTextColor);
            paint.setAlpha(255);
            paint.setTextSize(this.messageTextSize);
            paint.setTextAlign(Paint.Align.CENTER);

            // Subtracting textOffset, which is negative for usual fonts because ascent is
            // negative, lowers the baseline so the text is centred vertically on cy.
            int yy = cy - textOffset();
            canvas.drawText(winText, cx, yy, paint);

            paint.setTextSize(this.subTextSize);

            // keepPlaying true picks continueText, which goes into winOverlay; false picks
            // keepText, which goes into continueOverlay. The offset is recomputed at the smaller
            // subtitle size.
            canvas.drawText(keepPlaying ? continueText : keepText, cx,
                    yy + this.textGap * 2 - textOffset() * 2,
                    paint);
        } else {
            loseBackground.setAlpha(0x7F);
            drawDrawable(canvas, loseBackground, 0, 0, width, height);
            loseBackground.setAlpha(0xFF);
            paint.setColor(blackTextColor);
            paint.setAlpha(255);
            paint.setTextSize(this.messageTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(loseText, cx, cy - textOffset() , paint);
        }
    }

    /**
     * Picks one cached overlay from the engine state and fades it in over the board. The fade
     * factor is the progress of the last type-0 global effect, and it stays 1 when there is none,
     * so the overlay then appears fully opaque at once. A win in normal mode uses winOverlay and
     * sets drawingWin, a win in any other mode uses continueOverlay, and a loss uses normalOverlay
     * and asks the activity to highlight restart.
     */
    private void drawEndMessage(Canvas canvas) {
        drawingWin = false;

        // This should be called to fade in the end game message
        double textAlpha = 1;
        for (TimedTile each : engine.animator.globalEffects) {
            if (each.getType() == 0) {
                textAlpha = each.getProgress();
            }
        }

        BitmapDrawable bg = null;


        if (engine.isWon()) {
            if (engine.isNormalMode()) {

                drawingWin = true;
                bg = winOverlay;
            } else {
                bg = continueOverlay;
            }
        } else if (engine.isLost()) {
            bg = normalOverlay;
            activity.highlightRestart();
        }

        if (bg != null) {
            bg.setBounds(this.boardLeft, this.boardTop, this.boardRight, this.boardBottom);
            // Progress 0.5 gives alpha 127; progress 1 gives 255.
            bg.setAlpha((int) (textAlpha * 0xFF));
            bg.draw(canvas);
        }
       

        // Boards wider than three columns call the activity's showAd. Four-column boards are
        // skipped when the activity reports them exempt; five or more columns always qualify.
        if (engine.columns > 3 && (!activity.isFourByFourExempt() || engine.columns > 4)) {
            activity.showAd();
        }
    }
    
    /**
     * Static, so it returns the skin last set by any constructor, or 4 if no view has been built.
     */
    public static int getSkinId(){
        return skinId;
    }

    /**
     * Renders one cellSize bitmap per level by drawing the tinted cell drawable and then its
     * centred label, so onDraw only scales and blits bitmaps. It needs cellSize, tileTextSize and
     * the text colours, so it runs from onSizeChanged after layout. Level 0 is rendered too,
     * labelled 1 because Math.pow(2, 0) is 1.
     */
    private void buildTileBitmaps() {
        
            paint.setTextSize(tileTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
        Resources res = getResources();

        // Tile bitmaps use ARGB_4444, which stores 4 bits per channel and takes half the memory of
        // ARGB_8888.
        for (int xx = 0; xx < tileBitmaps.length; xx++) {
            // Create blank bitmap of appropriate size
            Bitmap bmp = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);

            // Draw cell drawable to the canvas
            drawDrawable(canvas, cellDrawables[xx], 0, 0, cellSize, cellSize);

            // Reduce the font size for the bigger numbers
            if (xx > 19) {
                paint.setTextSize((float) (tileTextSize * 0.62));
            } else if (xx > 16) {
                paint.setTextSize((float) (tileTextSize * 0.78));
            } else if (xx > 13) {
                paint.setTextSize((float) (tileTextSize * 0.9));
            }
            // pretty print the number value
            int value = (int)Math.pow(2, xx);

            // Saves the paint colour so it can be restored after drawing, because onDraw and
            // drawOverlay use the same Paint.
            int color = paint.getColor();
            // Values 1, 2 and 4 get the dark text colour; 8 and above get the light one.
            if(value >= 8){
                paint.setColor(whiteTextColor);
            }else{
                paint.setColor(blackTextColor);
            }

            // For levels past 30, the cast of Math.pow(2, 31) clamps to Integer.MAX_VALUE, so the
            // last level's value and default text are 2147483647.
            String text = "" + value;
            
            // Skins 2, 3 and 4 swap numbers for fixed labels up to a skin-specific highest value.
            // Any larger value falls through to the decimal number in the default branch.
            if (skinId == 2){
                switch (value){
                case 2: text = "H";break;
                case 4: text = "He";break;
                case 8: text = "Li";break;
                case 16: text = "Be";break;
                case 32: text = "B";break;
                case 64: text = "C";break;
                case 128: text = "N";break;
                case 256: text = "O";break;
                case 512: text = "F";break;
                case 1024: text = "Ne";break;
                case 2048: text = "Na";break;
                case 4096: text = "Mg";break;
                case 8192: text = "Al";break;
                case 16384: text = "Si";break;
                case 32768: text = "P";break;
                case 65536: text = "S";break;
                case 131072: text = "Cl";break;
                case 262144: text = "Ar";break;
                case 524288: text = "K";break;
                case 1048576: text = "Ca";break;
                case 2097152:text = "Sc";break;
                case 4194304: text = "Ti";break;
                case 8388608: text = "V";break;
                case 16777216: text = "Cr";break;
                case 33554432: text = "Mn";break;
                case 67108864: text = "Fe";break;
                default:text = ""+value;break;
                }
            }else if (skinId == 3){
                // Level k maps to the k-th letter, so 2048 (level 11) is K and 67108864 (level 26)
                // is Z; higher values show digits.
                switch (value){
                case 2: text = "A";break;
                case 4: text = "B";break;
                case 8: text = "C";break;
                case 16: text = "D";break;
                case 32: text = "E";break;
                case 64: text = "F";break;
                case 128: text = "G";break;
                case 256: text = "H";break;
                case 512: text = "I";break;
                case 1024: text = "J";break;
                case 2048: text = "K";break;
                case 4096: text = "L";break;
                case 8192: text = "M";break;
                case 16384: text = "N";break;
                case 32768: text = "O";break;
                case 65536: text = "P";break;
                case 131072: text = "Q ";break;
                case 262144: text = "R";break;
                case 524288: text = "S";break;
                case 1048576: text = "T";break;
                case 2097152:text = "U";break;
                case 4194304: text = "V";break;
                case 8388608: text = "W";break;
                case 16777216: text = "X";break;
                case 33554432: text = "Y";break;
                case 67108864: text = "Z";break;
                default:text = ""+value;break;
                }
            }else if (skinId == 4){
                // Covers values up to 4194304 (level 22). Multi-character labels are shrunk by the
                // byte-length rule below.
                switch (value){
                case 2: text = "夏";break;
                case 4: text = "商";break;
                case 8: text = "西周";break;
                case 16: text = "春秋";break;
                case 32: text = "战国";break;
                case 64: text = "秦";break;
                case 128: text = "西汉";break;
                case 256: text = "东汉";break;
                case 512: text = "三国";break;
                case 1024: text = "西晋";break;
                case 2048: text = "东晋";break;
                case 4096: text = "南北朝";break;
                case 8192: text = "隋";break;
                case 16384: text = "唐";break;
                case 32768: text = "五代十国";break;
                case 65536: text = "北宋";break;
                case 131072: text = "南宋";break;
                case 262144: text = "元";break;
                case 524288: text = "明";break;
                case 1048576: text = "请 ";break;
                case 2097152:text = "民国";break;
                case 4194304: text = "天朝";break;
                default:text = ""+value;break;
                }
            }else if (skinId == 5){
                // The custom skin reads a per-value text colour and label. The preferences object
                // is fetched again for each level inside the loop.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                // Without a stored custom text colour, the colour chosen above is kept. A stored
                // opaque white equals the default -1, so the key itself is looked up.
                int textColor = sp.getInt("custom_skin_tx_color_"+value, -1);
                if (sp.contains("custom_skin_tx_color_"+value)){
                    paint.setColor(textColor);
                }
                // Labels come from the static cache filled in the constructor, so later edits to
                // the label preferences only show up in a newly built view.
                text = loadLabel(value);
            }
            
            // Size depends on encoded byte length, not character count. Under Android's UTF-8
            // default a CJK character takes 3 bytes, so a two-character label such as 西周 is 6
            // bytes and gets 0.7 of tileTextSize, "2048" at 4 bytes keeps full size, and 五代十国 at
            // 12 bytes gets 0.42.
            if (text.getBytes().length > 10){
                paint.setTextSize((float) (tileTextSize * 0.42));
            }else if (text.getBytes().length > 8){
                paint.setTextSize((float) (tileTextSize * 0.5));
            }else if (text.getBytes().length > 7){
                paint.setTextSize((float) (tileTextSize * 0.55));
            }else if (text.getBytes().length > 6){
                paint.setTextSize((float) (tileTextSize * 0.6));
            }else if (text.getBytes().length > 5){
                paint.setTextSize((float) (tileTextSize * 0.7));
            }else if (text.getBytes().length > 4){
                paint.setTextSize((float) (tileTextSize * 0.8));
            }else{
                paint.setTextSize(tileTextSize);
            }
            
            // Vertical offset to center the text at the label's own size
            int offset = textOffset();
            // Draw text to the canvas
            canvas.drawText(text, cellSize / 2, cellSize / 2 - offset, paint);
            // Restores the colour saved before this tile so the next level and later draws start
            // from it.
            paint.setColor(color);
            // Save the bitmap
            tileBitmaps[xx] = new BitmapDrawable(res, bmp);
        }
    }
    
    /**
     * Half of descent plus ascent at the paint's current text size. Ascent is negative, so for
     * usual fonts the result is negative, and subtracting it from a centre y gives a baseline that
     * centres the glyphs there. Callers must set the text size first, because the result scales
     * with it.
     */
    private int textOffset() {
        return (int) ((paint.descent() + paint.ascent()) / 2);
    }

    /**
     * Fills labelCache for values 2^1 to 2^31 from keys custom_skin1_1 to custom_skin1_31, keyed
     * by the value's decimal string. For i = 31 the cast clamps to Integer.MAX_VALUE, the same way
     * it does in buildTileBitmaps, so the keys still match.
     */
    private void loadSkinPreferences(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        
        // Custom Skin 1
        //custom_skin1_1,custom_skin1_2,...
        for (int i = 1; i < 32; i++){
            int value = (int)Math.pow(2, i);
            // If the key holds a non-string value, getString throws ClassCastException, and the
            // catch stores the plain number instead.
            try{
                String temp = sp.getString("custom_skin1_"+i, "");
                if (temp.isEmpty()){
                    temp = ""+value;
                }
                labelCache.put(value+"", temp);
            }catch (Exception e){
                e.printStackTrace();
                labelCache.put(value+"", ""+value);
            }
        }
        // Read with the labels so the constructor's font choice can test it.
        useSystemFont = sp.getBoolean("custom_skin_use_system_font", false);
    }
    
    /**
     * Keys use the tile value, and index 0 maps to value 1, the empty cell. A colour that was never
     * stored leaves the drawable's existing colour.
     */
    private void loadCustomTileColors() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Runs over all 32 levels including index 0, so the empty-cell drawable can take a custom
        // colour too. The contains check tells a stored -1 apart from the default.
        for (int i = 0; i < levelCount; i++) {
            int value = (int)Math.pow(2, i);
            int color = sp.getInt("custom_skin_bg_color_" + value, -1);
            System.out.println("setCustomTileColor   i="+i+" color = "+color);
            if (sp.contains("custom_skin_bg_color_" + value)){
                ((GradientDrawable) cellDrawables[i]).setColor(color);
            }
        }
    }
    
    /**
     * Makes the next animator tick measure time from now rather than from the last frame drawn.
     */
    public final void resetFrameClock() {
        lastFrameTime = System.nanoTime();
    }
    
    public final void setContinuousSwipe(boolean b) {
        continuousSwipe = b;
    }
    
    public final void setGravityMode(boolean b) {
        gravityMode = b;
    }
    
    public final boolean isContinuousSwipe() {
        return continuousSwipe;
    }
    
    public final boolean isGravityMode() {
        return gravityMode;
    }
    
    /**
     * Each frame blits the cached background, pushes scores to the activity, draws the tiles, then
     * handles the end overlay, the endless label and the scheduling of the next frame. It needs
     * backgroundBitmap and tileBitmaps from onSizeChanged.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Fixed at 1, so it leaves the move offsets below unchanged.
        final double overallAlpha = 1;
        canvas.drawBitmap(backgroundBitmap, 0, 0, this.paint);        
        // Scores go to the activity on every frame.
        activity.updateScores(engine.score, engine.highScore);
        

        paint.setTextSize(this.baseTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int xx = 0; xx < engine.columns; xx++) {
            for (int yy = 0; yy < engine.rows; yy++) {
                int sx = this.boardLeft + this.cellGap + (this.cellSize + this.cellGap) * xx;
                int fx = sx + this.cellSize;
                int sy = this.boardTop + this.cellGap + (this.cellSize + this.cellGap) * yy;
                int fy = sy + this.cellSize;
                
                Tile curTile;
                Board board = engine.board;
                // The loops use engine.columns and rows while tiles come from board.tiles, so
                // positions outside the array are treated as empty instead of throwing.
                if (!(xx < 0 || xx >= board.tiles.length || yy < 0 || yy >= board.tiles[0].length)){
                    curTile = board.tiles[xx][yy];
                }else{
                    curTile = null;
                }
                
                if (curTile == null) {
                    continue;
                }

                int index = curTile.getLevel();
                // A non-positive level throws and aborts the draw. Otherwise the bitmap index is
                // floor(log2(level)): a level of 2048 has 20 leading zeros, giving 31 - 20 = 11,
                // the 2048 bitmap.
                if (index <= 0) {
                    throw new IllegalArgumentException();
                }
                
                index = 31 - Integer.numberOfLeadingZeros(index);
                   
                if (index > levelCount -1 ) {
                    index = 31;
                }

                // 动画效果
                // Check for any active animations
                ArrayList<TimedTile> aArray = engine.animator.cellEffects[xx][yy];
                // Set by any appearing effect, even one not started yet, so a tile waiting to
                // appear is not drawn at full size. Any started effect also sets it.
                boolean animated = false;
                // Effects are walked from last to first, and each started one draws its own copy
                // of the tile.
                for (int i = aArray.size() - 1; i >= 0; i--) {
                    TimedTile aE = aArray.get(i);

                    // Appearing tile
                    if (aE.getType() == -1) {
                        animated = true;
                    }

                    if (!aE.isStarted()) {
                        continue;
                    }
                    if (aE.getType() == -1) {
                        // The appearing tile shrinks by textShift on each side. With cellSize 80
                        // and progress 0.5 the inset is 20 px, so the tile is 40 px wide, and it
                        // reaches full size at progress 1.
                        float alpha = (float) aE.getProgress();


                        paint.setTextSize(baseTextSize * alpha);
                        float textShift = (this.cellSize / 2) * (1 - alpha);
                        tileBitmaps[index].setBounds((int) (sx + textShift),
                                (int) (sy + textShift),
                                (int) (fx - textShift),
                                (int) (fy - textShift));

                        tileBitmaps[index].draw(canvas);
                    } else if (aE.getType() == 1) {
                        // Merging tile
                        float alpha = (float) (1 + .375 * aE.getProgress()
                                + (-.5 * aE.getProgress() * aE.getProgress()) / 2);
                        // The merge scale 1 + 0.375p - 0.25p² is 1 at p = 0, peaks near 1.14 at p
                        // = 0.75 and is 1.125 at p = 1. With cellSize 80 at p = 1, textShift is
                        // -5, so the tile spills 5 px past each side of its cell.
                        paint.setTextSize(baseTextSize * alpha);
                        float textShift = (this.cellSize / 2) * (1 - alpha);

                        tileBitmaps[index].setBounds(
                                (int) (sx + textShift),
                                (int) (sy + textShift),
                                (int) (fx - textShift),
                                (int) (fy - textShift));
                        tileBitmaps[index].draw(canvas);
                    } else if (aE.getType() == 0) {
                        // Moving tile
                        double alpha = aE.getProgress();

                        int previousIndex;
                        // A moving tile whose cell holds two or more effects is drawn with the
                        // bitmap one level lower, for example the 1024 bitmap for a 2048 tile. A
                        // lone move keeps its own level.
                        if (aArray.size() >= 2) {
                            previousIndex = index - 1;
                        } else {
                            previousIndex = index;
                        }

                        // payload holds the previous grid column and row of the tile.
                        int previousX = aE.payload[0];
                        int previousY = aE.payload[1];

                        int currentX = curTile.getX();
                        int currentY = curTile.getY();

                        // The offset runs from the full distance at progress 0 to zero at progress
                        // 1. Moving from column 1 to column 3 with an 80 px pitch gives diffX = 80
                        // * 2 * (0 - 1) = -160 at the start, which places the bitmap on the old
                        // cell.
                        int diffX = (int) ((cellSize + cellGap) * (currentX - previousX) * (alpha - 1) * overallAlpha);
                        int diffY = (int) ((cellSize + cellGap) * (currentY - previousY) * (alpha - 1) * overallAlpha);

                        tileBitmaps[previousIndex].setBounds(sx + diffX, sy + diffY, fx + diffX,
                                fy + diffY);
                        tileBitmaps[previousIndex].draw(canvas);
                    }
                    animated = true;
                }

                // 默认
                if (!animated) {
                    // Tiles with no effect are drawn plainly at their cell bounds.
                    tileBitmaps[index].setBounds(sx, sy, fx, fy);
                    tileBitmaps[index].draw(canvas);
                }
               
            }
        }
        
        // The end overlay is checked on every frame while no legal move remains.
        if (!engine.canMove()) {
            drawEndMessage(canvas);
        }
        
        if (!engine.isNormalMode()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(subTextSize);
            paint.setColor(blackTextColor);
            // Left-aligned at the board's left edge, with its baseline lowered by twice the text
            // offset from titleY.
            canvas.drawText(endlessText, this.boardLeft, this.titleY - textOffset() * 2, paint);
        }

        EffectGrid animator = engine.animator;
        boolean stillNeedsToDraw = false;
        // While the animator holds effects, frames keep coming. Once it empties, one more frame is
        // drawn with active cleared, so tiles settle at their final positions.
        if (animator.count != 0) {
            animator.active = true;
            stillNeedsToDraw = true;
        } else if (animator.active) {
            animator.active = false;
            stillNeedsToDraw = true;
        }

        if (stillNeedsToDraw) {
            // Only the board rectangle is invalidated during animation. The animator advances by
            // the nanoseconds since the previous animated frame.
            invalidate(this.boardLeft, this.boardTop, this.boardRight, this.boardBottom);
            this.currentFrameTime = System.nanoTime();
            animator.tick(currentFrameTime - lastFrameTime);
            this.lastFrameTime = currentFrameTime;
        }  else if (!engine.canMove() && this.needsInvalidate) {
            invalidate();
            this.needsInvalidate = false;
        }
    }

    /**
     * Derives all layout from the new width and the engine's columns and rows, then rebuilds the
     * background, tile bitmaps and overlays. A change to the grid size therefore needs a new size
     * pass before drawing.
     */
    @Override
    protected final void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        
        // Resize cells
        if(this.density < 1) {
        	// Cells take 7/9 of the width split across the columns, or 6.2/9 on low-density
        	// displays. With width 1080 and 4 columns, cellSize = 7560 / 36 = 210 and cellGap =
        	// 30.
        	cellSize = (int) ((6.2 * width) / (engine.columns * 9));
        }else {
        	cellSize = (width * 7) / (engine.columns * 9);
        }
        cellGap = cellSize / 7;
        
        int centerX = width/2;
        
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cellSize);
        // Measured at size cellSize, "0000" has width w, and baseTextSize = cellSize² /
        // max(cellSize, w), which scales the size down when the text is too wide. If w is 400 at
        // size 210, baseTextSize = 44100 / 400 = 110.25.
        baseTextSize = cellSize * cellSize / Math.max(cellSize, paint.measureText("0000"));
        tileTextSize = baseTextSize * 0.9f;
        
        // Resize header text, icons, menu buttons, and other related things
        iconSize = (Math.min(width / 5, height / 7)) / 2;
        
        this.hintTextSize = this.baseTextSize / 3;
        this.subTextSize = (int) (this.baseTextSize / 1.5);
        this.labelTextSize = (int) (this.baseTextSize / 1.8);
        this.headerTextSize = this.baseTextSize * 2;
        // Boards wider than four columns double the message size.
        if (engine.columns > 4) {
            this.messageTextSize = this.baseTextSize * 2;
        } else {
            this.messageTextSize = this.baseTextSize;
        }
        this.textGap = (int) (this.baseTextSize / 3);
        this.smallGap = (int) (this.baseTextSize / 5);

        // Resize board
        int boardWidth = cellSize + cellGap;
        int boardHeight = cellSize + cellGap;
        
        double halfNumSquaresX = engine.columns / 2.0;
        
        // boardWidth here is one cell pitch. The board spans one pitch per column plus an extra
        // gap, centred on centerX: with pitch 240, 4 columns and centerX 540, boardLeft = 540 -
        // 480 - 15 = 45 and boardRight = 1035.
        boardLeft = (int) (centerX - boardWidth * halfNumSquaresX - cellGap / 2);
        boardRight = (int) (boardWidth * halfNumSquaresX + centerX + cellGap / 2);

        // The board sits at the top of the view; boardBottom adds one pitch per row plus a closing
        // gap, for example 4 * 240 + 30 = 990.
        boardTop = 0;
        boardBottom = boardTop + boardHeight * engine.rows + cellGap;
        
        paint.setTextSize(this.hintTextSize);

        int offset = textOffset();

        // Horizontally and vertically center the various pieces..
        this.scoreY = (int) (boardTop
        		            - cellSize * 1.5);

        // scoreY is one and a half cells above boardTop, so these header positions are negative
        // while the board sits at the top.
        this.subtitleY = (int) (scoreY + textGap + hintTextSize / 2 - offset);
        this.hintY = (int) (subtitleY + textGap + hintTextSize / 2 + subTextSize / 2);

        paint.setTextSize(this.subTextSize);
        this.bottomY = (int) (hintY + textOffset() + subTextSize/2 + textGap);
        // titleY is the midpoint of boardTop and bottomY, moved up by half an icon.
        this.titleY = ((boardTop + bottomY) / 2) - (iconSize / 2);
        this.rightButtonX = boardRight  - iconSize;
        this.middleButtonX = rightButtonX - (iconSize * 3 / 2) - smallGap;
        this.leftButtonX = middleButtonX - (iconSize * 3 / 2) - smallGap;
        // Restarts the frame clock so the first animated tick after a resize does not include the
        // time spent here.
        this.lastFrameTime = System.nanoTime();

        // Cache board image
        backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The background covers the whole view in ARGB_8888, while the tile and overlay bitmaps
        // use ARGB_4444.
        Canvas boardCanvas = new Canvas(backgroundBitmap);

        drawDrawable(boardCanvas, boardBackground, boardLeft, boardTop, boardRight, boardBottom);
       
        drawCells(boardCanvas);

        // Tile bitmaps depend on the new cellSize and tileTextSize, so they must be rebuilt after
        // those are set.
        buildTileBitmaps();

        // overlay 
        Resources res = this.getResources();

        // One overlay per end state: keepPlaying true gives winOverlay, false gives
        // continueOverlay, and the lose variant gives normalOverlay.
        Bitmap bmpWin = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop,
                Bitmap.Config.ARGB_4444);
        Canvas winCanvas = new Canvas(bmpWin);
        drawOverlay(winCanvas, true, true);
        winOverlay = new BitmapDrawable(res, bmpWin);
        
        Bitmap bmpContinue = Bitmap.createBitmap(boardRight - boardLeft,
                boardBottom - boardTop, Bitmap.Config.ARGB_4444);
        Canvas continueCanvas = new Canvas(bmpContinue);
        drawOverlay(continueCanvas, true, false);
        continueOverlay = new BitmapDrawable(res, bmpContinue);
        
        Bitmap bmpLose = Bitmap.createBitmap(boardRight - boardLeft, boardBottom - boardTop,
                Bitmap.Config.ARGB_4444);
        Canvas loseCanvas = new Canvas(bmpLose);
        drawOverlay(loseCanvas, false, false);
        normalOverlay = new BitmapDrawable(res, bmpLose);
    }
}
