/*
 * Lists account transactions, one row per OrderInfo, with a type label, a counterparty, a signed
 * amount and a formatted creation time. Rows arrive through setList, which appends to the backing
 * list and refreshes only on request. getView recycles rows through a holder stored in each view's
 * tag.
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
import com.fenlalin.bean.OrderInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DealListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The two-argument constructor replaces this with the caller's list, so later setList calls
	 * grow the caller's list too.
	 */
	private ArrayList<OrderInfo> dealList = new ArrayList<OrderInfo>();
	/**
	 * Kept as a field but reassigned at the start of every getView call, so each row binds its own
	 * holder.
	 */
	private AreaHolder holder = null;

	public DealListAdapter(Context context) {
		super();
		this.context = context;
	}

    public DealListAdapter(Context context, ArrayList<OrderInfo> dealList) {
        super();
        this.context = context;
        this.dealList = dealList;
    }

	/**
	 * Items are appended, not replaced; an empty or null list is ignored, and the view refreshes
	 * only when isRefresh is true.
	 */
	public void setList(ArrayList<OrderInfo> alObjects, boolean isRefresh) {
		if (alObjects != null && alObjects.size() > 0) {
			dealList.addAll(alObjects);
			if (isRefresh) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return dealList != null ? dealList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the OrderInfo, so callers that need the transaction
		// index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
                    R.layout.deal_details_item, null);
			holder = new AreaHolder();
			holder.deal_type=(TextView) convertView.findViewById(R.id.deal_type_tv);
			holder.deal_account= (TextView) convertView.findViewById(R.id.deal_account_tv);
			holder.deal_amt =(TextView) convertView.findViewById(R.id.deal_amt_tv);
            holder.deal_date= (TextView) convertView.findViewById(R.id.deal_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (AreaHolder) convertView.getTag();
		}

		// Types 1, 3, 4 and 6 get a plus sign and types 2, 5 and 7 a minus sign. Any other type
		// leaves the amount unsigned and the label showing whatever the recycled row last held.
		int type=dealList.get(position).getTxnType();
		String amt = dealList.get(position).getTxnAmt();
		if(type==1){
			holder.deal_type.setText("充值");
			amt="+"+amt;
		}else if(type==2){
			holder.deal_type.setText("抢单");
			amt="-"+amt;
		}else if(type==3){
			holder.deal_type.setText("退款");
			amt="+"+amt;
		}else if(type==4){
			holder.deal_type.setText("返现");
			amt="+"+amt;
		}else if(type==5){
			holder.deal_type.setText("提现");
			amt="-"+amt;
		}else if(type==6){
			holder.deal_type.setText("转入");
			amt="+"+amt;
		}else if(type==7){
			holder.deal_type.setText("转出");
			amt="-"+amt;
		}

		String rel = dealList.get(position).getRelation();
		// getRelation must not be null here. The fixed code "0000" maps to a fixed display name,
		// and any other value is shown as it is.
		if(rel.equals("0000")){
			holder.deal_account.setText("掌上快车");
		}else{
			holder.deal_account.setText(rel);
		}

		holder.deal_amt.setText(amt);

		// The one-argument java.sql.Date constructor takes epoch milliseconds. The pattern
		// includes the time of day and is rendered in the device's default time zone.
		Date date=new Date(dealList.get(position).getCreateTime());
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr=df.format(date);
		holder.deal_date.setText(dateStr);
		
		return convertView;
	}

	class AreaHolder {
		    TextView deal_type;
		    TextView deal_account;
		    TextView deal_amt;
		    TextView deal_date;
	}
}
