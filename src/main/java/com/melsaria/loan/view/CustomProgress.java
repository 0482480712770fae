/*
 * Shows a small centred loading dialog with a frame-animated spinner and an optional message, all
 * built from resources looked up by name through MResource. show opens it only for an Activity
 * that is not finishing, and never twice.
 */
package com.melsaria.loan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaria.loan.MResource;

public class CustomProgress extends Dialog {
	private TextView txt;
	private Context mContext;

	public CustomProgress(Context context) {
		this(context, 0);
	}

	public CustomProgress(Context context, int theme) {
		// The theme argument is not used; the style always comes from the resource named
		// loan_custom_progress.
		super(context, MResource.getIdByName(context, "style","loan_custom_progress"));
		mContext = context;
		init();
	}

	private void init() {
		this.setContentView(MResource.getIdByName(mContext, "layout","loan_progress_custom"));
		this.setTitle("");
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims what lies behind the dialog to 20%.
		lp.dimAmount = 0.2f;
		this.getWindow().setAttributes(lp);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on focus loss as well as gain; the spinner view's background must be an
		// AnimationDrawable for this cast to succeed.
		ImageView imageView = findViewById(MResource.getIdByName(getContext(), "id","spinnerImageView"));
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		spinner.start();
	}

	public void setMessage(CharSequence message) {
		// An empty message hides the message view. A later non-empty message shows it again.
		if (message == null || message.length() == 0) {
			findViewById(MResource.getIdByName(mContext, "id","message")).setVisibility(View.GONE);
		} else {
			txt = findViewById(MResource.getIdByName(mContext, "id","message"));
			txt.setText(message);
			txt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		// A context that is not an Activity, or an Activity that is finishing, makes show do
		// nothing.
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		if (!isShowing()) {
			super.show();
		}
	}

}
