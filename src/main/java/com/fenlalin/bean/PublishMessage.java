/*
 * Plain holder for one cargo offer, used both for pushed messages and for orders. It has no logic
 * beyond getters and setters. Its own fields are all serializable types: String, Double[] and
 * Date.
 */
package com.fenlalin.bean;

import com.fenlalin.base.BaseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * 货源信息（推送的消息与订单）
 */
public class PublishMessage extends BaseModel implements Serializable {

	/**
	 * A fixed id, so Java serialization accepts data written by builds whose fields match.
	 */
	private static final long serialVersionUID = 1L;

	// 发布id
	private String publishId;
	// 起点
	private String start;
	// 目的地
	private String destination;
	// 货物种类
	private String stuffStyle;
	// 合计（重量或数量）
	private String unit;
	// 运价
	private String unitPrice;
	// 距离
	private String distance;
	// 货主id
	private String userId;
	// 货主电话（推送时为Base64）
	private String userPhone;
	// 坐标 [经度, 纬度]
	private Double[] coordinate;
	// 发布时间
	private Date publishTime;
	// 状态：new / doing / grabed / done
	private String status;
	// 信息费（元）
	private String messageFee;
	// 装货时间
	private String loadingTime;
	// 联系电话（有值时优先于userPhone）
	private String placeholder;

	public String getPublishId() {
		return publishId;
	}
	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getStuffStyle() {
		return stuffStyle;
	}
	public void setStuffStyle(String stuffStyle) {
		this.stuffStyle = stuffStyle;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserPhone() {
		// Returned as stored; a value that came from a push is still Base64 and needs
		// AppUtil.decodeBase64String.
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public Double[] getCoordinate() {
		// Returns the array itself, so writes through it change this object.
		return coordinate;
	}
	public void setCoordinate(Double[] coordinate) {
		// Keeps the caller's array, not a copy.
		this.coordinate = coordinate;
	}
	public Date getPublishTime() {
		// The Date is shared the same way, so changing it changes this record.
		return publishTime;
	}
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		// Stored as given; nothing here limits it to the four listed states.
		this.status = status;
	}
	public String getMessageFee() {
		return messageFee;
	}
	public void setMessageFee(String messageFee) {
		this.messageFee = messageFee;
	}
	public String getLoadingTime() {
		return loadingTime;
	}
	public void setLoadingTime(String loadingTime) {
		this.loadingTime = loadingTime;
	}
	public String getPlaceholder() {
		return placeholder;
	}
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
}
