/*
 * Wraps a ListView in a vertical layout, with a header of zero height above it and a "load more"
 * footer row inside it. While the list is at its top, a downward drag grows the header; releasing
 * past the refresh height calls onRefresh, and the caller answers with notifyDidRefresh. Scrolling
 * near the end or tapping the footer goes through fetchMore to onMore, and the caller closes that
 * with notifyDidMore. The footer label depends on mLoaded, mMoreLoading and the data count, so
 * notifyDidLoad must follow the first data or the footer keeps its loading label.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadenix.c85.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-down header (refresh) and a "load more" footer row. The header sits
 * above the list, outside it; the footer is a non-selectable list footer, so list positions stay
 * the callers' list indexes.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {
	/**
	 * Header states change only through setState; during a drag the touch code picks PULL or
	 * RELEASE from the header height on every move.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;// 下拉中,未到刷新高度
	private static final int STATE_RELEASE = 2;// 松开即刷新
	private static final int STATE_REFRESHING = 3;

	private View mHeader;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderLoading;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private View mFooter;
	private ProgressBar mFooterLoading;
	private TextView mFooterText;
	private ListView mListView;

	private OnPullDownListener mOnPullDownListener;
	private int mState = STATE_IDLE;
	private boolean mLoaded;// 首次加载已完成
	private boolean mMoreLoading;// 正在加载更多
	private boolean mAutoFetchMore;
	/**
	 * Rows from the end that trigger an automatic load; with the default 1, only the footer row
	 * coming into view triggers it.
	 */
	private int mAutoFetchIndex = 1;
	/**
	 * The last state the list reported; onScroll uses it to tell scrolls by the user from layout
	 * passes.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * True from the move that starts a pull until the finger lifts; either touch method can set
	 * it.
	 */
	private boolean mPulling;
	/**
	 * Y of the down event, then moved to the Y where the pull began, so the header grows from zero
	 * instead of jumping by the touch slop.
	 */
	private float mDownY;
	private int mTouchSlop;
	private int mRefreshHeight;// 刷新时头部的高度

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, e.g. 120 px at density 2; since the header grows by half the finger's
		// travel, the finger must move 240 px past the pull start to reach RELEASE.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.pulldown_header_arrow);
		mHeaderLoading = (ProgressBar) mHeader.findViewById(R.id.pulldown_header_loading);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		// Height 0 hides the header; setHeaderHeight changes it during a pull.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ListView(context);
		mListView.setOnScrollListener(this);
		// The footer is added before any adapter is set.
		mFooter = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooterLoading = (ProgressBar) mFooter.findViewById(R.id.pulldown_footer_loading);
		mFooterText = (TextView) mFooter.findViewById(R.id.pulldown_footer_text);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		// The footer is not selectable; because it exists, the ListView wraps any later adapter,
		// and getAdapter then counts the footer, which getDataCount subtracts.
		mListView.addFooterView(mFooter, null, false);
		// Height 0 with weight 1 gives the list all the room the header leaves.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		setState(STATE_IDLE);
		// mLoaded is still false here, so the footer starts with the loading label.
		updateFooter();
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * @param enable scrolling to the end loads more
	 * @param index  how many rows from the end (the footer row counts) trigger it
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** 首次加载完成 */
	public void notifyDidLoad() {
		// Until this is set, fetchMore returns without calling onMore.
		mLoaded = true;
		updateFooter();
	}

	/** 刷新完成 */
	public void notifyDidRefresh() {
		// Only a running refresh is closed and stamped with the current time; the footer is
		// updated in every case, because the row count may have changed, e.g. to zero for the
		// empty label.
		if (mState == STATE_REFRESHING) {
			mHeaderDate.setText(getContext().getString(R.string.pull_to_refresh_update,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			setState(STATE_IDLE);
			setHeaderHeight(0);
		}
		updateFooter();
	}

	/** 加载更多完成 */
	public void notifyDidMore() {
		// Clearing the flag lets the next scroll or footer tap call onMore again.
		mMoreLoading = false;
		updateFooter();
	}

	/** Rows of the callers' adapter, without the footer. */
	private int getDataCount() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// Example: 20 rows, no headers, one footer: the wrapper reports 21, and 21 - 0 - 1 = 20.
		return adapter.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
	}

	/**
	 * Calls onMore at most once per finished load, and only after the first load, with rows shown
	 * and no refresh running.
	 */
	private void fetchMore() {
		if (mOnPullDownListener == null || !mLoaded || mMoreLoading || mState == STATE_REFRESHING
				|| getDataCount() == 0) {
			return;
		}
		// Set before the callback, so a scroll event raised while onMore runs stops at the check
		// above instead of calling it twice.
		mMoreLoading = true;
		updateFooter();
		mOnPullDownListener.onMore();
	}

	private void updateFooter() {
		// Before the first load the footer shows the loading label, the same as while more rows
		// load.
		boolean loading = mMoreLoading || !mLoaded;
		mFooterLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			mFooterText.setText(R.string.load_ing);
		} else if (getDataCount() == 0) {
			mFooterText.setText(R.string.load_empty);
		} else {
			mFooterText.setText(R.string.load_more);
		}
	}

	private void setState(int state) {
		mState = state;
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderLoading.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mHeaderArrow.setImageResource(state == STATE_RELEASE ? R.drawable.z_arrow_up : R.drawable.z_arrow_down);
		switch (state) {
		case STATE_RELEASE:
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	private boolean isListAtTop() {
		// A list with no child views has nothing to scroll, so it counts as at the top.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// The first row is visible and not scrolled above the top padding.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	/** A downward drag at the top of the list starts a pull. */
	private boolean startsPull(MotionEvent ev) {
		return mState != STATE_REFRESHING && !mMoreLoading && ev.getY() - mDownY > mTouchSlop && isListAtTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the rest of the gesture from the list, so the following moves reach
		// onTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsPull(ev)) {
				mPulling = true;
				mDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Reached when no child took the down event; returning true keeps the rest of the gesture
		// here.
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A pull can also begin here when the gesture arrived without interception.
			if (!mPulling && startsPull(ev)) {
				mPulling = true;
				mDownY = ev.getY();
			}
			if (mPulling) {
				// Example: a 300 px drag gives a 150 px header, which is RELEASE at a 120 px
				// refresh height.
				int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				setHeaderHeight(height);
				setState(height >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a release past the refresh height refreshes; the header then stays open
				// until notifyDidRefresh collapses it.
				if (mState == STATE_RELEASE) {
					setState(STATE_REFRESHING);
					setHeaderHeight(mRefreshHeight);
					if (mOnPullDownListener != null) {
						mOnPullDownListener.onRefresh();
					}
				} else {
					setState(STATE_IDLE);
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user reaches here with a non-idle state, so layout passes after a
		// load do not chain further loads.
		if (mAutoFetchMore && mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount - mAutoFetchIndex + 1) {
			fetchMore();
		}
	}
}
