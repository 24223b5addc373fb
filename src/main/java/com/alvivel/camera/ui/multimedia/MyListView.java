/*
 * Extends ListView with a pull-to-refresh header that sits hidden above the first row by negative
 * top padding. onScroll records whether the first item is visible, and only then does onTouchEvent
 * follow a drag: one third of the distance from the touch start moves a small state machine
 * between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH and sets the header padding. Releasing in
 * RELEASE_TO_REFRESH enters REFRESHING and calls the OnRefreshListener, and the client must then
 * call finishRefresh to hide the header and stamp the update time. In select mode the header logic
 * is bypassed.
 */
package com.alvivel.camera.ui.multimedia;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvivel.camera.R;

import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private LinearLayout headerView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	/**
	 * Y where the current drag began; set by the first DOWN or MOVE while touching is false.
	 */
	private int startY;
	// header view state
	private int state;
	/**
	 * Set when the header reaches RELEASE_TO_REFRESH, so the next return to PULL_TO_REFRESH plays
	 * the flip-down animation.
	 */
	private boolean isReleased;
	private boolean selectMode;
	/**
	 * True from the first DOWN or MOVE at the top until the next UP; keeps startY fixed for the
	 * whole gesture.
	 */
	private boolean touching;
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Measured natural height of the header; a top padding of -headerHeight hides it fully.
	 */
	private int headerHeight;
	private OnRefreshListener refreshListener;
	private static final String tag = "MyListView";
	/**
	 * True when item 0 is the first visible item; only then are drags treated as pulls.
	 */
	private boolean atTop;

	public MyListView(Context context) {
		super(context);
		initHeader(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public void setSelectState(boolean selectMode) {
		this.selectMode = selectMode;
	}

	private void initHeader(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.green_color));
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.lv_header, null);
		tipsText = (TextView) headerView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.lvHeaderLastUpdatedTv);
		arrowImage = (ImageView) headerView.findViewById(R.id.lvHeaderArrowIv);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView.findViewById(R.id.lvHeaderProgressBar);
		// The header is not attached yet, so it is measured by hand to learn its height before
		// hiding it.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();

		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so list positions are one more than adapter positions.
		addHeaderView(headerView, null, false);
		// The list listens to its own scrolling to keep atTop current.
		setOnScrollListener(this);

		// Turns the arrow 180 degrees about its centre; fillAfter holds the final angle until
		// another animation starts or clearAnimation is called.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		state = DONE;
		atTop = false;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		Log.e(tag, "---onFocusChanged gainFocus=" + gainFocus);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e(tag, "onScrollStateChanged");

	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		Log.e(tag, "onScroll");
		if (firstVisiableItem == 0) {
			atTop = true;
		} else {
			atTop = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (atTop) {
			if (selectMode)
				return super.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Log.e(tag, "ACTION_UP");
				// On release, a short pull snaps back to DONE and a pull past the threshold starts
				// refreshing; REFRESHING and LOADING are left as they are.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						updateHeaderView();
					}
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						updateHeaderView();
						triggerRefresh();
					}
				}
				touching = false;
				isReleased = false;
				break;

			case MotionEvent.ACTION_DOWN:
				Log.e(tag, "ACTION_DOWN");
				if (!touching) {
					touching = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				Log.e(tag, "ACTION_MOVE");
				int currentY = (int) event.getY();
				if (!touching) {
					touching = true;
					startY = currentY;
				}
				if (state == REFRESHING || !touching || state == LOADING) {
					break;
				}
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list pinned at its first row while the header is pulled.
					setSelection(0);
					// Dragging back under the threshold returns to pulling; dragging back to or
					// above the start point hides the header.
					if (((currentY - startY) / 3 < headerHeight) && (currentY - startY > 0)) {
						state = PULL_TO_REFRESH;
						updateHeaderView();
					} else if (currentY - startY <= 0) {
						state = DONE;
						updateHeaderView();
					}
				}

				if (state == PULL_TO_REFRESH) {
					setSelection(0);
					// The drag counts at one third: with headerHeight 60, a 150px drag gives 50
					// and stays pulling, while 180px gives 60 and reaches RELEASE_TO_REFRESH.
					if ((currentY - startY) / 3 >= headerHeight) {
						state = RELEASE_TO_REFRESH;
						isReleased = true;
						updateHeaderView();

					} else if (currentY - startY <= 0) {
						state = DONE;
						updateHeaderView();
					}
				}
				// The checks run one after another, so a single move event can pass through more
				// than one state.
				if (state == DONE) {
					if (currentY - startY > 0) {
						state = PULL_TO_REFRESH;
						updateHeaderView();
					}
				}
				if (state == PULL_TO_REFRESH) {
					// Padding grows from -headerHeight by a third of the drag, e.g. headerHeight
					// 60 and a 90px drag gives -30, showing half the header.
					headerView.setPadding(0, -1 * headerHeight + (currentY - startY) / 3, 0, 0);
				}
				if (state == RELEASE_TO_REFRESH) {
					// Past the threshold the padding turns positive, pushing the header below the
					// list's top edge.
					headerView.setPadding(0, (currentY - startY) / 3 - headerHeight, 0, 0);
				}
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
		}
		return super.onTouchEvent(event);
	}

	// state when in view used to refresh the view
	private void updateHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			tipsText.setText(getResources().getString(R.string.action_release_refresh));
			break;

		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// from releasing to refresh
			if (isReleased) {
				isReleased = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
				tipsText.setText(getResources().getString(R.string.pull_refresh));
			} else {
				tipsText.setText(getResources().getString(R.string.pull_refresh));
			}
			break;

		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(getResources().getString(R.string.action_refreshing_now));
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;

		case DONE:
			// Restores the negative padding that hides the header.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.refresh_down);
			tipsText.setText(getResources().getString(R.string.pull_refresh));
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	// measure the size of given view
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// A view without layout params is measured as MATCH_PARENT wide and WRAP_CONTENT high.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured from a parent size of 0 with no padding; only the measured height is
		// used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			// A height that is not positive, such as WRAP_CONTENT, is measured UNSPECIFIED so the
			// view reports its natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Treats the list as being at its top before any onScroll call arrives.
		atTop = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * While the state stays REFRESHING, move and release events leave the header unchanged, so the
	 * owner must call this when loading ends.
	 */
	public void finishRefresh() {
		state = DONE;
		lastUpdatedText.setText(getResources().getString(R.string.action_refresh_recently) + ":"
				+ new Date().toLocaleString());
		updateHeaderView();
	}

	private void triggerRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Stamps the last-updated text with the current time, then hands the adapter to ListView.
	 */
	public void setAdapter(MediaAdapter adapter) {
		lastUpdatedText.setText(getResources().getString(R.string.action_refresh_recently) + ":"
				+ new Date().toLocaleString());
		super.setAdapter(adapter);
	}
}
