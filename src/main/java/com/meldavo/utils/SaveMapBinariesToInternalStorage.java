package com.meldavo.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Writes the map files that the database carries as BLOBs (table LOCATION) into the event assets
 * folder, under the same file name that DownloadMapAssetsService and DocumentDownloadProgressFragment
 * use for the map URL: the URL with '%', '?' and ':' removed, plus "." and its lower-case
 * extension. Files already on disk are left alone. The image columns are used when maps are shown
 * as images (Utils.showMapsImages()), the PDF columns otherwise.
 */
public class SaveMapBinariesToInternalStorage extends AsyncTask<Void, Void, Boolean> {

	private Context context;

	public SaveMapBinariesToInternalStorage(Context context) {
		// Keeps only the application context, so the task holds no activity while it runs.
		this.context = context.getApplicationContext();
	}

	/**
	 * Saves the maps of every location; true when at least one file was written.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// All UUIDs are collected and the cursor is closed before any BLOB is queried.
		Vector<String> mapUuids = new Vector<String>();

		Cursor c = context.getContentResolver().query(
				DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
				new String[] { EntityColumns.UUID },
				null,
				null,
				null);

		// A null or empty cursor leaves the list empty, and the task returns false.
		if (c != null) {
			while (c.moveToNext()) {
				mapUuids.add(c.getString(0));
			}
			c.close();
		}

		boolean saved = false;
		// One location at a time, so only one BLOB is held in memory.
		for (String mapUuid : mapUuids) {
			boolean mapSaved;
			// Checked for each location; only the image column or only the PDF column is written,
			// never both.
			if (Utils.showMapsImages()) {
				mapSaved = downloadMapImageBinaries(context, mapUuid);
			} else {
				mapSaved = downloadMapPdfBinaries(context, mapUuid);
			}
			// Once any map is written the result stays true; every location is still processed.
			saved |= mapSaved;
		}

		return saved;
	}

	/**
	 * Writes the image map (meg_bb10_image_full_url_binary) of one location; true when a file was
	 * written.
	 */
	public static boolean downloadMapImageBinaries(Context context, String mapUuid) {
		return saveMapBinary(context, mapUuid, EntityColumns.MEG_BB10_IMAGE_FULL_URL,
				EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY);
	}

	/**
	 * Writes the PDF map (map_original_full_url_binary) of one location; true when a file was
	 * written.
	 */
	public static boolean downloadMapPdfBinaries(Context context, String mapUuid) {
		return saveMapBinary(context, mapUuid, EntityColumns.MAP_ORIGINAL_FULL_URL,
				EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY);
	}

	private static boolean saveMapBinary(Context context, String mapUuid, String urlColumn, String binaryColumn) {
		String url = null;
		byte[] binary = null;

		Cursor c = context.getContentResolver().query(
				DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
				new String[] { urlColumn, binaryColumn },
				EntityColumns.UUID + "=?",
				new String[] { mapUuid },
				null);

		if (c != null) {
			// Only the first row for the UUID is used.
			if (c.moveToFirst()) {
				url = c.getString(0);
				binary = c.getBlob(1);
			}
			c.close();
		}

		// Without a URL there is no file name, and without bytes there is nothing to write.
		if (TextUtils.isEmpty(url) || binary == null || binary.length == 0) {
			return false;
		}

		String filePath = url;
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
		filePath = filePath.replace("%", "");
		filePath = filePath.replace("?", "");
		filePath = filePath.replace(":", "");
		filePath = filePath + "." + extension;
		String storagePath = MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath();
		// The slashes in the URL remain, so its path becomes nested folders under the assets path;
		// writeByteArrayToFile creates them.
		File outputFile = new File(storagePath + "/" + filePath);

		// An existing non-empty file is kept, so each map is written once; a zero-length file is
		// written again.
		if (outputFile.exists() && outputFile.length() > 0) {
			return false;
		}

		try {
			FileUtils.writeByteArrayToFile(outputFile, binary);
			return true;
		} catch (IOException e) {
			// A failed write counts as not saved, and the remaining locations still go ahead.
			e.printStackTrace();
			return false;
		}
	}

}
