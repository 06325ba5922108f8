/*
 * Edits one profile or vehicle field, chosen by the "title" extra. For 姓名 the new name is sent to
 * the server and saved to the preferences only after a "0000" reply. For 车牌号码 and for any other
 * title, which covers load, the text is returned to the caller with result code MODIFYRESULT and
 * no request is made.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.data.Constants;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

/** 修改个人信息界面  */
public class ModifyInfoActivity extends BaseActivity{
	
	private SharedPreferences settings;
	private EditText et_modify;
	private TextView tv_modify;
	/**
	 * Name from the last request, kept so the success handler stores what was sent, not what the
	 * field holds later.
	 */
	private String sentName;

	@SuppressLint("InflateParams") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	    setContentView(R.layout.modify_info_layout);
	    initView();
	    
	    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
	    	setTranslucentStatus(true);
		}	
	    SystemBarTintManager tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintEnabled(true);
	    tintManager.setStatusBarTintResource(R.color.title_bar_color);//通知栏所需颜色
	}
	
	private void initView() {
		settings=getSharedPreferences("setting", MODE_PRIVATE);
		// The caller must supply extras with a "title" string; it drives the heading, the prefill
		// and the Done action.
		String titleStr=getIntent().getExtras().getString("title");
		TextView title=(TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText(titleStr);
		tv_modify=(TextView) findViewById(R.id.modify_tv);	
		// The unit is appended before the comparisons below, so the load title falls into the
		// final else branches.
		if("载重".equals(titleStr)) titleStr+="(吨)";
		tv_modify.setText(titleStr);
		et_modify=(EditText) findViewById(R.id.modify_et);
		//初始化数据
		if("姓名".equals(titleStr)){
			et_modify.setText(settings.getString("userName",""));
		}else if("车牌号码".equals(titleStr)){
			// The stored plate needs at least two characters; only the part after the first two is
			// shown for editing.
			et_modify.setText(settings.getString("truckLicense","").substring(2));
		}else{
			String load=settings.getString("truckLoad","");
			if(load!=null&&load.length()>0){
				// The stored load ends in the one-character unit that the load Done button adds,
				// so it is dropped: "5吨" shows as "5".
				et_modify.setText(load.substring(0,load.length()-1));
			}	
		}
		Button done=(Button) findViewById(R.id.header_btn);
		done.setText("完成");
		// The Done action is chosen by the same title test as the prefill above.
		if("姓名".equals(titleStr)){
			done.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// 修改用户名
					JSONObject user=new JSONObject();
					user.put("userId", settings.getString("userId",""));
					// The name sent is kept and written to the preferences when 1014 succeeds.
					user.put("userName", sentName = et_modify.getText().toString());
					HashMap<String, Object> modify=new HashMap<String, Object>();
		     		 modify.put("userInfo", JSON.toJSONString(user));
		     		 try {
		     			doTaskAsync(Constants.task.modifyUserName, Constants.api.modifyUserName, modify);
					} catch (Exception e) {
						e.printStackTrace();
					} 		 
				}
			});
		}else if("车牌号码".equals(titleStr)){
			done.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ModifyInfoActivity.this, VehicleInfoActivity.class);
					// The caller receives exactly the typed text.
					intent.putExtra("truckLicense", et_modify.getText().toString());
					// Result code MODIFYRESULT hands the plate back to the calling screen; nothing is sent
					// to the server here.
					setResult(VehicleInfoActivity.MODIFYRESULT,intent);
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
				}
			});
		}else{
			done.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ModifyInfoActivity.this, VehicleInfoActivity.class);
					// The unit is added back, so "5" is returned as "5吨", the form the prefill
					// strips.
					intent.putExtra("truckLoad", et_modify.getText().toString()+"吨");
					setResult(VehicleInfoActivity.MODIFYRESULT,intent);
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
				}
			});
		}
	}

	@SuppressLint("CommitPrefEdits") @Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case Constants.task.modifyUserName://修改用户名
			try {
				JSONObject json=JSON.parseObject(message.trim());
				if(json.getString("statusCode").equals("0000")){					 
					SharedPreferences.Editor ed=settings.edit();
					ed.putString("userName", sentName);
					ed.commit();
					// The preferences are updated before the screen closes, so the previous screen
					// reads the new name when it resumes.
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
					toast("修改成功");
				}else{
					toast("失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("消息错误");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}
}
