/*
 * Shows a three-page pager for setting a router's WAN link: mobile-data dialing on page 0,
 * bridging to a scanned wireless hotspot on page 1, and ADSL on page 2, which covers PPPoE, direct
 * DHCP and static IP. The menu radio buttons, page swipes and the device-type check all move the
 * pager and keep mCurSetPager in step with it. Each connect button reads its page's inputs and
 * checks them, shows a progress dialog, and starts a worker thread. That thread calls
 * RouterHelper, may rejoin the router's Wi-Fi, and posts 4098 to mMsgHandle, which hides the
 * dialog and broadcasts a request for the status page. Hotspot scans also run on a worker thread
 * and report back through the same handler.
 */
package com.garlanix.tools.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.adapter.WifiHotsListAdapter;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.bean.WlanInfo;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.widget.WifiTools;
import com.garlanix.uilibary.helper.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment whose views, pager position and hotspot list are shared between UI callbacks and worker
 * threads. The workers read fields such as mWifiHots and mCurSelWifiIndex directly and send their
 * results back to the UI thread only through mMsgHandle.
 */
@SuppressLint("HandlerLeak")
public class NetworkFragment extends Fragment {
	/**
	 * Uses ViewPagerAdapter, which serves the three fixed page views held in mViewList.
	 */
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Owns the three inflated page views. Their positions equal NETWORK_SET_3G,
	 * NETWORK_SET_WIRELESS and NETWORK_SET_ADSL, so the constants double as list indices
	 * throughout initView.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private RadioGroup mNetworkMenuGroup;
	private RadioButton m3gConnButton;
	private RadioButton mWirelessButton;
	private RadioButton mAdslButton;
	/**
	 * Set to the hosting activity in onCreateView. It is used both to register mListenerReceiver
	 * and to unregister it in onDestroyView, so it must stay the same object between those two
	 * calls.
	 */
	private Context mContext;
	private WifiTools wifiTools;// wifi管理类
	/**
	 * Page the user is working on. The menu listeners, onPageSelected and checkCurrentDeviceType
	 * all write it, and each connect button does nothing unless it equals that button's own page.
	 */
	private int mCurSetPager;
	/**
	 * Read only by MyPagerAdapter.getItemPosition; a page whose tag equals it is reported as
	 * changed.
	 */
	private int curUpdatePager;
	private EditText mDataDialNumber;
	private EditText mDataApn;
	private EditText mDataUserName;
	private EditText mDataPassword;
	private EditText mPinCode;
	private Button mPinCodeAppleButton;
	
	//wifi列表
	private ListView mListView;
	private ProgressBar mProgressBar;
	private Button mWirelessConnect;
	private RelativeLayout mSetDataInputLayout;
	private RelativeLayout mPinCodeLayout;
	//wifi列表
	private TextView mWifiName;
	private ImageView mWifiSignal;
	private ImageView mImgHavePass;
	private ImageView mShowAllWifi;
	private RelativeLayout mRlMain;
	private RelativeLayout mRlIputPassWord;
	private EditText mEtIputPassWord;
	private WifiHotsListAdapter mWifiHotsAdapter;
	/**
	 * Position in mWifiHots picked from the hotspot list, or -1 when nothing has been picked; the
	 * wireless connect button refuses to act while it is -1.
	 */
	private int mCurSelWifiIndex = -1;
	/**
	 * Router SSID and password captured by the connect2Wifi worker before the WAN change, so the
	 * phone can rejoin the router's own network afterwards. wifiContent also reads them.
	 */
	private String mRouterSsid;
	private String mRouterPassword;
	private Button mAdslConnect;
	private Button m3gConnect;
	
	/**
	 * One of USE_ACCOUNT, NOT_ACCOUNT or STATIC_IP. SetTypeOnClickListener sets it, and it selects
	 * which branch the ADSL connect button runs.
	 */
	private int mAdslCurDialType;
	private RadioGroup mSetTypeGroup;
	private RadioButton mAccountButton;
	private RadioButton mNotAccountButton;
	private RadioButton mStaticIpButton;
	
	/**
	 * These values are also the argument to updateSetTypeUI and the index held by each
	 * SetTypeOnClickListener.
	 */
	public static final int USE_ACCOUNT = 0x0;//使用PPPOE拨号
	public static final int NOT_ACCOUNT = 0x1;//免拨直连
	public static final int STATIC_IP = 0x2;//静态IP
	
	private EditText mAdslUserName;
	private EditText mAdslPassword;
	
	private EditText mStaticIp;
	private EditText mStaticNetmask;
	private EditText mStaticGateway;
	private EditText mStaticDns1;
	private EditText mStaticDns2;
	
	/**
	 * Five bars indexed 0 to 4 by the RSSI bucket worked out in mMsgHandle.
	 */
	private int[] signalResList = {R.drawable.signal0,R.drawable.signal1,R.drawable.signal2,R.drawable.signal3,R.drawable.signal4};
	
	/**
	 * Backing list handed to WifiHotsListAdapter. The handler clears and refills this same object
	 * instead of replacing it, so the adapter keeps seeing the current entries.
	 */
	private ArrayList<WlanInfo> mWifiHots = new ArrayList<WlanInfo>();
	
	/**
	 * Pager positions. They must match the order in which initView fills mViewList.
	 */
	public static final int NETWORK_SET_3G = 0x0;
	public static final int NETWORK_SET_WIRELESS = 0x1;
	public static final int NETWORK_SET_ADSL = 0x2;
	
