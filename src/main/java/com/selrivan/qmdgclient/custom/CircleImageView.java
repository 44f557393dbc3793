package com.selrivan.qmdgclient.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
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

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        int size = Math.min(getWidth(), getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
    }
}
