package com.obnelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import com.obtalio.tbcommon.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a view as a picture (the posters of a post or a group activity).
 */
public class ImageUtils {

    /**
     * Draws the view into a JPEG named fileName in the app's pictures folder and tells the media
     * scanner about it, so the gallery lists it. Returns the file, or null when the view has no
     * size yet or the file cannot be written. It may run on a worker thread.
     */
    public static File viewSaveToImage(Context context, View view, String fileName) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no transparency: transparent parts come out white, not black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        File dir = FileUtils.getExternalFilesDir(context, Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            bitmap.recycle();
            return null;
        }
        File file = new File(dir, fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return file;
    }
}
