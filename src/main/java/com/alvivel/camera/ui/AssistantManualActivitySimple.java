/*
 * Shows a manual one page at a time; horizontal swipes step through a fixed list of title and
 * content pairs. The detector handles every touch on the activity, and onFling changes
 * currentIndex, rewrites the three text views and animates the ViewFlipper. The page label shows
 * position and total, for example "3 / 9". A tap on the custom action bar closes the screen.
 */
package com.alvivel.camera.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvivel.camera.R;

/**
 * 
 * @ClassName AssistantManualActivitySimple
 * @Description 简单的说明书界面
 * 
 */
public class AssistantManualActivitySimple extends BaseFragmentActivity
		implements GestureDetector.OnGestureListener {

	private String tag = "AssistantManualActivitySimple"; 

	private TextView titleView;
	private TextView contentView;
	private TextView pageView;

	// 总共有多少页内容，每页的标题以及内容
	private int[][] manualSections = new int[][] { 
			{ R.string.scan_title, R.string.scan_content }, 
			{ R.string.search_title, R.string.search_content },
			{ R.string.manual_title, R.string.manual_content },
			
			{ R.string.function_title, R.string.function_content },
			{ R.string.sync_video_title, R.string.sync_video_content },
			{ R.string.history_video_title, R.string.history_video_content },
			{ R.string.camera_live_title, R.string.camera_live_content },
			
			{ R.string.unbind_title, R.string.unbind_content },
			{ R.string.logout_title, R.string.logout_content },
			};

	/**
	 * Animates each page change, using a left animation pair for going forward and a right pair
	 * for going back.
	 */
	private ViewFlipper flipper = null;

	private GestureDetector gestureDetector = null;

	// 当前展示的是第几页的内容
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_layout_simple);
		this.flipper = (ViewFlipper) findViewById(R.id.viewflipper);
		titleView = (TextView) findViewById(R.id.manual_title);
		contentView = (TextView) findViewById(R.id.manual_content);
		pageView = (TextView) findViewById(R.id.manual_page);

		// 初始化默认显示说明书第一页
		titleView.setText(manualSections[currentIndex][0]);
		// The row's first entry is the title and its second the content; the number of rows gives
		// the page count, which is 9.
		contentView.setText(manualSections[currentIndex][1]);

		// Shows the 1-based page number against the total, "1 / 9" at the start.
		pageView.setText((currentIndex + 1) + " / " + manualSections.length);

		// The activity serves as its own listener, so only onFling does anything.
		gestureDetector = new GestureDetector(this);
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.manual_actionbar);
		// The whole custom action bar view acts as the back control.
		actionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView textView = (TextView) findViewById(R.id.action_bar_title);
		textView.setText(R.string.manual);
		
	}

	/**
	 * Only the horizontal distance counts, with a threshold of 120 px; velocity and vertical
	 * movement are ignored. Example: a swipe from x=400 to x=250 is 150 px leftward, so the next
	 * page is shown.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 判断是否需要滑动
		if (e1.getX() - e2.getX() > 120.0F) {
			// 从右到左滑动
			if (currentIndex < manualSections.length - 1) {
				// At the last page the index stays put and no animation runs.
				currentIndex++;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.manual_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.manual_left_out));
				titleView.setText(manualSections[currentIndex][0]);
				contentView.setText(manualSections[currentIndex][1]);
				pageView.setText((currentIndex + 1) + " / "
						+ manualSections.length);
				flipper.showNext();
			}
		} else if (e1.getX() - e2.getX() < -120.0F) {
			// 从左到右滑动
			if (currentIndex > 0) {
				// At the first page a rightward swipe does nothing.
				currentIndex--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.manual_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.manual_right_out));

				titleView.setText(manualSections[currentIndex][0]);
				contentView.setText(manualSections[currentIndex][1]);
				pageView.setText((currentIndex + 1) + " / "
						+ manualSections.length);
				flipper.showPrevious();
			}
		}
		// Returns true even when the swipe was too short or the page did not change.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes through the detector, and its result becomes
		// this method's return value.
		return gestureDetector.onTouchEvent(event);
	}
}
