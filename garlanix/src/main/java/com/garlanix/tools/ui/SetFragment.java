/*
 * Builds a three-page settings screen for the current device: one page to rename it, one to change
 * its password, and a music page for box devices. The music page covers input source, master, bass
 * and treble volume, automatic AUX switching and the UPlayer. The tab radio buttons and the
 * ViewPager stay in step through SetOnPageChangeListener. Device commands run through RouterHelper
 * on short-lived threads, which post message codes to mMsgHandle; the handler updates widgets on
 * the main thread and closes the progress dialog. A receiver registered in onCreateView and
 * unregistered in onDestroyView handles router connect and disconnect, and finishes name or
 * password changes recorded in AppContext for NFC sync.
 */
package com.garlanix.tools.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.bean.RouterInfo;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.widget.StringUtil;
import com.garlanix.tools.widget.VerticalSeekBarEx;
import com.garlanix.uilibary.helper.UIHelper;

import java.util.ArrayList;

/**
 * Lint is silenced because mMsgHandle is an anonymous Handler subclass, which holds a reference to
 * this fragment.
 */
@SuppressLint("HandlerLeak")
public class SetFragment extends Fragment {

	/**
	 * The hosting activity, set in onCreateView before initView runs; it is used for toasts,
	 * dialogs, scaling, starting activities and registering the receiver.
	 */
	private Context mContext;
	/**
	 * Kept only to inflate the AUX confirmation dialog when the AUX status image is tapped.
	 */
	private LayoutInflater mInflater;

	/**
	 * These three values are at once the pager positions, the indices into mViewList and the NFC
	 * sync type codes stored in AppContext.mSync2NFCType and read from the "modify_type" extra.
	 */
	public static final int SET_MODIFY_NAME = 0;
	public static final int SET_MODIFY_PASS = 1;
	public static final int SET_MUSIC = 2;

	/**
	 * A new dialog is built and stored here on each AUX tap made while automatic switching is off;
	 * its buttons dismiss whatever this field holds.
	 */
	private AlertDialog mPopupDialog;

	private EditText mModifyEdit;
	private Button mModifySureButton;
	private TextView mModifyMoreTip;
	private RadioButton mModifyNameButton;
	private RadioButton mModifyPassButton;
	private RadioButton mMusicSetButton;
	private RadioButton mWifiButton;
	private RadioButton mUDriverButton;
	private RadioButton mAuxButton;
	private ViewPager mViewPager;
	private Button mHighInc;
	private Button mHighAdd;

	private RelativeLayout mWifiStatusLayout;
	private RelativeLayout mUDriverStatusLayout;
	private RelativeLayout mAuxStatusLayout;
	private RelativeLayout mModifyInputLayout;
	private RelativeLayout mModifyPassInputLayout;

	private EditText mModifyPassEdit;
	private TextView mModifyPassMoreTip;
	private Button mModifyPassSureButton;
	private TextView mModifyTitle;
	private TextView mModifyPassTitle;
	private TextView mBoxVolumeTitle;
	private TextView mBassVolumeTitle;
	private TextView mHighVolumeTitle;
	private ImageView mUPlayerImage;
	private ImageView mAuxStatus;
	private ImageView mWifiStatus;

	private VerticalSeekBarEx mVolumeSeekBar;
	private VerticalSeekBarEx mHighVolumeSeekBar;
	private VerticalSeekBarEx mBassVolumeSeekBar;
	private Button mBassAdd;
	private Button mBassInc;
	private Button mBoxAdd;
	private Button mBoxInc;
	/**
	 * The three page views in pager order; the adapter reads this list directly, so its size is
	 * the page count.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * While true, a progress change on any volume bar sends no command. It is set in onCreateView
	 * and on entering the music page, and cleared by the 4105 handler once the bars hold the
	 * loaded values.
	 */
	private boolean mLoadInfo = false;

	/**
	 * Whether the next confirm tap goes through NFCConnectActivity instead of sending the change
	 * directly; the name page and password page toggles share it.
	 */
	private boolean mSyncNfc = false;

	private Button mSync2NFCButton;

	private Button mSyncPass2NFCButton;

	/**
	 * Filled by the background load from RouterHelper.getAutomaticSwitchAuxMode; the 4105 handler
	 * makes the AUX status image visible only when it is true.
	 */
	private boolean mIsSupportAuxAuto = false;

	/**
	 * Last page chosen in onPageSelected; it is used to leave the music page when the device turns
	 * out not to be a box.
	 */
	private int mCurPager = 0;

	/**
	 * The box input mode as last loaded or chosen (WIFI_MODE, UPLAY_MODE or AUX_MODE). Background
	 * threads write it; the AUX and player image taps read it to decide whether to act.
	 */
	private int mBoxMode = 0;

	/**
	 * These mode values go unchanged to RouterHelper.setBoxInputMode and are compared against what
	 * getBoxInputMode returns.
	 */
	private static final int WIFI_MODE = 0;
	
	private static final int UPLAY_MODE = 1;
	
	private static final int AUX_MODE = 2;

