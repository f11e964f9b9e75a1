/*
 * Pages its children horizontally and lets the user swipe between them. Children are measured with
 * the container's own specs and laid out left to right. A drag scrolls the content with the
 * finger; on release, the view snaps to the neighbouring page after a fast flick, or else to the
 * nearest page, animating through the Scroller and computeScroll. onInterceptTouchEvent decides
 * when a gesture is taken from the children and given to onTouchEvent. The current page is read
 * from the "screen" key of the private "Settings" preferences at construction, written back by
 * saveCurrentScreen, and reported to pageChangeListener when snapToScreen changes it.
 */
package com.hj.nej4.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.hj.nej4.utils.Logger;

/**
 * 
 * 可左右滑动切换屏幕的 {@code WorkSpace}，提供了基本的动画支持.
 * 
 */
public class WorkSpace extends ViewGroup {
	/** 静止状态 **/
	private static final int TOUCH_STATE_REST = 0;
	/** 滚动状态 **/
	private static final int TOUCH_STATE_SCROLLING = 1;
	/** 切换屏幕所需的最小滑动速度 **/
	private static final int SNAP_VELOCITY = 600;

	/** 当前屏幕的偏移量 **/
	private int scrollOffset = 0;
	/** 计算偏移量所用的倍数 **/
	private int offsetFactor = 5;
	/** 是否逐个绘制子视图 **/
	private boolean dragging = false;
	/** 当前的触摸状态 */
	private int touchState = TOUCH_STATE_REST;
	/** 触摸的相对滑动的位置 **/
	private float touchStartX;
	/**
	 * X of the last ACTION_DOWN seen while intercepting; moves closer than 100 px to it are never
	 * taken from the children.
	 */
	private float interceptStartX;
	/** The WorkSpace object shared preferences **/
	private SharedPreferences settings;
	/** The WorkSpace object preferences editor **/
	private SharedPreferences.Editor settingsEditor;
	/** 视图滚动管理类 */
	private Scroller scroller;
	/** current screen **/
	private int currentScreen;
	/** 判定为滚动的最小距离 **/
	private int touchSlop;
	/** 计算滑动速度的速度检测控件 */
	private VelocityTracker velocityTracker;

	/**
	 * Told of page changes by snapToScreen only; scrollToScreen and onMeasure move pages silently.
	 */
	private OnValueSelectedListener pageChangeListener;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		settings = context.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		settingsEditor = settings.edit();
		scroller = new Scroller(context);
		currentScreen = settings.getInt("screen", 0);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public final void saveCurrentScreen() {
		// commit writes the page to storage before returning, so the next WorkSpace built reads it
		// back in its constructor.
		settingsEditor.remove("screen");
		settingsEditor.putInt("screen", currentScreen);
		settingsEditor.commit();
	}

	public final void snapToScreen(int whichScreen) {
		// get the valid layout page
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// The listener hears the new index before currentScreen changes, and only if the index
		// differs; a page already in place fires nothing. The animation takes 2 ms per pixel, e.g.
		// from scrollX 0 to page 1 of width 480 takes 960 ms.
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			if(currentScreen != whichScreen && pageChangeListener != null){
				pageChangeListener.onSelected(whichScreen);
			}
			currentScreen = whichScreen;
			invalidate(); // 重新绘制
		}
	}

	public final void setPageChangeListener(OnValueSelectedListener listener) {
		this.pageChangeListener = listener;
	}

	public final void scrollToScreen(int whichScreen){
		// Clamped like snapToScreen, but it jumps at once, with no animation or listener call.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		scrollTo(currentScreen * getWidth(), 0);
	}
	@Override
	public void computeScroll() {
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
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a gesture is scrolling, every further move goes straight to onTouchEvent.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = x;
			// A down that arrives while a snap is still running is taken at once, and onTouchEvent
			// then stops the animation so the finger catches the page.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			interceptStartX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move under 100 px from the down point changes nothing. Past that, moving beyond
			// touchSlop starts scrolling, and dragging is set either way.
			if(Math.abs(ev.getX() -interceptStartX)< 100){
				break;
			}
			final int distance = (int) Math.abs(touchStartX - x);
			final boolean xMoved = distance > touchSlop;
			if (xMoved) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			dragging = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			touchState = TOUCH_STATE_REST;
			break;
		}

		// true hands this event and the rest of the gesture to onTouchEvent.
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {// 将子视图从左到右横向排列
		final int childCount = getChildCount();
		int childLeft = 0; // 下一个子视图的左边界
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);// 获取孩子元素
			if (childView.getVisibility() != View.GONE) {// 跳过不可见(GONE)的子视图
				final int childWidth = childView.getMeasuredWidth();// 子视图测量得到的宽度
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec); // 测量得到的宽度
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			System.out.println("%%%widthMeasureSpec%%%%" + widthMeasureSpec
					+ "%%%%%%%%heightMeasureSpec%%%%%%%%%" + heightMeasureSpec);
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec); // 测量每个子视图
		}
		System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%" + count);
		// Keeps the current page in view after measuring, e.g. page 2 with a width of 480 scrolls
		// to 960.
		scrollTo(currentScreen * width, 0); // 根据当前的屏幕索引移动到相应的位置
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained lazily on the first event and recycled on ACTION_UP.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event); // 记录触摸事件用于计算速度

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Logger.debug("ScrollLayout", "event down!");
			// A touch during a snap stops it where it is, so dragging resumes from that point.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			touchStartX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// Content follows the finger: moving left by 30 px gives deltaX 30 and scrolls 30 px
			// further right.
			final int deltaX = (int) (touchStartX - x);
			touchStartX = x;
			scrollBy(deltaX, 0);
			break;

		case MotionEvent.ACTION_UP:
			Logger.debug("ScrollLayout", "event : up");
			final VelocityTracker velocityTracker = this.velocityTracker;
			velocityTracker.computeCurrentVelocity(1000); // 得到速度数值
			int velocityX = (int) velocityTracker.getXVelocity();
			Logger.debug("ScrollLayout", "velocityX:" + velocityX);

			// Velocity is in pixels per second. Right flicks above 600 go back a page and left
			// flicks below -600 go forward, each only when such a page exists. Otherwise the
			// nearest page wins, e.g. width 480 with scrollX 700 gives (700+240)/480 = 1, while
			// 730 gives 2.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				Logger.debug("ScrollLayout", "snap left");
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& currentScreen < getChildCount() - 1) {
				Logger.debug("ScrollLayout", "snap right");
				snapToScreen(currentScreen + 1);
			} else {
				// NOTE:获取视图的宽度
				int width = getWidth();
				// NOTE:加上半个宽度实现四舍五入
				snapToScreen((getScrollX() + (width / 2)) / width);
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			dragging = false;
		}

		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Equal positions are skipped; otherwise scrollOffset is recorded as five times x, e.g.
		// 480 gives 2400, and the view is redrawn.
		if (getScrollX() != x || getScrollY() != y) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			super.scrollTo(x, y);
			scrollOffset = x * offsetFactor;
			onScrollChanged(x, y, oldX, oldY);
			invalidate();
		}
	}
}
