/*
 * Fetches the page at the "url" extra with an xUtils GET and hands the body to the WebView; when
 * the fetch fails, the WebView loads the address itself instead.
 */
package com.android.zjbuyer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Shows the web page at the extra "url" (the user agreement); the progress bar shows while it loads.
 */
public class BrowseActivity extends Activity {

	private WebView wv_oauth;
	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		wv_oauth = (WebView) findViewById(R.id.wv_oauth);
		final String url = getIntent().getStringExtra("url");
		// The request runs in the background and its callbacks arrive on the main thread, which is
		// why the views can be touched there; the spinner is hidden in both outcomes.
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressBar1.setVisibility(View.GONE);
				// Passing url as the base URL lets relative links and images in the fetched HTML
				// resolve against the original page.
				wv_oauth.loadDataWithBaseURL(url, responseInfo.result, "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressBar1.setVisibility(View.GONE);
				wv_oauth.loadUrl(url);
			}
		});
	}
}
