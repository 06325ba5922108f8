package com.fenlalin.utils;

import android.os.FileObserver;

public class SDCardListener extends FileObserver{
	private OnFileModifiedListener mContext;
	public SDCardListener(String path,OnFileModifiedListener context) {
		super(path,FileObserver.MODIFY);
		mContext = context;
	}
	

	@Override
	public void onEvent(int event, String path) {
		switch (event) {
		case FileObserver.MODIFY:
		case FileObserver.CREATE:
			mContext.fileModified();
			break;
		default:
			break;
		}
	}
	public interface OnFileModifiedListener{
		void fileModified();
	}

}
