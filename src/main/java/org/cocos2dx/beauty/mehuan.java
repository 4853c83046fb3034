/*
 * Loads the native game libraries and sets the resource directory when the class loads, then
 * connects the shared game activity's hooks to this app's native methods and to the static sdk
 * facade. Start-up runs through initSDK, which flags SDK login to native code and creates the SDK
 * instance. The back key, destroy and activity-result events are handed to that SDK object.
 * onActivityResult reads sdk.instance, which is only assigned by sdk.initSDK.
 */
package org.cocos2dx.beauty;

import android.content.Intent;

import com.talvevan.gamelib.GameActivity;
import com.talvevan.gamelib.R;

import org.zenvenix.sdk;

public class mehuan extends GameActivity {
	/*------------------------------ 全局接口 ------------------------------*/
	private static native void nativeKeyBoardHide(int nKeyBoardHeight);
	private static native void nativeSetSdkLogin(boolean isSdkLogin);
	private static native void nativeSafeInsetLeft(int safeInsetLeft);
	private static native void initExternalReportPath(String sSdcardPath, String sExternalReportPath, String szDebugPackageAppName, String szDebugPackageAppcompanyName);
	private static native void exitgame();

	/*------------------------------ 加载库 ------------------------------*/
	static{
		// Assigned in the static initializer, so the inherited resDir holds this value from class
		// load onward, before any activity instance or native call exists.
		resDir =  ".tmehuan";
		System.loadLibrary("mehuan");
		System.loadLibrary("curl");
	}

	/*------------------------------ 父类接口 ------------------------------*/
	@Override
	protected int getBackButtonText() {
		return R.string.close;
	}
	@Override
	protected void backKeyDown() {
		// The back key does not close the activity here; it starts the SDK exit flow, which kills
		// the process only when the platform reports code 10001.
		sdk.SdkExit();
	}
	@Override
	public void exitGame() {
		exitgame();
	}
	@Override
	public void nativeKeyBoardHide1(int nKeyBoardHeight) {
		nativeKeyBoardHide(nKeyBoardHeight);
	}
	@Override
	protected void initExternalReportPath1(String s_SdCardPath, String s_ExternalReportPath, String szDebugPackageAppName, String szDebugPackageAppcompanyName){
		initExternalReportPath(s_SdCardPath, s_ExternalReportPath, szDebugPackageAppName, szDebugPackageAppcompanyName);
	}
	@Override
	protected void nativeSafeInsetLeft1(int safeInsetLeft){
		nativeSafeInsetLeft(safeInsetLeft);
	}
	@Override
	protected void methodRequiresTwoPermission1(){}
	@Override
	protected int getImageResource(){
		return R.mipmap.wabbg;
	}
	/** 
	@brief	初始化SDK
	@param none
	@return none
	*/
	@Override
	protected void initSDK(){
		// The native side is told that login goes through the SDK before the SDK instance is
		// created and its agreement dialog can appear.
		nativeSetSdkLogin(true);
		sdk.initSDK();
	}
    @Override
    public void onDestroy() {
		// SDK cleanup runs before the superclass tears down the activity.
		sdk.exitGameInfo();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// Forwarded after the superclass has handled the result; the XiaomiSdk base version has an
		// empty body.
		sdk.instance.onActivityResult(requestCode, resultCode, data);
    }
}
