/*
 * Robolectric tests for SettingsActivity and the screens it opens: how stored choices reach the
 * running game, the night-mode overlay, backup and restore through ExDialog, the feedback mail,
 * and the custom skin with its colour picker. The game picks up changes when its controller is
 * paused and resumed. Tile text is read from ShadowDrawnText, whose entries read as label, text
 * colour, 'on', background colour, as the custom-colour checks show.
 */
package com.spring.bird.game2048plus;

import static com.spring.bird.game2048plus.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowDrawnText.class)
public class SettingsActivityTest {
    private ActivityController<MainActivity> main;

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Returns to the game; gives the text drawn on the tiles that it builds anew. */
    private List<String> backToGame() {
        ShadowDrawnText.drawn.clear();
        // Pausing and resuming makes the game reread the preferences. The looper is idled so the
        // rebuilt tiles are drawn before the list is copied.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        return new ArrayList<>(ShadowDrawnText.drawn);
    }

    private static <T extends Activity> T startFrom(Activity from, Class<T> type) {
        // Takes the intent the given activity last started, checks its target class and starts
        // that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SettingsActivity openSettings(MainActivity activity) {
        // Popup item 7 opens the settings.
        popupItem(activity, 7);
        return startFrom(activity, SettingsActivity.class);
    }

