/*
 * AdapterView that keeps at most three adapter views as children, placed side by side one width
 * apart, and scrolls horizontally so that one of them fills the view. mCurrentAdapterIndex is the
 * shown position, mFirstLoadedIndex is the position of child 0, and mCurrentBufferIndex is the
 * child index of the shown view. fillViews rebuilds the children around the current position, and
 * layoutChildren scrolls to it. A drag or the timer starts a Scroller snap; computeScroll drives
 * the snap, and when it ends, finishSwitch moves the position, reloads the neighbours and reports
 * the switch to the FlowIndicator, which also receives every scroll change.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.quadenix.c85.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Horizontal flow showing one adapter view at a time; swipe or the auto-flow timer moves between
 * them. Only the current view and its two neighbours are kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in px per second; above it, lifting the finger moves one view over, however far
	 * the drag went.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Kept in the same order as the children.
	 */
	private LinkedList<View> mLoadedViews = new LinkedList<View>();
	private int mFirstLoadedIndex;// 第一个子view对应的adapter位置
	private int mCurrentBufferIndex;// 当前view在子view中的下标
	private int mCurrentAdapterIndex;// 当前view在adapter中的位置
	private int mSideBuffer = 1;// 实际的图片张数
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * The child index a running snap heads to, or INVALID_SCREEN; finishSwitch reads it and clears
	 * it.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private Adapter mAdapter;
	private FlowIndicator mIndicator;

	private long timeSpan = 3000;// 自动播放间隔
	private Handler handler = new Handler();
	private Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Skipped while touched, hidden or still moving; the timer keeps running.
			if (isShown() && mTouchState == TOUCH_STATE_REST && mScroller.isFinished() && getChildCount() > 0) {
				// snapToScreen clamps to the last child, so at the last adapter position the timer
				// leaves the view where it is.
				snapToScreen(mCurrentBufferIndex + 1);
			}
			// Reposted every time, so the timer runs until its callbacks are removed.
			handler.postDelayed(this, timeSpan);
		}
	};

	public static interface ViewSwitchListener {
		/**
		 * @param view     the view now shown
		 * @param position its position in the adapter
		 */
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 1);
		a.recycle();
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 实际的页数 (the adapters report Integer.MAX_VALUE); the indicator draws this many dots.
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getmSideBuffer() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * Moves to the next view every timeSpan ms until the view is detached. Calling it again
	 * restarts the one timer.
	 */
	public void startAutoFlowTimer() {
		// Removing first keeps a single pending post, however often this is called.
		handler.removeCallbacks(flowRunnable);
		handler.postDelayed(flowRunnable, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so the handler stops posting for a detached view.
		handler.removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
		// Reports the current view at once if one is loaded.
		if (getSelectedView() != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Starts over at position 0; with a null or empty adapter, all children are removed.
		showPosition(0);
	}

	@Override
	public View getSelectedView() {
		// The buffer is empty until an adapter with rows is set.
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	/**
	 * Jumps to the position without animation.
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		showPosition(Math.max(0, Math.min(position, mAdapter.getCount() - 1)));
	}

	/** Drops any running snap and the loaded views, then shows the position. */
	private void showPosition(int position) {
		// A snap left running would later call finishSwitch with a child index that belongs to the
		// old children.
		mScroller.forceFinished(true);
		mNextScreen = INVALID_SCREEN;
		mCurrentAdapterIndex = position;
		mLoadedViews.clear();
		fillViews();
		notifySwitched();
	}

	/**
	 * Loads the views at the current position and its neighbours. Views already loaded for those
	 * positions are kept; the others are offered to the adapter for reuse.
	 */
	private void fillViews() {
		// A copy, so views for positions still in the window can be reused as they are.
		ArrayList<View> old = new ArrayList<View>(mLoadedViews);
		int oldFirst = mFirstLoadedIndex;
		mLoadedViews.clear();
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mCurrentBufferIndex = 0;
			requestLayout();
			return;
		}
		// The window is the current position ±1, clamped to the adapter: 0..1 at position 0, three
		// views elsewhere.
		int first = Math.max(0, mCurrentAdapterIndex - 1);
		int last = Math.min(count - 1, mCurrentAdapterIndex + 1);
		LinkedList<View> spare = new LinkedList<View>();
		// Views whose old positions fall outside the new window are passed to getView as
		// convertViews.
		for (int i = 0; i < old.size(); i++) {
			if (oldFirst + i < first || oldFirst + i > last) {
				spare.add(old.get(i));
			}
		}
		for (int position = first; position <= last; position++) {
			int k = position - oldFirst;
			// Example: old window 4..6 (oldFirst 4), current now 6, new window 5..7; 5 and 6 reuse
			// old children k=1 and k=2, and 7 comes from getView with the view that showed 4.
			View child = (k >= 0 && k < old.size()) ? old.get(k) : mAdapter.getView(position, spare.poll(), this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			mLoadedViews.add(child);
		}
		mFirstLoadedIndex = first;
		// For window 5..7 with current 6 this is 1.
		mCurrentBufferIndex = mCurrentAdapterIndex - first;
		// Before the first layout the width is not known; onLayout places the children later.
		if (getWidth() == 0) {
			requestLayout();
		} else {
			layoutChildren();
			invalidate();
		}
	}

	private void layoutChildren() {
		int width = getWidth();
		int height = getHeight();
		if (width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// Child i spans i·width to (i+1)·width, so showing child i means scrollX = i·width.
			child.layout(i * width, 0, (i + 1) * width, height);
		}
		// Skipped during a snap or a drag, because each of those controls the scroll position.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentBufferIndex * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		handleTouch(ev);
		// Takes the gesture from the children once a horizontal drag passes the slop.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		handleTouch(ev);
		return true;
	}

	private void handleTouch(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A running snap is completed at once, so the drag starts from a resting flow.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				scrollTo(mScroller.getFinalX(), 0);
				finishSwitch();
			}
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Stops parent containers from taking the gesture once a horizontal drag has
				// begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int scrollX = getScrollX();
				// The drag follows the finger but stays between scrollX 0 and the right edge of
				// the last child.
				if (deltaX < 0 && scrollX > 0) {
					scrollBy(Math.max(-scrollX, deltaX), 0);
				} else if (deltaX > 0) {
					// Pixels left before the last child's right edge reaches the view's right
					// edge.
					int available = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (available > 0) {
						scrollBy(Math.min(available, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Velocity in px per second, capped at the platform's maximum.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A positive velocity is a swipe to the right, which shows the previous view.
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					// Too slow to fling: the flow settles on the nearest view.
					snapToDestination();
				}
			}
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		}
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Rounds to the nearest child: with width 1000 and scrollX 1600, (1600 + 500) / 1000 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Two milliseconds per pixel: 400 px to go takes 800 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else {
			// Also runs on every draw after a snap; mNextScreen is INVALID_SCREEN by then, so
			// nothing happens.
			finishSwitch();
		}
	}

	/**
	 * After a snap: the view snapped to becomes the current one and the neighbours are reloaded.
	 */
	private void finishSwitch() {
		int next = mNextScreen;
		mNextScreen = INVALID_SCREEN;
		// A snap back to the current child changes nothing.
		if (next != INVALID_SCREEN && next != mCurrentBufferIndex) {
			// Computed from the old window, before fillViews replaces it.
			mCurrentAdapterIndex = mFirstLoadedIndex + next;
			mCurrentBufferIndex = next;
			fillViews();
			notifySwitched();
		}
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (view == null) {
			return;
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentAdapterIndex);
		}
	}
}
