/*
 * Holds one menu button: its background drawable and the width used as its layout width in pixels.
 */
package com.selrivan.qmdgclient.custom.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景和宽度
 */
public class SwipeMenuItem {
    private Drawable background;
    /**
     * Defaults to 0, which gives the button no width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
