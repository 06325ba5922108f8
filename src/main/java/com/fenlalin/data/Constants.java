/*
 * Holds the app's global constants as static fields, grouped into nested classes. The server base
 * URL is read from the station.url system property and falls back to a built-in default when the
 * property is unset. err holds the error strings shown to the user. task numbers each request
 * type, and api gives each request its relative path plus a method query parameter. Every api path
 * uses a .htm page except withdrawal, which uses .do. The remaining arrays supply tab labels with
 * their codes, the choices for vehicle type, vehicle length and distance, a picker limit, and the
 * image names with their settings keys.
 */
package com.fenlalin.data;

/**
 * 常量的全局类
 *
 */
public class Constants {

	/**
	 * 服务地址
	 */
	public static final String SERVER_URL = System.getProperty("station.url", "http://203.0.113.10:8080/station/");

	// 异常的信息
	public static final class err {
		/**
		 * Three fixed Chinese messages: one for a bad message, one for a parse failure, and one
		 * for a network failure that asks the user to retry later.
		 */
		public static final String message = "消息错误"; // 消息错误
		public static final String jsonFormat = "解析错误"; // 解析错误
		public static final String network = "网络错误，稍后重试！"; // 网络错误
	}

	// 通讯任务的编号
	public static final class task {

		/**
		 * Request numbers run from 1001 to 1028 in steps of one with no gaps. Most share their
		 * field name with an entry in api, but logout has no matching api entry.
		 */
		public static final int registerUser = 1001; // 用户注册
		public static final int login = 1002; // 登录
		public static final int logout = 1003; // 退出
		public static final int uploadLocation = 1004; // 上传车辆位置
		public static final int payOrder = 1005; // 发布订单信息
		public static final int payResult = 1006; // 充钱结果
		public static final int showUserDetail = 1007; // 显示用户详细信息
		public static final int getCarLocation = 1008; // 获取车辆位置信息
		public static final int showUserInfo = 1009; // 显示个人用户数据概述信息
		public static final int modifyPassword = 1010; // 修改密码
		public static final int registeredVehicleInfo = 1011; // 注册车辆的信息
		public static final int showVehicleInfoView = 1012; // 显示车辆信息Json
		public static final int modifyVehicleInfo = 1013; // 修改车辆信息
		public static final int modifyUserName = 1014; // 修改用户名
		public static final int uploadImage = 1015; // 上传图片
		public static final int complaint = 1016;// 投诉
		public static final int grabOrder = 1017;// 车主接单
		public static final int completeOrder = 1018;// 货主完成订单
		public static final int getAccount = 1019; // 获取余额信息
		public static final int transfer = 1020; // 转账
		public static final int getUserName = 1021; // 获取货主名字
		public static final int queryDriverUnfinishedPublishMessage = 1022;// 车主查看处理中的订单
		public static final int queryDriverCompletePublishMessage = 1023; // 车主查看处理过的订单
		public static final int removeCompletePublishMessage = 1024; // 删除历史订单
		public static final int getVehicleImageModel = 1025; // 获取图片URL

		public static final int queryDealInfo = 1026; // 查询交易流水
		public static final int withdrawCashModel = 1027; // 提现

		/**
		 * This is the highest code in use. A new task needs a number above 1028 so that it stays
		 * distinct from every other code.
		 */
		public static final int resetUserPassword = 1028;// 用户通行证验证，用于更改用户密码

	}

	// action方法名称，后台接口，用来处理action和method的关系
	public static final class api {

		/**
		 * 用户注册接口<br>
		 * 返回用户的注册信息<br>
		 */
		public static final String registerUser = "userInfo.htm?method=registeredUserInfo";

		/**
		 * 用户登录接口<br>
		 * 返回用户的登录信息<br>
		 */
		public static final String login = "userInfo.htm?method=loginSystem";

		/**
		 * 上传车辆位置<br>
		 * 返回是否上传位置成功<br>
		 */
		public static final String uploadLocation = "locationInfo.htm?method=uploadLocationInfo";

		/**
		 * 发布订单<br>
		 * 返回是否发布订单成功<br>
		 */
		public static final String payOrder = "orderInfo.htm?method=createOrderInfo";

		/**
		 * 充钱结果<br>
		 * 返回充钱结果<br>
		 */
		public static final String payResult = "asyncAckOrderInfo.htm?method=appAsyncAckOrder";

		/**
		 * 显示用户详细信息<br>
		 * 返回用户详细信息<br>
		 */
		public static final String showUserDetail = "userInfo.htm?method=showUserDetailView";

		/**
		 * 获取车辆位置信息<br>
		 * 返回车辆位置信息<br>
		 */
		public static final String getCarLocation = "locationInfo.htm?method=showUserLocation";

		/**
		 * 显示个人用户数据概述信息<br>
		 * 返回个人用户数据概述信息<br>
		 */
		public static final String showUserInfo = "userInfo.htm?method=showUserInfo";

		/**
		 * 更改登录密码<br>
		 * 返回是否更改密码成功<br>
		 */
		public static final String modifyPassword = "userInfo.htm?method=modifyUserPassword";

