/*
 * Shows published loads as simple rows of start point and destination, read from a list fixed at
 * construction. With the one-argument constructor the list stays null and the adapter reports zero
 * rows.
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
import com.fenlalin.bean.PublishMessage;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PublishMessage> worklist;

	public OrderListAdapter(Context context) {
		super();
		this.context = context;
	}

	public OrderListAdapter(Context context, ArrayList<PublishMessage> worklist) {
		super();
		this.context = context;
		this.worklist = worklist;
	}

	@Override
	public int getCount() {
		return worklist == null ? 0 : worklist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the PublishMessage, so callers that need the message
		// index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated and its two TextViews are cached in a tag holder. A recycled
		// view reuses that holder, so both texts must be set on every call, as below.
		AreaHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null);
			holder = new AreaHolder();
			holder.text_start= (TextView) convertView.findViewById(R.id.order_start);
			holder.text_end= (TextView) convertView.findViewById(R.id.order_end);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}

        holder.text_start.setText(worklist.get(position).getStart());
        holder.text_end.setText(worklist.get(position).getDestination());
		
		return convertView;
	}

	class AreaHolder {
		    TextView text_start;
		    TextView text_end;
	}
}
