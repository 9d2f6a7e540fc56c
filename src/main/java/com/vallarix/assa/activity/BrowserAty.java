/*
 * In-app web browser that loads a URL from the extras into a WebView and adds share support.
 * onCreate builds the final URL, appending session and version parameters for the app's own site.
 * It also wires a WebViewClient that routes tel:, payment-notify and share links through filterUrl
 * before the WebView loads them. After each page load the page is asked for share values, which
 * come back through the JsToJava bridge and fill shareUtil; more then opens the share screen,
 * falling back to the extras when the page gave nothing. Load errors swap in failView, and reload
 * retries the same URL.
 */
package com.vallarix.assa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.Download;
import com.vallarix.assa.utils.SDCardUtil;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.utils.UriUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.Locale;

@SuppressLint({ "NewApi", "DefaultLocale", "JavascriptInterface" })
public class BrowserAty extends BaseAty {

	public WebView webView;

	private StringBuffer url = new StringBuffer();
	private String urlStr;

	private ProgressBar pb = null;

	private View titleBar;

	private View failView;

	private int accessCcbPaidLinkCount = 0;
	
	private boolean hasShareInfo = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so BaseAty.onCreate runs with the content view
		// in place. bundle, sessionID, titleMoreBtn and shareUtil, used below, are inherited from
		// BaseAty.
		setContentView(R.layout.comm_browser);

		super.onCreate(savedInstanceState);
		
		urlStr = bundle.getString("url");
		

		// Red-packet pages get no share button; every other page gets the more button set up for
		// sharing.
		if (!urlStr.contains("wallet.example/redpacket")) {
			setMoreBtn(0, "分享");
		}
		else
		{
			titleMoreBtn.setVisibility(View.GONE);
		}

		// 显示进度条
		setProgressBarVisibility(true);

		webView = (WebView) findViewById(R.id.comm_browser_webview);

		titleBar = findViewById(R.id.comm_titlebar_layout);

		failView = findViewById(R.id.comm_browser_fail);

		pb = (ProgressBar) findViewById(R.id.comm_browser_progressBar);

		if (bundle.getBoolean("isHideTitle")) {

			findViewById(R.id.comm_titlebar_content)
					.setVisibility(View.GONE);

			// Hidden-title mode keeps only a black strip as tall as the status bar.
			titleBar.setPadding(0, 1
					* ScreenUtil.getStatusBarHeight(BrowserAty.this), 0, 0);

			titleBar.setBackgroundColor(BrowserAty.this.getResources()
					.getColor(R.color.black));
		}

