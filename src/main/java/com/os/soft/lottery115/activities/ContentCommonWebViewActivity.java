/*
 * Shows a web page in a WebView under a title, both taken from intent extras. With no extras, it
 * falls back to the account-center title and an online-configured URL, and adds feature 34, a
 * NaviMenuFeature that finishes this activity after navigation. The page stays hidden behind a
 * progress bar until OSWebViewClient reports the page finished or failed. On failure, the client
 * renders a bundled error page tinted with the app background colour. onDestroy delays
 * WebView.destroy() until the zoom controls time out.
 */
package com.os.soft.lottery115.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.features.NaviMenuFeature;

import java.io.InputStream;
import java.util.Arrays;

/**
 * 用于使用webview显示URL路径指向的网页
 */
public class ContentCommonWebViewActivity extends OSContentBaseActivity<Void> {
	// 支持的参数
	public static final String Data_Key_Title = "title";
	/**
	 * The supportZoom extra is read with a default of false, so callers that omit it get no zoom
	 * controls.
	 */
	public static final String Data_Key_Url = "url";
	public static final String Data_Key_SupportZoom = "supportZoom";
	
	/*
	 * Fields declaration and Help methods
	 */

	private WebView webView = null;
	/**
	 * These views are set only by findViews(), which runs only when both title and URL are
	 * non-empty.
	 */
	private ProgressBar progressBar = null;

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_webview);
	}

	@Override
	protected int[] assignFeatures() {
		int[] features = null;
		Bundle data = getIntent().getExtras();
		if(data == null) {
			features = super.assignFeatures();
			features = Arrays.copyOf(features, features.length + 1);
			// Feature 34 is added only for the no-extras case; onCreate then looks it up and casts
			// it to NaviMenuFeature.
			features[features.length - 1] = 34;
		} else {
			features = super.assignFeatures();
		}
		return features;
	}
	
	@Override
	protected boolean isTitleBackButtonShown() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check covers the extras case, where feature 34 was never assigned.
		NaviMenuFeature feature = (NaviMenuFeature) getFeature(34);
		if(feature != null) {
			feature.setFinishCurrentActivityAfterNavi(true);
		}
		String title = null;
		String url = null;
		boolean supportZoom = false;
		Bundle data = getIntent().getExtras();
		
		if(data == null) {
			title = getString(R.string.pagename_account_center);
			// The URL comes from online parameters here and may be empty, in which case nothing
			// below loads.
			url = AppContext.OnlineParams.getThirdChannelUrl();
		} else {
			title = data.getString(Data_Key_Title);
			url = data.getString(Data_Key_Url);
			supportZoom = data.getBoolean(Data_Key_SupportZoom, false);
		}
		
		// If either value is empty, views are never looked up and no page loads. The screen keeps
		// only the base layout, and onDestroy finds webView null.
		if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
			// 设置标题
			titleView.setText(title);
			
			findViews();
			populateData(url, supportZoom);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView != null) {
			webView.setVisibility(View.GONE);
			// Delay the destroy() to avoid ZoomControls leaking
			long delay = ViewConfiguration.getZoomControlsTimeout();
			// The runnable re-checks webView because it runs after the activity has already gone
			// through onDestroy.
			messageHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(webView != null) {
						webView.destroy();
						webView = null;
					}
				}
			}, delay);
		}
	}
	
	/*
	 * Private methods declaration
	 */
	
	/**
	 * 查找控件
	 */
	private void findViews() {
		webView = (WebView) findViewById(R.id.webview_webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
	}
	
	private void populateData(String url, boolean supportZoom) {
		// The WebView stays hidden until onPageFinished or onReceivedError makes it visible, so
		// partial renders are not shown.
		webView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// 按屏幕比例缩放
		progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(192);
		// Both dimensions use ComputeWidth, so the 192×128 base size scales by screen width alone
		// and keeps its 3:2 ratio.
		progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(128);
		
		// use outer scroll view
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// Web缓存8M
		WebSettings settings = webView.getSettings();
		// 开启DOM存储
		settings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes for the application cache.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setAllowFileAccess(true);
		// app缓存
		settings.setAppCacheEnabled(true);
		// JS 
		settings.setJavaScriptEnabled(true);
		// 采用默认即可，也就是LOAD_DEFAULT
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		if(supportZoom) {
			// 放大功能
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		

		// The client must be set before loadUrl so the first page's start, finish and error
		// callbacks reach it.
		webView.setWebViewClient(new OSWebViewClient());

		webView.loadUrl(url);
	}
	
	/*
	 * Internal classes
	 */

	private class OSWebViewClient extends WebViewClient{
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(getClass().getSimpleName(), "WebKit开始加载网络路径" + url);
			// Network images stay blocked while the page loads; onPageFinished unblocks them.
			webView.getSettings().setBlockNetworkImage(true);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {

			// Only a non-empty URL ends the loading state; otherwise the progress bar stays and
			// the WebView stays hidden.
			if (!AlgorithmicUtils.isEmpty(url)) {
				webView.getSettings().setBlockNetworkImage(false);
				
				progressBar.setVisibility(View.GONE);
				if (webView.getVisibility() != View.VISIBLE) {
					webView.setVisibility(View.VISIBLE);
				}
				webView.requestFocus();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.w(getClass().getSimpleName(), "加载URL时出现错误，URL:" + failingUrl + "   error:" + errorCode + "   description:" + description);
			
			InputStream in = FileUtils.getAssetsInputStream("html/errorpage.html");
			String errorPage = FileUtils.getStreamContent(in);
			int bgInt = getResources().getColor(R.color.bg_base);
			int red = Color.red(bgInt);
			int green= Color.green(bgInt);
			int blue = Color.blue(bgInt);

			// Formats each colour channel as two lowercase hex digits, e.g. red 255, green 136,
			// blue 0 gives "#ff8800".
			String oppstr = String.format("#%02x%02x%02x", red, green, blue);
			// {_1_} in the asset page receives the colour and {_2_} receives the error
			// description.
			errorPage = errorPage.replaceAll("\\{_1_\\}", oppstr);
			errorPage = errorPage.replaceAll("\\{_2_\\}", description);
			// 显示内置的错误页面
			view.loadDataWithBaseURL("file:///android_asset/html/", errorPage, "text/html", "UTF-8", "file:///android_asset/html/errorpage.html");

			// This mirrors onPageFinished so the error page is shown even if no finish callback
			// follows.
			progressBar.setVisibility(View.GONE);
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
			webView.requestFocus();
		}
	}
	
	
}
