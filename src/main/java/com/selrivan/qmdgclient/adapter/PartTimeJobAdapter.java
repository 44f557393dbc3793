/*
 * Turns a list of Active job postings into item_parttime_job rows, reusing recycled views through
 * a ViewHolder stored in each view's tag. Each row shows the title, wage, company name, a work
 * period made from the start and end timestamps, the keyword, the sign-up count and the quota.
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

public class PartTimeJobAdapter extends BaseAdapter {

	private Context context;
	private List<Active> activeList;

	public PartTimeJobAdapter(Context context, List<Active> activeList) {
		this.context = context;
		this.activeList = activeList;
	}

	@Override
	public int getCount() {
		return activeList.size();
	}

	@Override
	public Object getItem(int position) {
		return activeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the Active's own id rather than the position, unboxed from Integer, so every item
		// needs a non-null id.
		return activeList.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent){
		
		Active active = activeList.get(position);

		ViewHolder viewHolder;
		// Inflates and looks up the children only for a new view; recycled views reuse their
		// tagged holder.
		if (view == null) {

			view = LayoutInflater.from(context).inflate(
					R.layout.item_parttime_job, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_cost = (TextView) view.findViewById(R.id.tv_cost);
			viewHolder.tv_company = (TextView) view
					.findViewById(R.id.tv_company);
			viewHolder.tv_worktime = (TextView) view
					.findViewById(R.id.tv_worktime);
			viewHolder.tv_keyword = (TextView) view
					.findViewById(R.id.tv_keyword);
			viewHolder.tv_applyperson = (TextView) view
					.findViewById(R.id.tv_applyperson);
			viewHolder.tv_countperson = (TextView) view
					.findViewById(R.id.tv_countperson);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv_title.setText(active.getTitle());
		// Appending "" turns the float into text, so a wage of 80 shows as "80.0".
		viewHolder.tv_cost.setText(active.getWage() + "");
		viewHolder.tv_company.setText(active.getCname());
		String workTime = DateUtil.timestampToString(active.getWork_time());
		String workOverTime = DateUtil.timestampToString(active
				.getWork_over());
		// The start is shown in full, and the end keeps only the characters from index 11 on. The
		// formatted end must therefore be longer than 11 characters.
		String time = workTime + "-" + workOverTime.substring(11);
		viewHolder.tv_worktime.setText(time);
		viewHolder.tv_keyword.setText(active.getKeyword());
		// Sign-ups and quota are Integer values turned into text.
		viewHolder.tv_applyperson.setText(active.getSign() + "");
		viewHolder.tv_countperson.setText(active.getQuota() + "");

		return view;
	}

	/**
	 * Caches the seven text views of a row.
	 */
	static class ViewHolder {
		private TextView tv_title, tv_cost, tv_company, tv_worktime,
				tv_keyword, tv_countperson, tv_applyperson;
	}

}
