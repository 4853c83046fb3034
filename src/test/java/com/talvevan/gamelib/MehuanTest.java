/*
 * Robolectric tests for the game's activity mehuan and the static GameActivity and sdk helpers it
 * drives. Two shadows replace native methods of mehuan and sdk and record each call as a string in
 * the shared natives list, so a test asserts what the native side would have been told. Each test
 * starts from reset() and mostly from launch(). Dialogs are found by title among those Robolectric
 * has seen shown and are clicked through their buttons with the main looper drained. The platform
 * SDK is the stub MiCommplatform, which answers synchronously from fields a test can set.
 */
package com.talvevan.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.InsetsController;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.cocos2dx.beauty.mehuan;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.zenvenix.XiaomiSdk;
import org.zenvenix.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MehuanTest.NativeMehuan.class, MehuanTest.NativeSdk.class})
public class MehuanTest {

    /** What the game's native library was told. */
    static final List<String> natives = new ArrayList<>();

    // Extends ShadowActivity so Robolectric's usual activity shadow still applies to mehuan; only
    // the methods marked @Implementation are replaced. keyboardHeightReachesTheGame filters on the
    // "keyboard" prefix.
    @Implements(mehuan.class)
    public static class NativeMehuan extends ShadowActivity {
        @Implementation
        protected static void nativeKeyBoardHide(int height) { natives.add("keyboard " + height); }
        @Implementation
        protected static void nativeSafeInsetLeft(int left) { natives.add("inset " + left); }
        /**
         * Only the path is recorded and the other three arguments are dropped, so tests can assert
         * the chosen report directory alone.
         */
        @Implementation
        protected static void initExternalReportPath(String path, String dot, String model, String name) { natives.add("report " + path); }
        @Implementation
        protected static void exitgame() { natives.add("exitgame"); }
    }

    // Records what the SDK code hands to native code; after a successful login, for example, the
    // entry is "login 4242 session-1".
    @Implements(sdk.class)
    public static class NativeSdk {
        @Implementation
        protected static void nativesetsdknum(int num) { natives.add("sdknum " + num); }
        @Implementation
        protected static void nativeSDKLogining(String uid, String sessionId) { natives.add("login " + uid + " " + sessionId); }
        @Implementation
        protected static void nativegoBackLogin() { natives.add("goBackLogin"); }
    }

    // The test's Application, through which permissions, system services and shared preferences
    // are set and read.
    private final Application app = RuntimeEnvironment.getApplication();

    // Static fields are not reset between tests here, so the shared ones are put back by hand.
    @Before
    public void reset() {
        natives.clear();
        // killed() reads this list, so a kill left over from an earlier test would show up in it.
        ShadowProcess.clearKilledProcesses();
        // Set by reflection, so the SDK is not still marked as initialised from an earlier test.
        ReflectionHelpers.setStaticField(XiaomiSdk.class, "isInit", false);
        GameActivity.externalReportPath = null;
    }

    // Builds a fully launched mehuan.
    private mehuan launch() {
        ConfigurationInfo gles = new ConfigurationInfo();
        // Robolectric reports no OpenGL ES version by default; 0x20000 is version 2.0 (major
        // number in the upper 16 bits). It must be set before the activity is built.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // setup() runs create, start, post-create, resume and visible, so everything done on
        // launch, dialogs included, has happened when it returns.
        return Robolectric.buildActivity(mehuan.class).setup().get();
    }

    // Returns the first AlertDialog that is still showing and has exactly this title, or null.
    // Dismissed dialogs from an earlier launch in the same test are skipped, and tests use null to
    // assert that a dialog never appeared.
    private static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    // which is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. The button's handling is posted to
    // the main looper, so idle() runs the listener and the dismissal before the caller asserts.
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // True once Process.killProcess has been called for this pid since the last
    // clearKilledProcesses; Robolectric records the kill and does not end the JVM.
    private static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    // Has no launch(): these values must already be set while the Application was created. The
    // stub's Init stores the app info and answers success at once.
    @Test
    public void appStartInitialisesThePlatform() {
        MiCommplatform platform = MiCommplatform.getInstance();
        assertEquals("YOUR_APP_ID", platform.appInfo.appId);
        assertEquals("YOUR_APP_KEY", platform.appInfo.appKey);
        assertEquals(MiAppType.online, platform.appInfo.appType);
        assertEquals("Init success", ShadowLog.getLogsForTag("Demo").get(0).msg);
    }

