/*
 * Draws a circular progress ring with two lines of text, sized from the view's height and width at
 * draw time. onDraw first strokes a full circle in colorEmpty. It then draws an arc in colorFull
 * that starts at -130 degrees and sweeps progress/max of 360 degrees. Finally it resets the shared
 * paint and draws upText and downText. Only setProgress triggers a redraw; the colour, text and
 * max setters take effect at the next redraw from some other cause.
 */
package com.qualabex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class Progress extends View {
    private int colorEmpty;
    private int colorFull;
    private int colorUpText;
    private int colorDownText;
    private int max = 100;
    private int progress;
    private String upText;
    private String downText;

    /**
     * Every onDraw reuses these instead of allocating per frame. The paint is reset midway, so
     * settings do not carry over from the ring to the text.
     */
    private Paint paint = new Paint();
    private RectF oval = new RectF();

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getColorEmpty() {
        return colorEmpty;
    }

    public void setColorEmpty(int colorEmpty) {
        this.colorEmpty = colorEmpty;
    }

    public int getColorFull() {
        return colorFull;
    }

    public void setColorFull(int colorFull) {
        this.colorFull = colorFull;
    }

    public int getColorUpText() {
        return colorUpText;
    }

    public void setColorUpText(int colorUpText) {
        this.colorUpText = colorUpText;
    }

    public int getColorDownText() {
        return colorDownText;
    }

    public void setColorDownText(int colorDownText) {
        this.colorDownText = colorDownText;
    }

    public String getUpText() {
        return upText;
    }

    public void setUpText(String upText) {
        this.upText = upText;
    }

    public String getDownText() {
        return downText;
    }

    public void setDownText(String downText) {
        this.downText = downText;
    }

    public Progress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Defaults, set once here so that values set through the setters are the ones drawn.
        colorEmpty = 0xff36536a;
        colorFull = 0xffff6c3c;
        colorDownText = 0xff8d8d8d;
        colorUpText = 0xffff6c3c;
        upText ="";
        downText = "";
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For height 160 this gives stroke 10, centre y 80 and radius 70, so the ring's outer edge
        // at 75 fits inside the view.
        int strokeWidth = getHeight()/16;
        int centerY = getHeight()/2;//中心点
        int centerX =  getWidth()/2;
        int radius = centerY - strokeWidth;
        Log.e("height",getHeight()+"");
        paint.setAntiAlias(true);  //消除锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorEmpty);
        paint.setStrokeWidth(strokeWidth); //线宽
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle ( centerX, centerY, radius, paint);
        paint.setColor(colorFull);
        oval.set(
                centerX-radius, centerY-radius,
                centerX+radius, centerY+radius);
        // For progress 25 and max 100 the sweep is 90 degrees; the float cast keeps that ratio
        // from truncating to zero in integer division.
        canvas.drawArc(oval,-130,360*((float)progress/max),false,paint);
        // Reset clears the stroke style and anti-aliasing, so the text below is filled rather than
        // outlined.
        paint.reset();
        paint.setStrokeWidth(strokeWidth); //线宽
        //设置文字大小
        paint.setTextSize(25);
        //设置画笔颜色
        paint.setColor(colorUpText);

        //绘制最上面一个文字
        canvas.drawText(upText, 32, centerX, paint);

        paint.reset();
        paint.setStrokeWidth(2); //线宽
        paint.setTextSize(15);
        paint.setColor(colorDownText);
        // The baseline y is centerX*4/3 in integer maths: width 240 gives 160, while the up text's
        // baseline sits at centerX, 120.
        canvas.drawText(downText, 30, centerX*4/3, paint);
    }
}
