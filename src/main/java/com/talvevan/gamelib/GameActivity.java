/*
 * Abstract base activity on top of the Cocos2d-x activity; a game subclasses it to supply native
 * callbacks, images, texts and exit handling. onCreate installs the crash handler, checks for GLES
 * 2.0, locks landscape, sets the window flags and reports the left cutout inset. It then runs a
 * consent dialog, and accepting it leads into the storage-permission dialog. When permissions
 * settle, reCheckPermissionsResult picks the crash-report directories, passes them to native code
 * and calls initSDKAfterPermission. The static fields ctx and s_BeautyActivityIntance hold the
 * task-root instance, so the static helpers only work after onCreate has set them. openAndroidView
 * builds a WebView overlay on the UI thread, and removeWebView or the back key tears it down.
 */
package com.talvevan.gamelib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("InlinedApi")
public abstract class GameActivity extends Cocos2dxActivity {

	// 单例
	public static GameActivity s_BeautyActivityIntance;
	/**
	 * Set together with s_BeautyActivityIntance in onCreate, and only for the task-root instance;
	 * every static helper below dereferences one of them, so calling a helper earlier throws
	 * NullPointerException.
	 */
	public static Context ctx;
	public final static int POWER_BACK = 1;// 电池
	public final static int PHONE_BACK = 2;// 来电
	private static String phoneModel;
	private LinearLayout topLayout;
	private Button backButton;
	/**
	 * Assigned by reCheckPermissionsResult or initExternalReportPath and read by
	 * CustomExceptionHandler; it stays null until the permission flow completes.
	 */
	public static File externalReportPath;
	/**
	 * Incremented once for every entry deleteTheDirectory visits, across recursive and repeated
	 * calls; nothing in this class resets it.
	 */
	public int delProgross = 0;

	/**
	 * Appended to on each http load the overlay intercepts and re-issues with the Referer header.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();

	private static AlarmManager al;

	public abstract void nativeKeyBoardHide1(int keyboardHeight);

	/**
	 * Receives the left safe inset in pixels from getNotchParams, and only when the cutout has
	 * bounding rects.
	 */
	protected abstract void nativeSafeInsetLeft1(int safeInsetLeft);

	/**
	 * Receives the crash directory, the dot directory, the "MODEL;RELEASE" string and a fresh UUID
	 * report name each time the permission flow completes.
	 */
	protected abstract void initExternalReportPath1(String savePath, String dotPath, String phoneType, String reportName);

	protected abstract int getImageResource();

	protected abstract int getBackButtonText();

	/**
	 * Called both from the back-key exit dialog and from onDestroy.
	 */
	public abstract void exitGame();

	protected abstract void methodRequiresTwoPermission1();

	@TargetApi(Build.VERSION_CODES.P)
	public void getNotchParams() {
		final View decorView = getWindow().getDecorView();

		// Reading is deferred until the decor view is attached, because getRootWindowInsets
		// returns null before that; the null case is only logged.
		decorView.post(new Runnable() {
			@Override
			public void run() {

				WindowInsets windowInsets = decorView.getRootWindowInsets();
				if (windowInsets == null) {
					Log.e("TAG", "rootWindowInsets为空了");
					return;
				}

				DisplayCutout displayCutout = windowInsets.getDisplayCutout();

				if (displayCutout == null) {
					Log.e("TAG", "displayCutout==null, is not notch screen");
				}else {
					// 获取刘海屏 安全区域离屏幕各个边的距离
					int safeInsetLeft = displayCutout.getSafeInsetLeft();
					int safeInsetRight = displayCutout.getSafeInsetRight();
					int safeInsetTop = displayCutout.getSafeInsetTop();
					int safeInsetBottom = displayCutout.getSafeInsetBottom();

					Log.e("TAG", "安全区域距离屏幕左边的距离 SafeInsetLeft:" + safeInsetLeft);
					Log.e("TAG", "安全区域距离屏幕右部的距离 SafeInsetRight:" + safeInsetRight);
					Log.e("TAG", "安全区域距离屏幕顶部的距离 SafeInsetTop:" + safeInsetTop);
					Log.e("TAG", "安全区域距离屏幕底部的距离 SafeInsetBottom:" + safeInsetBottom);

					List<Rect> rects = displayCutout.getBoundingRects();
					if (rects == null || rects.size() == 0) {
						Log.e("TAG", "不是刘海屏");
					} else {
						Log.e("TAG", "刘海屏数量:" + rects.size());
						for (Rect rect : rects) {
							Log.e("TAG", "刘海屏区域：" + rect);
						}
						// Only the left inset is forwarded; the other three are just logged.
						nativeSafeInsetLeft1(safeInsetLeft);
					}
				}




			}
		});
	}

