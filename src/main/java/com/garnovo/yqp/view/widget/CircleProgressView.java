/*
 * Draws a square ring progress indicator: a full circle in the background colour, an arc in the
 * progress colour from 12 o'clock sweeping clockwise by progress/max of 360 degrees, the result
 * text in the centre, and up to two optional hint lines above and below it. Only setProgress and
 * setProgressNotInUiThread ask for a redraw; the other setters take effect on the next draw. The
 * centre text is not derived from progress on its own: callers set it through setPercentResult or
 * setResult. All sizes are worked out from the shorter side on every onDraw.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class CircleProgressView extends View {

    private static final String TAG = "CircleProgressBar";
    private final Context mContext;
    private final Paint mPaint;
    private final RectF mRectF;
    /**
     * Ring stroke in pixels; half of it (integer 3) is inset from each edge so the stroke, centred
     * on the oval's outline, stays inside the view.
     */
    private final int mCircleLineStrokeWidth = 6;
    private final int mTxtStrokeWidth = 2;
    private String mTxtHint1;
    private String mTxtHint2;
    private float mMaxProgress = 100;
    /**
     * With the default max of 100, this draws a 108-degree arc until a caller sets progress.
     */
    private float mProgress = 30;
    /**
     * Shown unchanged until setPercentResult or setResult replaces it.
     */
    private String result = "0%";
    private int progressColor = Color.parseColor("#da251c");
    private int progressBackColor = Color.parseColor("#ffffff");
    private int centreColor = Color.parseColor("#323232");
    private int hint1Color = Color.parseColor("#555555");
    private int hint2Color = Color.parseColor("#555555");

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRectF = new RectF();
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Uses the shorter side for both, so a 200x300 view draws a 200x200 ring anchored at the
        // top left.
        if (width != height) {
            int min = Math.min(width, height);
            width = height = min;
        }
        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setColor(progressBackColor);
        canvas.drawColor(0x00000000);// 透明背景

        // 绘制圆环背景
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);    //设置空心
        // Integer division gives 3, so for a side of 200 the oval runs from 3 to 197 on both axes.
        mRectF.left = mCircleLineStrokeWidth / 2; //左上角x
        mRectF.top = mCircleLineStrokeWidth / 2;// 左上角y
        mRectF.right = width - mCircleLineStrokeWidth / 2; //右下角x
        mRectF.bottom = height - mCircleLineStrokeWidth / 2;// 右下角y

        // -90 degrees is 12 o'clock; this full sweep is the track that the progress arc covers.
        canvas.drawArc(mRectF, -90, 360, false, mPaint);

        mPaint.setColor(progressColor);
        // For example 30 of 100 gives 0.3 * 360 = 108 degrees.
        canvas.drawArc(mRectF, -90, mProgress / mMaxProgress * 360, false, mPaint);


        // 绘制进度文字
        int txtSize;
        mPaint.setColor(centreColor);
        mPaint.setStrokeWidth(mTxtStrokeWidth);
        // Centre text is a quarter of the side, e.g. 50px for a side of 200.
        txtSize = height / 4;
        mPaint.setTextSize(txtSize);

        // The measured width is used to centre the text horizontally.
        int txtWidth = (int) mPaint.measureText(result, 0, result.length());

        mPaint.setStyle(Paint.Style.FILL);
        // drawText's y is the baseline, so adding half the text size puts the glyphs roughly
        // around the middle.
        canvas.drawText(result,
                width / 2 - txtWidth / 2,   //起始x坐标
                height / 2 + txtSize / 2, //起始y坐标
                mPaint);

        // 绘制hint1
        if (!TextUtils.isEmpty(mTxtHint1)) {
            mPaint.setStrokeWidth(mTxtStrokeWidth);
            // Hints use an eighth of the side, e.g. 25px for 200, half the centre text size.
            txtSize = height / 8;
            mPaint.setTextSize(txtSize);
            mPaint.setColor(hint1Color);

            txtWidth = (int) mPaint.measureText(mTxtHint1, 0, mTxtHint1.length());

            mPaint.setStyle(Paint.Style.FILL);
            // Baseline near a quarter of the height, above the centre text; for a side of 200 it
            // is 50 + 12 = 62.
            canvas.drawText(mTxtHint1,
                    width / 2 - txtWidth / 2,   //起始x坐标
                    height / 4 + txtSize / 2, //起始y坐标
                    mPaint);
        }
        // 绘制hint2
        if (!TextUtils.isEmpty(mTxtHint2)) {
            mPaint.setColor(hint2Color);
            mPaint.setStrokeWidth(mTxtStrokeWidth);
            txtSize = height / 8;
            mPaint.setTextSize(txtSize);

            txtWidth = (int) mPaint.measureText(mTxtHint2, 0, mTxtHint2.length());

            mPaint.setStyle(Paint.Style.FILL);
            // Baseline near three quarters of the height, below the centre text; for a side of 200
            // it is 150 + 12 = 162.
            canvas.drawText(mTxtHint2,
                    width / 2 - txtWidth / 2,   //起始x坐标
                    height * 3 / 4 + txtSize / 2, //起始y坐标
                    mPaint);
        }
    }

    /**
     * Rounds to a whole percent using DecimalFormat's default HALF_EVEN rounding; e.g. 30 of 100
     * gives "30%" and 1 of 3 gives "33%".
     */
    public String getPercent(float progress, float maxProgress) {
        // 百分比格式，不保留小数
        DecimalFormat percentFormat = new DecimalFormat("0%");
        // The "0%" pattern multiplies the ratio by 100 before rounding, so 0.3 becomes "30%".
        return percentFormat.format(progress / maxProgress);
    }

    public double getMaxProgress() {
        // The stored float is widened to double.
        return mMaxProgress;
    }

    //设置max值
    public void setMaxProgress(float maxProgress) {
        // Neither redraws nor updates the result text; the new max shows on the next draw.
        mMaxProgress = maxProgress;
    }

    //设置进度
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * postInvalidate queues the redraw through the UI thread, so this variant can be called from a
     * worker thread, unlike setProgress, whose invalidate is meant for the UI thread.
     */
    public void setProgressNotInUiThread(float progress) {
        mProgress = progress;
        this.postInvalidate();
    }

    //得到hint2字体颜色
    public int getHint2Color() {
        return hint2Color;
    }

    //设置hint2字体颜色
    public void setHint2Color(int hint2Color) {
        this.hint2Color = hint2Color;
    }

    //得到hint1字体颜色
    public int getHint1Color() {
        return hint1Color;
    }

    //设置hint1字体颜色
    public void setHint1Color(int hint1Color) {
        this.hint1Color = hint1Color;
    }

    //得到中心字体颜色
    public int getCentreColor() {
        return centreColor;
    }

    //设置中间字体颜色
    public void setCentreColor(int centreColor) {
        this.centreColor = centreColor;
    }

    //得到圆的背景颜色
    public int getProgressBackColor() {
        return progressBackColor;
    }

    //设置圆的背景颜色
    public void setProgressBackColor(int progressBackColor) {
        this.progressBackColor = progressBackColor;
    }

    //得到圆的前景色
    public int getProgressColor() {
        return progressColor;
    }

    //设置圆的前景色
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public String getmTxtHint1() {
        return mTxtHint1;
    }

    public void setmTxtHint1(String mTxtHint1) {
        this.mTxtHint1 = mTxtHint1;
    }

    public String getmTxtHint2() {
        return mTxtHint2;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.mTxtHint2 = mTxtHint2;
    }

    public void setPercentResult() {
        // Uses whatever progress and max hold now, so call it after updating them; it does not
        // redraw by itself.
        result = getPercent(mProgress, mMaxProgress);
    }

    public void setResult(String result) {
        // Any text, not only a percentage, can take the centre place; it appears on the next draw.
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
