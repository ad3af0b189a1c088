/*
 * Helpers for caching web images as files and for checking external storage. Both image methods
 * resolve a folder under a root chosen by the image-storage setting. They name the file after the
 * last path segment of the URL, so the existence check finds what the download saved when the
 * download used the "Thumbnail" folder. Downloads return the saved file's absolute path, or an
 * empty string on any failure.
 */
package com.taldatia.utils;

import android.content.Context;
import android.os.Environment;

import com.taldatia.dialogs.DialogSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utils class for storing helper methods.
 */

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /** Root of the image folders: external files when the settings choose 1, else internal files. */
    private static File imageRoot(Context context) {
        // Any setting value other than 1 falls back to the app's internal files directory.
        return DialogSettings.getImageStorage(context) == 1 ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    public static boolean thumbnailImageExistsOnDisk(Context context, String imageUrl) {
        // exit fast
        if (context == null || imageUrl == null || imageUrl.isEmpty()) {
            return false;
        }
        File dir = new File(imageRoot(context).getAbsolutePath() + File.separator + "Thumbnail");
        if (dir.exists()) {
            File file = new File(dir, imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
            Logger.d(TAG, file.getAbsolutePath());
            if (!file.exists()) {
                Logger.d(TAG, "Return FALSE");
                return false;
            } else {
                Logger.d(TAG, "Return TRUE");
                return true;
            }
        } else {
            return false;
        }
    }

    @SuppressWarnings("checkstyle:EmptyBlock")
    public static String downloadAndSaveImageFromWeb(Context context, String imageUrl, String parentFolder) {

        // if imageUrl is null or empty than exit fast
        if (imageUrl == null || imageUrl.isEmpty()) {
            return "";
        }

        // prepare directory for images
        File dir = new File(imageRoot(context).getAbsolutePath() + File.separator + parentFolder);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // shows up later as an IOException when the file is created.
            dir.mkdirs();
        }
        File file = new File(dir, imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
        // An existing file counts as cached and is returned without any network access.
        if (file.isFile()) {
            return file.getAbsolutePath();
        }

        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            // TODO: make int literal Constants
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            connection.setDoInput(true);
            connection.connect();

            // Rejects non-200 responses, missing or non-image content types, and an explicit zero
            // length. An unknown length of -1 still passes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || connection.getContentType() == null
                    || !connection.getContentType().startsWith("image/") || connection.getContentLength() == 0) {
                // Returning here still runs the finally block, which disconnects.
                return "";
            }

            is = connection.getInputStream();
            file.createNewFile();
            os = new FileOutputStream(file);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
            }
            os.flush();

            return file.getAbsolutePath();
        } catch (IOException e) {
            // A file cut off mid-download would pass the isFile check above next time.
            file.delete();
            return "";
        } finally {
            // Each resource is closed in its own try, so a failed close cannot stop the others
            // from being released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount counts as unavailable, as does every
     * other state.
     */
    public static boolean checkExternalStorageAvailable() {
        boolean externalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                externalStorageAvailable = true;
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                break;
            default:
                break;
        }
        return externalStorageAvailable;
    }

}
