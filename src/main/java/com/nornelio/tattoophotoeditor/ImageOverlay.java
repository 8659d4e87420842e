/*
 * Draws a stack of bitmaps over the editor and lets the user drag, pinch-scale and rotate them
 * through MultiTouchController, which calls back into this view to find an image and to read and
 * write its position, uniform scale and angle. overlayImages is kept in drawing order, so later
 * entries appear on top. layerId marks the image that removeImage, flipImage and the transparency
 * methods act on; touch selection and addImage set it, and each of its users checks it against the
 * list bounds first.
 */
package com.nornelio.tattoophotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ImageOverlay extends View implements
		MultiTouchController.MultiTouchObjectCanvas<ImageOverlay.OverlayImage> {
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();

	/**
	 * Index of the current layer; it becomes -1 after the last image is removed, which the bounds
	 * checks treat as no selection.
	 */
	private int layerId = 0;

	private MultiTouchController<OverlayImage> multiTouchController = new MultiTouchController<ImageOverlay.OverlayImage>(
			this);
	public ArrayList<OverlayImage> overlayImages = new ArrayList<ImageOverlay.OverlayImage>();
	private boolean isActive = true;

	public ImageOverlay(Context context) {
		super(context);
	}

	public ImageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hit-tests against each image's axis-aligned bounding box after rotation, so a touch near a
	 * rotated corner can still select it. The loop does not stop at a match, so the highest
	 * matching index, the top-most drawn image, wins and becomes the current layer.
	 */
	@Override
	public OverlayImage getDraggableObjectAtPoint(MultiTouchController.PointInfo pt) {

		int selected = -1;

		for (int i = 0; i < overlayImages.size(); i++) {

			double cos_val = Math.abs(Math.cos(Math
					.toRadians(overlayImages.get(i).rotation)));
			double sin_val = Math.abs(Math.sin(Math
					.toRadians(overlayImages.get(i).rotation)));
			// Extents after rotation: a 100x50 image at scale 1 and 90 degrees gives 50 wide and
			// 100 high; at 45 degrees both come out at about 106.
			double widthRotated = overlayImages.get(i).size.x
					* overlayImages.get(i).scale.x * cos_val
					+ overlayImages.get(i).size.y * overlayImages.get(i).scale.y
					* sin_val;
			double heightRotated = overlayImages.get(i).size.x
					* overlayImages.get(i).scale.x * sin_val
					+ overlayImages.get(i).size.y * overlayImages.get(i).scale.y
					* cos_val;

			float imageCenterX = overlayImages.get(i).position.x;
			float imageCenterY = overlayImages.get(i).position.y;

			if (pt.getX() > imageCenterX - widthRotated / 2
					&& pt.getX() < imageCenterX + widthRotated / 2
					&& pt.getY() > imageCenterY - heightRotated / 2
					&& pt.getY() < imageCenterY + heightRotated / 2) {
				selected = i;
			}
		}

		if (selected >= 0) {
			layerId = selected;
			return overlayImages.get(layerId);
		} else {
			return null;
		}
	}

	@Override
	public void selectObject(OverlayImage obj, MultiTouchController.PointInfo touchPoint) {
	}

	@Override
	public void getPositionAndScale(OverlayImage obj,
			MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// The stored angle is kept in degrees and reported in radians, so 90 becomes about 1.571;
		// only scale.x is passed as the single scale.
		objPosAndScaleOut
				.set(obj.position.x, obj.position.y, true, obj.scale.x, false,
						0, 0, true, (float) ((obj.rotation / 180) * Math.PI));
	}

	@Override
	public boolean setPositionAndScale(OverlayImage obj,
			MultiTouchController.PositionAndScale newObjPosAndScale, MultiTouchController.PointInfo touchPoint) {
		if (obj != null) {
			// One scale is applied to both axes so images never stretch, and the angle is turned
			// back into degrees for onDraw and the hit test.
			obj.scale.x = newObjPosAndScale.getScale();
			obj.scale.y = newObjPosAndScale.getScale();

			obj.position.x = newObjPosAndScale.getXOff();
			obj.position.y = newObjPosAndScale.getYOff();

			obj.rotation = (float) ((newObjPosAndScale.getAngle() * 180) / Math.PI);

			invalidate();
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When inactive, touches are consumed without reaching the controller, so images cannot be
		// moved.
		return isActive ? multiTouchController.onTouchEvent(event) : true;
	}

	public void setActive(boolean val) {
		isActive = val;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < overlayImages.size(); i++) {
			if (overlayImages.get(i) != null) {
				matrix.reset();

				matrix.postTranslate(
						-overlayImages.get(i).size.x * overlayImages.get(i).scale.x
								/ 2,
						-overlayImages.get(i).size.y * overlayImages.get(i).scale.y
								/ 2);

				// Effective transform: scale, rotate about the centre of the scaled image, then
				// shift so that centre lands on position.
				matrix.setScale(overlayImages.get(i).scale.x,
						overlayImages.get(i).scale.y);

				matrix.postRotate(overlayImages.get(i).rotation,
						overlayImages.get(i).size.x * overlayImages.get(i).scale.x
								/ 2,
						overlayImages.get(i).size.y * overlayImages.get(i).scale.y
								/ 2);

				matrix.postTranslate(
						overlayImages.get(i).position.x
								- (overlayImages.get(i).size.x * overlayImages
										.get(i).scale.x / 2),
						overlayImages.get(i).position.y
								- (overlayImages.get(i).size.y * overlayImages
										.get(i).scale.y / 2));

				canvas.drawBitmap(overlayImages.get(i).image, matrix,
						overlayImages.get(i).paint);
			}
		}

	}

	/**
	 * Replaces the bitmap of the first image whose tag matches, keeping its position, scale, angle
	 * and alpha, and selects it; otherwise it adds a new top layer centred in the view.
	 */
	public void addImage(Bitmap b, int screenW, int screenH, String tag) {
		boolean updateImage = false;

		for (int i = 0; i < overlayImages.size(); i++) {

			if (overlayImages.get(i) != null && overlayImages.get(i).tag.equals(tag)) {
				
				updateImage = true;
				overlayImages.get(i).image = b;
				
				PointF size = new PointF(b.getWidth(), b.getHeight());
				overlayImages.get(i).size = size;
				
				layerId = i;
				
				break;
				
			}
		}

		if (updateImage) {
			invalidate();
		} else {

			// New images start at 30% scale; a side larger than the screen lowers that to half the
			// screen. Example: a 2000x1000 bitmap on a 1080x1920 screen gives scaleW 0.27 and
			// scaleH 0.3, so 0.27 is used.
			float scaleW = 0.3f;
			float scaleH = 0.3f;

			if (b.getWidth() > screenW) {
				scaleW = (float) screenW / (float) b.getWidth() / 2f;
			}

			if (b.getHeight() > screenH) {
				scaleH = (float) screenH / (float) b.getHeight() / 2f;
			}

			float scale = Math.min(scaleW, scaleH);

			PointF position = new PointF(getWidth() / 2, getHeight() / 2);
			PointF scaleP = new PointF(scale, scale);
			PointF size = new PointF(b.getWidth(), b.getHeight());

			OverlayImage image = new OverlayImage(b, position, scaleP, size,
					0f, tag);

			overlayImages.add(image);

			layerId = overlayImages.size() - 1;

			invalidate();

		}

	}

	public void removeImage() {
		if ( layerId >= 0 && layerId < overlayImages.size() ) {
			overlayImages.remove(layerId);
			// Selects the new top-most image after removal; on an empty list this is -1.
			layerId = overlayImages.size() - 1;
		}
	
		invalidate();
	}

	public void flipImage() {

		if ( layerId >= 0 && layerId < overlayImages.size() ) {
			
			Bitmap alteredBitmap = Bitmap.createBitmap(
					overlayImages.get(layerId).image.getWidth(),
					overlayImages.get(layerId).image.getHeight(),
					overlayImages.get(layerId).image.getConfig());
	
			Canvas canvas = new Canvas(alteredBitmap);
	
			Matrix matrix = new Matrix();
	
			// Mirrors horizontally: scaling by -1 and then shifting by the width maps column x to
			// width minus x, so the result fills the new bitmap of the same size.
			matrix.setScale(-1, 1);
	
			matrix.postTranslate(overlayImages.get(layerId).image.getWidth(), 0);
	
			canvas.drawBitmap(overlayImages.get(layerId).image, matrix, paint);
	
			overlayImages.get(layerId).image = alteredBitmap;
	
			invalidate();

		}

	}
	
	public void setTransparent(int transparent) {
		if ( layerId >= 0 && layerId < overlayImages.size() ) {
			// Alpha uses Paint's 0 to 255 range and is stored per image, so each layer keeps its
			// own transparency.
			overlayImages.get(layerId).paint.setAlpha(transparent);
			invalidate();
		}
	}
	
	public int getTransparent() {
		return ( layerId >= 0 && layerId < overlayImages.size() ) ? overlayImages.get(layerId).paint.getAlpha() : 255;
	}

	public void reset() {
		isActive = true;
		layerId = 0;
		overlayImages.clear();
		
		invalidate();
	}

	/**
	 * One layer: bitmap, centre in view pixels, per-axis scale, bitmap size, rotation in degrees,
	 * its own Paint for alpha, and the tag addImage matches on.
	 */
	public class OverlayImage {
		public Bitmap image = null;
		public PointF position = new PointF();
		public PointF scale = new PointF();
		public PointF size = new PointF();
		public float rotation = 0f;
		public Paint paint = new Paint();
		public String tag = "";

		public OverlayImage(Bitmap image, PointF position, PointF scale,
				PointF size, float rotation, String tag) {
			this.image = image;
			this.position = position;
			this.scale = scale;
			this.size = size;
			this.rotation = rotation;
			this.tag = tag;
		}
	}

}
