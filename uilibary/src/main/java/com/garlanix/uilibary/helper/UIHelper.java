/*
 * Static helpers for UI code: short toasts, screen size and scale factors measured against a
 * 480x800 base screen, status bar height, font sizing over a view tree, and a tablet check based
 * on the physical diagonal. The scale helpers read the current orientation and divide the screen
 * width or height by the base side that matches it in that orientation. Dialog state lives in the
 * shared static mProgDialog. showProgDialog creates or reuses it, the progress and message setters
 * do nothing while it is null, and hideProgDialog dismisses it and clears it.
 */
package com.garlanix.uilibary.helper;

import java.lang.reflect.Field;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.uilibary.CustomProgressDialog;

public class UIHelper {

	public  static final int PAGE_SIZE = 20;
	/**
	 * The base screen is portrait 480x800, so in landscape the roles swap and width is measured
	 * against 800.
	 */
	public static  final float BASE_SCREEN_WIDTH = 480;
	public static  final float BASE_SCREEN_HEIGHT = 800;
	public static  final int BASE_TOP_ADV_HEIGHT = 260;
	public static  final int BASE_TOP_ADV_WIDTH = 480;
	public static  final int BASE_TOP_ADV_HEIGHT_LAND = 184;
	public static  final int BASE_TOP_ADV_WIDTH_LAND = 800;
	public static  final int BASE_LEFT_RIGHT_MARGIN = 10;
	public static  final int BASE_MARGIN = 5;
	public static  final int BASE_SMALL_BUTTON_LEFT_MARGIN = 20;
	public static  final int HOME_TOP_MARGIN = 30;

	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;


	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static int getScreenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);
		return dis.getWidth();
	}

	public static int getScreenHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);
		return dis.getHeight();	

	}

	public static int getScreenTopBarHeight(Context ctx) {
		int statusBarHeight = 0;
		try {
			// Reads the status bar height resource id by reflection on the platform's internal
			// dimen class. Any failure, such as a missing class or field, is caught and the method
			// returns 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = ctx.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static float getScreenWidthScale(Context ctx, int orient) {
		float 	rate = 0;
		if (orient == Configuration.ORIENTATION_PORTRAIT) {
			// For example, a 720-pixel-wide portrait screen gives 720 / 480 = 1.5, and a
			// 1280-pixel-wide landscape screen gives 1280 / 800 = 1.6.
			rate = getScreenWidth(ctx) / BASE_SCREEN_WIDTH;
		} else {
			rate = getScreenWidth(ctx) / BASE_SCREEN_HEIGHT;
		}
		
		return rate;
	}

	public static float getScreenHeightScale(Context ctx, int orient) {
		float rate = 0;
		int height = getScreenHeight(ctx);

		if (orient == Configuration.ORIENTATION_PORTRAIT) {
			rate = height / BASE_SCREEN_HEIGHT;

		} else {
			rate = height / BASE_SCREEN_WIDTH;
		}

		return rate;
	}


	/**
	 * Scales a value laid out for the base width to the current screen, and the cast truncates.
	 * For example, 100 on a 720-wide portrait screen becomes 150.
	 */
	public static int computerScale(Context ctx, int value) {
		int orentation = ctx.getResources().getConfiguration().orientation;
		float scale =  getScreenWidthScale(ctx, orentation);
		
		return (int)(value * scale);
	}
	
	public static int computerScaleForHeight(Context ctx, int value) {
		int orentation = ctx.getResources().getConfiguration().orientation;
		float scale =  getScreenHeightScale(ctx, orentation);
		
		return (int)(value * scale);
	}

	/**
	 * Shared by every screen that uses these helpers, and null whenever no dialog is shown.
	 */
	public static CustomProgressDialog mProgDialog;

	public static void showProgDialogProgress(int max, int pos) {
		if (mProgDialog != null) {
			mProgDialog.setProgress(max, pos);
		}
	}
	public static void showProgDialogMessage(String msg) {
		if (mProgDialog != null) {
			mProgDialog.setMessage(msg);
		}
	}

	public static void showProgDialog(Context context,String strmsg) {
		// An existing dialog is reused on its own screen; another screen gets a new one, as the
		// earlier screen and its window may be gone.
		if (mProgDialog == null || ((ContextWrapper) mProgDialog.getContext()).getBaseContext() != context) {
			mProgDialog = CustomProgressDialog.createDialog(context);
		}
		mProgDialog.show();
		mProgDialog.setMessage(strmsg);
	}

	public static void hideProgDialog() {
		if (mProgDialog != null) {
			mProgDialog.dismiss();
			// Clearing the field makes later progress and message calls no-ops until
			// showProgDialog runs again.
			mProgDialog = null;
		}
	}
	/**
	 * 根据屏幕缩放
	 * @param context
	 * @param vg
	 * @param step
	 */
	@SuppressWarnings("deprecation")
	public static void changeViewSize(Context context,ViewGroup vg, int step) {
		// Computed at each level of the recursion and applied to every text view directly in this
		// group.
		int adjustFontSize = adjustFontSize(context, 15);
		for (int i = 0; i < vg.getChildCount();i++) {
			View v = vg.getChildAt(i);
			// Buttons are tested before plain text views because a Button is also a TextView, so
			// buttons get two units more than other text.
			if (v instanceof ViewGroup) {
				changeViewSize(context, (ViewGroup)v, step);
			} else if (v instanceof Button) {
				((Button)v).setTextSize(adjustFontSize + 2);
			}  else if (v instanceof TextView) {
				((TextView)v).setTextSize(adjustFontSize);
			} 
		}
	}
	/**
	 * 字體大小調整
	 * @param context
	 * @param baseSize
	 * @return
	 */
	public static int adjustFontSize(Context context,int baseSize){
		
		// Scales the base size by the longer screen side against 320. For example, 15 * 800 / 320
		// = 37.5, which truncates to 37.
		int factSize = (int)(baseSize * ((getScreenWidth(context) > getScreenHeight(context)) ? getScreenWidth(context):getScreenHeight(context)) /320.0f);
		
		// The result never drops below 15, whatever the screen or base size.
		if (factSize < 15) {
			factSize = 15;
		}
		return factSize;
	}
	
	public static int getDensityDpi(WindowManager manager){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
	}
	public static boolean isPad(Context ctx){
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();  
		// 屏幕宽度  
		float screenWidth = display.getWidth();  
		// 屏幕高度  
		float screenHeight = display.getHeight();  
		DisplayMetrics dm = new DisplayMetrics();  
		display.getMetrics(dm);  
		// Pixels divided by dots per inch gives inches on each axis, and the diagonal follows by
		// Pythagoras. For example, 800 / 160 = 5 and 1280 / 160 = 8, so sqrt(25 + 64) ≈ 9.4, which
		// counts as a pad.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);  
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);  
		// 屏幕尺寸  
		double screenInches = Math.sqrt(x+y);  
		// 大于6尺寸则为Pad  
		if (screenInches >= 6.0) {  
		    return true;  
		}  
		return false;
	}
}
