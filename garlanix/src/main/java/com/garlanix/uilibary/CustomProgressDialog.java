/*
 * Builds a centred, non-cancellable waiting dialog with an animated image, a message line and an
 * optional progress bar; its style, layout and view ids are looked up by name through UIResource.
 * The dialog, its context and the bar sit in static fields, so createDialog must run before any
 * setter, and the most recently created dialog is the one every instance method acts on.
 */
package com.garlanix.uilibary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanix.uilibary.helper.UIHelper;

public class CustomProgressDialog extends Dialog {
	private static Context mContext;
	
	public CustomProgressDialog(Context context) {
		super(context);
		mContext=context;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext=context;
	}

	private static CustomProgressDialog customProgressDialog = null;

	private static ProgressBar progBar;

	public static CustomProgressDialog createDialog(Context context) {
		mContext=context;
		customProgressDialog = new CustomProgressDialog(context,UIResource.getIdByName(context, "style", "CustomProgressDialog"));
		customProgressDialog.setContentView(UIResource.getIdByName(context, "layout", "progress_dialog_layout"));
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams p = customProgressDialog.getWindow().getAttributes();  
		customProgressDialog.getWindow().setAttributes(p);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setCancelable(false);
		// The bar stays hidden until setProgress is first called.
		progBar=((ProgressBar)customProgressDialog.findViewById(UIResource.getIdByName(context, "id", "file_progress")));
		progBar.setVisibility(View.GONE);
		return customProgressDialog;
	}

	/**
	 * Acts on the static dialog rather than on this one: it starts the frame animation behind the
	 * waiting image and sizes the image to 60 by 43 units scaled by UIHelper.computerScale.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (customProgressDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(UIResource.getIdByName(mContext, "id", "waitting_image"));
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
		imageView.getLayoutParams().width=UIHelper.computerScale(mContext, 60);
		imageView.getLayoutParams().height=UIHelper.computerScale(mContext,43);
	}
	
	/**
	 * Ignores its argument and only returns the static dialog for chaining.
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(UIResource.getIdByName(mContext, "id", "waitting_text"));

		// A layout without the text view leaves the message unset instead of failing.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
	
	public CustomProgressDialog setProgress(int max,int pos)
	{
		if (progBar != null) {
			progBar.setVisibility(View.VISIBLE);
			progBar.setMax(max);
			progBar.setProgress(pos);
		}
		return customProgressDialog;
	}
}
