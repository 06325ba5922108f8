/*
 * Wraps a header view and a subclass-made scrolling view in a vertical LinearLayout, and turns
 * vertical drags into refresh requests. onInterceptTouchEvent watches moves and takes over the
 * gesture once checkDragStart sees the finger pass the touch slop while the child reports that it
 * is at its top (pull down) or its bottom (pull up). From then on onTouchEvent gets the events,
 * and on release a drag of at least pullThreshold pixels in its direction calls startRefresh,
 * which records the type and notifies the listener. The header stays visible until
 * onRefreshComplete hides it. Both touch methods share initialMotionY, isBeingDragged and
 * dragType, and each ACTION_DOWN resets them.
 */
package com.fenlalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.findwork.R;

/**
 * 可下拉刷新、上拉加载下一页的容器：顶部是提示头，下面是可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉刷新 **/
	public static final int PULL_DOWN = 1;
	/** 上拉加载下一页 **/
	public static final int PULL_UP = 2;

	/**
	 * startRefresh calls this once per completed pull; the listener reads getRefreshType to learn
	 * the direction.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private T refreshableView;
	private View headerView;
	private TextView headerText;
	private View headerProgress;
	private View headerImage;
	private OnRefreshListener onRefreshListener;
	/**
	 * Only startRefresh sets this, so it holds the direction of the last refresh, or 0 before any
	 * refresh.
	 */
	private int refreshType;
	private int touchSlop;
	// 松手即刷新所需的拉动距离
	private int pullThreshold;
	/**
	 * Y of the latest ACTION_DOWN; every drag distance is measured from here.
	 */
	private float initialMotionY;
	/**
	 * True from the move that passes the slop until up or cancel; dragType is only meaningful
	 * while this is true.
	 */
	private boolean isBeingDragged = false;
	private int dragType;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Both constructors come here; the header is added first so that it sits above the content in
	 * the vertical layout.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, truncated by the cast; at density 2.0 the threshold is 120 px.
		pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		// This is passed as parent so the header gets layout params, but it is not attached; the
		// addView below adds it.
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		headerImage = headerView.findViewById(R.id.pull_to_refresh_image);
		headerView.setVisibility(View.GONE);
		addView(headerView);

		// The subclass hook runs inside the base constructor, so an implementation must not depend
		// on its own instance fields being set yet.
		refreshableView = createRefreshableView(context, attrs);
		// A height of 0 with weight 1 lets the content take whatever height the header leaves.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 创建可刷新的视图 **/
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已在最顶部 **/
	protected abstract boolean isReadyForPullDown();

	/** 视图已在最底部 **/
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 最近一次刷新的方式：1 下拉刷新，2 上拉加载下一页 **/
	public int getRefreshType() {
		return refreshType;
	}

	/** 刷新结束，收起提示头 **/
	public void onRefreshComplete() {
		// Only hides the header; checkDragStart restores the arrow and text at the next pull down.
		headerView.setVisibility(View.GONE);
	}

	/**
	 * Returning true steals the rest of the gesture from the child, so later events go to
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialMotionY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// May set isBeingDragged, and the return below then claims the gesture.
			checkDragStart(event.getY() - initialMotionY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Positive means the finger moved down; a down at y 100 and a move to y 250 give dy 150.
		float dy = event.getY() - initialMotionY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有处理按下时，由这里接着处理
			initialMotionY = event.getY();
			isBeingDragged = false;
			// Claiming the down here keeps the following moves coming when no child took the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(dy);
			if (isBeingDragged && dragType == PULL_DOWN) {
				// With a 120 px threshold, dy 150 shows the release-to-refresh text and dy 80 the
				// pull text.
				headerText.setText(dy >= pullThreshold ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Pull up compares -dy, so dy -130 with a 120 px threshold refreshes. A short pull
				// up needs no undo because it never showed the header.
				if ((dragType == PULL_DOWN && dy >= pullThreshold) || (dragType == PULL_UP && -dy >= pullThreshold)) {
					startRefresh(dragType);
				} else if (dragType == PULL_DOWN) {
					headerView.setVisibility(View.GONE);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged && dragType == PULL_DOWN) {
				headerView.setVisibility(View.GONE);
			}
			isBeingDragged = false;
			return true;
		}
		// Reached only by actions not listed above, such as extra pointers.
		return super.onTouchEvent(event);
	}

	// 拉动超过触摸阈值且视图在顶部（下拉）或底部（上拉）时开始拖动
	private void checkDragStart(float dy) {
		// The direction is fixed for the rest of a gesture once a drag has started.
		if (isBeingDragged) {
			return;
		}
		// The header is reset to arrow mode because an earlier refresh may have left the progress
		// showing.
		if (dy > touchSlop && isReadyForPullDown()) {
			isBeingDragged = true;
			dragType = PULL_DOWN;
			headerText.setText("下拉刷新");
			headerProgress.setVisibility(View.GONE);
			headerImage.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.VISIBLE);
		} else if (dy < -touchSlop && isReadyForPullUp()) {
			isBeingDragged = true;
			dragType = PULL_UP;
		}
	}

	/**
	 * If no listener is set, a pull down leaves the header in its refreshing state until
	 * onRefreshComplete.
	 */
	private void startRefresh(int type) {
		refreshType = type;
		if (type == PULL_DOWN) {
			headerText.setText("正在刷新...");
			headerImage.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}
}
