/*
 * Shows account records as list rows with a title, work time, keyword tag and amount. Type 2
 * records get one background, their own keyword and a green amount with a plus sign. Type 3
 * records get another background, a fixed withdrawal label (提现) and a red amount with a minus
 * sign.
 */
package com.selrivan.qmdgclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.bean.JournalAccount;
import com.selrivan.qmdgclient.util.DateUtil;

import java.util.List;

public class JournalAccountAdapter extends BaseAdapter {
    private Context context;
    private List<JournalAccount> jaList;

    static class ViewHolder {
        private ImageView iv_keyword_bg;
        private TextView tv_keyword;
        private TextView tv_money;
        private TextView tv_title;
        private TextView tv_worktime;
    }

    public JournalAccountAdapter(Context context, List<JournalAccount> jaList) {
        this.context = context;
        this.jaList = jaList;
    }

    @Override
    public int getCount() {
        // There is no guard here, so a null list throws.
        return this.jaList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.jaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell records apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JournalAccount journalAccount = this.jaList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_journal_account, null);
            holder = new ViewHolder();
            holder.iv_keyword_bg = (ImageView) convertView.findViewById(R.id.iv_keyword_bg);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            holder.tv_worktime = (TextView) convertView.findViewById(R.id.tv_worktime);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Time and title are set for every row, whatever its type.
        holder.tv_worktime.setText(DateUtil.timestampToString(journalAccount.getWork_time()));
        holder.tv_title.setText(journalAccount.getTitle());
        // Any type other than 2 or 3 leaves the keyword, background and amount as the recycled
        // view last showed them, or as the layout defines them for a new view.
        if (journalAccount.getType() == 2) {
            holder.iv_keyword_bg.setImageResource(R.drawable.mission_img_bg);
            holder.tv_keyword.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_keyword.setText(journalAccount.getKeyword());
            holder.tv_money.setTextColor(Color.parseColor("#36b153"));
            // The sign is joined to the amount by string concatenation, so the amount appears
            // exactly as getMoney's value prints.
            holder.tv_money.setText("+" + journalAccount.getMoney());
        } else if (journalAccount.getType() == 3) {
            holder.iv_keyword_bg.setImageResource(R.drawable.mission_img_bg_tx);
            holder.tv_keyword.setTextColor(Color.parseColor("#2c2230"));
            holder.tv_keyword.setText("提现");
            holder.tv_money.setTextColor(Color.parseColor("#FD0101"));
            holder.tv_money.setText("-" + journalAccount.getMoney());
        }
        return convertView;
    }
}
