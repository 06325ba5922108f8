/*
 * Plain holder for one registered vehicle and its owner. Plate, type, length and load are all kept
 * as text, so any units or number parsing are left to the code that reads them.
 */
package com.fenlalin.bean;

import com.fenlalin.base.BaseModel;

/**
 * 车辆信息
 */
public class VehicleInfo extends BaseModel {

	// 车辆id
	private String vehicleId;
	// 用户id
	private String userId;
	// 车牌号
	private String vehiclePlateNo;
	// 车型
	private String vehicleType;
	// 车长
	private String vehicleSize;
	// 载重
	private String vehicleLoad;

	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		// Setters store values as given, with no check for empty or malformed input.
		this.vehicleId = vehicleId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getVehiclePlateNo() {
		return vehiclePlateNo;
	}
	public void setVehiclePlateNo(String vehiclePlateNo) {
		this.vehiclePlateNo = vehiclePlateNo;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public String getVehicleSize() {
		return vehicleSize;
	}
	public void setVehicleSize(String vehicleSize) {
		this.vehicleSize = vehicleSize;
	}
	public String getVehicleLoad() {
		return vehicleLoad;
	}
	public void setVehicleLoad(String vehicleLoad) {
		this.vehicleLoad = vehicleLoad;
	}
}
