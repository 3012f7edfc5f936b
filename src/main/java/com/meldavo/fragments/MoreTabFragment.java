/*
 * Shows one More tab entry in a WebView: a link entry loads its URL, and a detail entry writes its
 * HTML description to a cache file and loads that. setValues must run before onCreateView, since
 * it fills the type, description, title and value that saveInstanceState and restoreInstanceState
 * keep. A custom WebViewClient sends mail and phone links to other apps, shows PDFs through an
 * online viewer, passes meglink URLs to FragmentLauncher and loads everything else in place. The
 * back key walks the WebView's history before leaving the screen.
 */
package com.meldavo.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MoreTabFragment extends BaseFragment {

	/**
	 * Compared case-insensitively with the row's type; onCreateView handles only link and detail,
	 * and any other type leaves the WebView empty.
	 */
	public static final String TYPE_LINK = "link";
	public static final String TYPE_MARKET = "market";
	public static final String TYPE_PHONE = "phone";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_DETAIL = "detail";
	
	private String description;
	private String title;
	private String type;
	private String value;
	/**
	 * Not saved with the state; only the four fields read from it survive recreation.
	 */
	ContentValues moreTabValues;
	WebView webView;
    
	
	@Override
	public void setValues(String screenTitle, ContentValues moreTabValues) { 
		// The title comes from the caller, not the row, and the row's TYPE must be non-null
		// because onCreateView calls equalsIgnoreCase on it.
		this.moreTabValues = moreTabValues;
		type = this.moreTabValues.getAsString(EntityColumns.MORE_TAB.TYPE);
		description = this.moreTabValues.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
		title = screenTitle;
		value = this.moreTabValues.getAsString(EntityColumns.MORE_TAB.VALUE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Creates the web view for this More tab entry.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_tab_item, container, false);
		
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The bar shows at once, and onPageFinished hides it.
		progressBar.setVisibility(View.VISIBLE);
		webView = (WebView) view.findViewById(R.id.description);
		
		if (type.equalsIgnoreCase(TYPE_LINK)){
			// A wide viewport lets linked pages use their own viewport width, while detail HTML is
			// fitted to the screen.
			webView.getSettings().setUseWideViewPort(true);
       		showWebView(progressBar, value);
		} else if (type.equalsIgnoreCase(TYPE_DETAIL) ){
			
			// limit width to the viewport
			webView.getSettings().setUseWideViewPort(false);
			
        	if (description != null) {
        		showWebView(progressBar, getDescriptionUrl(getActivity(), description));
        	} 
		}
		return view;
	}
	
	private void showWebView(final ProgressBar progressBar, String link){
		// JavaScript and DOM storage stay enabled for every page reached here, including pages
		// opened by following links.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setFocusableInTouchMode(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
	
		webView.loadUrl(link);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		final String fileExtension = "pdf";
		// Returning true means the WebView never navigates by itself; each branch decides, and
		// ordinary URLs are loaded explicitly.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override 
			public boolean shouldOverrideUrlLoading(WebView wv, String url) { 
				// mailto: and tel: links go to whatever app handles ACTION_VIEW for them.
				if(url.startsWith("mailto:") || url.startsWith("tel:") ){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if(url.endsWith(fileExtension)|| url.endsWith(fileExtension.toUpperCase())){
					// PDFs are shown through the Google Docs viewer
					if(url.startsWith("http://docs.google") || url.startsWith("https://docs.google")){
						webView.loadUrl(url);
					} else {
						// The PDF URL is appended as is, without URL-encoding.
						String googleDocs = "http://docs.google.com/gview?embedded=true&url=";
						googleDocs = googleDocs+url;
						webView.loadUrl(googleDocs);
					}
					
				}else if(url.startsWith("meglink")){
					// meglink URLs go to FragmentLauncher with an empty title.
					FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
				
				}
				else {
					webView.loadUrl(url);
				}
				
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); // Refuse pages with invalid SSL certificates
			}
			 
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
       
	}
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		
		// Keys must match restoreInstanceState; value is stored under "link".
		outState.putString(EntityColumns.MORE_TAB.TITLE, title);
		outState.putString("description", description);
		outState.putString("type", type);
		outState.putString("link", value);
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(EntityColumns.MORE_TAB.TITLE);
			description = savedInstanceState.getString("description");
			type = savedInstanceState.getString("type");
			value = savedInstanceState.getString("link");
		}
	}
	
	// Writes the HTML description to a cache file and returns its file URL
	private String getDescriptionUrl(Context context, String description) {
		// Every detail entry uses the same cache file name, so each write overwrites it; a write
		// failure is only logged and the URL is still returned.
		File outputFile = new File(context.getCacheDir(),"description.html" );
		
		try {
			FileWriter fw = new FileWriter(outputFile);
			fw.write(description);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return "file://" + outputFile.getAbsolutePath();
	}
	
	@Override
	public void onResume() {
		if(isTitleUpdateAllowed())
			getActivity().setTitle(title);
		super.onResume();
	}
	
	@Override
	 public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
	     super.onCreateOptionsMenu(menu, inflater);
	     addHomeMenuItem(menu);
	 }
	
	//Overriding onKey to handle the Back event
	 @Override
	 public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		 // Only ACTION_UP is handled, so a single press acts once; returning true consumes the
		 // key, and false lets the activity handle back.
		 if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP)
		 {
			 if(getView()!=null){
				  // The WebView is found again from the fragment's view, and a null view or no
				  // history returns false.
				  WebView webView = (WebView) getView().findViewById(R.id.description);
				   if(webView!=null && webView.canGoBack())
				    webView.goBack();
				    else 
				     return false;
			   } else 
				  return false;
			 return true;
		 }else 
			 return false;
		   
		 }

}
