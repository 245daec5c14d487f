package com.fenmebex.ykhealthhouse.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the view and lets the user zoom it: pinch between
 * 1x and 3x, double tap to step through 1x, 2x and 3x, and drag a zoomed picture. While the
 * picture cannot move further sideways, horizontal drags go to the parent, so a ViewPager still
 * turns pages. A single tap counts as a click.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final int ZOOM_DURATION = 200;

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	/** Fits the drawable into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag on top of the fit. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private int scrollEdge = EDGE_BOTH;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				// Keeps the zoom between MIN_SCALE and MAX_SCALE.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				float delta = target / scale;
				suppMatrix.postScale(delta, delta, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				float dx = -distanceX;
				suppMatrix.postTranslate(dx, -distanceY);
				applyMatrix();
				// At the edge the drag is handed to the parent, e.g. to turn a ViewPager page.
				ViewParent parent = getParent();
				if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
						|| (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target;
				if (scale < MID_SCALE) {
					target = MID_SCALE;
				} else if (scale < MAX_SCALE) {
					target = MAX_SCALE;
				} else {
					target = MIN_SCALE;
				}
				post(new AnimatedZoomRunnable(scale, target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/**
	 * Current zoom, 1 when the picture just fits.
	 */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private int getViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Fits a new picture or a new view size centred into the view and drops any zoom.
	 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// Called from the super constructor before the fields exist.
		if (baseMatrix == null || d == null) {
			return;
		}
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		if (drawableWidth <= 0 || drawableHeight <= 0 || getViewWidth() <= 0 || getViewHeight() <= 0) {
			return;
		}
		RectF source = new RectF(0, 0, drawableWidth, drawableHeight);
		RectF target = new RectF(0, 0, getViewWidth(), getViewHeight());
		baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		suppMatrix.reset();
		applyMatrix();
	}

	private void applyMatrix() {
		checkBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Moves the picture back so that it is centred on any axis where it is smaller than the view
	 * and leaves no gap at the border on any axis where it is larger.
	 */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(displayRect);

		float height = displayRect.height();
		float width = displayRect.width();
		float deltaX = 0;
		float deltaY = 0;

		int viewHeight = getViewHeight();
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - displayRect.top;
		} else if (displayRect.top > 0) {
			deltaY = -displayRect.top;
		} else if (displayRect.bottom < viewHeight) {
			deltaY = viewHeight - displayRect.bottom;
		}

		int viewWidth = getViewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - displayRect.left;
			scrollEdge = EDGE_BOTH;
		} else if (displayRect.left >= 0) {
			deltaX = -displayRect.left;
			scrollEdge = EDGE_LEFT;
		} else if (displayRect.right <= viewWidth) {
			deltaX = viewWidth - displayRect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Keeps the parent from taking the drag until the picture reaches an edge.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Zooms from one scale to another around a point over ZOOM_DURATION ms.
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
		private final float zoomStart;
		private final float zoomEnd;
		private final float focalX;
		private final float focalY;
		private final long startTime;

		AnimatedZoomRunnable(float zoomStart, float zoomEnd, float focalX, float focalY) {
			this.zoomStart = zoomStart;
			this.zoomEnd = zoomEnd;
			this.focalX = focalX;
			this.focalY = focalY;
			this.startTime = SystemClock.uptimeMillis();
		}

		@Override
		public void run() {
			float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = zoomStart + interpolator.getInterpolation(t) * (zoomEnd - zoomStart);
			float delta = scale / getScale();
			suppMatrix.postScale(delta, delta, focalX, focalY);
			applyMatrix();
			if (t < 1f) {
				Compat.postOnAnimation(PhotoView.this, this);
			}
		}
	}
}
