package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.FileOutputStream;

public class BitmapUtil {
    public static final String TAG = "BitmapUtil";

    /**
     * Longest side kept for an uploaded image.
     */
    public static final int MAX_SIDE = 1280;

    /**
     * Scales the image at path down in place to MAX_SIDE on its longer side; smaller or unreadable
     * images are left as they are.
     */
    public static void imageCompress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= MAX_SIDE) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        float scale = (float) MAX_SIDE / side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(options.outWidth * scale), Math.round(options.outHeight * scale), true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            scaled.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogHelper.e(TAG, "imageCompress error", e);
        }
    }
}
