/*
 * Runs one game screen: it builds the score bar, the buttons and a square board view in onCreate,
 * and keeps each board size's game in the default SharedPreferences under keys prefixed by that
 * size. onResume applies night mode and skin, restores the saved board, and then reapplies the
 * sound, gravity, swipe and auto-run settings. Skin and board-size changes throw away the board
 * view and build a new one, so state is saved before and loaded after each swap. Auto-run posts
 * one Runnable on a Handler, which reposts itself until stopAutoRun removes it.
 */
package com.spring.bird.game2048plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {

	/**
	 * Set once in onCreate from the display width, and used for both sides of the board's layout
	 * params so the board stays square.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private TextView scoreView = null;	
	private TextView bestView = null;
	private Typeface typeface;

	/**
	 * Records whether the restart button carries the highlight colour, so restartGame and
	 * setBoardSize only reset the colour when it was set.
	 */
	private boolean restartButtonLit = false;
	
	private static LinearLayout boardLayout = null;

	GameView gameView;
	private LinearLayout.LayoutParams boardParams;

	private WindowManager windowManager;

	PopupMenu popMenu = null;

	private TextView nightModeView = null;
	private boolean nightMode = false;

	private InterstitialAd interstitialAd;
	
	// for auto run
	Handler handler = null;
	/**
	 * Milliseconds between auto-run ticks; onResume reparses it from the "autorun_interval"
	 * preference.
	 */
	int autoRunInterval = 200;
	/**
	 * Picks the strategy in autoRunner: 0 random, 1 horizontal zigzag, 2 vertical zigzag, 3 cycle.
	 * Any other value makes no move but still reschedules the tick.
	 */
	int autoRunMod = 1;
	boolean autoRunning = false;
	/**
	 * Phase of the current strategy: 0 or 1 for the zigzags, 0 to 3 for cycleDirection.
	 * startAutoRun resets it to 0.
	 */
	private int autoRunStep = 0;

	/**
	 * Cached from preferences in onResume so they can be reapplied to a new engine after a restart
	 * or a board-size change.
	 */
	private boolean soundOn = false;
	private boolean gravityOn = false;

	/**
	 * Time of the back press that last showed the exit toast; a second press within 2000 ms exits.
	 */
	private long lastBackPress = 0;
	
	private TextView instructionView;
	
	public final void showAd(){
		// If no interstitial is ready, this call shows nothing and only starts loading one for a
		// later call.
		if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        else{
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
	}
	
	/**
	 * The classic 4x4 board is exempt from the interstitial; nothing changes this.
	 */
	public final boolean isFourByFourExempt() {
		return true;
	}

	public final void updateScores(long score, long highscore) {
		scoreView.setText("" + score);
		bestView.setText("" + highscore);
	}

	public final void shareScore() {

		// bringing up the chooser
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this fun and addictive puzzle game!");

		// The column count is used for both sides because setBoardSize writes the same value to
		// numX and numY, giving text such as "5x5".
		String boardSize = gameView.engine.columns + "x" + gameView.engine.columns;
		String question = String.format(getString(R.string.share_score), gameView.engine.highScore, boardSize);
		String appURL = "http://play.google.com/store/apps/details?id=com.spring.bird.game2048plus";
		question += ": " + appURL;

		sendIntent.putExtra(Intent.EXTRA_TEXT, question);

		startActivity(Intent.createChooser(sendIntent, "Choose..."));
	}
	
	public final void moveRandom() {
		// Math.random()*4 lies in [0,4), and the cast truncates it, so each of the directions 0 to
		// 3 is equally likely.
		gameView.engine.move((int) (Math.random() * 4));
	}

	public final void zigzagHorizontal() {
		// When the last move left the board unchanged, the phase flips between 0 and 1. For
		// example, phase 0 (up then left) switches to up then right on the next tick.
		if (!gameView.engine.moved) {
			autoRunStep = 1 - autoRunStep;
		}

		// directions: 0 up, 1 right, 2 down, 3 left
		if (autoRunStep == 0) {
			gameView.engine.move(0);

			try {
				// Blocks the thread running the tick for 20 ms between the two moves. If it is
				// interrupted, the second move of this pair is skipped.
				Thread.sleep(20);
				gameView.engine.move(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			gameView.engine.move(0);

			try {
				Thread.sleep(20);
				gameView.engine.move(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void zigzagVertical() {
		if (!gameView.engine.moved) {
			autoRunStep = 1 - autoRunStep;
		}

		// Phase 0 moves up then down, and phase 1 moves right then left. The second move runs even
		// if the sleep is interrupted.
		if (autoRunStep == 0) {
			gameView.engine.move(0);

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			gameView.engine.move(2);
		} else {
			gameView.engine.move(1);

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			gameView.engine.move(3);
		}
	}

	public final void cycleDirection() {
		// The counter advances before the move. After startAutoRun resets it to 0, the sequence is
		// right, down, left, up, right, and so on.
		autoRunStep = (autoRunStep + 1) % 4;
		gameView.engine.move(autoRunStep);
	}

	Runnable autoRunner = new Runnable() {
		public void run() {
			switch (autoRunMod) {
				case 0:
					moveRandom();
					break;
				case 1:
					zigzagHorizontal();
					break;
				case 2:
					zigzagVertical();
					break;
				case 3:
					cycleDirection();
					break;
			}

			// Each tick reschedules itself, so auto-run continues until stopAutoRun removes the
			// callback. The real period is the interval plus any 20 ms sleeps.
			handler.postDelayed(this, autoRunInterval);
		}
	};

	public final void startAutoRun() {
		// Created once and reused, so removeCallbacks in stopAutoRun targets the same queue the
		// runner was posted to.
		if (handler == null) {
			handler = new Handler();
		}
		autoRunning = true;
		// Sound is muted for the whole run; stopAutoRun unmutes it.
		gameView.engine.setSoundMuted(true);

		autoRunStep = 0;
		handler.postDelayed(autoRunner, autoRunInterval);
		// Relabels the popup's first entry, which is the auto-run entry added first in onCreate.
		popMenu.setFirstItem(getString(R.string.stop));
	}

	public final void stopAutoRun() {
		// The handler is null if auto-run never started. This check lets restartGame, setBoardSize
		// and onStop call this method at any time.
		if (handler != null) {
			handler.removeCallbacks(autoRunner);
		}
		autoRunning = false;
		gameView.engine.setSoundMuted(false);
		popMenu.setFirstItem(getString(R.string.autorun));
	}

	public final Typeface getTypeface() {
		return this.typeface;
	}

	final void restartGame(){
		// Auto-run stops first so the runner cannot move the fresh board; sound and gravity are
		// then reapplied from the cached settings.
		stopAutoRun();
		gameView.engine.newGame();
		gameView.engine.setSoundEnabled(soundOn);
		gameView.setGravityMode(gravityOn);
		if (restartButtonLit) {
			clearRestartHighlight();
		}
	}

	public final void highlightRestart() {
		Button restart = (Button) findViewById(R.id.btn_restart);
		restart.setBackgroundColor(getResources().getColor(R.color.light_up));
		restartButtonLit = true;
	}

	private void clearRestartHighlight() {
		Button restart = (Button) findViewById(R.id.btn_restart);
		restart.setBackgroundColor(getResources().getColor(R.color.btn_bg));
		restartButtonLit = false;
	}

	public final int getSkin() {
		// The skin is stored as a string. A missing key, "0" or an unparsable value each write "1"
		// back and return 1; other numbers, such as "3", come back unchanged.
		int id = 1;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			String str = sharedPreferences.getString("skin", "0");
			id = Integer.valueOf(str);

			if (id == 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("skin", "1");
				editor.commit();
				id = 1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("skin", "1");
			editor.commit();
			id = 1;
		}

		return id;
	}

	public final boolean isAutoRunning() {
		return autoRunning;
	}
	
	final void setBoardSize(int size) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 6 when nothing is stored. Requesting the size already stored does nothing,
		// and the current game is not reloaded.
		int x = sharedPreferences.getInt("numX", 6);

		if (x != size) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("numX", size);
			editor.putInt("numY", size);
			editor.commit();
			
			getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// save the current board before switching
			saveGame();
			stopAutoRun();

			// The old engine's sound is released before the view is dropped. The new GameView is
			// only created after the new size has been committed.
			gameView.engine.releaseSound();
			gameView.engine = null;
			boardLayout.removeView(gameView);
			boardLayout.invalidate();
			gameView = new GameView(this);
			gameView.setLayoutParams(boardParams);
			boardLayout.addView(gameView);
			boardLayout.invalidate();

			// The new engine receives the cached sound and gravity settings, as restartGame does.
			gameView.engine.setSoundEnabled(soundOn);
			gameView.setGravityMode(gravityOn);

			if (restartButtonLit) {
				clearRestartHighlight();
			}

			// Reads keys with the new size's prefix; for a size never saved, the keys are missing
			// and the new engine's values stay.
			loadGame();
		}
	}

	/**
	 * Static helper: the dialog's yes and no listeners both receive the activity to act on.
	 */
	static void showRestartDialog(MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.restart_tips))
				.setPositiveButton(activity.getString(R.string.yes), new ConfirmDialogListener(activity))
				.setNegativeButton(activity.getString(R.string.no), new CancelDialogListener(activity));
		builder.create().show();
	}
	
	/**
	 * Tile keys are the size, an underscore, then row and column, e.g. "4_1 2" for a 4x4 board,
	 * with "4_undo1 2" for the undo copy. Value -1 (missing) leaves the cell as it is, 0 clears
	 * it, and a positive value builds a Tile of that level.
	 */
	private void loadGame() {
		gameView.engine.animator.clear();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Uses the row count as the key prefix, matching field.length in saveGame.
		int length = gameView.engine.board.tiles.length;

		for (int i = 0; i < gameView.engine.board.tiles.length; i++) {
			for (int j = 0; j < gameView.engine.board.tiles[0].length; j++) {
				
				String key = length+"_"+ i + " " + j;
				
				int value = sharedPreferences.getInt(key, -1);
				if (value > 0) {
					gameView.engine.board.tiles[i][j] = new Tile(i, j, value);
				} else if (value == 0) {
					gameView.engine.board.tiles[i][j] = null;
				}
				
				int value1 = sharedPreferences.getInt(length+"_undo"+i + " " + j, -1);
				if (value1 > 0) {
					gameView.engine.board.restoreTiles[i][j] = new Tile(i, j, value1);
				} else if (value1 == 0) {
					gameView.engine.board.restoreTiles[i][j] = null;
				}
			}
		}
		
		// Each read falls back to the engine's current value, so a size with no saved game keeps
		// its fresh state.
		gameView.engine.score = sharedPreferences.getLong(
				length+"_score", gameView.engine.score); //记录当前棋盘的分数，各个尺寸的棋盘独立保存
		gameView.engine.highScore = sharedPreferences.getLong(
				length+"_high score temp", gameView.engine.highScore);
		System.out.println("dev debug load "+(length+"_high score temp")+" = "+gameView.engine.highScore);
		
		gameView.engine.undoScore = sharedPreferences.getLong(
				length+"_undo score", gameView.engine.undoScore);
		gameView.engine.canUndo = sharedPreferences.getBoolean(
				length+"_can undo", gameView.engine.canUndo);
		
		gameView.engine.state = sharedPreferences.getInt(
				length+"_game state", gameView.engine.state);			
		gameView.engine.undoState = sharedPreferences.getInt(
				length+"_undo game state", gameView.engine.undoState);
	}

	/**
	 * Every cell is written, with 0 for empty. This lets loadGame tell an empty cell (0) from a
	 * key never saved (-1). All keys are prefixed with the size, and commit writes synchronously.
	 */
	private void saveGame() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		Tile[][] field = gameView.engine.board.tiles;
		Tile[][] undoField = gameView.engine.board.restoreTiles;
		editor.putInt("width", field.length);
		editor.putInt("height", field.length);

		for (int xx = 0; xx < field.length; xx++) {
			for (int yy = 0; yy < field[0].length; yy++) {
				if (field[xx][yy] != null) {
					editor.putInt(field.length+"_"+xx + " " + yy, field[xx][yy].getLevel());
				} else {
					editor.putInt(field.length+"_"+xx + " " + yy, 0);
				}
				
				if (undoField[xx][yy] != null) {
					editor.putInt(field.length+"_undo"+xx + " " + yy, undoField[xx][yy].getLevel());
				} else {
					editor.putInt(field.length+"_undo"+xx + " " + yy, 0);
				}		
			}
		}
		
		editor.putLong(field.length+"_score", gameView.engine.score);		
		editor.putLong(field.length+"_high score temp", gameView.engine.highScore);
		editor.putLong(field.length+"_undo score", gameView.engine.undoScore);
		editor.putBoolean(field.length+"_can undo", gameView.engine.canUndo);
		
		editor.putInt(field.length+"_game state", gameView.engine.state);
		editor.putInt(field.length+"_undo game state", gameView.engine.undoState);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		setContentView(R.layout.main);
		
		LinearLayout board_bg = (LinearLayout) findViewById(R.id.view_layout);
		// Alpha byte 0x00 makes this colour fully transparent.
		board_bg.setBackgroundColor(0x00fff000);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// initialization
		try {
			// A missing or zero interval is written back as "200", and so is an unparsable one.
			String interval = sharedPreferences.getString("autorun_interval", "0");
			int value = Integer.parseInt(interval);
			if (value == 0) {
				editor.putString("autorun_interval", "200");
				editor.commit();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			editor.putString("autorun_interval", "200");
			editor.commit();
		}

		try {
			// "100" is a sentinel for a missing value. It is replaced, like an unparsable value,
			// by mode "1", the horizontal zigzag.
			String mod = sharedPreferences.getString("autorun_mod", "100");
			int value = Integer.parseInt(mod);
			if (value == 100) {
				editor.putString("autorun_mod", "1");
				editor.commit();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			editor.putString("autorun_mod", "1");
			editor.commit();
		}

		// A missing key is stored as true; an explicit false is left alone.
		boolean one_touch = sharedPreferences.getBoolean("one_touch_mode", true);
		if (one_touch) {
			editor.putBoolean("one_touch_mode", true);
			editor.commit();
		}

		typeface = Typeface.createFromAsset(getAssets(), "ClearSans-Bold.ttf");
		TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setTypeface(typeface);
		TextView scoreTitle = (TextView) findViewById(R.id.score_title);
		scoreTitle.setTypeface(typeface);
		TextView bestTitle = (TextView) findViewById(R.id.best_title);
		bestTitle.setTypeface(typeface);
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		scoreView = (TextView) findViewById(R.id.score_value);
		bestView = (TextView) findViewById(R.id.best_value);
		instructionView = (TextView) findViewById(R.id.instruction_tv); //instructions
		gameView = new GameView(this);

		gameView.saveState = sharedPreferences.getBoolean("save_state", false);

		Button back = (Button) findViewById(R.id.btn_back);
		back.setTypeface(typeface);
		back.setOnClickListener(new UndoClickListener(this));

		Button restart = (Button) findViewById(R.id.btn_restart);
		restart.setTypeface(typeface);
		restart.setOnClickListener(new MainClickListener(this));

		ImageButton popMenuButton = (ImageButton) findViewById(R.id.btn_popmenu);
		popMenuButton.setOnClickListener(new MenuClickListener(this));

		popMenu = new PopupMenu(this);
		popMenu.addItems(new String[] {
			getString(R.string.autorun),
			getString(R.string.x3),
			getString(R.string.x4),
			getString(R.string.x5),
			getString(R.string.x6),
			getString(R.string.x8),
			getString(R.string.share),
			getString(R.string.settings)
		});
		popMenu.setOnItemClickListener(popMenuListener);

		// The same layout as board_bg above. Kept static so setBoardSize and refreshSkin can swap
		// the board view inside it.
		boardLayout = (LinearLayout) findViewById(R.id.view_layout);
		// Width by width, so the board is square. These params are reused for every replacement
		// GameView.
		boardParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		gameView.setLayoutParams(boardParams);
		boardLayout.addView(gameView);	// add game board
		
		AdView ad = (AdView) findViewById(R.id.adView);
		// The banner request marks the emulator as a test device.
		ad.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		
		// Loading at creation means the first showAd call can usually show the interstitial
		// directly.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
	}

	/**
	 * Initialised during construction, before onCreate, and installed on the popup in onCreate.
	 */
	AdapterView.OnItemClickListener popMenuListener = new MenuItemClickListener(this);
	
	@Override
	protected void onResume() {
		super.onResume();

		// show night mode
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean night = sharedPreferences.getBoolean("night_mode", false);

		// Acts only when the preference differs from the current overlay state, so repeated
		// resumes neither add nor remove the overlay twice.
		if (night != nightMode) {
			nightMode = night;

			if (nightMode) {
				if (nightModeView == null) {
					nightModeView = new TextView(this);
					// 0x66000000 is black at alpha 0x66, about 40% opaque, which dims the whole
					// screen.
					nightModeView.setBackgroundColor(0x66000000);
				}

				// Not focusable and not touchable, so touches pass through the dimming layer to
				// the game below.
				WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,	// size
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
				localLayoutParams.gravity = Gravity.BOTTOM;
				localLayoutParams.y = 10;
				try {
					windowManager.addView(nightModeView, localLayoutParams);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else if (nightModeView != null) {
				try {
					windowManager.removeView(nightModeView);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

		// refreshSkin may replace gameView, so it must run before any saved state is loaded into
		// gameView.engine.
		refreshSkin();

		gameView.engine.animator.clear();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean hasChanged = false;
		
		// load state stored under keys without a board-size prefix, then drop the marker key
		long value = settings.getLong("high score temp", -1);
		// The default of -1 marks the key as missing. Only a stored value of 0 or more triggers
		// the one-time load, since the marker key is removed afterwards.
		if (value >= 0) {

			for (int xx = 0; xx < gameView.engine.board.tiles.length; xx++) {
				for (int yy = 0; yy < gameView.engine.board.tiles[0].length; yy++) {
					int value1 = settings.getInt(xx + " " + yy, -1);
					if (value1 > 0) {
						gameView.engine.board.tiles[xx][yy] = new Tile(xx, yy, value1);
					} else if (value1 == 0) {
						gameView.engine.board.tiles[xx][yy] = null;
					}
					
					int value2 = settings.getInt("undo"+xx + " " + yy, -1);
					if (value2 > 0) {
						gameView.engine.board.restoreTiles[xx][yy] = new Tile(xx, yy, value2);
					} else if (value2 == 0) {
						gameView.engine.board.restoreTiles[xx][yy] = null;
					}
				}
			}
			
			gameView.engine.score = settings.getLong("score", gameView.engine.score);
			gameView.engine.highScore = settings.getLong("high score temp", gameView.engine.highScore);
			gameView.engine.undoScore = settings.getLong("undo score", gameView.engine.undoScore);
			
			gameView.engine.canUndo = settings.getBoolean("can undo", gameView.engine.canUndo);
			gameView.engine.state = settings.getInt("game state", gameView.engine.state);			
			gameView.engine.undoState = settings.getInt("undo game state", gameView.engine.undoState);
			System.out.println("dev debug changeOldDate remove highscore="+gameView.engine.highScore);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("high score temp");
			editor.commit();
			
			hasChanged = true;
		}

		// After that load, loadGame is skipped so prefixed keys cannot overwrite it. With skin 5
		// or 6, this second refreshSkin rebuilds the view again before loadGame fills it.
		if (!hasChanged) {
			refreshSkin();
			loadGame();
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean moveMode = sharedPrefs.getBoolean("one_touch_mode", true);
		// With one-touch mode on, which is the default, continuous swiping is turned off.
		gameView.setContinuousSwipe(!moveMode);

		boolean soundSwitch = false;
		boolean gravitySwitch = false;
		
		// If a parse fails, interval and mode fall back to 200 and 1, and sound and gravity stay
		// false when their reads had not yet run.
		try {
			String str = sharedPrefs.getString("autorun_interval", "200");
			autoRunInterval = Integer.parseInt(str);
			str = sharedPrefs.getString("autorun_mod", "1");
			autoRunMod = Integer.parseInt(str);
			soundSwitch = sharedPrefs.getBoolean("sound_switch", false);
			gravitySwitch = sharedPrefs.getBoolean("gravity_mode", false);
		} catch (Exception exception) {
			autoRunInterval = 200;
			autoRunMod = 1;
			exception.printStackTrace();
		}

		soundOn = soundSwitch;
		gameView.engine.setSoundEnabled(soundSwitch);
		gravityOn = gravitySwitch;
		gameView.setGravityMode(gravityOn);
	}

	private void refreshSkin() {
		try {
			int skin = getSkin();
			// Rebuilds when the stored skin differs from the one GameView reports, and always for
			// skins 5 and 6. The new view starts a fresh game, so callers load state afterwards.
			if (skin != GameView.getSkinId() || skin == 5 || skin == 6) {
				gameView.engine.releaseSound();
				gameView.engine = null;
				boardLayout.removeView(gameView);
				boardLayout.invalidate();

				gameView = new GameView(this);
				gameView.setLayoutParams(boardParams);
				boardLayout.addView(gameView);
				boardLayout.invalidate();

				if (skin == 6) {
					LinearLayout background = (LinearLayout) findViewById(R.id.ll_layout);
					Drawable drawable = getResources().getDrawable(R.drawable.sd);
					// Skin 6 puts a drawable behind the whole screen and makes the score panels
					// and buttons partly transparent so it shows through.
					background.setBackgroundDrawable(drawable);

					LinearLayout layout = (LinearLayout) findViewById(R.id.cur_score_layout);
					layout.setAlpha(0.8f);
					layout = (LinearLayout) findViewById(R.id.high_score_layout);
					layout.setAlpha(0.8f);
					
					instructionView.setText(R.string.merry_christmas);

					Button restart = (Button) findViewById(R.id.btn_restart);
					restart.setAlpha(0.7f);

					Button back = (Button) findViewById(R.id.btn_back);
					back.setAlpha(0.7f);

					ImageButton setting = (ImageButton) findViewById(R.id.btn_popmenu);
					// Drawable alpha runs from 0 to 255; 160 is about 63% opaque. The other branch
					// restores 255.
					setting.getBackground().setAlpha(160);
				} else {
					// Every other skin removes the background and restores full opacity, undoing
					// the skin 6 look.
					LinearLayout background = (LinearLayout) findViewById(R.id.ll_layout);
					background.setBackgroundDrawable(null);

					LinearLayout layout = (LinearLayout) findViewById(R.id.cur_score_layout);
					layout.setAlpha(1);
					layout = (LinearLayout) findViewById(R.id.high_score_layout);
					layout.setAlpha(1);

					instructionView.setText(R.string.instructions);

					Button restart = (Button) findViewById(R.id.btn_restart);
					restart.setAlpha(1f);

					Button back = (Button) findViewById(R.id.btn_back);
					back.setAlpha(1f);

					ImageButton setting = (ImageButton) findViewById(R.id.btn_popmenu);
					setting.getBackground().setAlpha(255);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves on every pause, so the board survives the app being backgrounded or killed.
		saveGame();
	}

	@Override
	protected void onStop() {
		// Stopping auto-run here also unmutes the engine.
		stopAutoRun();

		if (nightMode) {
			try {
				windowManager.removeView(nightModeView);
				// Resetting the flag makes the next onResume see a difference from the preference
				// and add the overlay again.
				nightMode = false;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The game itself is persisted through preferences by saveGame; only a marker flag goes
		// into the bundle.
		savedInstanceState.putBoolean("hasState", true);
		saveGame();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {}

	@Override
	protected void onDestroy() {
		// The engine's sound is released before the activity is destroyed.
		gameView.engine.releaseSound();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The title follows the current auto-run state each time the options menu is shown.
		MenuItem item = menu.findItem(R.id.autorun);
		if (autoRunning) {
			item.setTitle(getString(R.string.stop));
		} else {
			item.setTitle(getString(R.string.autorun));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key gets no handling here and falls through to the superclass call at the end.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the menu key gets the default handling
		} else {
			// D-pad keys use the engine's direction codes: 0 up, 1 right, 2 down, 3 left.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				gameView.engine.move(0);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				gameView.engine.move(2);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				gameView.engine.move(3);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				gameView.engine.move(1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				// The first press, or any press more than 2000 ms after the last toast, only shows
				// the toast. A second press within 2000 ms saves the game, finishes the activity
				// and ends the process.
				if((System.currentTimeMillis() - lastBackPress)>2000){
					Toast.makeText(getApplicationContext(), getString(R.string.exit_tips), Toast.LENGTH_SHORT).show();
					lastBackPress = System.currentTimeMillis();
					return true;
				}else{
					saveGame();
					finish();
					System.exit(0);
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.autorun:
				if (autoRunning) {
					stopAutoRun();
				} else {
					startAutoRun();
				}
				break;
			case R.id.x4:
				setBoardSize(4);
				break;
			case R.id.x5:
				setBoardSize(5);
				break;
			case R.id.x6:
				setBoardSize(6);
				break;
			case R.id.x8:
				setBoardSize(8);
				break;
			case R.id.restart:
				restartGame();
				break;
			case R.id.share:
				shareScore();
				break;
			case R.id.fullscreen:
				// The "fullScreen" preference holds the current state. Each selection flips the
				// window flags and stores the opposite value.
				SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				boolean fullScreen = mySharedPreferences.getBoolean("fullScreen", false);
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				if (fullScreen) {
					attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setAttributes(attrs);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					mySharedPreferences.edit().putBoolean("fullScreen", false).commit();
				} else {
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(attrs);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					mySharedPreferences.edit().putBoolean("fullScreen", true).commit();
				}
				break;
			case R.id.exit:
				finish();
				break;
			default:
				break;
		}

		return false;
	}
}
