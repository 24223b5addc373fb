/*
 * Uses the right drawable slot as a password visibility toggle. The icon appears only while the
 * field is focused and non-empty, and releasing a touch over it switches between masked and plain
 * text and swaps the icon. initView keeps the layout's left drawable and clears the right one.
 * Focus and text changes go through setImageVisible, which saves the current right drawable before
 * hiding it so it can be shown again. setEyeIcons supplies the two icons and the starting mask
 * flag; until then both icons are null.
 */
package com.alvivel.camera.ui.login.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ImgEditText extends EditText implements TextWatcher {
	
	private Drawable leftDrawable = null;
	/**
	 * Last right drawable shown, kept so setImageVisible(true) can restore it after it was hidden.
	 */
	private Drawable rightDrawable = null;
	private boolean focused;
	private DrawableClickListener drawableClickListener;
	/**
	 * Tracks whether the text is currently masked; toggleMasking reads it to pick the next
	 * transformation and then flips it.
	 */
	private boolean passwordMasked;
	private Drawable visibleIcon = null;
	private Drawable hiddenIcon = null;

	public ImgEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ImgEditText(Context context) {
        this(context, null);
    }
	
	public ImgEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}
	
	private void initView(){
		Drawable[] origins=getCompoundDrawables();
		leftDrawable = origins[0];
		rightDrawable = origins[2];
	    // The right slot starts empty; it only appears once the field is focused and has text.
	    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		addTextChangedListener(this);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {	
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		if(left!=null)		
			left.setBounds(0, 0, 50, 50);
		
		if(right!=null)
			right.setBounds(0, 0, 50, 50);
		if(top!=null)
			top.setBounds(0, 0, 100, 100);
		if(bottom!=null)
			bottom.setBounds(0, 0, 100, 100);
		// Reapplies the forced 50x50 and 100x100 bounds in place of the intrinsic sizes set by the
		// super call.
		setCompoundDrawables(left, top, right, bottom);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The parameter shadows the field, so the explicit this is needed to store it.
		this.focused = focused;
		if(focused) 
			setImageVisible(getText().length() > 0);
		else
			setImageVisible(false);
			
	}

	protected void setImageVisible(boolean visible){
		// Saves whatever icon is showing before it may be removed, so a later visible call
		// restores the same eye icon that toggleMasking last set.
		if(getCompoundDrawables()[2]!=null)
			rightDrawable = getCompoundDrawables()[2];
		if(visible){
			// Top and bottom slots are always cleared here.
			setCompoundDrawables(getCompoundDrawables()[0], null, rightDrawable, null);
		}else{
			setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
		}
	}
	
	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		if (focused) {
			if(cs.length()>0){
				setImageVisible(true);
			}else{
				setImageVisible(false);
			} 
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(getCompoundDrawables()[2] != null){
				// Same hit test as the clear field: x must lie between the text area's right edge
				// and the inner right padding.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if(touchable){
					// A tap on the icon only toggles masking; the text is kept.
					toggleMasking();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	//callback listener
	public interface DrawableClickListener{} 
	
	public void setDrawableClick(DrawableClickListener listener) { 
			this.drawableClickListener = listener; 
	}
	
	public void setRightDrawable(Drawable drawable){
		rightDrawable = drawable;
		// Shows the new right drawable at once with 50x50 bounds, regardless of focus or text
		// length.
		setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
	}
	
	public boolean toggleMasking(){
		// Masked becomes plain text with visibleIcon, and plain becomes masked with hiddenIcon;
		// after setEyeIcons(true, ...) the first tap shows plain text and returns false.
		if (passwordMasked) {
			setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			setRightDrawable(visibleIcon);
		} else {
			setTransformationMethod(PasswordTransformationMethod.getInstance());
			setRightDrawable(hiddenIcon);
		}
		passwordMasked = !passwordMasked;
		postInvalidate();
		// 让光标始终处于最后位置
		CharSequence text = getText();
		if (text instanceof Spannable) {
			 Selection.setSelection((Spannable)text, text.length());
		}
		// Returns the new state: true means the text is now masked.
		return passwordMasked;
	}
	
	public void setEyeIcons(boolean passwordMasked, Drawable visibleIcon, Drawable hiddenIcon){
		// Only stores values; the caller must set the matching transformation method itself, as
		// the reset screens do right after this call.
		this.passwordMasked = passwordMasked;
		this.visibleIcon = visibleIcon;
		this.hiddenIcon = hiddenIcon;
	}
}
