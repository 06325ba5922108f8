/*
 * Shows the list of pushed job messages cached as files under the push_message folder and reports
 * the device's location to the server. Each resume reloads the list, starts a watcher on that
 * folder and restarts the location client. A change in the folder reloads the list and plays a
 * sound. Every reload posts a message to mHandler so the list is rebuilt on the main thread.
 * Location fixes are saved to the "setting" preferences, and uploadLocation reads them back from
 * there. The first fix is uploaded once a push channel id is stored, and later fixes only after
 * moving more than 100 metres.
 */
package com.fenlalin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.findwork.R;
import com.fenlalin.adapter.WorkListAdapter;
import com.fenlalin.base.BaseFragment;
import com.fenlalin.bean.PublishMessage;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.FileUtils;
import com.fenlalin.utils.SDCardListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * 货源消息
 */
public class WorkListFragment extends BaseFragment implements SDCardListener.OnFileModifiedListener {
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * Coordinates of the last uploaded fix, used as the anchor for the 100 metre distance check.
     */
    private double lastLatitude = 0;
    private double lastLongitude = 0;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Stays true until the first upload succeeds in being sent, which needs a non-empty
     * pushChannelId.
     */
    private Boolean isFirst = true;
    private View homeView;
    private ListView workList;
    private WorkListAdapter workListAdapter;
    private List<PublishMessage> workMessages;
    private List<String> keys;
    private SDCardListener listener;
    private SharedPreferences settings;
    private String pushUserId;
    private String pushChannelId;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.work_list_layout, null);
        initView();// 页面控制组件
        getSettingData();
        PushSettings.enableDebugMode(getActivity(), true);

        return homeView;
    }

    /**
     * 获取sharedPreferences数据
     */
    private void getSettingData() {
        // Missing keys fall back to "", so an unregistered push channel leaves pushChannelId empty
        // and holds back the first upload.
        settings = getActivity().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        pushUserId = settings.getString("pushUserId", "");
        pushChannelId = settings.getString("pushChannelId", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        initData(false); // 获取数据

        // A new watcher is made on every resume and stopped in onPause, so the folder is only
        // watched while the fragment is in the foreground.
        listener = new SDCardListener(FileUtils.SDPATH + "push_message", this);
        listener.startWatching();
        // Stopping the old client before replacing it keeps a single client delivering fixes to
        // myListener.
        if (mLocationClient != null) {
            mLocationClient.stop(); // 上次恢复时启动的定位
        }
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();
        mLocationClient.start();
    }

    @Override
    public void fileModified() {
        // Runs on the watcher's thread, not the main thread, which is why initData hands list
        // rebuilding to mHandler.
        initData(true); // 获取数据
    }

    /**
     * 获取数据
     */
    private void initData(Boolean isSound) {
        workMessages = new ArrayList<PublishMessage>();
        List<String> fileKeys = FileUtils.getAChcheFileKeys();
        keys = new ArrayList<String>();
        if (fileKeys != null) {
            // Walks the keys from last to first, so the displayed order is the reverse of the list
            // that getAChcheFileKeys returns.
            for (int i = fileKeys.size(); i > 0; i--) {
                String key = fileKeys.get(i - 1);
                keys.add(key);
                // Each key is read as a millisecond timestamp; a key that is not a number makes
                // Long.parseLong throw NumberFormatException.
                Date date1 = new Date(Long.parseLong(key));
                Date date2 = new Date(System.currentTimeMillis());
                GregorianCalendar cal1 = new GregorianCalendar();
                GregorianCalendar cal2 = new GregorianCalendar();
                cal1.setTime(date1);
                cal2.setTime(date2);
                // Integer division floors the age to whole minutes: a file 30 minutes 59 seconds
                // old gives 30 and is kept, one 31 minutes old is deleted.
                long lTime = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (60 * 1000);
                if (lTime <= 30) {
                    String msg = FileUtils.file2String(FileUtils.SDPATH + "push_message/" + key, null);
                    PublishMessage pbm = JSON.parseObject(msg, PublishMessage.class);
                    workMessages.add(pbm);
                } else {
                    FileUtils.delFile("push_message/" + key);
                }
            }
        }
        if (isSound) {
            // Playback waits for the load-complete callback because playing a sample before it has
            // loaded produces no sound.
            final SoundPool pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            final int sourceid = pool.load(getActivity(), R.raw.msg, 0);
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    pool.play(sourceid, 1, 1, 0, 0, 1);
                }
            });
        }

        // 转向主线程
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * 填充数据
     */
    private void initListView() {
        ImageView blank = (ImageView) homeView.findViewById(R.id.blank);
        // A fresh adapter is built on each reload rather than updating the old one.
        workListAdapter = new WorkListAdapter(getActivity(), workMessages, keys);
        workList.setAdapter(workListAdapter);
        workListAdapter.notifyDataSetChanged();
        // The blank image stands in for the list whenever no message is younger than 30 minutes.
        if (workMessages.size() == 0) {
            blank.setVisibility(View.VISIBLE);
        } else {
            blank.setVisibility(View.GONE);
        }
    }

    /**
     * UI组件初始化与事件绑定
     */
    private void initView() {
        TextView title = (TextView) homeView.findViewById(cn.smssdk.R.id.header_title);
        title.setText("货源消息");
        workList = (ListView) homeView.findViewById(R.id.wrok_list);
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 10000 ms, i.e. every 10 seconds while the client runs.
        option.setScanSpan(10000);
        mLocationClient.setLocOption(option);
    }

    private void uploadLocation() {
        HashMap<String, Object> upload = new HashMap<String, Object>();
        // userId falls back to "" if it was never stored.
        upload.put("userId", settings.getString("userId", ""));
        upload.put("actor", 1);
        upload.put("deviceType", 1);
        upload.put("pushUserId", pushUserId);
        upload.put("pushChannelId", pushChannelId);
        // The pair is sent longitude first, then latitude, parsed back from the strings the
        // location listener committed just before calling this method.
        upload.put("coordinate", new double[]{Double.parseDouble(settings.getString("longitude", "")), Double.parseDouble(settings.getString("latitude", ""))});

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locationInfo", JSON.toJSONString(upload));

        try {
            doTaskAsync(Constants.task.uploadLocation, Constants.api.uploadLocation,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initListView();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startWatching in onResume.
        listener.stopWatching();
    }

    @Override
    public void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location, 161 为网络定位结果
            if (location != null
                    && location.getLocType() == BDLocation.TypeNetWorkLocation) {
                latitude = location.getLatitude(); // 获取纬度信息
                longitude = location.getLongitude(); // 获取经度信息

                // The fix must be committed before uploadLocation runs, since that method parses
                // longitude and latitude from these preferences and would fail on the "" default.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("latitude", Double.toString(latitude));
                editor.putString("longitude", Double.toString(longitude));
                editor.commit();

                // Zero or negative coordinates never trigger an upload, which rules out a 0,0 fix
                // and any point south of the equator or west of the meridian.
                if (latitude > 0 && longitude > 0) {
                    if (isFirst && pushChannelId.length() > 0) {
                        uploadLocation();
                        lastLatitude = latitude;
                        lastLongitude = longitude;
                        isFirst = false;
                    } else if (!isFirst) {
                        // 步骤1：获取当前坐标与上次上传的坐标
                        LatLng point1 = new LatLng(latitude, longitude);
                        LatLng point2 = new LatLng(lastLatitude, lastLongitude);
                        // 步骤2：调用DistanceUtil.getDistance方法计算距离
                        double distance = DistanceUtil.getDistance(point1, point2);
                        // 步骤3：距离超过100米时重新上传
                        if (distance > 100) {
                            uploadLocation();
                            lastLatitude = latitude;
                            lastLongitude = longitude;
                        }
                    }
                }
            }
        }
    }
}
