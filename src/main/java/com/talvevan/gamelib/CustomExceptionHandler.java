/*
 * Installed as the process-wide handler for uncaught exceptions: it logs the throwable, writes its
 * stack trace to a new randomly named ".stack" file in the report directory that GameActivity
 * publishes, if one is set, and then hands the exception to the handler that was the default when
 * this object was constructed.
 */
package com.talvevan.gamelib;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.UUID;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CustomExceptionHandler";

    /**
     * Read in the constructor, before GameActivity installs this object, so it holds the previous
     * default handler and the chain is kept.
     */
    private Thread.UncaughtExceptionHandler mDefaultUEH;

    public CustomExceptionHandler(
    ) {
        Log.d(TAG, "------------ CustomExceptionHandler ------------");
        //当前的ExceptionHandler
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Log.e(TAG, "------------ uncaughtException ------------ ", ex);
        // 目录尚未初始化时跳过写文件
        if (GameActivity.externalReportPath != null) {
            //设置文件目录
            File file = new File(GameActivity.externalReportPath.getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".stack");
            PrintStream pri = null;
            try {
                pri = new PrintStream(new FileOutputStream(file));
                //打印程序奔溃的详细信息到文件
                ex.printStackTrace(pri);
            } catch (Throwable err) {
                Log.e(TAG, "------------ printStackTrace error ------------ ", err);
            } finally {
                if (pri != null) {
                    pri.close();
                }
            }
        }

        // Passing the exception on keeps whatever the earlier handler does on a crash.
        mDefaultUEH.uncaughtException(t, ex);
    }
}
