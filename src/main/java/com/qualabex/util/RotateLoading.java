/*
 * Draws a loading ring of two opposite arcs, each with an offset shadow, that spin and stretch
 * once start() is called. Each onDraw advances the angles and the arc length and posts the next
 * frame 16 ms later. The animation therefore lives only while the view keeps drawing. stop() makes
 * onDraw return before posting, which ends the loop. Color, stroke width and shadow offset come
 * from layout attributes, with dp-based defaults.
 */
package com.qualabex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualabex.R;

/**
 * 加载中的旋转圆环：start()后画两段转动的圆弧并不断重绘自己，stop()后不再绘制
 */
public class RotateLoading extends View {

	private static final int DEFAULT_WIDTH = 6;// dp
	private static final int DEFAULT_SHADOW_POSITION = 2;// dp
	private static final int SHADOW_COLOR = 0x33000000;
	// 每帧的间隔(毫秒)
	private static final long FRAME_DELAY = 16;

	private Paint mPaint;
	private RectF loadingRectF;
	private RectF shadowRectF;

	// 两段圆弧的起始角度和长度
	private int topDegree = 10;
	/**
	 * Kept 180 degrees from topDegree so the two arcs stay opposite each other.
	 */
	private int bottomDegree = 190;
	private float arc = 10;
	private boolean changeBigger = true;

	private int color;
	private int width;
	private int shadowPosition;

	private boolean isStart = false;

	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		color = Color.WHITE;
		width = (int) (DEFAULT_WIDTH * density + 0.5f);
		int shadow = DEFAULT_SHADOW_POSITION;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading);
			color = typedArray.getColor(R.styleable.RotateLoading_loading_color, Color.WHITE);
			width = typedArray.getDimensionPixelSize(R.styleable.RotateLoading_loading_width, width);
			// Read as a plain int in dp, not as a dimension, and converted to pixels below.
			shadow = typedArray.getInt(R.styleable.RotateLoading_shadow_position, DEFAULT_SHADOW_POSITION);
			typedArray.recycle();
		}
		// The default of 2 dp at density 3 gives 6.5, which truncates to 6 px.
		shadowPosition = (int) (shadow * density + 0.5f);

		mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize resets only the arc length; the angles and the growth direction carry on.
		arc = 10;
		// Inset by twice the stroke width on each side so the round-capped stroke stays inside the
		// view: with w 200 and width 12, the ring box spans 24 to 176.
		loadingRectF = new RectF(2 * width, 2 * width, w - 2 * width, h - 2 * width);
		shadowRectF = new RectF(2 * width + shadowPosition, 2 * width + shadowPosition,
				w - 2 * width + shadowPosition, h - 2 * width + shadowPosition);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Also skips frames before the first size is known, because the rectangles are built in
		// onSizeChanged.
		if (!isStart || loadingRectF == null) {
			return;
		}
		// 阴影
		mPaint.setColor(SHADOW_COLOR);
		canvas.drawArc(shadowRectF, topDegree, arc, false, mPaint);
		canvas.drawArc(shadowRectF, bottomDegree, arc, false, mPaint);
		// 圆弧
		mPaint.setColor(color);
		canvas.drawArc(loadingRectF, topDegree, arc, false, mPaint);
		canvas.drawArc(loadingRectF, bottomDegree, arc, false, mPaint);

		// 下一帧：转动10度，圆弧在10到160度之间伸缩
		topDegree = (topDegree + 10) % 360;
		bottomDegree = (bottomDegree + 10) % 360;
		// The arc grows by 6 degrees per frame from 10 until it reaches 160 (10 + 25 × 6), then
		// shrinks back to 10.
		if (changeBigger) {
			arc += 6;
			if (arc >= 160) {
				changeBigger = false;
			}
		} else {
			arc -= 6;
			if (arc <= 10) {
				changeBigger = true;
			}
		}
		postInvalidateDelayed(FRAME_DELAY);
	}

	/**
	 * 开始转动
	 */
	public void start() {
		isStart = true;
		invalidate();
	}

	/**
	 * 停止转动，不再绘制圆弧
	 */
	public void stop() {
		isStart = false;
		invalidate();
	}

}
