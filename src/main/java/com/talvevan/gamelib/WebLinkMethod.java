/*
 * Replaces every URLSpan in a TextView's text with a ClickableSpan over the same range and flags.
 * A tap opens the URL in a new MyWebView inside an AlertDialog with a close button, never in the
 * system browser. getInstance builds a fresh object on each call, bound to the given Context.
 */
package com.talvevan.gamelib;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A LinkMovementMethod whose links open inside the game: a tap on one shows the linked page in a
 * MyWebView, in a dialog above the text.
 */
public class WebLinkMethod extends LinkMovementMethod {
	private final Context context;

	private WebLinkMethod(Context context) {
		this.context = context;
	}

	public static WebLinkMethod getInstance(Context context) {
		return new WebLinkMethod(context);
	}

	@Override
	public void initialize(TextView widget, Spannable text) {
		super.initialize(widget, text);
		// Each link's span is swapped for one that opens the page here instead of in a browser.
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			// The URL is read out before removeSpan, because the new span's click runs later,
			// after the old span is gone.
			final String url = span.getURL();
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					MyWebView webView = new MyWebView(context);
					webView.loadUrl(url);
					// The context must be able to show a dialog, such as an Activity; a null
					// listener means the button only dismisses the dialog.
					new AlertDialog.Builder(context).setView(webView).setPositiveButton(R.string.close, null).show();
				}
			}, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
			text.removeSpan(span);
		}
	}
}