	/**
	 * Constructed on the thread that creates the fragment, the UI thread, so handleMessage may
	 * touch views. Worker threads report through it with what codes 4097, 4098, 4099 and 4100.
	 */
	public Handler mMsgHandle = new Handler(){
		public void handleMessage(Message msg) {
			// 4097: hotspot scan finished
			if (msg.what == 4097) {
				// obj is the list returned by RouterHelper.startScanneWifiHots. A null or empty
				// result leaves the previous list, label and adapter as they were; only the
				// spinner is hidden.
				ArrayList<WlanInfo> hots = (ArrayList<WlanInfo>) msg.obj;
				if(hots != null && hots.size() > 0){
					mWifiHots.clear();
					mWifiHots.addAll(hots);
					
					// Only the first entry whose isChecked() is true sets the label and signal
					// icon; the loop breaks after it.
					boolean flag = false;
					for(int i = 0; i < mWifiHots.size(); i++) {
						if(mWifiHots.get(i).isChecked()) {
							flag = true;
							mWifiName.setText(mWifiHots.get(i).getSsid());
							
							// The label turns blue only when the current device's router info
							// reports isConnected as "1"; in any other case, including a null
							// value, it is black.
							if(AppContext.mDeviceMgrHelper.getCurrentDevice() !=null && AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsConnected()!=null&&AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsConnected().equals("1")) {
								mWifiName.setTextColor(Color.BLUE);
							} else {
								mWifiName.setTextColor(Color.BLACK);
							}
							
							mWifiSignal.setVisibility(View.VISIBLE);
							mImgHavePass.setVisibility(View.VISIBLE);
							
							// Buckets the RSSI into 0, 1–20, 21–40, 41–80 and above 80. For
							// example, 35 falls in the 21–40 range and becomes 2, which selects
							// signal2, while 90 becomes 4 and selects signal4.
							int signal = mWifiHots.get(i).getRssi();
							if(signal == 0) {
								signal = 0;
							} else if(signal > 0 && signal <= 20) {
								signal = 1;
							} else if(signal > 20 && signal <= 40) {
								signal = 2;
							} else if(signal > 40 && signal <= 80) {
								signal = 3;
							} else if(signal > 80) {
								signal = 4;
							}
							mWifiSignal.setBackgroundResource(signalResList[signal]);
							break;
						}
					}
					// When no entry is marked checked, the label falls back to the prompt string.
					if(!flag) {
						mWifiName.setText(R.string.internet_bridged_network);
					}
					// Needed because the adapter's list was changed in place.
					mWifiHotsAdapter.notifyDataSetChanged();
				}
				
				// Runs for every 4097 result, even a null or empty one, so the spinner never stays
				// up after a scan.
				mProgressBar.setVisibility(View.GONE);
			} else if(msg.what == 4098) {
				// 4098: settings applied, go to the status page
				UIHelper.hideProgDialog();
				// Sent for every finished apply, whether or not the router call succeeded.
				Intent i = new Intent(AppContext.BROADCAST_DIRECT_GOTO_STATUS);
				mContext.sendBroadcast(i);
			} else if(msg.what == 4099) {
				// 4099: no device available
				mWifiName.setText(R.string.not_found_device);
				mProgressBar.setVisibility(View.GONE);
			} else if(msg.what == 4100) {
				// 4100 only closes the progress dialog, with no navigation.
				UIHelper.hideProgDialog();
			}
		}
	};

