package cn.galrafen.cmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the app writes its pictures, and writing a bitmap there as PNG.
 */
public class FileUtils {

    private static FileUtils instance;

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * The file fileName in the folder dirName of the app's cache, the folder made if missing.
     */
    public static File createDiskCacheDir(Context context, String dirName, String fileName) {
        File dir = new File(context.getCacheDir(), dirName);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Writes the bitmap as PNG named name: type 0 a share file (external cache, "share"), 1 a
     * signature (files, "sign"), 2 a thumbnail (files, "thumb"), 3 a download (DCIM/CMaker on
     * the shared storage). Returns the file, or null when nothing could be written.
     */
    public File bitmapToFile(Context context, Bitmap bitmap, String name, int type) {
        if (bitmap == null) {
            return null;
        }
        File dir;
        switch (type) {
            case 0:
                File cache = context.getExternalCacheDir();
                dir = new File(cache != null ? cache : context.getCacheDir(), "share");
                break;
            case 1:
                dir = new File(context.getFilesDir(), "sign");
                break;
            case 2:
                dir = new File(context.getFilesDir(), "thumb");
                break;
            default:
                dir = new File(Environment.getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM + File.separator + "CMaker");
                break;
        }
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
