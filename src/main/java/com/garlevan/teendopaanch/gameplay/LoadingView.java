/*
 * Waits until the view is given a landscape size, then runs a one-time background task that sets
 * up a new game for that size while stepping the host activity's progress bar from 10 to 100. When
 * the task ends it opens WelcomeActivity and finishes the host, so the view must sit inside a
 * LoadingActivity.
 */
package com.garlevan.teendopaanch.gameplay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.garlevan.teendopaanch.LoadingActivity;
import com.garlevan.teendopaanch.WelcomeActivity;
import com.garlevan.teendopaanch.layout.AdHelper;
import com.garlevan.teendopaanch.layout.AnimatedCard;

public class LoadingView extends View {

	private boolean sized = false;
	private Context context;
	boolean loadPending = true;
	private int viewHeight;
	private int viewWidth;

	public LoadingView(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// A portrait size is only logged: sized and loadPending keep their values, so the load
		// waits for a later landscape callback.
		if (w < h) {
			Log.e("onSizeChanged", "wrong width and height " + w + " " + h);
			return;
		}

		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;
        sized = true;
		// loadPending makes the load run only once, even if the size changes again.
		if (loadPending) {
            // The AnimatedCard array is passed as the varargs array itself, which is why
            // doInBackground can cast its Object[] back to AnimatedCard[].
            new LoadTask().execute(new AnimatedCard[] { new AnimatedCard(w, h, null) });
			loadPending = false;
		}
	}

	private class LoadTask extends AsyncTask {

		ProgressBar progressBar;

		/**
		 * Runs on the worker thread: ten 100 ms sleeps give about a second of progress, and
		 * GameView.startNewGame is called once progress has reached 50.
		 */
		protected String doWork(AnimatedCard... params) {
			try {
				// Probe that a large buffer can still be allocated.
				int memInBytes = 12582912;
 
				byte[] b = new byte[memInBytes];
				Log.e("size", "" + b.length);

			} catch (Throwable e) {
				e.printStackTrace();
			}

            AnimatedCard size = params[0];

			int progress;
			for (int i = 0; i < 5; i++) {
				progress = (i + 1) * 10;
				AdHelper.sleep(100L);
				publishProgress(new Integer[] { progress });
			}

				GameView.startNewGame((Integer) size.getFirst(), (Integer) size.getSecond());

			for (int i = 5; i < 10; i++) {
				progress = (i + 1) * 10;
				AdHelper.sleep(100L);
				publishProgress(new Integer[] { progress });
			}

			return "Finished";
		}

		protected void openWelcome(String result) {
			Intent i = new Intent(context, WelcomeActivity.class);
			context.startActivity(i);
			((LoadingActivity) context).finish();
		}

		protected void updateProgress(Integer... values) {
			progressBar.setProgress(values[0]);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doWork((AnimatedCard[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			openWelcome((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts, so progressBar is
			// set before any progress update arrives.
			progressBar = ((LoadingActivity) context).getProgressBar();
			System.out.println("done");
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[])values);
		}
	}
}
