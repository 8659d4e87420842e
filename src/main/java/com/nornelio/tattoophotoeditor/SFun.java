package com.nornelio.tattoophotoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Shared helpers: the file behind a picked photo, its orientation, bitmaps sampled down to a size,
 * and variables kept across restarts.
 */
public class SFun {

    private SharedPreferences preferences;

    public SFun(Context context) {
        // One preferences file named after the package backs every SFun, so values written by any
        // instance outlast restarts and are seen by all.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The file path behind a content, file or schemeless Uri; null when it has none.
     */
    public String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();

        if ("content".equalsIgnoreCase(scheme)) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // getColumnIndex gives -1 when the provider has no such column, and moveToFirst is
                // false for an empty result; either way the answer is null.
                int column = cursor.getColumnIndex(projection[0]);
                return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
            } finally {
                cursor.close();
            }
        }

        // A Uri without a scheme is taken as a bare file path; any other scheme has no file behind
        // it.
        return scheme == null || "file".equalsIgnoreCase(scheme) ? uri.getPath() : null;
    }

    /**
     * The degrees the file's EXIF orientation asks the photo to be turned by; 0 when it has none or
     * can't be read.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        if (imagePath == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations land here too, so a mirrored photo is shown
                // without a turn.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns no pixels and only fills outWidth and
        // outHeight; an unreadable file leaves them at -1.
        BitmapFactory.decodeFile(path, options);
        // This also clears inJustDecodeBounds; without that the second decode would again return
        // no pixels.
        setSampleSize(options, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        setSampleSize(options, reqWidth, reqHeight);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size, e.g. 4 for a
     * 4000 x 3000 photo and a 1080 x 720 request.
     */
    private void setSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Halving stops before either side drops below its request, e.g. 4000 / 8 = 500 < 1080, so
        // 4. A width of -1 from an unreadable file keeps the size at 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }

    public void setVar(String name, String value) {
        // apply writes to disk in the background, but a getVar straight after already sees the new
        // value.
        preferences.edit().putString(name, value).apply();
    }

    /**
     * The stored value, or "" when it was never set.
     */
    public String getVar(String name) {
        return preferences.getString(name, "");
    }
}
