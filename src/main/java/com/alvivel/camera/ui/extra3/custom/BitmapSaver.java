/*
 * Compresses a Bitmap to JPEG and writes the bytes to a file, returning the absolute path written
 * or an empty string if anything fails. saveBitmap and saveBitmapAs both go through compressToJpeg
 * and then writeBytesToFile. saveBitmap passes an empty folder, which selects a per-day folder
 * under external storage.
 */
package com.alvivel.camera.ui.extra3.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapSaver {

    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        return saveBitmapAs(context, "", name, bitmap);
    }

    public static String saveBitmapAs(Context context, String folder,
                                      String filePath, Bitmap bitmap) {
        byte[] datas = compressToJpeg(bitmap);
        return writeBytesToFile(context, folder, filePath, datas);
    }

    public static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100, and the whole encoded image is held in memory before writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static String writeBytesToFile(Context context, String folder,
                                          String fileName, byte[] content) {
        String result = "";
        FileOutputStream fileOutputStream = null;
        String writtenPath = "";
        // Only builds the day-stamp folder name used when no folder is given.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date();
        String currTime = format.format(date);
        try {
            // A null, empty or whitespace-only folder falls back to
            // MiniSportCam/HeadIcon/<yyyyMMdd>/ under external storage.
            if (folder == null || folder.trim().length() == 0) {
                folder = Environment.getExternalStorageDirectory() + "/MiniSportCam/HeadIcon/" + currTime + "/";
            }
            File dir = new File(folder);
            if (!dir.exists()) {
                // If the folders can't be made, the FileOutputStream constructor throws and the
                // method returns an empty string.
                dir.mkdirs();
            }
            // String concatenation turns a null fileName into a file named null.
            String vFilePath = new File(folder, "" + fileName).getAbsolutePath();
            fileOutputStream = new FileOutputStream(new File(folder, ""
                    + fileName));
            fileOutputStream.write(content);
            // Set only after the write succeeds, so any exception before this leaves the empty
            // string.
            writtenPath = vFilePath;
        } catch (Exception e) {
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                // Reached only if close does not throw, so an IOException on close returns an
                // empty string even after the bytes were written.
                result = writtenPath;
            } catch (IOException e) {

            }
        }
        return result;
    }

}
