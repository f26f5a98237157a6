/*
 * Shows one URL as a page of the SDK window: a compact title bar with the URL as its title, and a
 * WebView that loads that URL as the page's content.
 */
package com.elmetia.frame;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmetia.core.page.TitleBar;

/** A page of the SDK window that shows one link in a WebView. */
public class WebPage extends BasePage {
	private final String url;

	public WebPage(Context context, String url) {
		super(context, null, null);
		this.url = url;
	}

	@Override
	protected View createTitleBar(Context context) {
		TitleBar.Builder builder = new TitleBar.Builder();
		builder.title = url;
		builder.compact = true;
		return TitleBar.create(context, this, builder);
	}

	@Override
	protected View createContentView(Context context) {
		WebView webView = new WebView(context);
		// A plain WebViewClient keeps the links the page follows inside this WebView rather than
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return webView;
	}
}
