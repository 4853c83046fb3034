/*
 * Static facade that the activity and native code call. initSDK sends the SDK number to native
 * code, creates the single instance for the running activity and starts the agreement flow. Later
 * calls such as login, recharge, role submission and exit are forwarded to the XiaomiSdk base
 * through that instance. The base class's abstract hooks are implemented here by calling native
 * methods or the activity.
 */
package org.zenvenix;

import org.cocos2dx.beauty.mehuan;
import org.cocos2dx.lib.Cocos2dxActivity;

public class sdk extends XiaomiSdk {
    public sdk(Cocos2dxActivity activity){
        super(activity);
    }


    public static String getSdkName(){
        return "小米登陆";
    }

    public static void initSDK() {
        // Native code receives the SDK number before the instance exists.
        nativesetsdknum(getSDKNum());
        // The SDK is bound to the activity object held statically by mehuan.
        instance = new sdk(mehuan.s_BeautyActivityIntance);
        instance.initXiaomiSDK();
    }
    public static boolean isInitSdk(){
        return isInit;
    }
    private static native void nativesetsdknum(int nTag);

    public static void reLogin(){
        login();
    }
    public static void logout(){
        nativegoBackLogin();
    }
    private static native void nativegoBackLogin();
    private static native void nativeSetSDKExit(int stutas);
    private static native void nativeSDKLogining(String uid, String sessionId);
    public static void roleLevelUp(int nLevel){

    }
    public static int getRechageNum(){
        return 0;
    }
    public static void login() {
        instance.loginXiaomi();
    }

    /**
     * Only nMoney and productId reach the base recharge; the other arguments are ignored.
     */
    public static void recharge(final String szMoney,
                                final String szDesp, final float nMoney,
                                final int nCount, final String productId,
                                final String szGoodsID) {
        instance.recharge(nMoney, productId);
    }

    public static void bufaRecharge(int orderid, String ug_data){

    }

    public static void setLogoutStatus(int nStatus){

    }

    public static boolean isSdkUserLogin() {
        return instance.isSdkUserLogin1();
    }
    public static int getSDKNum(){
        return 604114001;
    }

    /**
     * nSubType is dropped; only the role and server fields are cached.
     */
    public static void SdkSubmitExtendData(int nSubType, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        instance.SdkSubmitExtendData1(roleId, roleName, roleLevel, serverId, serverName);
    }

    public static void SdkExit() {
        instance.SdkExit1();
    }          // 退出游戏

    public static void destorySDK() {
    }

    public static void exitGameInfo(){
        destorySDK();
    }

    public static boolean isCeshi() {
        // As written, getSDKNum always returns this value, so isCeshi returns false.
        if (getSDKNum() == 604114001) {
			return false;
		}else {
            return true;
        }
    }

    @Override
    protected void nativeSetSDKExit1(int stutas) {
        nativeSetSDKExit(stutas);
    }

    @Override
    protected void onDestroy() {
        // Reached from the exit flow just before the process is killed; the activity's onDestroy
        // calls sdk.exitGameInfo and then the superclass.
        mehuan.s_BeautyActivityIntance.onDestroy();
    }

    @Override
    protected void methodRequiresTwoPermission() {
        mehuan.s_BeautyActivityIntance.methodRequiresTwoPermission();
    }

    @Override
    protected void nativeSDKLogining1(String uid, String sessionId) {
        nativeSDKLogining(uid, sessionId);
    }
}
