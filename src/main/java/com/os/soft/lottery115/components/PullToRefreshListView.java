/*
 * Extends ListView with a header that can be pulled down to refresh and a footer that loads more.
 * Touch handling records a start point while the list sits at the top. It exposes the header by
 * half the finger distance through its top padding and steps the state between tap, pull, release
 * and refreshing. setState keeps the header's text, arrow and spinner in line with that state. The
 * scroll listener and footer clicks both call startLoadingMore, guarded by a flag that only
 * resetFooter clears.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.os.soft.lottery115.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滚动到底部加载更多的ListView。
 * 列表在顶部时下拉露出头部，拉过头部高度后松开即刷新；滚动到底部或点击尾部即加载更多。
 * 刷新、加载完成后由使用者调用onRefreshComplete、onLoadingMoreComplete。
 */
public class PullToRefreshListView extends ListView {
	/**
	 * state starts at 0, which matches none of these, until resetHeader in the constructor moves
	 * it to TAP_TO_REFRESH.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadingMoreListener {
		void onLoadingMore();
	}

	private OnRefreshListener onRefreshListener;
	private OnLoadingMoreListener onLoadingMoreListener;

	private View header;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerUpdatedAt;
	private View footer;
	private ProgressBar footerProgress;
	private TextView footerText;

	private int headerHeight;
	private int headerPaddingTop;
	private int state;
	private boolean loadingMore;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	// 下拉的起点；NaN表示没有在下拉
	private float pullStartY = Float.NaN;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.lt_common_pull_to_refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		headerPaddingTop = header.getPaddingTop();
		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass.
		// setHeaderPull hides the header by a negative padding of exactly that height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, true);
		setHeaderDividersEnabled(false);

		footer = inflater.inflate(R.layout.lt_common_pull_to_refresh_footer, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_footer_progressBar);
		footerText = (TextView) footer.findViewById(R.id.pull_to_refresh_footer_text);
		addFooterView(footer, null, true);

		resetHeader();
		resetFooter();

		// Registered on the superclass field, so a later setOnScrollListener call on this view
		// replaces it and stops automatic loading.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int newState) {
				scrollState = newState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 只在用户滚动时触发，避免布局变化时反复加载
				if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
					startLoadingMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setOnLoadingMoreListener(OnLoadingMoreListener listener) {
		this.onLoadingMoreListener = listener;
	}

	/** 刷新完成：记录更新时间，收起头部 */
	public void onRefreshComplete() {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		headerUpdatedAt.setText("最后更新：" + time);
		resetHeader();
	}

	/** 加载更多完成 */
	public void onLoadingMoreComplete() {
		resetFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves go straight to the list as ordinary scrolling.
			if (state == REFRESHING) {
				break;
			}
			// The start point is taken at the first move seen with the list already at the top. A
			// scroll that reaches the top and keeps going counts its pull from there.
			if (Float.isNaN(pullStartY)) {
				// 列表已在最顶部时开始下拉
				if (isAtTop()) {
					pullStartY = ev.getY();
				}
				break;
			}
			// Halving gives resistance: a 200 px drag exposes 100 px of header. With a
			// headerHeight of 80, that pull selects RELEASE_TO_REFRESH.
			int pull = (int) ((ev.getY() - pullStartY) / 2);
			// Dragging back to or above the start cancels the pull and hides the header, so a new
			// start is taken on the next move.
			if (pull <= 0) {
				pullStartY = Float.NaN;
				resetHeader();
				break;
			}
			setHeaderPull(pull);
			setState(pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			// Consuming the move keeps the list from scrolling while the header is being pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before startRefreshing or resetHeader change the state.
			boolean pulled = state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH;
			pullStartY = Float.NaN;
			if (state == RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (state == PULL_TO_REFRESH) {
				resetHeader();
			}
			if (pulled) {
				// 下拉的手势不当作点击列表项
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Header clicks start a refresh only from the tap state, and they are consumed in every
		// state.
		if (view == header) {
			if (state == TAP_TO_REFRESH) {
				startRefreshing();
			}
			return true;
		}
		if (view == footer) {
			startLoadingMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void startRefreshing() {
		// Without a listener, the header collapses back to the tap state instead of staying in
		// REFRESHING.
		if (onRefreshListener == null) {
			resetHeader();
			return;
		}
		// Holds the header fully open until onRefreshComplete collapses it.
		setHeaderPull(headerHeight);
		setState(REFRESHING);
		onRefreshListener.onRefresh();
	}

	private void startLoadingMore() {
		// 列表为空、正在加载或正在刷新时不加载
		if (loadingMore || state == REFRESHING || onLoadingMoreListener == null
				|| getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		onLoadingMoreListener.onLoadingMore();
	}

	/** 头部露出pull像素，0为完全收起 */
	private void setHeaderPull(int pull) {
		// Top padding runs from headerPaddingTop - headerHeight (hidden) to headerPaddingTop when
		// pull equals headerHeight. Larger pulls add space above the header.
		header.setPadding(header.getPaddingLeft(), headerPaddingTop - headerHeight + pull, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	private void resetHeader() {
		setHeaderPull(0);
		setState(TAP_TO_REFRESH);
	}

	private void resetFooter() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.componen_ptrlistview_loadmore);
	}

	private void setState(int newState) {
		// Repeated moves within one state stop here, so the arrow animation is not restarted on
		// every move event.
		if (newState == state) {
			return;
		}
		int oldState = state;
		state = newState;
		headerProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		headerImage.clearAnimation();
		switch (newState) {
		case PULL_TO_REFRESH:
			headerText.setText(R.string.component_ptrlistview_pull);
			// The arrow turns back down only when coming from the release state, not from the tap
			// state.
			if (oldState == RELEASE_TO_REFRESH) {
				rotateArrow(180, 0);
			}
			break;
		case RELEASE_TO_REFRESH:
			headerText.setText(R.string.component_ptrlistview_release);
			rotateArrow(0, 180);
			break;
		case REFRESHING:
			headerText.setText(R.string.component_ptrlistview_refreshing);
			break;
		default:
			headerText.setText(R.string.component_ptrlistview_tap);
			break;
		}
	}

	/** 箭头转向：向下表示下拉，向上表示松开 */
	private void rotateArrow(float from, float to) {
		RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(200);
		// fillAfter keeps the arrow in its rotated position after the animation ends.
		rotate.setFillAfter(true);
		headerImage.startAnimation(rotate);
	}
}
