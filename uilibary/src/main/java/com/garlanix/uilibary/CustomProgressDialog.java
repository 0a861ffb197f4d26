/*
 * Builds a centred progress dialog that cannot be cancelled, with an animated waiting image, a
 * message line and a progress bar that stays hidden until a progress value is set. createDialog
 * must run first. It stores the new dialog and its progress bar in static fields, and setMessage
 * and setProgress act on that stored dialog rather than on the instance they are called on. Each
 * createDialog call therefore redirects them to the newest dialog.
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

	private static CustomProgressDialog customProgressDialog = null;
	private Context mContext;
	private static ProgressBar progBar;

	public CustomProgressDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public static CustomProgressDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.progress_dialog_layout);
		// Gravity is written into the window's attribute object, and the same object is handed
		// back through setAttributes so the window applies it.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams p = customProgressDialog.getWindow()
				.getAttributes();
		customProgressDialog.getWindow().setAttributes(p);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setCancelable(false);
		progBar = (ProgressBar) customProgressDialog
				.findViewById(R.id.file_progress);
		// Hidden here and shown only by setProgress.
		progBar.setVisibility(View.GONE);
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) customProgressDialog
				.findViewById(R.id.waitting_image);
		imageView.getLayoutParams().width = UIHelper.computerScale(
				getContext(), 60);
		imageView.getLayoutParams().height = UIHelper.computerScale(
				getContext(), 43);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();

		imageView.getLayoutParams().width = UIHelper.computerScale(mContext, 60);
		imageView.getLayoutParams().height = UIHelper.computerScale(mContext,
				43);
	}

	/**
	 * Does not change the dialog; the title is ignored.
	 *
	 * @param strTitle
	 * @return the current dialog
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * Shows the given message in the dialog's text view, if present.
	 *
	 * @param strMessage
	 * @return the current dialog
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.waitting_text);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}

	public CustomProgressDialog setProgress(int max, int pos) {
		// The first call makes the bar visible; for example setProgress(100, 40) shows it 40
		// percent full.
		if (progBar != null) {
			progBar.setVisibility(View.VISIBLE);
			progBar.setMax(max);
			progBar.setProgress(pos);
		}

		return customProgressDialog;
	}

}
