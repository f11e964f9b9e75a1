/*
 * One-method callback that is handed the selected position.
 */
package com.hj.nej4.view;

/**
 * 选择变化监听
 */
public interface OnValueSelectedListener {
	void onSelected(int position);
}
