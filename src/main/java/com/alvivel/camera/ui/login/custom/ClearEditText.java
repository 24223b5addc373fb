/*
 * Shows a clear icon in the right drawable slot only while the field has focus and holds text, and
 * empties the field when a touch is released over that icon. initView picks the icon, hides it and
 * registers the view as its own focus and text listener. onFocusChange and onTextChanged both
 * decide visibility through setClearIconVisible, which swaps the right slot between the stored
 * icon and null.
 */
package com.alvivel.camera.ui.login.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alvivel.camera.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener{

	/**
	 * Held separately because the right slot itself is null whenever the icon is hidden.
	 */
	private Drawable clearIcon;
	/**
	 * Copy of the last focus callback; onTextChanged reads it so typing only shows the icon while
	 * this field is being edited.
	 */
	private boolean focused;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Index 2 is the right drawable (order is left, top, right, bottom); an icon set in the
		// layout takes priority over delete_selector.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.delete_selector);
		}
		// Goes through the override below so the icon gets fixed 50x50 bounds; top and bottom
		// slots are dropped.
		setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, clearIcon, null);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {	
		// The super call applies intrinsic sizes, then bounds are forced to 50x50 for sides and
		// 100x100 for top and bottom, and setCompoundDrawables applies those bounds in place of
		// the intrinsic ones.
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		if(left!=null)		
			left.setBounds(0, 0, 50, 50);
		
		if(right!=null)
			right.setBounds(0, 0, 50, 50);
		if(top!=null)
			top.setBounds(0, 0, 100, 100);
		if(bottom!=null)
			bottom.setBounds(0, 0, 100, 100);
		setCompoundDrawables(left, top, right, bottom);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {

				// The hit area is the drawable column between the text area's right edge and the
				// inner right padding; with width 400, total right padding 70 and right padding
				// 10, x must lie in (330, 390).
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					// Emptying the text fires onTextChanged with length 0, which hides the icon
					// while focused.
					this.setText("");
				}
			}
		}

		// Always forwarded so normal cursor and selection handling still runs.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 * 
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		// Keeps the left, top and bottom drawables and only replaces the right one.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
