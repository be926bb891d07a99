package com.teldefen.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 按钮倒计时: 每 interval 秒显示 defaultText + 剩余秒数, 结束时通知 OnFinishListener
 */
public class CountDownButtonHelper {
	private CountDownTimer countDownTimer;
	private OnFinishListener listener;

	public CountDownButtonHelper(final TextView button, final String defaultText, int max, int interval) {
		countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining time is rounded up to whole seconds. Example: 59,400 ms shows 60.
				// The text is not reset when the timer finishes.
				button.setText(defaultText + (millisUntilFinished + 999) / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// The listener is read only when the timer ends, so it may be set after start().
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void start() {
		countDownTimer.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		void finish();
	}
}
