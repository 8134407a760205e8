/*
 * Draws the drawable through a BitmapShader, scaled to cover the circle's square and centred on
 * the view, then paints a circle whose radius is half the shorter side. The bitmap is rebuilt only
 * when getDrawable returns a different object than last time.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture centre-cropped into the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Drawable shownDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d == null || w == 0 || h == 0) {
            return;
        }
        // The same drawable object keeps the bitmap made at its first draw, including that draw's
        // view size for non-bitmap drawables.
        if (d != shownDrawable) {
            shownDrawable = d;
            bitmap = toBitmap(d, w, h);
        }
        if (bitmap == null) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        // Takes the larger ratio so both sides cover the diameter: a 200x100 bitmap in a 100 px
        // circle gets max(0.5, 1.0) = 1.0 and is shifted 50 px left, cropping its sides.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(w / 2f, h / 2f, radius, paint);
    }

    private static Bitmap toBitmap(Drawable d, int w, int h) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Drawables without an intrinsic size, such as colours, are rendered at the view's size.
        int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
        int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
        Bitmap b = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, dw, dh);
        d.draw(c);
        return b;
    }
}
