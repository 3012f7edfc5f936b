/*
 * Collects the map URL of every location whose URL is not empty, then downloads each map into the
 * event assets storage folder. Files that already exist are skipped. runRequest copies all URLs
 * out of the cursor and closes it before any download starts. downloadDocument then turns each URL
 * into a relative file path, uses isWithin to check that the path stays under the storage folder,
 * and only then fetches and writes the bytes.
 */
package com.meldavo.service;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class DownloadMapAssetsService extends NetworkRequestService {

    @Override
    public boolean runRequest(Intent intent) {

        // download all location maps
        Cursor c = getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION),
                new String[]{
                        EntityColumns.MAP_ORIGINAL_FULL_URL
                },
                "length(" + EntityColumns.MAP_ORIGINAL_FULL_URL + ")>0",
                null,
                null);

        // The URLs are copied out so the cursor can be closed before the slow network work begins.
        Vector<String> urls = new Vector<>();

        if (c != null) {
            while (c.moveToNext()) {
                urls.add(c.getString(0));
            }
            c.close();
        }

        for (String url : urls) {
            downloadDocument(url);
        }


        return false;
    }

    private void downloadDocument(String url) {

        String filePath = url;

        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
        filePath = filePath.replace("%", "");
        filePath = filePath.replace("?", "");
        filePath = filePath.replace(":", "");
        filePath = filePath + "." + extension.toLowerCase();
        String storagePath = MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath();
        File outputFile = new File(storagePath + "/" + filePath);

        // Canonical paths resolve any '..' segments, so a URL whose file would land outside the
        // storage folder is dropped without being downloaded.
        if (!isWithin(new File(storagePath + "/"), outputFile)) {
            return;
        }

        // Any existing file counts as already downloaded and is never fetched again here.
        if (!outputFile.exists()) {

            byte[] assetBinary = Utils.getAssetBinaryFromUrl(url);

            if (assetBinary != null) {
                try {
                    FileUtils.writeByteArrayToFile(outputFile, assetBinary);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Canonical paths are compared with a trailing separator, so a sibling such as /assets2 does
     * not pass for /assets. An IOException counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


}
