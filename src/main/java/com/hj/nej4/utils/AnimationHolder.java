package com.hj.nej4.utils;

import android.view.animation.Animation;

/**
 * 动画持有
 * 
 */
public final class AnimationHolder {

	/**
	 * 淡入
	 */
	public static Animation fadeIn;

	/**
	 * 淡出
	 */
	public static Animation fadeOut;

	/**
	 * 左滑入
	 */
	public static Animation slideInLeft;

	/**
	 * 左滑出
	 */
	public static Animation slideOutLeft;

	/**
	 * 右滑入
	 */
	public static Animation slideInRight;

	/**
	 * 右滑出
	 */
	public static Animation slideOutRight;

	/**
	 * 缩放进入
	 */
	public static Animation scaleIn;
	
	/**
	 * 缩放出去
	 */
	public static Animation scaleOut;

	/**
	 * 级别数字淡入
	 */
	public static Animation numberFadeIn;
	
	/**
	 * 级别数字淡出
	 */
	public static Animation numberFadeOut;
}
