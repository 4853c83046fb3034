/*
 * A WebView that turns JavaScript on as it is built, so every page loaded in it can run scripts.
 */
package com.talvevan.gamelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that in-game pages load in, with JavaScript enabled.
 */
public class MyWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public MyWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
