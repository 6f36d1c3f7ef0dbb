/*
 * Shows or hides a content view with a slide that comes from the side named by the position
 * attribute, and swaps the handle drawable to match. The child views are found after inflation,
 * and the starting open state is read from the content's visibility in the layout. A handle tap
 * only sends a broadcast; the panel changes only when some other code calls setOpen. mOpen is the
 * single state flag, read both by updateHandle and by the animation's end callback.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.quadenix.c85.R;
import com.quadenix.c85.tools.CommonConfig;

/**
 * Sliding panel: a handle (R.id.panelHandle) whose tap asks Main to open or close the content
 * (R.id.panelContent). Closed means the content is GONE.
 */
public class Panel extends LinearLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	private int mDuration;
	private int mPosition;
	private boolean mLinearFlying;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private View mHandle;
	private View mContent;
	private boolean mOpen;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		mPosition = a.getInteger(R.styleable.Panel_position, TOP);
		mLinearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		// Top and bottom panels stack vertically; left and right panels lie horizontally.
		setOrientation(mPosition == TOP || mPosition == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.panelHandle);
		mContent = findViewById(R.id.panelContent);
		// The layout must contain a view with id panelContent; its initial visibility defines the
		// starting state.
		mOpen = mContent.getVisibility() == View.VISIBLE;
		if (mHandle != null) {
			mHandle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Main toggles the panel on this broadcast and reloads the ads of a new shop
					getContext().sendBroadcast(new Intent(CommonConfig.ACTION));
				}
			});
		}
		updateHandle();
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * @return false when the panel already was in that state
	 */
	public boolean setOpen(boolean open, boolean animate) {
		// Calling with the current state does nothing, so repeated requests do not restart the
		// animation.
		if (open == mOpen) {
			return false;
		}
		mOpen = open;
		updateHandle();
		// Stops any slide still running before a new one starts.
		mContent.clearAnimation();
		if (open) {
			// Content must be visible while it slides in; when closing, it stays visible until the
			// slide ends.
			mContent.setVisibility(View.VISIBLE);
		}
		// A duration of 0 or less switches the visibility at once, just as animate=false does.
		if (!animate || mDuration <= 0) {
			mContent.setVisibility(open ? View.VISIBLE : View.GONE);
			return true;
		}
		// Slides the content in from, or out to, the side the panel sits on.
		float dx = mPosition == LEFT ? -1 : mPosition == RIGHT ? 1 : 0;
		float dy = mPosition == TOP ? -1 : mPosition == BOTTOM ? 1 : 0;
		Animation animation = open
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, dx, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, dy, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dx,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, dy);
		animation.setDuration(mDuration);
		animation.setInterpolator(mLinearFlying ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A later setOpen may have changed the state while this ran.
				mContent.setVisibility(mOpen ? View.VISIBLE : View.GONE);
			}
		});
		mContent.startAnimation(animation);
		return true;
	}

	private void updateHandle() {
		Drawable d = mOpen ? mOpenedHandle : mClosedHandle;
		if (mHandle != null && d != null) {
			// A handle drawable missing from the attributes leaves the current background in
			// place.
			mHandle.setBackgroundDrawable(d);
		}
	}
}
