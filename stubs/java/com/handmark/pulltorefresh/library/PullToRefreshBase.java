/*
 * Stand-in for the PullToRefresh library (no registry serves it): a vertical layout with a
 * loading header over the refreshable view. A pull down while the view is at its top shows the
 * header; let go far enough and the refresh listener is called until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    protected final T mRefreshableView;
    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerSubText;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerSubText = new TextView(context);
        headerSubText.setVisibility(GONE);
        header.addView(headerText);
        header.addView(headerSubText);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerSubText.setText(label);
                // Only null hides the sub-label here; the library hides it for an empty label as
                // well.
                headerSubText.setVisibility(label == null ? GONE : VISIBLE);
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * This only hides the header, at once; the library scrolls it back out with an animation, and
     * does nothing when it is not refreshing.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        float distance = (event.getY() - downY) / FRICTION;
        boolean farEnough = distance > header.getHeight() + touchSlop;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The header only becomes visible here; the library scrolls the whole layout along
                // with the finger, so the header slides in.
                header.setVisibility(VISIBLE);
                headerText.setText(farEnough ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (farEnough && event.getAction() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    headerText.setText("正在加载...");
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    header.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }
}