	/**
	 * All three actions lead to the same re-check, so the 3G button and pager position follow
	 * device connects, disconnects and requests to open the wireless page.
	 */
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					AppContext.BROADCAST_DIRECT_GOTO_NETWORK_WIRELESS)) {
				checkCurrentDeviceType();
			} else if (intent.getAction().equals(
					AppContext.BROADCAST_CONNECTED_2_ROUTER)) {
				checkCurrentDeviceType();
			} else if (intent.getAction().equals(
					AppContext.BROADCAST_DISCONNECTED_2_ROUTER)) {
				checkCurrentDeviceType();
			}
		}
	};

	/**
	 * Stores the given string under the argument key "type"; the fragment's own lifecycle methods
	 * here do not read it back.
	 */
	static NetworkFragment newInstance(String num) 
	{
		NetworkFragment newFragment = new NetworkFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putString("type", num);
		newFragment.setArguments(args);

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext and wifiTools must be set before initView, which uses the context for sizing,
		// the input method service and the adapter. The receiver is registered last, so its
		// callbacks only arrive once the views exist.
		View view = inflater.inflate(R.layout.network_layout, container, false);
		mContext = getActivity();
		wifiTools = new WifiTools(mContext);
		initView(view, inflater);
		registerMessage();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Pairs with registerMessage in onCreateView, so every view creation registers exactly
		// once and every view teardown releases it.
		mContext.unregisterReceiver(mListenerReceiver);
		super.onDestroyView();
	}

	/**
	 * Looks up the menu and the widgets on every page, wires the listeners and sizes the widgets
	 * against the screen width. It also loads the saved PPPoE account and attaches the hotspot
	 * adapter.
	 */
	public void initView(View view,LayoutInflater inflater) {
		mViewPager = (ViewPager) view.findViewById(R.id.network_pager);
		mNetworkMenuGroup = (RadioGroup) view
				.findViewById(R.id.network_menu_group);
		m3gConnButton = (RadioButton) view.findViewById(R.id.network_3g_menu);
		mWirelessButton = (RadioButton) view
				.findViewById(R.id.network_wireless_menu);
		mAdslButton = (RadioButton) view.findViewById(R.id.network_adsl_menu);

		// Page order is fixed: 0 is 3G, 1 is wireless, 2 is ADSL. Every mViewList.get(n), every
		// mCurSetPager check and the SetOnClickListener indices rely on it.
		// A view created again (back from the back stack) starts from three fresh pages.
		mViewList.clear();
		mViewList.add(inflater.inflate(R.layout.data_connect_layout, null));
		mViewList.add(inflater.inflate(R.layout.wireless_connect_layout, null));
		mViewList.add(inflater.inflate(R.layout.adsl_connect_layout, null));

		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);

		// The listener keeps mCurSetPager and the menu buttons in step when the user swipes.
		mViewPager.setOnPageChangeListener(new NetworkOnPageChangeListener());

		// Starts on the 3G page with PPPoE as the ADSL dial type; updateSetTypeUI(USE_ACCOUNT)
		// below fills the matching fields.
		m3gConnButton.setChecked(true);
		mCurSetPager = NETWORK_SET_3G;
		mAdslCurDialType = USE_ACCOUNT;

		m3gConnButton.setOnClickListener(new SetOnClickListener(NETWORK_SET_3G));
		mWirelessButton.setOnClickListener(new SetOnClickListener(NETWORK_SET_WIRELESS));
		mAdslButton.setOnClickListener(new SetOnClickListener(NETWORK_SET_ADSL));
		
		// Each menu button gets the same scaled top padding of 30 units.
		m3gConnButton.setPadding(0, UIHelper.computerScale(mContext, 30), 0, 0);
		mWirelessButton.setPadding(0, UIHelper.computerScale(mContext, 30), 0, 0);
		mAdslButton.setPadding(0, UIHelper.computerScale(mContext, 30), 0, 0);
		
		//adsl自定义控件
		mAdslUserName = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_user_name);
		mAdslPassword = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_pass_word);
		
		mStaticIp = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.static_ip_address);
		mStaticNetmask = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.static_ip_netmask);
		mStaticGateway = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.static_ip_gateway);
		mStaticDns1 = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.static_ip_dns1);
		mStaticDns2 = (EditText) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.static_ip_dns2);
		// Gives the five static-address fields a phone-class keyboard.
		mStaticIp.setInputType(InputType.TYPE_CLASS_PHONE) ;
		mStaticNetmask.setInputType(InputType.TYPE_CLASS_PHONE) ;
		mStaticGateway.setInputType(InputType.TYPE_CLASS_PHONE) ;
		mStaticDns1.setInputType(InputType.TYPE_CLASS_PHONE) ;
		mStaticDns2.setInputType(InputType.TYPE_CLASS_PHONE) ;
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAdslUserName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mAdslPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mStaticIp.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mStaticNetmask.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mStaticGateway.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mStaticDns1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mStaticDns2.getWindowToken(), 0);
		// Checks the WAN address against the LAN while the user types. Calling setText from inside
		// this watcher fires it again, which the early returns stop.
		mStaticIp.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String strIp = mStaticIp.getText().toString();
				if(strIp.equals("")) {
					return;
				}
				
				// split drops trailing empty strings, so "192.168." gives two parts and returns
				// here. That keeps the reset text written below from triggering the check again.
				String[] tmpIp = strIp.split("\\.");
				if(tmpIp.length < 3) {
					return;
				}
				
				// Gateway address of the network the phone is on, used as the LAN reference. With
				// no value the check and the autofill are both skipped.
				String strLocalIp = AppContext.getGateWayIp();
				if(strLocalIp == null || strLocalIp.equals("")) {
					return;
				}
					
				String[] tmp = strLocalIp.split("\\.");
				
				// the WAN address must not be on the LAN subnet
				if(tmp.length == 4 && tmpIp[0].equals(tmp[0]) && tmpIp[1].equals(tmp[1]) && tmpIp[2].equals(tmp[2])) {
					Toast.makeText(mContext, R.string.wan_lan_ip_same_error, Toast.LENGTH_SHORT).show();
					mStaticIp.setText(tmpIp[0] + "." + tmpIp[1] + ".");
					CharSequence text = tmpIp[0] + "." + tmpIp[1] + ".";
					mStaticIp.setSelection(text.length());
					return;
				}
				
				// Autofill only happens once a netmask has been entered.
				String strMark = mStaticNetmask.getText().toString();
				if(strMark.equals("")) {
					return;
				}
				
				String gateWayIp = tmpIp[0] + "." + tmpIp[1] + "." + tmpIp[2] + "." + "1";
				mStaticGateway.setText(gateWayIp);
				mStaticDns1.setText(gateWayIp);
				mStaticDns2.setText(gateWayIp);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		
		mStaticNetmask.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String strMark = mStaticNetmask.getText().toString();
				if(strMark.equals("")) {
					String strIp = mStaticIp.getText().toString();
					if(strIp.equals("")) {
						return false;
					}
					
					String[] tmpIp = strIp.split("\\.");
					if(tmpIp.length != 4) {
						return false;
					}
					
					mStaticNetmask.setText("255.255.255.0");
					
					String gateWayIp = tmpIp[0] + "." + tmpIp[1] + "." + tmpIp[2] + "." + "1";
					mStaticGateway.setText(gateWayIp);
					mStaticDns1.setText(gateWayIp);
					mStaticDns2.setText(gateWayIp);
				}
				// Returns false so the EditText still handles the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
		
		mStaticNetmask.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Dial-type radio group on the ADSL page; the three buttons inside it are wired to
		// SetTypeOnClickListener further down.
		mSetTypeGroup = (RadioGroup) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_set_type);
		mAccountButton = (RadioButton) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_account_connect);
		mNotAccountButton = (RadioButton) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_not_accont_connect);
		mStaticIpButton = (RadioButton) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_static_ip);
		mAdslConnect = (Button) mViewList.get(NETWORK_SET_ADSL).findViewById(R.id.adsl_connect_button);
		
		// Needs a current device and the ADSL page to be showing. It then checks the fields that
		// belong to mAdslCurDialType and starts the matching connect method.
		mAdslConnect.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() == null) {
					Toast.makeText(mContext, R.string.not_found_device,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(mCurSetPager != NETWORK_SET_ADSL) {
					return;
				}
				
				if(mAdslCurDialType == USE_ACCOUNT) {
					String userName = mAdslUserName.getText().toString();
					String password = mAdslPassword.getText().toString();
					// PPPoE needs both fields to be filled in. They are sent exactly as typed
					// here; connect2Adsl escapes them later.
					if(userName.equals("") || password.equals("")) {
						UIHelper.ToastMessage(mContext, R.string.user_or_pass_not_empty);
						return;
					}
					
					connect2Adsl(userName, password);
				} else if(mAdslCurDialType == NOT_ACCOUNT) {
					connect2Dhcp();
				} else if(mAdslCurDialType == STATIC_IP) {
					String ip = mStaticIp.getText().toString();
					String netmask = mStaticNetmask.getText().toString();
					String gateway = mStaticGateway.getText().toString();
					String dns1 = mStaticDns1.getText().toString();
					String dns2 = mStaticDns2.getText().toString();

					// Every static field must be filled. After that, each address must split on
					// dots into exactly four parts; only that count is checked, not the digits or
					// their ranges.
					if(ip.equals("") || netmask.equals("") || gateway.equals("") || dns1.equals("") || dns2.equals("")) {
						UIHelper.ToastMessage(mContext, R.string.static_ip_info_empty);
						return;
					}
					
					String[] tmp = ip.split("\\.");
					if(tmp.length != 4) {
						UIHelper.ToastMessage(mContext, R.string.static_ip_format_error);
						// The field is made focusable first, so requestFocus can take effect. The
						// cursor then goes to the end, ready for editing.
						mStaticIp.setFocusable(true);
						mStaticIp.setFocusableInTouchMode(true);
						mStaticIp.requestFocus();
						mStaticIp.setSelection(ip.length());
						return;
					}
					
					tmp = netmask.split("\\.");
					if(tmp.length != 4) {
						UIHelper.ToastMessage(mContext, R.string.submask_ip_format_error);
						mStaticNetmask.setFocusable(true);
						mStaticNetmask.setFocusableInTouchMode(true);
						mStaticNetmask.requestFocus();
						mStaticNetmask.setSelection(netmask.length());
						return;
					}
					
					tmp = gateway.split("\\.");
					if(tmp.length != 4) {
						UIHelper.ToastMessage(mContext, R.string.gateway_ip_format_error);
						mStaticGateway.setFocusable(true);
						mStaticGateway.setFocusableInTouchMode(true);
						mStaticGateway.requestFocus();
						mStaticGateway.setSelection(gateway.length());
						return;
					}
					
					tmp = dns1.split("\\.");
					if(tmp.length != 4) {
						UIHelper.ToastMessage(mContext, R.string.dns1_ip_format_error);
						mStaticDns1.setFocusable(true);
						mStaticDns1.setFocusableInTouchMode(true);
						mStaticDns1.requestFocus();
						mStaticDns1.setSelection(dns1.length());
						return;
					}
					
					tmp = dns2.split("\\.");
					if(tmp.length != 4) {
						UIHelper.ToastMessage(mContext, R.string.dns2_ip_format_error);
						mStaticDns2.setFocusable(true);
						mStaticDns2.setFocusableInTouchMode(true);
						mStaticDns2.requestFocus();
						mStaticDns2.setSelection(dns2.length());
						return;
					}
					
					connect2Static(ip,netmask,gateway,dns1,dns2);
				}
			}
		});
		
		//3g数据界面
		mSetDataInputLayout = (RelativeLayout) mViewList.get(NETWORK_SET_3G).findViewById(R.id.set_data_input_layout);
		
		mDataDialNumber = (EditText) mViewList.get(NETWORK_SET_3G)
				.findViewById(R.id.data_dial_number);
		mDataApn = (EditText) mViewList.get(NETWORK_SET_3G).findViewById(R.id.data_apn);
		mDataUserName = (EditText) mViewList.get(NETWORK_SET_3G)
				.findViewById(R.id.data_user_name);
		mDataPassword = (EditText) mViewList.get(NETWORK_SET_3G)
				.findViewById(R.id.data_pass_word);
		
		mPinCodeLayout = (RelativeLayout) mViewList.get(NETWORK_SET_3G).findViewById(R.id.set_data_pin_code_layout);
		mPinCode = (EditText) mViewList.get(NETWORK_SET_3G)
				.findViewById(R.id.data_pin_code);
		mPinCodeAppleButton = (Button) mViewList.get(NETWORK_SET_3G)
				.findViewById(R.id.data_pin_code_apple);
		
		// The PIN apply button stays hidden; the PIN is sent only along with the other dial
		// settings.
		mPinCodeAppleButton.setVisibility(View.GONE);
		
		m3gConnect = (Button) mViewList.get(NETWORK_SET_3G).findViewById(R.id.data_connect_button);
		
		imm.hideSoftInputFromWindow(mDataDialNumber.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mDataApn.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mDataUserName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mDataPassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPinCode.getWindowToken(), 0);
		
		//wifi扫描界面
		mRlMain = (RelativeLayout) mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.wifi_bridge_main_layout);
		mRlIputPassWord = (RelativeLayout)mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.wifibridge_input_password_layout);
		mWifiName = (TextView)mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.internet_wifi_name);
		mWifiSignal = (ImageView)mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.internet_wifi_signal);
		mImgHavePass = (ImageView)mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.internet_wifi_pass);
		mEtIputPassWord = (EditText)mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.wifibridge_input_password);
		mWifiName.setText(R.string.get_in_hotspots);
		
		mProgressBar = (ProgressBar) mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.load_progressbar);
		mListView = (ListView) mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.wifi_list_view);
		mWirelessConnect = (Button) mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.wireless_connect_button);
		mListView.setVisibility(View.GONE);
		// Needs a current device, a selected hotspot and the wireless page. A password is read
		// only when the password row is visible, which the list click does for encrypted hotspots.
		// For an open hotspot null is passed.
		mWirelessConnect.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() == null) {
					Toast.makeText(mContext, R.string.not_found_device,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(mCurSelWifiIndex == -1) {
					Toast.makeText(mContext, R.string.internet_bridged_network,
							Toast.LENGTH_LONG).show();
					return;
				}
				
				if(mCurSetPager != NETWORK_SET_WIRELESS) {
					return;
				}
				
				String pass = null;
				// With no devices in the list, the click does nothing and shows no message.
				if(AppContext.mDeviceMgrHelper.getDeviceList().size() > 0 && AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
					if(mRlIputPassWord.getVisibility() == View.VISIBLE) {
						pass = mEtIputPassWord.getText().toString();
						// For a router, the text goes through replaceSpecialChar(…, 3) before the
						// empty check as well as after it.
						if(AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_ROUTER) {
							pass = AppContext.replaceSpecialChar(pass, 3);
						}
						if(pass.equals(null) || pass.equals("")) {
							UIHelper.ToastMessage(mContext, R.string.password_hite);
							return;
						} else {
							pass = AppContext.replaceSpecialChar(pass, 3);
						}
					}
					connect2Wifi(pass);
				}
			}
		});
		
		mProgressBar.setVisibility(View.GONE);
		
		mShowAllWifi = (ImageView) mViewList.get(NETWORK_SET_WIRELESS).findViewById(R.id.show_all_wifi);
		// Opens or closes the hotspot list, but only when a device is present. With an empty list
		// it shows a toast instead of opening. The label is reset to the router's bridged Wi-Fi
		// name, or to the prompt when that name is empty.
		mShowAllWifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppContext.mDeviceMgrHelper.getDeviceList().size() > 0 && AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
					mRlIputPassWord.setVisibility(View.GONE);
					
					if(mWifiHots.size() == 0) {
						UIHelper.ToastMessage(mContext, getString(R.string.get_in_hotspots));
					} else {
						mWifiName.setText(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getBridgeWifi());
						if(mWifiName.getText().toString() == null || mWifiName.getText().toString().equals("")) {
							mWifiName.setText(R.string.internet_bridged_network);
						}
						
						// Shows or hides the list and swaps the arrow icon to match the new state.
						if(mListView.getVisibility() == View.GONE) {
							mListView.setVisibility(View.VISIBLE);
							mShowAllWifi.setImageResource(R.drawable.wifi_list_show_more);
						} else {
							mListView.setVisibility(View.GONE);
							mShowAllWifi.setImageResource(R.drawable.wifi_list_hide_more);
						}
					}
				}
			}
		});

		// Refuses when there is no device or the device is DEV_BOX, and acts only while the 3G
		// page is selected.
		m3gConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() == null) {
					Toast.makeText(mContext, R.string.not_found_device,
							Toast.LENGTH_SHORT).show();
					return;
				} else if (AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX) {
					Toast.makeText(mContext, R.string.box_not_support_3g_dial,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(mCurSetPager == NETWORK_SET_3G) {
					// The four text fields are escaped with mode 2 before sending; the PIN is sent
					// as typed.
					String strApn = AppContext.replaceSpecialChar(mDataApn.getText().toString(), 2);
					String strDialNumber = AppContext.replaceSpecialChar(mDataDialNumber.getText().toString(), 2);
					String strUserName = AppContext.replaceSpecialChar(mDataUserName.getText().toString(), 2);
					String strPassword = AppContext.replaceSpecialChar(mDataPassword.getText().toString(), 2);
					String strPin = mPinCode.getText().toString();
					// usePin is "1" when any PIN is typed. apnType is "0" only when APN, number,
					// user and password are all empty, so filling in just the APN gives "1".
					String usePin = "1";
					if(strPin.equals("")) {
						usePin = "0";
					}
					
					String apnType = "1";
					if(strApn.equals("") && strDialNumber.equals("") && strUserName.equals("") && strPassword.equals("")) {
						apnType = "0";
					}
					connect23g(strApn,strDialNumber,strUserName,strPassword,strPin,usePin,apnType);
				}
			}
		});
		
		// Each dial-type radio button sets mAdslCurDialType and redraws the ADSL page.
		mAccountButton.setOnClickListener(new SetTypeOnClickListener(USE_ACCOUNT));
		mNotAccountButton.setOnClickListener(new SetTypeOnClickListener(NOT_ACCOUNT));
		mStaticIpButton.setOnClickListener(new SetTypeOnClickListener(STATIC_IP));
		
		// edit_width is the screen width minus the scaled margin on both sides. For a 720-pixel
		// screen with a scaled margin of 35, that gives 650.
		int margin = UIHelper.computerScale(mContext, 35);//控件左右距离屏幕左右边的距离
		int topBottomMargin = UIHelper.computerScale(mContext, 10);
		int edit_width = UIHelper.getScreenWidth(mContext) - (margin * 2);
		
		LayoutParams lp = (LayoutParams) mAdslUserName.getLayoutParams();
		lp.width = edit_width;
		lp.height = UIHelper.computerScale(mContext, 64);
		lp.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		
		LayoutParams lp1 = (LayoutParams) mAdslPassword.getLayoutParams();
		lp1.width = edit_width;
		lp1.height = UIHelper.computerScale(mContext, 64);
		lp1.setMargins(margin, 0, margin, 0);
		
		LayoutParams lp2 = (LayoutParams) mStaticIp.getLayoutParams();
		lp2.width = edit_width;
		lp2.height = UIHelper.computerScale(mContext, 64);
		lp2.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		
		LayoutParams lp3 = (LayoutParams) mStaticNetmask.getLayoutParams();
		lp3.width = edit_width;
		lp3.height = UIHelper.computerScale(mContext, 64);
		lp3.setMargins(margin, 0, margin, topBottomMargin);
		
		LayoutParams lp4 = (LayoutParams) mStaticGateway.getLayoutParams();
		lp4.width = edit_width;
		lp4.height = UIHelper.computerScale(mContext, 64);
		lp4.setMargins(margin, 0, margin, topBottomMargin);
		
		LayoutParams lp5 = (LayoutParams) mStaticDns1.getLayoutParams();
		lp5.width = edit_width;
		lp5.height = UIHelper.computerScale(mContext, 64);
		lp5.setMargins(margin, 0, margin, topBottomMargin);
		
		LayoutParams lp6 = (LayoutParams) mStaticDns2.getLayoutParams();
		lp6.width = edit_width;
		lp6.height = UIHelper.computerScale(mContext, 64);
		lp6.setMargins(margin, 0, margin, topBottomMargin);
		
		LayoutParams lp7 = (LayoutParams) mSetTypeGroup.getLayoutParams();
		lp7.width = edit_width;
		lp7.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		
		LayoutParams lp8 = (LayoutParams) m3gConnect.getLayoutParams();
		lp8.width = edit_width;
		lp8.height = UIHelper.computerScale(mContext, 60);
		lp8.setMargins(margin, topBottomMargin, margin, topBottomMargin);
		
		LayoutParams lp9 = (LayoutParams) mPinCodeLayout.getLayoutParams();
		lp9.width = edit_width;
		lp9.setMargins(margin, topBottomMargin, margin, 0);
		
		LayoutParams lp10 = (LayoutParams) mPinCode.getLayoutParams();
		lp10.height = UIHelper.computerScale(mContext, 64);
		lp10.width = edit_width;
		
		LayoutParams lp11 = (LayoutParams) mPinCodeAppleButton.getLayoutParams();
		// Integer arithmetic gives roughly a third of edit_width. For 650, 650/3 is 216, doubled
		// is 432, and 650 − 432 leaves 218.
		lp11.width = edit_width - (edit_width / 3) * 2;
		lp11.leftMargin = topBottomMargin;
		
		LayoutParams lp12 = (LayoutParams) mDataDialNumber.getLayoutParams();
		lp12.width = edit_width;
		lp12.height = UIHelper.computerScale(mContext, 64);
		lp12.setMargins(0, topBottomMargin, margin, 0);
		
		LayoutParams lp13 = (LayoutParams) mDataApn.getLayoutParams();
		lp13.width = edit_width;
		lp13.height = UIHelper.computerScale(mContext, 64);
		lp13.setMargins(margin, topBottomMargin, margin, 0);
		
		LayoutParams lp14 = (LayoutParams) mDataUserName.getLayoutParams();
		lp14.width = edit_width;
		lp14.height = UIHelper.computerScale(mContext, 64);
		lp14.setMargins(margin, topBottomMargin, margin, 0);
		
		LayoutParams lp15 = (LayoutParams) mDataPassword.getLayoutParams();
		lp15.width = edit_width;
		lp15.height = UIHelper.computerScale(mContext, 64);
		lp15.setMargins(margin, topBottomMargin, margin, 0);
		
		LayoutParams lp16 = (LayoutParams) mRlMain.getLayoutParams();
		lp16.width = edit_width;
		lp16.setMargins(margin, topBottomMargin, margin, 0);
		
		LayoutParams lp17 = (LayoutParams) mListView.getLayoutParams();
		lp17.width = edit_width;
		lp17.setMargins(margin, 0, margin, 0);
		
		LayoutParams lp18 = (LayoutParams) mRlIputPassWord.getLayoutParams();
		lp18.width = edit_width;
		lp18.setMargins(margin, topBottomMargin, margin, 0);
		
		LayoutParams lp19 = (LayoutParams) mWirelessConnect.getLayoutParams();
		lp19.width = edit_width;
		lp19.setMargins(margin, topBottomMargin, margin, margin);
		lp19.height = UIHelper.computerScale(mContext, 60);
		
		LayoutParams lp20 = (LayoutParams) mAdslConnect.getLayoutParams();
		lp20.width = edit_width;
		lp20.setMargins(margin, 0, margin, margin);
		lp20.height = UIHelper.computerScale(mContext, 60);
		
		LayoutParams lp21 = (LayoutParams) mEtIputPassWord.getLayoutParams();
		lp21.height = UIHelper.computerScale(mContext, 64);
		
		// Each of the three menu buttons takes a third of the screen width and a scaled height of
		// 152.
		m3gConnButton.getLayoutParams().height = UIHelper.computerScale(mContext, 152);
		m3gConnButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		
		mWirelessButton.getLayoutParams().height = UIHelper.computerScale(mContext, 152);
		mWirelessButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		
		mAdslButton.getLayoutParams().height = UIHelper.computerScale(mContext, 152);
		mAdslButton.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3;
		
		// Shows the PPPoE fields, filled from the saved ADSL account.
		updateSetTypeUI(USE_ACCOUNT);
		// The adapter wraps mWifiHots itself, so the handler's in-place refill is what it
		// displays.
		mWifiHotsAdapter = new WifiHotsListAdapter(mContext, mWifiHots);
		mWifiHotsAdapter.notifyDataSetChanged();
		mListView.setAdapter(mWifiHotsAdapter);
		
		// Records the chosen position and shows its SSID, then closes the list. An entry with
		// encryption "NONE" hides the password row. Any other entry shows the row, prefilled with
		// the password AppConfig has saved for that SSID, which connect2Wifi stores on each apply.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mCurSelWifiIndex = position;
				mEtIputPassWord.setText("");
				mWifiName.setText(mWifiHots.get(position).getSsid());
				if(mWifiHots.get(position).getEncryption().equals("NONE")) {
					mListView.setVisibility(View.GONE);
					mShowAllWifi.setImageResource(R.drawable.wifi_list_show_more);
					mRlIputPassWord.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.GONE);
					mShowAllWifi.setImageResource(R.drawable.wifi_list_hide_more);
					mRlIputPassWord.setVisibility(View.VISIBLE);
					mEtIputPassWord.setText(AppConfig.getWifiPassword(mContext,mWifiHots.get(position).getSsid()));
				}
			}
		});
		
		// Passes 8 below 240 dpi, 4 from 240 to 319, and 3 at 320 and above. The pages are scaled
		// one by one as well, because they were inflated without a parent and are not yet inside
		// view.
		if(AppContext.getScreenDesityDpi(mContext) < 240) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 8);
			
			for(int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i), 8);
			}
		} else if(AppContext.getScreenDesityDpi(mContext) >= 240 && AppContext.getScreenDesityDpi(mContext) < 320) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 4);
			
			for(int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i), 4);
			}
		} else if(AppContext.getScreenDesityDpi(mContext) >= 320 && AppContext.getScreenDesityDpi(mContext) < 480) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 3);
			
			for(int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i), 3);
			}
		}  else if(AppContext.getScreenDesityDpi(mContext) >= 480) {
			UIHelper.changeViewSize(mContext, (ViewGroup) view, 3);
			
			for(int i = 0; i < mViewList.size(); i++) {
				UIHelper.changeViewSize(mContext, (ViewGroup) mViewList.get(i), 3);
			}
		}
	}

	/**
	 * Tags each page with its position on instantiation. getItemPosition reports POSITION_NONE for
	 * the page tagged with curUpdatePager and POSITION_UNCHANGED for the rest.
	 */
	class MyPagerAdapter extends PagerAdapter {
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mViewList.size();
		}

		public Object instantiateItem(View container, int position) {
			mViewList.get(position).setTag(position);
			((ViewPager) container).addView(mViewList.get(position));
			return mViewList.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

		public int getItemPosition(Object object) {
			View view = (View) object;
			return (curUpdatePager == (Integer) view.getTag()) ? POSITION_NONE
					: POSITION_UNCHANGED;
		}
	}

	/**
	 * Moves the pager to the fixed index given at construction. setCurrentItem also fires
	 * onPageSelected when the page actually changes, and that sets mCurSetPager as well.
	 */
	public class SetOnClickListener implements OnClickListener {
		private int index = 0;

		public SetOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
			mCurSetPager = index;
		}
	}
	
	/**
	 * Stores the chosen dial type, then redraws the ADSL page for it.
	 */
	public class SetTypeOnClickListener implements OnClickListener {
		private int index = 0;

		public SetTypeOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mAdslCurDialType = index;
			updateSetTypeUI(mAdslCurDialType);
		}
	}

	/**
	 * Keeps mCurSetPager and the checked menu button in step with the visible page. Every time the
	 * wireless page is selected, a fresh hotspot scan starts.
	 */
	public class NetworkOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mCurSetPager = position;
			
			switch(position) {
				// Page 0 is refused for DEV_BOX devices or those without 3G support. The wireless
				// button is checked and the status page is requested instead, but the pager
				// position itself is not changed here.
				case NETWORK_SET_3G:
					// DEV_BOX devices or those without 3G support cannot use the 3G page
					if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null&&AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo()!=null&&(AppContext.mDeviceMgrHelper.getCurrentDevice().getType() == DeviceInfo.DEV_BOX || !AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsSupport3G())) {
						mWirelessButton.setChecked(true);
						Intent i = new Intent(AppContext.BROADCAST_DIRECT_GOTO_STATUS);
						mContext.sendBroadcast(i);
					} else {
						m3gConnButton.setChecked(true);
					}
					break;
				case NETWORK_SET_WIRELESS:
					mWirelessButton.setChecked(true);
					// Starts a new scan on each visit to this page, resetting the label and hiding
					// the list.
					getWifiList();
					break;
				case NETWORK_SET_ADSL:
					mAdslButton.setChecked(true);
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only logs scroll state changes.
			Log.d("dd", "aa");
		}
	}
	
	/**
	 * Must be called on the UI thread because it resets the wireless page's views to the "getting
	 * hotspots" state. The scan itself runs on a new thread and reports 4097 with the list, or
	 * 4099 when no device is available.
	 */
	public void getWifiList() {
		mWifiName.setText(R.string.get_in_hotspots);
		mWifiName.setTextColor(Color.BLACK);
		mWifiSignal.setVisibility(View.GONE);
		mImgHavePass.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mEtIputPassWord.setText("");
		
		mRlIputPassWord.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			public void run() {
				if(AppContext.mDeviceMgrHelper.getDeviceList().size() > 0 && AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
					// Blocking call, made off the UI thread. The list goes back as msg.obj so the
					// handler can copy it into mWifiHots.
					ArrayList<WlanInfo> hots = RouterHelper.startScanneWifiHots();
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = hots;
					mMsgHandle.sendMessage(msg);
				} else {
					mMsgHandle.sendEmptyMessage(4099);
				}
			}
		}).start();
	}

	/**
	 * Listens for connect, disconnect and "go to wireless" broadcasts, each of which runs
	 * checkCurrentDeviceType.
	 */
	public void registerMessage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.BROADCAST_CONNECTED_2_ROUTER);
		filter.addAction(AppContext.BROADCAST_DISCONNECTED_2_ROUTER);
		filter.addAction(AppContext.BROADCAST_DIRECT_GOTO_NETWORK_WIRELESS);
		mContext.registerReceiver(mListenerReceiver, filter);
	}

	/**
	 * DEV_BOX, or a router without 3G support, disables the 3G button and moves to page 1. DEV_ROUTER
	 * re-enables it. Other types change only the pager position. With no device, the button is
	 * re-enabled. This assumes getRouterInfo() is non-null whenever a device exists.
	 */
	public void checkCurrentDeviceType() {
		if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null) {
			int type = AppContext.mDeviceMgrHelper.getCurrentDevice().getType();
			if(type == DeviceInfo.DEV_BOX || !AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsSupport3G()) {
				m3gConnButton.setBackgroundResource(R.drawable.sub_bar_btn_disable);
				m3gConnButton.setEnabled(false);
				mWirelessButton.setChecked(true);
				
				// setCurrentItem fires onPageSelected when this moves the pager, and that starts a
				// hotspot scan for the wireless page.
				mCurSetPager = NETWORK_SET_WIRELESS;
				mViewPager.setCurrentItem(mCurSetPager);
			} else if(type == DeviceInfo.DEV_ROUTER) {
				m3gConnButton.setBackgroundResource(R.drawable.sub_bar_button_selector);
				m3gConnButton.setEnabled(true);
				
				if(mCurSetPager == NETWORK_SET_3G) {
					m3gConnButton.setChecked(true);
				}
			}
			// Re-applies mCurSetPager for every device type, so the pager ends up on whatever page
			// that field holds.
			mViewPager.setCurrentItem(mCurSetPager);
		} else {
			if(!m3gConnButton.isEnabled()) {
				m3gConnButton.setBackgroundResource(R.drawable.sub_bar_button_selector);
				m3gConnButton.setEnabled(true);
			}
		}
	}

	/**
	 * Serves the three fixed views from mViewList. A page is added to the pager only while it has
	 * no parent, which prevents adding an already attached view a second time. destroyItem
	 * detaches it but leaves it in mViewList, so it can be added again later.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		public int getCount() {
			return mViewList.size();
		}

		public Object instantiateItem(View container, int position) {
			try {
				if (mViewList.get(position).getParent() == null) {
					((ViewPager) container).addView(mViewList.get(position),
							0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mViewList.get(position);
		}

		public void destroyItem(View collection, int position, Object o) {

			View view = (View) o;
			((ViewPager) collection).removeView(view);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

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
	
	/**
	 * PPPoE and DHCP share one layout: the account fields are shown and the static fields hidden.
	 * PPPoE enables the fields and reloads the saved account, while DHCP leaves them visible but
	 * disabled. STATIC_IP shows only the five address fields.
	 */
	public void updateSetTypeUI(int index) {
		switch (index) {
		case USE_ACCOUNT:
		case NOT_ACCOUNT:
			mAdslUserName.setVisibility(View.VISIBLE);
			mAdslPassword.setVisibility(View.VISIBLE);
			mStaticIp.setVisibility(View.GONE);
			mStaticNetmask.setVisibility(View.GONE);
			mStaticGateway.setVisibility(View.GONE);
			mStaticDns1.setVisibility(View.GONE);
			mStaticDns2.setVisibility(View.GONE);
			
			if(index == USE_ACCOUNT) {
				mAccountButton.setChecked(true);
				
				mAdslUserName.setEnabled(true);
				mAdslPassword.setEnabled(true);
				
				// Reads the map saved by connect2Adsl through AppConfig.setADSLAccount, keyed by
				// ADSL_USERNAME and ADSL_PASSWORD. The fields are overwritten every time PPPoE is
				// chosen.
				HashMap<String, String> adsl = AppConfig.getADSLAccount(mContext);
				mAdslUserName.setText(adsl.get(AppConfig.ADSL_USERNAME));
				mAdslPassword.setText(adsl.get(AppConfig.ADSL_PASSWORD));
			} else {
				mNotAccountButton.setChecked(true);
				
				mAdslUserName.setEnabled(false);
				mAdslPassword.setEnabled(false);
			}
			break;
		case STATIC_IP:
			mAdslButton.setChecked(true);
			mAdslUserName.setVisibility(View.GONE);
			mAdslPassword.setVisibility(View.GONE);
			mStaticIp.setVisibility(View.VISIBLE);
			mStaticNetmask.setVisibility(View.VISIBLE);
			mStaticGateway.setVisibility(View.VISIBLE);
			mStaticDns1.setVisibility(View.VISIBLE);
			mStaticDns2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a progress dialog, then applies the 3G WAN settings on a worker thread. Whatever the
	 * outcome, it ends by posting 4098.
	 */
	public void connect23g(final String apn,final String number,final String username,final String pass,final String pin,final String usePin,final String apnType) {
		UIHelper.showProgDialog(mContext, getString(R.string.status_connecting));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = false;
				String ssid = "";
				String routerPass = "";
				// The flag is set for a plat string that contains "RTL" anywhere. When flag is set,
				// the router's SSID and password are read before the WAN change, because they are
				// needed afterwards to rejoin.
				if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat().indexOf("RTL") >= 0) {
					flag = true;
					ssid = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getSSID();
					routerPass = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPassword();
				}
				
				// Blocking call on the worker thread. Apart from the values collected from the
				// form, the arguments are fixed literals.
				RouterHelper.setWan23G("1",usePin,pin,apnType,apn,number,username,pass,"0","","","10","0","","1500"); 
				
				// On an RTL platform the thread waits 5 s and then rejoins the saved router
				// network; on any other platform it refreshes the device status. Unlike the ADSL,
				// DHCP and static paths, no wait follows the rejoin here.
				if(flag) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(flag) {
					AppContext.connect2WIFI(ssid, routerPass);
				} else {
					updateDeviceStatus();
				}
				mMsgHandle.sendEmptyMessage(4098);
			}
		}).start();
	}
	
	/**
	 * Shows a progress dialog, then sends the bridge settings from a worker thread. It waits 5 s,
	 * rejoins the router network with the credentials captured at the start, waits 7 s more, and
	 * posts 4098.
	 */
	public void connect2Wifi(final String password) { 
		UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
		
		Thread thread = new Thread() 
		{
			public void run()
			{
				boolean flag = false;
				
				if (AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat().indexOf("RTL") >= 0) {
					flag = true;
				}
				
				try {
					// Captured before the WAN change, since the later rejoin call needs them.
					mRouterSsid = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getSSID();
					mRouterPassword = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPassword();
					
					// Spaces in the SSID become %20 and slashes in the encryption become %2F. The
					// parts are joined with %2F, so SSID "My Net", passage 6 and encryption
					// "WPA2/AES" give "My%20Net%2F6%2FWPA2%2FAES".
					String sSSID = mWifiHots.get(mCurSelWifiIndex).getSsid().replaceAll(" ", "%20");
					if(AppContext.mDeviceMgrHelper.getDeviceList().size() > 0) {
						String tmp = mWifiHots.get(mCurSelWifiIndex).getEncryption().replace("/", "%2F");
						// Saves the password under the plain SSID, which the list click reads back
						// to prefill the field.
						AppConfig.setWifiAccount(mContext, mWifiHots.get(mCurSelWifiIndex).getSsid(), password);
						RouterHelper.setWan2WIFI(sSSID +"%2F" + mWifiHots.get(mCurSelWifiIndex).getPassage() + "%2F" + tmp, "ASCII", password);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				AppContext.connect2WIFI(mRouterSsid, mRouterPassword);
				
				try {
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message msg = new Message();
				msg.what = 4098;
				mMsgHandle.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Blocks until the router SSID from mRouterSsid shows up in a scan, checking every 3 s with no
	 * limit. It then connects with mRouterPassword unless already connected, so it must run off
	 * the UI thread.
	 */
	private void wifiContent() {
		wifiTools.startScan();
		while (!wifiTools.ssidExist(mRouterSsid)) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (!wifiTools.getConnection(mRouterSsid)) {
			wifiTools.wifiConnection(mRouterSsid, mRouterPassword);
		}
	}
	
	/**
	 * Saves the account first, on the calling thread, so updateSetTypeUI can refill it later. The
	 * PPPoE settings are then applied on a worker thread.
	 */
	public void connect2Adsl(final String userName,final String password) {
		UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
		AppConfig.setADSLAccount(mContext, userName, password);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean flag = false;
				String ssid = "";
				String pass = "";
				if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat().indexOf("RTL") >= 0) {
					flag = true;
					ssid = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getSSID();
					pass = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPassword();
				}
				
				// Both values are escaped with mode 3 and sent with fixed keep-alive arguments.
				RouterHelper.setWan2PPPOE(AppContext.replaceSpecialChar(userName, 3), 
						AppContext.replaceSpecialChar(password, 3), 
						"KeepAlive","","60", "");
				
				if(flag) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// RTL platforms rejoin the saved router network and wait 6 s; any other platform
				// refreshes the device status straight away.
				if(flag) {
					AppContext.connect2WIFI(ssid, pass);
					
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					updateDeviceStatus();
				}
				
				Message msg = new Message();
				msg.what = 4098;
				mMsgHandle.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Applies the five static addresses on a worker thread, exactly as typed, because the click
	 * handler only checked that each has four dot-separated parts.
	 */
	public void connect2Static(final String ip,final String netmask,final String gateway,final String dns1,final String dns2) {
		UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = false;
				String ssid = "";
				String pass = "";
				if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat().indexOf("RTL") >= 0) {
					flag = true;
					ssid = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getSSID();
					pass = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPassword();
				}
				
				RouterHelper.setWan2Static(ip,netmask,gateway,dns1,dns2);
				
				if(flag) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Same finish as connect2Adsl: a rejoin plus a 6 s wait on RTL platforms,
				// otherwise a status refresh, and then 4098.
				if(flag) {
					AppContext.connect2WIFI(ssid, pass);
					
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					updateDeviceStatus();
				}
				
				Message msg = new Message();
				msg.what = 4098;
				mMsgHandle.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Refreshes the current device's router info. It then copies the phone's current Wi-Fi SSID
	 * and gateway address into it and broadcasts BROADCAST_UPDATE_ROUTER_INFO. The connect methods
	 * call it from their worker threads on non-RTL platforms.
	 */
	public void updateDeviceStatus() {
		if(AppContext.mDeviceMgrHelper.getCurrentDevice() == null) {
			return;
		}
		AppContext.mDeviceMgrHelper.getCurrentDevice().checkRouterInfo();
		
		// The global router info gets the SSID even when the device's own router info is null and
		// is skipped below.
		AppContext.mRouterInfo.setSSID(AppContext.getWifiSsid());
		if(AppContext.mDeviceMgrHelper.getCurrentDevice() !=null&&AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo()!=null){
			AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setSSID(AppContext.getWifiSsid());
			AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setUrl(AppContext.getGateWayIp());
			Intent i = new Intent();
			i.setAction(AppContext.BROADCAST_UPDATE_ROUTER_INFO);
			AppContext.sendHameBroadcast(i);
		}
	}
	
	/**
	 * Switches the WAN to DHCP on a worker thread, with the same RTL rejoin or status refresh as
	 * the other ADSL modes, followed by 4098.
	 */
	public void connect2Dhcp() {
		UIHelper.showProgDialog(mContext, getString(R.string.set_watting));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = false;
				String ssid = "";
				String pass = "";
				if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat().indexOf("RTL") >= 0) {
					flag = true;
					ssid = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getSSID();
					pass = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPassword();
				}
				
				// Blocking call; it needs no arguments because DHCP takes every address from
				// upstream.
				RouterHelper.setWan2Dhcp();
				
				if(flag) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(flag) {
					AppContext.connect2WIFI(ssid, pass);
					
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					updateDeviceStatus();
				}
				
				Message msg = new Message();
				msg.what = 4098;
				mMsgHandle.sendMessage(msg);
			}
		}).start();
	}
}
