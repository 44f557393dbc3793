/*
 * Stand-in for the Baidu map view: no map tiles can be had, so it is a plain grey view that keeps
 * its map's markers and writes their titles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
        paint.setTextSize(36);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int y = 60;
        for (OverlayOptions overlay : map.getOverlays()) {
            if (overlay instanceof MarkerOptions) {
                canvas.drawText("● " + ((MarkerOptions) overlay).getTitle(), 30, y, paint);
                y += 50;
            }
        }
    }
}
