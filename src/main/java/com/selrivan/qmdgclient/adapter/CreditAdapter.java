/*
 * Shows a list of Credit records as item_credit rows, one row per entry. Recycled rows are reused
 * through a ViewHolder kept in the row's tag.
 */
package com.selrivan.qmdgclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.bean.Credit;
import com.selrivan.qmdgclient.util.DateUtil;

import java.util.List;

/**
 * 信誉值记录：标题、时间和带符号的分值
 */
public class CreditAdapter extends BaseAdapter {
    private Context context;
    private List<Credit> creditList;

    public CreditAdapter(Context context, List<Credit> creditList) {
        this.context = context;
        this.creditList = creditList;
    }

    @Override
    public int getCount() {
        return creditList.size();
    }

    @Override
    public Object getItem(int position) {
        return creditList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout attributes in item_credit are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_credit, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are not
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        Credit credit = creditList.get(position);
        holder.tv_title.setText(credit.getTitle());
        holder.tv_time.setText(DateUtil.timestampToString(credit.getCtime()));
        // Only positive scores get a plus sign, since a negative value already prints its minus: 5
        // shows +5, -3 shows -3 and 0 shows 0.
        holder.tv_num.setText((credit.getScore() > 0 ? "+" : "") + credit.getScore());
        return convertView;
    }

    static class ViewHolder {
        private TextView tv_title, tv_time, tv_num;
    }
}
