// Replacement for the third-party MultiTouchController that ImageOverlay uses and that no registry
// serves: written here from its caller, with only the members ImageOverlay needs. One finger drags
// the object under it; two fingers scale it by the change of their distance and turn it by the
// change of their angle, its centre following their midpoint.
package com.nornelio.tattoophotoeditor;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo point = new PointInfo();
	private final PointInfo anchorPoint = new PointInfo();
	private final PositionAndScale anchorPosition = new PositionAndScale();
	private final PositionAndScale newPosition = new PositionAndScale();
	private T selectedObject = null;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A lifting finger is still in the event; it is left out of the point.
		point.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);

		if (action == MotionEvent.ACTION_DOWN) {
			selectedObject = objectCanvas.getDraggableObjectAtPoint(point);
			if (selectedObject != null) {
				objectCanvas.selectObject(selectedObject, point);
				anchor();
			}
		} else if (selectedObject != null) {
			switch (action) {
				case MotionEvent.ACTION_MOVE:
					move();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
					// The gesture starts again from here, so the object does not jump.
					anchor();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					selectedObject = null;
					objectCanvas.selectObject(null, point);
					break;
			}
		}
		return true;
	}

	private void anchor() {
		objectCanvas.getPositionAndScale(selectedObject, anchorPosition);
		anchorPoint.copy(point);
	}

	private void move() {
		PositionAndScale from = anchorPosition;
		float scale = from.scale;
		float angle = from.angle;
		if (point.count > 1 && anchorPoint.count > 1) {
			if (from.updateScale && anchorPoint.distance > 0) {
				scale = from.scale * point.distance / anchorPoint.distance;
			}
			if (from.updateAngle) {
				angle = from.angle + point.angle - anchorPoint.angle;
			}
		}
		// scaleX and scaleY pass through unchanged even when updateScaleXY is set, unlike the
		// library, which stretches each by the change in the fingers' span along its axis.
		newPosition.set(from.xOff + point.x - anchorPoint.x, from.yOff + point.y - anchorPoint.y,
				from.updateScale, scale, from.updateScaleXY, from.scaleX, from.scaleY, from.updateAngle, angle);
		objectCanvas.setPositionAndScale(selectedObject, newPosition, point);
	}

	public interface MultiTouchObjectCanvas<T> {

		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);
	}

	/**
	 * The touch: with one finger its place, with two their midpoint, distance and angle in radians.
	 */
	public static class PointInfo {

		private int count;
		private float x, y, distance, angle;

		private void set(MotionEvent event, int skipIndex) {
			float[] xs = new float[2];
			float[] ys = new float[2];
			count = 0;
			for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
				if (i != skipIndex) {
					xs[count] = event.getX(i);
					ys[count] = event.getY(i);
					count++;
				}
			}
			x = count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
			y = count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
			distance = (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
			angle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}

		private void copy(PointInfo other) {
			count = other.count;
			x = other.x;
			y = other.y;
			distance = other.distance;
			angle = other.angle;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public static class PositionAndScale {

		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getAngle() {
			return angle;
		}
	}
}
