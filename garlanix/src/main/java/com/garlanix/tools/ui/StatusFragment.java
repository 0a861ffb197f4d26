/*
 * Shows the state of the current router or box on a status screen, and lets the user connect,
 * disconnect, log in or open the system network settings from one button. The screen starts in a
 * searching state. A broadcast receiver is registered in onCreateView and unregistered in
 * onDestroyView; it redraws the screen through showStatusInfo when device, login, connection or
 * search broadcasts arrive. Connect and disconnect run the router request on a worker thread,
 * which may refresh device info and then posts a code to mMsgHandle so the progress dialog is
 * closed on the handler's thread. All device data is read from static state in AppContext, so this
 * fragment keeps only view references and image tables.
 */
package com.garlanix.tools.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.bean.RouterInfo;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.widget.WifiTools;
import com.garlanix.uilibary.helper.UIHelper;

/**
 * Lint's handler leak warning is silenced because mMsgHandle is an anonymous Handler subclass,
 * which holds an implicit reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class StatusFragment extends Fragment
{
    private TextView mTextInfoTitle;
    private TextView mTextSystemVersion;
    private RelativeLayout mSystemVerLayout;
    private TextView mTextSystemSSID;
    private TextView mTextConnStatus;
    private Button mConnectButton;   
    private ImageView mConnectStatusImage;
    private Context mContext;
    private ImageView mSignalImage;    
    private WifiTools mWifiTools;
    private RelativeLayout mConnStatusLayout;
    private RelativeLayout mDataInfoLayout;
    private TextView mOperatorTitle;
    private TextView mOperatorValue;
    private ImageView mBatteryImage;
    private Animation mSearchAnim;
    /**
     * Holds the "type" argument once onCreate has run; the initial value applies only before that.
     */
    private String mStrInfo = "status";
    /**
     * Eleven battery images, indexed by charge divided by ten, so 0 to 100 percent maps to indices
     * 0 to 10.
     */
    private int[] mBatteryImages = {R.drawable.battery0,R.drawable.battery1,R.drawable.battery2,
            R.drawable.battery3,R.drawable.battery4,R.drawable.battery5,R.drawable.battery6,
            R.drawable.battery7,R.drawable.battery8,R.drawable.battery9,R.drawable.battery10};
    /**
     * Six signal images, indexed directly by the router's signal value, so the values that have an
     * image run from 0 to 5.
     */
    private int[] mSignalImages = {R.drawable.data_signal0,R.drawable.data_signal1,R.drawable.data_signal2,
            R.drawable.data_signal3,R.drawable.data_signal4,R.drawable.data_signal5};

    /**
     * Stores the type under the "type" key, which onCreate reads back; values passed as arguments
     * survive the system recreating the fragment, unlike constructor parameters.
     */
    static StatusFragment newInstance(String type)
    {
        StatusFragment newFragment = new StatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments bundle the type becomes "error"; a bundle that lacks the key yields
        // null from getString.
        mStrInfo = (args != null) ? args.getString("type") : "error";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.status_layout, container, false);
        // The context must be set before initView and registerMessage, which use it for scaling
        // and for receiver registration.
        mContext = getActivity();
        mWifiTools = new WifiTools(mContext);
        initView(view);
        // 根据不同手机屏幕密度 进行缩放
        if(AppContext.getScreenDesityDpi(mContext) < 240)
        {
            // The factor passed to changeViewSize depends on density: below 240 dpi it is 8, from
            // 240 to 319 dpi it is 4, and 320 dpi and above it is 3. The last two branches pass
            // the same value.
            UIHelper.changeViewSize(mContext, (ViewGroup) view, 8);
        }
        else if(AppContext.getScreenDesityDpi(mContext) >= 240 
                && AppContext.getScreenDesityDpi(mContext) < 320)
        {
            UIHelper.changeViewSize(mContext, (ViewGroup) view, 4);
        }
        else if(AppContext.getScreenDesityDpi(mContext) >= 320
                && AppContext.getScreenDesityDpi(mContext) < 480)
        {
            UIHelper.changeViewSize(mContext, (ViewGroup) view, 3);
        }
        else if(AppContext.getScreenDesityDpi(mContext) >= 480)
        {
            UIHelper.changeViewSize(mContext, (ViewGroup) view, 3);
        }
        // Registering after initView means the receiver cannot redraw before the view references
        // have been assigned.
        registerMessage();
        return view;
    }
   
    /**
     * Looks up every view and sizes images and margins in scaled units through
     * UIHelper.computerScale. It then puts the screen in its searching state: status text hidden,
     * button disabled and searching animation running. The status image gets 203 by 128 here, but
     * showStatusInfo resizes it for each state, so this size holds only until the first status
     * arrives.
     */
    public void initView(View view)
    {
        mConnStatusLayout = (RelativeLayout) view.findViewById(R.id.connect_status_layout);
        mTextConnStatus = (TextView) view.findViewById(R.id.status_connect_info);       
        mConnectButton = (Button) view.findViewById(R.id.status_connect_button);
        mTextInfoTitle = (TextView) view.findViewById(R.id.system_info_title);
        mTextSystemVersion = (TextView) view.findViewById(R.id.system_version_value);
        mSystemVerLayout = (RelativeLayout) view.findViewById(R.id.system_version_layout);
        mTextSystemSSID = (TextView) view.findViewById(R.id.system_ssid_value);
        mConnectStatusImage = (ImageView) view.findViewById(R.id.connect_status_image);
        mOperatorTitle = (TextView) view.findViewById(R.id.operator_title);
        mOperatorValue = (TextView) view.findViewById(R.id.operator_value);
        mBatteryImage = (ImageView) view.findViewById(R.id.dev_battery);    
        mSignalImage = (ImageView) view.findViewById(R.id.net_signal);
        
        mBatteryImage.getLayoutParams().width = UIHelper.computerScale(mContext, 26);
        mBatteryImage.getLayoutParams().height = UIHelper.computerScale(mContext, 17);
        mSignalImage.getLayoutParams().width = UIHelper.computerScale(mContext, 30);
        mSignalImage.getLayoutParams().height = UIHelper.computerScale(mContext, 22);
        mTextConnStatus.setVisibility(View.INVISIBLE);
        mConnectButton.setEnabled(false);
        mConnectButton.setTextColor(Color.WHITE);
        mConnectStatusImage.setBackgroundResource(R.anim.searching);
        // The background set from R.anim.searching is read back as an AnimationDrawable and
        // started explicitly, because a frame animation does not play by itself.
        AnimationDrawable animation = (AnimationDrawable) mConnectStatusImage.getBackground();
        animation.start();
        mDataInfoLayout = (RelativeLayout) view.findViewById(R.id.data_info_layout);
        // 设置各控件的大小
        mConnStatusLayout.getLayoutParams().height = UIHelper.computerScale(mContext, 290);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mConnectStatusImage.getLayoutParams();
        lp.topMargin = UIHelper.computerScale(mContext, 25);
        lp.bottomMargin = UIHelper.computerScale(mContext, 5);
        lp.height = UIHelper.computerScale(mContext, 128);
        lp.width = UIHelper.computerScale(mContext, 203);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mTextConnStatus.getLayoutParams();
        lp1.bottomMargin = UIHelper.computerScale(mContext, 10);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mConnectButton.getLayoutParams();
        lp2.bottomMargin = UIHelper.computerScale(mContext, 16);
        lp2.width = UIHelper.computerScale(mContext, 233);
        lp2.height = UIHelper.computerScale(mContext, 55);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mTextInfoTitle.getLayoutParams();
        lp3.topMargin = UIHelper.computerScale(mContext, 30);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mSystemVerLayout.getLayoutParams();
        lp4.topMargin = UIHelper.computerScale(mContext, 58);
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) mDataInfoLayout.getLayoutParams();
        lp5.height = UIHelper.computerScale(mContext, 42);
        
        
        // 给连接按钮设置单击事件
        mConnectButton.setOnClickListener(new View.OnClickListener()
        {
            // The click action depends on state, not on the button's label, so the label set by
            // showStatusInfo must stay in step with these branches.
            @Override
            public void onClick(View v)
            {
           // With no connected devices the button acts as "set network". API levels above 10 open
           // the Wi-Fi settings page directly; older levels open the general wireless page.
           if(!AppContext.isHasConnectDevices())
           {
               if(Build.VERSION.SDK_INT > 10)
               {
                   startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
               }
               else
               {
                   startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
               }
           }
           else
           {
               // With a current device, the checks run in this order. If the router is not logged
               // in, the login broadcast is sent. If it is logged in but has no platform name yet,
               // nothing happens. Otherwise the connection code picks disconnect or connect. A
               // null current device makes the click do nothing.
               if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null)
               {
                   if(!AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin())
                   {
                       // 未登录发送登录广播
                       Intent i = new Intent();
                       i.setAction(AppContext.BROADCAST_ROUTER_AUTH_LOGIN);
                       mContext.sendBroadcast(i);
                       return;
                   }
                   else
                   {
                       // 已登录，若设备未获取到相关信息，不进行任何操作
                       if(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat() == null
                               || AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getPlat().equals(""))
                       {
                           return;
                       }
                   }                  
                   String isConn = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsConnected();
                   // Code "1" means connected, so the click disconnects. Codes "0" and "2" start a
                   // connection, and the button is disabled with connecting text before the worker
                   // starts. Any other code, such as "4" or "8", makes the click have no effect.
                   if("1".equals(isConn))
                   {
                       sendDisConnectRequest();
                   }
                   else if("0".equals(isConn)
                           || "2".equals(isConn))
                   {
                       mConnectButton.setText(R.string.status_connecting);
                       mConnectButton.setEnabled(false);
                       sendConnectRequest();
                   }
               }
           }               
            }
        });
    }
 
    /**
     * Redraws the screen from the shared device manager for the five actions added in
     * registerMessage. It is registered without a handler, so onReceive runs on the main thread,
     * where touching views is allowed.
     */
    public BroadcastReceiver mListenerReceiver = new BroadcastReceiver()
    {     
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A disconnect switches to the not-found view only when the device list is empty;
            // otherwise the current display is left as it is.
            if(intent.getAction().equals(AppContext.BROADCAST_DISCONNECTED_2_ROUTER))
            {
                // 设备列表为空时显示未找到设备
                if(AppContext.mDeviceMgrHelper.getDeviceList().size() == 0)
                    showStatusInfo(0,1);
            }
            else if(intent.getAction().equals(AppContext.BROADCAST_UPDATE_ROUTER_INFO)
                    || intent.getAction().equals(AppContext.BROADCAST_ROUTER_AUTH_LOGIN)
                    || intent.getAction().equals(AppContext.BROADCAST_CONNECTED_2_ROUTER))
            {
                // Status 0 reads the current device and its router info, so it is requested only
                // when the list is non-empty and a current device exists.
                if(AppContext.mDeviceMgrHelper.getDeviceList().size() > 0
                        && AppContext.mDeviceMgrHelper.getCurrentDevice() != null)
                {
                    showStatusInfo(AppContext.mDeviceMgrHelper.getCurrentDevice().getType(),0);
                    // 启动后台服务 检测固件的升级情况
                    if(!AppConfig.getIsCheckUpdate(mContext)
                            && AppContext.mDeviceMgrHelper.getCurrentDevice() != null
                            && AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() != null
                            && AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getIsLogin()
                            && AppContext.isNetworkAvailable(mContext))
                    {
                        AppConfig.setIsCheckUpdate(mContext, true);
                        AppContext.startCheckUpdateService();
                    }
                }
            }                     
            else if(intent.getAction().equals(AppContext.BROADCAST_SEARCH_ROUTER))
            {
                // The first three search broadcasts show the searching view and increment the
                // shared counter. From the fourth on, the not-found view appears if the list is
                // still empty; otherwise nothing changes. Showing a found device resets the
                // counter to 0, which restarts this allowance.
                if(AppContext.mSearchRouterCount < 3)
                {
                    showStatusInfo(0,2);
                    AppContext.mSearchRouterCount++;
                }
                else if(AppContext.mDeviceMgrHelper.getDeviceList().size() == 0)
                {
                    showStatusInfo(0,1);
                }
            }          
        }
    };
    
    // 注册监听信息
    public void registerMessage()
    {
        // These actions must match the ones mListenerReceiver tests; an action added here but not
        // handled there would be received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppContext.BROADCAST_ROUTER_AUTH_LOGIN);
        filter.addAction(AppContext.BROADCAST_UPDATE_ROUTER_INFO);
        filter.addAction(AppContext.BROADCAST_DISCONNECTED_2_ROUTER);
        filter.addAction(AppContext.BROADCAST_CONNECTED_2_ROUTER);
        filter.addAction(AppContext.BROADCAST_SEARCH_ROUTER);
        mContext.registerReceiver(mListenerReceiver, filter);
    }
    
    // 更新当前界面显示 status: 0 已找到设备, 1 未找到设备, 2 搜索中
    public void showStatusInfo(int type,int status)
    {
        // Rebuilds the status area for one of three states: 0 found, 1 not found, 2 searching.
        // Status 0 reads the current device and its router info and picks box or router images
        // from the device type. Statuses 1 and 2 set only views. Every status ends by writing the
        // SSID and version, which stay empty unless status 0 filled them.
        String strSSID = "";
        String strVersion = "";
        if(status == 0)
        {
            DeviceInfo device = AppContext.mDeviceMgrHelper.getCurrentDevice();
            RouterInfo router = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo();
            strSSID = router.getSSID();
            strVersion = router.getVersion();
            // 获取连接状态
            String strConn = router.getIsConnected();
            // 获取连接类型
            String strConnType = router.getConnectType();
            // 获取SIM卡运营商名称
            String strOperator = router.get3GOptName();
            // 获取电池电量
            String strBattery = router.getBattery();
            // 获取当前信号值
            String strSignal = router.getSignal();
            // 当电量值超过正常值时，纠正电量值
            int nBatteryVal = 0;
            // A missing or empty battery value counts as 0 before it is parsed.
            if(strBattery == null || strBattery.equals(""))
                strBattery = "0";
            nBatteryVal = Integer.parseInt(strBattery);
            // Values above 100 are divided by 10 until they are 100 or less: 850 becomes 85, and
            // 1234 becomes 123 and then 12. Dividing by ten then picks the image, giving index 8
            // and index 1 for those examples, and index 10 for exactly 100.
            if(nBatteryVal > 100)
            {
                while(true)
                {
                    nBatteryVal /=10;
                    if(nBatteryVal <= 100)
                        break;
                }
            }
            // 设置当前电池电量
            if(nBatteryVal >= 1000)
            {
                mBatteryImage.setImageResource(mBatteryImages[nBatteryVal/100]); 
            }
            else                
                mBatteryImage.setImageResource(mBatteryImages[nBatteryVal/10]);
            // 设置当前信号
            if(strSignal == null || strSignal.equals(""))
                strSignal = "0";           
            // An empty or missing signal value shows level 0; any other value is used directly as
            // the index into the six signal images.
            int nSignalVal = Integer.parseInt(strSignal);
            mSignalImage.setImageResource(mSignalImages[nSignalVal]);
                                         
            // DEV_BOX devices hide the data row and use the box images. Other types show the row
            // and use the router images.
            mTextConnStatus.setVisibility(View.VISIBLE);
            mConnectButton.setEnabled(true);
            // Resetting the shared search counter lets a later run of search broadcasts show the
            // searching view three more times.
            AppContext.mSearchRouterCount = 0;
            // 初始化显示
            if(device.getType() == DeviceInfo.DEV_BOX)
                mDataInfoLayout.setVisibility(View.GONE);
            else
                mDataInfoLayout.setVisibility(View.VISIBLE);
            
            // 重置控件大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mConnectStatusImage.getLayoutParams();
            // Found-device states use a wide, short status image of 397 by 76 with larger margins.
            // This replaces the 203 by 128 from initView; the not-logged-in branch below restores
            // the small size.
            lp.topMargin = UIHelper.computerScale(mContext, 50);
            lp.bottomMargin = UIHelper.computerScale(mContext, 32);
            lp.height = UIHelper.computerScale(mContext, 76);
            lp.width = UIHelper.computerScale(mContext, 397);
                                                                        
            mConnectButton.setEnabled(true);               
            // With a null connection code, the backgrounds, text and image keep whatever the
            // previous state set; only size, visibility and button enablement change.
            if(strConn != null)
            {                   
                if(strConn.equals("1"))
                {
                    // 已连接
                    mConnStatusLayout.setBackgroundResource(R.drawable.status_connect_background);
                    mDataInfoLayout.setBackgroundResource(R.drawable.data_info_background);
                    mConnectButton.setBackgroundResource(R.drawable.disconnect_button);
                    // Connection types are matched by substring in this order: WIFI, then the
                    // wired kinds, then 3G or SMART. So "WIFI/MEDIA" counts as Wi-Fi. The Wi-Fi
                    // case appends the bridged network name, turning "WIFI" into "WIFI(name)". A
                    // type matching none of these keeps the image from the previous state.
                    if(strConnType.indexOf("WIFI") >= 0)
                    {
                        strConnType += ("("+router.getBridgeWifi()+")");
                        if(device.getType() == DeviceInfo.DEV_BOX)
                            mConnectStatusImage.setBackgroundResource(R.drawable.wifi_connect_image);
                        else
                            mConnectStatusImage.setBackgroundResource(R.drawable.wifi_connect_for_router_image);
                    }
                    else if(strConnType.indexOf("PPPOE") >= 0
                            || strConnType.indexOf("DHCP") >= 0
                            || strConnType.indexOf("STATIC") >= 0)
                    {
                        if(device.getType() == DeviceInfo.DEV_BOX)         
                            mConnectStatusImage.setBackgroundResource(R.drawable.adsl_connect_image);
                        else
                            mConnectStatusImage.setBackgroundResource(R.drawable.adsl_connect_for_router_image);
                    }
                    else if(strConnType.indexOf("3G") >= 0
                            || strConnType.indexOf("SMART") >= 0)
                    {
                        if(device.getType() == DeviceInfo.DEV_BOX)   
                            mConnectStatusImage.setBackgroundResource(R.drawable.data_connect_image);
                        else
                        {
                            // The operator name is shown only for routers on mobile data; null,
                            // empty and "hm_" all clear the field.
                            if(strOperator == null || strOperator.equals("") || strOperator.equals("hm_"))
                                mOperatorValue.setText("");
                            else
                                mOperatorValue.setText(strOperator);
                            mConnectStatusImage.setBackgroundResource(R.drawable.data_connect_for_router_image);
                        }
                    }
                    // 设置显示内容
                    strConnType = getString(R.string.status_connected_title) + strConnType;
                    // The status line reads the connected title followed by the type, and the
                    // button label offers disconnect, which matches the click handler's branch for
                    // code "1".
                    mTextConnStatus.setText(strConnType);
                    mConnectButton.setText(getString(R.string.disconnect));
                }
                else 
                {
                    // 未连接
                    mConnStatusLayout.setBackgroundResource(R.drawable.status_disconnect_background);
                    mDataInfoLayout.setBackgroundResource(R.drawable.data_info_background_disconnect);
                    mConnectButton.setBackgroundResource(R.drawable.connect_button);
                    
                    // A router that is not logged in overrides every connection type. The image
                    // returns to the small size and the button becomes a login button, which the
                    // click handler turns into the login broadcast.
                    if(!router.getIsLogin())
                    {
                        // 设备需要登陆
                        // 重置控件大小
                        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mConnectStatusImage.getLayoutParams();
                        lp1.topMargin = UIHelper.computerScale(mContext, 25);
                        lp1.bottomMargin = UIHelper.computerScale(mContext, 5);
                        lp1.height = UIHelper.computerScale(mContext, 125);
                        lp1.width = UIHelper.computerScale(mContext, 203);
                        mTextConnStatus.setText(getString(R.string.not_login_device_tip));
                        mConnectButton.setText(getString(R.string.status_login));
                        mConnectStatusImage.setBackgroundResource(R.drawable.device_need_login);
                    }                      
                    // 已登陆
                    else
                    {
                        // Unlike the connected branch, "3G" alone picks the mobile image, while
                        // "MEDIA" or "SMART" get separate smart images. "WIFI/MEDIA" still matches
                        // Wi-Fi first, because that test comes earlier.
                        if(strConnType.indexOf("WIFI") >= 0)
                        {
                            if(device.getType() == DeviceInfo.DEV_BOX)
                                mConnectStatusImage.setBackgroundResource(R.drawable.wifi_disconnect_image);
                            else
                                mConnectStatusImage.setBackgroundResource(R.drawable.wifi_disconnect_for_router_image);
                        }
                        else if(strConnType.indexOf("PPPOE") >= 0
                                || strConnType.indexOf("DHCP") >= 0
                                || strConnType.indexOf("STATIC") >= 0)
                        {
                            if(device.getType() == DeviceInfo.DEV_BOX)          
                                mConnectStatusImage.setBackgroundResource(R.drawable.adsl_disconnect_image);
                            else
                                mConnectStatusImage.setBackgroundResource(R.drawable.adsl_disconnect_for_router_image);
                        }
                        else if(strConnType.indexOf("3G") >= 0)
                        {
                            if(device.getType() == DeviceInfo.DEV_BOX) 
                                mConnectStatusImage.setBackgroundResource(R.drawable.data_disconnect_image);
                            else
                            {
                                if(strOperator == null || strOperator.equals("") || strOperator.equals("hm_"))
                                    mOperatorValue.setText("");
                                else
                                    mOperatorValue.setText(strOperator);
                                mConnectStatusImage.setBackgroundResource(R.drawable.data_disconnect_for_router_image);
                            }
                        }
                        else if(strConnType.indexOf("MEDIA") >= 0
                                || strConnType.indexOf("SMART") >= 0)
                        {
                            // Only a type that starts with "MEDIA" gets the "SMART/" prefix, so
                            // "MEDIA" is shown as "SMART/MEDIA".
                            if(strConnType.indexOf("MEDIA") == 0)
                                strConnType = "SMART/" + strConnType;
                            if(device.getType() == DeviceInfo.DEV_BOX)
                                mConnectStatusImage.setBackgroundResource(R.drawable.smart_disconnect_for_box_image);
                            else
                                mConnectStatusImage.setBackgroundResource(R.drawable.smart_disconnect_for_router_image);
                        }
                        String strInfo = getString(R.string.status_disconnected);
                        Log.d("debug", "connect_status:"+strConn);
                        // Codes "2" and "4" mean a change in progress, so the button is disabled
                        // with connecting or reconnecting text. Other codes re-enable it as
                        // connect, and "8" or "9" replace the generic disconnected text with a
                        // timeout or credentials message. The status line reads the message
                        // followed by the type in brackets, for example "message(SMART/MEDIA)".
                        if(strConn.equals("2"))
                        {
                            mConnectButton.setText(R.string.status_connecting);
                            mConnectButton.setEnabled(false);
                        }
                        else if(strConn.equals("4"))
                        {
                            mConnectButton.setText(R.string.status_reconnecting);
                            mConnectButton.setEnabled(false);
                        }
                        else
                        {
                            if(strConn.equals("8"))
                                strInfo = getString(R.string.connect_time_out);
                            else if(strConn.equals("9"))
                                strInfo = getString(R.string.username_or_pass_error);
                            mConnectButton.setEnabled(true);
                            mConnectButton.setText(getString(R.string.connect));
                        }
                        mTextConnStatus.setText(strInfo + "(" + strConnType + ")");  
                    }
                }
            }
        }
        else if(status == 1)
        {
            // 重置控件大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mConnectStatusImage.getLayoutParams();
            // Not-found state: the small image size returns, battery and signal drop to their
            // first images, and the data row is hidden. The button offers network settings and
            // stays enabled, matching the click handler's branch for no connected devices.
            lp.topMargin = UIHelper.computerScale(mContext, 25);
            lp.bottomMargin = UIHelper.computerScale(mContext, 5);
            lp.height = UIHelper.computerScale(mContext, 125);
            lp.width = UIHelper.computerScale(mContext, 203);
            
            mBatteryImage.setImageResource(mBatteryImages[0]); 
            mSignalImage.setImageResource(mSignalImages[0]);
            
            mDataInfoLayout.setVisibility(View.GONE);
            mTextConnStatus.setVisibility(View.VISIBLE);
            mOperatorValue.setText("");
            
            mConnectButton.setEnabled(true);
            mConnectStatusImage.setBackgroundResource(R.drawable.not_device_image);
            // 无无线设备 或 未连接到设备无线时
            mConnStatusLayout.setBackgroundResource(R.drawable.status_disconnect_background);
            mDataInfoLayout.setBackgroundResource(R.drawable.data_info_background_disconnect);
            mTextConnStatus.setText(getString(R.string.not_device_tip));
            mConnectButton.setText(getString(R.string.set_network));
            mConnectButton.setBackgroundResource(R.drawable.connect_button);               
        }
        else if(status == 2)
        {
            // 重置控件大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mConnectStatusImage.getLayoutParams();
            // Searching state, the same as initView's start. The animation restarts from the anim
            // resource, the status text ends hidden, and the button is disabled with search text
            // until a result arrives.
            lp.topMargin = UIHelper.computerScale(mContext, 25);
            lp.bottomMargin = UIHelper.computerScale(mContext, 5);
            lp.height = UIHelper.computerScale(mContext, 125);
            lp.width = UIHelper.computerScale(mContext, 203);
            mTextConnStatus.setVisibility(View.VISIBLE);
            mBatteryImage.setImageResource(mBatteryImages[0]);
            mSignalImage.setImageResource(mSignalImages[0]);
            
            mDataInfoLayout.setVisibility(View.GONE);
            mOperatorValue.setText("");
            // 初始化为搜索界面
            mConnectStatusImage.setBackgroundResource(R.anim.searching);
            AnimationDrawable animation = (AnimationDrawable) mConnectStatusImage.getBackground();
            animation.start();
            mConnStatusLayout.setBackgroundResource(R.drawable.status_disconnect_background);
            mDataInfoLayout.setBackgroundResource(R.drawable.data_info_background_disconnect);
            mTextConnStatus.setVisibility(View.INVISIBLE);
            // 不可点击
            mConnectButton.setEnabled(false);
            mConnectButton.setTextColor(Color.WHITE);
            mConnectButton.setText(getString(R.string.search_device_tip));
            mConnectButton.setBackgroundResource(R.drawable.connect_button);
        }
        // These lines run for every status value, so any state other than 0 blanks the SSID and
        // version fields.
        mTextSystemSSID.setText(strSSID);
        mTextSystemVersion.setText(strVersion); 
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDestroyView()
    {
        // Unregistering here pairs with registerMessage in onCreateView, so each created view
        // registers the receiver once, and it is removed together with the views it redraws.
        mContext.unregisterReceiver(mListenerReceiver);
        super.onDestroyView();
    }
    
    /**
     * Runs on the connect and disconnect worker threads. It returns early when there is no current
     * device. Otherwise it calls checkRouterInfo on the current device and copies the phone's
     * current Wi-Fi SSID into both the shared router info and the device. It then sets the device
     * URL to the gateway address and sends the update action that mListenerReceiver redraws on.
     */
    public void updateDeviceStatus()
    {
        if(AppContext.mDeviceMgrHelper.getCurrentDevice() == null)
            return;
        // 获取设备详细信息
        AppContext.mDeviceMgrHelper.getCurrentDevice().checkRouterInfo();
        AppContext.mRouterInfo.setSSID(AppContext.getWifiSsid());
        if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null && AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo() != null)
        {
            AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setSSID(AppContext.getWifiSsid());
            AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().setUrl(AppContext.getGateWayIp());
            // 设备详细信息获取完毕后，发送消息至主页面更显示界面
            Intent i = new Intent();
            i.setAction(AppContext.BROADCAST_UPDATE_ROUTER_INFO);
            AppContext.sendHameBroadcast(i);
        }
    }
    
    // 发送连接请求
    public void sendConnectRequest()
    {
        // The progress dialog is shown on the calling thread before the worker starts. The worker
        // ends by posting 4097 when there is no device, or 4098 after the request, and the handler
        // hides the dialog for either code.
        UIHelper.showProgDialog(mContext, getString(R.string.status_connecting));
        new Thread(new Runnable()
        {           
            @Override
            public void run()
            {
                if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null)
                {
                    // 平台为RTL时，重新连接设备无线
                    boolean isRTLPlat = false;
                    RouterInfo routerInfo = AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo();
                    // A platform name that contains "RTL" counts. Such devices get their Wi-Fi
                    // rejoined instead of a status refresh.
                    if(routerInfo.getPlat().indexOf("RTL") >= 0)
                        isRTLPlat = true;                     
                    
                    // 首先判断该连接方式，以便作对应的初始化操作
                    String connectType = routerInfo.getConnectType();
                    String strSSID = routerInfo.getSSID();
                    String strPass = routerInfo.getPassword(); 
                    // 发送连接请求
                    RouterHelper.sendConnectRequest(AppContext.mDeviceMgrHelper.getCurrentDevice().getRouterInfo().getUrl());
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // 根据选择的连接方式，执行不同的操作，以保证连接成功      
                    if(connectType.equals("WIFI/MEDIA"))
                    {
                        // 1.等待后重新连接设备无线
                        try
                        {
                            // For "WIFI/MEDIA" the phone rejoins the device's Wi-Fi with the
                            // stored SSID and password. The steps are a 3 s wait, the rejoin and a
                            // 5 s wait, then 4098 is posted with a further 5 s delay. Counting the
                            // first 500 ms, the dialog stays up for about 13.5 s.
                            Thread.sleep(3000);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        AppContext.connect2WIFI(strSSID, strPass);
                        // 2.等待连接完成
                        try
                        {
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }                           
                        mMsgHandle.sendEmptyMessageDelayed(4098,5000);
                    }
                    else
                    {
                        // Other types post 4098 at once. Before that, RTL platforms rejoin Wi-Fi,
                        // and all other platforms refresh the router info, whose broadcast redraws
                        // the status.
                        if(isRTLPlat)
                        {
                            AppContext.connect2WIFI(routerInfo.getSSID(), routerInfo.getPassword());
                        }
                        else
                        {
                            updateDeviceStatus();
                        }
                        mMsgHandle.sendEmptyMessage(4098);
                    }
                }
                else
                {
                    // No current device at the time the worker runs is reported as not found.
                    mMsgHandle.sendEmptyMessage(4097);
                }               
            }
        }).start();
    }
    
    // 发送断开请求
    public void sendDisConnectRequest()
    {
        UIHelper.showProgDialog(mContext, getString(R.string.status_disconnecting));
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if(AppContext.mDeviceMgrHelper.getCurrentDevice() != null)
                {
                    // Sends the disconnect to the router's URL, waits 300 ms, and refreshes the
                    // router info so the redraw shows the new state. It then posts 4099, which
                    // only closes the dialog.
                    RouterHelper.sendDisConnectRequest(AppContext.mDeviceMgrHelper.
                            getCurrentDevice().getRouterInfo().getUrl());
                    try
                    {
                        Thread.sleep(300);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    updateDeviceStatus();
                    mMsgHandle.sendEmptyMessage(4099);
                }
                else
                {
                    mMsgHandle.sendEmptyMessage(4097);
                }
            }
        }).start();
    }
    
    // 4097: 未找到设备 4098: 连接请求已发送 4099: 断开请求已发送
    public Handler mMsgHandle = new Handler()
    {
        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // fragment, so messages from the worker threads are handled there, where the toasts and
        // dialog calls run. 4097 shows not-found and hides the dialog. 4098 hides it and shows a
        // long connecting notice. 4099 only hides it, and other codes are ignored.
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 4097)
            {
                Toast.makeText(mContext, R.string.not_found_device, Toast.LENGTH_SHORT).show();
                UIHelper.hideProgDialog();
            }
            else if(msg.what == 4098)
            {
                UIHelper.hideProgDialog();
                Toast.makeText(mContext, R.string.connectting_view_status_pager, Toast.LENGTH_LONG).show();
            }
            else if(msg.what == 4099)
            {
                UIHelper.hideProgDialog();
            }
        }
    };
}
