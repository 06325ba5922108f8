/*
 * Hosts the order screen as a FragmentTabHost with two tabs. Both tabs show OrderListFragment and
 * differ only in the "tabName" and "tabId" arguments taken from the matching row of
 * Constants.OrderTab. fragmentArray, imageArrays and Constants.OrderTab are read with the same
 * index, so they must stay in step.
 */
package com.fenlalin.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.base.BaseFragment;
import com.fenlalin.data.Constants;

@SuppressLint("InflateParams")
public class OrderTabFragment extends BaseFragment {
	private View tabView;
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private Class[] fragmentArray = { OrderListFragment.class, OrderListFragment.class };
	private int[] imageArrays = { R.drawable.doing, R.drawable.done };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tabView = inflater.inflate(R.layout.order_tab_layout, null);
		initView();
		return tabView;
	}

	public void initView() {
		((TextView) tabView.findViewById(cn.smssdk.R.id.header_title)).setText("订单列表");
		mTabHost = (FragmentTabHost) tabView.findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				((FrameLayout) tabView.findViewById(R.id.realtabcontent)).removeAllViews();
			}
		});

		layoutInflater = LayoutInflater.from(this.getActivity());
		// setup must run before any addTab; passing the child fragment manager makes the tab
		// fragments belong to this fragment.
		mTabHost.setup(this.getActivity(), this.getChildFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// Row i of Constants.OrderTab holds the tab name at [0] and the tab id at [1].
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Constants.OrderTab[i][0]).setIndicator(getTabItemView(i));
			Bundle tabBundle = new Bundle();
			tabBundle.putString("tabName", Constants.OrderTab[i][0]);
			tabBundle.putString("tabId", Constants.OrderTab[i][1]);
			mTabHost.addTab(tabSpec, fragmentArray[i], tabBundle);
			// The indicator view exists in the tab widget only after addTab, so its background is
			// set here.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_bg);
		}
	}

	@SuppressLint("ResourceAsColor")
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.order_tab_item, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(Constants.OrderTab[index][0]);
		// Puts the tab's icon to the left of its name, with 5 pixels of padding between them.
		textView.setCompoundDrawablesWithIntrinsicBounds(this.getActivity().getResources().getDrawable(imageArrays[index]), null, null, null);
		textView.setCompoundDrawablePadding(5);
		return view;
	}

}
