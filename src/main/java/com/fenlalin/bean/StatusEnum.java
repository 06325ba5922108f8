/*
 * Fixed set of result statuses, each a numeric code and a Chinese message. The codes 1, 2, 4 and 8
 * are distinct powers of two.
 */
package com.fenlalin.bean;

import com.alibaba.fastjson.JSONObject;

public enum StatusEnum {

	SUCCESS( 1, "成功" ),
	FAILURE( 2, "失败" ),
	EXCEPTION( 4, "服务器异常" ),
	HAS_PHONE( 8, "手机号已经注册" );
	
	//代码
    private Long statusCode;
    //状态说明
    private String statusInfo;
    
    StatusEnum( long statusCode, String statusInfo ) {
    	this.statusCode = statusCode;
    	this.statusInfo = statusInfo;
    }
     
    public Long getStatusCode() {
        return statusCode;
    }
    
    public String getStatusInfo() {
    	return statusInfo;
    }
    
    /**
     * Writes into the JSONObject it is given and returns that same object, overwriting any
     * existing statusCode and statusInfo keys. The code is stored as a Long.
     */
    public static JSONObject getjSONObject( StatusEnum statusEnum, JSONObject resultJson ) {
    	resultJson.put("statusCode", statusEnum.statusCode );
    	resultJson.put("statusInfo", statusEnum.statusInfo );
    	return resultJson;
    }
}