	/**
	 * Stores the given type in the argument bundle under the key "type", so it survives fragment
	 * re-creation.
	 */
	static SetFragment newInstance(String type) {
		SetFragment newFragment = new SetFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each tab button moves the pager to its page. When the page actually changes, onPageSelected
	 * does the page setup, so tapping a tab and swiping run the same code.
	 */
	public class SetOnClickListener implements OnClickListener {

		private int index = 0;

		public SetOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * One class serves all six plus and minus buttons, which are told apart by view id.
	 */
	public class SetVolumeOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only DEV_BOX devices accept volume steps. Each step moves the bar by one, and its
			// change listener then sends the new value.
			if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
				if (AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX) {
					// SeekBar.setProgress clamps to the bar's range, so a step past either end
					// leaves the bar unchanged and triggers no new command.
					if (v.getId() == R.id.bass_volume_add) {
						mBassVolumeSeekBar.setProgress(mBassVolumeSeekBar
								.getProgress() + 1);
					} else if (v.getId() == R.id.bass_volume_inc) {
						mBassVolumeSeekBar.setProgress(mBassVolumeSeekBar
								.getProgress() - 1);
					} else if (v.getId() == R.id.high_volume_add) {
						mHighVolumeSeekBar.setProgress(mHighVolumeSeekBar
								.getProgress() + 1);
					} else if (v.getId() == R.id.high_volume_inc) {
						mHighVolumeSeekBar.setProgress(mHighVolumeSeekBar
								.getProgress() - 1);
					} else if (v.getId() == R.id.box_volume_add) {
						mVolumeSeekBar.setProgress(mVolumeSeekBar
								.getProgress() + 1);
					} else if (v.getId() == R.id.box_volume_inc) {
						mVolumeSeekBar.setProgress(mVolumeSeekBar
								.getProgress() - 1);
					}
				} else {
					Toast.makeText(mContext, R.string.this_device_not_support_music, Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(mContext, R.string.not_found_device, Toast.LENGTH_SHORT).show();
			}
		}

	}

	public class SetOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.d("dd", "aa");
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Keeps the tab buttons, mCurPager and the NFC toggle in line with the visible page.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			// Selecting either modify page clears mSyncNfc and resets that page's toggle image, so
			// an NFC choice made on one page does not carry over to the other.
			case SET_MODIFY_NAME: {
				mSyncNfc = false;
				mCurPager = SET_MODIFY_NAME;
				mModifyNameButton.setChecked(true);
				mSync2NFCButton.setBackgroundResource(R.drawable.sync_2_nfc_normal);
			}
				break;
			case SET_MODIFY_PASS: {
				mCurPager = SET_MODIFY_PASS;
				mSyncNfc = false;
				mSyncPass2NFCButton.setBackgroundResource(R.drawable.sync_2_nfc_normal);
				mModifyPassButton.setChecked(true);
			}
				break;
			// For a box, mLoadInfo is raised before loading so the 4105 handler can set the bars
			// without sending them back. Another device type disables the tab and leaves the page.
			// With no device, the tab is still checked and only a toast is shown.
			case SET_MUSIC: {
				mCurPager = SET_MUSIC;
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
					if (AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX) {
						mMusicSetButton.setChecked(true);
						mLoadInfo = true;
						getBoxSetInfo();
					} else {
						mMusicSetButton.setBackgroundResource(R.drawable.sub_bar_btn_disable);
						mMusicSetButton.setEnabled(false);
						// Changing pages here triggers onPageSelected again for the password page,
						// which checks its tab and clears the NFC toggle.
						mViewPager.setCurrentItem(SET_MODIFY_PASS);
						Toast.makeText(mContext, R.string.this_device_not_support_music, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					mMusicSetButton.setChecked(true);
					Toast.makeText(mContext, R.string.not_found_device,
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
			}
		}
	}

	/**
	 * Both confirm buttons use this listener. A name must be 1 to 32 characters. A password must
	 * be 8 to 64 characters, and a 64-character one for which StringUtil.isAssicPassword returns
	 * true is refused. A valid value is sent at once, or left for the NFC flow when mSyncNfc is
	 * on.
	 */
	public class ModifyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null
					&& AppContext.mDeviceMgrHelper.getCurrentDevice()
							.getRouterInfo() != null) {
				if (v.getId() == R.id.modify_name_sure) {
					final String newName = mModifyEdit.getText().toString();
					// The empty case is checked first so it gets its own message: "" gives
					// input_newname, and a 33-character name gives the length error.
					if (newName.equals("")) {
						Toast.makeText(mContext, R.string.input_newname,
								Toast.LENGTH_SHORT).show();
					} else if (newName.length() >= 1 && newName.length() <= 32) {
						// The pending NFC sync is recorded before choosing a path. The NFC
						// broadcast handler later accepts only data that matches this type and
						// value. The 4100 handler clears the flag.
						AppContext.mSync2NFC = true;
						AppContext.mSync2NFCType = SET_MODIFY_NAME;
						AppContext.mSync2NFCData = newName;
						if (mSyncNfc) {
							Intent i = new Intent(mContext, NFCConnectActivity.class);
							mContext.startActivity(i);
						} else {
							// The current password goes along so the 4100 handler can reconnect
							// using the new name with the unchanged password.
							modifyName(
									newName,
									AppContext.mDeviceMgrHelper
											.getCurrentDevice().getRouterInfo()
											.getPassword());
						}
					} else {
						Toast.makeText(mContext,
								R.string.input_newname_length_error,
								Toast.LENGTH_SHORT).show();
					}
				} else if (v.getId() == R.id.modify_pass_sure) {
					final String newPassword = mModifyPassEdit.getText()
							.toString();
					if (newPassword.equals("")) {
						Toast.makeText(mContext, R.string.input_newpassword,
								Toast.LENGTH_SHORT).show();
					} else if (newPassword.length() >= 8 && newPassword.length() <= 64) {
						// The isAssicPassword test applies only at exactly 64 characters; lengths
						// from 8 to 63 skip it.
						if(newPassword.length() == 64 && StringUtil.isAssicPassword(newPassword)){
							Toast.makeText(mContext,
									R.string.input_newpassword_assic_error,
									Toast.LENGTH_SHORT).show();
						}else{
							AppContext.mSync2NFC = true;
							AppContext.mSync2NFCType = SET_MODIFY_PASS;
							AppContext.mSync2NFCData = newPassword;
							if (mSyncNfc) {
								Intent i = new Intent(mContext, NFCConnectActivity.class);
								mContext.startActivity(i);
							} else {
								// The current SSID goes along so the 4100 handler can reconnect to
								// the same network with the new password.
								modifyPassowrd(newPassword,
										AppContext.mDeviceMgrHelper
												.getCurrentDevice().getRouterInfo()
												.getSSID());
							}
						}
					} else {
						Toast.makeText(mContext,
								R.string.input_newpassword_length_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(mContext, R.string.not_found_device,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * mContext must be set before initView, which needs it for scaling and toasts. mLoadInfo
	 * starts true, so no volume command goes out until the 4105 handler has filled the bars.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_layout, container, false);
		mLoadInfo = true;
		mContext = getActivity();
		initView(view, inflater);
		mInflater = inflater;
		// Registered on the activity context; onDestroyView unregisters it, so each created view
		// has exactly one registration.
		registerMessage();
		return view;
	}

	/**
	 * Decodes the resource at its own size, then makes a filtered copy scaled to exactly dstWidth
	 * by dstHeight pixels; the drawable wraps the scaled copy.
	 */
	public BitmapDrawable getNewDrawable(Context context , int restId , int dstWidth , int dstHeight){
		Bitmap bmp = Bitmap.createScaledBitmap(
	        BitmapFactory.decodeResource(context.getResources(),restId), dstWidth,dstHeight,true);
	    return new BitmapDrawable(bmp);
	}
	
	/**
	 * Wires the tabs and the three pages, attaches listeners, and then sets sizes and margins
	 * through UIHelper. NewApi is suppressed because of the AlertDialog.Builder constructor that
	 * takes a theme.
	 */
	@SuppressLint("NewApi")
	public void initView(View view, LayoutInflater inflater) {
		mViewPager = (ViewPager) view.findViewById(R.id.set_pager);
		mModifyNameButton = (RadioButton) view.findViewById(R.id.modify_name_menu);
		mModifyPassButton = (RadioButton) view.findViewById(R.id.modify_pass_menu);
		mMusicSetButton = (RadioButton) view.findViewById(R.id.music_set_menu);

		// Each tab gets a third of the screen width; for example, a 1080 px wide screen gives 360
		// px per tab.
		mModifyNameButton.setChecked(true);
		mModifyNameButton.setOnClickListener(new SetOnClickListener(SET_MODIFY_NAME));
		mModifyPassButton.setOnClickListener(new SetOnClickListener(SET_MODIFY_PASS));
		mMusicSetButton.setOnClickListener(new SetOnClickListener(SET_MUSIC));
		mModifyNameButton.setPadding(0, UIHelper.computerScale(mContext, 30), 0, 0);
		mModifyPassButton.setPadding(0, UIHelper.computerScale(mContext, 30), 0,
				0);
		mMusicSetButton.setPadding(0, UIHelper.computerScale(mContext, 30), 0, 0);
		mModifyNameButton.getLayoutParams().height = UIHelper.computerScale(mContext, 152);
		mModifyNameButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		mModifyPassButton.getLayoutParams().height = UIHelper.computerScale(mContext, 152);
		mModifyPassButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		mMusicSetButton.getLayoutParams().height = UIHelper.computerScale(mContext, 152);
		mMusicSetButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;

		// The inflation order must match SET_MODIFY_NAME, SET_MODIFY_PASS and SET_MUSIC, because
		// those constants serve both as pager positions and as indices into mViewList.
		// A view created again (back from the back stack) starts from three fresh pages.
		mViewList.clear();
		mViewList.add(inflater.inflate(R.layout.modify_name_layout, null));
		mViewList.add(inflater.inflate(R.layout.modify_pass_layout, null));
		mViewList.add(inflater.inflate(R.layout.music_set_layout, null));

		// The adapter is attached only after mViewList holds all three pages, since getCount reads
		// the list size.
		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new SetOnPageChangeListener());

		mModifyTitle = (TextView) mViewList.get(SET_MODIFY_NAME).findViewById(R.id.modify_title);
		mModifyEdit = (EditText) mViewList.get(SET_MODIFY_NAME).findViewById(R.id.modify_name_edit);
		mModifySureButton = (Button) mViewList.get(SET_MODIFY_NAME).findViewById(R.id.modify_name_sure);
		mModifyMoreTip = (TextView) mViewList.get(SET_MODIFY_NAME).findViewById(R.id.more_set_tip);
		mModifyInputLayout = (RelativeLayout) mViewList.get(SET_MODIFY_NAME).findViewById(R.id.modify_name_input_layout);
		mModifySureButton.setOnClickListener(new ModifyOnClickListener());
		
		mSync2NFCButton = (Button) mViewList.get(SET_MODIFY_NAME).findViewById(R.id.modify_name_sync_nfc);
		// Tapping flips mSyncNfc and switches the button between its selected and normal images;
		// the password page's toggle below works the same way.
		mSync2NFCButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSyncNfc){
					mSync2NFCButton.setBackgroundResource(R.drawable.sync_2_nfc_selected);
					mSyncNfc = true;
				}else{
					mSync2NFCButton.setBackgroundResource(R.drawable.sync_2_nfc_normal);
					mSyncNfc = false;
				}
			}
		});