    @Test
    public void launchSetsUpEngineWindowAndAgreements() {
        mehuan activity = launch();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle());
        }
        assertFalse(activity.enableVirtualButton);
        assertEquals(".tmehuan/", activity.resourcePath);
        // Masking with wanted checks that the three flags are set and ignores any other flags the
        // window has.
        int flags = activity.getWindow().getAttributes().flags;
        int wanted = WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(wanted, flags & wanted);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // sdk.instance must exist right after launch, before either agreement is accepted.
        assertNotNull(sdk.instance);
        // After launch both agreement dialogs are open at the same time. This privacy dialog's
        // view is a TextView holding R.string.xieyi_content, and the second one is the SDK
        // agreement used in sdkAgreement.
        AlertDialog privacy = dialog("个人信息保护指引");
        TextView text = (TextView) shadowOf(privacy).getView();
        assertEquals(app.getText(R.string.xieyi_content).toString(), text.getText().toString());
        assertNotNull(dialog("重要提示"));
    }

    @Test
    public void privacyAgreementThenStoragePermission() {
        mehuan activity = launch();
        // Accepting the privacy dialog must lead to the storage permission dialog.
        click(dialog("个人信息保护指引"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog permission = dialog("权限申请");
        assertEquals(app.getString(R.string.storage_permission_content), shadowOf(permission).getMessage().toString());
        // Accepting that dialog requests WRITE_EXTERNAL_STORAGE with request code 1. Until the
        // result arrives, no report path has been chosen.
        click(permission, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(GameActivity.externalReportPath);

        // The grant and a mounted card are set before the result is delivered; {0} is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {0});
        // With both in place, the dumps go to .tmehuan/crashDump on external storage. That folder
        // and .zjljapp are created, and the path is sent to native code.
        File dumps = new File(Environment.getExternalStorageDirectory(), ".tmehuan/crashDump");
        assertEquals(dumps, GameActivity.externalReportPath);
        assertTrue(dumps.isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".zjljapp").isDirectory());
        assertTrue(natives.contains("report " + dumps.getAbsolutePath()));

        // A second launch in the same test, after the earlier acceptance and grant, must show
        // neither dialog and must send the report path at once. ShadowDialog.reset keeps the first
        // launch's dialogs from matching.
        ShadowDialog.reset();
        natives.clear();
        launch();
        assertNull(dialog("个人信息保护指引"));
        assertNull(dialog("权限申请"));
        assertTrue(natives.contains("report " + dumps.getAbsolutePath()));
    }

    @Test
    public void refusingAgreementKillsAndRefusingPermissionAsksNothing() {
        launch();
        // Refusing the privacy agreement kills the process.
        click(dialog("个人信息保护指引"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(killed());

        // Cleared so the final killed() check reflects only the second launch.
        ShadowProcess.clearKilledProcesses();
        mehuan activity = launch();
        // dialog() skips the first launch's dismissed privacy dialog, so this finds the new one.
        click(dialog("个人信息保护指引"), AlertDialog.BUTTON_POSITIVE);
        // Refusing storage makes no permission request. Dumps then go to crashDump under the
        // internal files directory, and the process is not killed.
        click(dialog("权限申请"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(new File(activity.getFilesDir(), "crashDump"), GameActivity.externalReportPath);
        assertTrue(GameActivity.externalReportPath.isDirectory());
        assertFalse(killed());
    }

    @Test
    public void sdkAgreement() {
        launch();
        // Refusing the SDK agreement kills the process and leaves the SDK uninitialised.
        click(dialog("重要提示"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(killed());
        assertFalse(sdk.isInitSdk());

        launch();
        // Accepting it makes the platform request permissions and record consent. It also stores
        // true under userAgreementResult in preferences of the same name and initialises the SDK.
        click(dialog("重要提示"), AlertDialog.BUTTON_POSITIVE);
        MiCommplatform platform = MiCommplatform.getInstance();
        assertTrue(platform.permissionRequested);
        assertTrue(platform.userAgreed);
        assertTrue(app.getSharedPreferences("userAgreementResult", 0).getBoolean("userAgreementResult", false));
        assertTrue(sdk.isInitSdk());
    }

    // Launch must hand the SDK number asserted below to native code, and isCeshi must be false.
    @Test
    public void sdkFacts() {
        launch();
        assertTrue(natives.contains("sdknum 604114001"));
        assertFalse(sdk.isCeshi());
    }

    @Test
    public void loginReLoginAndLogout() {
        launch();
        MiCommplatform platform = MiCommplatform.getInstance();
        // The stub answers miLogin synchronously with loginCode and account, so setting these
        // first decides the outcome: code 0 with an account signs in and sends uid and session to
        // native code.
        platform.loginCode = 0;
        platform.account = new MiAccountInfo(4242L, "session-1");
        sdk.login();
        assertTrue(sdk.isSdkUserLogin());
        assertTrue(natives.contains("login 4242 session-1"));

        // A non-zero code with no account, as reLogin's answer, must leave nobody signed in.
        platform.loginCode = -102;
        platform.account = null;
        sdk.reLogin();
        assertFalse(sdk.isSdkUserLogin());

        // logout must end by telling native code to go back to the login screen.
        sdk.logout();
        assertTrue(natives.contains("goBackLogin"));
    }

    @Test
    public void rechargeCarriesRoleData() {
        launch();
        MiCommplatform platform = MiCommplatform.getInstance();
        // The price 6.9 reaches the order as amount 6, so it is cut to a whole number and not
        // rounded (rounding would give 7).
        sdk.recharge("6.9", "gems", 6.9f, 1, "prod-1", "g1");
        // With no role data submitted yet, the order's extra bundle has no roleName.
        assertEquals(6, platform.lastOrder.amount);
        assertNull(platform.lastOrder.extraInfo.getString("roleName"));

        // Stores role id r7, name Hero, level 12 and server name Server 3, which every later order
        // carries; the level goes under the key lv.
        sdk.SdkSubmitExtendData(1, "r7", "Hero", "12", "s3", "Server 3");
        sdk.recharge("30", "gold", 30f, 1, "prod-2", "g2");
        MiBuyInfo order = platform.lastOrder;
        assertEquals("prod-2", order.cpOrderId);
        assertEquals(30, order.amount);
        assertEquals("12", order.extraInfo.getString("lv"));
        assertEquals("Hero", order.extraInfo.getString("roleName"));
        assertEquals("r7", order.extraInfo.getString("roleId"));
        assertEquals("Server 3", order.extraInfo.getString("serverName"));
    }

    @Test
    public void backKeyExitsThroughTheSdk() {
        mehuan activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The stub answers miAppExit with exitCode at once. With 10002 the game keeps running, and
        // back must still return true so the key counts as handled.
        MiCommplatform.getInstance().exitCode = 10002;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(killed());
        assertFalse(natives.contains("exitgame"));

        // With 10001 the game must call exitgame natively and kill the process.
        MiCommplatform.getInstance().exitCode = 10001;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(killed());
        assertTrue(natives.contains("exitgame"));
    }

    @Test
    public void crashReportIsWrittenThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This collector stands in for whatever handler was installed before the game's own.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            launch();
            // After launch the default handler is the game's. It must keep the earlier handler and
            // call it after doing its own work.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            RuntimeException crash = new RuntimeException("boom");
            // The first crash comes with externalReportPath null after reset; it must not throw
            // and must still be handed on.
            handler.uncaughtException(Thread.currentThread(), crash);

            File dir = Files.createTempDirectory("dumps").toFile();
            GameActivity.externalReportPath = dir;
            handler.uncaughtException(Thread.currentThread(), crash);
            File[] files = dir.listFiles();
            assertEquals(1, files.length);
            // One report per crash, named by a 36-character UUID string plus .stack and holding
            // the stack trace.
            assertTrue(files[0].getName().matches("[0-9a-f-]{36}\\.stack"));
            assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("RuntimeException: boom"));
            // Both crashes reached the collector, the second as the very same Throwable.
            assertEquals(2, handedOn.size());
            assertSame(crash, handedOn.get(1));
        } finally {
            // The default handler is JVM-wide, so it is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void openPhoneUrlStartsAViewer() {
        mehuan activity = launch();
        // openPhoneUrl is static yet the intent shows up as started by the launched activity. It
        // is a plain ACTION_VIEW with the URL unchanged.
        GameActivity.openPhoneUrl("https://shop.example/item?id=3");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/item?id=3", intent.getDataString());
    }

    @Test
    public void deviceQueries() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives 1, one still connecting gives -1, and no active network
        // gives 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, GameActivity.checkNet());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(-1, GameActivity.checkNet());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, GameActivity.checkNet());

        // Expected to match the version name the test build carries.
        assertEquals("1.0", GameActivity.getVersion());

        // Formatted as HH:mm:ss. The value is compared with readings taken just before and just
        // after, in case the second ticks over between them.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String earlier = format.format(new Date());
        String time = GameActivity.getSytemTime();
        assertTrue(time.equals(earlier) || time.equals(format.format(new Date())));

        // ShadowStatFs uses 4096-byte blocks, so 5120 available blocks make 20971520 bytes, which
        // is 20 MB. The 6000 free blocks would give 23, so the available count is the one used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 6000, 5120);
        assertEquals(20, GameActivity.getSDFreeSize());

        // Both checks need the card to be mounted and WRITE_EXTERNAL_STORAGE to be granted; either
        // one missing gives false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(GameActivity.checkSDCardAccess());
        assertFalse(GameActivity.obtainSDCardGrant());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(GameActivity.checkSDCardAccess());
        assertTrue(GameActivity.obtainSDCardGrant());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(GameActivity.checkSDCardAccess());
        assertFalse(GameActivity.obtainSDCardGrant());
    }

    @Test
    public void deleteAFolderTree() throws Exception {
        mehuan activity = launch();
        File root = new File(activity.getFilesDir(), "update");
        new File(root, "a/b").mkdirs();
        new FileOutputStream(new File(root, "a/b/c.txt")).close();
        new FileOutputStream(new File(root, "d.txt")).close();
        // Builds update/a/b/c.txt and update/d.txt, then deletes the whole tree.
        assertTrue(activity.deleteTheDirectory(root.getAbsolutePath()));
        assertFalse(root.exists());
        // 4 matches the entries below update: a, a/b, a/b/c.txt and d.txt.
        assertEquals(4, activity.delProgross);
        // A folder or file that no longer exists gives false and does not throw.
        assertFalse(activity.deleteTheDirectory(root.getAbsolutePath()));
        assertFalse(activity.deleteTheFile(new File(root, "d.txt").getAbsolutePath()));
    }

    @Test
    public void keyboardHeightReachesTheGame() {
        mehuan activity = launch();
        View decor = activity.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // The visible frame is the display's: the keyboard covers its lower 300 pixels.
        display.setHeight(decor.getHeight() - 300);
        // Dispatched twice at the same height, so the listener has to drop the repeat.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Back at full height nothing is covered, so 0 is reported.
        display.setHeight(decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        List<String> keyboard = new ArrayList<>();
        for (String call : natives) {
            if (call.startsWith("keyboard")) keyboard.add(call);
        }
        assertEquals(List.of("keyboard 300", "keyboard 0"), keyboard);
    }

    @Test
    public void cutoutLeftInsetReachesTheGame() {
        mehuan activity = launch();
        // Robolectric windows have no cutout, so no inset has been sent yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(natives.toString().contains("inset"));

        // Robolectric's window manager gives windows no cutout: it is put in the window's insets.
        Object root = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mAttachInfo"), "mViewRootImpl");
        InsetsController insets = ReflectionHelpers.getField(root, "mInsetsController");
        // The cutout is 48 pixels wide on the left edge (bounding rect x 0 to 48), so the left
        // safe inset is 48.
        insets.getState().setDisplayCutout(new DisplayCutout(Insets.of(48, 0, 0, 0), new Rect(0, 100, 48, 200), null, null, null));
        // Cleared so the next insets are built from the changed state and not taken from the last
        // ones stored.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        // Any work getNotchParams posts runs on idle(), before the check for inset 48.
        activity.getNotchParams();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(natives.contains("inset 48"));
    }

    @Test
    public void agreementLinkOpensInTheGame() {
        launch();
        AlertDialog privacy = dialog("个人信息保护指引");
        TextView text = (TextView) shadowOf(privacy).getView();
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The privacy text holds exactly one link, so the URLSpan must have been swapped for a
        // ClickableSpan.
        assertEquals(1, links.length);
        links[0].onClick(text);

        // The click opens the page in a MyWebView inside a dialog, not through a browser intent,
        // and the privacy dialog stays open under it.
        AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
        MyWebView web = (MyWebView) shadowOf(page).getView();
        assertEquals("https://agreement.example/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.close), page.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(privacy.isShowing());
    }

    @Test
    public void inGameWebPage() {
        mehuan activity = launch();
        // launch() adds a FrameLayout as the content view's last child. openUrl fills it with a
        // background image at index 0 and a container at index 1, which holds the close button and
        // then the MyWebView.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout web = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        GameActivity.openUrl("https://pay.example/order/1");
        ImageView background = (ImageView) web.getChildAt(0);
        assertEquals(R.mipmap.wabbg, shadowOf(background.getDrawable()).getCreatedFromResId());
        ViewGroup top = (ViewGroup) web.getChildAt(1);
        Button close = (Button) top.getChildAt(0);
        assertEquals(app.getString(R.string.close), close.getText().toString());
        MyWebView page = (MyWebView) top.getChildAt(1);
        assertEquals("https://pay.example/order/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://pay.studio.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // A second openUrl while the page is open reuses the same WebView and only loads the new
        // URL.
        GameActivity.openUrl("https://pay.example/order/2");
        assertSame(page, top.getChildAt(1));
        assertEquals("https://pay.example/order/2", shadowOf(page).getLastLoadedUrl());

        // The client loads http and https links in the same view and sends the same Referer header
        // again.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "http://pay.example/next"));
        assertEquals("http://pay.example/next", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://pay.studio.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        // A tel link is claimed as handled but never loaded, so the last URL stays unchanged.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:10086"));
        assertEquals("http://pay.example/next", shadowOf(page).getLastLoadedUrl());

        // Back goes back in the page history while that is possible; otherwise it empties the
        // layer.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(page).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, web.getChildCount());

        // After closing, openUrl builds a new WebView. The close button empties the layer as well.
        GameActivity.openUrl("https://pay.example/order/3");
        top = (ViewGroup) web.getChildAt(1);
        assertTrue(top.getChildAt(1) != page);
        top.getChildAt(0).performClick();
        assertEquals(0, web.getChildCount());
    }

    @Test
    public void installApk() throws Exception {
        mehuan activity = launch();
        File apk = new File(activity.getFilesDir(), "update.apk");
        // installAPK returns false for a missing file and for a file that is not a package, so
        // these are checked before InstallUtil runs.
        assertFalse(GameActivity.installAPK(apk.getAbsolutePath()));
        Files.write(apk.toPath(), "not a package".getBytes("UTF-8"));
        assertFalse(GameActivity.installAPK(apk.getAbsolutePath()));

        // A package file from the build output is copied in as a file the check accepts.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertTrue(GameActivity.installAPK(apk.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        // Without install permission, the first accepted call only opens the unknown-sources
        // screen, under UNKNOWN_CODE, and sets step to 1.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, screen.intent.getAction());
        assertEquals(InstallUtil.UNKNOWN_CODE, screen.requestCode);
        assertEquals(1, InstallUtil.step);
        // Delivering the cancelled result must put step back to 0.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, InstallUtil.step);

        // Once installs are allowed, the installer gets a view intent with the APK MIME type, this
        // app's FileProvider URI for the file and a read grant.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(GameActivity.installAPK(apk.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://org.cocos2dx.beauty.fileprovider/files/update.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void timers() throws Exception {
        mehuan activity = launch();
        // Starting and stopping deniedT sets the field and then clears it.
        activity.startDeniedT();
        assertNotNull(ReflectionHelpers.getField(activity, "deniedT"));
        activity.stopDeniedT();
        assertNull(ReflectionHelpers.getField(activity, "deniedT"));

        // Stopping the online timer before it exists must not throw.
        activity.stopOnlineTime();
        activity.startOnlineTime();
        assertNotNull(ReflectionHelpers.getField(activity, "onlineT"));
        // Polls at most 50 times 20 ms, so about one second: the online timer has to clear onlineT
        // on its own within that time.
        for (int i = 0; i < 50 && ReflectionHelpers.getField(activity, "onlineT") != null; i++) {
            Thread.sleep(20);
        }
        assertNull(ReflectionHelpers.getField(activity, "onlineT"));
    }
}
