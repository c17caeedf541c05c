/*
 * Vertical picker that builds its adapter's item views into an offscreen LinearLayout and draws
 * them shifted by a scroll offset behind a centre highlight bar. Touches go through a
 * GestureDetector: drags call doScroll directly, flings drive a Scroller that flingRunnable polls
 * each frame, and both end in justify, which snaps to the nearest item. doScroll changes
 * currentItem each time the offset passes a whole item height, so currentItem, scrollingOffset,
 * itemsDirty and itemHeight are shared by touch handling, measuring and drawing. Every change of
 * item goes through setCurrentItem, which notifies listeners and marks the item views for
 * rebuilding.
 */
package com.brimetec.tchd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.brimetec.tchd.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：拖动或快速滑动改变当前项，当前项显示在中间的高亮条里
 */
public class WheelView extends View {

	/**
	 * Rows shown at once; it sets the wrap-content height, and with one extra row above and below
	 * it sets how many item views are built (7 for 5).
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int LINE_COLOR = 0xFFBBBBBB;
	private static final int CENTER_COLOR = 0x220E8EE9;
	private static final int[] SHADOW_COLORS = { 0xEEFFFFFF, 0x00FFFFFF };

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;

	private LinearLayout itemsLayout;
	/**
	 * Set when the adapter, cyclic mode or current item changes; onDraw rebuilds and lays out the
	 * item views only while it is set.
	 */
	private boolean itemsDirty = true;
	/**
	 * Measured height of the first built item; it is 0 until a layout has at least one child, and
	 * touch, scroll and snap code do nothing while it is 0.
	 */
	private int itemHeight = 0;
	/** 当前项偏离中间的距离，向下为正 */
	private float scrollingOffset = 0;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private boolean flinging = false;

	private Paint centerPaint;
	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/**
	 * Listeners run in the order added, once per registration, so adding the same listener twice
	 * calls it twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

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
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		// onDown returns true so the detector goes on to report the scroll and fling events that
		// follow; it also stops any running fling under the finger.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopFling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old position minus new, so it is negated to make a downward drag
				// positive, the same sign as scrollingOffset.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at y 0 with an almost unbounded range; flingRunnable feeds the
				// change in currY to doScroll, so lastScrollY has to restart at 0 for each fling.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				flinging = true;
				postOnAnimation(flingRunnable);
				return true;
			}
		});
		centerPaint = new Paint();
		centerPaint.setColor(CENTER_COLOR);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		itemsDirty = true;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；循环时超出范围的序号绕回，不循环时忽略
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Out-of-range indexes wrap only in cyclic mode, and the double modulo also handles
			// negatives: with count 12, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			itemsDirty = true;
			// Listeners are iterated over a copy, so a listener that adds another listener during
			// the callback does not break the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 重建当前项上下各（可见数/2+1）项的视图
	 */
	private void buildItems() {
		// Builds one view for each position from currentItem - 3 to currentItem + 3 when five are
		// visible. Positions with no item, outside the range in non-cyclic mode or where the
		// adapter returns null, take the adapter's empty view, which keeps the current item at
		// child index 3 as long as an empty view comes back.
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = null;
			if (count > 0 && (cyclic || (i >= 0 && i < count))) {
				// In cyclic mode the double modulo wraps positions, so i = -2 with count 12 reads
				// item 10; for in-range positions it is i itself.
				view = viewAdapter.getItem((i % count + count) % count, null, itemsLayout);
			}
			if (view == null && viewAdapter != null) {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (view != null) {
				itemsLayout.addView(view);
			}
		}
		itemsDirty = false;
	}