		shareUtil = ShareUtil.getInstance(BrowserAty.this);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				if (failView != null) {
					failView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (failView != null) {
					failView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isFilter = filterUrl(url);

				// The progress bar is reset only when the WebView will load the URL itself; links
				// handled by filterUrl are never loaded.
				if (!isFilter) {
					pb.setProgress(0);
					pb.setVisibility(View.VISIBLE);
				}

				// 返回true表示已自行处理，WebView不再加载该url
				return isFilter;
			}

			/**
			 * 第二次进入建行支付页面时设置返回结果；并读取页面中的分享信息
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.equals("https://ibsbjstar.ccb.com.cn/app/B2CMainPlatVM?CCB_IBSVersion=V5&PT_STYLE=2")) {
					accessCcbPaidLinkCount++;
					if (accessCcbPaidLinkCount == 2)
						setResult(RESULT_OK);
				}
				
				// Calls the page's getValue for four ids. These are the ids JsToJava.jsMethod
				// accepts, so pages that report back refill the share data after every load.
				webView.loadUrl("javascript:getValue('assaTitle')");
				webView.loadUrl("javascript:getValue('assaDescription')");
				webView.loadUrl("javascript:getValue('assaIcon')");
				webView.loadUrl("javascript:getValue('assaUrl')");
				
			}
		});

		webView.setDownloadListener(new MyWebViewDownLoadListener());

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setPageTitle(title);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				// At 100 the bar hides; more() also treats progress 100 as the sign that a page
				// has finished loading.
				if (progress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		WebSettings ws = webView.getSettings();

		// 如果访问的页面中有JavaScript，则WebView必须设置支持JavaScript
		ws.setJavaScriptEnabled(true);

		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);

		// 存储
		String sdDirPath = SDCardUtil.getInstance().getSDCardPath();
		// App cache and DOM storage are enabled only when SDCardUtil returns a non-empty path,
		// since the cache directory lives under it.
		if (!("".equals(sdDirPath))) {
			// 支持app缓存
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			// 启动DOM storage API功能
			ws.setDomStorageEnabled(true);
			// 设置缓存路径
			ws.setAppCachePath(sdDirPath + "/vallarix/assa/browsercache/");
			// 启动Application Cache功能
			ws.setAppCacheEnabled(true);
		}

		// 不显示缩放控件
		ws.setDisplayZoomControls(false);

		// 此设置为将网页完全缩放至适合屏幕尺寸大小，也可以理解为在编写移动端
		// 版本的html时，宽度可以以百分数或em(相对尺寸)来进行适配多个不同屏幕尺宽
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		setPageTitle(bundle.getString("title"));

		url.append(urlStr);

		// 若是访问自己系统的页面，加上session和版本号参数
		if (url.indexOf("assa") > 0 && isOwnSite(urlStr)) {
			if (url.indexOf("?") < 0)
				url.append("?");
			else
				url.append("&");
			url.append("sessionID=" + sessionID);
			url.append("&appversion="
					+ ComUtil.getInstance().getIntVersionName(this));
		}

		// 并非完整url的情况，默认添加http协议
		if (!(url.toString().toLowerCase(Locale.CHINA).indexOf("http") >= 0))
			url.insert(0, "http://");

		// url keeps the finished string, so reload requests exactly the same address, parameters
		// included.
		webView.loadUrl(url.toString());

		// 4.2以下的系统可通过反射调用注入对象的任意方法，不注入
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(new JsToJava(), "Android");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and closes the page only when no history is
		// left; back is always consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
				return true;
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 处理一些特殊的Url
	 * 
	 * 
	 * @param url
	 * @return 若进行了特别处理，返回true，否则false
	 */
	private boolean filterUrl(String url) {
		boolean isFilter = true;
		if (url.startsWith("tel:")) {
			// 打开拨号界面
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} else if (url.contains("www.wallet.example/smartservice/ccbclientnotify")) {
			/**
			 * 截获支付结果通知的url，不让WebView发出此次请求，
			 * 直接设置返回结果，然后关闭当前页面
			 */
			setResult(RESULT_OK);
			toast("支付完成，请到帐单一览中查看支付结果");
			finish();
		}
		else if(url.contains("wallet.example/share?json=")||url.startsWith("share:"))
		{
			// The http and https prefixes, the share: scheme and the test host prefix are all
			// stripped, so only the JSON text remains before parsing. Any failure, such as bad
			// JSON, shows 分享失败 and still returns true, so the WebView never loads the share link.
			try {
				// 格式：share:{"url":"...","title":"...","description":"...","iconUrl":"...","afterShareUrl":"..."}
				String gbkUrl = UriUtil.getInstance().utfToGbk(url.replace("http://www.wallet.example/share?json=", "").replace("https://www.wallet.example/share?json=",""));
				
				gbkUrl = gbkUrl.replace("share:", "").replace("http://test.wallet.example/share?json=", "");
				
				
				JSONObject parms = new JSONObject(gbkUrl);
				
				shareUtil.setUrl(parms.getString("url"));
				shareUtil.setTitle(parms.getString("title"));
				shareUtil.setDescription((String)parms.get("description"));
				
				
				shareUtil.setAfterUrl((String)parms.get("afterShareUrl"));
				shareUtil.browserAty = this;
				
				if(!parms.has("iconUrl")){
					// Without iconUrl a fixed red-packet image is used, based on the assa.server
					// system property, or on the default host when that property is unset.
					shareUtil.setIconUrl(System.getProperty("assa.server", "https://www.wallet.example") + "//redpacket/assets/image/redpacket.png", true);
				}
				else
				{
					shareUtil.setIconUrl((String)parms.get("iconUrl"), true);
				}					
			}
			catch(Exception e)
			{
				toast("分享失败");
			}

		}else {
			// 其它的URL则放行（让WebView自己处理）
			isFilter = false;
		}
		return isFilter;
	}

	@Override
	public void more(View v) {

		// Sharing is offered only after the page has fully loaded. The shared URL is urlStr, which
		// a page's assaUrl value may have replaced. When the page sent no share values, the
		// description and icon come from the extras instead.
		if (pb.getProgress() == 100) {
			

			shareUtil.setUrl(urlStr);
			shareUtil.browserAty = this;
			
			if(!hasShareInfo)
			{
				shareUtil.setDescription(bundle.getString("description"));
				
				shareUtil.setIconFromCache(bundle.getString("icon"));
			}
			
			shareUtil.openShareAty();	
		}
	}

	private boolean isOwnSite(String link) {
		String s = link.trim();
		if (!(s.toLowerCase(Locale.CHINA).indexOf("http") >= 0))
			s = "http://" + s;
		String host = Uri.parse(s).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase(Locale.CHINA);
		return host.equals("wallet.example") || host.endsWith(".wallet.example");
	}

	public void reload(View v) {
		failView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url.toString());
	}

	public class JsToJava {
		/**
		 * 
		 * @注解 作用：这个方法必须要添加，否则就会出现问题，导致监听不到js的调用事件
		 * 
		 */
		@JavascriptInterface
		public void jsMethod(final String id, final String paramFromJS) {
			// js在后台线程调用，交给UI线程处理；只接受自己系统的页面传来的分享信息
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!StringUtil.isEmpty(paramFromJS) && webView.getUrl() != null && isOwnSite(webView.getUrl()))
					{
						// Any accepted value marks the page as supplying share info, so more()
						// stops using the extras' description and icon. An assaUrl that is not a
						// valid URL is ignored.
						hasShareInfo = true;
				
						if("assaTitle".equals(id))
							shareUtil.setTitle(paramFromJS);
						else if("assaDescription".equals(id))
							shareUtil.setDescription(paramFromJS);
						else if("assaIcon".equals(id))
							shareUtil.setIconUrl(paramFromJS,false);
						else if("assaUrl".equals(id))
							if(Validate.isUrl(paramFromJS))
								urlStr = paramFromJS;
					}
				}
			});
			
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// 开始下载
			Download download = new Download(BrowserAty.this);
			download.load(url,"/vallarix/assa/download/");
			
		}
	}
	

}
