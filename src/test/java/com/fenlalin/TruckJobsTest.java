/*
 * Drives the truck screens under Robolectric: registering a truck from the My-tab entry, refusing
 * an incomplete or logged-out registration, and editing a registered truck. The helpers play the
 * user's side of the screens. takePhoto and albumPhoto answer the photo chooser's camera or album
 * request with a generated JPEG and wait for the upload toast, and addTruck chains field picks and
 * three photos into one registration. modify takes one field through the edit screen and back.
 * Results are checked in the "setting" preferences, in files under FileUtils.SDPATH and in what
 * post returns. signUp must run before addTruck so that a userId is stored.
 */
package com.fenlalin;

import static com.fenlalin.AccountJobsTest.build;
import static com.fenlalin.AccountJobsTest.expectToast;
import static com.fenlalin.AccountJobsTest.startedFromMyTab;
import static com.fenlalin.AccountJobsTest.fromMyTab;
import static com.fenlalin.TestSupport.await;
import static com.fenlalin.TestSupport.awaitToast;
import static com.fenlalin.TestSupport.click;
import static com.fenlalin.TestSupport.pick;
import static com.fenlalin.TestSupport.post;
import static com.fenlalin.TestSupport.text;
import static com.fenlalin.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.activity.RegisterTruckActivity;
import com.fenlalin.activity.VehicleInfoActivity;
import com.fenlalin.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TruckJobsTest {

	/**
	 * The app's "setting" preferences, fetched again before each test; tests read userId, truckId,
	 * isRegistTruck and the truck fields from them after a screen has finished.
	 */
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		TestSupport.station();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** Taps a field that opens a PopupWindow list and picks the row with this text. */
	/** Taps a photo, chooses 拍照 and plays the camera: a JPEG at the file the app asked for. */
	static void takePhoto(Activity activity, int photo, int width, String answer) throws Exception {
		click(activity, photo);
		// The chooser is a PopupWindow, reached as the latest one the application opened, so it
		// must be the one this click just showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// Reading the started request also consumes it; the same intent is handed back to
		// receiveResult so the activity can match the result to its request.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// No camera runs, so the test writes the photo itself at the exact file the app named in
		// EXTRA_OUTPUT, which must be SDPATH + "temp".
		assertEquals(new File(FileUtils.SDPATH + "temp"), out);
		// ImageIO.write does not create missing folders, so the folder is made first.
		out.getParentFile().mkdirs();
		// Only the width varies (height is always 120), which lets later checks tell the photos
		// apart by width.
		ImageIO.write(new BufferedImage(width, 120, BufferedImage.TYPE_INT_RGB), "jpg", out);
		// Clears earlier toasts so awaitToast matches only the toast this result causes.
		ShadowToast.reset();
		// The result intent is empty on purpose: the app must read the photo from the file it
		// asked for, not from the intent.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		awaitToast(answer);
	}

	/** Taps a photo and chooses 相册; returns the album request the app started. */
	static Intent openAlbum(Activity activity, int photo) {
		click(activity, photo);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		// The request is returned unanswered so the caller can reply with RESULT_OK or
		// RESULT_CANCELED.
		Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		return album;
	}

	/** Opens the album and picks an image whose provider gives no file path, only its bytes. */
	static void albumPhoto(Activity activity, int photo, int width, String answer) throws Exception {
		Intent album = openAlbum(activity, photo);
		// The width is part of the document id, so each picked image gets its own URI.
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + width);
		// A one-row cursor whose DATA column is null: the app's path lookup finds no file and has
		// to read the content stream.
		RoboCursor noPath = new RoboCursor();
		noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		noPath.setResults(new Object[][] { { null } });
		shadowOf(activity.getContentResolver()).setCursor(picked, noPath);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 120, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// Registers the JPEG bytes for the URI, so opening an input stream on it yields the image.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		ShadowToast.reset();
		// The picked image travels as the result's data URI, as a real album returns it.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		awaitToast(answer);
	}

	/** The station's truck photos (1025): part name → bytes served at the URL it gives. */
	static HashMap<String, byte[]> servedPhotos(String userId) throws Exception {
		// Asks the server for this user's vehicle images; the reply holds one URL per part, or
		// none.
		JSONObject reply = post("image.htm?method=getVehicleImageModel", "userId", userId);
		HashMap<String, byte[]> photos = new HashMap<String, byte[]>();
		for (String part : new String[] { "drivingLicence", "vehicleLicense", "vehicleHead" }) {
			// A part without a URL is left out, so served.get returns null for it.
			if (reply.getString(part) != null) {
				// try-with-resources closes each download stream, even if reading fails.
				try (InputStream in = new URL(reply.getString(part)).openStream()) {
					photos.put(part, in.readAllBytes());
				}
			}
		}
		return photos;
	}

	/** Fills RegisterTruckActivity as a driver would (沪B12345, 高栏车, 9.6米, 20吨, two photos taken, one from the album) and submits. */
	static void addTruck(Activity add) throws Exception {
		// The plate is assembled from three controls (province abbreviation, letter and digits),
		// which the preferences later hold as "沪B12345".
		pick(add, R.id.abbreviation_str, "沪");
		pick(add, R.id.letter_str, "B");
		type(add, R.id.ui_license_input, "12345");
		pick(add, R.id.truck_type_str, "高栏车");
		pick(add, R.id.truck_length_str, "9.6米");
		type(add, R.id.truck_weight_et, "20");
		// Widths 160, 200 and 240 mark the driving licence, vehicle licence and truck photo
		// respectively.
		takePhoto(add, R.id.take_driver_lisence, 160, "上传成功");
		takePhoto(add, R.id.take_license, 200, "上传成功");
		albumPhoto(add, R.id.take_truck, 240, "上传成功");
		click(add, R.id.register_btn);
		// Submission answers asynchronously, so the caller waits for the screen to close before
		// reading toasts or preferences.
		await(add::isFinishing);
	}

	@Test
	public void addATruckFromMyTruck() throws Exception {
		TestSupport.signUp("周师傅", "secret1");
		// Read right after sign-up; the saved photos are looked up under this id.
		String userId = settings.getString("userId", "");
		Activity add = fromMyTab(R.id.myTruck);
		// With no truck registered yet, the myTruck entry must open the registration screen.
		assertTrue(add instanceof RegisterTruckActivity);
		addTruck(add);

		assertEquals("注册成功，请耐心等待审核！", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.getBoolean("isRegistTruck", false) && settings.getString("truckId", "").length() > 0);
		// The four values are joined with "|" so one failed assertion shows them all.
		assertEquals("沪B12345|高栏车|9.6米|20吨", settings.getString("truckLicense", "") + "|"
				+ settings.getString("truckType", "") + "|" + settings.getString("truckLength", "") + "|"
				+ settings.getString("truckLoad", ""));
		// The camera's temporary file must be gone once the photos are stored.
		assertTrue(!new File(FileUtils.SDPATH + "temp").exists());
		HashMap<String, byte[]> served = servedPhotos(userId);
		// Each part is paired with the file name the app saves it under in SDPATH/userId/image/,
		// and the local bytes must equal what the server serves.
		String[][] saved = { { "drivingLicence", "驾驶证.jpg" }, { "vehicleLicense", "行驶证.jpg" }, { "vehicleHead", "车辆照片.jpg" } };
		for (String[] photo : saved) {
			assertArrayEquals(photo[0], Files.readAllBytes(new File(FileUtils.SDPATH + userId + "/image/" + photo[1]).toPath()),
					served.get(photo[0]));
		}
		// each is the photo taken or picked for it, read at a quarter of its width
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(served.get("drivingLicence"))).getWidth());
		// 200 / 4 = 50 for the vehicle licence, as 160 / 4 = 40 above.
		assertEquals(50, ImageIO.read(new ByteArrayInputStream(served.get("vehicleLicense"))).getWidth());
		// 240 / 4 = 60 for the truck photo picked from the album.
		assertEquals(60, ImageIO.read(new ByteArrayInputStream(served.get("vehicleHead"))).getWidth());
	}

	@Test
	public void addATruckChecksFieldsPhotosAndLogin() throws Exception {
		// Built directly without signUp, so no userId is stored and the server refuses the
		// uploads.
		Activity add = Robolectric.buildActivity(RegisterTruckActivity.class).setup().get();
		type(add, R.id.ui_license_input, "12345");
		pick(add, R.id.truck_type_str, "平板车");
		pick(add, R.id.truck_length_str, "12米");
		expectToast(add, R.id.register_btn, "基本信息不完整");
		// Typing the weight moves the toast on to 证件信息不完整, so the basic-info check passes here
		// even though the plate's province and letter were never picked.
		type(add, R.id.truck_weight_et, "20");
		expectToast(add, R.id.register_btn, "证件信息不完整");
		// nobody is logged in: the station refuses the photos, and the truck can't be added
		takePhoto(add, R.id.take_driver_lisence, 160, "上传失败，请重新选择照片");
		takePhoto(add, R.id.take_license, 160, "上传失败，请重新选择照片");
		expectToast(add, R.id.register_btn, "证件信息不完整");
		// the truck's photo from the album, the pick cancelled: still no photo
		Intent album = openAlbum(add, R.id.take_truck);
		// A cancelled pick arrives with null data; the screen must take it without recording a
		// photo.
		shadowOf(add).receiveResult(album, Activity.RESULT_CANCELED, null);
		expectToast(add, R.id.register_btn, "证件信息不完整");
		takePhoto(add, R.id.take_truck, 160, "上传失败，请重新选择照片");
		// After the third take, submission gets past the photo check and stops at the user check.
		expectToast(add, R.id.register_btn, "请先注册用户信息");
		// The screen stays open and nothing is marked as registered.
		assertFalse(add.isFinishing() || settings.getBoolean("isRegistTruck", false));
	}

	@Test
	public void editTheTruckFromMyTruck() throws Exception {
		// signUp returns the phone number, needed later to log in again and read the stored
		// vehicle.
		String phone = TestSupport.signUp("吴师傅", "secret1");
		addTruck(fromMyTab(R.id.myTruck));
		String truckId = settings.getString("truckId", "");

		// A controller, not just the activity, so the test can drive pause, stop, restart and
		// resume itself.
		ActivityController<? extends Activity> controller = build(startedFromMyTab(R.id.myTruck));
		Activity info = controller.get();
		assertTrue(info instanceof VehicleInfoActivity);
		// On this screen the plate shows in three views: abbreviation, letter and digits.
		assertEquals("沪 | B | 12345 | 高栏车 | 9.6米 | 20吨", text(info, R.id.abbreviation_str) + " | " + text(info, R.id.letter_str)
				+ " | " + text(info, R.id.truck_license_str) + " | " + text(info, R.id.truck_type_str) + " | "
				+ text(info, R.id.truck_length_str) + " | " + text(info, R.id.truck_weight_str));
		// the three photos the station serves (1025), loaded by universal-image-loader
		int[][] photos = { { R.id.retake_drivelicense, 40 }, { R.id.retake_license, 50 }, { R.id.retake_truck, 60 } };
		for (int[] photo : photos) {
			ImageView view = (ImageView) info.findViewById(photo[0]);
			// The images load asynchronously, so each view is polled until its bitmap has the
			// expected width (40, 50, 60: a quarter of 160, 200, 240).
			await(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == photo[1]);
		}

		// Changed before the album trip, to prove the choice survives the screen being stopped and
		// restarted.
		pick(info, R.id.truck_type_str, "厢式车");
		// the album opened and left without a pick: back on the screen, the type chosen stays
		Intent album = openAlbum(info, R.id.retake_truck);
		// Leaving for the album stops the screen; it restarts before the result arrives, as on a
		// phone.
		controller.pause().stop().restart();
		shadowOf(info).receiveResult(album, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertEquals("厢式车", text(info, R.id.truck_type_str));
		// The plate's digits are edited on the separate edit screen, and it must show the current
		// "12345" first.
		modify(controller, R.id.truck_license_str, "12345", "67890");
		pick(info, R.id.truck_length_str, "12米");
		modify(controller, R.id.truck_weight_str, "20", "25");
		// header_btn saves the edits; the save runs asynchronously, so the test waits for the
		// screen to close.
		click(info, R.id.header_btn);
		await(info::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// truckId is unchanged: the edit updates the same truck, not a new one.
		assertEquals(truckId + "|沪B67890|厢式车|12米|25吨", settings.getString("truckId", "") + "|"
				+ settings.getString("truckLicense", "") + "|" + settings.getString("truckType", "") + "|"
				+ settings.getString("truckLength", "") + "|" + settings.getString("truckLoad", ""));
		// Logging in again returns the vehicle the server stored, so the check covers both sides:
		// plate "沪B67890" and load "25吨" must match the preferences.
		JSONObject stored = post("userInfo.htm?method=loginSystem", "userInfo", new JSONObject()
				.fluentPut("userPhone", phone).fluentPut("userPassword", "secret1").fluentPut("actor", 1)).getJSONObject("vehicleInfo");
		assertEquals(settings.getString("truckLicense", "") + settings.getString("truckLoad", ""),
				stored.getString("vehiclePlateNo") + stored.getString("vehicleLoad"));
	}

	/** Taps a field that opens ModifyInfoActivity, changes the value there, and comes back with 完成 (result 1009). */
	private static void modify(ActivityController<? extends Activity> controller, int field, String shown, String value) throws Exception {
		Activity info = controller.get();
		click(info, field);
		// Captured before pausing; the same request is used to build the edit screen and to return
		// its result.
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		// The info screen is paused and stopped while the edit screen covers it.
		controller.pause().stop();
		Activity modify = build(request).get();
		// The edit screen opens prefilled with the value the field showed.
		assertEquals(shown, text(modify, R.id.modify_et));
		type(modify, R.id.modify_et, value);
		click(modify, R.id.header_btn);
		// Tapping 完成 must finish the edit screen at once, with its result already set.
		assertTrue(modify.isFinishing());
		// Restart, then deliver the result, then resume: onActivityResult runs before onResume, as
		// Android orders them.
		controller.restart();
		shadowOf(info).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		controller.resume();
	}
}
