/*
 * Displays either a remote URL or an inline HTML string in a WebView, showing a progress bar while
 * pages load. newInstance stores the content, onCreateView configures the WebView and starts
 * loading, and the custom client routes mailto, tel, PDF and meglink URLs before any other
 * navigation stays inside the view. The back key walks the WebView history first, and
 * onDestroyView swaps out the client so its callbacks stop reaching this fragment.
 */
package com.meldavo.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

public class WebviewFragment extends BaseFragment {
	
	WebView		webView;
	ProgressBar	progressBar;
	/**
	 * Set only by newInstance or restoreInstanceState; when this is non-empty, the HTML string is
	 * ignored.
	 */
	private String link = null;
	/**
	 * A localization key rather than display text; it is resolved in onResume and is not saved
	 * with the instance state.
	 */
	private String title = null;
	// string containing html text if its not a link
	private String	htmlString		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * link takes precedence, so htmlString is stored only when link is null. A null title leaves
	 * the screen title unchanged on resume.
	 */
	public static WebviewFragment newInstance(String title,String link, String htmlString) {
		WebviewFragment fragmnt = new WebviewFragment();
		if(title != null){
			fragmnt.title = title;
		}
		if (link != null) {
			fragmnt.link = link;
		} else if (htmlString != null) {
			fragmnt.htmlString = htmlString;
		}
		return fragmnt;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment, container, false);
		this.progressBar = ((ProgressBar) view.findViewById(R.id.progressBar));
		this.progressBar.setVisibility(View.VISIBLE);
		this.webView = ((WebView) view.findViewById(R.id.webview));
		// Loading starts inside setWebViewPreferences, before setWebviewClient installs the custom
		// client.
		setWebViewPreferences();
		setWebviewClient();
		return view;
	}
	
	@Override
	public void onResume() {
		if(isTitleUpdateAllowed() && !TextUtils.isEmpty(title)){
			getActivity().setTitle(LocalizationManager.getString(title));
		}
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		if(webView != null){
			// A plain client replaces the anonymous one, so late page callbacks no longer touch
			// this fragment's progress bar or start activities.
			webView.setWebViewClient(new WebViewClient());
		}
		webView =null;
		super.onDestroyView();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isKeyHandled = false;
		// Acts only on key release, so a single press goes back a single step.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				// reload the html text when going back to the blank page it was shown on
				if (!TextUtils.isEmpty(htmlString)) {
					// Inline HTML is loaded with a null base URL, so returning to it lands on
					// about:blank and the HTML has to be loaded again.
					if (webView.getUrl().equalsIgnoreCase("about:blank")) {
						webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
					}
				}
				isKeyHandled = true;
			}
		}
		// Returns false when there is no history, which leaves the back press to the caller.
		return isKeyHandled;
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		addHomeMenuItem(menu);
	}
	
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		
		outState.putString("link", link);
		outState.putString("htmlString", htmlString);
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			this.link = savedInstanceState.getString("link");
			this.htmlString = savedInstanceState.getString("htmlString");
		}
	}
	
	private void setWebViewPreferences() {
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.setFocusableInTouchMode(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setDefaultTextEncodingName("utf-8");
		// when link is not empty
		if (!TextUtils.isEmpty(link)) {
			// Remote pages get a wide viewport and are zoomed out, while inline HTML is zoomed
			// close and uses the default viewport.
			this.webView.getSettings().setUseWideViewPort(true);
			this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			this.webView.loadUrl(link);
		}
		// if has string that is not link but html string
		else if (!TextUtils.isEmpty(htmlString)) {
			this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			this.webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		}
	}
	
	private void setWebviewClient() {
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {

				// PDF links not already on Google Docs are opened through the Google Docs viewer
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					// mailto and tel links are handed to another app through ACTION_VIEW instead
					// of being loaded here.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);

				} else {
					if (url.endsWith("pdf") || url.endsWith("PDF")) {
						if (url.startsWith("http://docs.google") || url.startsWith("https://docs.google")) {
							webView.loadUrl(url);
						} else {
							String newUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
							webView.loadUrl(newUrl);
						}
					} else {
						if (url.startsWith("meglink")) {
							FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
						} else
							webView.loadUrl(url);
					}
				}
				// Always returns true, so every navigation is decided by this method and none by
				// the WebView itself.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden here and shown again in onPageStarted, so it tracks each page load,
				// including redirects handled by this client.
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancels on every SSL error, so a page with a certificate problem is never
				// displayed.
				handler.cancel();
			}
		});
	}
	
}
