/*
 * Shows a remote web page inside a WebView that is kept in one static view, so later instances in
 * the same activity reuse the loaded page. Link clicks are routed by scheme: in-app links become a
 * broadcast, phone and mail links go to helpers, configured-host links load with custom device
 * headers, and other links load plainly. loadPage stores the last online URL in preferences, and
 * error handling reloads from it. An AsyncTask can PUT the user's plan session UUIDs to a URL and
 * then reload the page.
 */
package com.meldavo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.HttpsNetworkManager;
import com.meldavo.utils.DeviceUuidFactory;
import com.meldavo.utils.Utils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;

@SuppressLint("SetJavaScriptEnabled")
public class SerokiFragment extends BaseFragment {
	
	/**
	 * The preference key for the last visited URL.
	 */
	static String LAST_VISITED_SEROKI_URL = "last_visited_seroki_url";
	
	/**
	 * Static, so it outlives fragment instances; onDestroy clears it only when its activity is
	 * finishing.
	 */
	static View view = null;
	private ConnectivityManager cm;
	String deviceToken ;
	String deviceApid  ;
	/**
	 * Built in onActivityCreated and sent with every loadPage request. The push token comes from
	 * preferences and falls back to the device UUID.
	 */
	private HashMap<String, String> extraHeaders;
	/**
	 * Set by newInstance to the configured link and updated by loadPage. It is loaded directly
	 * only when the shared view is inflated.
	 */
	String urlToLoad;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		deviceToken = DeviceUuidFactory.getDeviceUuid(getActivity());
		deviceApid  = EventsManager.getEventSharedPreferences(getActivity()).getString("deviceApid", DeviceUuidFactory.getDeviceUuid(getActivity())); 
		extraHeaders = new HashMap<String, String>();
		extraHeaders.put("X-MEG-Device-Token", deviceToken);
		extraHeaders.put("X-MEG-Push-Token", deviceApid);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final WebView loadedWebView;
		
