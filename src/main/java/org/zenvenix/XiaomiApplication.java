/*
 * On application start, builds an app info from the static APP_ID and APP_KEY, marks it as an
 * online game, and initializes the game center SDK with a listener that logs when setup finishes.
 */
package org.zenvenix;

import android.app.Application;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import java.util.List;

public class XiaomiApplication extends Application
{
	/**
	 * Subclasses assign these in a static initializer, which runs before any instance exists and
	 * so before onCreate reads them.
	 */
	protected static String APP_ID = ""; //replace with your APP_ID
	protected static String APP_KEY = "";// replace with your APP_KEY

	@Override
	public void onCreate()
	{

		super.onCreate();
		
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(APP_ID);
		appInfo.setAppKey(APP_KEY);
		appInfo.setAppType(MiAppType.online); //配置游戏类型: 线上
		MiCommplatform.Init(this, appInfo, new OnInitProcessListener()
		{
			@Override
			public void finishInitProcess(List<String> pCplist, int pRet)
			{
				Log.i("Demo", "Init success");
			}


			@Override
			public void onMiSplashEnd()
			{
			}
		});
	}
}
