/*
 * Stacks three children in a vertical layout: a header, a frame holding a ListView and an
 * empty-text view, and a footer; header and footer start at height zero. A downward drag at the
 * top grows the header, and an upward drag at the end of a non-empty list grows the footer, each
 * by half the finger's travel. Releasing past the refresh height calls the matching listener and
 * keeps that bar open. The caller must then call onHeaderRefreshComplete or
 * onFooterRefreshComplete, which collapse the bar and notify the adapter passed to setAdapter; no
 * new pull starts while either bar is refreshing.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadenix.c85.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView between a header (pull down to refresh) and a footer (pull up at the end to load
 * more). Header and footer are siblings of the list, so list positions are not shifted by them.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer share these values, but each keeps its own state field.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;// 拉动中,未到刷新距离
	private static final int STATE_RELEASE = 2;// 松开即刷新
	private static final int STATE_REFRESHING = 3;

	/**
	 * The bar the current gesture drives; chosen when a pull starts and cleared on up or cancel.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * Kept so the completion methods can notify it and the emptiness checks can read its count; an
	 * adapter set directly on getListView() is not seen here.
	 */
	private BaseAdapter mAdapter;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private int mHeaderState = STATE_IDLE;
	private int mFooterState = STATE_IDLE;
	private int mPull = PULL_NONE;
	private float mDownY;
	private int mTouchSlop;
	/**
	 * 60 dp in pixels, e.g. 120 px at density 2, for both bars.
	 */
	private int mRefreshHeight;// 刷新时头部/尾部的高度

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		FrameLayout frame = new FrameLayout(context);
		mListView = new ListView(context);
		frame.addView(mListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mEmptyView = new TextView(context);
		mEmptyView.setText(R.string.load_empty);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setVisibility(View.GONE);
		frame.addView(mEmptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// While its adapter is empty, the ListView hides itself and shows this text instead.
		mListView.setEmptyView(mEmptyView);
		// Height 0 with weight 1 gives the list frame all the room the two bars leave.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		// Added last, so the footer sits below the list frame.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		setHeaderState(STATE_IDLE);
		setFooterState(STATE_IDLE);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * @param empty_cancel false: the list stays shown when empty (no "no data" view)
	 */
	public void setEmpty_cancel(boolean empty_cancel) {
		// false hides the empty text and shows the list itself, so an empty list stays on screen.
		if (empty_cancel) {
			mListView.setEmptyView(mEmptyView);
		} else {
			mListView.setEmptyView(null);
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the header refreshing and starts the refresh. */
	public void headerRefreshing() {
		// Can also be called from code to show a refresh without a drag; the listener is called at
		// once.
		setHeaderState(STATE_REFRESHING);
		setHeight(mHeaderView, mRefreshHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh();
		}
	}

	public void onHeaderRefreshComplete() {
		// Only a refresh that was running gets the time stamp; the header is collapsed and the
		// adapter notified in every case.
		if (mHeaderState == STATE_REFRESHING) {
			mHeaderUpdatedAt.setText(getContext().getString(R.string.pull_to_refresh_update,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		}
		setHeaderState(STATE_IDLE);
		setHeight(mHeaderView, 0);
		notifyAdapter();
	}

	public void onFooterRefreshComplete() {
		setFooterState(STATE_IDLE);
		setHeight(mFooterView, 0);
		notifyAdapter();
	}

	private void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// The header arrow points up only in RELEASE.
		mHeaderImage.setImageResource(state == STATE_RELEASE ? R.drawable.ic_pulltorefresh_arrow_up
				: R.drawable.ic_pulltorefresh_arrow);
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

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		mFooterProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// The footer uses the same two drawables the other way round: arrow_up while pulling, the
		// other one in RELEASE.
		mFooterImage.setImageResource(state == STATE_RELEASE ? R.drawable.ic_pulltorefresh_arrow
				: R.drawable.ic_pulltorefresh_arrow_up);
		switch (state) {
		case STATE_RELEASE:
			mFooterText.setText(R.string.pull_to_refresh_footer_release_label);
			break;
		case STATE_REFRESHING:
			mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			break;
		default:
			mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
			break;
		}
	}

	private void setHeight(View view, int height) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}

	private boolean isAdapterEmpty() {
		// No adapter counts as empty.
		return mAdapter == null || mAdapter.getCount() == 0;
	}

	private boolean isListAtTop() {
		// An empty adapter or no child views count as top, so pull to refresh works on an empty
		// list.
		if (isAdapterEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private boolean isListAtBottom() {
		int childCount = mListView.getChildCount();
		// With no child views there is no end to pull from, so no footer pull starts.
		if (childCount == 0) {
			return false;
		}
		// The last adapter position is visible and its bottom lies inside the bottom padding, so
		// the list cannot scroll further.
		return mListView.getLastVisiblePosition() == mListView.getCount() - 1
				&& mListView.getChildAt(childCount - 1).getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
	}

	/**
	 * Which pull a vertical drag starts: down at the top, or up at the end of a non-empty list;
	 * none while a refresh or a load is running.
	 */
	private int startsPull(MotionEvent ev) {
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING) {
			return PULL_NONE;
		}
		// Positive dy is downward, and the header is checked first; e.g. with a 16 px slop, a move
		// 20 px down at the top gives PULL_HEADER, and 20 px up at the end of a non-empty list
		// gives PULL_FOOTER.
		float dy = ev.getY() - mDownY;
		if (dy > mTouchSlop && isListAtTop()) {
			return PULL_HEADER;
		}
		if (dy < -mTouchSlop && !isAdapterEmpty() && isListAtBottom()) {
			return PULL_FOOTER;
		}
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// This runs on every move until a pull starts; mDownY is then moved to that point so
			// the bar grows from zero.
			mPull = startsPull(ev);
			if (mPull != PULL_NONE) {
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
		// Reached when no child took the down event; returning true keeps the gesture here.
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once a bar is chosen, it stays fixed for the rest of the gesture.
			if (mPull == PULL_NONE) {
				mPull = startsPull(ev);
				if (mPull != PULL_NONE) {
					mDownY = ev.getY();
				}
			}
			if (mPull == PULL_HEADER) {
				// Example: a 300 px drag gives a 150 px header, RELEASE at a refresh height of 120
				// px.
				int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				setHeight(mHeaderView, height);
				setHeaderState(height >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
			} else if (mPull == PULL_FOOTER) {
				// Measured upward, so dragging back down shrinks the footer to zero but never
				// switches to the header.
				int height = (int) Math.max(0, (mDownY - ev.getY()) / 2);
				setHeight(mFooterView, height);
				setFooterState(height >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull == PULL_HEADER) {
				if (mHeaderState == STATE_RELEASE) {
					headerRefreshing();
				} else {
					setHeaderState(STATE_IDLE);
					setHeight(mHeaderView, 0);
				}
			} else if (mPull == PULL_FOOTER) {
				if (mFooterState == STATE_RELEASE) {
					// The footer stays at the refresh height until onFooterRefreshComplete.
					setFooterState(STATE_REFRESHING);
					setHeight(mFooterView, mRefreshHeight);
					if (mOnFooterRefreshListener != null) {
						mOnFooterRefreshListener.onFooterRefresh();
					}
				} else {
					setFooterState(STATE_IDLE);
					setHeight(mFooterView, 0);
				}
			}
			// Cleared so the next gesture starts with no bar chosen.
			mPull = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
