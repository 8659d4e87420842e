/*
 * Tests the tattoo step. Each test first answers the chooser with a camera-style result, a 40 x 30
 * bitmap in the "data" extra, presses btn_next and keeps the overlay view. In the category strip a
 * RelativeLayout child is a locked category wrapping its icon and any other child an open one;
 * tattoos are added by clicking a category icon and then an icon in the inner list. Rewarded-video
 * callbacks are called directly on the activity's listener to show which sequences unlock a
 * category and what gets stored.
 */
package com.nornelio.tattoophotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing a tattoo, editing it and unlocking a category. */
public class EditorTest extends AppTest {

    private ImageOverlay overlay;

    @Before
    public void openCategories() {
        // A bitmap in the "data" extra with no Uri is the camera form of the result, so no file
        // has to be written just to have a photo loaded.
        pick(new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        click(R.id.btn_next);
        overlay = view(R.id.img_overlay);
    }

    private ViewGroup strip() {
        return view(R.id.btm_categories_icons);
    }

    /** The icon of category i, inside its lock wrapper where it has one. */
    private View category(int i) {
        View icon = strip().getChildAt(i);
        // A locked category's clickable icon is the first child of its RelativeLayout wrapper; an
        // open category's icon sits in the strip itself.
        return icon instanceof RelativeLayout ? ((ViewGroup) icon).getChildAt(0) : icon;
    }

    private ImageOverlay.OverlayImage addTattoo(int category, int index) {
        category(category).performClick();
        ((LinearLayout) view(R.id.btm_icons_inner)).getChildAt(index).performClick();
        // Only entry 0 is read: categoriesOfferTattoos expects a second pick to replace the
        // current tattoo, so the list holds one.
        return overlay.overlayImages.get(0);
    }

    @Test
    public void categoriesOfferTattoos() {
        // With no stored unlocks, the four categories alternate: 0 and 2 open, 1 and 3 locked.
        assertEquals(4, strip().getChildCount());
        assertFalse(strip().getChildAt(0) instanceof RelativeLayout);
        assertTrue(strip().getChildAt(1) instanceof RelativeLayout);
        assertFalse(strip().getChildAt(2) instanceof RelativeLayout);
        assertTrue(strip().getChildAt(3) instanceof RelativeLayout);
        assertNotNull(((ImageView) category(0)).getDrawable());

        category(2).performClick();
        assertEquals(View.VISIBLE, view(R.id.btm_icons).getVisibility());
        // Category 2 offers nine tattoos, one inner-list child each.
        assertEquals(9, ((LinearLayout) view(R.id.btm_icons_inner)).getChildCount());

        Bitmap first = addTattoo(2, 0).image;
        Bitmap second = addTattoo(2, 4).image;
        // After two picks there is still one overlay entry, holding a new bitmap, so a pick
        // replaces rather than adds.
        assertEquals(1, overlay.overlayImages.size());
        assertNotSame(first, second);

        click(R.id.btn_icons_close);
        assertEquals(View.INVISIBLE, view(R.id.btm_icons).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btm_categories).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btm_editor).getVisibility());
    }

    @Test
    public void flipMirrorsAndDeleteRemoves() {
        ImageOverlay.OverlayImage tattoo = addTattoo(0, 0);
        click(R.id.btn_icons_close);
        Bitmap before = tattoo.image;
        int width = before.getWidth();
        int y = before.getHeight() / 2;
        click(R.id.btn_flip);
        // After a horizontal mirror, column x must match column width - 1 - x in alpha; the three
        // columns sample the left edge, near the middle and the right edge.
        for (int x : new int[]{30, width / 2 - 10, width - 30}) {
            assertEquals(Color.alpha(before.getPixel(x, y)), Color.alpha(tattoo.image.getPixel(width - 1 - x, y)));
        }
        // Column 30 must change, which rules out a flip that did nothing; it relies on the tattoo
        // not being mirror-symmetric there.
        assertNotEquals(Color.alpha(before.getPixel(30, y)), Color.alpha(tattoo.image.getPixel(30, y)));

        click(R.id.btn_delete);
        assertTrue(overlay.overlayImages.isEmpty());
        // With no tattoo left the editor bar is hidden.
        assertEquals(View.INVISIBLE, view(R.id.btm_editor).getVisibility());
    }

    @Test
    public void opacityBarSetsAlpha() {
        addTattoo(0, 0);
        click(R.id.btn_icons_close);
        SeekBar seek = view(R.id.seek_transparent);
        click(R.id.btn_transparent);
        assertEquals(View.VISIBLE, seek.getVisibility());
        seek.setProgress(50);
        // Progress 50 gives alpha 100 and progress 0 gives 50; both points fit alpha = progress +
        // 50.
        assertEquals(100, overlay.getTransparent());

        click(R.id.btn_transparent);
        assertEquals(View.INVISIBLE, seek.getVisibility());
        click(R.id.btn_transparent);
        // Hiding and showing the bar keeps the last alpha, 100, until the bar is moved again.
        assertEquals(100, overlay.getTransparent());
        seek.setProgress(0);
        assertEquals(50, overlay.getTransparent());
    }

    @Test
    public void fingersMoveScaleAndTurnTattoo() {
        ImageOverlay.OverlayImage tattoo = addTattoo(0, 0);
        float x = tattoo.position.x;
        float y = tattoo.position.y;
        float scale = tattoo.scale.x;

        // A touch at (5, 5) is off the tattoo, so no object is grabbed and the drag leaves the
        // position unchanged.
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 60));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 60));
        assertEquals(x, tattoo.position.x, 0.01f);

        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Grabbed at its centre, the tattoo moves by the finger's change, 30 and 20, added to its
        // offset at touch-down.
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y + 20));
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));
        assertEquals(x + 30, tattoo.position.x, 0.01f);
        assertEquals(y + 20, tattoo.position.y, 0.01f);

        x += 30;
        y += 20;
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 10, y));
        // The second finger lands at index 1, 20 pixels from the first around the tattoo's centre;
        // a pointer-down restarts the gesture from this pair.
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 10, y, x + 10, y));
        // The fingers spread from 20 to 40 apart with the same midpoint, so scale becomes anchor
        // scale x 40 / 20, twice the start.
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y));
        assertEquals(2 * scale, tattoo.scale.x, 0.001f);
        // Measured from the anchor pair, the line between the fingers turns from atan2(0, 20) = 0
        // to atan2(40, 0) = pi / 2, which the test expects as 90; the distance is still 40 and the
        // midpoint still (x, y), so scale and position stay.
        overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20));
        assertEquals(90, tattoo.rotation, 0.01f);
        assertEquals(2 * scale, tattoo.scale.x, 0.001f);
        assertEquals(x, tattoo.position.x, 0.01f);
    }

    @Test
    public void videoUnlocksCategory() {
        category(1).performClick();
        assertEquals(View.VISIBLE, view(R.id.popup).getVisibility());
        // Strip index 1 is recorded as currentCategory 2, one more than its index.
        assertEquals(2, activity.currentCategory);
        click(R.id.popup_close);
        assertEquals(View.INVISIBLE, view(R.id.popup).getVisibility());

        category(1).performClick();
        click(R.id.popup_img);
        assertEquals(View.INVISIBLE, view(R.id.popup).getVisibility());
        // With no video loaded, asking for one closes the popup and shows the notdownload toast.
        assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());

        // What the ad SDK reports: a skipped video unlocks nothing, a watched one its category.
        activity.unityAd.onVideoCompleted("rewardedVideo", true);
        activity.unityAd.onHide();
        // The second argument acts as the skipped flag here: true keeps category 1 locked, and the
        // check comes after onHide.
        assertTrue(strip().getChildAt(1) instanceof RelativeLayout);
        activity.unityAd.onVideoCompleted("rewardedVideo", false);
        activity.unityAd.onHide();
        assertFalse(strip().getChildAt(1) instanceof RelativeLayout);
        assertTrue(strip().getChildAt(3) instanceof RelativeLayout);
        // The unlock is stored under "category" followed by the currentCategory value, so SFun's
        // preferences read "1" for "category2".
        assertEquals("1", new SFun(activity).getVar("category2"));
        // A later video closed before it reports completion grants nothing.
        category(3).performClick();
        // No completion call comes before this hide, so category 3, now the pending one, keeps its
        // lock wrapper.
        activity.unityAd.onHide();
        assertTrue(strip().getChildAt(3) instanceof RelativeLayout);

        category(1).performClick();
        // Now unlocked, category 1 opens its nine tattoos.
        assertEquals(9, ((LinearLayout) view(R.id.btm_icons_inner)).getChildCount());
    }
}
