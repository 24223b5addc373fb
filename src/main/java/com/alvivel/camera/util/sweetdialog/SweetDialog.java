/*
 * Each setter fills a view from the dialog's layout, makes it visible and returns the dialog so
 * calls chain. Several names lead to the same setter, and the setTitle overrides send the
 * platform's title calls to the layout's title view, since the window's own title bar is removed.
 * Button clicks go through bind, and showProgress swaps the buttons for the spinner.
 */
package com.alvivel.camera.util.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvivel.camera.R;

/**
 * A small message dialog: a title, a message, an optional spinner and up to two buttons. A button
 * with a null listener dismisses the dialog; a listener decides itself.
 */
public class SweetDialog extends Dialog {

	public interface OnButtonClickListener {
		void onClick(SweetDialog sweetDialog);
	}

	private final TextView titleView;
	private final TextView contentView;
	private final ProgressBar progressBar;
	private final Button confirmButton;
	private final Button cancelButton;

	public SweetDialog(Context context) {
		super(context);
		// Must come before setContentView, because a window feature can only be requested before
		// content is added; the findViewById lookups below need that layout in place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sweet_dialog);
		titleView = (TextView) findViewById(R.id.sweet_title);
		contentView = (TextView) findViewById(R.id.sweet_content);
		progressBar = (ProgressBar) findViewById(R.id.sweet_progress);
		confirmButton = (Button) findViewById(R.id.sweet_confirm);
		cancelButton = (Button) findViewById(R.id.sweet_cancel);
	}

	public SweetDialog setTitleText(String text) {
		titleView.setText(text);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetDialog setTitleText(int resId) {
		return setTitleText(getContext().getString(resId));
	}

	public SweetDialog setTitleRes(int resId) {
		return setTitleText(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		// String.valueOf turns a null title into the text "null".
		setTitleText(String.valueOf(title));
	}

	@Override
	public void setTitle(int resId) {
		setTitleText(resId);
	}

	public SweetDialog setContentText(String text) {
		contentView.setText(text);
		contentView.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetDialog setContentText(int resId) {
		return setContentText(getContext().getString(resId));
	}

	public SweetDialog setMessageText(int resId) {
		return setContentText(resId);
	}

	public SweetDialog setMessage(String text) {
		return setContentText(text);
	}

	/**
	 * Same as setPositiveButton; both bind the confirm button.
	 */
	public SweetDialog setConfirmButton(int textId, OnButtonClickListener listener) {
		return bind(confirmButton, textId, listener);
	}

	public SweetDialog setPositiveButton(int textId, OnButtonClickListener listener) {
		return bind(confirmButton, textId, listener);
	}

	public SweetDialog setCancelButton(int textId, OnButtonClickListener listener) {
		return bind(cancelButton, textId, listener);
	}

	public SweetDialog setNegativeButton(int textId, OnButtonClickListener listener) {
		return bind(cancelButton, textId, listener);
	}

	/** Shows the spinner in place of the buttons. */
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Only hides the spinner; buttons hidden by showProgress stay gone until a set...Button call
	 * shows them again.
	 */
	public void stopProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Setting a button again replaces its text and click handler. A listener that wants the dialog
	 * closed has to call dismiss itself.
	 */
	private SweetDialog bind(Button button, int textId, final OnButtonClickListener listener) {
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dismiss();
				} else {
					listener.onClick(SweetDialog.this);
				}
			}
		});
		return this;
	}
}
