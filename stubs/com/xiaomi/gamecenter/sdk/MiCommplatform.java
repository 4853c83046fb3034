/*
 * Stand-in for the game center's sign-in and billing SDK, which is not rebuilt here. It answers
 * at once, on the calling thread. Nobody is signed in unless a caller sets loginCode and account;
 * payments always answer unpaid; exit answers exitCode (10001: the player confirmed leaving).
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private static MiCommplatform instance;

    public MiAppInfo appInfo;
    public boolean permissionRequested;
    public boolean userAgreed;
    public int loginCode = -1;
    public MiAccountInfo account;
    public MiBuyInfo lastOrder;
    public int exitCode = 10001;

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        instance.appInfo = info;
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void requestPermission(Activity activity) {
        permissionRequested = true;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo order, OnPayProcessListener listener) {
        lastOrder = order;
        listener.finishPayProcess(-18004);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
