/*
 * Shows a list of banks and returns the chosen bank's name to the activity that started it. Names
 * and icons come from two parallel resource arrays, bank_names and bank_images. initView turns the
 * icon array into resource ids and hands both arrays to a BankListAdapter. Tapping a row returns
 * result code MoneyOutActivity.BANKRESULT with the name in the "bankName" extra, then finishes
 * with the same slide animation that back navigation uses.
 */
package com.fenlalin.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.adapter.BankListAdapter;
import com.fenlalin.base.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BankListActivity extends BaseActivity {
	private ListView bankList;
	private BankListAdapter bankListAdapter;
	private int[] bankIcons;
	private String bankNames[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_list_layout);
		initView();
		// The translucent status bar is applied only on KitKat and later. The tint manager below
		// then fills the status bar area with the title bar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}
	
	private void initView(){
		((TextView)findViewById(cn.smssdk.R.id.header_title)).setText("选择银行");
		bankNames = getResources().getStringArray(R.array.bank_names);
		// The icons are read through a TypedArray because the array holds drawable references. An
		// entry that is not a resource yields id 0, and the TypedArray must be recycled once read.
		TypedArray ar  = getResources(). obtainTypedArray (R. array.bank_images);
		int len = ar.length();
		bankIcons = new int[ len];
		for (int i = 0; i < len; i ++)
		{
		bankIcons[ i] = ar.getResourceId( i, 0);
		}	
		ar.recycle();
		bankList = (ListView) findViewById(R.id.bank_list);
		bankListAdapter = new BankListAdapter(this,bankIcons,bankNames);
		bankList.setAdapter(bankListAdapter);
		bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// position indexes bankNames directly, so the names array must have an entry for
				// every row the adapter shows.
				intent.putExtra("bankName", bankNames[position]);
				setResult(MoneyOutActivity.BANKRESULT, intent);
				BankListActivity.this.finish();
				BankListActivity.this.overridePendingTransition(
						cn.smssdk.R.anim.slide_in_left,
						cn.smssdk.R.anim.slide_out_right);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
				cn.smssdk.R.anim.slide_out_right);
	}
}
