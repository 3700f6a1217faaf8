/*
 * Wraps its first child, a list or a scrolling view that holds one, and turns vertical drags into
 * refresh and load-more requests. Each touch event goes to trackTouch from the dispatch, intercept
 * and touch handlers, and trackTouch records the gesture state that dispatchDraw reads. Releasing
 * after a pull of mPullDistance below the top starts a refresh, and past the bottom a load. Lists
 * can also start a load from their scroll callbacks during an upward gesture. A new refresh or
 * load starts only while neither is running, and the caller ends it with setRefreshing(false) or
 * setLoading(false).
 */
package com.qualabex.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载的布局，包住一个子控件(ListView，或装着ListViewForScrollView的ScrollView)。
 * 内容在顶部时向下拉过一段距离后松手开始刷新(OnRefreshListener.onRefresh())；
 * 内容在底部时向上拖动，或列表被滑到最后一行，开始加载(OnLoadListener.onLoad())。
 * setRefreshing(false)、setLoading(false)结束刷新和加载。
 */
public class SwipeRefreshLoadingLayout extends FrameLayout {

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 上拉加载的回调
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	// 松手时触发刷新或加载需要拖动的距离(dp)
	private static final int PULL_DISTANCE = 64;
	// 指示条的高度(dp)
	private static final int INDICATOR_HEIGHT = 4;
	// 指示条动画每帧的间隔(毫秒)
	private static final long FRAME_DELAY = 50;
	private static final int DEFAULT_COLOR = 0xFF33B5E5;

	private View mTarget;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * setColor never stores an empty array, so this always holds at least one color for the bars.
	 */
	private int[] mColors = { DEFAULT_COLOR };

	private final int mTouchSlop;
	private final int mPullDistance;
	private final int mIndicatorHeight;
	private final Paint mPaint = new Paint();

