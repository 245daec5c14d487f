package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems rows of its WheelAdapter with the current item in
 * the middle band, followed by the label. Dragging and flinging scroll it; when it comes to rest
 * the nearest row snaps into the band and becomes the current item. Every change of the current
 * item is reported to the changing listeners, and the start and end of a scroll to the scrolling
 * listeners.
 */
public class WheelView extends View {

	/** Duration of the snap into the middle band, in ms. */
	private static final int SCROLLING_DURATION = 400;
	/** Offsets smaller than this many pixels count as no scroll. */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int DEF_VISIBLE_ITEMS = 5;

	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	private static final int VALUE_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;
	private boolean isCyclic;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint linePaint;
	private int itemHeight;
	private int itemsWidth;
	private int labelWidth;
	private int labelOffset;
	private int padding;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	private boolean isScrollingPerformed;
	/** How far the rows are drawn below their rest position, in pixels. */
	private int scrollingOffset;
	private int lastScrollY;
	/** Whether the running animation is the final snap rather than a fling. */
	private boolean justifying;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);

		padding = dp(8);
		labelOffset = dp(4);
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding;

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the rows. The current index is kept. The view keeps its size; only the drawing is
	 * redone, because the pickers swap adapters from inside their change listeners.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		itemsWidth = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Text drawn right after the current item, e.g. "年".
	 */
	public void setLabel(String newLabel) {
		if (label == null || !label.equals(newLabel)) {
			label = newLabel;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * A cyclic wheel follows its last row with the first one again.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item and tells the changing listeners if it differs from the old
	 * one. On a cyclic wheel an index outside the rows wraps around; otherwise it is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		calculateItemsWidth();
		int width = getContentWidth() + 2 * padding + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}

		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Width of the widest row. Long adapters are measured by their longest text in digits.
	 */
	private void calculateItemsWidth() {
		itemsWidth = 0;
		if (adapter != null) {
			int count = adapter.getItemsCount();
			if (count <= 100) {
				for (int i = 0; i < count; i++) {
					String item = adapter.getItem(i);
					if (item != null) {
						itemsWidth = Math.max(itemsWidth, (int) Math.ceil(valuePaint.measureText(item)));
					}
				}
			} else {
				StringBuilder digits = new StringBuilder();
				for (int i = 0; i < adapter.getMaximumLength(); i++) {
					digits.append('0');
				}
				itemsWidth = (int) Math.ceil(valuePaint.measureText(digits.toString()));
			}
		}
		labelWidth = label == null || label.length() == 0 ? 0 : (int) Math.ceil(valuePaint.measureText(label));
	}

	private int getContentWidth() {
		return itemsWidth + (labelWidth > 0 ? labelOffset + labelWidth : 0);
	}

	/**
	 * Text of the row at index, wrapped around on a cyclic wheel; null where there is no row.
	 */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsWidth == 0) {
			calculateItemsWidth();
		}
		int top = getPaddingTop();
		int height = getHeight() - top - getPaddingBottom();
		int centerY = top + height / 2;
		int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - getContentWidth()) / 2;
		float itemsCenterX = left + itemsWidth / 2f;

		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + height);
		int half = visibleItems / 2 + 1 + Math.abs(scrollingOffset) / itemHeight;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float rowCenter = centerY + i * itemHeight + scrollingOffset;
			// Rows fade out towards the top and bottom edges.
			float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (height / 2f + itemHeight / 2f));
			Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2f ? valuePaint : itemsPaint;
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
			canvas.drawText(text, itemsCenterX, rowCenter + baselineShift, paint);
		}
		canvas.restore();
		valuePaint.setAlpha(255);
		itemsPaint.setAlpha(255);

		if (labelWidth > 0) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, left + itemsWidth + labelOffset, centerY + baselineShift, valuePaint);
		}

		float bandTop = centerY - itemHeight / 2f;
		float bandBottom = centerY + itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), bandTop, getWidth() - getPaddingRight(), bandTop, linePaint);
		canvas.drawLine(getPaddingLeft(), bandBottom, getWidth() - getPaddingRight(), bandBottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = currentItem * itemHeight + scrollingOffset;
			int maxY = isCyclic ? 0x7FFFFFFF : adapter.getItemsCount() * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			startAnimation(false);
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// At rest the current row sits exactly in the band; the snap can leave a pixel over.
		scrollingOffset = 0;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the rows by delta pixels (down when positive). Every whole row passed moves the
	 * current item one step, towards the start when moving down.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (isCyclic && itemsCount > 0) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else if (isScrollingPerformed) {
			// A drag past the first or last row keeps that row current; the overshoot stays in
			// the offset and the snap takes it back.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemsCount) {
				count = currentItem - itemsCount + 1;
				pos = itemsCount - 1;
			}
		} else {
			pos = Math.max(pos, 0);
			pos = Math.min(pos, itemsCount - 1);
		}

		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * itemHeight;
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	/**
	 * Snaps the nearest row into the middle band: to the neighbour once more than half a row has
	 * passed, back otherwise.
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
		if ((isCyclic || canMove) && Math.abs((float) offset) > (float) itemHeight / 2) {
			if (offset < 0) {
				offset += itemHeight + MIN_DELTA_FOR_SCROLLING;
			} else {
				offset -= itemHeight + MIN_DELTA_FOR_SCROLLING;
			}
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			startAnimation(true);
		} else {
			finishScrolling();
		}
	}

	private void startAnimation(boolean justify) {
		justifying = justify;
		removeCallbacks(animation);
		post(animation);
	}

	/**
	 * One frame of a fling or of the snap. A finished fling is followed by the snap, a finished
	 * snap ends the scroll.
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// The scroller can stop short of its final Y, so close enough counts as done.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};
}
