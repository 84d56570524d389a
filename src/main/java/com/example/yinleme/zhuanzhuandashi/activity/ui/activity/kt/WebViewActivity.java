/*
 * Shows a web page in a WebView and lets that page's script drive navigation. onCreate wires the
 * back button, sizes the status-bar spacer, shows a loading dialog and calls initWebView.
 * initWebView configures the settings, exposes this activity to JavaScript as "android" and loads
 * the URL from the Intent. PageClient dismisses the dialog when a page finishes or fails. The back
 * button and the back key both step through WebView history before closing, and onDestroy tears
 * the WebView down.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;

public final class WebViewActivity extends BaseActivity<ActivityPresenter> {
   /**
    * Memo of view lookups keyed by resource id, filled by findCachedView.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_web_view);
      ((ImageView)this.findCachedView(R.id.activity_webview_back)).setOnClickListener((it) -> {
         onBackClick(this, it);
      });
      ViewGroup.LayoutParams layoutParams = findCachedView(R.id.layout_status_height).getLayoutParams();
      layoutParams.height = CommonUtils.getStatusBarHeightFrom(this);
      this.showLoadingDialog();
      this.initWebView();
   }

   public final void initWebView() {
      WebSettings webSettings = ((WebView)this.findCachedView(R.id.activity_webview_wb)).getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setDisplayZoomControls(false);
      // Mode 2 is LOAD_NO_CACHE, so every load goes to the network.
      webSettings.setCacheMode(2);
      webSettings.setDomStorageEnabled(true);
      webSettings.setAllowFileAccess(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setLoadsImagesAutomatically(true);
      webSettings.setDefaultTextEncodingName("utf-8");
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).addJavascriptInterface(this, "android");
      WebViewClient webViewClient = new PageClient();
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).setWebViewClient(webViewClient);
      // With isBeiAn set, the URL is loaded as given, and a missing "url" extra throws
      // NullPointerException. Otherwise the session token is appended, so "/page" becomes
      // "/page?token=T" for a token T.
      if (this.getIntent().getBooleanExtra("isBeiAn", false)) {
         String url = this.getIntent().getStringExtra("url");
         Objects.requireNonNull(url);
         ((WebView)this.findCachedView(R.id.activity_webview_wb)).loadUrl(url);
      } else {
         ((WebView)this.findCachedView(R.id.activity_webview_wb)).loadUrl(this.getIntent().getStringExtra("url") + "?token=" + this.session.getToken());
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is KEYCODE_BACK. The event is consumed only while the WebView has history to go
      // back to; otherwise the default handling closes the activity.
      if (keyCode == 4 && ((WebView)this.findCachedView(R.id.activity_webview_wb)).canGoBack()) {
         ((WebView)this.findCachedView(R.id.activity_webview_wb)).goBack();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * Each bridge method is invoked from page script; all four close this screen, and the other
    * three first start another activity.
    */
   @JavascriptInterface
   public final void goToConvert() {
      this.finish();
   }

   @JavascriptInterface
   public final void goToBinding() {
      this.startActivity(new Intent(this, BindPhoneActivity.class));
      this.finish();
   }

   @JavascriptInterface
   public final void goToShare() {
      Intent intent = new Intent(this, MainActivity.class);
      // The "isFlies" flag tells MainActivity how it was reached from this page.
      intent.putExtra("isFlies", true);
      this.startActivity(intent);
      this.finish();
   }

   @JavascriptInterface
   public final void goToOpenVip() {
      this.startActivity(new Intent(this, OpenVipActivity.class));
      this.finish();
   }

   /**
    * The WebView is blanked, stripped of its script access, cache and history, then destroyed,
    * before super.onDestroy runs; it stays in viewCache afterwards.
    */
   @Override
   public void onDestroy() {
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).loadUrl("about:blank");
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).setWebChromeClient(null);
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).getSettings().setJavaScriptEnabled(false);
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).clearCache(true);
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).clearHistory();
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).removeAllViews();
      ((WebView)this.findCachedView(R.id.activity_webview_wb)).destroy();
      super.onDestroy();
   }

   /**
    * Same history-first rule as the back key: step back in the page if possible, otherwise finish.
    */
   public static final void onBackClick(WebViewActivity this$0, View it) {
      if (((WebView)this$0.findCachedView(R.id.activity_webview_wb)).canGoBack()) {
         ((WebView)this$0.findCachedView(R.id.activity_webview_wb)).goBack();
      } else {
         this$0.finish();
      }

   }

   public View findCachedView(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view == null) {
            return null;
         }

         cache.put(id, view);
      }

      return view;
   }

   @Override
   public ActivityPresenter createPresenter() {
      return new ActivityPresenter();
   }

   /**
    * Inner client, so it can reach the enclosing activity's loading dialog. Only onPageFinished
    * and onReceivedError add behaviour; the other overrides just defer to WebViewClient.
    */
   public final class PageClient extends WebViewClient {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         // Dismissing here and on error ensures the dialog opened in onCreate closes whether the
         // load succeeds or fails.
         WebViewActivity.this.dismissLoadingDialog();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         return super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
         super.onLoadResource(view, url);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
         super.onReceivedError(view, request, error);
         WebViewActivity.this.dismissLoadingDialog();
      }
   }
}
