/*
 * Groups Active items under a name. Position 0 stands for the name and positions 1 onward stand
 * for the items.
 */
package com.selrivan.qmdgclient.bean;

import java.util.ArrayList;

// 定义将要显示的类别对象
public class Category {

	private String mCategoryName;
	private ArrayList<Active> mCategoryItem = new ArrayList<Active>();

	public Category(String mCategroyName) {

		this.mCategoryName = mCategroyName;
	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(Active pItemData) {
		mCategoryItem.add(pItemData);
	}

	/**
	 * For example, with 3 items getItemCount returns 4, and position 2 returns the item at index
	 * 1.
	 */
	public Object getItem(int pPosition) {
		if (pPosition == 0) {
			return mCategoryName;
		}
		return mCategoryItem.get(pPosition - 1);
	}

	public int getItemCount() {
		return mCategoryItem.size() + 1;
	}

}
