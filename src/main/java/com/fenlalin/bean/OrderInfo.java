/*
 * Carries one order's data: user id, transaction amount kept as a string, client IP, a
 * message-type string, an integer transaction type and a long creation time. Each field has a
 * plain getter and setter with no checks, so any value, null strings included, is stored exactly
 * as given.
 */
package com.fenlalin.bean;

import com.fenlalin.base.BaseModel;

/**
 * 订单信息
 */
public class OrderInfo extends BaseModel {

	// 用户id
	private String userId;
	// 交易金额
	private String txnAmt;
	// 客户端Ip
	private String customerIp;
	// 报文类型
	private String relation;
	// 交易类型
	private int txnType;
	// 创建时间
	private long createTime;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTxnAmt() {
		return txnAmt;
	}
	public void setTxnAmt(String txnAmt) {
		this.txnAmt = txnAmt;
	}
	public String getCustomerIp() {
		return customerIp;
	}
	public void setCustomerIp(String customerIp) {
		this.customerIp = customerIp;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public int getTxnType() {
		return txnType;
	}
	public void setTxnType(int txnType) {
		this.txnType = txnType;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}	
}
