/*
 * Shows available loads with their route, a summary line, the publish time and a grab button whose
 * state follows the load's status. worklist and keys are parallel lists: keys.get(i) belongs to
 * worklist.get(i) and goes to the details screen when that row is grabbed. Tapping grab sends the
 * user to login first, then to truck registration, and only after both to the details, each time
 * with a slide animation.
 */
package com.fenlalin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.activity.LoginActivity;
import com.fenlalin.activity.RegisterTruckActivity;
import com.fenlalin.activity.ViewDetailsActivity;
import com.fenlalin.bean.PublishMessage;
import com.fenlalin.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class WorkListAdapter extends BaseAdapter {
	private Activity context;
	private List<PublishMessage> worklist;
	private List<String> keys;

	public WorkListAdapter(Activity context) {
		super();
		this.context = context;
	}

	public WorkListAdapter(Activity context, List<PublishMessage> worklist,
			List<String> keys) {
		this.context = context;
		this.worklist = worklist;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		// There is no null check here. The one-argument constructor leaves worklist null, so the
		// adapter needs the three-argument constructor before it is attached.
		return worklist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor", "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.work_list_item, null);
			holder = new ViewHolder();
			holder.tv_start = (TextView) convertView.findViewById(R.id.start);
			holder.tv_end = (TextView) convertView.findViewById(R.id.end);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.tv_date = (TextView) convertView.findViewById(R.id.date);
			holder.grabBtn = (Button) convertView.findViewById(R.id.grab);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_start.setText(worklist.get(position).getStart());
		holder.tv_end.setText(worklist.get(position).getDestination());

		// Example: distance "120km", goods "coal", unit "30t", price "100" and fee "50" give
		// "120km; 货物为coal; 合计30t; 运价100; 信息费50元". A non-empty loading time adds one more segment.
		String infoStr = worklist.get(position).getDistance() + "; 货物为"
				+ worklist.get(position).getStuffStyle()
				+ "; 合计"+worklist.get(position).getUnit()+"; 运价"+worklist.get(position).getUnitPrice()+"; 信息费" + worklist.get(position).getMessageFee()
				+ "元";
		String loadingTime = worklist.get(position).getLoadingTime();
		if(loadingTime!=null&&loadingTime.length()>0){
			infoStr+="; 装货时间-"	+ loadingTime+";  ";
		}
		holder.tv_distance.setText(infoStr);
		
		// getPublishTime must return something SimpleDateFormat can format, such as a Date or a
		// Number of milliseconds. Otherwise format throws.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = df
				.format(worklist.get(position).getPublishTime());
		holder.tv_date.setText(dateStr);

		// getStatus must not be null, and only the exact string "new" makes the button active.
		// Setting a click listener also marks the button clickable, which undoes a
		// setClickable(false) left on a recycled view.
		if (worklist.get(position).getStatus().equals("new")) {
			holder.grabBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grab));
			// position is final so the listener reads the row it was built for. A view recycled
			// for another row gets a new listener.
			holder.grabBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					Intent intent;
					if(!AppUtil.isLogin(context)){
						intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}else if(!AppUtil.isRegistTruck(context)){
						intent = new Intent(context,RegisterTruckActivity.class);
						context.startActivity(intent);
					}else{
						intent = new Intent(context,ViewDetailsActivity.class);
						intent.putExtra("key", keys.get(position));
						// The message is passed as Serializable, so PublishMessage must implement
						// that interface.
						intent.putExtra("message", worklist.get(position));							
						
						context.startActivity(intent);
					}
					// Runs after whichever screen was started, so all three branches share the
					// same slide transition.
					context.overridePendingTransition(R.anim.slide_in_right,  
	                        R.anim.slide_out_left);		
				}
			});
		} else {
			holder.grabBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.grabed));
			holder.grabBtn.setClickable(false);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_start;
		TextView tv_end;
		TextView tv_distance;
		TextView tv_date;
		Button grabBtn;
	}

}
