/*
 * Binds a list of Active jobs to rows showing title, wage, work address, time span, keyword, and
 * the sign-up and quota counts. A ViewHolder stored in each row's tag lets recycled rows skip the
 * findViewById lookups.
 */
package com.selrivan.qmdgclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.bean.Active;
import com.selrivan.qmdgclient.util.DateUtil;

import java.util.List;

public class CompanyPartTimeJobAdapter extends BaseAdapter {
    private List<Active> activeList;
    private Context context;

    static class ViewHolder {
        private TextView tv_applyperson;
        private TextView tv_company;
        private TextView tv_cost;
        private TextView tv_countperson;
        private TextView tv_keyword;
        private TextView tv_title;
        private TextView tv_worktime;
    }

    public CompanyPartTimeJobAdapter(Context context, List<Active> activeList) {
        this.context = context;
        this.activeList = activeList;
    }

    @Override
    public int getCount() {
        // There is no null guard here, so a null list throws.
        return this.activeList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the job id, so a null id throws.
        return this.activeList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Active active = this.activeList.get(position);
        if (convertView == null) {
            // Inflating without a parent means the root layout params of item_parttime_job are
            // ignored.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_parttime_job, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tv_worktime = (TextView) convertView.findViewById(R.id.tv_worktime);
            holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            holder.tv_applyperson = (TextView) convertView.findViewById(R.id.tv_applyperson);
            holder.tv_countperson = (TextView) convertView.findViewById(R.id.tv_countperson);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(active.getTitle());
        // Numbers go through String.valueOf because setText with an int would be read as a string
        // resource id.
        holder.tv_cost.setText(String.valueOf(active.getWage()));
        holder.tv_company.setText(active.getWork_address());
        // Both times come from DateUtil in the same format, and the cut below depends on that
        // format.
        String workTime = DateUtil.timestampToString(active.getWork_time());
        String workOverTime = DateUtil.timestampToString(active.getWork_over());
        // The end string loses its first 11 characters, so the row shows the full start followed
        // by only the tail of the end. An end string shorter than 11 characters throws.
        String time = workTime + "-" + workOverTime.substring(11);
        holder.tv_worktime.setText(time);
        holder.tv_keyword.setText(active.getKeyword());
        holder.tv_applyperson.setText(String.valueOf(active.getSign()));
        holder.tv_countperson.setText(String.valueOf(active.getQuota()));
        return convertView;
    }
}
