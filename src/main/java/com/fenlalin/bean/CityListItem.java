/*
 * Plain holder for a name and a province code, as read from CityDao rows.
 */
package com.fenlalin.bean;

/**
 * 省或市的一项
 */
public class CityListItem {

	// 名称
	private String name;
	// 省的代码（市带着所属省的代码）
	private String pcode;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
