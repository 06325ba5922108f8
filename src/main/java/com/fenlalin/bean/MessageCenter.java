/*
 * Plain data holder pairing a channel id with a user id, both kept as strings, on top of the
 * shared BaseModel fields.
 */
package com.fenlalin.bean;

import com.fenlalin.base.BaseModel;

/**
 * 信息中心
 */
public class MessageCenter extends BaseModel {

	//频道id
	private String channelId;
	//用户id
	private String userId;
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
