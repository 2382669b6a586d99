/*
 * Lets the user edit a custom skin for the tiles 2 to 2^30: one text field per tile, a text colour
 * and a background colour button per tile, and a system-font checkbox. onCreate fills these views
 * from the default shared preferences and attaches the colour button listeners, and onStop writes
 * the text fields and checkbox back. onResume compares the stored night_mode flag with mbNightMode
 * and attaches or detaches a translucent overlay view through the window manager. onStop detaches
 * the overlay so the next onResume can attach it again.
 */
package com.spring.bird.game2048plus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class CustomSkinActivity extends Activity {
	private SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;
    private CheckBox systemFontCheckBox;
	private WindowManager mWindowManager;
	/**
	 * True while the overlay is meant to be attached; onResume compares it with the stored flag.
	 */
	private boolean mbNightMode = false;
    /**
     * Overlay view, created once and reused on every later toggle.
     */
    TextView textview;
    // adds or removes a translucent dark overlay over the window
    private void setNightMode(boolean check) {
    	mbNightMode = check;
    	if (mbNightMode) {
    		if(textview == null) {
    			textview = new TextView(this);
    			// Alpha 0x66 is 102 of 255, about 40 percent black over the whole window.
    			textview.setBackgroundColor(0x66000000);
    		}
            // Not touchable and not focusable, so touches and keys still reach the activity
            // underneath.
            WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            param.gravity = Gravity.BOTTOM;
            param.y = 10;
            // A failed add is only printed, and mbNightMode stays true either way.
            try {
                mWindowManager.addView(textview, param);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    	} else {
    		// Removing a view that is not attached throws, which is caught and printed.
    		if(textview != null) {
        		try {
        			mWindowManager.removeView(textview);
        		}catch (Exception ex) {
        			 ex.printStackTrace();
        		}
    		}
    	}
    }
    // for tx color selection
    private void setupTextColorButtons() {
        // For i from 1 to 30, t runs 2, 4, 8 up to 1073741824 (2^30), which still fits in an int
        // after the cast from double.
        for (int i = 1; i <= 30; i++) {
            int t = (int) Math.pow(2, i);
            String colorButtonId_tx = "custom_skin_tx_color_" + t;
            // An unknown name gives id 0, findViewById then returns null and the null check skips
            // it.
            int resButtonId = getResources().getIdentifier(colorButtonId_tx, "id", "com.spring.bird.game2048plus");
            Button tmpButton = (Button) findViewById(resButtonId);
            if (tmpButton != null) {
                try {
                    // Each button gets its own listener holding this activity.
                    tmpButton.setOnClickListener(new TextColorClickListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // for bg color selection
    private void setupBackgroundColorButtons() {
        for (int i = 1; i <= 30; i++) {
            int t = (int) Math.pow(2, i);
            String colorButtonId_bg = "custom_skin_bg_color_" + t;
            int resButtonId = getResources().getIdentifier(colorButtonId_bg, "id", "com.spring.bird.game2048plus");
            Button tmpButton = (Button) findViewById(resButtonId);
            if (tmpButton != null) {
                try {
                    tmpButton.setOnClickListener(new BackgroundColorClickListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = mySharedPreferences.edit();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        setContentView(R.layout.custom_skin);
        systemFontCheckBox = (CheckBox) findViewById(R.id.system_font_chb);
        for (int i = 1; i <= 30; i++) {
            int t = (int) Math.pow(2, i);
            String resourcesFieldName = "custom_skin_edit_" + t;
            // There is no null check here, so a missing field makes setText throw, and that is
            // caught below.
            EditText tmpText = (EditText) findViewById(getResources().getIdentifier(resourcesFieldName, "id", "com.spring.bird.game2048plus"));
           
            try {
            	// The key uses the exponent i, not the tile value: the field for tile 8 (i = 3)
            	// reads "custom_skin1_3", or an empty string if nothing was saved.
            	tmpText.setText(mySharedPreferences.getString("custom_skin1_" + i, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 1; i <= 30; i++) {
            int t = (int) Math.pow(2, i);
            String colorButtonId_tx = "custom_skin_tx_color_" + t;
            int resButtonId = getResources().getIdentifier(colorButtonId_tx, "id", "com.spring.bird.game2048plus");
            Button tmpButton = (Button) findViewById(resButtonId);
            try {
                // A colour that was never set leaves the button with its layout colour. The key is
                // looked up, as a saved opaque white equals the default -1 (0xffffffff).
                int color = mySharedPreferences.getInt("custom_skin_tx_color_" + t, -1); // default value is 0xffffffff(white)
                if (mySharedPreferences.contains("custom_skin_tx_color_" + t)) {
                    tmpButton.setBackgroundColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 1; i <= 30; i++) {
            int t = (int) Math.pow(2, i);
            String colorButtonId_bg = "custom_skin_bg_color_" + t;
            int resButtonId = getResources().getIdentifier(colorButtonId_bg, "id", "com.spring.bird.game2048plus");
            Button tmpButton = (Button) findViewById(resButtonId);
            try {
                int color = mySharedPreferences.getInt("custom_skin_bg_color_" + t, -1);
                if (mySharedPreferences.contains("custom_skin_bg_color_" + t)) {
                    tmpButton.setBackgroundColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean use_system_font = mySharedPreferences.getBoolean("custom_skin_use_system_font", false);
        systemFontCheckBox.setChecked(use_system_font);

        // for tx color selection
        setupTextColorButtons();
        // Listeners are attached only after the saved colours have been applied to the buttons.
        setupBackgroundColorButtons();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so a change made on another screen takes effect when the user
		// returns.
		boolean  isNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("night_mode", false);  
		System.out.println("wxl debug isNight="+isNight+"mbNightMode="+mbNightMode);
		// Acts only on a change, so the same view is not added twice while it is already attached.
		if(isNight  != mbNightMode)
			setNightMode(isNight);	
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 1; i <= 30; i++) {
            int t = (int) Math.pow(2, i);
            String resourcesFieldName = "custom_skin_edit_" + t;
            EditText tmpText = (EditText) findViewById(getResources().getIdentifier(resourcesFieldName, "id", "com.spring.bird.game2048plus"));
            try {
                String numStr = tmpText.getText().toString();
                // Same i-based keys that onCreate reads; each commit writes to storage
                // synchronously, once per field.
                editor.putString("custom_skin1_" + i, numStr).commit(); // commit to storage
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.putBoolean("custom_skin_use_system_font", systemFontCheckBox.isChecked()).commit();
	    	// Clearing the flag makes the next onResume see a mismatch and re-attach the overlay
	    	// if night_mode is still true; if removeView throws, the flag stays true.
	    	if(mbNightMode) {
		    		try {
		    			mWindowManager.removeView(textview);
		    		     mbNightMode = false;
		    		
		    		}catch (Exception ex ) {
		    			 ex.printStackTrace();
		    		}
	    		}
        // Preferences are written before the superclass stop runs.
        super.onStop();
    }
}
