package net.selbedor.common.control.pull2refresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selbedor.common.R;

/**
 * 下拉刷新、上拉加载的容器。
 * Its three children are, in order: the header (layout refresh_head), the Pullable content and the
 * footer (layout load_more). The content is moved down by pullDownY or up by pullUpY, and the
 * header and footer follow its edges. A pull moves the content by half the finger's travel; a
 * release beyond the height of the header's (footer's) first child asks for a refresh (more).
 * A Pullable whose refreshView() (loadMoreView()) is false can still be pulled when its
 * canPullDown() (canPullUp()) allows it, but the pull only springs back.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * Result code for refreshFinish and loadmoreFinish; any other value shows the failure text and
	 * icon.
	 */
	private static final int SUCCEED = 0;

	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/**
	 * A pull past the distance moves INIT to RELEASE_TO_REFRESH (or LOAD). Release moves it to
	 * REFRESHING (LOADING). The finish call moves it to DONE, and the spring-back to 0 moves it
	 * back to INIT.
	 */
	private int state = INIT;

	private OnRefreshListener mListener;

	private float lastY;
	// Offsets of the content: pullDownY >= 0 while pulled down, pullUpY <= 0 while pulled up.
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * Set from the header's and footer's first child in every onLayout, and 0 until the first
	 * layout.
	 */
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	// The finger's travel is divided by this, so the content follows at half speed.
	private static final float RATIO = 2;
	// Pixels the content moves back per step while it springs back.
	private static final float MOVE_SPEED = 8;
	// True while the finger moves the content during a refresh or load; it is then not held at
	// the header's (footer's) height when released short of it.
	private boolean isTouch = false;
	// While the content is pulled one way, it cannot be pulled the other way.
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	/**
	 * Bound to the thread that builds the view, so the spring-back and the result delay run there.
	 */
	private Handler handler = new Handler();

	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	private View refreshView;
	private View pullDownBar;
	private View pullView;
	private View refreshingView;
	private View refreshStateImageView;
	private TextView refreshStateTextView;

	private View loadmoreView;
	private View pullUpBar;
	private View pullUpView;
	private View loadingView;
	private View loadStateImageView;
	private TextView loadStateTextView;

	private View pullableView;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Moves the content back step by step: to the header's (footer's) height while refreshing
	 * (loading), otherwise to 0.
	 */
	private Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isTouch) {
				// Once the content is at or above the header's height, it is held there and no
				// further step is posted until the finish call hides it.
				if (state == REFRESHING && pullDownY <= refreshDist) {
					pullDownY = refreshDist;
					requestLayout();
					return;
				} else if (state == LOADING && -pullUpY <= loadmoreDist) {
					pullUpY = -loadmoreDist;
					requestLayout();
					return;
				}
			}
			// 8 px every 5 ms: a 100 px pull springs back in 13 steps.
			if (pullDownY > 0) {
				pullDownY -= MOVE_SPEED;
				if (pullDownY < 0)
					pullDownY = 0;
			} else if (pullUpY < 0) {
				pullUpY += MOVE_SPEED;
				if (pullUpY > 0)
					pullUpY = 0;
			}
			requestLayout();
			// Only when fully back does a finished refresh or load go from DONE to INIT, which
			// tells the listener.
			if (pullDownY == 0 && pullUpY == 0) {
				pullView.clearAnimation();
				pullUpView.clearAnimation();
				if (state != REFRESHING && state != LOADING)
					changeState(INIT);
			} else {
				handler.postDelayed(this, 5);
			}
		}
	};

	private void hide() {
		// Removing first keeps a single spring-back chain running; two chains would move it twice
		// as fast.
		handler.removeCallbacks(backRunnable);
		handler.post(backRunnable);
	}

	/**
	 * 完成刷新操作，显示刷新结果。注意：刷新完成后一定要调用这个方法
	 * 
	 * @param refreshResult
	 *            SUCCEED(0)代表成功，其他值代表失败
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_failed);
		}
		// The result is held for a second only when the header is still out; otherwise it closes
		// at once.
		hideAfterResult(pullDownY > 0);
	}

	/**
	 * 加载完毕，显示加载结果。注意：加载完成后一定要调用这个方法
	 * 
	 * @param refreshResult
	 *            SUCCEED(0)代表成功，其他值代表失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setBackgroundResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setBackgroundResource(R.drawable.load_failed);
		}
		hideAfterResult(pullUpY < 0);
	}

	/**
	 * A shown result stays for one second before the header (footer) goes back; the listener's
	 * onRefreshLoadFinished follows once it is hidden.
	 */
	private void hideAfterResult(boolean shown) {
		Runnable done = new Runnable() {
			@Override
			public void run() {
				changeState(DONE);
				hide();
			}
		};
		if (shown)
			handler.postDelayed(done, 1000);
		else
			done.run();
	}

	private void changeState(int to) {
		// The listener hears onRefreshLoadFinished only on DONE to INIT, never on the INIT set by
		// onFinishInflate.
		boolean finished = (state == DONE && to == INIT);
		state = to;
		switch (state) {
		case INIT:
			// 下拉布局初始状态
			refreshingView.setVisibility(View.GONE);
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			// 上拉布局初始状态
			loadingView.setVisibility(View.GONE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			refreshingView.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			loadingView.setVisibility(View.VISIBLE);
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		case DONE:
			break;
		}
		if (finished && mListener != null)
			mListener.onRefreshLoadFinished(this);
	}

	/**
	 * 不限制上拉或下拉
	 */
	private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The middle child must implement Pullable, or every touch throws ClassCastException.
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping the spring-back lets the finger catch the content where it is.
			lastY = ev.getY();
			handler.removeCallbacks(backRunnable);
			releasePull();
			break;
		case MotionEvent.ACTION_MOVE:
			// An open header keeps following the finger even when the list is no longer at its
			// top, so it can be pushed back.
			if (pullDownY > 0 || (pullable.canPullDown() && canPullDown && state != LOADING)) {
				// 可以下拉，正在加载时不能下拉
				pullDownY = pullDownY + (ev.getY() - lastY) / RATIO;
				// Pushed past its rest point, the content stops at 0 and the same gesture may go
				// on as a pull up.
				if (pullDownY < 0) {
					pullDownY = 0;
					canPullDown = false;
					canPullUp = true;
				}
				// Never pulled further than the layout's own height.
				if (pullDownY > getMeasuredHeight())
					pullDownY = getMeasuredHeight();
				if (state == REFRESHING)
					isTouch = true;
			} else if (pullUpY < 0 || (pullable.canPullUp() && canPullUp && state != REFRESHING)) {
				// 可以上拉，正在刷新时不能上拉
				pullUpY = pullUpY + (ev.getY() - lastY) / RATIO;
				if (pullUpY > 0) {
					pullUpY = 0;
					canPullDown = true;
					canPullUp = false;
				}
				if (pullUpY < -getMeasuredHeight())
					pullUpY = -getMeasuredHeight();
				if (state == LOADING)
					isTouch = true;
			} else {
				releasePull();
			}
			lastY = ev.getY();
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				if (mListener != null)
					mListener.onDragging(this);
			}
			if (pullDownY > 0) {
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE))
					changeState(INIT);
				if (pullDownY >= refreshDist && state == INIT && pullable.refreshView())
					changeState(RELEASE_TO_REFRESH);
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE))
					changeState(INIT);
				if (-pullUpY >= loadmoreDist && state == INIT && pullable.loadMoreView())
					changeState(RELEASE_TO_LOAD);
			}
			// Once the content has moved, the child gets a cancel instead, so no click or long
			// press fires in it.
			if ((pullDownY + Math.abs(pullUpY)) > 8)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
			// Released short of the distance, isTouch stays set, and the spring-back goes on to 0
			// instead of stopping at the header.
			if (pullDownY > refreshDist || -pullUpY > loadmoreDist)
				isTouch = false;
			if (state == RELEASE_TO_REFRESH) {
				// The state changes before onRefresh, so a finish call made inside the listener
				// finds REFRESHING.
				changeState(REFRESHING);
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null)
					mListener.onLoadMore(this);
			}
			hide();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Taken away by a parent: the content goes back without asking for anything.
			hide();
			break;
		default:
			break;
		}
		// The children still get every event, as a cancel once the content has moved. Returning
		// true keeps the whole gesture here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * The children come from the XML, so they are looked up once inflation has added them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The order of the children is fixed: header, content, footer.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullDownBar = refreshView.findViewById(R.id.pull_down_bar);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpBar = loadmoreView.findViewById(R.id.pull_up_bar);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bars stay in place but are not shown while the Pullable turns refresh (load) off.
		Pullable pullable = (Pullable) pullableView;
		int downBar = pullable.refreshView() ? View.VISIBLE : View.INVISIBLE;
		if (pullDownBar.getVisibility() != downBar)
			pullDownBar.setVisibility(downBar);
		int upBar = pullable.loadMoreView() ? View.VISIBLE : View.INVISIBLE;
		if (pullUpBar.getVisibility() != upBar)
			pullUpBar.setVisibility(upBar);
		// 跟随内容移动，header的第一个子控件的高度就是刷新的距离
		refreshDist = ((ViewGroup) refreshView).getChildAt(0).getMeasuredHeight();
		loadmoreDist = ((ViewGroup) loadmoreView).getChildAt(0).getMeasuredHeight();
		// At most one offset is non-zero: with pullDownY 120 the content starts at 120 and the
		// header ends there.
		int top = (int) (pullDownY + pullUpY);
		refreshView.layout(0, top - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), top);
		pullableView.layout(0, top, pullableView.getMeasuredWidth(), top + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, top + pullableView.getMeasuredHeight(), loadmoreView.getMeasuredWidth(),
				top + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新加载回调接口
	 */
	public interface OnRefreshListener {
		/**
		 * 下拉释放后刷新
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 上拉释放后加载
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 拖动内容时
		 */
		void onDragging(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 刷新或加载结果显示完毕、头部或底部隐藏后
		 */
		void onRefreshLoadFinished(PullToRefreshLayout pullToRefreshLayout);
	}
}
