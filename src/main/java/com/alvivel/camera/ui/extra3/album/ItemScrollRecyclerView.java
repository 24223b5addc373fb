/*
 * Extends RecyclerView to tell one registered listener which view sits at child index 0 and what
 * its adapter position is. Each layout pass refreshes the cached child and notifies every time.
 * Scroll callbacks notify only when a different view object has moved into index 0.
 */
package com.alvivel.camera.ui.extra3.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ItemScrollRecyclerView extends RecyclerView {

	public interface OnItemScrollChangeListener {
		void onFirstChildChanged(View child, int position);
	}

	/**
	 * The view last reported at index 0. onScrolled compares the current first child to it by
	 * reference, so repeated scroll events over the same view send no new notification.
	 */
	private View firstChild;
	private OnItemScrollChangeListener listener;

	public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
		this.listener = listener;
	}

	public ItemScrollRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs after every layout pass, so the listener hears about the first child before
		// any scrolling happens. It also resets the cache that onScrolled compares against.
		this.firstChild = this.getChildAt(0);
		if (this.listener != null) {
			this.listener.onFirstChildChanged(this.firstChild, this.getChildPosition(this.firstChild));
		}

	}

	public void onScrollStateChanged(int newState) {
	}

	public void onScrolled(int dx, int dy) {
		View child = this.getChildAt(0);
		// A null child means nothing is attached, so the listener gets no call.
		if (this.listener != null && child != null && child != this.firstChild) {
			this.firstChild = this.getChildAt(0);
			this.listener.onFirstChildChanged(this.firstChild, this.getChildPosition(this.firstChild));
		}

	}
}
