/*
 * Shows a centered dialog with a text line and no background dimming. cancel(ms) dismisses it
 * later through a scheduler thread shared by every instance.
 */
package com.quadenix.c85.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadenix.c85.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConfirmDialog extends Dialog
{

	private Context mContext;
	private TextView loadtext;
	private LayoutInflater inflater;
	/**
	 * One static single-thread scheduler serves all ConfirmDialog instances. Delayed dismissals
	 * therefore queue on the same worker thread.
	 */
	private static ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor();

	private WindowManager.LayoutParams lp;

	public ConfirmDialog(Context context)
	{
		super(context, R.style.dialogstyle);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.confirmdialog, null);
		loadtext = (TextView) v.findViewById(R.id.loading_text);
		setContentView(v);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dimAmount of 0 leaves the screen behind the dialog undarkened.
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String text)
	{
		loadtext.setText(text);
	}

	/**
	 * Returns at once. dismiss runs on the scheduler thread after the delay, and Dialog.dismiss
	 * hands itself to the dialog's own thread when called from another.
	 */
	public void cancel(long milliseconds)
	{
		Runnable command = new Runnable()
		{
			public void run()
			{
				ConfirmDialog.this.dismiss();
			}
		};
		executor.schedule(command, milliseconds, TimeUnit.MILLISECONDS);
	}

}
