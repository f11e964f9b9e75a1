/*
 * Arranges child views in one horizontal row and shows one page of it at a time by scrolling. Each
 * child is measured with the container's own specs, and onLayout places them left to right, so
 * page i starts at the summed widths of the visible children before it. snapToScreen starts a
 * Scroller animation, and computeScroll advances it each frame through the overridden scrollTo;
 * onMeasure jumps straight to currentScreen without animation. The starting page is read from the
 * "screen" key of the private "Settings" preferences when the view is built.
 */
package com.hj.nej4.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 
 * 横向排列子视图并可滚动切换的 {@code ExerciseFlipper}，提供了基本的动画支持.
 * 
 */
public class ExerciseFlipper extends ViewGroup {
	/** 当前屏幕的偏移量 **/
	private int scrollOffset = 0;
	/** 计算偏移量所用的倍数 **/
	private int offsetFactor = 5;
	/** 是否逐个绘制子视图 **/
	private boolean dragging = false;
	/** The ExerciseFlipper object shared preferences **/
	private SharedPreferences settings;
	/** The ExerciseFlipper object preferences editor **/
	private SharedPreferences.Editor settingsEditor;
	/** 视图滚动管理类 */
	private Scroller scroller;
	/** current screen **/
	private int currentScreen;

	public ExerciseFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		settingsEditor = settings.edit();
		scroller = new Scroller(context);
		currentScreen = settings.getInt("screen", 0);
	}

	public final void scrollToCurrentScreen() {
		currentScreen = Math.max(0, Math.min(0, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	public final void snapToScreen(int whichScreen) {
		// 将屏幕索引限制在有效范围内
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Nothing happens when the view already sits on the target page. Otherwise the animation
		// lasts 2 ms per pixel: page 2 of width 480 from scrollX 300 gives delta 660 and 1320 ms.
		// currentScreen changes at once, before the animation ends.
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentScreen = whichScreen;
			invalidate(); // 重新绘制
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the Scroller runs, so each frame moves to its
		// current x and requests another frame until the animation finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (dragging) {
			final long drawingTime = getDrawingTime();
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				drawChild(canvas, getChildAt(i), drawingTime * 3L);
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {// 将子视图从左到右横向排列
		// Children are placed again only when this view's bounds changed; GONE children take no
		// width, so they shift later pages left.
		if (changed) {
			final int childCount = getChildCount();
			int childLeft = 0; // 下一个子视图的左边界
			for (int i = 0; i < childCount; i++) {
				// 获取孩子元素
				final View childView = getChildAt(i);
				// 跳过不可见(GONE)的子视图
				if (childView.getVisibility() != View.GONE) {
					// 子视图测量得到的宽度
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec); // 测量得到的宽度
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec); // 测量每个子视图
		}
		scrollTo(currentScreen * width, 0);         //根据当前的屏幕索引移动到相应的位置
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getScrollX() != x || getScrollY() != y) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			super.scrollTo(x, y);
			// scrollOffset tracks five times x, e.g. x 480 gives 2400.
			scrollOffset = x * offsetFactor;
			onScrollChanged(x, y, oldX, oldY);
			invalidate();
		}
	}
}
