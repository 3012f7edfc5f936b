/*
 * Downloads a document or map file from a URL into the external event assets folder behind a
 * spinner dialog, then hands the saved file to a listener or opens it in a viewer or as an email
 * attachment. openDocument and downloadMap first look for the file on disk and create the dialog
 * only when it is missing. onCreateDialog builds the dialog and starts an AsyncTask whose
 * background step fetches and writes the bytes, and whose onPostExecute dismisses the dialog and
 * routes the result. Cancelling the dialog cancels the task.
 */
package com.meldavo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.utils.SaveMapBinariesToInternalStorage;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Progress dialog that downloads one asset into the external event assets folder. The static
 * helpers set the fields directly before show(); all but the listener are saved with the
 * fragment's state, so a dialog the system recreates downloads the same asset.
 */
public class DocumentDownloadProgressFragment extends DialogFragment {

	/**
	 * Used as the dialog message and, when attaching to email, as the subject and as the base name
	 * of the copied .pdf file.
	 */
	private String title;
	/**
	 * Path relative to the external event assets folder.
	 */
	private String filePath;
	private String url;
	/**
	 * Because the listener is not in the saved bundle, a recreated dialog has none and opens the
	 * file through documentPostAvailabilityAction instead.
	 */
	private OnAssetDownloadListener listener;
	private ProgressDialog dialog;
	private DocumentDownloadAsyncTask downloadTask;
	/**
	 * Read only when there is no listener; downloadMap never sets it, so map downloads keep false.
	 */
	private boolean attachToEmail;
	
