/*
 * Builds the user settings screen: a login and balance header, a mileage range that can be changed
 * through a popup, shortcuts to the truck and account screens, and a four-row menu for sharing,
 * update check, feedback and help. The menu is built once in onCreateView. initView runs on every
 * onResume, refreshing the login-dependent text and listeners from the "setting" preferences and
 * requesting the balance. A changed range is written to preferences and uploaded with the push
 * channel id by uploadLocation, and the balance reply arrives in onTaskComplete.
 */
package com.fenlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.activity.AdviceActivity;
import com.fenlalin.activity.LoginActivity;
import com.fenlalin.activity.MyAccountActivity;
import com.fenlalin.activity.RegisterTruckActivity;
import com.fenlalin.activity.UserInfoActivity;
import com.fenlalin.activity.VehicleInfoActivity;
import com.fenlalin.activity.WebViewActivity;
import com.fenlalin.adapter.UnitListAdapter;
import com.fenlalin.base.BaseFragment;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.AppUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class UserSettingFragment extends BaseFragment {

	private View homeView;
	private RelativeLayout loginLayout;
	private SharedPreferences settings;
	private TextView account_tv, distance_tv, et_range, myTruck_tv, myAccount_tv, login;
	private String rangeStr;
	private LinearLayout distance_layout;
	private LinearLayout mainLayout;
	/**
	 * MENU_TEXTS and MENU_ICONS are paired by index, and the click handler in getView maps
	 * positions 0 to 3 in the same order, so adding an entry means changing all three together.
	 */
	private static final String[] MENU_TEXTS = { "分享给好友", "软件更新", "发送建议", "帮助" };
	private static final int[] MENU_ICONS = { R.drawable.setting_share, R.drawable.setting_update, R.drawable.setting_mail, R.drawable.setting_help };
	/**
	 * Because it is static, every instance shares it; showTable resets it before building the
	 * rows.
	 */
	private static int curPosition = 0;
	private TableLayout tableLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.user_setting_layout, null);
		settings = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		showTable();
		return homeView;
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

	private void showTable() {
		mainLayout = (LinearLayout) homeView.findViewById(R.id.ll_main);
		final View topLine = new View(getActivity());
		topLine.setBackgroundColor(getResources().getColor(R.color.divider_line_color));
		topLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// Without this reset, a second build would start after the first one had left the counter
		// at 4, so the rows would get positions 4 to 7 and no click branch would match.
		curPosition = 0;
		mainLayout.addView(topLine);
		mainLayout.addView(getTable(MENU_TEXTS, MENU_ICONS));
	}

	private PopupWindow popupwindow;

	// 界面控件初始化
	private void initView() {
		((TextView) homeView.findViewById(cn.smssdk.R.id.header_title)).setText("用户设置");
		loginLayout = (RelativeLayout) homeView.findViewById(R.id.user_layout);
		distance_layout = (LinearLayout) homeView.findViewById(R.id.distance_ly);
		et_range = (TextView) homeView.findViewById(R.id.distance_et);
		// The stored range is used; "50" is used when none is stored or the stored value is empty.
		rangeStr = settings.getString("range", "50");
		if (rangeStr.length() == 0) {
			rangeStr = "50";
		}
		et_range.setText(rangeStr);
		account_tv = (TextView) homeView.findViewById(R.id.account);
		distance_tv = (TextView) homeView.findViewById(R.id.distance_more);
		final Boolean isLogin = settings.getBoolean("isLogin", false);
		if (isLogin) {
			// The range popup can be opened only when logged in at this resume.
			distance_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					initmPopupWindowView(distance_layout.getWidth());
				}
			});
		}
		login = (TextView) homeView.findViewById(R.id.login);
		if (isLogin) {
			String phone = settings.getString("userPhone", "");
			login.setText(phone);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// userId is JSON-encoded here, unlike in uploadLocation, where it goes in raw because
			// the whole map is serialized afterwards.
			params.put("userId", JSON.toJSONString(settings.getString("userId", "")));
			try {
				doTaskAsync(Constants.task.getAccount, Constants.api.getAccount, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The balance is hidden for logged-out users; only a getAccount reply with statusCode
			// "0000" makes it visible again.
			account_tv.setVisibility(View.GONE);
			login.setText("请登录");
		}
		loginLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isLogin is the value read at this resume, not at click time.
				if (isLogin) {
					overlay(UserInfoActivity.class);
				} else {
					overlay(LoginActivity.class);
				}

			}
		});
		myTruck_tv = (TextView) homeView.findViewById(R.id.myTruck);
		myTruck_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the header, these two shortcuts check the login state when they are
				// clicked.
				if (!AppUtil.isLogin(activity)) {
					overlay(LoginActivity.class);
				} else if (settings.getBoolean("isRegistTruck", false)) {
					overlay(VehicleInfoActivity.class);
				} else {
					overlay(RegisterTruckActivity.class);
				}
			}
		});

		myAccount_tv = (TextView) homeView.findViewById(R.id.myAccount);
		myAccount_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppUtil.isLogin(getActivity())) {
					overlay(MyAccountActivity.class);
				} else {
					overlay(LoginActivity.class);
				}
			}
		});
	}

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case Constants.task.getAccount:
			try {

				JSONObject json = JSON.parseObject(message.trim());
				// Any other status leaves the balance as it was; a missing statusCode throws and
				// is caught below.
				if (json.getString("statusCode").equals("0000")) {
					String account = json.getString("acctBal");
					account_tv.setText("余额：" + account + "元");
					account_tv.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public TableLayout getTable(String[] array, int[] img) {
		tableLayout = new TableLayout(getActivity());
		// Stretching all columns lets each single-view row fill the full width.
		tableLayout.setStretchAllColumns(true);
		for (int i = 0; i < array.length; i++) {
			TableRow tableRow = new TableRow(getActivity());
			// Because showTable reset the counter, curPosition equals i here, so each row's click
			// position matches its menu index.
			final View view = getView(array[i], i, array.length, img[i], curPosition);
			tableRow.addView(view);
			tableLayout.addView(tableRow);
			curPosition++;
		}
		return tableLayout;
	}

	@SuppressLint("NewApi")
	public View getView(String msg, int current_Id, int totle_Num, int img, final int current_position) {
		final LinearLayout linearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 1-pixel-high divider is placed under each item.
		lineParams.height = 1;

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final View line = new View(getActivity());
		line.setLayoutParams(lineParams);
		line.setBackgroundColor(getResources().getColor(R.color.divider_gray));
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.user_setting_item, null);
		view.setBackgroundDrawable(new BitmapDrawable());
		view.setFocusable(true);
		view.setClickable(true);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_list_item);
		imageView.setBackgroundDrawable(getActivity().getResources().getDrawable(img));
		TextView textView = (TextView) view.findViewById(R.id.tv_list_item);
		textView.setText(msg);

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The branches follow the MENU_TEXTS order: 0 is share, 1 is update check, 2 is
				// advice and 3 is help.
				if (current_position == 0) {
					String appName = getActivity().getResources().getString(R.string.app_name);
					String shareData = "我正在使用物流配货神器“" + appName + "”，赶快下载安装吧。司机直接对货主！";
					String url = "http://203.0.113.10:8080/station/apk/siji.apk";
					AppUtil.showShare(getActivity(), getActivity().getString(R.string.app_name), shareData, url, null);

				} else if (1 == current_position) {
					// 检测版本更新
					UmengUpdateAgent.setUpdateAutoPopup(false);
					// Auto popup was turned off just before, so this listener alone decides what
					// to show for each status.
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
								break;
							case 1: // has no update
								toast("当前是最新版本");
								break;
							case 2: // none wifi
								toast("没有wifi连接， 只在wifi下更新");
								break;
							case 3: // time out
								toast("连接超时");
								break;
							}
						}
					});
					// Starts the update check; its result comes back through the listener set
					// above.
					UmengUpdateAgent.forceUpdate(getActivity());
				} else if (2 == current_position) {
					overlay(AdviceActivity.class);
				} else if (3 == current_position) {
					Bundle bun = new Bundle();
					bun.putString("from", "help");
					overlay(WebViewActivity.class, bun);
				}
			}
		});

		// Set after the blank background above, this selector replaces it and gives the row its
		// pressed look.
		view.setBackgroundResource(R.drawable.list_center_selector);
		linearLayout.addView(view);
		linearLayout.addView(line);
		return linearLayout;
	}

	// 以下是里程设置弹窗
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void initmPopupWindowView(int width) {
		// 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.truck_info_popview, null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is made focusable so the EditText inside it can take keyboard input.
		popupwindow.setFocusable(true);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 触摸弹窗时关闭
		customView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content closes it. The null check covers touches after it
				// has already closed, and returning false leaves the touch unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		final EditText dis = (EditText) customView.findViewById(R.id.distance_et1);
		final Button sure = (Button) customView.findViewById(R.id.distance_btn);
		final ListView unit = (ListView) customView.findViewById(R.id.unitList);
		// Anchored below the range row, whose width was passed in as the popup width.
		popupwindow.showAsDropDown(distance_layout);

		UnitListAdapter adapter = new UnitListAdapter(getActivity(), Constants.distanceNum);
		unit.setAdapter(adapter);
		unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Row 0 switches the popup to free entry: the list is hidden, the field and button
				// are shown, and only then does the button get its listener.
				if (position == 0) {
					unit.setVisibility(View.GONE);
					dis.setVisibility(View.VISIBLE);
					sure.setVisibility(View.VISIBLE);
					sure.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String disStr = dis.getText().toString();
							// Empty input just closes the popup and keeps the previous range.
							if (disStr.length() <= 0) {
								popupwindow.dismiss();
								popupwindow = null;
							} else {
								// The field takes digits only; values over 1000 (or too long to
								// parse) keep the popup open with a message.
								if (disStr.length() > 4 || Integer.parseInt(disStr) > 1000) {
									// For example, "1200" has four characters but parses to more
									// than 1000, and "01000" is refused on length alone before any
									// parse.
									toast("接收范围最大可设置为1000公里");
								} else {
									// Only the shown text changes here; the value reaches
									// preferences inside uploadLocation.
									et_range.setText(disStr);
									// uploadLocation, which also stores "range", runs only when a
									// push channel id is stored.
									if (settings.getString("pushChannelId", "").length() > 0) {
										uploadLocation();
									}
									popupwindow.dismiss();
									popupwindow = null;
								}
							}
						}
					});
				} else {
					// Other rows give position times 100, so row 3 sets "300"; this path has no
					// 1000 check.
					et_range.setText((position * 100) + "");
					if (settings.getString("pushChannelId", "").length() > 0) {
						uploadLocation();
					}
					popupwindow.dismiss();
					popupwindow = null;
				}
			}
		});
	}

	// 上传位置信息
	private void uploadLocation() {
		SharedPreferences.Editor editor = settings.edit();
		// "range" is committed synchronously before the request, so the stored value matches the
		// value that is sent.
		editor.putString("range", et_range.getText().toString());
		editor.commit();
		HashMap<String, Object> upload = new HashMap<String, Object>();
		upload.put("userId", settings.getString("userId", ""));// 用户id
		upload.put("actor", 1);
		upload.put("pushChannelId", settings.getString("pushChannelId", ""));
		upload.put("distance", et_range.getText().toString());
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The whole map, userId included, is serialized into the single "locationInfo" string.
		params.put("locationInfo", JSON.toJSONString(upload));
		try {
			doTaskAsync(Constants.task.uploadLocation, Constants.api.uploadLocation, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