	/**
	 * Parses the string form Build.VERSION.SDK, e.g. "28" gives 28; if parsing fails it logs and
	 * returns 0, which makes the GINGERBREAD check in onCreate fail and leaves orientation
	 * unforced.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e(e.toString(), resDir);
		}
		return version;
	}

	/**
	 * Empty by default, so setResourcePath receives "/" and the external crash folder is
	 * "crashDump" directly under the storage root.
	 */
	protected static String resDir = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed first so that crashes in the rest of setup are reported; the handler captures
		// the prior default as it is constructed.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		super.setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);
		SoftKeyBoardListener.init(this);
		// A second instance started into an existing task stops here, leaving ctx,
		// s_BeautyActivityIntance and the web layer pointing at the root instance.
		if (!isTaskRoot()) {
			return;
		}

		if (!detectOpenGLES20()) {
			Log.d("activity", "don't support gles2.0");
			finish();
		}

		if (getAndroidSDKVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		ctx = this;
		s_BeautyActivityIntance = this;
		super.setResourcePath(resDir + "/");

		// Joined with ";" into one string, e.g. model "X1" on release "9" gives "X1;9", later
		// passed to initExternalReportPath1.
		phoneModel = Build.MODEL + ";" + Build.VERSION.RELEASE;

		al = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		// A null m_webView means "no overlay open", which onKeyDown and openAndroidView both test.
		m_webView = null;
		// 禁止截屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 不锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// SHORT_EDGES lets the window draw into the cutout, which is why getNotchParams then
			// reports the left inset to native code.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			getNotchParams();
		}



		// Full-window layer over the game view; openAndroidView adds the overlay views to it.
		m_webLayout = new FrameLayout(this);
		addContentView(m_webLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The dialogs are asynchronous, so initSDK runs while the consent or permission dialog is
		// still on screen.
		alertUserAgreement();
		initSDK();
	}

	protected void initSDK() {
	}

	/**
	 * A true flag in the "userAgreementResult" preferences skips the dialog and goes straight to
	 * the storage permission with request code 1. Otherwise a non-cancelable dialog asks for
	 * consent: accepting stores the flag and continues, and refusing kills the process without
	 * storing anything, so the dialog appears again on the next launch.
	 */
	private void alertUserAgreement() {
		SharedPreferences sp = getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
		boolean isSubmited = sp.getBoolean("userAgreementResult", false);
		if (isSubmited) {
			alertUserPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_permission_content);
		} else {
			// The game is paused by a direct call; the timer in startOnlineTime later calls
			// onResume once the permission flow ends.
			onPause();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(false);
			dialog.setTitle("个人信息保护指引");
			TextView tv = new TextView(this);
			tv.setText(getXieyiContent());
			tv.setMovementMethod(WebLinkMethod.getInstance(this));
			dialog.setView(tv);
			dialog.setPositiveButton("同意", (dialog1, which) -> {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("userAgreementResult", true);
				editor.apply();
				dialog1.dismiss();
				alertUserPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.storage_permission_content);
			});
			dialog.setNegativeButton("拒绝", (dialog1, which) -> {
				dialog1.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		}
	}

	/**
	 * Subclasses override this to show their own agreement text resource.
	 */
	protected int getXieyiContent() {
		return R.string.xieyi_content;
	}

	// 删除目录
	public boolean deleteTheDirectory(String dir) {
		// 逻辑：递归删除所有子文件和子文件夹，然后删本文件夹
		boolean canRun = true;
		// 格式化目录名称
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}

		File rootDir = new File(dir);
		if (!rootDir.exists() || !rootDir.isDirectory()) {
			// 如果原文件不存在或者它不是目录，返回假
			return false;
		}
		// Depth-first: files go through deleteTheFile and subdirectories recurse. The first
		// failure ends the loop and keeps this directory, but entries already removed stay
		// deleted.
		File[] listFiles = rootDir.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			// Counted before the delete, so a failing entry is counted too; a folder holding two
			// files and a subfolder with three files adds 3 + 3 = 6.
			delProgross++;