		mModifyPassTitle = (TextView) mViewList.get(SET_MODIFY_PASS).findViewById(R.id.modify_pass_title);
		mModifyPassEdit = (EditText) mViewList.get(SET_MODIFY_PASS).findViewById(R.id.modify_pass_edit);
		mModifyPassSureButton = (Button) mViewList.get(SET_MODIFY_PASS).findViewById(R.id.modify_pass_sure);
		mModifyPassMoreTip = (TextView) mViewList.get(SET_MODIFY_PASS).findViewById(R.id.more_set_tip);
		mModifyPassInputLayout = (RelativeLayout) mViewList.get(SET_MODIFY_PASS).findViewById(R.id.modify_pass_input_layout);
		mSyncPass2NFCButton = (Button) mViewList.get(SET_MODIFY_PASS).findViewById(R.id.modify_pass_sync_nfc);
		// With NFC unavailable, both toggles are hidden, so mSyncNfc cannot be switched on and
		// confirms always send directly.
		if(!AppContext.mNFCIsEnable){
			mSyncPass2NFCButton.setVisibility(View.GONE);
			mSync2NFCButton.setVisibility(View.GONE);
		}
		mSyncPass2NFCButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSyncNfc){
					mSyncPass2NFCButton.setBackgroundResource(R.drawable.sync_2_nfc_selected);
					mSyncNfc = true;
				}else{
					mSyncPass2NFCButton.setBackgroundResource(R.drawable.sync_2_nfc_normal);
					mSyncNfc = false;
				}
			}
		});
		mModifyPassSureButton.setOnClickListener(new ModifyOnClickListener());

		// The music page widgets are looked up in the third page view, which is not yet attached
		// to the fragment's own view.
		mWifiButton = (RadioButton) mViewList.get(SET_MUSIC).findViewById(R.id.music_set_wifi_volume_menu);
		mUDriverButton = (RadioButton) mViewList.get(SET_MUSIC).findViewById(R.id.music_set_udriver_volume_menu);
		mAuxButton = (RadioButton) mViewList.get(SET_MUSIC).findViewById(R.id.music_set_aux_volume_menu);
		mWifiStatusLayout = (RelativeLayout) mViewList.get(SET_MUSIC).findViewById(R.id.box_wifi_status_image_layout);
		mUDriverStatusLayout = (RelativeLayout) mViewList.get(SET_MUSIC).findViewById(R.id.box_udriver_status_image_layout);
		mAuxStatusLayout = (RelativeLayout) mViewList.get(SET_MUSIC).findViewById(R.id.box_aux_status_image_layout);

		mBassAdd = (Button) mViewList.get(SET_MUSIC).findViewById(R.id.bass_volume_add);
		mBassInc = (Button) mViewList.get(SET_MUSIC).findViewById(R.id.bass_volume_inc);
		mHighAdd = (Button) mViewList.get(SET_MUSIC).findViewById(R.id.high_volume_add);
		mHighInc = (Button) mViewList.get(SET_MUSIC).findViewById(R.id.high_volume_inc);
		mBoxAdd = (Button) mViewList.get(SET_MUSIC).findViewById(R.id.box_volume_add);
		mBoxInc = (Button) mViewList.get(SET_MUSIC).findViewById(R.id.box_volume_inc);
		mVolumeSeekBar = (VerticalSeekBarEx) mViewList.get(SET_MUSIC).findViewById(R.id.box_volume_progressbar);
		mHighVolumeSeekBar = (VerticalSeekBarEx) mViewList.get(SET_MUSIC).findViewById(R.id.hight_volume_progressbar);
		mBassVolumeSeekBar = (VerticalSeekBarEx) mViewList.get(SET_MUSIC).findViewById(R.id.bass_volume_progressbar);
		mBoxVolumeTitle = (TextView) mViewList.get(SET_MUSIC).findViewById(R.id.box_volume_title);
		mBassVolumeTitle = (TextView) mViewList.get(SET_MUSIC).findViewById(R.id.bass_volume_title);
		mHighVolumeTitle = (TextView) mViewList.get(SET_MUSIC).findViewById(R.id.high_volume_title);
		mUPlayerImage = (ImageView) mViewList.get(SET_MUSIC).findViewById(R.id.box_udriver_status_image);
		mAuxStatus = (ImageView) mViewList.get(SET_MUSIC).findViewById(R.id.box_aux_status_image);
		mWifiStatus = (ImageView) mViewList.get(SET_MUSIC).findViewById(R.id.box_wifi_status_image);
		mUPlayerImage.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		mAuxStatus.getLayoutParams().width = UIHelper.computerScale(mContext, 64);
		mWifiStatus.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		mAuxStatus.getLayoutParams().height = UIHelper.computerScale(mContext, 32);
		mWifiStatusLayout.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		mUDriverStatusLayout.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		mAuxStatusLayout.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		mWifiButton.getLayoutParams().height =UIHelper.computerScale(mContext, 77);
		mUDriverButton.getLayoutParams().height = UIHelper.computerScale(mContext, 77);
		mAuxButton.getLayoutParams().height = UIHelper.computerScale(mContext, 77);

		mAuxStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tap only acts in AUX_MODE on a DEV_BOX device. Otherwise it is ignored.
				if(mBoxMode != AUX_MODE || AppContext.mDeviceMgrHelper.getCurrentDevice() == null || AppContext.mDeviceMgrHelper.getCurrentDevice().getType() != DeviceInfo.DEV_BOX){
					return;
				}
				// A status of 0 opens a dialog offering to turn automatic switching on. Any other
				// value turns it off at once: the image shows off and 0 is sent.
				int status = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getAutoSwitchAuxMode();
				if (status == 0) {
					View layout = mInflater.inflate(R.layout.popup_dialog_layout,null);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.NoBorderDialog);
					builder.setCancelable(false);
					mPopupDialog = builder.create();
					mPopupDialog.setView(layout , 0 , 0 , 0 , 0);
					TextView info = (TextView) layout.findViewById(R.id.popup_dialog_info);
					TextView title = (TextView) layout.findViewById(R.id.popup_dialog_title);
					title.setText(R.string.open_auto_aux_mode); 
					info.setText(R.string.open_auto_aux_mode_prompt);
					RelativeLayout cancel = (RelativeLayout) layout.findViewById(R.id.popup_dialog_cancel_layout);
					RelativeLayout sure = (RelativeLayout) layout.findViewById(R.id.popup_dialog_sure_layout);
					cancel.getLayoutParams().height = UIHelper.computerScale(mContext, 60);
					sure.getLayoutParams().height = UIHelper.computerScale(mContext, 60);
					// The window attributes are edited in place before show, so the dialog opens
					// at the scaled height and width.
					WindowManager.LayoutParams lp = mPopupDialog.getWindow().getAttributes();
					lp.height = UIHelper.computerScale(mContext, 370);
					lp.width = UIHelper.computerScale(mContext, 172);
					LayoutParams rlp = (LayoutParams) title.getLayoutParams();
					int margin = UIHelper.computerScale(mContext, 15);
					rlp.setMargins(0, margin, 0, margin);
					LayoutParams rlp1 = (LayoutParams) info.getLayoutParams();
					margin = UIHelper.computerScale(mContext, 15);
					rlp1.setMargins(margin, 0, margin, margin);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mPopupDialog.dismiss();
						}
					});
					sure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The image changes immediately, and the command to turn automatic
							// switching on runs on its own thread, off the main thread.
							setAuxStatusBackground(1);
							mPopupDialog.dismiss();
							new Thread(new Runnable() {
								@Override
								public void run() {
									RouterHelper
											.setAutomaticSwitchAuxMode(1);
								}
							}).start();
						}
					});
					mPopupDialog.show();
				} else {
					setAuxStatusBackground(0);
					new Thread(new Runnable() {
						@Override
						public void run() {
							RouterHelper.setAutomaticSwitchAuxMode(0);
						}
					}).start();
				}
			}
		});
		mUPlayerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// This tap only acts in UPLAY_MODE on a DEV_BOX device.
				if(mBoxMode != UPLAY_MODE || AppContext.mDeviceMgrHelper.getCurrentDevice() == null || AppContext.mDeviceMgrHelper.getCurrentDevice().getType() != DeviceInfo.DEV_BOX){
					return;
				}
				// Status 0 is the playing state, matching the image in updateUPlayStatus. Tapping
				// then sends stop and records status 1 with pause true. Tapping at status 1
				// records status 0 with pause cleared after the commands run. Both paths post
				// 65539 to refresh the image and close the progress dialog.
				if (AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlayerStatus() == 0) {
							UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
							new Thread(new Runnable() {
								@Override
								public void run() {
									RouterHelper.sendStopPlayCmd2UPlayer();
									AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setPlayerStatus(1);
									AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setPlayerPause(true);
									mMsgHandle.sendEmptyMessage(65539);
								}
							}).start();
				} else if (AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlayerStatus() == 1) {
						   UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
							new Thread(new Runnable() {
								@Override
								public void run() {
									// With the pause flag set, the flag is cleared and
									// sendStopPlayCmd2UPlayer is sent. Otherwise the status is
									// fetched and sendPlayCmd2UPlayer is sent.
									if (AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlayerPause()) {
										AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setPlayerPause(false);
										RouterHelper.sendStopPlayCmd2UPlayer();
									} else {
										RouterHelper.getUPlayerStatus();
										RouterHelper.sendPlayCmd2UPlayer();
									}
									AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setPlayerStatus(0);
									AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setPlayerPause(false);
									mMsgHandle.sendEmptyMessage(65539);
								}
							}).start();
				}
			}
		});

		// Thumbs are rebuilt from scaled bitmaps only for densities up to 160 and up to 240 dpi,
		// each with its own height and offset. Higher densities keep the thumbs given in the
		// layout.
		int dpi = AppContext.getScreenDesityDpi(mContext);
		if (dpi <= 160) {
			int width = UIHelper.computerScale(mContext, 24);
			int height = UIHelper.computerScale(mContext, 80);
			Drawable drawable = getNewDrawable(mContext , R.drawable.light_slide_button , width , height);
			mVolumeSeekBar.setThumb(drawable);
			mVolumeSeekBar.setThumbOffset(UIHelper.computerScale(mContext, 4));
			
			width = UIHelper.computerScale(mContext, 30);
			height = UIHelper.computerScale(mContext, 80);
			drawable = getNewDrawable(mContext , R.drawable.light_slide_bass_high_button , width , height);
			mHighVolumeSeekBar.setThumb(drawable);
			mHighVolumeSeekBar.setThumbOffset(UIHelper.computerScale(mContext, 5));
			
			// The bass bar gets its own copy of the treble bar's thumb, as a thumb keeps the
			// bounds of its bar.
			mBassVolumeSeekBar.setThumb(getNewDrawable(mContext , R.drawable.light_slide_bass_high_button , width , height));
			mBassVolumeSeekBar.setThumbOffset(UIHelper.computerScale(mContext, 5));
		} else if (dpi <= 240) {
			int width = UIHelper.computerScale(mContext, 24);
			int height = UIHelper.computerScale(mContext, 85);
			Drawable drawable = getNewDrawable(mContext , R.drawable.light_slide_button , width , height);
			mVolumeSeekBar.setThumb(drawable);
			mVolumeSeekBar.setThumbOffset(UIHelper.computerScale(mContext, 6));
			
			width = UIHelper.computerScale(mContext, 30);
			height = UIHelper.computerScale(mContext, 85);
			drawable = getNewDrawable(mContext , R.drawable.light_slide_bass_high_button , width , height);
			mHighVolumeSeekBar.setThumb(drawable);
			mHighVolumeSeekBar.setThumbOffset(UIHelper.computerScale(mContext, 5));
			
			mBassVolumeSeekBar.setThumb(getNewDrawable(mContext , R.drawable.light_slide_bass_high_button , width , height));
			mBassVolumeSeekBar.setThumbOffset(UIHelper.computerScale(mContext, 5));
		}
		
		// Must run before the listeners are attached; it swaps only drawables and keeps the bars'
		// current fill.
		initSeekBar(mVolumeSeekBar);
		initSeekBar(mHighVolumeSeekBar);
		initSeekBar(mBassVolumeSeekBar);

		mBassAdd.setOnClickListener(new SetVolumeOnClickListener());
		mBassInc.setOnClickListener(new SetVolumeOnClickListener());
		mHighAdd.setOnClickListener(new SetVolumeOnClickListener());
		mHighInc.setOnClickListener(new SetVolumeOnClickListener());
		mBoxAdd.setOnClickListener(new SetVolumeOnClickListener());
		mBoxInc.setOnClickListener(new SetVolumeOnClickListener());
		// The index given to each listener is the type passed to RouterHelper.setVolumeForBox: 0
		// for bass, 1 for treble, 2 for the master volume.
		mBassVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarVolumeChangeListener(
				0));
		mHighVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarVolumeChangeListener(
				1));
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarVolumeChangeListener(
				2));
		// Wi-Fi input shows as checked until the 4105 handler reports the real mode.
		mWifiButton.setChecked(true);
		mWifiButton.setOnClickListener(new SetBoxInputModeOnClickListener(
				WIFI_MODE));
		mUDriverButton.setOnClickListener(new SetBoxInputModeOnClickListener(
				UPLAY_MODE));
		mAuxButton.setOnClickListener(new SetBoxInputModeOnClickListener(
				AUX_MODE));

		// The input, button and title widths are the screen width minus a scaled margin on each
		// side; for example, a 720 px screen with a 35 px margin gives 650 px.
		int margin = UIHelper.computerScale(mContext, 35);
		int topBottomMargin = UIHelper.computerScale(mContext, 10);
		int edit_width = UIHelper.getScreenWidth(mContext) - margin * 2;

		LayoutParams lp = (LayoutParams) mModifyInputLayout.getLayoutParams();
		lp.setMargins(margin, margin, margin, topBottomMargin);

		LayoutParams lp1 = (LayoutParams) mModifyPassInputLayout.getLayoutParams();
		lp1.width = edit_width;
		lp1.setMargins(margin, margin, margin, topBottomMargin);

		LayoutParams lp2 = (LayoutParams) mModifyEdit.getLayoutParams();
		lp2.width = edit_width;
		lp2.height = UIHelper.computerScale(mContext, 64);
		lp2.setMargins(margin, 0, margin, topBottomMargin);

		LayoutParams lp3 = (LayoutParams) mModifyTitle.getLayoutParams();
		lp3.width = edit_width;
		lp3.setMargins(margin, topBottomMargin, margin, topBottomMargin);

		LayoutParams lp4 = (LayoutParams) mModifySureButton.getLayoutParams();
		lp4.width = edit_width;
		lp4.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		lp4.height = UIHelper.computerScale(mContext, 60);

		LayoutParams lp5 = (LayoutParams) mModifyMoreTip.getLayoutParams();
		lp5.width = edit_width;
		lp5.setMargins(margin, margin * 3, margin, margin);

		LayoutParams lp6 = (LayoutParams) mModifyPassTitle.getLayoutParams();
		lp6.width = edit_width;
		lp6.setMargins(margin, topBottomMargin, margin, topBottomMargin);

		LayoutParams lp7 = (LayoutParams) mModifyPassEdit.getLayoutParams();
		lp7.width = edit_width;
		lp7.height = UIHelper.computerScale(mContext, 64);
		lp7.setMargins(margin, 0, margin, topBottomMargin);
		
		LayoutParams lp8 = (LayoutParams) mModifyPassSureButton.getLayoutParams();
		lp8.width = edit_width;
		lp8.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		lp8.height = UIHelper.computerScale(mContext, 60);
		
		LayoutParams lp9 = (LayoutParams) mSync2NFCButton.getLayoutParams();
		lp9.width = edit_width;
		lp9.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		lp9.height = UIHelper.computerScale(mContext, 60);
		
		LayoutParams lp10 = (LayoutParams) mSyncPass2NFCButton.getLayoutParams();
		lp10.width = edit_width;
		lp10.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		lp10.height = UIHelper.computerScale(mContext, 60);

		LayoutParams lp11 = (LayoutParams) mModifyPassMoreTip.getLayoutParams();
		lp11.width = edit_width;
		lp11.setMargins(margin, margin * 3, margin, topBottomMargin);

		LayoutParams lp12 = (LayoutParams) mVolumeSeekBar.getLayoutParams();
		lp12.height = UIHelper.computerScale(mContext, 240);
		lp12.width = UIHelper.computerScale(mContext, 86);
		LayoutParams lp13 = (LayoutParams) mBassVolumeSeekBar.getLayoutParams();
		lp13.height = UIHelper.computerScale(mContext, 240);
		lp13.width = UIHelper.computerScale(mContext, 86);
		mBassVolumeSeekBar.setMinimumHeight(lp13.width);
		LayoutParams lp14 = (LayoutParams) mHighVolumeSeekBar.getLayoutParams();
		lp14.height = UIHelper.computerScale(mContext, 240);
		lp14.width = UIHelper.computerScale(mContext, 86);
		mHighVolumeSeekBar.setMinimumHeight(lp14.width);

		LayoutParams lp15 = (LayoutParams) mBassAdd.getLayoutParams();
		lp15.height = UIHelper.computerScale(mContext, 38);
		lp15.width = UIHelper.computerScale(mContext, 38);
		lp15.setMargins(0, UIHelper.computerScale(mContext, 14), 0, 0);
		LayoutParams lp16 = (LayoutParams) mBassInc.getLayoutParams();
		lp16.height = UIHelper.computerScale(mContext, 38);
		lp16.width = UIHelper.computerScale(mContext, 38);

		LayoutParams lp17 = (LayoutParams) mBoxAdd.getLayoutParams();
		lp17.height = UIHelper.computerScale(mContext, 38);
		lp17.width = UIHelper.computerScale(mContext, 38);
		lp17.setMargins(0, UIHelper.computerScale(mContext, 14), 0, 0);
		LayoutParams lp18 = (LayoutParams) mBoxInc.getLayoutParams();
		lp18.height = UIHelper.computerScale(mContext, 38);
		lp18.width = UIHelper.computerScale(mContext, 38);

		LayoutParams lp19 = (LayoutParams) mHighAdd.getLayoutParams();
		lp19.height = UIHelper.computerScale(mContext, 38);
		lp19.width = UIHelper.computerScale(mContext, 38);
		lp19.setMargins(0, UIHelper.computerScale(mContext, 14), 0, 0);
		LayoutParams lp20 = (LayoutParams) mHighInc.getLayoutParams();
		lp20.height = UIHelper.computerScale(mContext, 38);
		lp20.width = UIHelper.computerScale(mContext, 38);

		LayoutParams lp21 = (LayoutParams) mBoxVolumeTitle.getLayoutParams();
		lp21.setMargins(0, 0, 0, UIHelper.computerScale(mContext, 14));
		LayoutParams lp22 = (LayoutParams) mBassVolumeTitle.getLayoutParams();
		lp22.setMargins(0, 0, 0, UIHelper.computerScale(mContext, 14));
		LayoutParams lp23 = (LayoutParams) mHighVolumeTitle.getLayoutParams();
		lp23.setMargins(0, 0, 0, UIHelper.computerScale(mContext, 14));

		// UIHelper.changeViewSize gets a step chosen by density: 8 below 240 dpi, 4 from 240 to
		// 319, and 3 at 320 and above. The root and each page view get their own pass, because the
		// pages were inflated separately.
		if (AppContext.getScreenDesityDpi(mContext) < 240) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 8);
			for (int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext,
						(ViewGroup) mViewList.get(i), 8);
			}
		} else if (AppContext.getScreenDesityDpi(mContext) >= 240
				&& AppContext.getScreenDesityDpi(mContext) < 320) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 4);
			for (int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i),
						4);
			}
		} else if (AppContext.getScreenDesityDpi(mContext) >= 320
				&& AppContext.getScreenDesityDpi(mContext) < 480) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 3);
			for (int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i),
						3);
			}
		} else if (AppContext.getScreenDesityDpi(mContext) >= 480) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 3);
			for (int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i),
						3);
			}
		}

		// The four title and tip texts get a size from UIHelper.adjustFontSize, applied after the
		// density pass above.
		mModifyTitle.setTextSize(UIHelper.adjustFontSize(mContext, 3));
		mModifyMoreTip.setTextSize(UIHelper.adjustFontSize(mContext, 3));
		mModifyPassTitle.setTextSize(UIHelper.adjustFontSize(mContext, 3));
		mModifyPassMoreTip.setTextSize(UIHelper.adjustFontSize(mContext, 3));

		// Same music-tab rule as the router-connected broadcast. With no current device, the tab
		// is left enabled and untouched.
		if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null){
			if (AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX) {
				mMusicSetButton.setBackgroundResource(R.drawable.sub_bar_button_selector);
				mMusicSetButton.setEnabled(true);
			}else{
				mMusicSetButton.setBackgroundResource(R.drawable.sub_bar_btn_disable);
				mMusicSetButton.setEnabled(false);
				if(mCurPager == SET_MUSIC){
					mCurPager = SET_MODIFY_NAME;
					mModifyNameButton.setChecked(true);
					mViewPager.setCurrentItem(SET_MODIFY_NAME);
				}
			}
		}
	}

	/**
	 * Status 0 shows the playing image, and any other value, -1 included, shows the idle image.
	 */
	public void updateUPlayStatus() {
		if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null
				&& AppContext.mDeviceMgrHelper.getCurrentDevice()
						.getRouterInfo() != null) {
			if (AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo()
					.getPlayerStatus() == 0) {
				mUPlayerImage.setImageResource(R.drawable.uplayer_status_playing);
			} else {
				mUPlayerImage.setImageResource(R.drawable.uplayer_status_idel);
			}
		} else {
			Toast.makeText(mContext, R.string.not_found_device,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One thread runs the four RouterHelper calls in order, then posts 4105 with the input mode in
	 * arg1. The handler reads the volumes and the automatic AUX state from the current device's
	 * RouterInfo, not from return values.
	 */
	public void getBoxSetInfo() {
		UIHelper.showProgDialog(mContext, getString(R.string.reading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				int mode = RouterHelper.getBoxInputMode();
				RouterHelper.getVolumeForBox();
				RouterHelper.getUPlayerStatus();
				mIsSupportAuxAuto = RouterHelper
						.getAutomaticSwitchAuxMode();
				Message msg = new Message();
				msg.what = 4105;
				msg.arg1 = mode;
				// mBoxMode is written here on the background thread, before the handler updates
				// the radio buttons.
				mBoxMode = mode; 
				mMsgHandle.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 1 shows automatic AUX on and 0 shows it off; any other value leaves the image as it was.
	 */
	public void setAuxStatusBackground(int type) {
		if (type == 1) {
			mAuxStatus.setImageResource(R.drawable.aux_automatic_on);
		} else if (type == 0) {
			mAuxStatus.setImageResource(R.drawable.aux_automatic_off);
		}
	}

	// 4100: modify finished, 4105: box info loaded, 65539: refresh player status, 4104: modify started
	public Handler mMsgHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each code except 4104 falls through to hideProgDialog at the end, including codes
			// not listed. 4104 returns early so its dialog stays open until the 4100 that follows.
			if (msg.what == 4100) {
				Toast.makeText(mContext, R.string.operator_complete_reconnect_dev,
						Toast.LENGTH_SHORT).show();
				if (msg.obj != null) {
					// The payload is the pair of network name and password, kept apart because
					// either may hold a ":".
					String[] data = (String[]) msg.obj;
					String pass = "";
					// A one-element array reconnects with an empty password; a two-element one
					// uses its second entry.
					if (data.length == 2) {
						pass = data[1];
					}
					Log.d("debug", "auto connect wifi:" + data[0]);
					AppContext.connect2WIFI(data[0], pass);

				}
				AppContext.mSync2NFC = false;
			} else if (msg.what == 4105) {
				// A mode outside the three known values leaves every input button as it was.
				if (msg.arg1 == WIFI_MODE) {
					mWifiButton.setChecked(true);
				} else if (msg.arg1 == UPLAY_MODE) {
					mUDriverButton.setChecked(true);
				} else if (msg.arg1 == AUX_MODE) {
					mAuxButton.setChecked(true);
				}
				if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null){
				    RouterInfo router = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo();
				    mVolumeSeekBar.setProgress(router.getVolume());
				    // Bass and treble are stored one higher than the bar position, with 0 kept at
				    // 0: stored 5 becomes progress 4, and both 1 and 0 become 0. These setProgress
				    // calls reach SeekBarVolumeChangeListener, but mLoadInfo is still true, so
				    // nothing is sent.
				    mBassVolumeSeekBar.setProgress(router.getBassVolume()==0?0:router.getBassVolume()-1);
				    mHighVolumeSeekBar.setProgress(router.getHighVolume()==0?0:router.getHighVolume()-1);
				    if (mIsSupportAuxAuto) {
					   mAuxStatus.setVisibility(View.VISIBLE);
				    }
				    setAuxStatusBackground(router.getAutoSwitchAuxMode());
				}
				updateUPlayStatus();
				// Cleared only after every bar is set, so user changes from now on are sent to the
				// box.
				mLoadInfo = false;
			} else if (msg.what == 65539) {
				updateUPlayStatus();
			} else if (msg.what == 4104) {
				UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
				return;
			}
			UIHelper.hideProgDialog();
		}
	};

	/**
	 * Router connect re-evaluates whether the music tab is allowed. NFC completion applies the
	 * recorded change, but only when it matches what is pending. Router disconnect re-enables the
	 * music tab.
	 */
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					AppContext.BROADCAST_CONNECTED_2_ROUTER)) {
				if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null){
					if (AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX) {
						mMusicSetButton.setBackgroundResource(R.drawable.sub_bar_button_selector);
						mMusicSetButton.setEnabled(true);
					}else{
						mMusicSetButton.setBackgroundResource(R.drawable.sub_bar_btn_disable);
						mMusicSetButton.setEnabled(false);
						if(mCurPager == SET_MUSIC){
							mCurPager = SET_MODIFY_NAME;
							mModifyNameButton.setChecked(true);
							mViewPager.setCurrentItem(SET_MODIFY_NAME);
						}
					}
				}
			} else if (intent.getAction().equals(
					AppContext.BROADCAST_NFC_SYNC_COMPLETE)) {
				// A missing extra gives -1, which matches neither sync type, so no change is
				// applied.
				int type = intent.getIntExtra("modify_type", -1);
				String syncData = intent.getStringExtra("data");
				if (isPendingNfcSync(type, syncData)) {
					if(type == SET_MODIFY_NAME){
						modifyName(syncData, AppContext.mDeviceMgrHelper.getCurrentDevice()
								.getRouterInfo().getPassword());
					}else if(type == SET_MODIFY_PASS){
						modifyPassowrd(syncData, AppContext.mDeviceMgrHelper.getCurrentDevice()
								.getRouterInfo().getSSID());
					}
				}
				// The exit broadcast goes out after every NFC completion, whether or not the data
				// matched.
				Intent i = new Intent(AppContext.BROADCAST_NFC_SYNC_EXIT);
				mContext.sendBroadcast(i);
				
			}else if (intent.getAction().equals(
					AppContext.BROADCAST_DISCONNECTED_2_ROUTER)) {
				mMusicSetButton.setBackgroundResource(R.drawable.sub_bar_button_selector);
				mMusicSetButton.setEnabled(true);
			}
		}

	};

	/**
	 * All four conditions must hold. For example, a pending name "Box" with broadcast data "Box2"
	 * gives false, and null data gives false without calling equals.
	 */
	private boolean isPendingNfcSync(int type, String data) {
		return AppContext.mSync2NFC && type == AppContext.mSync2NFCType
				&& data != null && data.equals(AppContext.mSync2NFCData);
	}

	public void registerMessage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.BROADCAST_CONNECTED_2_ROUTER);
		filter.addAction(AppContext.BROADCAST_NFC_SYNC_COMPLETE);
		filter.addAction(AppContext.BROADCAST_DISCONNECTED_2_ROUTER);
		mContext.registerReceiver(mListenerReceiver, filter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Unregistering here balances the registerReceiver call in onCreateView; a second
		// unregister of the same receiver would throw IllegalArgumentException.
		mContext.unregisterReceiver(mListenerReceiver);
		super.onDestroyView();
	}

	/**
	 * fromUser is ignored, so drags, plus and minus steps and programmatic loads are all treated
	 * alike, and mLoadInfo is the only filter. Each progress step starts a separate setVolume
	 * thread, so a drag across ten steps sends ten commands.
	 */
	public class SeekBarVolumeChangeListener implements OnSeekBarChangeListener {

		private int index = 0;

		public SeekBarVolumeChangeListener(int index) {
			this.index = index;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The progress value is sent as is; only the 4105 handler shifts stored bass and
			// treble values down by one.
			if (!mLoadInfo) {
				setVolume(index, progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}

	/**
	 * Switching input also updates the local player state. Leaving UPLAY_MODE records status 1
	 * with pause cleared. Entering it fetches the status first and then records 0. A status of -1
	 * is left alone in both cases.
	 */
	public class SetBoxInputModeOnClickListener implements OnClickListener {

		private int index = 0;

		public SetBoxInputModeOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// mBoxMode takes the new mode before the device check, and 65539 is posted
					// even with no device, so the progress dialog still closes.
					mBoxMode = index;
					if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
						RouterHelper.setBoxInputMode(index);
						if (index != UPLAY_MODE) {
							if (AppContext.mDeviceMgrHelper
									.getCurrentDevice().getRouterInfo()
									.getPlayerStatus() != -1) {
								AppContext.mDeviceMgrHelper
										.getCurrentDevice().getRouterInfo()
										.setPlayerStatus(1);
								AppContext.mDeviceMgrHelper
										.getCurrentDevice().getRouterInfo()
										.setPlayerPause(false);
							}
						} else {
							RouterHelper.getUPlayerStatus();
							if (AppContext.mDeviceMgrHelper
									.getCurrentDevice().getRouterInfo()
									.getPlayerStatus() != -1) {
								AppContext.mDeviceMgrHelper
										.getCurrentDevice().getRouterInfo()
										.setPlayerStatus(0);
								AppContext.mDeviceMgrHelper
										.getCurrentDevice().getRouterInfo()
										.setPlayerPause(false);
							}
						}
					}
					mMsgHandle.sendEmptyMessage(65539);
				}
			}).start();
		}
	}

	/**
	 * Each call starts its own thread and does not wait for or report a result.
	 */
	public void setVolume(final int type, final int volume) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RouterHelper.setVolumeForBox(type, volume);
			}
		}).start();
	}
 
	/**
	 * 4104 shows the waiting dialog before the rename runs. The following 4100 carries the new
	 * name and the given password so the handler can reconnect.
	 */
	public void modifyName(final String newName, final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mMsgHandle.sendEmptyMessage(4104);
				RouterHelper.modifyDeviceName(newName);
				Message msg = new Message();
				msg.what = 4100;
				msg.obj = new String[] { newName, password };
				mMsgHandle.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Same sequence as modifyName, but the payload pairs the given SSID with the new password.
	 */
	public void modifyPassowrd(final String newPassword, final String ssid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mMsgHandle.sendEmptyMessage(4104);
				RouterHelper.modifyDevicePassword(newPassword);
				Message msg = new Message();
				msg.what = 4100;
				// The SSID goes first and the new password second, which matches the order the
				// 4100 handler reads.
				Log.d("debug", "auto connect ssid:" + ssid);
				msg.obj = new String[] { ssid, newPassword };
				mMsgHandle.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Rebuilds the bar's layered progress drawable. The master volume bar keeps
	 * volume_progress_background, and the bass and treble bars get their own background. The fill
	 * image is replaced while the current fill level is kept.
	 */
	public void initSeekBar(SeekBar bar) {
		int background = R.drawable.volume_progress_background;
		int progress = R.drawable.volume_progress_pos_background;
		if(bar.getId() != R.id.box_volume_progressbar){
			background = R.drawable.volume_bass_high_progress_background;
		}
		LayerDrawable progressDrawable = (LayerDrawable) bar
					.getProgressDrawable();
		Drawable[] outDrawables = new Drawable[progressDrawable
					.getNumberOfLayers()];
		// Each layer is matched by id, so the layer order of the layout's drawable is kept in
		// outDrawables.
		for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
			switch (progressDrawable.getId(i)) {
			case android.R.id.background: {
				outDrawables[i] = getResources().getDrawable(background);
			}
				break;
			// The new fill is clipped horizontally from the left and takes the old layer's level,
			// so the visible fraction stays the same; for example, level 5000 of 10000 still shows
			// half.
			case android.R.id.progress: {
				ClipDrawable oldDrawable = (ClipDrawable) progressDrawable
							.getDrawable(i);
				Drawable drawable = getResources().getDrawable(progress);
				ClipDrawable proDrawable = new ClipDrawable(drawable,
						Gravity.LEFT, ClipDrawable.HORIZONTAL);
				proDrawable.setLevel(oldDrawable.getLevel());
				outDrawables[i] = proDrawable;
			}
				break;
			// The secondary progress layer gets the plain fill image, without a clip.
			case android.R.id.secondaryProgress: {
				outDrawables[i] = getResources().getDrawable(progress);
			}
				break;
			}
		}
		// A new LayerDrawable is needed because the layers array is fixed when it is built.
		progressDrawable = new LayerDrawable(outDrawables);
		bar.setProgressDrawable(progressDrawable);
	}
	
	/**
	 * Serves the three fixed views from mViewList, which are never re-inflated. Views are added
	 * and removed as the pager pages through them, and no state is saved or restored.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				// A view still attached to a parent is not added again; addView would throw
				// IllegalStateException for a child that already has a parent. Any exception is
				// printed, and the view is still returned.
				if (mViewList.get(position).getParent() == null) {
					((ViewPager) container)
							.addView(mViewList.get(position), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mViewList.get(position);
		}

		/**
		 * Removing the view detaches it so instantiateItem can add it again when the page comes
		 * back into range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * With saveState returning null and restoreState empty, the pager keeps no adapter state
		 * across re-creation.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

}
