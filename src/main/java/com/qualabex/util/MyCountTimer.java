/*
 * Runs a 60-second countdown on a code-request button. Each second it disables the button and
 * shows the seconds left, and at the end it restores the button's text, color and enabled state.
 */
package com.qualabex.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：60秒内按钮不可点击并显示剩余秒数，结束后恢复原来的文字
 */
public class MyCountTimer extends CountDownTimer {
	// 倒计时总时长60秒，每秒刷新一次
	public static final long TIME_COUNT = 60000;
	public static final long INTERVAL = 1000;

	private Button btn;
	// 按钮原来的文字，倒计时结束后恢复
	private CharSequence normalText;
	// 按钮正常时和倒计时时的文字颜色
	private int normalColor;
	private int timingColor;

	public MyCountTimer(Button btn, int normalColor, int timingColor) {
		super(TIME_COUNT, INTERVAL);
		this.btn = btn;
		// The text is captured at construction, so any text set on the button afterwards is
		// replaced when the timer finishes.
		this.normalText = btn.getText();
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setTextColor(timingColor);
		// Integer division: 59400 ms left shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setTextColor(normalColor);
		btn.setText(normalText);
	}

}
