package com.os.soft.lottery115.utils;

/**
 * Callback invoked once when a task finishes, with a result message.
 */
public interface OnCompleteListener {

	/**
	 * 在任务完成时调用
	 * @param message
	 */
	void onComplete(String message);
}
