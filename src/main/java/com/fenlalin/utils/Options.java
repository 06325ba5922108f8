/*
 * One shared recipe for list images: each loaded image is cached both in memory and on disk.
 */
package com.fenlalin.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示设置
 */
public class Options {

	// 列表图片：内存与磁盘缓存
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
