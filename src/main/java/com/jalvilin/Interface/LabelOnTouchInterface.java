/*
 * Callback reporting the position of a touched label.
 */
package com.jalvilin.Interface;

/**
 * 标签点击事件接口
 */
public interface LabelOnTouchInterface {
	
	public void OnTouch(int position);

}