		/**
		 * 注册车辆的信息<br>
		 * 返回是否注册车辆的信息成功<br>
		 */
		public static final String registeredVehicleInfo = "vehicleInfo.htm?method=registeredVehicleInfo";

		/**
		 * 显示车辆信息Json<br>
		 * 返回是否显示车辆信息成功<br>
		 */
		public static final String showVehicleInfoView = "vehicleInfo.htm?method=showVehicleInfoView";

		/**
		 * 修改车辆信息Json<br>
		 * 返回是否修改车辆信息成功<br>
		 */
		public static final String modifyVehicleInfo = "vehicleInfo.htm?method=modifyVehicleInfo";

		/**
		 * 修改用户昵称<br>
		 * 返回是否修改昵称信息成功<br>
		 */
		public static final String modifyUserName = "userInfo.htm?method=modifyUserName";

		/**
		 * 上传图片<br>
		 * 返回是否上传图片成功<br>
		 */
		public static final String uploadImage = "image.htm?method=uploadImageModel";

		/**
		 * 投诉<br>
		 * 返回是否投诉成功<br>
		 */
		public static final String complaint = "complaintInfo.htm?method=createComplaintInfoModel";

		/**
		 * 车主提交订单<br>
		 * 返回是否提交成功<br>
		 */
		public static final String grabOrder = "orderInfo.htm?method=createMessageOrderInfo";

		/**
		 * 货主完成订单<br>
		 * 返回订单信息<br>
		 */
		public static final String completeOrder = "orderInfo.htm?method=completeOrderInfo";

		/**
		 * 获取用户钱包<br>
		 * 返回用户钱包<br>
		 */
		public static final String getAccount = "ecAcct.htm?method=fetchEcAcctModel";

		/**
		 * 转账<br>
		 * 返回转账是否成功<br>
		 */
		public static final String transfer = "ecAcct.htm?method=transferAccount";

		/**
		 * 获取货主名字<br>
		 * 返回货主名字<br>
		 */
		public static final String getUserName = "userInfo.htm?method=fetchUserName";

		/**
		 * 车主查看处理中的订单<br>
		 * 返回处理中的信息<br>
		 */
		public static final String queryDriverUnfinishedPublishMessage = "publishMessage.htm?method=queryDriverUnfinishedPublishMessage";

		/**
		 * 车主查看处理结束的订单<br>
		 * 返回处理结束的信息<br>
		 */
		public static final String queryDriverCompletePublishMessage = "publishMessage.htm?method=queryDriverCompletePublishMessage";

		/**
		 * 删除历史订单接口<br>
		 * 返回是否删除成功<br>
		 */
		public static final String removeCompletePublishMessage = "publishMessage.htm?method=removeCompletePublishMessage";

		/**
		 * 获取车辆图片<br>
		 * 返回车辆图片<br>
		 */
		public static final String getVehicleImageModel = "image.htm?method=getVehicleImageModel";

		/**
		 * 查询交易流水<br>
		 * 返回交易流水详情<br>
		 */
		public static final String queryDealInfo = "orderInfo.htm?method=queryOrderInfo";

		/**
		 * 提现接口<br>
		 * 返回是否提现成功<br>
		 */
		public static final String withdrawCashModel = "withdrawCashInfo.do?method=withdrawCashModel";
		
		/**
		 * 重设密码验证接口<br>
		 * 返回用户信息<br>
		 */
		public static final String resetUserPassword = "userInfo.htm?method=resetUserPassword";
	}

	// 过滤条件初始化
	public static final String[][] TabName = { { "货源", "1" }, { "订单", "2" },
			{ "我的", "0" } };

	/**
	 * Each row pairs a tab label with its code as a string: current orders are "1" and history
	 * orders are "2". TabName above has the same shape, with "0" for the personal tab.
	 */
	public static final String[][] OrderTab = { { "当前订单", "1" },
			{ "历史订单", "2" } };

	// 选择图片图片可以选择的最大数量
	public static int MAX_COUNT = 21;
	// 车型
	public static String[] truckType = { "厢式车", "平板车", "高低板车", "高栏车",
			"中栏车", "低栏车", "自卸货车" };
	// 车长
	public static String[] truckLength = { "8米", "9.2米", "9.6米", "12米", "13米",
			"15米", "16.5米", "17.5米", "18.5米", "20米", "22米", "24米" };
	// 距离
	public static String[] distanceNum = { "自定义", "100公里", "200公里", "300公里",
			"400公里", "500公里" };

	/**
	 * 需要图片的信息名字
	 */
	public static String[] imageNames = { "司机驾驶证", "车辆行驶证", "车辆照片" };

	/**
	 * Aligned by index with imageNames: the driver's licence pairs with driverLicencePath, the
	 * vehicle licence with licensePath and the vehicle photo with truckPath. Both arrays must
	 * therefore keep the same order and length.
	 */
	public static String[] imageSettingKeys = { "driverLicencePath",
			"licensePath", "truckPath" };
}
