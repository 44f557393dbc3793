/*
 * Turns a list of Message objects into notification rows, reusing recycled row views through a
 * ViewHolder kept in each view's tag. Each row shows an icon and label picked by push type, the
 * message title as content, a date, and either an unread dot or a checkbox. The edit flag decides
 * which of the last two is shown. Checkbox state lives in a map keyed by row position, which
 * callers read and change through getIsSelected. setIsEdit only stores the flag, so rows change
 * only when getView next runs.
 */
package com.selrivan.qmdgclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.bean.Message;
import com.selrivan.qmdgclient.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends BaseAdapter {
	/**
	 * The constructor assigns the caller's list itself, so getView reads whatever that list holds
	 * at draw time.
	 */
	private ArrayList<Message> list = new ArrayList<Message>();
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Maps row position to checked. getView unboxes get(position), so every drawn position needs
	 * an entry.
	 */
	private HashMap<Integer, Boolean> isSelected;

	/**
	 * Matched against Message.getPush_type() in getView's switch.
	 */
	private final int MISSION = 1;
	private final int ACCOUNT = 2;
	private final int SYSTEM = 3;

	// 判断是否是刪除页面
	private boolean isEdit = false;

	/**
	 * The list must be assigned before initDate, because initDate sizes the map from it.
	 */
	public NotificationAdapter(Context context, ArrayList<Message> list) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
		setIsEdit(false);
	}

	// 初始化isSelected的数据
	private void initDate() {
		// Adds one false per position present now. For example, 3 messages give keys 0, 1 and 2.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * Returns the live map, so a caller's put changes what the next getView shows.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Message data = getItem(position);
		ViewHolder viewHolder;
		// Inflates only when there is no recycled view. Passing false for attach leaves adding the
		// row to the parent.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notification, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.itemImageview = (ImageView) convertView
					.findViewById(R.id.item_img);
			viewHolder.stateImageview = (ImageView) convertView
					.findViewById(R.id.state_imagview);
			viewHolder.title_textview = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.content_textview = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.datatime = (TextView) convertView
					.findViewById(R.id.tv_datatiem);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_image);

			// Later calls find the holder here instead of searching the view tree again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Edit mode removes the dot with GONE, so the checkbox takes over that spot.
		if (isEdit()) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.stateImageview.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);

			// Status 0 shows the red dot. Any other status uses INVISIBLE, which keeps the dot's
			// space so rows stay aligned.
			if (data.getStatus() == 0) {
				viewHolder.stateImageview.setVisibility(View.VISIBLE);
				viewHolder.stateImageview
						.setImageResource(R.drawable.red_point);
			} else
				viewHolder.stateImageview.setVisibility(View.INVISIBLE);
		}

		int state = data.getPush_type();
		String title = data.getTitle();
		// The creation time is formatted with the pattern "yy/MM/dd".
		String datatime = DateUtil.timestampToString(data.getCtime(),
				"yy/MM/dd");

		// Only push_type 1 to 3 set the icon and label; other values keep whatever the recycled
		// row last showed.
		switch (state) {
		case MISSION:
			viewHolder.itemImageview.setImageResource(R.drawable.mission_img_bg);
			viewHolder.title_textview.setTextColor(Color.parseColor("#333333"));
			viewHolder.title_textview.setText("[任务消息]");
			break;
		case ACCOUNT:
			viewHolder.itemImageview.setImageResource(R.drawable.msg_account);
			viewHolder.title_textview.setTextColor(Color.parseColor("#ed9300"));
			viewHolder.title_textview.setText("[账户消息]");
			break;
		case SYSTEM:
			viewHolder.itemImageview.setImageResource(R.drawable.msg_sys);
			viewHolder.title_textview.setTextColor(Color.parseColor("#030303"));
			viewHolder.title_textview.setText("[系统消息]");
			break;

		default:
			break;
		}
		// 设置list中TextView的显示
		viewHolder.content_textview.setText(title);
		viewHolder.datatime.setText(datatime);
		// 根据isSelected来设置checkbox的选中状况
		viewHolder.checkBox.setChecked(getIsSelected().get(position));

		return convertView;
	}

	/**
	 * Holds the looked-up child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private ImageView itemImageview, stateImageview;
		private TextView title_textview, content_textview, datatime;
		private CheckBox checkBox;
	}

}
