/*
 * Collects a truck's plate number, type, length and load plus three document photos, uploads each
 * photo as soon as it is picked, and then submits the vehicle record for the logged-in user. Type,
 * length and the two plate prefixes come from dropdown popups, while photos come from the camera
 * or gallery via a bottom popup. onActivityResult decodes and shows the picture, saves it under
 * the user's folder and starts a background upload that reports back through mHandler.
 * Registration needs all three photo flags set, and onTaskComplete saves the accepted truck to
 * preferences and closes the screen.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.adapter.UnitListAdapter;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.VehicleInfo;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.FileUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Screen state lives in fields shared by the click handlers, onActivityResult and the upload
 * thread, so the order in which they are set matters.
 */
public class RegisterTruckActivity extends BaseActivity {

    /**
     * The plate tail and the load figure are typed here; the rest of the plate comes from the two
     * prefix views.
     */
    private EditText edt_license, edt_load;
    private Button btn_register = null;
    /**
     * Holds the open dropdown so its touch and item listeners can dismiss it; set back to null
     * once dismissed.
     */
    private PopupWindow unit_popup = null;
    protected boolean showLoadBar = false;
    private TextView tv_size, tv_type, tv_abbreviation, tv_letter, title;
    /**
     * The inflated root layout, kept because the photo popup is shown anchored to it at the bottom
     * of the screen.
     */
    private View parentView;
    private LinearLayout ll_popup;
    private PopupWindow photo_popup;
    /**
     * The three tappable images that open the photo chooser and then show the chosen picture.
     */
    private ImageView driver_license, license_photo, truck_photo;
    /**
     * Request codes come in camera/gallery pairs per document, so onActivityResult can tell both
     * the document and the source from one number.
     */
    private static final int DRIVER_REQUEST_TAKEPHOTO = 1001;// 拍照获取照片
    private static final int DRIVER_REQUEST_GALLERY = 1002;// 从相册中选择
    private static final int LICENSE_REQUEST_TAKEPHOTO = 1003;// 拍照获取照片
    private static final int LICENSE_REQUEST_GALLERY = 1004;// 从相册中选择
    private static final int TRUCK_REQUEST_TAKEPHOTO = 1005;// 拍照获取照片
    private static final int TRUCK_REQUEST_GALLERY = 1006;// 从相册中选择
    /**
     * Last decoded picture, shared across the switch cases of onActivityResult.
     */
    private Bitmap resultBitmap;
    private SharedPreferences settings;
    private VehicleInfo mVehicleInfo;
    /**
     * Set in onActivityResult and read later by the upload thread: uploadFileName names the saved
     * copy, realFileName is the multipart filename and realName is the form field name.
     */
    private String uploadFileName = "", realFileName, realName;
    /**
     * Each flag becomes true once a picture for that document has been returned; the register
     * button checks all three.
     */
    private Boolean isDriverLicense = false, isLicense = false, isPhoto = false;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated by hand rather than by resource id so the root view can be kept in parentView.
        parentView = getLayoutInflater().inflate(R.layout.register_truck_page,
                null);
        setContentView(parentView);
        // Login state, user id and phone are read from these preferences, and a successful
        // registration writes the truck details back into them.
        settings = getSharedPreferences("setting", MODE_PRIVATE);
        init();
        // Translucent status bar is only requested on KitKat and later; the tint manager then
        // colours the area behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.title_bar_color);// 通知栏所需颜色
    }

    /**
     * Finds every view, sets defaults and wires all listeners; called once from onCreate after the
     * content view is set.
     */
    protected void init() {
        edt_license = (EditText) findViewById(R.id.ui_license_input);
        tv_abbreviation = (TextView) findViewById(R.id.abbreviation_str);
        tv_letter = (TextView) findViewById(R.id.letter_str);
        // Defaults keep both plate prefixes non-empty, so a plate can be built even if the user
        // never opens their dropdowns.
        tv_abbreviation.setText("京");
        tv_letter.setText("A");
        tv_abbreviation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 3 fills the province abbreviation; the popup is as wide as the view it
                // drops from.
                initmPopupWindowView(3, tv_abbreviation.getWidth());
            }
        });
        tv_letter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 4 fills the plate letter.
                initmPopupWindowView(4, tv_letter.getWidth());
            }
        });
        edt_load = (EditText) findViewById(R.id.truck_weight_et);
        btn_register = (Button) findViewById(R.id.register_btn);
        tv_size = (TextView) findViewById(R.id.truck_length_str);
        tv_type = (TextView) findViewById(R.id.truck_type_str);
        tv_size.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the dropdown that opens under
                // the field.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_size.getWindowToken(), 0);
                // Code 2 selects the truck length list.
                initmPopupWindowView(2, tv_size.getWidth());
            }
        });
        tv_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_size.getWindowToken(), 0);
                // Code 1 selects the truck type list.
                initmPopupWindowView(1, tv_type.getWidth());
            }
        });
        btn_register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: all four text fields non-empty, then all three photos
                // returned, then login; each failure shows its own toast and stops.
                if (edt_license.length() > 0 && tv_type.length() > 0
                        && tv_size.length() > 0 && edt_load.length() > 0) {
                    if (isDriverLicense && isLicense && isPhoto) {
                        try {
                            mVehicleInfo = new VehicleInfo();
                            // The user id comes from preferences, so registration is only sent for
                            // a logged-in user.
                            if (settings.getBoolean("isLogin", false)) {
                                mVehicleInfo
                                        .setUserId(settings.getString(
                                                "userId", ""));
                                // The plate is prefix, letter and typed tail joined, for example
                                // "京" + "A" + "12345" gives "京A12345".
                                mVehicleInfo.setVehiclePlateNo(tv_abbreviation
                                        .getText().toString()
                                        + tv_letter.getText().toString()
                                        + edt_license.getText().toString());
                                mVehicleInfo.setVehicleType(tv_type.getText()
                                        .toString());
                                mVehicleInfo.setVehicleSize(tv_size.getText()
                                        .toString());
                                // The unit suffix is appended, so a typed "10" is sent as "10吨".
                                mVehicleInfo.setVehicleLoad(edt_load.getText()
                                        .toString() + "吨");
                                HashMap<String, Object> reg = new HashMap<String, Object>();
                                // The whole VehicleInfo bean is sent as one JSON string under the
                                // "vehicleInfo" key.
                                reg.put("vehicleInfo",
                                        JSON.toJSONString(mVehicleInfo));
                                // The reply comes back through onTaskComplete, which matches this
                                // same task id.
                                doTaskAsync(Constants.task.registeredVehicleInfo,
                                        Constants.api.registeredVehicleInfo, reg);
                            } else {
                                toast("请先注册用户信息");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast("证件信息不完整");
                    }
                } else {
                    toast("基本信息不完整");
                }
            }
        });
        driver_license = (ImageView) findViewById(R.id.take_driver_lisence);
        driver_license.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_size.getWindowToken(), 0);
                // Chooser code 1 is the driving licence; codes 2 and 3 below are the vehicle
                // licence and the truck photo.
                initPopupWindow(1);
            }
        });
        license_photo = (ImageView) findViewById(R.id.take_license);
        license_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tv_size.getWindowToken(), 0);
                initPopupWindow(2);
            }
        });
        truck_photo = (ImageView) findViewById(R.id.take_truck);
        truck_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow(3);
            }
        });
        title = (TextView) findViewById(cn.smssdk.R.id.header_title);
        title.setText("添加车辆");
    }

    /**
     * Builds and shows a fresh bottom popup with camera, album and cancel buttons; requestCode (1
     * to 3) picks which document's request codes the buttons use.
     */
    @SuppressLint("InflateParams")
    public void initPopupWindow(int requestCode) {
        photo_popup = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(R.layout.photo_popup,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        photo_popup.setWidth(LayoutParams.MATCH_PARENT);
        photo_popup.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that focus plus outside touch can dismiss the popup.
        photo_popup.setBackgroundDrawable(new BitmapDrawable());
        photo_popup.setFocusable(true);
        photo_popup.setOutsideTouchable(true);
        photo_popup.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btn_album = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the dimmed area around the buttons closes the popup like cancel does.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photo_popup.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btn_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the document code to its camera request code; any other value starts
                // nothing and just dismisses.
                if (1 == requestCode) {
                    startCamearPicCut(DRIVER_REQUEST_TAKEPHOTO);
                } else if (2 == requestCode) {
                    startCamearPicCut(LICENSE_REQUEST_TAKEPHOTO);
                } else if (3 == requestCode) {
                    startCamearPicCut(TRUCK_REQUEST_TAKEPHOTO);
                }
                photo_popup.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btn_album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping for gallery picks; the request code decides which image view and
                // flag onActivityResult updates.
                if (1 == requestCode) {
                    startImageCaptrue(DRIVER_REQUEST_GALLERY);
                } else if (2 == requestCode) {
                    startImageCaptrue(LICENSE_REQUEST_GALLERY);
                } else if (3 == requestCode) {
                    startImageCaptrue(TRUCK_REQUEST_GALLERY);
                }
                photo_popup.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photo_popup.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The slide-in animation runs on the inner panel while the popup itself appears at the
        // bottom of parentView.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.activity_translate_in));
        photo_popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens a dropdown list under one of four views: id 1 type, 2 length, 3 province abbreviation,
     * 4 plate letter. The same id chooses both the data array and the view that receives the
     * picked item.
     */
    @SuppressLint("InflateParams")
    public void initmPopupWindowView(final int id, int width) {
        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(
                R.layout.truck_info_popview, null, false);
        // 创建PopupWindow实例,width,600分别是宽度和高度
        unit_popup = new PopupWindow(customView, width, 600);
        // 设置动画效果
        unit_popup.setFocusable(true);
        // The popup is focusable so it takes touches and the back key while open.
        unit_popup.setAnimationStyle(R.style.AnimationFade);
        // A touch on the popup's own root area dismisses it; returning false leaves the event
        // unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((unit_popup != null) && unit_popup.isShowing()) {
                    unit_popup.dismiss();
                    unit_popup = null;
                }
                return false;
            }
        });
        // The adapter stays null for an id outside 1 to 4, leaving the list empty.
        ListView unit = (ListView) customView.findViewById(R.id.unitList);
        UnitListAdapter adapter = null;
        if (id == 1) {
            unit_popup.showAsDropDown(tv_type);
            adapter = new UnitListAdapter(this, Constants.truckType);
        } else if (id == 2) {
            unit_popup.showAsDropDown(tv_size);
            adapter = new UnitListAdapter(this, Constants.truckLength);
        } else if (id == 3) {
            unit_popup.showAsDropDown(tv_abbreviation);
            adapter = new UnitListAdapter(this,
                    getResources().getStringArray(R.array.abbreviations));
        } else if (id == 4) {
            unit_popup.showAsDropDown(tv_letter);
            adapter = new UnitListAdapter(this, getResources()
                    .getStringArray(R.array.letters));
        }
        unit.setAdapter(adapter);
        unit.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long itemId) {
                // The picked position indexes the same array the adapter was built from, so the
                // text shown matches the row tapped.
                if (id == 1) {
                    tv_type.setText(Constants.truckType[position]);
                } else if (id == 2) {
                    tv_size.setText(Constants.truckLength[position]);
                } else if (id == 3) {
                    tv_abbreviation.setText(getResources().getStringArray(
                            R.array.abbreviations)[position]);
                } else if (id == 4) {
                    tv_letter.setText(getResources().getStringArray(
                            R.array.letters)[position]);
                }
                // Clearing the field after dismissing keeps the touch listener from acting on a
                // closed popup.
                unit_popup.dismiss();
                unit_popup = null;
            }

        });
    }

    /**
     * Asks a camera app to write its full-size picture to the fixed "temp" file under
     * FileUtils.SDPATH, which onActivityResult then decodes.
     */
    private void startCamearPicCut(int requestCode) {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(FileUtils.SDPATH + "temp")));
        startActivityForResult(openCameraIntent, requestCode);
    }

    /**
     * Opens any app that can return an image; the picked item's Uri arrives in the result intent.
     */
    private void startImageCaptrue(int requestCode) {
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent, requestCode);
    }

    /**
     * Runs on a worker thread: posts one file as a hand-built multipart/form-data body and reports
     * the outcome to mHandler with code 1 for success or 2 for failure.
     */
    private void uploadFile(String uploadFilePath) {
        File uploadFile = new File(uploadFilePath);
        try {
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            HashMap<String, Object> params = new HashMap<String, Object>();
            // User phone and actor 1 travel as a URL-encoded JSON query parameter, not as form
            // fields.
            params.put("userPhone", settings.getString("userPhone", ""));
            params.put("actor", 1);
            URL url = new URL(Constants.SERVER_URL + Constants.api.uploadImage + "&userInfo="
                    + URLEncoder.encode(JSON.toJSONString(params), "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary declared in this header must match the one written around the body
            // below.
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // Body layout is boundary line, part header naming field realName and file
            // realFileName, blank line, file bytes, CRLF, then the boundary with a trailing "--"
            // to end the form.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"" + realName + "\";filename=\""
                    + realFileName + "\"" + end);
            ds.writeBytes(end);
            FileInputStream fStream = new FileInputStream(uploadFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file in 1024-byte chunks; read returns -1 at end of file.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.flush();
            // Reading the response waits for the server's reply, which is gathered in 1024-byte
            // chunks.
            InputStream is = con.getInputStream();
            StringBuffer b = new StringBuffer();
            byte[] by = new byte[1024];
            int n = -1;
            while ((n = is.read(by)) != -1) {
                b.append(new String(by, 0, n));
            }
            JSONObject json = JSON.parseObject(b.toString().trim());
            // A status code of "0000" counts as success; any other value is reported as a failed
            // upload.
            if (json.getString("statusCode").equals("0000")) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadBar();
            toast("网络错误，请重新选择照片");
        }
    }

    /**
     * Receives upload results from the worker thread and hides the loading bar on either outcome.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hideLoadBar();
                    toast("上传成功");
                    break;
                case 2:
                    hideLoadBar();
                    toast("上传失败，请重新选择照片");
                    break;
            }
        }
    };

    /**
     * Handles all six photo request codes: sets the field name, flag and view for that document,
     * decodes a down-sampled bitmap, saves a copy named after the document, then starts the upload
     * on a new thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 4 decodes at a quarter of each side, so a 4000x3000 photo becomes 1000x750,
        // one sixteenth of the pixels.
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        Boolean isGallery = false, isCamera = false;
        switch (requestCode) {
            case DRIVER_REQUEST_TAKEPHOTO:
                // realName is set even when the camera was cancelled, but the flag and upload only
                // follow a RESULT_OK.
                realName = "drivingLicence";
                if (resultCode == RESULT_OK) {
                    isCamera = true;
                    isDriverLicense = true;
                    uploadFileName = getResources().getString(
                            R.string.takedrivelicense);
                    resultBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH
                            + "temp", options);
                    // The upload thread later reads SDPATH + userId + "/image/" + uploadFileName,
                    // built from the same user id and name passed here.
                    FileUtils.saveBitmap(resultBitmap,
                            settings.getString("userId", ""), uploadFileName);
                    driver_license.setImageBitmap(resultBitmap);
                }
                break;
            // Gallery results are accepted whenever an intent came back, without checking
            // resultCode.
            case DRIVER_REQUEST_GALLERY:// 读取相册文件
                realName = "drivingLicence";
                if (data != null && !"".equals(data)) {
                    isGallery = true;
                    isDriverLicense = true;
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Queries the media store for the DATA column to get the picked image's file
                    // path, used for decoding and as the upload filename.
                    Cursor cursor = managedQuery(data.getData(), proj, null, null,
                            null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    realFileName = cursor.getString(column_index);
                    resultBitmap = FileUtils.decodePicked(this, data.getData(),
                            realFileName, options);
                    uploadFileName = getResources().getString(
                            R.string.takedrivelicense);
                    FileUtils.saveBitmap(resultBitmap,
                            settings.getString("userId", ""), uploadFileName);
                    driver_license.setImageBitmap(resultBitmap);
                    // 释放cursor资源
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        cursor.close();
                    }
                }
                break;
            case LICENSE_REQUEST_TAKEPHOTO:
                realName = "vehicleLicense";
                if (resultCode == RESULT_OK) {
                    isCamera = true;
                    isLicense = true;
                    uploadFileName = getResources().getString(
                            R.string.takepicturelicense);
                    resultBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH
                            + "temp", options);
                    FileUtils.saveBitmap(resultBitmap,
                            settings.getString("userId", ""), uploadFileName);
                    license_photo.setImageBitmap(resultBitmap);
                }
                break;
            case LICENSE_REQUEST_GALLERY:
                realName = "vehicleLicense";
                if (data != null && !"".equals(data)) {
                    isGallery = true;
                    isLicense = true;
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(data.getData(), proj, null, null,
                            null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    realFileName = cursor.getString(column_index);
                    resultBitmap = FileUtils.decodePicked(this, data.getData(),
                            realFileName, options);
                    uploadFileName = getResources().getString(
                            R.string.takepicturelicense);
                    FileUtils.saveBitmap(resultBitmap,
                            settings.getString("userId", ""), uploadFileName);
                    license_photo.setImageBitmap(resultBitmap);
                    // 释放cursor资源
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        cursor.close();
                    }
                }
                break;
            case TRUCK_REQUEST_TAKEPHOTO:
                realName = "vehicleHead";
                if (resultCode == RESULT_OK) {
                    isCamera = true;
                    isPhoto = true;
                    uploadFileName = getResources().getString(
                            R.string.takepicturetruck);
                    resultBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH
                            + "temp", options);
                    FileUtils.saveBitmap(resultBitmap,
                            settings.getString("userId", ""), uploadFileName);
                    truck_photo.setImageBitmap(resultBitmap);
                }
                break;
            case TRUCK_REQUEST_GALLERY:
                realName = "vehicleHead";
                if (data != null && !"".equals(data)) {
                    isGallery = true;
                    isPhoto = true;
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(data.getData(), proj, null, null,
                            null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    realFileName = cursor.getString(column_index);
                    resultBitmap = FileUtils.decodePicked(this, data.getData(),
                            realFileName, options);
                    uploadFileName = getResources().getString(
                            R.string.takepicturetruck);
                    FileUtils.saveBitmap(resultBitmap,
                            settings.getString("userId", ""), uploadFileName);
                    truck_photo.setImageBitmap(resultBitmap);
                    // 释放cursor资源
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        cursor.close();
                    }
                }
                break;
        }
        // Gallery uploads keep the picked file's own name, for example "/sdcard/DCIM/a.jpg" gives
        // "a.jpg", falling back to "test.jpg" when the path is null.
        if (isGallery) {
            realFileName = realFileName == null ? "test.jpg" : realFileName.substring(realFileName
                    .lastIndexOf('/') + 1);
            showLoadBar();
            // The network call runs off the main thread; uploadFileName is read when the thread
            // runs, so another pick before it starts would change which file is sent.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    uploadFile(FileUtils.SDPATH
                            + settings.getString("userId", "")
                            + "/image/" + uploadFileName);
                }
            }).start();
        } else if (isCamera) {
            // Camera uploads ask FileUtils to delete the "temp" capture and always use "test.jpg"
            // as the filename.
            FileUtils.delFile("temp");
            realFileName = "test.jpg";
            showLoadBar();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFile(FileUtils.SDPATH
                            + settings.getString("userId", "")
                            + "/image/" + uploadFileName);
                }
            }).start();
        }
        if (resultBitmap != null && resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the registration reply: on "0000" stores the server's vehicle id and the submitted
     * details, marks the truck registered and closes the screen; otherwise shows the server's
     * statusInfo.
     */
    @Override
    public void onTaskComplete(int taskId, String message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
            case Constants.task.registeredVehicleInfo:
                try {
                    JSONObject json = JSON.parseObject(message.trim());
                    if (json.getString("statusCode").equals("0000")) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("truckId",
                                json.getString("vehicleId"));
                        editor.putString("truckLicense",
                                mVehicleInfo.getVehiclePlateNo());
                        editor.putString("truckType",
                                mVehicleInfo.getVehicleType());
                        editor.putString("truckLength",
                                mVehicleInfo.getVehicleSize());
                        editor.putString("truckLoad",
                                mVehicleInfo.getVehicleLoad());
                        editor.putBoolean("isRegistTruck", true);
                        // commit writes synchronously, so the saved truck details are in place
                        // before finish returns to the previous screen.
                        editor.commit();
                        finish();
                        // The slide transition must be set right after finish to replace the
                        // default exit animation.
                        overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
                        toast("注册成功，请耐心等待审核！");
                    } else {
                        toast(json.getString("statusInfo"));
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged, leaving the user on this screen with no
                    // toast.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onNetworkError(int taskId) {
        super.onNetworkError(taskId);
        switch (taskId) {
            default:
                toast("网络错误，稍后重试！");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the back handling has finished the activity, so the slide animation
        // replaces the default one.
        overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
    }
}
