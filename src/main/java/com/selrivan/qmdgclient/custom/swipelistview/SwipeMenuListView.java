/*
 * ListView that gives each row a hidden button menu at its right edge. setAdapter wraps every row
 * in a SwipeMenuLayout that holds the real content plus a menu filled by the SwipeMenuCreator.
 * onTouchEvent tells a horizontal swipe from a scroll and, when the finger lifts, records the open
 * row in openPosition. showMenu applies that to the visible rows and MenuAdapter.getView applies
 * it to rows bound later, so at most one row shows its menu. Tapping a button closes the menu,
 * then calls the listener.
 */
package com.selrivan.qmdgclient.custom.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可侧滑删除的列表：向左滑动一行显示它的菜单，点击菜单项回调位置、菜单和菜单项序号
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 为false时不能侧滑（编辑状态）
     */
    private static boolean isIntecepte = true;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The system distance in pixels a finger must move before it counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The adapter position whose menu is shown, or INVALID_POSITION when no menu is shown.
     */
    private int openPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The flag is static, so it is shared by every SwipeMenuListView until set again. While it is
     * false, every touch goes straight to the ListView.
     */
    public static void setIsIntecepte(boolean intecepte) {
        isIntecepte = intecepte;
    }

    /**
     * Read when each row layout is built, so it must be set before the adapter makes rows. Rows
     * built earlier keep an empty menu.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * 菜单直接显示和隐藏，不做动画，插值器不保存
     */
    public void setOpenInterpolator(Interpolator interpolator) {
    }

    public void setCloseInterpolator(Interpolator interpolator) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Positions refer to the old data, so any open menu is forgotten.
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isIntecepte) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts once horizontal travel exceeds both the slop and the vertical
                // travel. With a slop of 16, dx -30 and dy 10 start a swipe, while dx -30 and dy
                // 40 stay a scroll.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The ListView receives a CANCEL copy so it drops the press, click or scroll
                    // it began for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // The row is the one under the down point. If that point is on no row, the
                    // result is INVALID_POSITION and showMenu closes every menu.
                    int position = pointToPosition((int) downX, (int) downY);
                    // Lifting left of the start opens that row's menu and closes any other.
                    // Lifting to the right closes the menu only if this row is the open one.
                    if (ev.getX() < downX) {
                        showMenu(position);
                    } else if (position == openPosition) {
                        showMenu(INVALID_POSITION);
                    }
                    // The lift is consumed, so a swipe never becomes an item click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        // Only attached children are updated here. Rows off screen get their state when rebound in
        // getView.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeMenuLayout) {
                SwipeMenuLayout layout = (SwipeMenuLayout) getChildAt(i);
                layout.setOpen(layout.position == openPosition);
            }
        }
    }

    /**
     * 一行：内容在左，菜单在右，菜单平时隐藏
     */
    private class SwipeMenuLayout extends LinearLayout {
        private final View content;
        private final LinearLayout menuView;
        private final SwipeMenu menu = new SwipeMenu();
        private int position;

        /**
         * Content takes the remaining width (weight 1) and the menu sits at the right, so showing
         * the menu narrows the content rather than sliding it.
         */
        SwipeMenuLayout(View content) {
            super(content.getContext());
            this.content = content;
            menuView = new LinearLayout(getContext());
            // The menu is built once per layout, not once per position, and the creator is not
            // told the position.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.getBackground());
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the layout's position field at click time, so it reports the row
                        // the layout is bound to at that moment.
                        showMenu(INVALID_POSITION);
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            menuView.setVisibility(GONE);
            addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /**
     * 把每一行包进SwipeMenuLayout
     */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a SwipeMenuLayout, so a recycled convertView can
            // be cast.
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The wrapped adapter is offered the old content view. If it returns the same view,
            // the layout and its menu are reused; otherwise a new layout is built around the new
            // view.
            View content = adapter.getView(position, layout == null ? null : layout.content, parent);
            if (layout == null || layout.content != content) {
                layout = new SwipeMenuLayout(content);
            }
            // Set on every bind because layouts are recycled across positions.
            layout.position = position;
            layout.setOpen(position == openPosition);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