	/**
	 * The empty public constructor lets the system recreate the fragment, which then takes its
	 * state from the saved bundle.
	 */
	public DocumentDownloadProgressFragment(){
	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("filePath", filePath);
		outState.putString("url", url);
		outState.putBoolean("attachToEmail", attachToEmail);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On first creation the bundle is null and the fields set by the static helpers are kept;
		// after recreation they come from here.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			filePath = savedInstanceState.getString("filePath");
			url = savedInstanceState.getString("url");
			attachToEmail = savedInstanceState.getBoolean("attachToEmail");
		}
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light);

		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner style shows no progress value, and the task publishes none.
		dialog.setIndeterminate(false);
		// DialogFragment is itself a cancel listener, so back or an outside touch reaches onCancel
		// below.
		dialog.setOnCancelListener(this);
		dialog.setMessage(title);
		// A new task starts every time the dialog is created, so a dialog rebuilt after recreation
		// downloads the file again from the start.
		downloadTask = new DocumentDownloadAsyncTask();
		downloadTask.execute(url, filePath);
		return dialog;
	}
	
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // cancel(true) interrupts the background thread, and a cancelled task runs onCancelled
        // instead of onPostExecute, so no viewer opens.
        downloadTask.cancel(true);
    }
	
	public interface OnAssetDownloadListener{
		public void onAssetDownloaded(String urlToDownload, String localPath, String fullPath);
	}
	
	/**
	 * Parameters are the URL and then the relative path; the result is the absolute path of the
	 * written file, or null.
	 */
	class DocumentDownloadAsyncTask extends AsyncTask<String, Long, String>{
		@Override
        protected void onPreExecute() {
			
		}
		
		@Override
		protected void onCancelled() {
		}
		
		@Override protected String doInBackground(String... params) {
			String urlPath = params[0];
			// Colons are removed from the relative path before writing, so "a:b.pdf" becomes
			// "ab.pdf".
			String localFilePath = params[1].replaceAll(":", "");
			File dir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath());
			File outputFile = new File(dir, localFilePath);
			// The whole asset is held in memory; a null result means the fetch failed and nothing
			// is written.
			byte[] assetBinary = Utils.getAssetBinaryFromUrl(urlPath);
			if(assetBinary != null){
				try {
					// Commons IO creates any missing parent folders and overwrites an existing
					// file.
					FileUtils.writeByteArrayToFile(outputFile, assetBinary);
				} catch (IOException e) {
					e.printStackTrace();
					assetBinary = null;
				}
			}
			// No path when the download or the write failed: onPostExecute then shows the error
			// instead of opening a viewer on nothing.
			return assetBinary != null ? outputFile.getAbsolutePath() : null;
		}
		
		protected void onPostExecute(String result){
			// The dialog is dismissed first, so it closes on every outcome.
			dialog.dismiss();
			if(result != null && result.equals("")){
				return;
			}
			if(result != null){
				if(listener != null){
					File dir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath());
					File downloadedFile = new File(dir, filePath);
					// With a listener, the file is checked again for existence and non-zero length
					// before the callback receives the URL, the relative path and the absolute
					// path.
					if(downloadedFile.exists() && downloadedFile.length() > 0){
						listener.onAssetDownloaded(url, filePath, downloadedFile.getAbsolutePath());
					}else{
						if(getActivity() != null)
                            Toast.makeText(getActivity(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
					}
				}else{
					// The MIME type comes from the URL's extension, lowercased, so ".PDF" gives
					// "pdf" and then application/pdf; an unknown extension gives a null type for
					// the view intent.
					documentPostAvailabilityAction(getActivity(), title, result, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase()), attachToEmail);
				}
			}
			else{
				if(getActivity() != null)
                    Toast.makeText(getActivity(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Copies the file to title + ".pdf" and starts an email with it attached, or opens it with
	 * ACTION_VIEW for dataType. If no app handles the intent, a toast is shown and a fixed store
	 * page is opened; other exceptions show their message, and the outer catch only logs.
	 */
	public static void documentPostAvailabilityAction(FragmentActivity context, String title, String filePath, String dataType, boolean attachToEmail){
		try{
			if(attachToEmail){
				try{
					// The copy is named title + ".pdf" whatever the source type, and an existing
					// copy is overwritten.
					File attachmentFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(), title + ".pdf");
	                FileUtils.copyFile(new File(filePath), attachmentFile);
	                Utils.sendEmail(context, null, title, null, Uri.parse("file://" + attachmentFile.getAbsolutePath()));
				}catch (ActivityNotFoundException e) {
					Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
					context.startActivity(intent);
				}catch (Exception e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				try{								
					File file = new File(filePath);  
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), dataType);
					// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the
					// user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					context.startActivity(intent);
				}catch (ActivityNotFoundException e) {
					Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
					context.startActivity(intent);
				}catch (Exception e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Derives a local name from the URL; if no non-empty file exists there, it first tries the map
	 * binary downloaders and falls back to the dialog download only when they report failure.
	 */
	public static void downloadMap(String mapUuid, FragmentActivity context, String title, String urlToDowmload, OnAssetDownloadListener listener){
		String localFilePath = urlToDowmload;
		String extension = MimeTypeMap.getFileExtensionFromUrl(localFilePath).toLowerCase();
		// The extension is read before the characters are stripped, so a URL ending in "/m.png"
		// loses its ':' and gets ".png" appended again, ending in "m.png.png"; slashes stay and
		// become subfolders.
		localFilePath = localFilePath.replace("?", "").replace(":", "").replace("%", "");
		localFilePath +="." + extension.toLowerCase();
		
		File documentFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + localFilePath);
		// A file of zero length counts as missing.
		if(documentFile.exists() && documentFile.length() > 0){
			listener.onAssetDownloaded(urlToDowmload, localFilePath, documentFile.getAbsolutePath());
		}else{
			boolean mapDownloaded = false;
			try {
				if (Utils.showMapsImages()) {
					mapDownloaded = SaveMapBinariesToInternalStorage.downloadMapImageBinaries(context, mapUuid);
				} else {
					mapDownloaded = SaveMapBinariesToInternalStorage.downloadMapPdfBinaries(context, mapUuid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mapDownloaded) {
				// After a successful download the method calls itself, so that the check above
				// passes the new file to the listener.
				downloadMap(mapUuid, context, title, urlToDowmload, listener);
			} else {
				DocumentDownloadProgressFragment dialog = new DocumentDownloadProgressFragment();
				dialog.filePath = localFilePath;
				dialog.url = urlToDowmload;
				dialog.title = title;
				dialog.listener = listener;
				try {
					// show() can throw, for example after the activity has saved its state; the
					// exception is only logged and nothing is downloaded.
					dialog.show(context.getSupportFragmentManager(), "documentDownload");
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike downloadMap, any existing file counts, even an empty one, and relativePath is used
	 * exactly as given.
	 */
	public static void openDocument(FragmentActivity context, String title, String urlToDowmload, String relativePath, String mimeType, boolean attachToEmail){
		File documentFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + relativePath);
		if(documentFile.exists()){
			documentPostAvailabilityAction(context, title, documentFile.getAbsolutePath(), mimeType, attachToEmail);
		}else{
			DocumentDownloadProgressFragment dialog = new DocumentDownloadProgressFragment();
			dialog.filePath = relativePath;
			dialog.url = urlToDowmload;
			dialog.title = title;
			dialog.attachToEmail = attachToEmail;
			try {
				dialog.show(context.getSupportFragmentManager(), "documentDownload");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
