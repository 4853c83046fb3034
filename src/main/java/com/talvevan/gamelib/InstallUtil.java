/*
 * Starts installing the APK at apkPath. On Android 8 and later, while the app may not request
 * package installs, it only opens this app's unknown-sources settings screen for a result and sets
 * step to 1; nothing is installed on that call, so install has to be called again later. Otherwise
 * it passes the file to the system installer.
 */
package com.talvevan.gamelib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Installs a downloaded APK through the system installer, first sending the player to the
 * unknown-sources screen while the game may not install packages.
 */
public class InstallUtil {
	/**
	 * Request code given to startActivityForResult; the settings screen's result comes back under
	 * it.
	 */
	public static final int UNKNOWN_CODE = 10086;
	// 0: nothing asked yet; 1: the unknown-sources screen is open.
	public static int step = 0;

	private final Activity activity;
	private final String apkPath;

	public InstallUtil(Activity activity, String apkPath) {
		this.activity = activity;
		this.apkPath = apkPath;
	}

	public void install() {
		// canRequestPackageInstalls exists only from API 26 (O), so the version check must come
		// first; older versions go straight to the installer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
			step = 1;
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
			activity.startActivityForResult(intent, UNKNOWN_CODE);
			return;
		}
		// The authority must match a FileProvider declared in the manifest; a file outside that
		// provider's configured paths makes getUriForFile throw IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Without this grant the installer could not read the content URI of a file private to
		// this app.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
