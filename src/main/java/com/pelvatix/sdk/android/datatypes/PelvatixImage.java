package com.pelvatix.sdk.android.datatypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvatix.sdk.android.PelvatixSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * A representation of image fetched from Pelvatix, which
 * is primarily available as file on disk.
 */
public class PelvatixImage implements Parcelable {

    /**
     * A parcelled image keeps the cache path from the sender, so the file is resolved against that
     * directory, not the receiver's context.
     */
    public static final Creator<PelvatixImage> CREATOR = new Creator<PelvatixImage>() {
        @Override
        public PelvatixImage createFromParcel(Parcel parcel) {
            return new PelvatixImage(parcel);
        }

        @Override
        public PelvatixImage[] newArray(int size) {
            return new PelvatixImage[size];
        }
    };

    private static final Logger LOG = PelvatixSDK.getLogger(PelvatixImage.class);

    private final long imageId;
    private final String cacheDir;
    /**
     * Holds only the most recent failure and is never cleared by a later success.
     */
    private Throwable lastThrownError;

    /**
     * Creates a representation of image which is expected to be saved as file
     * by the interested party before creation of this object.
     *
     * @param context Context associated with caching location of image (Default is CacheDir)
     * @param imageId identifier of the image on Pelvatix.
     */
    public PelvatixImage(Context context, long imageId) {
        this.cacheDir = getCacheDir(context);
        this.imageId = imageId;
    }

    public long getImageId() {
        return imageId;
    }

    /**
     * @return true if image file is present for this object and false otherwise.
     */
    public boolean fileExists() {
        final File cachedImageFile = new File(getFilePath());
        return cachedImageFile.exists();
    }

    /**
     * Provides decoded bitmap image for the file associated with this instance.
     *
     * @return Decoded bitmap image.
     */
    public Bitmap asBitmap() {
        // Returns null if the file is missing or cannot be decoded; it can also throw
        // OutOfMemoryError.
        return BitmapFactory.decodeFile(getFilePath());
    }

    /**
     * Provides decoded bitmap image for the file associated with this instance.
     * This method is safe to use even when is not possible to decode
     * image due to out of memory or image file being absent.
     *
     * @return Decoded bitmap image or null if image could not be decoded.
     */
    public Bitmap tryAsBitmap() {
        Bitmap result = null;
        try {
            result = asBitmap();
        } catch (OutOfMemoryError e) {
            this.lastThrownError = e;
            LOG.error(e.toString());
        }

        return result;
    }

    /**
     * Provides path to the file containing this image.
     *
     * @return Absolute file path to the image file.
     */
    public String getFilePath() {
        return getFilePath(cacheDir, imageId);
    }

    public FileInputStream getFileInputStream() {
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(getFilePath());
        } catch (FileNotFoundException e) {
            LOG.error("Image file not found. Thrown exception: " + e);

            // Returns null instead of throwing; the caller must check and must close the stream.
            inputStream = null;
            lastThrownError = e;
        }

        return inputStream;
    }

    /**
     * Provides the Throwable from last error which occurred
     * within this instance.
     *
     * @return Throwable which occurred as last error or null
     * if no error occurred, for example when file existed
     * and content was correctly provided.
     */
    public Throwable getLastThrownError() {
        return lastThrownError;
    }

    /**
     * Saves provided image data as image file in the cache dir
     * and provides absolute file path to the saved file.
     *
     * @param context Context relative to whom the cache dir would be determined.
     * @param imageId unique identifier of the image.
     * @param bytes   content for image to-be-saved on disk.
     * @return absolute path to the saved file on disk.
     * @throws java.io.IOException In case of any IO-error thrown as exception
     *                             in the context of provided content.
     */
    public static String writeImageFile(Context context, byte[] bytes, long imageId) throws IOException {
        final String cacheDir = getCacheDir(context);
        final String filePath = getFilePath(cacheDir, imageId);
        // Overwrites any existing file for the same id. If write throws, close is skipped and the
        // stream is left open.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        fileOutputStream.write(bytes, 0, bytes.length);
        fileOutputStream.close();

        return filePath;
    }

    static String getImageFileName(long imageId) {
        // The name depends only on the id, so equal ids share one cache file across instances.
        return String.format("bpimg_%d", imageId);
    }

    static String getFilePath(String cacheDir, long imageId) {
        return cacheDir + File.separator + getImageFileName(imageId);
    }

    static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    //region Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written before imageId; the Parcel constructor reads in the same order.
        parcel.writeString(cacheDir);
        parcel.writeLong(imageId);
    }

    private PelvatixImage(Parcel source) {
        this.cacheDir = source.readString();
        this.imageId = source.readLong();
    }
    //endregion
}