	/**
	 * Measures the column at the given width with unbounded height and lays it out at the origin;
	 * itemHeight comes from the first child, and drawing and scrolling treat every item as that
	 * tall.
	 */
	private void layoutItems(int width) {
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int padding = getPaddingLeft() + getPaddingRight();

		// Items are rebuilt on every measure so the width and itemHeight used below reflect the
		// current adapter and position.
		buildItems();
		int width = widthSize;
		// Without an exact width the widest item plus horizontal padding is used, capped by the
		// offered size under AT_MOST.
		if (widthMode != MeasureSpec.EXACTLY) {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(itemsLayout.getMeasuredWidth() + padding, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		layoutItems(Math.max(width - padding, 0));

		int height = heightSize;
		// Without an exact height the wheel asks for five rows plus padding: itemHeight 40 with 10
		// pixels of vertical padding gives 210, capped by the offered size under AT_MOST.
		if (heightMode != MeasureSpec.EXACTLY) {
			height = Math.max(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
					getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// Rebuilding here picks up a new current item or cyclic mode without a fresh measure pass.
		if (itemsDirty) {
			buildItems();
			layoutItems(Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 0));
		}
		int width = getWidth();
		int center = getHeight() / 2;
		int top = center - itemHeight / 2;
		int bottom = top + itemHeight;
		// 当前项的高亮条
		canvas.drawRect(0, top, width, bottom, centerPaint);

		canvas.save();
		// The column starts three rows above the bar so child index 3, the current item, lands in
		// it; the offset shifts the whole column, so itemHeight 40 with offset 15 draws the
		// current item 15 pixels below the bar.
		canvas.translate(getPaddingLeft(), top - (VISIBLE_ITEMS / 2 + 1) * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		// 上下渐隐，突出当前项
		topShadow.setBounds(0, 0, width, top);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, bottom, width, getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With nothing to pick, or before any item has been measured, the event is still consumed
		// so nothing behind the wheel reacts.
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		// Asking the parent not to intercept keeps an enclosing scroll view from taking over
		// vertical drags on the wheel.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// This runs after the detector, so a fling it recognised on this up has already set
		// flinging; then flingRunnable snaps at the end instead of snapping now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			justify();
		}
		return true;
	}

	/**
	 * 移动delta像素，每满一项高度换一次当前项
	 */
	private void doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// The cast truncates toward zero, so the item changes only after whole rows: with
		// itemHeight 40, an offset of 95 gives steps 2, pos becomes currentItem - 2 and 15 pixels
		// of offset remain.
		int steps = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - steps;
		// In non-cyclic mode a position past either end is clamped, the offset dropped and the
		// fling stopped, so the wheel halts at the first or last item; in cyclic mode
		// setCurrentItem wraps pos instead.
		if (!cyclic && (pos < 0 || pos >= count)) {
			// 不循环时到头就停
			pos = pos < 0 ? 0 : count - 1;
			scrollingOffset = 0;
			scroller.forceFinished(true);
		} else {
			scrollingOffset -= steps * itemHeight;
		}
		// setCurrentItem redraws only when the item changes, so an offset-only move needs its own
		// invalidate.
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
	}

	/**
	 * 停下后对齐到最近的一项
	 */
	private void justify() {
		// flinging is cleared first so the next up event snaps normally. An offset beyond half a
		// row picks the neighbour: with itemHeight 40, offset 25 selects currentItem - 1 and
		// offset -25 selects currentItem + 1, and the offset then returns to 0.
		flinging = false;
		if (itemHeight == 0) {
			return;
		}
		int pos = currentItem;
		if (scrollingOffset > itemHeight / 2f) {
			pos--;
		} else if (scrollingOffset < -itemHeight / 2f) {
			pos++;
		}
		scrollingOffset = 0;
		// Only non-cyclic wheels clamp here; for cyclic ones setCurrentItem wraps the index.
		if (!cyclic) {
			pos = Math.max(0, Math.min(getItemsCount() - 1, pos));
		}
		setCurrentItem(pos);
		// This redraw is needed when pos did not change, since setCurrentItem then skips it and
		// the reset offset would not be shown.
		invalidate();
	}

	/**
	 * Removing the pending callback as well as finishing the Scroller keeps a queued frame from
	 * moving the wheel after the finger is down.
	 */
	private void stopFling() {
		scroller.forceFinished(true);
		removeCallbacks(flingRunnable);
		flinging = false;
	}

	/**
	 * Runs once per animation frame during a fling, passing doScroll the distance moved since the
	 * previous frame; when doScroll force-finishes the Scroller at a non-cyclic end, or the fling
	 * runs out, the loop stops and justify snaps to an item.
	 */
	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};
}
