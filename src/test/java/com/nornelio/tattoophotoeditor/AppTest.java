/*
 * Base for the Robolectric tests: before each test it starts whichever activity the package's
 * launch intent names and keeps its controller and instance for subclasses. The helpers drive the
 * UI as a user would. click() performs a view's click and then drains the main looper, so posted
 * work has run before the test looks. pick() goes from the menu to the gallery chooser and answers
 * it with the given result. jpeg() writes a two-colour file whose halves show which way a photo
 * was turned. touch() builds events with any number of pointers.
 */
package com.nornelio.tattoophotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, and does what a user does: clicks, picks and touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<? extends MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken from the launch intent rather than named here, so a launcher that
        // points at a subclass of MainActivity is still the one tested; asSubclass throws
        // ClassCastException if the launcher names anything else.
        Class<? extends MainActivity> main = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out before any test runs.
        controller = Robolectric.buildActivity(main, launcher).setup();
        activity = controller.get();
    }

    /**
     * The cast is unchecked: the caller picks the view type by the variable it assigns to, and a
     * wrong type fails with ClassCastException at that assignment, not here.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        return (V) activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        // Without draining, work the click posts to the main looper would still be queued when the
        // next assertion runs.
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the chooser from btn_gallery, with the permission granted, and answers it with data. */
    protected void pick(Intent data) {
        // With the permission granted first, btn_gallery goes straight to the chooser instead of
        // the permission request that galleryAsksForPermission tests.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.button1_start);
        click(R.id.btn_gallery);
        // This takes the recorded start off the list, so each pick answers the chooser it just
        // opened; receiveResult needs that same intent to find the matching request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
        idle();
    }

    /** A JPEG whose left half is red and right half blue. */
    protected Uri jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The rectangle's right edge is exclusive, so for width 40 columns 0 to 19 are red and 20
        // to 39 blue.
        canvas.drawRect(0, 0, width / 2, height, red);
        // The name is fixed, so a second call in one test overwrites the first file.
        File file = new File(activity.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** A touch with one pointer for each x, y pair. */
    protected static MotionEvent touch(int action, float... xy) {
        // A trailing odd coordinate is dropped: five floats give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal their indexes, so an action carrying pointer index 1 refers to the
        // second x, y pair.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
