/*
 * Lets a driver view and edit their truck record: the plate number (split into an abbreviation, a
 * letter and the remaining characters), type, length and load, plus three photos for the truck,
 * the vehicle license and the driving licence. onCreate asks the server for the stored photo URLs.
 * init runs on every resume, wires up the fields and fills them once from the "setting"
 * SharedPreferences. A camera or album pick arrives in onActivityResult, which decodes, saves and
 * shows the image, then starts a thread running uploadFile; that thread reports back through
 * mHandler. Saving posts the on-screen VehicleInfo, and on a "0000" status onTaskComplete writes
 * the returned values to preferences and finishes.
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
import android.widget.AdapterView;
import android.widget.Button;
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
import com.fenlalin.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class VehicleInfoActivity extends BaseActivity{
	
	private TextView title,tv_truckLicense,tv_abbreviation,tv_letter,tv_truckType,tv_truckLength,tv_truckLoad;
	private SharedPreferences settings;
	private PopupWindow truck_popup=null;
	private PopupWindow photo_popup;
	protected boolean showLoadBar=false;
	/**
	 * uploadFileName names the local saved copy. realName is the multipart field name and
	 * realFileName the filename sent to the server. onActivityResult sets all of them before the
	 * upload thread starts.
	 */
	private String uploadFileName="",realName,realFileName;
	private View parentView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView truck_photo,driver_license,license_photo;
	/**
	 * Holds the last picked or captured image; onActivityResult and onPause both use it.
	 */
	private Bitmap resultBitmap;
	private DisplayImageOptions options;
	
	/**
	 * Each photo target has its own camera code and album code, so onActivityResult can tell both
	 * the source and which image view and upload field to use.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1001;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 1002;// 从相册中选择
    private static final int LICENSE_REQUEST_TAKEPHOTO = 1003;// 拍照
    private static final int LICENSE_REQUEST_GALLERY = 1004;// 从相册中选择
    private static final int DRIVER_REQUEST_TAKEPHOTO = 1005;// 拍照
    private static final int DRIVER_REQUEST_GALLERY = 1006;// 从相册中选择
    /**
     * LICENSEREQUEST and LOADREQUEST start ModifyInfoActivity; only a result code of MODIFYRESULT
     * from it is taken as an edited value.
     */
    public static final int LICENSEREQUEST = 1007;
    public static final int LOADREQUEST = 1008;
    public static final int MODIFYRESULT = 1009;//修改车辆信息后成功结果码
	
    /**
     * Starts true and is cleared after the first pre-fill or when an edit returns, so later init
     * calls from onResume do not overwrite text the user changed but has not saved.
     */
    private Boolean isRefresh=true;
    private LinearLayout ll_popup;
	/**
	 * Inflates the layout into parentView, which the photo popup later anchors to, and requests
	 * the stored vehicle photos; the reply is handled in onTaskComplete. On KitKat and later the
	 * status bar is made translucent and tinted with the title bar colour.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.vehicle_info_layout, null);
		setContentView(parentView);
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 初始化 ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = Options.getListOptions();
		HashMap<String, Object> reg = new HashMap<String, Object>();
		// toJSONString wraps the id as a JSON string, so an id abc is sent as "abc" with the
		// quotes.
		reg.put("userId",JSON.toJSONString(settings.getString("userId", "")));
		doTaskAsync(Constants.task.getVehicleImageModel,
				Constants.api.getVehicleImageModel, reg);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}
	
	/**
	 * Runs on every resume, including after returning from a picker, camera or edit screen, so
	 * view references and listeners are bound again each time.
	 */
	protected void onResume() {
		super.onResume();
		init();
	}

	/**
	 * The plate abbreviation, plate letter, type and length open drop-down lists. The plate
	 * remainder and load open ModifyInfoActivity, the three images open the photo popup, and the
	 * header button saves.
	 */
	protected void init() {
		tv_truckLicense=(TextView) findViewById(R.id.truck_license_str);
		tv_abbreviation=(TextView) findViewById(R.id.abbreviation_str);
		tv_letter=(TextView) findViewById(R.id.letter_str);
		tv_abbreviation.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initmPopupWindowView(3,tv_abbreviation.getWidth());
			}
		});
		tv_letter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initmPopupWindowView(4,tv_letter.getWidth());
			}
		});
		tv_truckType=(TextView) findViewById(R.id.truck_type_str);
		tv_truckLength=(TextView) findViewById(R.id.truck_length_str);
		tv_truckLoad=(TextView) findViewById(R.id.truck_weight_str);
		// The stored plate is split by position, so it needs at least two characters: a stored
		// ABC123 shows A, B and C123 in the three plate fields.
		if(settings.getBoolean("isRegistTruck", false) && isRefresh){
			String license=settings.getString("truckLicense", "");
			tv_abbreviation.setText(license.substring(0, 1));
			tv_letter.setText(license.substring(1,2));
			tv_truckLicense.setText(license.substring(2));
			tv_truckType.setText(settings.getString("truckType", ""));
			tv_truckLength.setText(settings.getString("truckLength", ""));
			tv_truckLoad.setText(settings.getString("truckLoad", ""));
			isRefresh=false;// 只在首次显示时填入，返回本页时保留未保存的修改
		}
		// The title extra tells ModifyInfoActivity which value is being edited; the reply arrives
		// in onActivityResult under LICENSEREQUEST.
		tv_truckLicense.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(VehicleInfoActivity.this,ModifyInfoActivity.class);
				Bundle bun=new Bundle();
				bun.putString("title", "车牌号码");
				intent.putExtras(bun);
				startActivityForResult(intent, LICENSEREQUEST);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		tv_truckType.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initmPopupWindowView(1,tv_truckType.getWidth());
			}
		});
		tv_truckLoad.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(VehicleInfoActivity.this,ModifyInfoActivity.class);
				Bundle bun=new Bundle();
				bun.putString("title", "载重");
				intent.putExtras(bun);
				startActivityForResult(intent, LOADREQUEST);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		tv_truckLength.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initmPopupWindowView(2,tv_truckLength.getWidth());
			}
		});
		// The number passed to initPhotoPopupWindow picks the target: 1 is the truck photo, 2 the
		// vehicle license, 3 the driving licence.
		driver_license=(ImageView) findViewById(R.id.retake_drivelicense);
		driver_license.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initPhotoPopupWindow(3);
			}
		});
		license_photo=(ImageView) findViewById(R.id.retake_license);
		license_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initPhotoPopupWindow(2);
			}
		});
		truck_photo=(ImageView) findViewById(R.id.retake_truck);
		truck_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initPhotoPopupWindow(1);
			}
		});
		title=(TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText("车辆信息");
		Button done=(Button) findViewById(R.id.header_btn);
		done.setText("保存");
		done.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Builds the record from what is on screen, with the id taken from preferences.
				// The plate is rejoined in display order, so A, B and C123 give ABC123. The server
				// reply is handled in onTaskComplete under modifyVehicleInfo.
				VehicleInfo vehicleInfo=new VehicleInfo();
				vehicleInfo.setVehicleId(settings.getString("truckId", ""));
				vehicleInfo.setVehiclePlateNo(tv_abbreviation.getText().toString()+tv_letter.getText().toString()+tv_truckLicense.getText().toString());
				vehicleInfo.setVehicleType(tv_truckType.getText().toString());
				vehicleInfo.setVehicleSize(tv_truckLength.getText().toString());
				vehicleInfo.setVehicleLoad(tv_truckLoad.getText().toString());
				HashMap<String, Object> reg = new HashMap<String, Object>();
				reg.put("vehicleInfo",JSON.toJSONString(vehicleInfo));
				doTaskAsync(Constants.task.modifyVehicleInfo,
						Constants.api.modifyVehicleInfo, reg);
			}
		});
	}
	
	/**
	 * Shows a bottom sheet offering camera, album or cancel for one photo target. requestCode 1, 2
	 * or 3 maps to the matching camera or album request code; any other value only dismisses the
	 * sheet. A new popup is built on each call and kept in photo_popup so the listeners can
	 * dismiss it.
	 */
	@SuppressLint("InflateParams")
	public void initPhotoPopupWindow(final int requestCode) {
		photo_popup=new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.photo_popup, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		photo_popup.setWidth(LayoutParams.MATCH_PARENT);
		photo_popup.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background drawable together with setOutsideTouchable lets a touch outside
		// the popup dismiss it.
		photo_popup.setBackgroundDrawable(new BitmapDrawable());
		photo_popup.setFocusable(true);
		photo_popup.setOutsideTouchable(true);
		photo_popup.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn_camera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button btn_album = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button btn_cancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the surrounding parent area closes the sheet and stops the slide-in animation,
		// as cancel does.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo_popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(1==requestCode){
					startCamearPicCut(PHOTO_REQUEST_TAKEPHOTO);
				}else if(2==requestCode){
					startCamearPicCut(LICENSE_REQUEST_TAKEPHOTO);
				}else if(3==requestCode){
					startCamearPicCut(DRIVER_REQUEST_TAKEPHOTO);
				}
				photo_popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_album.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(1==requestCode){
					startImageCaptrue(PHOTO_REQUEST_GALLERY);
				}else if(2==requestCode){
					startImageCaptrue(LICENSE_REQUEST_GALLERY);
				}else if(3==requestCode){
					startImageCaptrue(DRIVER_REQUEST_GALLERY);
				}
				photo_popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo_popup.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// The content starts sliding in from the bottom as the popup is shown, anchored to
		// parentView.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		photo_popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0); 
	}
	
	/**
	 * Builds a drop-down list under the tapped field, as wide as that field and 600 pixels tall.
	 * id 1 lists truck types, 2 truck lengths, 3 plate abbreviations and 4 plate letters. The
	 * chosen entry is written back to the field that matches the same id.
	 */
	@SuppressLint("InflateParams")
	public void initmPopupWindowView(final int id,int width) {
		View customView = getLayoutInflater().inflate(
				R.layout.truck_info_popview, null, false);
		truck_popup = new PopupWindow(customView, width, 600);
		truck_popup.setFocusable(true);
		truck_popup.setAnimationStyle(R.style.AnimationFade);
		// Any touch on the popup content closes it and clears truck_popup; returning false leaves
		// the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (null != truck_popup && truck_popup.isShowing()) {
					truck_popup.dismiss();
					truck_popup = null;
				}
				return false;
			}
		});
		final ListView unit=(ListView) customView.findViewById(R.id.unitList);
		UnitListAdapter adapter =null;
		if(id==1){
			truck_popup.showAsDropDown(tv_truckType);
			adapter=new UnitListAdapter(this,Constants.truckType);
		}else if(id==2){
			truck_popup.showAsDropDown(tv_truckLength);
			adapter=new UnitListAdapter(this,Constants.truckLength);
		}else if(id==3){
			truck_popup.showAsDropDown(tv_abbreviation);
			adapter=new UnitListAdapter(this,this.getResources().getStringArray(R.array.abbreviations));
		}else if(id==4){
			truck_popup.showAsDropDown(tv_letter);
			adapter=new UnitListAdapter(this,this.getResources().getStringArray(R.array.letters));
		}
		// The adapter stays null if id is not 1 to 4, and in that case the popup is never shown.
		unit.setAdapter(adapter);
		unit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long itemId) {
				// position indexes the same array the adapter was built from, so the text set is
				// the row tapped.
				if(id==1){
					tv_truckType.setText(Constants.truckType[position]);
				}else if(id==2){
					tv_truckLength.setText(Constants.truckLength[position]);
				}else if(id==3){
					tv_abbreviation.setText(VehicleInfoActivity.this.getResources().getStringArray(R.array.abbreviations)[position]);
				}else if(id==4){
					tv_letter.setText(VehicleInfoActivity.this.getResources().getStringArray(R.array.letters)[position]);
				}
				truck_popup.dismiss();
				truck_popup=null;
			}
		});
	}
	
	// 启动手机相机摄像头来获取图片
    private void startCamearPicCut(final int requestCode) {
        // The camera writes its full-size image to a fixed temp file under FileUtils.SDPATH, which
        // onActivityResult decodes and then deletes.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(FileUtils.SDPATH + "temp")));
        startActivityForResult(openCameraIntent, requestCode);
    }
    
    // 启动手机相册来选择图片
    private void startImageCaptrue(final int requestCode) {
        Intent openAlbumIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent,requestCode); 
    }
	
	/** 
     *  上传文件 
     * 
     * @param uploadFile 
     *            需要上传的文件路径 
     */  
    private void uploadFile(String uploadFile) {  
        // Runs on a worker thread started in onActivityResult. A parsed reply is passed to
        // mHandler as what 1, 2 or 3, so its toast and the hiding of the load bar happen through
        // the handler.
        File file=new File(uploadFile);
        try {  
            // These pieces frame a multipart/form-data body with one part. It opens with --*****,
            // then a Content-Disposition line naming field realName and file realFileName, then a
            // blank line. The file bytes follow, and --***** with two trailing hyphens closes the
            // body.
            String end = "\r\n";  
            String twoHyphens = "--";  
            String boundary = "*****";  
        	HashMap<String, Object> user=new HashMap<String, Object>();
        	user.put("userPhone", settings.getString("userPhone", ""));
        	user.put("actor", 1);
        	// The user phone and an actor value of 1 travel as a URL-encoded JSON query parameter,
        	// for example {"userPhone":"123","actor":1}, not in the body.
        	URL url = new URL(Constants.SERVER_URL + Constants.api.uploadImage + "&userInfo="+URLEncoder.encode(JSON.toJSONString(user), "UTF-8"));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();  
            con.setDoInput(true);
            con.setDoOutput(true);  
            con.setUseCaches(false); 
            con.setRequestMethod("POST");  
            con.setRequestProperty("Connection", "Keep-Alive");  
            con.setRequestProperty("Charset", "UTF-8");  
            con.setRequestProperty("Content-Type",  
                    "multipart/form-data;" + "boundary=" + boundary);  
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());  
            ds.writeBytes(twoHyphens + boundary + end);  
            ds.writeBytes("Content-Disposition: form-data; "  
                    + "name=\""+realName+"\";filename=\"" + realFileName + "\"" + end);  
            ds.writeBytes(end);

            FileInputStream fStream = new FileInputStream(file);  
            int bufferSize = 1024;  
            byte[] buffer = new byte[bufferSize];  
            int length = -1;  
            // Copies the file in 1024-byte chunks; the last read may return fewer bytes, so only
            // length bytes are written each time.
            while ((length = fStream.read(buffer)) != -1) {  
                ds.write(buffer, 0, length);  
            }
            ds.writeBytes(end);  
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();  
            
            ds.flush();  
            // Reading the response completes the request; the loop gathers bytes until read
            // returns -1.
            InputStream is = con.getInputStream();  
            StringBuffer b = new StringBuffer();
            byte[] by = new byte[1024];
    		for(;;) {
    			int n = is.read(by);
    			if (n == -1) break;
    			b.append(new String(by, 0, n));
    		}
            JSONObject json= JSON.parseObject(b.toString().trim());
			// A "0000" status maps to what 1 (upload succeeded), "1007" to what 3 (account
			// frozen), and any other code to what 2 (upload failed). A reply without statusCode
			// throws in equals and ends in the catch branch.
			if (json.getString("statusCode").equals("0000")) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}else if (json.getString("statusCode").equals("1007"))
			{
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			}else
			{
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
     * Created in a field initialiser, so it is bound to the looper of the thread that constructs
     * the activity. It turns upload outcomes 1 to 3 into a toast and hides the load bar; other
     * values are ignored.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				toast("上传成功");
				hideLoadBar();
				break;
			case 2:
				toast("上传失败，请重新选择照片");
				hideLoadBar();
				break;
			case 3:
				toast("此账户已被冻结");
				hideLoadBar();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles both the photo results and the ModifyInfoActivity edits. Each photo case first sets
	 * realName to the server field for that image. It then decodes the image, saves a copy named
	 * by a string resource under the user id, and shows it. The isGallery and isCamera flags then
	 * decide how realFileName is set before the upload thread starts.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // For decodeFile, inSampleSize 4 decodes at a quarter of each side, so a 4000x3000 photo
        // becomes a 1000x750 bitmap with one sixteenth of the pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        options.inJustDecodeBounds = false;
        Boolean isGallery = false,isCamera=false;
        switch (requestCode)
        {
            case PHOTO_REQUEST_TAKEPHOTO:
            	realName = "vehicleHead";
                if (resultCode == RESULT_OK)
                {
                    isCamera=true;
                    uploadFileName=getResources().getString(R.string.takepicturetruck);
                    // Camera cases run only on RESULT_OK and read the temp file written by
                    // startCamearPicCut.
                    resultBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH+"temp", options);
                    FileUtils.saveBitmap(resultBitmap,settings.getString("userId", ""),uploadFileName);
                    truck_photo.setImageBitmap(resultBitmap);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
            	realName = "vehicleHead";
                // Album cases look up the file path through the DATA column of the picked content
                // Uri; realFileName keeps that full path until it is trimmed below.
                if (data != null && !"".equals(data))
                {
                    isGallery=true;
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // managedQuery ties the cursor to the activity; moveToFirst positions it on
                    // the first row before the path is read.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    realFileName = cursor.getString(column_index);
                    resultBitmap = FileUtils.decodePicked(this, uri, realFileName, options);
                    uploadFileName=getResources().getString(R.string.takepicturetruck);
                    FileUtils.saveBitmap(resultBitmap,settings.getString("userId", ""),uploadFileName);
                    truck_photo.setImageBitmap(resultBitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						cursor.close();
					}
                }
                break;
            case LICENSE_REQUEST_TAKEPHOTO:
            	realName = "vehicleLicense";
                if (resultCode == RESULT_OK)
                {
                    isCamera=true;
                    uploadFileName=getResources().getString(R.string.takepicturelicense);
                    resultBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH+"temp", options);
                    FileUtils.saveBitmap(resultBitmap,settings.getString("userId", ""),uploadFileName);
                    license_photo.setImageBitmap(resultBitmap);
                }
                break;
            case LICENSE_REQUEST_GALLERY:
            	realName = "vehicleLicense";
                if (data != null && !"".equals(data))
                {
                    isGallery=true;
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    realFileName = cursor.getString(column_index);
                    resultBitmap = FileUtils.decodePicked(this, uri, realFileName, options);
                    uploadFileName=getResources().getString(R.string.takepicturelicense);
                    FileUtils.saveBitmap(resultBitmap,settings.getString("userId", ""),uploadFileName);
                    license_photo.setImageBitmap(resultBitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						cursor.close();
					}
                }
                break;
            case DRIVER_REQUEST_TAKEPHOTO:
            	realName = "drivingLicence";
                if (resultCode == RESULT_OK)
                {
                    isCamera=true;
                    uploadFileName=getResources().getString(R.string.takedrivelicense);
                    resultBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH+"temp", options);
                    FileUtils.saveBitmap(resultBitmap,settings.getString("userId", ""),uploadFileName);
                    driver_license.setImageBitmap(resultBitmap);
                }
                break;
            case DRIVER_REQUEST_GALLERY:
            	realName = "drivingLicence";
                if (data != null && !"".equals(data))
                {
                    isGallery=true;
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    realFileName = cursor.getString(column_index);
                    resultBitmap = FileUtils.decodePicked(this, uri, realFileName, options);
                    uploadFileName=getResources().getString(R.string.takedrivelicense);
                    FileUtils.saveBitmap(resultBitmap,settings.getString("userId", ""),uploadFileName);
                    driver_license.setImageBitmap(resultBitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						cursor.close();
					}
                }
                break;
            // Clearing isRefresh keeps the init that follows this result through onResume from
            // refilling the fields from preferences over the edited value.
            case LICENSEREQUEST://车牌号
            	isRefresh=false;
            	if(resultCode==MODIFYRESULT){
            		tv_truckLicense.setText(data.getStringExtra("truckLicense"));
            	}
            	break;
            case LOADREQUEST:
            	isRefresh=false;
            	if(resultCode==MODIFYRESULT){
            		tv_truckLoad.setText(data.getStringExtra("truckLoad"));
            	}
            	break;
        }
        // Album picks send only the picked file's name, so /sdcard/DCIM/a.jpg becomes a.jpg, or
        // test.jpg if no path was found. Camera shots delete the temp file and always send
        // test.jpg. Either way the upload reads the saved copy under SDPATH, the user id and
        // /image/, not the picked original.
        if(isGallery){
        	realFileName=realFileName==null ? "test.jpg" : realFileName.substring(realFileName.lastIndexOf('/')+1);
        	showLoadBar();
        	// The network upload runs off the main thread. showLoadBar is called first, and the
        	// handler hides it once the reply is processed.
        	new Thread(new Runnable() {
    		    public void run() {
    		        uploadFile(FileUtils.SDPATH+settings.getString("userId", "")+"/image/"+uploadFileName);
    		    }
    		}).start();
        }else if(isCamera){
        	FileUtils.delFile("temp");
        	realFileName="test.jpg";
        	showLoadBar();
        	new Thread(new Runnable() {
    		    public void run() {
    		        uploadFile(FileUtils.SDPATH+settings.getString("userId", "")+"/image/"+uploadFileName);
    		    }
    		}).start();
        }
        if(resultBitmap != null && resultBitmap.isRecycled()) {
        	resultBitmap.recycle();
        	resultBitmap = null;
		}
        super.onActivityResult(requestCode, resultCode, data); 
    }
	
	/**
	 * Replies to doTaskAsync requests arrive here by task id.
	 */
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		JSONObject json;
		switch (taskId) {
		case Constants.task.modifyVehicleInfo://设置车辆信息
			try {
				json = JSON.parseObject(message.trim());
				// On "0000" the values saved to preferences come from the server's returned
				// vehicleInfo, not from the screen, and the activity then closes with the
				// slide-back animation. Any other status shows the server's statusInfo. A parse
				// failure or a missing field shows the message error toast.
				if (json.getString("statusCode").equals("0000")) {
					VehicleInfo vehicleInfo=json.getObject("vehicleInfo", VehicleInfo.class);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("truckId", vehicleInfo.getVehicleId());
					editor.putString("truckLicense", vehicleInfo.getVehiclePlateNo());
					editor.putString("truckType", vehicleInfo.getVehicleType());
					editor.putString("truckLength", vehicleInfo.getVehicleSize());
					editor.putString("truckLoad", vehicleInfo.getVehicleLoad());
					editor.commit();
					toast("保存成功");
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
				} else {
					toast(json.getString("statusInfo"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("消息错误");
			}
			break;
		case Constants.task.getVehicleImageModel://获取车辆图片
			try {
				json = JSON.parseObject(message.trim());
				if (json.getString("statusCode").equals("0000")) {
					// The reply carries one URL per photo, under the same keys used as upload
					// field names. ImageLoader loads each URL into its view with the list options.
					// The views are assigned in init, which runs from onResume, and any failure
					// here is only logged.
					imageLoader.displayImage(json.getString("drivingLicence"), driver_license, options);
					imageLoader.displayImage(json.getString("vehicleHead"), truck_photo, options);
					imageLoader.displayImage(json.getString("vehicleLicense"), license_photo, options);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds a retry-later toast to the base handling for every failed request on this screen.
	 */
	public void onNetworkError(int taskId) {
    	super.onNetworkError(taskId);
    	toast("网络错误，稍后重试！");
    }
	
	/**
	 * Both ImageLoader caches are emptied each time the screen is paused.
	 */
	public void onPause() {
		// 暂停时清除图片缓存
		super.onPause();
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		if(resultBitmap != null && resultBitmap.isRecycled()) {
        	resultBitmap.recycle();
        	resultBitmap = null;
		}
	}

	/**
	 * Plays the same slide-back animation as after a successful save.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}
}
