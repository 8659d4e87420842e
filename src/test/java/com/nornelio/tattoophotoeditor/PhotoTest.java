/*
 * Tests loading a photo in both forms the chooser answers with, a file Uri or a camera bitmap in
 * the "data" extra, the permission request in front of the gallery, and the save and share steps
 * reached through btn_next and btn_accept. Results are read off the views: photo() unwraps the
 * bitmap img_photo shows, and saved or shared files are decoded back to check size and colour.
 */
package com.nornelio.tattoophotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Loading a photo, saving and sharing the result. */
public class PhotoTest extends AppTest {

    private Bitmap photo() {
        // Throws ClassCastException if img_photo holds anything but a BitmapDrawable, e.g. before
        // a pick.
        return ((BitmapDrawable) ((ImageView) view(R.id.img_photo)).getDrawable()).getBitmap();
    }

    private Bitmap camera() {
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Green makes the photo easy to find in the saved picture later.
        thumbnail.eraseColor(Color.GREEN);
        pick(new Intent().putExtra("data", thumbnail));
        return thumbnail;
    }

    @Test
    public void galleryPhotoIsSampledAndTurnedUpright() throws Exception {
        // 1600 x 1000 on a 320 x 470 display samples down by 2; EXIF asks for a quarter turn.
        Uri uri = jpeg(1600, 1000);
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        pick(new Intent().setData(uri));
        Bitmap photo = photo();
        assertEquals(500, photo.getWidth());
        // Sampled by 2 the file becomes 800 x 500, and a quarter turn swaps the sides to 500 x
        // 800; a factor of 4 would give 400 x 250, below the display on one side.
        assertEquals(800, photo.getHeight());
        // The red left half of the file is now on top.
        assertTrue(Color.red(photo.getPixel(250, 100)) > 200 && Color.blue(photo.getPixel(250, 100)) < 60);
        assertTrue(Color.blue(photo.getPixel(250, 700)) > 200 && Color.red(photo.getPixel(250, 700)) < 60);
        assertEquals(View.VISIBLE, view(R.id.btn_next).getVisibility());
        // Resuming after the chooser leaves the picked photo as it is.
        controller.pause().resume();
        // The same bitmap object after resume shows the photo was not decoded again.
        assertSame(photo, photo());
    }

    @Test
    public void cameraShowsThumbnailAndCancelClearsPendingLoad() {
        Bitmap thumbnail = camera();
        // The camera bitmap is shown as given, the same object, with no sampling.
        assertSame(thumbnail, photo());
        assertEquals(View.VISIBLE, view(R.id.btn_next).getVisibility());

        // The permission granted by pick() lets this click open the chooser at once.
        click(R.id.btn_gallery);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).resume();
        // Cancelling the chooser must leave the "loadimage" flag false in saved state.
        assertFalse(state.getBoolean("loadimage"));
    }

    @Test
    public void galleryAsksForPermission() {
        click(R.id.button1_start);
        click(R.id.btn_gallery);
        // Without the permission the click asks for READ_EXTERNAL_STORAGE instead of opening the
        // chooser.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so that any activity started by the denied answer would show up below.
        shadowOf(activity).clearNextStartedActivities();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

        activity.onRequestPermissionsResult(activity.REQUEST_READ, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        // A denial shows the permission_notgranted toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(activity.REQUEST_READ, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant opens the chooser that the click was after.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void saveWritesRenderedPicture() {
        camera();
        click(R.id.btn_next);
        click(R.id.btn_accept);
        // Camera, next and accept lead to the share bar.
        assertEquals(View.VISIBLE, view(R.id.btm_share).getVisibility());
        click(R.id.btn_save);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        // Taking listFiles()[0] assumes the folder holds only the file this test saved.
        Bitmap saved = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
        View share = view(R.id.share_layout);
        assertEquals(share.getWidth(), saved.getWidth());
        // The saved JPEG has share_layout's size, not the photo's 40 x 30, so the view is rendered
        // as laid out.
        assertEquals(share.getHeight(), saved.getHeight());
        // The green photo fills the middle.
        assertTrue(Color.green(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 200);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsPictureAndTextToOtherApps() throws Exception {
        camera();
        click(R.id.btn_next);
        click(R.id.btn_accept);
        click(R.id.btn_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_link)));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri means the picture goes out through a provider rather than as a file path.
        assertEquals("content", picture.getScheme());
        // Opening the Uri through the content resolver and decoding it proves the provider serves
        // the JPEG written to the cache.
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(picture)));
    }
}
