package com.fenlalin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.findwork.R;

/**
 * Adapter that shows one icon and one text per row, pairing iconList[i] with nameList[i]; both
 * arrays are expected to have the same length.
 */
public class BankListAdapter extends BaseAdapter {
	private Context context;
	private String[] nameList;
	private  int[] iconList;

	public BankListAdapter(Context context) {
		super();
		this.context = context;
	}

	public BankListAdapter(Context context, int[] iconList, String[] nameList) {
		super();
		this.context = context;
		this.iconList = iconList;
		this.nameList = nameList;
	}

	@Override
	public int getCount() {
		// The row count comes from nameList alone, so an iconList shorter than nameList fails in
		// getView with an index error.
		return nameList == null ? 0 : nameList.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaHolder holder = null;
		// A recycled row already carries its holder in the tag, so the child views are looked up
		// only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bank_list_item, null);
			holder = new AreaHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_list_item);
			holder.text= (TextView) convertView.findViewById(R.id.tv_list_item);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}
		
			// The icon is set as the background, so it is stretched to the view's size rather than
			// scaled like an image source.
			holder.icon.setBackgroundResource(iconList[position]);
			holder.text.setText(nameList[position]);
		
		return convertView;
	}

	class AreaHolder {
		    ImageView icon;
		    TextView text;
	}

	
}