    private static void click(PreferenceActivity settings, String key) {
        // Clicks the preference as its screen would, so checkbox preferences toggle and the others
        // run their click handling.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    private static int overlays(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        int n = 0;
        for (View view : windows.getViews()) {
            // Counts only this activity's windows whose background is a ColorDrawable of exactly
            // 0x66000000.
            if (view.getContext() == activity && view.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) view.getBackground()).getColor() == 0x66000000) {
                n++;
            }
        }
        return n;
    }

    private static File prefsFile(Activity activity) {
        // The package's default shared preferences file, which backup copies and restore
        // overwrites.
        return new File(activity.getDataDir(), "shared_prefs/com.spring.bird.game2048plus_preferences.xml");
    }

    @Test
    public void settingsAreStoredAndTheGameFollowsThemOnReturn() {
        MainActivity activity = startMain();
        SettingsActivity settings = openSettings(activity);
        ((ListPreference) settings.findPreference("skin")).setValue("3");
        ((ListPreference) settings.findPreference("autorun_mod")).setValue("2");
        ((EditTextPreference) settings.findPreference("autorun_interval")).setText("300");
        // one_touch_mode starts on, so this click turns it off; gravity_mode is turned on.
        click(settings, "one_touch_mode");
        click(settings, "sound_switch");
        click(settings, "gravity_mode");
        assertFalse(prefs().getBoolean("one_touch_mode", true));
        assertTrue(prefs().getBoolean("gravity_mode", false));

        // Skin 3 labels the 2 tile 'A'. Mode, interval, continuous swipe and gravity all follow on
        // return.
        assertTrue(backToGame().contains("A ff776e65 on ffeee4da"));
        assertEquals(2, activity.autoRunMod);
        assertEquals(300, activity.autoRunInterval);
        assertTrue(activity.gameView.isContinuousSwipe());
        assertTrue(activity.gameView.isGravityMode());
    }

    @Test
    public void aNonNumericIntervalFallsBackTo200AndZigzag() {
        prefs().edit().putString("autorun_interval", "fast").commit();
        MainActivity activity = startMain();
        // An interval that is not a number is rewritten as 200 at start.
        assertEquals("200", prefs().getString("autorun_interval", null));

        prefs().edit().putString("autorun_interval", "slow").putString("autorun_mod", "3").commit();
        backToGame();
        GameEngine engine = activity.gameView.engine;
        board(engine, "0/0/0/0 0 0 8 0 0");
        engine.moved = true;
        popupItem(activity, 0);
        idle(199);
        // On return, 'slow' also becomes a 200 ms interval. Although mode 3 is stored, the step at
        // 200 ms leaves the 8 in the top row left of its column, as mode 1 does.
        assertArrayEquals(new int[] {3, 3}, find(engine, 8));
        idle(1);
        int[] at = find(engine, 8);
        assertTrue(at[1] == 0 && at[0] < 3);
    }

    @Test
    public void eachSkinShowsItsLabelsAndColours() {
        MainActivity activity = startMain();
        // The label of the 2 tile for skins 1 to 4. The loop also checks each skin's 2048 tile and
        // its colours.
        String[] two = {"2", "H", "A", "夏"};
        for (int skin = 4; skin >= 1; skin--) {
            prefs().edit().putString("skin", "" + skin).commit();
            List<String> tiles = backToGame();
            assertTrue(tiles.contains(two[skin - 1] + " ff776e65 on ffeee4da"));
            assertTrue(tiles.contains((skin == 2 ? "Na" : skin == 3 ? "K" : skin == 4 ? "东晋" : "2048") + " fff9f6f2 on ffedc22e"));
        }

        // Skin 5 takes the 2 tile's label from custom_skin1_1, since 2 is 2 to the power 1, and
        // its colours from the keys ending in _2.
        prefs().edit().putString("skin", "5").putString("custom_skin1_1", "X")
                .putInt("custom_skin_tx_color_2", Color.RED).putInt("custom_skin_bg_color_2", Color.BLUE).commit();
        assertTrue(backToGame().contains("X ffff0000 on ff0000ff"));

        prefs().edit().putString("skin", "6").commit();
        // Skin 6 draws plain numbers but adds a layout background, translucent score and buttons,
        // and its own instruction text.
        assertTrue(backToGame().contains("2 ff776e65 on ffeee4da"));
        assertNotNull(activity.findViewById(R.id.ll_layout).getBackground());
        assertEquals(0.8f, activity.findViewById(R.id.cur_score_layout).getAlpha(), 0.001);
        assertEquals(0.7f, activity.findViewById(R.id.btn_restart).getAlpha(), 0.001);
        assertEquals(activity.getString(R.string.merry_christmas), text(activity, R.id.instruction_tv));

        prefs().edit().putString("skin", "1").commit();
        backToGame();
        // Going back to skin 1 undoes all of skin 6's changes.
        assertNull(activity.findViewById(R.id.ll_layout).getBackground());
        assertEquals(1f, activity.findViewById(R.id.high_score_layout).getAlpha(), 0.001);
        assertEquals(activity.getString(R.string.instructions), text(activity, R.id.instruction_tv));
    }

    @Test
    public void anUnparsableSkinShowsNumbersAndIsStoredAsOne() {
        // A skin value that is not a number draws numbers and is replaced by '1'.
        prefs().edit().putString("skin", "elements").commit();
        ShadowDrawnText.drawn.clear();
        startMain();
        assertTrue(ShadowDrawnText.drawn.contains("2 ff776e65 on ffeee4da"));
        assertEquals("1", prefs().getString("skin", null));
    }

    @Test
    public void nightModeDimsEachScreenAndSwitchingItOffRemovesIt() {
        MainActivity activity = startMain();
        SettingsActivity settings = openSettings(activity);
        click(settings, "night_mode");
        assertTrue(prefs().getBoolean("night_mode", false));
        // In the settings screen, the overlay follows each click at once.
        assertEquals(1, overlays(settings));
        click(settings, "night_mode");
        assertEquals(0, overlays(settings));
        click(settings, "night_mode");

        backToGame();
        // The game gets the overlay when it resumes, and CustomSkinActivity gets it when it is set
        // up.
        assertEquals(1, overlays(activity));
        ActivityController<CustomSkinActivity> skin = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        assertEquals(1, overlays(skin.get()));

        prefs().edit().putBoolean("night_mode", false).commit();
        // Turning the preference off takes effect on each screen's next resume.
        skin.pause().resume();
        assertEquals(0, overlays(skin.get()));
        backToGame();
        assertEquals(0, overlays(activity));
    }

    @Test
    public void backupCopiesThePreferencesFileAndShowsThePath() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "backup");
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.startsWith(settings.getString(R.string.backup_success_to)));
        // The message is backup_success_to followed by the backup file's path.
        File backup = new File(message.substring(settings.getString(R.string.backup_success_to).length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "2048plus"), backup.getParentFile());
        // The name holds a timestamp in year-month-day-hour-minute-second form, and the contents
        // match the preferences file byte for byte.
        assertTrue(backup.getName().matches("2048plus_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.bak"));
        assertArrayEquals(Files.readAllBytes(prefsFile(settings).toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void aFailedBackupShowsTheFailure() throws Exception {
        // A plain file named 2048plus takes the backup folder's place, so the backup fails.
        new File(Environment.getExternalStorageDirectory(), "2048plus").createNewFile();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "backup");
        assertEquals(settings.getString(R.string.backup_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void restoreChoosesAFileConfirmsCopiesItBackAndEnds() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "backup");
        byte[] backedUp = Files.readAllBytes(prefsFile(settings).toPath());
        // Changing a preference after the backup makes the file differ, so that the restore can be
        // seen.
        prefs().edit().putString("skin", "4").commit();

        click(settings, "restore");
        Intent request = shadowOf(settings).getNextStartedActivity();
        ExDialog chooser = Robolectric.buildActivity(ExDialog.class, request).setup().get();
        assertEquals(settings.getString(R.string.dialog_read_from_dir), chooser.getTitle());
        Adapter rows = chooser.getListAdapter();
        // The folder the chooser opens at lists two rows, with '..' first.
        assertEquals(2, rows.getCount());
        assertEquals("..", title(chooser, 0));
        // '..' goes up to the folder that holds 2048plus. Inside 2048plus, row 1 is the backup
        // just made.
        chooser.getListView().performItemClick(null, 0, 0);
        assertTrue(titles(chooser).contains("2048plus"));
        chooser.getListView().performItemClick(null, titles(chooser).indexOf("2048plus"), 0);
        assertTrue(title(chooser, 1).startsWith("2048plus_"));
        chooser.getListView().performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent chosen = shadowOf(chooser).getResultIntent();

        // The chosen Uri is fed back as the chooser's result, and a confirmation naming its path
        // appears.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, chosen);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.restore_dialog_msg, chosen.getData().getPath()),
                shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        // Cancelling leaves the changed preferences in place.
        assertFalse(java.util.Arrays.equals(backedUp, Files.readAllBytes(prefsFile(settings).toPath())));

        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, chosen);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exits(() -> {
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }));
        // Confirming copies the backup over the preferences file, shows restore_to and leaves
        // through exits.
        assertArrayEquals(backedUp, Files.readAllBytes(prefsFile(settings).toPath()));
        assertEquals(settings.getString(R.string.restore_to), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreRefusesOtherFoldersAndReportsAMissingFile() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "restore");
        Intent request = shadowOf(settings).getNextStartedActivity();
        // A file outside the 2048plus folder is refused as not a valid backup once confirmed.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/tmp/other.bak"))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.not_valid_backup), ShadowToast.getTextOfLatestToast());

        // A missing file inside 2048plus passes that check but ends with restore_fail.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "2048plus/gone.bak"))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.restore_fail), ShadowToast.getTextOfLatestToast());

        ExDialog chooser = Robolectric.buildActivity(ExDialog.class, request).setup().get();
        // Back on the chooser cancels it.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    private static String title(ExDialog chooser, int row) {
        // Builds the row's view through the adapter and reads its title text.
        View view = chooser.getListAdapter().getView(row, null, chooser.getListView());
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    private static List<String> titles(ExDialog chooser) {
        List<String> titles = new ArrayList<>();
        for (int row = 0; row < chooser.getListAdapter().getCount(); row++) {
            titles.add(title(chooser, row));
        }
        return titles;
    }

    @Test
    public void feedbackStartsAMailWithTheVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "feedback");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        // The subject carries the app name and version ahead of the feed_back string.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("2048 plus v1.0: " + settings.getString(R.string.feed_back), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void customLabelsAndFontAreStoredAndShownBySkinFive() {
        MainActivity activity = startMain();
        SettingsActivity settings = openSettings(activity);
        click(settings, "custom_skin");
        ActivityController<CustomSkinActivity> skin = Robolectric.buildActivity(CustomSkinActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ((EditText) skin.get().findViewById(R.id.custom_skin_edit_2)).setText("Hi");
        ((EditText) skin.get().findViewById(R.id.custom_skin_edit_1073741824)).setText("Max");
        ((CheckBox) skin.get().findViewById(R.id.system_font_chb)).setChecked(true);
        // Pausing and stopping saves the edits, keyed by power of two: the box for 2 as
        // custom_skin1_1 and the box for 1073741824 as custom_skin1_30.
        skin.pause().stop();
        assertEquals("Hi", prefs().getString("custom_skin1_1", null));
        assertEquals("Max", prefs().getString("custom_skin1_30", null));

        prefs().edit().putString("skin", "5").commit();
        List<String> tiles = backToGame();
        assertTrue(tiles.contains("Hi ff776e65 on ffeee4da"));
        // The 4 tile has no custom label, so it shows its number in its default colours.
        assertTrue(tiles.contains("4 ff776e65 on ffede0c8"));
        assertTrue(tiles.stream().anyMatch(drawn -> drawn.startsWith("Max ")));
        // With system_font checked, the game paints with a typeface other than the activity's.
        assertNotSame(activity.getTypeface(), activity.gameView.paint.getTypeface());

        ActivityController<CustomSkinActivity> reopened = Robolectric.buildActivity(CustomSkinActivity.class).setup();
        // Reopening shows the stored label. Unchecking the box then brings back the activity's
        // typeface.
        assertEquals("Hi", ((EditText) reopened.get().findViewById(R.id.custom_skin_edit_2)).getText().toString());
        ((CheckBox) reopened.get().findViewById(R.id.system_font_chb)).setChecked(false);
        reopened.pause().stop();
        backToGame();
        assertSame(activity.getTypeface(), activity.gameView.paint.getTypeface());
    }

    @Test
    public void colourPickerStoresTheTouchedColourPaintsTheButtonAndSkinFiveDrawsIt() {
        MainActivity activity = startMain();
        CustomSkinActivity skin = Robolectric.buildActivity(CustomSkinActivity.class).setup().get();
        // Left edge halfway down: y equals half, so colorAt takes the black branch with share 0 at
        // hue 0, which is pure red.
        pick(skin, R.id.custom_skin_tx_color_2, false);
        assertEquals(Color.RED, prefs().getInt("custom_skin_tx_color_2", 0));
        assertEquals(Color.RED, ((ColorDrawable) skin.findViewById(R.id.custom_skin_tx_color_2).getBackground()).getColor());
        // The palette's last row: share (paletteHeight - 1 - half) / (paletteHeight - 1 - half) is
        // 1, which is black.
        pick(skin, R.id.custom_skin_bg_color_2, true);
        assertEquals(Color.BLACK, prefs().getInt("custom_skin_bg_color_2", 0));
        assertEquals(Color.BLACK, ((ColorDrawable) skin.findViewById(R.id.custom_skin_bg_color_2).getBackground()).getColor());

        prefs().edit().putString("skin", "5").commit();
        // Skin 5 draws the 2 tile in the picked colours, red on black.
        assertTrue(backToGame().contains("2 ffff0000 on ff000000"));
    }

    /** Opens the picker from the button and touches the palette's left edge, halfway down or at the bottom. */
    private static void pick(CustomSkinActivity skin, int button, boolean bottom) {
        skin.findViewById(button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        // Idling lets the dialog lay out, so the palette has a height to work from.
        ShadowLooper.idleMainLooper();
        View palette = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The same seven-eighths split that ColorPickerView uses, so y falls on the palette and
        // not on the strip.
        int paletteHeight = palette.getHeight() * 7 / 8;
        float y = bottom ? paletteHeight - 1 : paletteHeight / 2;
        touch(palette, MotionEvent.ACTION_DOWN, 0, y);
        // Only the lift picks a colour, and the picker must be dismissed afterwards.
        touch(palette, MotionEvent.ACTION_UP, 0, y);
        assertFalse(picker.isShowing());
    }
}