			if (listFiles[i].isFile()) {
				// 删除子文件
				canRun = deleteTheFile(listFiles[i].getAbsolutePath());
				if (!canRun) {
					break;
				}
			} else {
				// 删除子目录
				canRun = deleteTheDirectory(listFiles[i].getAbsolutePath());
				if (!canRun) {
					break;
				}
			}

		}
		if (!canRun) {
			return false;
		}

		// 删除当前空目录
		if (!rootDir.delete()) {
			// Only reached once every child is gone, because File.delete removes only empty
			// directories.
			return false;
		}
		return true;
	}

	/**
	 * Returns true for any existing regular file once delete() has been called on it; a missing
	 * path or a directory gives false.
	 */
	public boolean deleteTheFile(String fileName) {
		boolean canRun = false;
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			file.delete();
			canRun = true;

		}
		return canRun;
	}



	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through overlay history first, then closes the overlay, and otherwise shows
		// the exit prompt; returning true consumes the key so super never handles back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (m_webView != null) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				} else {
					removeWebView();
				}
			} else {

				backKeyDown();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Protected so a subclass can replace the exit prompt; "是" calls exitGame and "否" only cancels
	 * the dialog.
	 */
	protected void backKeyDown() {
		AlertDialog normalDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("系统消息").setMessage("是否退出?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGame();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();

		// Gives the dialog window the same cutout mode as the activity window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp =  normalDialog.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			normalDialog.getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onDestroy() {
		exitGame();
		super.onDestroy();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	private boolean detectOpenGLES20() {

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16
		// bits, so 2.0 is 0x20000 and 3.1 is 0x30001.
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * True when the package manager can parse the file as an archive; a null result or any
	 * exception gives false.
	 */
	public static boolean getUnApkInfo(String filePath) {
		boolean isInfo = false;
		try {
			PackageManager pm = ctx.getPackageManager();

			PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				isInfo = true;
			}
		} catch (Exception e) {
			Log.i("解析未安装的 apk 出现异常", e.toString());
		}
		return isInfo;
	}

	/**
	 * The file must exist and parse as an archive; the install itself is posted to the UI thread,
	 * so true means "started", not "installed".
	 */
	static public boolean installAPK(final String fileName) {
		File file = new File(fileName);
		if (file.exists() == false) {
			System.err.println("Extract error: apk file is not exists");
			return false;
		}

		boolean result = getUnApkInfo(fileName);
		if (result == false)
			return result;

		s_BeautyActivityIntance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InstallUtil mr = new InstallUtil(s_BeautyActivityIntance, fileName);
				mr.install();
			}
		});

		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////

	static public int checkNet() {
		// Returns 1 for a connected network, -1 for one that is available but not connected, and 0
		// when there is no active network or it is unavailable.
		ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connManager.getActiveNetworkInfo();
		if (net != null && net.isAvailable()) {
			return net.isConnected() ? 1 : -1;
		} else {
			return 0;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////

	static public String getVersion() {

		// Returns the versionName, or null if the package lookup throws.
		PackageManager pm = ctx.getPackageManager();
		String vCode = null;
		try {
			PackageInfo pmi = pm.getPackageInfo(ctx.getPackageName(), 0);
			vCode = pmi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return vCode;
	}

	public static String getSytemTime() {

		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
		// uses the default time zone, e.g. "14:05:09".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	private FrameLayout m_webLayout;
	private WebView m_webView;
	private ImageView m_imageView;

	@SuppressLint("SetJavaScriptEnabled")
	public void openAndroidView(final String url) {

		// With an overlay already open, only the URL changes, and it loads without the Referer
		// header; the null test runs on the caller's thread and the load runs on the UI thread.
		if (m_webView != null) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					m_webView.loadUrl(url);
				}
			});

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The views are built on the UI thread because Android views may only be
					// touched there.
					m_webView = new MyWebView(ctx);

					// On releases 4.4.3 and 4.4.4, the page is reached by a script redirect inside
					// HTML loaded under the same base address that the other branch sends as
					// Referer.
					if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
						m_webView.loadDataWithBaseURL("http://pay.studio.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
					} else {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Referer", "http://pay.studio.example");
						m_webView.loadUrl(url, extraHeaders);
					}

					m_webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Every URL returns true except on 4.4.3/4.4.4, where http links
							// return false and the WebView loads them itself. Non-http schemes
							// such as "tel:123" and http links containing "tel:" load nothing.
							// Other http links are reloaded with the Referer header and recorded.
							if (url.startsWith("http") || url.startsWith("https")) {
								if (url.indexOf("tel:") < 0) {
									if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
										return false;
									} else {

										Map<String, String> extraHeaders = new HashMap<String, String>();
										extraHeaders.put("Referer", "http://pay.studio.example");
										view.loadUrl(url, extraHeaders);

										loadHistoryUrls.add(url);
									}
								}
								return true;
							}
							return true;
						}

					});

					// Added first so it lies under topLayout; its empty click listener consumes
					// taps so they don't reach the game underneath.
					m_imageView = new ImageView(ctx);
					m_imageView.setImageResource(getImageResource());// 获取支付背景图片
					m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					// Vertical, so the back button sits above the web view.
					topLayout = new LinearLayout(ctx);
					topLayout.setOrientation(LinearLayout.VERTICAL);

					backButton = new Button(ctx);
					LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					backButton.setLayoutParams(lp1);
					backButton.setText(getBackButtonText());
					backButton.setTextColor(Color.argb(255, 0, 0, 0));
					backButton.setTextSize(14);
					backButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							removeWebView();
						}
					});

					m_webLayout.addView(m_imageView);
					topLayout.addView(backButton);
					topLayout.addView(m_webView);
					m_webLayout.addView(topLayout);

					// 拦截背景图上的点击，不向下层传递
					m_imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

				}
			});

		}
	}

	/**
	 * Needs an open overlay: both callers run only when the views exist, on the UI thread.
	 * Clearing m_webView lets the next openAndroidView rebuild every view.
	 */
	public void removeWebView() {

		m_webLayout.removeView(m_imageView);
		m_imageView.destroyDrawingCache();

		m_webLayout.removeView(topLayout);
		topLayout.destroyDrawingCache();

		topLayout.removeView(m_webView);
		m_webView.destroy();
		m_webView = null;

		topLayout.removeView(backButton);
		backButton.destroyDrawingCache();
	}

	/**
	 * Static entry point that forwards to the stored instance.
	 */
	public static void openUrl(final String url) {
		Log.i("openUrl", "openUrl");
		s_BeautyActivityIntance.openAndroidView(url);
	}

	public static void openPhoneUrl(final String url) {
		Log.i("openUrl", "openUrl");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// ctx is an Activity, so ACTION_VIEW can be started without FLAG_ACTIVITY_NEW_TASK.
		ctx.startActivity(intent);
	}

	/**
	 * Returns true when storage is mounted and writable by permission. When storage is mounted but
	 * permission is missing, it pauses the game and returns false without requesting anything.
	 */
	public static boolean obtainSDCardGrant() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return true;
			} else {

				s_BeautyActivityIntance.onPause();
			}
		}
		return false;
	}

	/**
	 * Same test as obtainSDCardGrant, but it never pauses.
	 */
	public static boolean checkSDCardAccess() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				return true;
			}
		}

		return false;
	}

	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Sizes come from the int-returning getters and are multiplied as longs, then truncated to
		// MB: 1,000,000 free blocks of 4096 bytes is 4,096,000,000 bytes, giving 3906.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取可用的数据块数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡可用大小
		return (freeBlocks * blockSize) / 1024 / 1024; // MB
	}

	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 未知来源
		if (requestCode == InstallUtil.UNKNOWN_CODE && resultCode == Activity.RESULT_CANCELED) {
			// Cancelling the unknown-sources screen resets InstallUtil.step to 0.
			InstallUtil.step = 0;
		}
	}




	/**
	 * Continuation after each permission step. If the subclass's hasNextPermission returns true,
	 * it stops here. Otherwise it schedules onResume to undo the earlier onPause calls, chooses
	 * the report directories, notifies native code and runs initSDKAfterPermission. It can run
	 * more than once, and each run sends a new UUID report name.
	 */
	private void reCheckPermissionsResult(int requestCode) {
		Log.e("xxxxx", "reCheckPermissionsResult");
		// 查看有没有下一个需要申请的权限，有的话继续申请
		if (hasNextPermission(requestCode)) {
			return;
		}
		startOnlineTime();

		// Without storage permission, both directories go under internal storage, using the same
		// names as initExternalReportPath's fallback.
		if (!hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// SD卡不能获取 文件目录，就用默认路径
			externalReportPath = new File(getFilesDir(), "crashDump");
			File dotPath = new File(getFilesDir(), ".zjljapp");

			if (!dotPath.exists())
				dotPath.mkdir();

			if (!externalReportPath.exists()) {
				externalReportPath.mkdirs();
			}

			initExternalReportPath1(externalReportPath.getAbsolutePath(), dotPath.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());// 定义crash与reportname
		} else {
			initExternalReportPath();
		}
		//申请权限没问题后，才继续初始化
		initSDKAfterPermission();
	}

	protected boolean hasNextPermission(int requestCode) {
		return false;
	}

	protected void initSDKAfterPermission() {
	}

	/**
	 * Preferences named after the permission record that the dialog was answered. Agreeing and
	 * refusing both set the flag, so later launches go straight to reCheckPermissionsResult. Only
	 * agreeing leads to the system request.
	 */
	protected void alertUserPermission(final int requestCode, final String permission, final int contentId) {
		SharedPreferences sp = getSharedPreferences(permission, Context.MODE_PRIVATE);
		boolean isSubmited = sp.getBoolean(permission, false);
		if (isSubmited) {
			reCheckPermissionsResult(requestCode);
		} else {
			onPause();
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("权限申请").setMessage(contentId).setPositiveButton("同意", (dialog, which) -> {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(permission, true);
				editor.apply();
				dialog.dismiss();
				onPause();
				methodRequiresTwoPermission(requestCode, permission);
			}).setNegativeButton("拒绝", (dialog, which) -> {
				dialog.dismiss();

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(permission, true);
				editor.apply();

				dialog.dismiss();
				reCheckPermissionsResult(requestCode);
			}).show();
		}
	}


	public void methodRequiresTwoPermission() {
		methodRequiresTwoPermission1();
	}

	// 查看有没有权限
	public void methodRequiresTwoPermission(int requestCode, String permission) {
		// Every branch ends in reCheckPermissionsResult; the last one gets there through
		// onRequestPermissionsResult.
		if (hasPermissions(permission)) {
			// User already has the permission.
			reCheckPermissionsResult(requestCode);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			// User has already denied the permission; continue without requesting again.
			reCheckPermissionsResult(requestCode);
		} else {
			// Request the permission.
			requestPermissions(requestCode, permission);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	private static boolean hasPermissions(String permission) {
		// 检查是否已授予该权限
		if (ContextCompat.checkSelfPermission(s_BeautyActivityIntance, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private static void requestPermissions(int requestCode, String permission) {
		// 向系统申请权限
		ActivityCompat.requestPermissions(s_BeautyActivityIntance, new String[]{permission}, requestCode);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request codes 1 and 2 continue the flow; results for any other code stop here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 处理自己的逻辑，根据是否同意授权。
		if (requestCode == 1 || requestCode == 2) {
			reCheckPermissionsResult(requestCode);
		}

	}

	/**
	 * With storage mounted, the crash folder is resDir + "/crashDump" under the external root and
	 * the dot folder sits at that root; otherwise both fall back to internal storage. mkdirs
	 * creates the nested crash path, while mkdir suffices for the single-level dot folder.
	 */
	private void initExternalReportPath() {

		File dotPath;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 保存文件到SD卡中
			externalReportPath = new File(Environment.getExternalStorageDirectory(), resDir + "/crashDump");

			dotPath = new File(Environment.getExternalStorageDirectory(), ".zjljapp");
		} else {
			// SD卡不能获取 文件目录，就用默认路径
			externalReportPath = new File(getFilesDir(), "crashDump");

			dotPath = new File(getFilesDir(), ".zjljapp");

		}

		if (!dotPath.exists())
			dotPath.mkdir();

		if (!externalReportPath.exists()) {
			externalReportPath.mkdirs();
		}

		initExternalReportPath1(externalReportPath.getAbsolutePath(), dotPath.getAbsolutePath(), phoneModel, UUID.randomUUID().toString());// 定义crash与reportname
	}





	/**
	 * A single Timer thread runs both tasks, so their onResume calls happen on that thread, not
	 * the UI thread.
	 */
	private Timer timer = new Timer();
	private TimerTask onlineT = null;
	/**
	 * One-shot task 100 ms later; the null guard prevents a second pending task, and the task
	 * clears onlineT itself so a later call can schedule again.
	 */
	public void startOnlineTime() {
		if (onlineT == null) {
			onlineT = new TimerTask() {
				@Override
				public void run() {
					try {
						onResume();
						stopOnlineTime();
						Log.e("xxxxx", "onResume");

					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e("xxxxx", "onlineT");
				}
			};

			timer.schedule(onlineT, 100);
		}

	}

	public void stopOnlineTime() {

		if (onlineT != null) {
			onlineT.cancel();
			// A cancelled TimerTask cannot be scheduled again, so the field is cleared and the
			// next start builds a new one.
			onlineT = null;
		}

	}


	private boolean resume = false;
	private TimerTask deniedT = null;
	/**
	 * Polls every second, starting one second after the call; it calls onResume only when resume
	 * is true, then clears the flag and stops itself, and otherwise keeps running and logging.
	 */
	public void startDeniedT() {
		if (deniedT == null) {
			deniedT = new TimerTask() {
				@Override
				public void run() {
					try {
						if(resume){
							resume = false;
							onResume();
							stopDeniedT();
							Log.e("yyyyyy", "onResume");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.e("yyyyyy", "onlineT");
				}
			};
			timer.scheduleAtFixedRate(deniedT, 1000, 1000);
		}

	}

	public void stopDeniedT() {

		if (deniedT != null) {
			deniedT.cancel();
			deniedT = null;
		}

	}
}
