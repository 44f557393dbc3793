/*
 * Draws the view's bitmap as a circle. The bitmap becomes a shader and is stretched onto a square
 * as wide as the view's shorter side, centred in the view.
 */
package com.selrivan.qmdgclient.custom;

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
 * 圆形头像：图片缩放填满后裁成圆形
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap shaded;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Any drawable other than a bitmap, or a view not yet measured, falls back to normal
        // ImageView drawing.
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        int size = Math.min(getWidth(), getHeight());
        // The shader is rebuilt only when the drawable's bitmap changes.
        if (source != shaded) {
            shaded = source;
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Each axis is scaled on its own. A 200x100 bitmap in a 100px circle is scaled by 0.5 and
        // 1.0, so it is stretched, not cropped.
        matrix.setScale((float) size / source.getWidth(), (float) size / source.getHeight());
        paint.getShader().setLocalMatrix(matrix);
        // In a 300x200 view, size is 200, so the circle is shifted 50px to the right.
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
    }
}
