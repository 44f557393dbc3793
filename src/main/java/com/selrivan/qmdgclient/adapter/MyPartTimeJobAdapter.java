/*
 * Flattens a list of Category groups into one list, in which each group gives a header row
 * followed by its Active job rows. A position is mapped to its group by walking the groups and
 * subtracting each getItemCount. getItem, getItemViewType and getItemId all repeat that walk, so a
 * group's item 0 must be its header String and its count must include that header. Header rows use
 * one layout, are disabled and may be hidden, while job rows use another layout with a status icon
 * chosen from ActiveStatus.
 */
package com.selrivan.qmdgclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.bean.Active;
import com.selrivan.qmdgclient.bean.ActiveStatus;
import com.selrivan.qmdgclient.bean.Category;
import com.selrivan.qmdgclient.util.DateUtil;

import java.util.ArrayList;

public class MyPartTimeJobAdapter extends BaseAdapter {
    /**
     * View types: a category's header row and a job row.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * The list is held by reference, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Category> mListData;
    private Context mcontext;
    private LayoutInflater mInflater = null;

    static class ContentViewHolder {
        private ImageView iv_state;
        private TextView tv_applyperson;
        private TextView tv_company;
        private TextView tv_cost;
        private TextView tv_countperson;
        private TextView tv_keyword;
        private TextView tv_title;
        private TextView tv_worktime;
    }

    static class HeadViewHolder {
        private LinearLayout category_layout;
        private TextView textView;
    }

    /**
     * Returning false makes ListView ask isEnabled for each row, which is how header rows become
     * unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public MyPartTimeJobAdapter(Context context, ArrayList<Category> pData) {
        this.mcontext = context;
        this.mListData = pData;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Each group's getItemCount includes its header, so groups of 3 and 2 entries give 5
        // positions.
        int count = 0;
        if (this.mListData != null) {
            for (Category category : this.mListData) {
                count += category.getItemCount();
            }
            return count;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // The bound uses >, so a position equal to getCount passes, finds no group in the loop and
        // returns null. Each call also walks every group once through getCount.
        if (this.mListData == null || position < 0 || position > getCount()) {
            return null;
        }
        // Trace with group sizes 3 and 2 at position 4: the first group gives index 4, which is
        // not under 3, so the start moves to 3. The second group gives index 1 and returns its
        // item 1, the first job of that group.
        int categroyFirstIndex = 0;
        for (Category category : this.mListData) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            if (categoryIndex < size) {
                return category.getItem(categoryIndex);
            }
            categroyFirstIndex += size;
        }
        return null;
    }

    // The first entry of each category is its header row.
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions are treated as job rows.
        if (this.mListData == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        }
        int categroyFirstIndex = 0;
        for (Category category : this.mListData) {
            int size = category.getItemCount();
            int categoryIndex = position - categroyFirstIndex;
            // Only index 0 of a group marks a header, and positions before a group give negative
            // indexes that never match. With sizes 3 and 2, position 3 is the second header and
            // position 1 falls through to TYPE_ITEM.
            if (categoryIndex == 0) {
                return TYPE_CATEGORY_ITEM;
            }
            categroyFirstIndex += size;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each type to lie in 0..count-1, which holds for the two constants 0 and
        // 1.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Headers and out-of-range positions get -1.
        Object item = getItem(position);
        if (!(item instanceof Active)) {
            return -1L;
        }
        return ((Active) item).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadViewHolder headViewHolder;
        ContentViewHolder viewHolder;
        // ListView recycles convertView only among rows of the same type, so each branch can cast
        // the tag to its own holder.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.category_item_header, null);
                    headViewHolder = new HeadViewHolder();
                    headViewHolder.category_layout = (LinearLayout) convertView.findViewById(R.id.category_layout);
                    headViewHolder.textView = (TextView) convertView.findViewById(R.id.tv_total);
                    convertView.setTag(headViewHolder);
                } else {
                    headViewHolder = (HeadViewHolder) convertView.getTag();
                }
                // A header item is a String. "0" or an empty string hides the header layout.
                String itemValue = (String) getItem(position);
                // A null header value throws here, and a hidden header still takes up a list
                // position.
                if (itemValue.equals("0") || itemValue.equals("")) {
                    headViewHolder.category_layout.setVisibility(View.GONE);
                } else {
                    headViewHolder.category_layout.setVisibility(View.VISIBLE);
                    headViewHolder.textView.setText(itemValue);
                }
                break;
            case TYPE_ITEM:
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.item_my_parttime_job, null);
                    viewHolder = new ContentViewHolder();
                    viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
                    viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
                    viewHolder.tv_worktime = (TextView) convertView.findViewById(R.id.tv_worktime);
                    viewHolder.tv_applyperson = (TextView) convertView.findViewById(R.id.tv_applyperson);
                    viewHolder.tv_countperson = (TextView) convertView.findViewById(R.id.tv_countperson);
                    viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
                    viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ContentViewHolder) convertView.getTag();
                }
                // Every non-header entry of a group must be an Active, or this cast fails.
                Active active = (Active) getItem(position);
                viewHolder.tv_keyword.setText(active.getKeyword());
                viewHolder.tv_title.setText(active.getTitle());
                viewHolder.tv_company.setText(active.getCname());
                String workTime = DateUtil.timestampToString(active.getWork_time());
                String workOverTime = DateUtil.timestampToString(active.getWork_over());
                // As in the company job list, the end string loses its first 11 characters and
                // throws if it is shorter than that.
                String time = workTime + "-" + workOverTime.substring(11);
                viewHolder.tv_worktime.setText(time);
                viewHolder.tv_applyperson.setText(String.valueOf(active.getSign()));
                viewHolder.tv_countperson.setText(String.valueOf(active.getQuota()));
                viewHolder.tv_cost.setText(String.valueOf(active.getWage()));
                // Any status other than PUSH, RECEIVE or WORKING, unknown values included, shows
                // the finished icon.
                int stateType = active.getStatus();
                if (stateType == ActiveStatus.PUSH.getId()) {
                    viewHolder.iv_state.setImageResource(R.drawable.zhaomu_img);
                } else if (stateType == ActiveStatus.RECEIVE.getId()) {
                    viewHolder.iv_state.setImageResource(R.drawable.lingwuliao_img);
                } else if (stateType == ActiveStatus.WORKING.getId()) {
                    viewHolder.iv_state.setImageResource(R.drawable.doing_img);
                } else {
                    viewHolder.iv_state.setImageResource(R.drawable.finshed_img);
                }
                break;
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only header rows are disabled.
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;
    }
}
