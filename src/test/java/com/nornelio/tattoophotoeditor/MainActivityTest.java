/*
 * Checks the menu screen and navigation: what the launch shows, the start button, the more-apps
 * link with its web fallback, the in-app and system back paths, the pressed look of image buttons
 * and how a pending photo survives recreation. Each test starts from the activity AppTest
 * launched. Several save instance state by pausing, saving into a Bundle and resuming, then read
 * the keys the activity wrote.
 */
package com.nornelio.tattoophotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.io.FileOutputStream;

public class MainActivityTest extends AppTest {

    /** Also the README's start command: writes what the screen shows to target/screen.png. */
    @Test
    public void launchShowsMenuOverEditor() throws Exception {
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor));
        assertTrue(view(R.id.adv_bottom) instanceof AdView);
        assertNotNull(activity.unityAd);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture is the full window as
        // rendered.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The tests run in target/.
        FileOutputStream out = new FileOutputStream("screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void startOpensPhotoStep() {
        click(R.id.button1_start);
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btm_photo).getVisibility());
    }

    @Test
    public void moreAppsOpensStoreOrWebLink() {
        click(R.id.button2_more);
        // Robolectric does not check by default that a started intent resolves, so the market:
        // link is simply recorded.
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/search?q=pub:Sample+Studio";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on, only intents with a registered ResolveInfo start; the market: link has
        // none, so the test expects the second start to be the web address the browser entry
        // resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.button2_more);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backReturnsToMenuAndSystemBackLeaves() throws Exception {
        pick(new Intent().setData(jpeg(40, 30)));
        click(R.id.back);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).resume();
        // After back from the photo step the image key holds the literal string "null", not an
        // absent key.
        assertEquals("null", state.getString("image"));

        click(R.id.button1_start);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        // The first system back, from the photo step, returns to the menu without finishing.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second back, from the menu, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageButtonLightensWhilePressed() {
        click(R.id.button1_start);
        ImageView gallery = view(R.id.btn_gallery);
        gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // Pressing tints the drawable with a colour filter; lifting clears it.
        assertNotNull(gallery.getDrawable().getColorFilter());
        gallery.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        idle();
        assertNull(gallery.getDrawable().getColorFilter());
        // The lift also completes the click, which without the permission asks for it with
        // REQUEST_READ.
        assertEquals(activity.REQUEST_READ, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void recreationKeepsPendingPhoto() throws Exception {
        controller.recreate();
        activity = controller.get();
        // Recreated with nothing picked, the activity shows the menu again.
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());

        pick(new Intent().setData(jpeg(40, 30)));
        controller.recreate();
        activity = controller.get();
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertNotNull(((ImageView) view(R.id.img_photo)).getDrawable());
        // After a pick the recreated activity skips the menu and shows the photo and btn_next
        // again.
        assertEquals(View.VISIBLE, view(R.id.btn_next).getVisibility());
    }
}
