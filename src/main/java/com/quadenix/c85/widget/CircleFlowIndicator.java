/*
 * Draws a row of indicator dots for a ViewFlow and highlights the one matching the flow's current
 * position. The dot count comes from the flow's getmSideBuffer value, and positions beyond that
 * count wrap around with modulo. setViewFlow must be called before anything is drawn; until then
 * the count is 0 and onDraw draws nothing. onSwitched stores the position and redraws, and both
 * flow callbacks restart an optional fade-out timer.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadenix.c85.R;

/**
 * Row of dots under a ViewFlow: one dot per real page (the flow's side-buffer value), the dot of
 * position % count drawn active.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius;
	private float activeRadius;
	private float circleSeparation;
	private boolean centered;
	private int fadeOutTime;// 毫秒, 0 = 不隐藏
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int currentPosition;

	/**
	 * Posted by show; removing and reposting it on every move restarts the countdown.
	 */
	private Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// Unless the layout overrides them, the active dot is white and filled and the inactive
		// dots are outlined in a translucent white.
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * Math.max(radius, activeRadius) + radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
		initPaint(mPaintActive, activeType, activeColor);
		initPaint(mPaintInactive, inactiveType, inactiveColor);
	}

	private void initPaint(Paint paint, int type, int color) {
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setColor(color);
	}

	private int getCount() {
		// With no flow attached the count is 0, so nothing is drawn and the width is measured as
		// if for one dot.
		return viewFlow == null ? 0 : viewFlow.getmSideBuffer();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float maxRadius = Math.max(radius, activeRadius);
		// Centered mode spreads the span between the first and last centres evenly across the
		// view's width and ignores padding; otherwise the first centre sits one largest radius in
		// from the left padding.
		float firstX = centered ? (getWidth() - (count - 1) * circleSeparation) / 2
				: getPaddingLeft() + maxRadius;
		float cy = getPaddingTop() + maxRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(firstX + i * circleSeparation, cy, radius, mPaintInactive);
		}
		// Drawn over the inactive dots; e.g. position 5 with 3 dots highlights dot 2.
		canvas.drawCircle(firstX + (currentPosition % count) * circleSeparation, cy, activeRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxRadius = Math.max(radius, activeRadius);
		int count = Math.max(getCount(), 1);
		// Three dots with 24 px spacing and radius 8 measure 2*24 + 16 + 1 = 65 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + (count - 1) * circleSeparation + 2 * maxRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * maxRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// The width depends on the dot count, so a new flow needs both a re-layout and a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		show();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		show();
	}

	/**
	 * With fadeOut set, the dots hide that many ms after the flow last moved.
	 */
	private void show() {
		// A fadeOut value of 0 or less leaves the dots always visible; any positive value re-shows
		// them and hides them again after that many milliseconds without movement.
		if (fadeOutTime > 0) {
			setVisibility(View.VISIBLE);
			removeCallbacks(fadeRunnable);
			postDelayed(fadeRunnable, fadeOutTime);
		}
	}
}
