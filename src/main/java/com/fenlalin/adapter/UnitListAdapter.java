/*
 * Feeds a string array to a list as one text row per entry, with the position doubling as the item
 * id.
 */
package com.fenlalin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.findwork.R;

/**
 * 弹出列表的适配器，每项一行文字
 */
public class UnitListAdapter extends BaseAdapter {
	private Context context;
	private String[] data;

	public UnitListAdapter(Context context, String[] data) {
		this.context = context;
		// Stored by reference, so changes to the array show once the list refreshes.
		this.data = data;
	}

	@Override
	public int getCount() {
		// 尚未选择省份时，城市列表还没有数据
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is replaced, so a layout is inflated only
		// when there is no row to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.truck_info_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(data[position]);
		return convertView;
	}
}
