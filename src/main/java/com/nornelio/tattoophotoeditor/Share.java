package com.nornelio.tattoophotoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the finished picture to the gallery, or hands it to other apps.
 */
public class Share {

    private Context context;

    public Share(Context context) {
        this.context = context;
    }

    /**
     * Saves the picture as a JPEG in a folder named after the app under the public Pictures folder,
     * and has the media scanner add it to the gallery.
     */
    public void shareSave(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // The millisecond stamp gives each save its own file, so earlier saves are never
        // overwritten.
        File file = new File(dir, "tattoo_" + System.currentTimeMillis() + ".jpg");

        boolean saved = writeJpeg(bitmap, file);
        if (saved) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        // The toast shows either way; only a written file is handed to the scanner.
        Toast.makeText(context, saved ? R.string.saved : R.string.notsaved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the share chooser with the picture, through the app's FileProvider, and the text.
     */
    public void shareButtons(Bitmap bitmap, String text) {
        // Every share reuses this one cache file, so only the latest picture stays.
        File file = new File(context.getCacheDir(), "share.jpg");
        if (!writeJpeg(bitmap, file)) {
            Toast.makeText(context, R.string.notsaved, Toast.LENGTH_SHORT).show();
            return;
        }
        // getUriForFile throws when no provider with this authority covers the cache folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Without this grant the receiving app cannot read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    private boolean writeJpeg(Bitmap bitmap, File file) {
        // The result of mkdirs is not checked; a missing folder makes the stream throw, which
        // gives false.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // The picture is written or not by now; nothing more to do.
                }
            }
        }
    }
}