	// 当前手势的状态
	private float mDownY;
	private float mLastY;
	private boolean mStartAtTop;// 按下时内容在顶部
	private boolean mBeingDragged;// 正在下拉或上拉，拦截子控件的事件
	/**
	 * Starts true, so MOVE or UP events that arrive before any recorded DOWN are ignored.
	 */
	private boolean mGestureDone = true;// 本次手势已经抬起
	private boolean mPullUp;// 本次手势是向上拖动
	/**
	 * Last scroll state reported by the list listener; it is only updated when the content is an
	 * AbsListView.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public SwipeRefreshLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts dp to pixels, rounding to the nearest: at density 2.0, 64 × 2 + 0.5 = 128.5
		// truncates to 128 px, and at density 1.5 the result 96.5 gives 96.
		mPullDistance = (int) (PULL_DISTANCE * density + 0.5f);
		mIndicatorHeight = (int) (INDICATOR_HEIGHT * density + 0.5f);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children only exist after inflation, so the content is picked here; the scroll checks
		// also call ensureTarget in case it was still missing.
		ensureTarget();
	}

	/**
	 * 取第一个子控件作为内容；是列表时监听它的滚动，滑到最后一行时加载；其它控件(ScrollView)滚到底部时加载
	 */
	private void ensureTarget() {
		// Picks the content only once; an empty layout leaves mTarget null, so the next check
		// tries again.
		if (mTarget != null || getChildCount() == 0) {
			return;
		}
		mTarget = getChildAt(0);
		// Replaces any scroll listener already set on the list, so other code can't keep its own
		// listener on this list.
		if (mTarget instanceof AbsListView) {
			((AbsListView) mTarget).setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					mScrollState = scrollState;
					// A fling during an upward gesture that comes to rest at the very bottom
					// starts the load.
					if (scrollState == SCROLL_STATE_IDLE && mPullUp && !canChildScrollDown()) {
						startLoad();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// 只在手指拖动或惯性滑动时判断，数据变化引起的重新布局不触发加载
					if (mScrollState != SCROLL_STATE_IDLE && mPullUp && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount >= totalItemCount) {
						// onScroll can fire many times in a row; startLoad returns early once
						// mLoading is set, so the load starts only once.
						startLoad();
					}
				}
			});
		} else if (Build.VERSION.SDK_INT >= 23) {
			// Below API 23 a non-list content gets no scroll callback and loads only through the
			// release check in trackTouch.
			mTarget.setOnScrollChangeListener(new View.OnScrollChangeListener() {

				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// Only a scroll that moves further down while the finger is dragging up
					// counts.
					if (mPullUp && scrollY > oldScrollY && !canChildScrollDown()) {
						startLoad();
					}
				}
			});
		}
	}

	/**
	 * 内容是否还能向上滚动(不在顶部)
	 */
	private boolean canChildScrollUp() {
		ensureTarget();
		if (mTarget == null) {
			return false;
		}
		if (mTarget instanceof AbsListView) {
			AbsListView list = (AbsListView) mTarget;
			// The list is at the top when the first visible item is position 0 and its top is not
			// above the top padding; a list with no children also counts as at the top.
			return list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0
					|| list.getChildAt(0).getTop() < list.getPaddingTop());
		}
		// -1 asks whether the view can still scroll toward its start, that is, whether there is
		// content above.
		return mTarget.canScrollVertically(-1);
	}

	/**
	 * 内容是否还能向下滚动(没到底部)；空列表不算到底部
	 */
	private boolean canChildScrollDown() {
		ensureTarget();
		if (mTarget == null) {
			// With no content the answer is "not at the bottom", so no load starts.
			return true;
		}
		if (mTarget instanceof AbsListView) {
			AbsListView list = (AbsListView) mTarget;
			int count = list.getCount();
			// An empty adapter reports that it can still scroll, so an empty list never triggers a
			// load.
			if (count == 0) {
				return true;
			}
			int childCount = list.getChildCount();
			if (childCount == 0) {
				// Items exist but none are laid out yet; this counts as being at the bottom.
				return false;
			}
			// The list is not at the bottom while the last item is hidden or the last child
			// reaches below the inner bottom edge; for example, with height 800, padding 0 and a
			// last child whose bottom is at 820, 20 px are left to scroll.
			return list.getLastVisiblePosition() < count - 1
					|| list.getChildAt(childCount - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
		}
		return mTarget.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子控件滚动时会禁止拦截，所以在这里记录整个手势
		trackTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		// Once a pull starts, the layout takes the rest of the gesture, so the child stops
		// scrolling.
		return isEnabled() && mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		// Consuming the event while enabled keeps the gesture coming to this layout after it
		// intercepts, or when no child took the DOWN.
		return isEnabled();
	}

	/**
	 * 记录手势；同一个事件可能经过dispatchTouchEvent、onInterceptTouchEvent、onTouchEvent多次，处理结果相同
	 */
	private void trackTouch(MotionEvent ev) {
		// A disabled layout leaves the recorded gesture state as it was.
		if (!isEnabled()) {
			return;
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			// Whether a pull-down may count is decided at DOWN: a gesture that starts mid-content
			// and then scrolls up to the top cannot refresh.
			mStartAtTop = !canChildScrollUp();
			mBeingDragged = false;
			mPullUp = false;
			mGestureDone = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Skips events after an UP or CANCEL.
			if (mGestureDone) {
				break;
			}
			mLastY = y;
			float dy = y - mDownY;
			// Recomputed on every move, so dragging up and then back down clears it again; the
			// scroll listeners read it.
			mPullUp = -dy > mTouchSlop;
			// No new drag begins while a refresh or load is running.
			if (!mBeingDragged && !mRefreshing && !mLoading) {
				if (dy > mTouchSlop && mStartAtTop && !canChildScrollUp()) {
					// 在顶部下拉
					mBeingDragged = true;
				} else if (-dy > mTouchSlop && !canChildScrollDown()) {
					// 在底部上拉
					mBeingDragged = true;
				}
			}
			// Redraws so the pull-down bar follows the finger.
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (mGestureDone) {
				break;
			}
			// Set first, so the same UP seen again by the intercept or touch handler can't start a
			// second refresh or load.
			mGestureDone = true;
			mLastY = y;
			float upDy = y - mDownY;
			mPullUp = -upDy > mTouchSlop;
			mBeingDragged = false;
			// The refresh check comes first. At density 2 (128 px), a DOWN at y 100 and an UP at y
			// 240 give upDy 140, which starts a refresh; an UP at y 200 gives 100, which starts
			// nothing.
			if (upDy >= mPullDistance && mStartAtTop && !canChildScrollUp()) {
				startRefresh();
			} else if (-upDy >= mPullDistance && !canChildScrollDown()) {
				startLoad();
			}
			invalidate();
			break;
		// A cancel ends the gesture without starting anything.
		case MotionEvent.ACTION_CANCEL:
			mGestureDone = true;
			mBeingDragged = false;
			invalidate();
			break;
		}
	}

	private void startRefresh() {
		// Nothing starts while a refresh or load is running, or when no listener is set.
		if (mRefreshing || mLoading || mRefreshListener == null) {
			return;
		}
		// The flag is set before the callback, so a setRefreshing(false) made inside onRefresh
		// ends the refresh as expected.
		setRefreshing(true);
		mRefreshListener.onRefresh();
	}

	private void startLoad() {
		if (mRefreshing || mLoading || mLoadListener == null) {
			return;
		}
		setLoading(true);
		mLoadListener.onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	/**
	 * 显示或结束刷新
	 */
	public void setRefreshing(boolean refreshing) {
		// Only changes the flag and redraws; it never calls the listener.
		mRefreshing = refreshing;
		invalidate();
	}

	/**
	 * 显示或结束加载
	 */
	public void setLoading(boolean loading) {
		mLoading = loading;
		invalidate();
	}

	/**
	 * 指示条的颜色
	 * 
	 * @param colorResIds
	 *            颜色资源id，如R.color.color_one
	 */
	public void setColor(int... colorResIds) {
		// An empty or null call keeps the current colors.
		if (colorResIds == null || colorResIds.length == 0) {
			return;
		}
		int[] colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			// Ids are resolved to color values here; the drawing code only uses the resolved
			// array.
			colors[i] = getResources().getColor(colorResIds[i]);
		}
		mColors = colors;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		if (mRefreshing) {
			// While refreshing, a full-width animated bar at the top replaces the pull bar.
			drawBar(canvas, 0, width);
		} else if (mBeingDragged && !mGestureDone && mStartAtTop && mLastY > mDownY) {
			// 下拉中：指示条随拉动距离变长
			float ratio = Math.min(1f, (mLastY - mDownY) / mPullDistance);
			// The bar grows out from the center: with width 1080 and half the pull distance
			// dragged, the ratio is 0.5, half is 270, and the bar spans 270 to 810.
			float half = width * ratio / 2;
			mPaint.setColor(mColors[0]);
			canvas.drawRect(width / 2f - half, 0, width / 2f + half, mIndicatorHeight, mPaint);
		}
		if (mLoading) {
			// The load bar runs along the bottom edge and is mIndicatorHeight tall.
			drawBar(canvas, getHeight() - mIndicatorHeight, width);
		}
		if (mRefreshing || mLoading) {
			// Redraws every 50 ms while either bar is showing; the loop stops once both flags are
			// off.
			postInvalidateDelayed(FRAME_DELAY);
		}
	}

	/**
	 * 画一条各颜色轮流移动的指示条
	 */
	private void drawBar(Canvas canvas, int top, int width) {
		int n = mColors.length;
		float segment = (float) width / n;
		// The colors move one segment per 50 ms: with 3 colors at uptime 1234 ms, 1234 / 50 = 24
		// and 24 % 3 = 0, so segment i gets color i; 50 ms later the shift is 1.
		int shift = (int) ((SystemClock.uptimeMillis() / FRAME_DELAY) % n);
		for (int i = 0; i < n; i++) {
			mPaint.setColor(mColors[(i + shift) % n]);
			canvas.drawRect(i * segment, top, (i + 1) * segment, top + mIndicatorHeight, mPaint);
		}
	}

}
