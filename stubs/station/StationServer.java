// Stand-in for the app's backend, the freight station server at Constants.SERVER_URL (".../station/"),
// which can't be had. A small working replacement: the JDK's com.sun.net.httpserver on 127.0.0.1,
// state in memory, every reply computed from what earlier calls stored. It serves only the calls the
// app makes, and gives the shippers, who have no screen in the app, a Java
// call (publishOffer) that stores a cargo offer and pushes it to the drivers' push channels.
// The app's photo upload puts raw JSON into the URL query, which the JDK server refuses, so a small
// front socket percent-encodes such characters in the request line and passes everything on.
package station;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StationServer {

	/** 提现每笔手续费（元），与提现页面所写一致 */
	private static final long WITHDRAW_FEE = 5;

	private final HttpServer http;
	private final ServerSocket front;
	private final ExecutorService pool;

	// ---------------- 内存中的状态 ----------------
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** 上传的位置信息：key 为 userId，未登录时为 "channel:"+pushChannelId */
	private final Map<String, JSONObject> locations = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Offer> offers = new LinkedHashMap<String, Offer>();
	/** 充值订单：orderId → {orderId, tn, userId, txnAmt, customerIp, state} */
	private final Map<String, JSONObject> payOrders = new HashMap<String, JSONObject>();
	/** 投诉：publishId/complainantId → 投诉内容 */
	private final Map<String, JSONObject> complaints = new HashMap<String, JSONObject>();
	/** 提现申请 */
	private final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
	private long userSeq, vehicleSeq, publishSeq, orderSeq;

	static class User {
		String id, phone, name, password;
		int actor; // 1 车主，2 货主
		long balance; // 余额（整元）
		boolean frozen;
		JSONObject vehicle;
		Map<String, byte[]> images = new HashMap<String, byte[]>();
		int imageVersion;
		List<JSONObject> txns = new ArrayList<JSONObject>();
	}

	static class Offer {
		JSONObject msg; // PublishMessage 的内容，userPhone 为明文
		String driverId; // 抢单的车主
		boolean removed; // 已从车主的历史订单中删除
	}

	private StationServer(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/station/", this::handle);
		front = new ServerSocket(port, 50, lo);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "station-front");
			t.setDaemon(true);
			return t;
		});
	}

	public static StationServer start(int port) throws IOException {
		StationServer s = new StationServer(port);
		s.http.start();
		s.pool.execute(s::accept);
		return s;
	}

	public int getPort() {
		return front.getLocalPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/station/";
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StationServer s = start(port);
		System.out.println(s.getUrl());
	}

	/**
	 * 货主发布货源：保存一条状态为 "new" 的货源，并像推送服务那样把它（userPhone 经 Base64 编码）
	 * 推送给所有上传过位置的车主推送通道。返回 publishId。
	 */
	public String publishOffer(String start, String destination, String stuffStyle, String unit,
			String unitPrice, String distance, String shipperPhone, double lng, double lat, int messageFee) {
		JSONObject pushed;
		Set<String> channels = new LinkedHashSet<String>();
		synchronized (this) {
			User shipper = find(shipperPhone, 2);
			if (shipper == null) {
				String tail = shipperPhone.length() > 4 ? shipperPhone.substring(shipperPhone.length() - 4) : shipperPhone;
				shipper = newUser(shipperPhone, "货主" + tail, null, 2);
			}
			Offer o = new Offer();
			o.msg = new JSONObject(true);
			o.msg.put("publishId", String.valueOf(++publishSeq));
			o.msg.put("start", start);
			o.msg.put("destination", destination);
			o.msg.put("stuffStyle", stuffStyle);
			o.msg.put("unit", unit);
			o.msg.put("unitPrice", unitPrice);
			o.msg.put("distance", distance);
			o.msg.put("userId", shipper.id);
			o.msg.put("userPhone", shipper.phone);
			o.msg.put("coordinate", new JSONArray().fluentAdd(lng).fluentAdd(lat));
			o.msg.put("publishTime", System.currentTimeMillis());
			o.msg.put("status", "new");
			o.msg.put("messageFee", messageFee);
			offers.put(o.msg.getString("publishId"), o);
			pushed = (JSONObject) o.msg.clone();
			pushed.put("userPhone", Base64.getEncoder().encodeToString(shipper.phone.getBytes(StandardCharsets.UTF_8)));
			for (JSONObject loc : locations.values()) {
				String ch = loc.getString("pushChannelId");
				if (ch != null && ch.length() > 0 && loc.getIntValue("actor") != 2) {
					channels.add(ch);
				}
			}
		}
		String json = pushed.toJSONString();
		for (String ch : channels) {
			PushManager.pushMessage(ch, json);
		}
		return pushed.getString("publishId");
	}

	/** 车主最近一次上传的位置信息（1004 所存的内容），没有时为 null：供运行与测试查看 */
	public synchronized JSONObject getLocation(String userId) {
		JSONObject loc = locations.get(userId);
		return loc == null ? null : (JSONObject) loc.clone();
	}

	/** 最近一次提现申请（如收到的那样），没有时为 null：供运行与测试查看 */
	public synchronized JSONObject getLastWithdrawal() {
		return withdrawals.isEmpty() ? null : (JSONObject) withdrawals.get(withdrawals.size() - 1).clone();
	}

	// ---------------- HTTP ----------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/station/".length());
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("image/")) {
				String[] p = path.split("/");
				byte[] img = null;
				synchronized (this) {
					User u = p.length == 3 ? users.get(p[1]) : null;
					if (u != null) {
						img = u.images.get(p[2]);
					}
				}
				if (img == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/jpeg", img);
				}
				return;
			}
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String call = path + "?" + query.get("method");
			JSONObject reply;
			try {
				synchronized (this) {
					if ("POST".equals(ex.getRequestMethod()) && call.equals("image.htm?uploadImageModel")) {
						reply = uploadImage(JSON.parseObject(query.get("userInfo")), type, body);
					} else if ("POST".equals(ex.getRequestMethod())) {
						reply = call(call, parseForm(body, type));
					} else {
						reply = null;
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = fail("9999", "请求有误");
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private JSONObject call(String call, Map<String, String> form) {
		switch (call) {
		case "userInfo.htm?registeredUserInfo":
			return register(obj(form, "userInfo"));
		case "userInfo.htm?loginSystem":
			return login(obj(form, "userInfo"));
		case "userInfo.htm?resetUserPassword":
			return resetPassword(obj(form, "userInfo"));
		case "userInfo.htm?modifyUserPassword":
			return modifyPassword(obj(form, "userInfo"));
		case "userInfo.htm?modifyUserName":
			return modifyUserName(obj(form, "userInfo"));
		case "userInfo.htm?fetchUserName":
			return fetchUserName(obj(form, "userInfo"));
		case "locationInfo.htm?uploadLocationInfo":
			return uploadLocation(obj(form, "locationInfo"));
		case "vehicleInfo.htm?registeredVehicleInfo":
			return registerVehicle(obj(form, "vehicleInfo"));
		case "vehicleInfo.htm?modifyVehicleInfo":
			return modifyVehicle(obj(form, "vehicleInfo"));
		case "image.htm?getVehicleImageModel":
			return vehicleImages(text(form, "userId"));
		case "ecAcct.htm?fetchEcAcctModel":
			return balance(text(form, "userId"));
		case "orderInfo.htm?createOrderInfo":
			return createPayOrder(obj(form, "orderInfo"));
		case "asyncAckOrderInfo.htm?appAsyncAckOrder":
			return payResult(obj(form, "paymentResultNotify"));
		case "ecAcct.htm?transferAccount":
			return transfer(obj(form, "transferAccountInfo"));
		case "withdrawCashInfo.do?withdrawCashModel":
			return withdraw(form.get("withdrawCashInfo"), text(form, "ciphertext"));
		case "orderInfo.htm?queryOrderInfo":
			return queryTxns(obj(form, "orderInfo"));
		case "orderInfo.htm?createMessageOrderInfo":
			return grab(obj(form, "publishMessage"));
		case "orderInfo.htm?completeOrderInfo":
			return complete(obj(form, "publishMessage"));
		case "publishMessage.htm?queryDriverUnfinishedPublishMessage":
			return driverOrders(text(form, "userId"), "doing");
		case "publishMessage.htm?queryDriverCompletePublishMessage":
			return driverOrders(text(form, "userId"), "done");
		case "publishMessage.htm?removeCompletePublishMessage":
			return removeDone(obj(form, "publishMessage"));
		case "complaintInfo.htm?createComplaintInfoModel":
			return complaint(obj(form, "complaintInfo"));
		default:
			return null;
		}
	}

	// ---------------- 用户 ----------------

	private JSONObject register(JSONObject u) {
		String phone = u.getString("userPhone");
		String password = u.getString("userPassword");
		if (empty(phone) || empty(password)) {
			return fail("1001", "手机号或密码不能为空");
		}
		if (find(phone, u.getIntValue("actor")) != null) {
			return fail("1002", "手机号已经注册");
		}
		User user = newUser(phone, u.getString("userName"), password, u.getIntValue("actor"));
		return ok().fluentPut("userId", user.id);
	}

	private JSONObject login(JSONObject u) {
		User user = find(u.getString("userPhone"), u.getIntValue("actor"));
		if (user == null || user.password == null || !user.password.equals(u.getString("userPassword"))) {
			return fail("1003", "用户名或密码错误");
		}
		JSONObject info = new JSONObject(true).fluentPut("userId", user.id).fluentPut("userPhone", user.phone)
				.fluentPut("userName", user.name);
		JSONObject reply = ok().fluentPut("userInfo", info);
		if (user.vehicle != null) {
			reply.put("vehicleInfo", user.vehicle.clone());
		}
		JSONObject loc = locations.get(user.id);
		if (loc != null && loc.getString("distance") != null) {
			reply.put("distance", loc.getString("distance"));
		}
		return reply;
	}

	private JSONObject resetPassword(JSONObject u) {
		User user = find(u.getString("userPhone"), u.getIntValue("actor"));
		if (user == null) {
			return fail("1004", "该手机号尚未注册");
		}
		if (empty(u.getString("userPassword"))) {
			return fail("1001", "密码不能为空");
		}
		user.password = u.getString("userPassword");
		return ok();
	}

	private JSONObject modifyPassword(JSONObject u) {
		User user = users.get(u.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		if (user.password == null || !user.password.equals(u.getString("userPassword"))) {
			return fail("1009", "原密码错误");
		}
		if (empty(u.getString("newPassword"))) {
			return fail("1001", "密码不能为空");
		}
		user.password = u.getString("newPassword");
		return ok();
	}

	private JSONObject modifyUserName(JSONObject u) {
		User user = users.get(u.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		if (empty(u.getString("userName"))) {
			return fail("1001", "姓名不能为空");
		}
		user.name = u.getString("userName");
		return ok().fluentPut("userName", user.name);
	}

	private JSONObject fetchUserName(JSONObject u) {
		User user = find(u.getString("userPhone"), u.getIntValue("actor"));
		if (user == null) {
			return fail("1004", "该账户不存在");
		}
		return ok().fluentPut("userName", user.name);
	}

	private JSONObject uploadLocation(JSONObject loc) {
		String userId = loc.getString("userId");
		String channel = loc.getString("pushChannelId");
		// 已知用户按 userId 保存，否则按推送通道保存
		String key = users.containsKey(userId) ? userId : !empty(channel) ? "channel:" + channel : null;
		if (key == null) {
			return fail("1001", "位置信息不完整");
		}
		JSONObject stored = locations.get(key);
		if (stored == null) {
			locations.put(key, stored = new JSONObject(true));
		}
		stored.putAll(loc);
		return ok();
	}

	// ---------------- 车辆与证件照片 ----------------

	private JSONObject registerVehicle(JSONObject v) {
		User user = users.get(v.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		if (user.vehicle == null) {
			user.vehicle = new JSONObject(true).fluentPut("vehicleId", String.valueOf(++vehicleSeq))
					.fluentPut("userId", user.id);
		}
		for (String f : new String[] { "vehiclePlateNo", "vehicleType", "vehicleSize", "vehicleLoad" }) {
			user.vehicle.put(f, v.getString(f));
		}
		return ok().fluentPut("vehicleId", user.vehicle.getString("vehicleId"));
	}

	private JSONObject modifyVehicle(JSONObject v) {
		String id = v.getString("vehicleId");
		for (User user : users.values()) {
			if (user.vehicle != null && user.vehicle.getString("vehicleId").equals(id)) {
				for (String f : new String[] { "vehiclePlateNo", "vehicleType", "vehicleSize", "vehicleLoad" }) {
					if (v.getString(f) != null) {
						user.vehicle.put(f, v.getString(f));
					}
				}
				return ok().fluentPut("vehicleInfo", user.vehicle.clone());
			}
		}
		return fail("1006", "车辆信息不存在");
	}

	private JSONObject uploadImage(JSONObject info, String type, byte[] body) {
		User user = info == null ? null : find(info.getString("userPhone"), info.getIntValue("actor"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		if (user.frozen) {
			return fail("1007", "此账户已被冻结");
		}
		Map<String, byte[]> parts = parseMultipart(body, type);
		if (parts.isEmpty()) {
			return fail("1001", "没有收到图片");
		}
		user.images.putAll(parts);
		user.imageVersion++;
		return ok();
	}

	private JSONObject vehicleImages(String userId) {
		User user = users.get(userId);
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		JSONObject reply = ok();
		for (String part : user.images.keySet()) {
			reply.put(part, getUrl() + "image/" + user.id + "/" + part + "?v=" + user.imageVersion);
		}
		return reply;
	}

	// ---------------- 账户 ----------------

	private JSONObject balance(String userId) {
		User user = users.get(userId);
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		return ok().fluentPut("acctBal", String.valueOf(user.balance));
	}

	private JSONObject createPayOrder(JSONObject o) {
		User user = users.get(o.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		long amt = yuan(o.getString("txnAmt"));
		if (amt <= 0) {
			return fail("2000", "充值金额有误");
		}
		String orderId = String.valueOf(++orderSeq);
		String tn = String.format("%d%06d", System.currentTimeMillis(), orderSeq);
		payOrders.put(orderId, new JSONObject(true).fluentPut("orderId", orderId).fluentPut("tn", tn)
				.fluentPut("userId", user.id).fluentPut("txnAmt", amt).fluentPut("customerIp", o.getString("customerIp"))
				.fluentPut("state", "pending"));
		return ok().fluentPut("tn", tn).fluentPut("orderId", orderId);
	}

	private JSONObject payResult(JSONObject n) {
		JSONObject order = payOrders.get(n.getString("orderId"));
		if (order == null || !order.getString("tn").equals(n.getString("tn"))
				|| !order.getString("userId").equals(n.getString("userId"))) {
			return fail("2002", "订单不存在");
		}
		if (!"pending".equals(order.getString("state"))) {
			return fail("2003", "订单已处理");
		}
		String status = n.getString("orderStatus");
		if (!"success".equalsIgnoreCase(status)) {
			order.put("state", String.valueOf(status));
			return fail("2001", "充值未成功");
		}
		order.put("state", "paid");
		User user = users.get(order.getString("userId"));
		long amt = order.getLongValue("txnAmt");
		user.balance += amt;
		txn(user, 1, amt, "0000");
		return ok().fluentPut("ecAcct", new JSONObject(true).fluentPut("userId", user.id)
				.fluentPut("acctBal", String.valueOf(user.balance)));
	}

	private JSONObject transfer(JSONObject t) {
		User payer = users.get(t.getString("userId"));
		if (payer == null) {
			return fail("1004", "当前用户不存在");
		}
		User payee = find(t.getString("userPhone"), t.getIntValue("actor"));
		if (payee == null) {
			return fail("1004", "对方账户不存在");
		}
		if (payee == payer) {
			return fail("2004", "不能给自己转账");
		}
		long amt = yuan(t.getString("txnAmt"));
		if (amt <= 0) {
			return fail("2000", "转账金额有误");
		}
		if (payer.balance < amt) {
			return fail("3000", "账户余额不足");
		}
		payer.balance -= amt;
		payee.balance += amt;
		txn(payer, 7, amt, payee.phone);
		txn(payee, 6, amt, payer.phone);
		return ok().fluentPut("acctBal", String.valueOf(payer.balance));
	}

	/** 提现：ciphertext 须为 withdrawCashInfo 原文（UTF-8）的 SHA-256 十六进制；扣除金额加手续费 */
	private JSONObject withdraw(String info, String ciphertext) {
		if (info == null || ciphertext == null || !sha256(info).equalsIgnoreCase(ciphertext)) {
			return fail("4001", "提现信息校验失败");
		}
		JSONObject w = JSON.parseObject(info);
		User user = users.get(w.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		long amt = yuan(w.getString("transAmt"));
		if (amt <= 0) {
			return fail("2000", "提现金额有误");
		}
		if (user.balance < amt + WITHDRAW_FEE) {
			return fail("3000", "账户余额不足，每笔提现另收手续费" + WITHDRAW_FEE + "元");
		}
		user.balance -= amt + WITHDRAW_FEE;
		txn(user, 5, amt + WITHDRAW_FEE, "0000");
		w.put("fee", WITHDRAW_FEE);
		w.put("createTime", System.currentTimeMillis());
		withdrawals.add(w);
		return ok().fluentPut("acctBal", String.valueOf(user.balance));
	}

	private JSONObject queryTxns(JSONObject q) {
		User user = users.get(q.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		int size = q.getIntValue("pageSize") > 0 ? q.getIntValue("pageSize") : 20;
		int num = Math.max(1, q.getIntValue("pageNum"));
		JSONArray list = new JSONArray();
		int n = user.txns.size();
		for (int i = (num - 1) * size; i < num * size && i < n; i++) {
			list.add(user.txns.get(n - 1 - i).clone()); // 最新的在前
		}
		return ok().fluentPut("list", list);
	}

	// ---------------- 货源订单 ----------------

	private JSONObject grab(JSONObject p) {
		User user = users.get(p.getString("userId"));
		if (user == null) {
			return fail("1004", "当前用户不存在");
		}
		if (user.frozen) {
			return fail("1007", "此账户已被冻结");
		}
		if (user.vehicle == null) {
			return fail("1006", "尚未注册车辆");
		}
		Offer o = offers.get(p.getString("publishId"));
		if (o == null) {
			return fail("1008", "货源不存在");
		}
		if (!"new".equals(o.msg.getString("status"))) {
			return fail("1005", "已被抢");
		}
		long fee = o.msg.getLongValue("messageFee");
		if (user.balance < fee) {
			return fail("3000", "账户余额不足");
		}
		user.balance -= fee;
		o.msg.put("status", "doing");
		o.driverId = user.id;
		txn(user, 2, fee, "0000");
		return ok().fluentPut("acctBal", String.valueOf(user.balance));
	}

	private JSONObject complete(JSONObject p) {
		Offer o = offers.get(p.getString("publishId"));
		if (o == null || o.driverId == null || !o.driverId.equals(p.getString("userId"))
				|| !"doing".equals(o.msg.getString("status"))) {
			return fail("2005", "订单不存在或已完成");
		}
		o.msg.put("status", "done");
		return ok();
	}

	private JSONObject driverOrders(String userId, String status) {
		if (!users.containsKey(userId)) {
			return fail("1004", "当前用户不存在");
		}
		List<Offer> all = new ArrayList<Offer>(offers.values());
		JSONArray array = new JSONArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			Offer o = all.get(i);
			if (userId.equals(o.driverId) && !o.removed && status.equals(o.msg.getString("status"))) {
				array.add(o.msg.clone());
			}
		}
		return ok().fluentPut("publishMessageArray", array);
	}

	private JSONObject removeDone(JSONObject p) {
		Offer o = offers.get(p.getString("publishId"));
		if (o == null || o.removed || !"done".equals(o.msg.getString("status"))) {
			return fail("2006", "订单不存在");
		}
		o.removed = true;
		return ok();
	}

	private JSONObject complaint(JSONObject c) {
		if (!offers.containsKey(c.getString("publishId"))) {
			return fail("1008", "订单不存在");
		}
		String key = c.getString("publishId") + "/" + c.getString("complainantId");
		if (complaints.containsKey(key)) {
			return fail("3501", "不能重复申请退款");
		}
		complaints.put(key, c);
		return ok();
	}

	// ---------------- 工具 ----------------

	private User newUser(String phone, String name, String password, int actor) {
		User u = new User();
		u.id = String.valueOf(++userSeq);
		u.phone = phone;
		u.name = name;
		u.password = password;
		u.actor = actor;
		users.put(u.id, u);
		return u;
	}

	private User find(String phone, int actor) {
		for (User u : users.values()) {
			if (u.phone.equals(phone) && u.actor == actor) {
				return u;
			}
		}
		return null;
	}

	private void txn(User u, int type, long amt, String relation) {
		u.txns.add(new JSONObject(true).fluentPut("txnType", type).fluentPut("txnAmt", String.valueOf(amt))
				.fluentPut("relation", relation).fluentPut("createTime", System.currentTimeMillis()));
	}

	private static JSONObject ok() {
		return new JSONObject(true).fluentPut("statusCode", "0000").fluentPut("statusInfo", "成功");
	}

	private static JSONObject fail(String code, String info) {
		return new JSONObject(true).fluentPut("statusCode", code).fluentPut("statusInfo", info);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** 金额（整元）；"100.00" 取整；无法解析时为 -1 */
	private static long yuan(String s) {
		try {
			return new BigDecimal(s.trim()).longValue();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** 表单里的一个 JSON 对象 */
	private static JSONObject obj(Map<String, String> form, String name) {
		JSONObject o = JSON.parseObject(form.get(name));
		if (o == null) {
			throw new IllegalArgumentException("missing " + name);
		}
		return o;
	}

	/** 表单里的一个 JSON 文本值："\"7\"" → "7"（不是 JSON 时按原文） */
	private static String text(Map<String, String> form, String name) {
		String v = form.get(name);
		if (v == null) {
			return null;
		}
		try {
			Object o = JSON.parse(v);
			return o == null ? null : o.toString();
		} catch (RuntimeException e) {
			return v;
		}
	}

	private static String sha256(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	/** application/x-www-form-urlencoded，字符集取自 Content-Type（缺省 UTF-8） */
	private static Map<String, String> parseForm(byte[] body, String type) {
		Charset cs = StandardCharsets.UTF_8;
		Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type == null ? "" : type);
		if (m.find()) {
			cs = Charset.forName(m.group(1));
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(kv.substring(0, i), cs), URLDecoder.decode(kv.substring(i + 1), cs));
			}
		}
		return form;
	}

	/** multipart/form-data：部件名 → 内容 */
	private static Map<String, byte[]> parseMultipart(byte[] body, String type) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		Matcher bm = Pattern.compile("boundary=\"?([^;\"]+)").matcher(type == null ? "" : type);
		if (!bm.find()) {
			return parts;
		}
		byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int headStart = at + delim.length + 2; // 跳过 CRLF
			int headEnd = indexOf(body, crlf2, headStart);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, ("\r\n" + new String(delim, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			if (next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			Matcher nm = Pattern.compile("[\\s;]name=\"([^\"]*)\"").matcher(head);
			if (nm.find()) {
				byte[] data = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				parts.put(nm.group(1), data);
			}
			at = next + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	// ---------------- 前置端口：修正请求行后转给 HttpServer ----------------

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
				pool.execute(() -> replies(back, client));
				pool.execute(() -> requests(client, back));
			} catch (IOException e) {
				// 端口关闭时结束
			}
		}
	}

	/** HttpServer → 客户端：原样转发 */
	private static void replies(Socket back, Socket client) {
		try {
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// 连接结束
		} finally {
			close(client);
			close(back);
		}
	}

	/** 客户端 → HttpServer：逐个请求转发，请求行里 URI 不允许的字符改为 %XX */
	private static void requests(Socket client, Socket back) {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream out = back.getOutputStream();
			while (true) {
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				int c, n = 0;
				while (n < 4 && (c = in.read()) != -1) {
					head.write(c);
					n = (c == '\r' || c == '\n') ? n + 1 : 0;
				}
				if (head.size() == 0 || n < 4) {
					break;
				}
				String h = head.toString(StandardCharsets.ISO_8859_1);
				int eol = h.indexOf("\r\n");
				String[] line = h.substring(0, eol).split(" ", 3);
				if (line.length == 3) {
					StringBuilder target = new StringBuilder();
					for (char ch : line[1].toCharArray()) {
						if (ch <= 0x20 || ch >= 0x7f || "\"{}|\\^`<>".indexOf(ch) >= 0) {
							target.append(String.format("%%%02X", (int) ch));
						} else {
							target.append(ch);
						}
					}
					h = line[0] + " " + target + " " + line[2] + h.substring(eol);
				}
				out.write(h.getBytes(StandardCharsets.ISO_8859_1));
				Matcher len = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(h);
				if (Pattern.compile("(?im)^transfer-encoding:\\s*chunked").matcher(h).find()) {
					in.transferTo(out); // 分块请求：其余原样转发
					break;
				}
				long left = len.find() ? Long.parseLong(len.group(1)) : 0;
				byte[] buf = new byte[8192];
				while (left > 0 && (c = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
					out.write(buf, 0, c);
					left -= c;
				}
				out.flush();
			}
			back.shutdownOutput();
		} catch (IOException e) {
			close(client);
			close(back);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// 忽略
		}
	}
}
