/*
 * A preference screen whose five preferences report to this activity, night mode through change
 * events and the rest through clicks. Night mode adds a translucent window over the screen.
 * overlayShown records whether that window was added, so onPreferenceChange, onResume and onStop
 * stay in step. Backup copies the shared-preferences XML to a timestamped file on external
 * storage. Restore picks a file through ExDialog, asks for confirmation, overwrites the
 * preferences file and relaunches the app.
 */
package com.spring.bird.game2048plus;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 *         <h2>设置Activity.</h2> 管理配置文件
 * */
public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	CheckBoxPreference nightModePref;
	private Preference customSkinPref;
	private Preference backupPref;
	private Preference restorePref;
	private Preference feedbackPref;
	/**
	 * Created lazily on the first showOverlay and then reused for every add and remove.
	 */
	private TextView overlayView = null;
	private WindowManager windowManager;
	private boolean overlayShown = false;
	/**
	 * Both backup and restore work on this file inside prefsDir: backup reads it and restore
	 * overwrites it.
	 */
	private static String prefsFileName = "com.spring.bird.game2048plus_preferences.xml";
	private String backupDir;
	private String prefsDir;
	/**
	 * Set in onActivityResult and read later by restoreSelectedBackup, after the user confirms.
	 */
	private String restorePath = null;
	/**
	 * Set by createBackup so the success message can show where the copy went.
	 */
	private String backupPath = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		addPreferencesFromResource(R.xml.settings);
		this.nightModePref = (CheckBoxPreference) findPreference("night_mode");
		this.nightModePref.setOnPreferenceChangeListener(this);
		this.customSkinPref = findPreference("custom_skin");
		this.customSkinPref.setOnPreferenceClickListener(this);
		this.backupPref = findPreference("backup");
		this.backupPref.setOnPreferenceClickListener(this);
		this.restorePref = findPreference("restore");
		this.restorePref.setOnPreferenceClickListener(this);
		feedbackPref = findPreference("feedback");
		feedbackPref.setOnPreferenceClickListener(this);
		this.backupDir = Environment.getExternalStorageDirectory()
				+ "/2048plus/";
		// The shared_prefs directory is reached as a sibling of the app's files directory.
		this.prefsDir = getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/../shared_prefs/";
	}

	@Override
	public boolean
			onPreferenceChange(final Preference preference, final Object newValue) {
		if (preference.getKey().equals("night_mode")) {
			// Kept in step with the overlay, so onStop removes one that was added here.
			this.overlayShown = (Boolean) newValue;
			if ((Boolean) newValue) {
				showOverlay();
			} else {
				hideOverlay();
			}
		}
		// Returning true accepts the change, so the checkbox still stores its new value.
		return true;
	}

	@Override
	public boolean
			onPreferenceClick(final Preference preference) {
		if (preference.getKey().equals("custom_skin")) {
			startActivity(new Intent(this, CustomSkinActivity.class));
		} else if (preference.getKey().equals("backup")) {
			if (createBackup()) {
				showMessage(getString(R.string.backup_success_to) + backupPath);
			} else {
				showMessage(getString(R.string.backup_fail));
			}
		} else if (preference.getKey().equals("restore")) {
			Intent intent = new Intent();
			// 传递选择框标题
			intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
			// 传递初始路径
			intent.setDataAndType(Uri.fromFile(new File(backupDir)), "*/*");
			intent.setClass(this, ExDialog.class);
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);

		} else if (preference.getKey().equals("feedback")) {
			// If the package lookup fails, this stays empty and the subject reads "2048 plus v:
			// …".
			String versionName = "";
			try {
				versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
					+ "feedback@mail.example"));
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					"feedback@mail.example");
			intent.putExtra(Intent.EXTRA_SUBJECT, "2048 plus v" + versionName
					+ ": " + getResources().getString(R.string.feed_back));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If starting the mail intent fails, for example because no app handles it, the error
			// is only logged.
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Stored rather than used at once, because the restore runs only when the dialog's OK
			// button calls back.
			restorePath = data.getData().getPath();
			String message = String.format(getString(R.string.restore_dialog_msg),
					restorePath);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
					.setPositiveButton(getString(R.string.ok),
							new RestoreConfirmListener(this))
					.setNegativeButton(R.string.cancel, new CancelListener(this));
			builder.create().show();
		}
	}

	public final void restoreSelectedBackup() {
		if (restorePath != null) {
			// A path is accepted only if it contains "2048plus". Both the default backup directory
			// and generated backup names contain it.
			if (!restorePath.contains("2048plus")) {
				Toast.makeText(SettingsActivity.this,
						getString(R.string.not_valid_backup), Toast.LENGTH_SHORT).show();
				return;
			}

			boolean success = replacePrefsFile(restorePath);
			if (success) {
				Toast.makeText(SettingsActivity.this,
						getString(R.string.restore_to), Toast.LENGTH_SHORT).show();
				Intent mStartActivity = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				// CLEAR_TOP brings the launcher activity back with the activities above it
				// finished, before the process ends.
				mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mStartActivity);
				// Ends the process after asking for the relaunch, so preferences already loaded in
				// memory are dropped and the replaced file is read on the next start.
				System.exit(0);

			} else {
				Toast.makeText(SettingsActivity.this,
						getString(R.string.restore_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		final boolean nightMode = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean("night_mode", false);
		// Syncs with the stored setting on each return, since onStop removes the overlay and
		// clears overlayShown while the preference stays on.
		if (nightMode != this.overlayShown) {
			this.overlayShown = nightMode;
			if (this.overlayShown) {
				showOverlay();
			} else {
				hideOverlay();
			}
		}
		super.onResume();
	}

	/***
	 * 夜间模式下添加半透明蒙板
	 * */
	private void showOverlay() {

		if (this.overlayView == null) {
			this.overlayView = new TextView(this);
			// 设置背景半透明
			this.overlayView.setBackgroundColor(0x66000000);
		}
		// Full screen, and neither focusable nor touchable, so input still reaches the preference
		// list below.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM;
		params.y = 10;
		try {
			// If the view is already attached, WindowManager throws; that is caught and logged.
			this.windowManager.addView(this.overlayView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		/***
		 * 夜间模式下退出到后台时，直接取消蒙层
		 */
		if (overlayShown) {
			try {
				this.windowManager.removeView(this.overlayView);
				// Cleared so onResume sees a mismatch with the stored setting and adds the overlay
				// again.
				this.overlayShown = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	private void hideOverlay() {
		// 判断是否已经创建了蒙板
		if (this.overlayView != null) {
			try {
				// overlayShown is left unchanged here; the callers update it themselves.
				this.windowManager.removeView(this.overlayView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean createBackup() {
		File backupDirFile = new File(backupDir);
		try {
			// mkdir creates only the last directory level, and its result is ignored; a failure
			// shows up later as a failed copy.
			backupDirFile.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File backupFile = new File(backupDirFile, prefsFileName);
		boolean success = false;
		try {
			if (backupFile.exists()) {
				backupFile.delete();
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
			// The timestamp runs down to the second, so backups taken at different moments get
			// different names.
			String backupName = "2048plus_" + df.format(new Date()) + ".bak";
			backupPath = backupDir + backupName;
			success = copyFile(prefsDir + prefsFileName, backupPath);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private boolean replacePrefsFile(final String srcPath) {
		File prefsDirFile = new File(prefsDir);
		try {
			prefsDirFile.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File prefsFile = new File(prefsDirFile, prefsFileName);
		boolean success = false;
		try {
			if (prefsFile.exists()) {
				prefsFile.delete();
			}
			// Reports failure when the source is missing or the copy throws.
			success = copyFile(srcPath, prefsDir + prefsFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns true only if the source exists and every byte was copied. A missing source returns
	 * false and creates no target. Any exception is caught, logged, and also gives false.
	 */
	private static final boolean copyFile(final String oldPath, final String newPath) {
		boolean success = false;
		try {
			int byteread = 0;

			File oldFile = new File(oldPath);
			if (oldFile.exists()) { // 文件存在时
				// Both streams are closed even when a read or write fails.
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1024];

					while ((byteread = inStream.read(buffer)) != -1) {
						// Only byteread bytes are written, because the last read usually fills
						// just part of the 1024-byte buffer.
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
					fs.close();
					inStream.close();
					success = true;
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

		return success;
	}

	/**
	 * A one-button dialog whose button closes it through DismissListener.
	 */
	private void showMessage(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(
				getString(R.string.yes), new DismissListener(this));
		builder.create().show();
	}
}
