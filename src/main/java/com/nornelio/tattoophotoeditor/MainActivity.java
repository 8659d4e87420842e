/*
 * Hosts the start menu, the photo editor fragment and the ads, and handles clicks by view id in
 * onClick. Loading a photo runs from the gallery button through requestPermission, then
 * openImageIntent either at once or from onRequestPermissionsResult, then onActivityResult,
 * setImage and checkPhoto, which hands the bitmap to the editor. isLoadImage marks that a chooser
 * was opened and its result is still wanted; back and btn_next clear it. Saving and sharing use
 * share_bitmap, which btn_accept takes from the editor's finished image.
 */
package com.nornelio.tattoophotoeditor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements UnityAd.UnityAdCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    private GAdv adv;
    public UnityAd unityAd;

    /**
     * Set in onCreate so other classes can reach the running activity through GetInstance; it is
     * null before the first onCreate.
     */
    public static MainActivity instance;

    /**
     * Counts showAd calls, so the interstitial is offered on every second one.
     */
    private int countGames = 0;

    public SFun sFun;
    private Share shareAll;

    private PhotoEditorFragment photoEditor;

    public int displayW;
    public int displayH;

    private int choose = 0;

    public int currentCategory = 0;

    private Bitmap share_bitmap = null;

    private final int REQUEST_CAM = 8;

    private Uri selectedImage = null;

    private boolean isLoadImage = false;

    public static MainActivity GetInstance() {
        return instance;
    }

    public final int REQUEST_CAMERA = 1;
    public final int REQUEST_WRITE = 2;
    public final int REQUEST_READ = 3;
    public final int REQUEST_RECORD = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so these come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // GAdv looks up the banner view, so it can only be built after the layout is inflated.
        adv = new GAdv(this);

        sFun = new SFun(this);

        shareAll = new Share(this);

        unityAd = new UnityAd(this);
        unityAd.setCallback(this);

        instance = this;

        photoEditor = ((PhotoEditorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.editor));

        setSizes();
        setTexts();
    }

    private void setSizes() {

        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

    }

    private void setTexts() {

    }

    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.button1_start:
                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                photoEditor.startEditor();
                showAd();
                break;
            case R.id.button2_more:
                try {
                    // Opens the publisher search in the Play Store app, falling back to the web
                    // page when no app handles market links.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Sample+Studio")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
                }
                break;


            case R.id.btn_accept:
                // Keeps the finished image so the save and share buttons can use it later.
                share_bitmap = photoEditor.showEnd();
                break;
            case R.id.btn_gallery:
                // Opens the chooser at once when access is already granted; otherwise it opens
                // from onRequestPermissionsResult once the user allows it.
                if (requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ)) resultRequest(REQUEST_READ);
                break;
            case R.id.btn_save:
                if (requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE)) resultRequest(REQUEST_WRITE);
                break;
            case R.id.btn_share:
                String text = getString(R.string.iplay)
                        + " "
                        + getString(R.string.inapp)
                        + " "
                        + getString(R.string.app_name)
                        + " "
                        + getString(R.string.hash)
                        + " "
                        + getString(R.string.share_link);
                shareAll.shareButtons(share_bitmap, text);
                break;
            case R.id.btn_next:
                photoEditor.showEditor();
                isLoadImage = false;
                showAd();
                break;
            case R.id.popup_img:
                findViewById(R.id.popup).setVisibility(View.INVISIBLE);
                unityAd.show();
                break;
            case R.id.popup_close:
                findViewById(R.id.popup).setVisibility(View.INVISIBLE);
                break;
            case R.id.back:
                backButton();
                break;

        }
    }

    public void showAd() {
        // Shows on even counts: calls 1, 3 and 5 (counts 0, 2 and 4) offer an ad, and calls 2 and
        // 4 do not. An ad that has not loaded yet is skipped but still counted.
        if (countGames % 2 == 0) {

            adv.showAD();

        }
        countGames++;
    }


    /**
     * Returns to the menu and drops the picked photo and the result image, so a later onResume has
     * nothing to reload.
     */
    private void backButton() {
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
        findViewById(R.id.popup).setVisibility(View.INVISIBLE);
        share_bitmap = null;
        selectedImage = null;
        uploadedImage = null;
        isLoadImage = false;
        showAd();
    }

    private void openImageIntent() {
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // The chooser lists apps for ACTION_GET_CONTENT and adds the camera as an extra choice.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE,
                getString(R.string.selectimg));

        Intent[] intentArray = {captureIntent};
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, REQUEST_CAM);

        // Set after launching, so the result is passed on to the editor when it arrives.
        isLoadImage = true;

    }

    private Bitmap uploadedImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CAM:

                    // A picked file arrives as a Uri; a camera capture without an output file
                    // arrives only as a small bitmap in the extras under data.
                    if (data.getData() != null) {

                        selectedImage = data.getData();
                        setImage();

                    } else {

                        uploadedImage = (Bitmap) data.getExtras().get("data");
                        checkPhoto();
                    }

                    break;

            }

        } else {

            // A cancelled pick clears the flag, so checkPhoto ignores any image that is still
            // held.
            isLoadImage = false;
        }

    }

    private void setImage() {
        String picturePath;
        if (selectedImage != null) {

            picturePath = sFun.getPath(this, selectedImage);

            // Rotation angle from sFun for this photo; at 90, an 800x600 decode becomes 600x800
            // below.
            int rotate = sFun.getCameraPhotoOrientation(this, selectedImage,
                    picturePath);

            Matrix matrix = new Matrix();

            matrix.postRotate(rotate);

            // Decoded with the display size as the target; a null result skips the rotation and
            // leaves the editor without an image.
            uploadedImage = sFun.decodeSampledBitmapFromUri(picturePath,
                    displayW, displayH);

            if (uploadedImage != null) {
                uploadedImage = Bitmap.createBitmap(uploadedImage, 0, 0,
                        uploadedImage.getWidth(), uploadedImage.getHeight(),
                        matrix, true);
            }

            checkPhoto();

        } else if (uploadedImage != null) {
            checkPhoto();
        }
    }

    private void checkPhoto() {

        // Acts only while a pick is pending, so resuming after back or btn_next does not reopen
        // the editor.
        if (isLoadImage) {

            findViewById(R.id.menu).setVisibility(View.INVISIBLE);

            photoEditor.startEditor();

            if (uploadedImage != null) {

                photoEditor.setImage(uploadedImage);
                photoEditor.showNext();

            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the Uri as text together with the pending flag, so a recreated activity can
        // decode the same photo in onResume.
        outState.putString("image", String.valueOf(selectedImage));
        outState.putBoolean("loadimage", isLoadImage);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        choose = savedInstanceState.getInt("choose");

        selectedImage = Uri.parse(savedInstanceState.getString("image"));
        isLoadImage = savedInstanceState.getBoolean("loadimage");

    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult already hands a fresh pick to the editor; this loads one only while no
        // image is held, as after a restart. With nothing pending it does nothing.
        if (uploadedImage == null) setImage();
        unityAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // An invisible menu means the editor is showing, so back returns to the menu instead of
        // leaving the activity.
        if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) {
            backButton();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks only the first permission in pem. It returns true when that permission is already
     * granted; otherwise it starts the system request and returns false, and the work continues in
     * onRequestPermissionsResult with the same req code.
     */
    public boolean requestPermission(String pem[], int req) {

        boolean perm = false;

        if (ActivityCompat.checkSelfPermission(this, pem[0])
                == PackageManager.PERMISSION_GRANTED) {

            perm = true;

        } else {

            ActivityCompat.requestPermissions(this, pem, req);

        }

        return perm;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_WRITE
                || requestCode == REQUEST_READ || requestCode == REQUEST_RECORD) {

            // An empty grantResults, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                resultRequest(requestCode);
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
            }

        } else {

            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }

    }

    /**
     * Runs the action that needed the permission: saving share_bitmap for REQUEST_WRITE, or
     * opening the image chooser for REQUEST_READ; other codes do nothing.
     */
    public void resultRequest(int requestCode) {

        switch (requestCode) {
            case REQUEST_WRITE:

                shareAll.shareSave(share_bitmap);

                break;

            case REQUEST_READ:

                openImageIntent();

                break;
        }

    }

    /**
     * Called through UnityAdCallback; it marks the current category as unlocked with the value 1
     * and rebuilds the editor's category list so the change shows.
     */
    @Override
    public void onOpenLock() {
        sFun.setVar("category" + currentCategory, "1");
        photoEditor.createCategories();
    }

}
