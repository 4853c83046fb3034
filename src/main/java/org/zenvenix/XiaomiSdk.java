/*
 * Wraps the Xiaomi game center MiCommplatform around one activity. Start-up is gated by a
 * user-agreement dialog whose acceptance is stored in SharedPreferences, so it is asked once.
 * Login stores the account uid and passes uid and session to native code through abstract hooks.
 * Role data cached by SdkSubmitExtendData1 is sent as extra info in each payment. The exit flow
 * ends the process. Subclasses supply the native bridge, destroy and permission hooks, and
 * initXiaomiSDK must run before the other calls.
 */
package org.zenvenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.talvevan.xiaomilib.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class XiaomiSdk {
    protected Cocos2dxActivity gameActivity;
    /**
     * Set to true only once the agreement is accepted, either from the stored flag or the Agree
     * button; it stays false while the dialog is open.
     */
    protected static boolean isInit = false;
    /**
     * Assigned by the subclass's initSDK; the static facade methods all call through it.
     */
    public static XiaomiSdk instance;

    public XiaomiSdk(Cocos2dxActivity activity){
        gameActivity = activity;
    }

    /**
     * Static, and non-null means a user is logged in; isSdkUserLogin1 tests only this.
     */
    private static String m_uid;
    private String m_zonename , m_roleId, m_roleName, m_roleLevel, m_zoneId;

    protected void initXiaomiSDK() {
        alertUserAgreement();
    }

    private void alertUserAgreement(){
        SharedPreferences sharedPreferences = gameActivity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        // The preferences file and the key share the same name; the default false makes a first
        // launch show the dialog.
        boolean userAgreementResult = sharedPreferences.getBoolean("userAgreementResult", false);
        if(userAgreementResult){
            // Stored consent repeats the Agree button's three steps without saving the flag again.
            MiCommplatform.getInstance().requestPermission(gameActivity);
            MiCommplatform.getInstance().onUserAgreed(gameActivity);
            methodRequiresTwoPermission();
            isInit = true;
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
            builder.setTitle("重要提示");
            TextView textview = new TextView(gameActivity);
            textview.setText(R.string.xieyi_content);
            textview.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setView(textview);

            // Agree saves true so later launches skip the dialog; apply writes in the background.
            builder.setPositiveButton("同意", (dialog, which) -> {
                MiCommplatform.getInstance().requestPermission(gameActivity);
                MiCommplatform.getInstance().onUserAgreed(gameActivity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("userAgreementResult", true);
                editor.apply();
                dialog.dismiss();
                methodRequiresTwoPermission();
                isInit = true;
            });

            builder.setNegativeButton("拒绝",(dialog, which) -> {
                dialog.dismiss();
                // Refusing ends the app's own process, so the game cannot run without consent.
                Process.killProcess(Process.myPid());
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    protected boolean isSdkUserLogin1() {
        return m_uid != null;
    }

    protected void loginXiaomi() {
        if (isSdkUserLogin1()) {
            // The uid is cleared first, so while a new login is pending, or after it fails, the
            // user counts as logged out.
            m_uid = null;
        }

        MiCommplatform.getInstance().miLogin(gameActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {

                // Only code 0 is handled; any other code leaves m_uid null and sends nothing to
                // native code.
                if (code == 0) {//登录成功
                    m_uid = String.valueOf(accountInfo.getUid());
                    String sessionId = accountInfo.getSessionId();

                    nativeSDKLogining1(m_uid,sessionId);
                    nativeSetSDKExit1(1);
                }

            }
        });
    }


    //购买
    protected void recharge(final float nMoney, final String productId) {
        MiBuyInfo mBuyInfo = new MiBuyInfo();
        mBuyInfo.setCpOrderId(productId);
        // The cast truncates toward zero, for example 6.9 becomes 6; productId is sent as the
        // order id.
        mBuyInfo.setAmount((int) nMoney);

        Bundle mBundle = new Bundle();
        // The role fields come from SdkSubmitExtendData1; if it was never called they are still
        // null.
        mBundle.putString("lv", m_roleLevel);
        mBundle.putString("roleName", m_roleName);
        mBundle.putString("roleId", m_roleId);
        mBundle.putString("serverName", m_zonename);
        mBundle.putString("balance", "");
        mBundle.putString("vip", "");
        mBundle.putString("partyName", "");
        mBuyInfo.setExtraInfo(mBundle);
        MiCommplatform.getInstance().miUniPay(gameActivity, mBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
            }

        });
    }

    protected abstract void methodRequiresTwoPermission();
    protected abstract void onDestroy();

    protected void SdkSubmitExtendData1(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        // Each call overwrites the previous role and server data used by later recharges.
        m_roleId = roleId;
        m_roleName = roleName;
        m_roleLevel = roleLevel;
        m_zoneId = serverId;
        m_zonename = serverName;
    }

    protected void SdkExit1() {
        MiCommplatform.getInstance().miAppExit(gameActivity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 runs onDestroy and then kills the process; other codes keep the
                // game running.
                if(code == 10001){//开发者在此实现游戏退出操作
                    onDestroy();
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    protected abstract void nativeSetSDKExit1(int stutas);
    protected abstract void nativeSDKLogining1(String uid, String sessionId);
    /**
     * No-op by default; a subclass can override it to handle activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }
}