		// Settings and the first load happen only when the shared view is first created or belongs
		// to another activity; later instances in the same activity reuse the page as it stands.
		if(view == null || view.getContext() != getActivity())
		{
			view = View.inflate(getActivity(), R.layout.seroki_fragment, null);
			
			loadedWebView = (WebView) view.findViewById(R.id.webView);
			cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			loadedWebView.getSettings().setJavaScriptEnabled(true);
	        loadedWebView.getSettings().setBuiltInZoomControls(true);
	        loadedWebView.getSettings().setUseWideViewPort(true);
	        loadedWebView.requestFocus(View.FOCUS_DOWN);
			loadedWebView.getSettings().setDomStorageEnabled(true);
			loadedWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
			loadedWebView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
			loadedWebView.getSettings().setAllowFileAccess(true);
			loadedWebView.getSettings().setAppCacheEnabled(true);
			
			loadedWebView.loadUrl(urlToLoad);
		}
		else
		{
			// A reused view may still be attached to an earlier container and must be detached
			// before it is returned for a new one.
			if(view.getParent() != null)
				((ViewGroup)view.getParent()).removeView(view);
			
			loadedWebView = (WebView) view.findViewById(R.id.webView);
		}
		// A new client is installed every time, so its callbacks capture this fragment instance
		// rather than the one that first inflated the view.
		loadedWebView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	try{
		    		// Invalidating the menu rebuilds the back and forward items from the new
		    		// history. Any exception here is swallowed, including the one thrown when
		    		// getView() is null.
		    		getActivity().supportInvalidateOptionsMenu();
		    		loadedWebView.setVisibility(View.VISIBLE);
		    		getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
			    	getView().findViewById(R.id.feathresImage).setVisibility(View.GONE);
			    	view.requestFocus();
		    	}catch(Exception e){}
		    }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (url.startsWith("meglink://")) {
					String meglinkPath = url.replace("meglink://",	"");
					Intent intent = new Intent("changeCurrentTab");
					intent.putExtra("targetList", meglinkPath.substring(0, meglinkPath.indexOf("/")));
					intent.putExtra(EntityColumns.UUID, meglinkPath.substring(meglinkPath.indexOf("/") + 1));
					getActivity().sendBroadcast(intent);
				}else if(url.startsWith("tel:")){
					Utils.callNumber(getActivity(),url.replace("tel:", ""));
				} else if(url.startsWith("mailto:")){
					String uri = url.replace("mailto:","");
					int indexOfQuestionmark = uri.indexOf('?');
					// a mailto link may come without any query part
					String email = indexOfQuestionmark >= 0 ? uri.substring(0,indexOfQuestionmark) : uri;
					String subject = indexOfQuestionmark >= 0
							? URLDecoder.decode(uri.substring((indexOfQuestionmark + 1)).replace("subject=", ""),"UTF-8")
							: "";
					Utils.sendEmail(getActivity(),email,subject,null);
				} else if(isSerokiHost(url)){
					loadPage(url);
				} else{
					// Hosts other than the configured one load without the extra headers and
					// without updating the saved URL.
					view.loadUrl(url);
				}
				return true; // do not start any activity! All links should be handled at application level!
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try{
					getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			    	}catch(Exception e) {
					 e.printStackTrace();
				}
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any SSL error cancels the load, so pages with certificate problems do not
				// display.
				handler.cancel(); 
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// After an error while online, the page reloads the last URL saved under the
				// shared key, unless that is the URL that failed.
				String newUrl = EventsManager.getEventSharedPreferences(getActivity()).getString(LAST_VISITED_SEROKI_URL, null);
				// Comparing with the failing URL prevents reloading the same failing page again.
				if(isConnected() && newUrl != null && !newUrl.equals(failingUrl))
				{
					view.stopLoading();
					loadPage(newUrl);
				}
				else
					Toast.makeText(getActivity(), "No Internet Connection or "+description, Toast.LENGTH_SHORT).show();
			}
			
		});
		
        return view;
    }
	
	
	/**
	 * Takes the target URL as its first argument. The result is ignored, and the web view reloads
	 * after either outcome.
	 */
	class UploadMyPlanAsyncTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			((WebView) getView().findViewById(R.id.webView)).reload();			
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			
			HttpClient httpclient = HttpsNetworkManager.getDefaultHttpClient();
			HttpPut httput = new HttpPut(arg0[0]);
			
			String uuids = getMyPlanString(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.SESSION));
					
			httput.addHeader("X-MEG-MyPlan-Sessions", uuids);
			httput.addHeader("X-MEG-Device-Token", deviceToken);
			httput.addHeader("X-MEG-Push-Token", deviceApid);
			// Seconds since the Unix epoch as a double, minus a fixed offset.
			httput.addHeader("X-MEG-Timestamp", String.valueOf(System.currentTimeMillis()/1000d - 978307200.000005));
			
			try {
				httpclient.execute(httput);
			
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} 
			
			return true;
		}
		
		/**
		 * Selects sessions with MY_PLAN=1 and joins column 1, the UUID, with commas. Rows u1 and
		 * u2 give "u1,u2", and no rows give "".
		 */
		String getMyPlanString(Uri contentUri) {
			
			StringBuilder sessionUUIDsBuilder = new StringBuilder();
			Cursor myPlanCursor = getActivity().getContentResolver().query(contentUri, new String [] {
					EntityColumns.SESSION._ID,
					EntityColumns.SESSION.UUID,
					EntityColumns.SESSION.MY_PLAN,
					}, EntityColumns.SESSION.MY_PLAN + "=1", null, null);
			
			while(myPlanCursor.moveToNext()) {
				sessionUUIDsBuilder.append(myPlanCursor.getString(1)).append(",");
			}
			
			// Drops the trailing comma left by the loop; the length check keeps an empty result
			// from failing.
			if(sessionUUIDsBuilder.length() > 0) {
				sessionUUIDsBuilder.deleteCharAt(sessionUUIDsBuilder.length() - 1);
			}
			myPlanCursor.close();
			
			return sessionUUIDsBuilder.toString();
		}
	}
	
	/**
	 * Online, the page uses the normal cache mode and the URL is committed as the fallback for
	 * onReceivedError. Offline, it loads only from cache and the saved URL stays as it was.
	 */
	public void loadPage(String url) {
		urlToLoad = url;
		if(isConnected())
		{
			((WebView) getView().findViewById(R.id.webView)).getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			EventsManager.getEventSharedPreferences(getActivity()).edit().putString(LAST_VISITED_SEROKI_URL, urlToLoad).commit();
		}
		else
		{
			((WebView) getView().findViewById(R.id.webView)).getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		((WebView) getView().findViewById(R.id.webView)).loadUrl(urlToLoad, extraHeaders);
		getActivity().supportInvalidateOptionsMenu();
	}
	
	private boolean isSerokiHost(String url)
	{
		String serokiLink = CurrentEventConfigurationProvider.getSerokiLink();
		String host = Uri.parse(url).getHost();
		// Compares hosts case-insensitively; a URL without a host, or no configured link, never
		// matches.
		return host != null && serokiLink != null && host.equalsIgnoreCase(Uri.parse(serokiLink).getHost());
	}
	
	private boolean isConnected()
	{
		boolean isConnected = false;
		// cm is only assigned when the view is inflated, so a reusing instance fetches it here on
		// first use.
		if(cm == null)
			cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
		{	
			isConnected = true;
		}
		
		return isConnected;
	}
	
	public void onResume()
	{
		getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_matchmaking"));
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Back and next appear only when the WebView history allows that direction, with the home
		// item between them.
		if(((WebView) getView().findViewById(R.id.webView)).canGoBack())
		menu.add(Menu.FIRST, R.id.left, Menu.FIRST, LocalizationManager.getString("back")).setIcon(R.drawable.action_back)
				.setTitle(LocalizationManager.getString("back"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		addHomeMenuItem(menu);
		if(((WebView) getView().findViewById(R.id.webView)).canGoForward())
		menu.add(Menu.FIRST, R.id.right, Menu.FIRST, LocalizationManager.getString("next")).setIcon(R.drawable.action_forward)
				.setTitle(LocalizationManager.getString("next"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemActionPerformed;
		if (item.getItemId() == R.id.left) {
			if(((WebView) getView().findViewById(R.id.webView)).canGoBack())
			((WebView) getView().findViewById(R.id.webView)).goBack();
			itemActionPerformed = true;
		} else if (item.getItemId() == R.id.right) {
			if(((WebView) getView().findViewById(R.id.webView)).canGoForward())
			((WebView) getView().findViewById(R.id.webView)).goForward();
			itemActionPerformed = true;
		} else {
			itemActionPerformed = super.onOptionsItemSelected(item);
		}
		return itemActionPerformed;
	}
	
    public void onDestroy()
    {
    	// Clears the shared view only when it belongs to this activity and that activity is
    	// finishing.
    	if(view != null && getActivity() != null && view.getContext() == getActivity() && getActivity().isFinishing())
    		view = null;
    	super.onDestroy();
    }
    
    public static SerokiFragment newInstance() 
    {
    	  final SerokiFragment fragment = new SerokiFragment();
    	  // The configured link becomes the first page, loaded without extraHeaders when the view
    	  // is first inflated.
    	  fragment.urlToLoad = CurrentEventConfigurationProvider.getSerokiLink();
    	  return fragment;
    }
}
