/*
 * Builds the three-tab home screen on a FragmentTabHost and then starts the push service. initView
 * walks the fragment classes by index and pairs each with its tab name and id in Constants.TabName
 * and its icon in imageArrays. It passes the name and id to each fragment as its arguments bundle.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.data.Constants;
import com.fenlalin.fragment.OrderTabFragment;
import com.fenlalin.fragment.UserSettingFragment;
import com.fenlalin.fragment.WorkListFragment;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 主界面：货源、订单、我的 三个标签页
 */
@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity {
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * 与 Constants.TabName 一一对应
	 */
	private Class[] fragmentArray = { WorkListFragment.class, OrderTabFragment.class, UserSettingFragment.class };
	/**
	 * Icons use the same index as fragmentArray.
	 */
	private int[] imageArrays = { R.drawable.tab_home_btn, R.drawable.tab_order_btn, R.drawable.tab_more_btn };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);

		initView();

		// 启动推送服务
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "YOUR_PUSH_API_KEY");
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab, because it ties the host to the fragment manager and
		// to the container that shows the selected fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The loop count comes from fragmentArray, so Constants.TabName and imageArrays need at
		// least as many entries or an index falls out of range.
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Constants.TabName[i][0]).setIndicator(getTabItemView(i));
			Bundle tabBundle = new Bundle();
			// The fragment reads these back from its arguments; tab 0 gets TabName[0][0] and
			// TabName[0][1].
			tabBundle.putString("tabName", Constants.TabName[i][0]);
			tabBundle.putString("tabId", Constants.TabName[i][1]);
			mTabHost.addTab(tabSpec, fragmentArray[i], tabBundle);
		}
	}

	private View getTabItemView(int index) {
		// Inflated without a parent, because FragmentTabHost attaches the indicator view itself.
		View view = layoutInflater.inflate(R.layout.main_tab_item, null);
		// 标签视图即 TabWidget 的子视图，背景直接设在它上面
		view.setBackgroundResource(R.drawable.selector_tab_bg);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(imageArrays[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(Constants.TabName[index][0]);
		return view;
	}
}
