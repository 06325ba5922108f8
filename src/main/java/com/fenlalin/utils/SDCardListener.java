/*
 * Watches one path for modification events and forwards each MODIFY or CREATE event to a single
 * OnFileModifiedListener callback. The callback runs on the observer's own thread, so receivers
 * must move UI work elsewhere.
 */
package com.fenlalin.utils;

import android.os.FileObserver;

public class SDCardListener extends FileObserver{
	private OnFileModifiedListener mListener;
	public SDCardListener(String path,OnFileModifiedListener listener) {
		// The event mask is MODIFY alone, and it decides which events reach onEvent.
		super(path,FileObserver.MODIFY);
		mListener = listener;
	}
	

	@Override
	public void onEvent(int event, String path) {
		switch (event) {
		case FileObserver.MODIFY:
		case FileObserver.CREATE:
			mListener.fileModified();
			break;
		default:
			break;
		}
	}
	/**
	 * Implemented by the object that must react when the watched path changes.
	 */
	public interface OnFileModifiedListener{
		void fileModified();
	}

}
