/*
 * Resolves an image URL to a Bitmap by trying three sources in turn: a cached copy in the app's
 * private images folder, a bundled asset at the same relative path, and finally a network download
 * into that cache file. loadImage builds the cache file name from the URL and returns early when
 * the cache or the assets can serve the image. Otherwise it runs downloadBitmap, either on a new
 * thread or inline. downloadBitmap reports the outcome to an optional Handler as a
 * LOADING_IMAGE_SUCCESS or LOADING_IMAGE_ERROR message, so a threaded caller receives its bitmap
 * only through that message.
 */
package com.meldavo.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.meldavo.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class LoadImageService {

    /**
     * These are the message codes sent to the handler. A success message also carries the bitmap
     * in obj, the caller's id in arg1 and the URL in its data Bundle under "url".
     */
    public static final int LOADING_IMAGE_SUCCESS = 102;
    public static final int LOADING_IMAGE_ERROR = 101;

    public static Bitmap loadImage(final Context context, final String imageUrl, final Handler mHandler, final int id, boolean inThread) {

        Bitmap value = null;

        if (imageUrl == null) {

            return value;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl("file://" + imageUrl).toLowerCase();

        String imageFileName = imageUrl;

        imageFileName = imageFileName.replace("?", "");
        imageFileName = imageFileName.replace("%", "");
        imageFileName = imageFileName.replace(":", "");
        imageFileName = imageFileName + "." + extension.toLowerCase();

        // cached copy in the private images folder
        File imagesDir = context.getDir("images", Context.MODE_PRIVATE);
        File imageFile = new File(imagesDir, imageFileName);

        // Names whose canonical path would escape the images folder are rejected and yield null.
        if (!isWithin(imagesDir, imageFile)) {
            return value;
        }

        try {
            // first check if file exists
            if (imageFile.exists()) {
                // A zero-length file is treated as a failed earlier download and deleted, so the
                // download below replaces it.
                if (imageFile.length() > 0) {
                    return getBitmapFromFile(imageFile);
                } else {
                    imageFile.delete();
                }
            } else {
                // check if image exists in the assets folder
                String fileName = imageFileName.substring(imageFileName.lastIndexOf("/") + 1);
                // The name's first character is skipped, and the asset folder before the last
                // slash is listed. binarySearch gives a defined result only when that listing is
                // sorted.
                String[] assetFileNames = context.getAssets().list(imageFileName.substring(1, imageFileName.lastIndexOf("/")));
                if (Arrays.binarySearch(assetFileNames, fileName) >= 0) {
                    return getBitmapFromPath(context, imageFileName.substring(1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        final File privateFile = imageFile;

        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                downloadBitmap(context, privateFile, imageUrl, mHandler, id);
            }
        };

        // With inThread set, the method returns null at once and the bitmap arrives only through
        // mHandler.
        if (inThread) {
            new Thread(downloadTask).start();
        } else {
            value = downloadBitmap(context, privateFile, imageUrl, mHandler, id);
        }

        return value;

    }

    public static Bitmap downloadBitmap(Context context, File imageFile, String imageUrl, Handler mHandler, int id) {

        Bitmap value = null;

        try {
            // Parent folders are created first because the cache name can contain slashes.
            imageFile.getParentFile().mkdirs();
            // Without Wi-Fi or mobile data no copy is made. The decode below then reads whatever
            // file is already there and yields null when there is none.
            if (Utils.isWifiConnected(context) || Utils.is3GConnected(context)) {

                HttpsNetworkManager.copyUrlToFile(imageUrl, imageFile);

            }

            value = getBitmapFromFile(imageFile);

            // A file that does not decode is deleted, so a later call starts the download again
            // instead of rereading bad bytes.
            if (value == null) {
                imageFile.delete();
                value = null;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOADING_IMAGE_ERROR);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = LOADING_IMAGE_SUCCESS;
                msg.obj = value;
                msg.arg1 = id;
                Bundle b = new Bundle();
                b.putString("url", imageUrl);
                msg.setData(b);
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            // Any exception also removes the partly written file before the error is reported.
            imageFile.delete();

            if (mHandler != null) {
                mHandler.sendEmptyMessage(LOADING_IMAGE_ERROR);
            }

        }

        return value;
    }

    private static Bitmap getBitmapFromPath(Context context, String imageFile) {

        Bitmap value = null;

        try {
            value = BitmapFactory.decodeStream(context.getAssets().open(imageFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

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

    private static Bitmap getBitmapFromFile(File imageFile) {

        Bitmap value = null;

        try {
            value = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

}
