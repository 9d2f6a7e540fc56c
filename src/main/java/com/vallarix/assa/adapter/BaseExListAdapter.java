/*
 * Base class for expandable lists whose groups are maps in list, each holding its children under
 * the key "items". Counts and lookups go through that key, and a null list or a group without
 * items counts as empty; subclasses supply the group and child views. Ids are plain positions and
 * are not stable. startAtyForResult lets subclasses open a page from a row, which requires ctx to
 * be an Activity.
 */
package com.vallarix.assa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 两级列表：每个组的"items"为它的子项列表，子类实现getGroupView和getChildView
 */
public abstract class BaseExListAdapter extends BaseExpandableListAdapter {
	protected LayoutInflater mInflater;
	/** 组列表，OrderConfirmAty、QueryOrderDetailTask直接读写 */
	public ArrayList<HashMap<String, Object>> list;
	private Context ctx;

	public BaseExListAdapter(Context ctx, ArrayList<HashMap<String, Object>> list) {
		this.ctx = ctx;
		this.list = list;
		this.mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * The value is cast without a check, so "items" must be a List or null.
	 */
	private List<?> getItems(int groupPosition) {
		return (List<?>) list.get(groupPosition).get("items");
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<?> items = getItems(groupPosition);
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getItems(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever groups are added or removed; returning false
		// tells the list not to rely on them.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 打开指定页面并等待返回结果，id作为参数"ID"传递
	 */
	protected void startAtyForResult(Class<?> cls, String id, int requestCode) {
		Intent intent = new Intent(ctx, cls);
		intent.putExtra("ID", id);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}
}
