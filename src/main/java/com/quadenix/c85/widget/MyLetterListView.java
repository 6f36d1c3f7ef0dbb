/*
 * Draws "#" and A to Z in equal vertical slots and turns touches into letter callbacks. The choose
 * field is shared by drawing and touch handling: touch sets it to the slot under the finger, and
 * onDraw paints that letter bold red. A callback fires only when the slot changes, and lifting the
 * finger clears the highlight.
 */
package com.quadenix.c85.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar "#", "A" … "Z". Touching or sliding over it reports the letter under the
 * finger whenever it changes.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 当前选中的字母
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is 80 percent of a slot but never larger than 14 dp, so tall views keep small
		// letters.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// Puts the baseline half of the spare slot height above the slot's bottom: with a 20
			// px slot and 14 px text, row 0 sits at 17.
			float y = singleHeight * (i + 1) - (singleHeight - paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch's share of the height onto the slot list: y 100 on a 540 px view gives 5,
		// which is "E".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Touches past the bottom give an index of 27 or more and are ignored, and repeated
			// moves within one slot report nothing.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resets the selection so the next touch reports its letter even if it is the same
			// slot.
			choose = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
