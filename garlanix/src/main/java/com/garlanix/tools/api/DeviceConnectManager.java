/*
 * Discovers a UPnP media renderer on the local Wi-Fi network over SSDP, registers it as a box
 * device when the router authenticates it, and sends fire-and-forget commands to the gateway.
 * getDMRdeviceState only starts discovery when Wi-Fi is enabled and the network type fits.
 * searchDMRDevices multicasts one M-SEARCH, reads a single reply, fetches the device description
 * named in its location header and stores the device in AppContext.mDeviceMgrHelper. The reboot,
 * factory-reset and cache-clear methods each run on a new thread and report back through a Handler
 * the caller supplies. Results are plain ints: 0x00 when at least one device is registered, 0x04
 * when discovery fails or finds none, and 3 when Wi-Fi is not usable.
 */
package com.garlanix.tools.api;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.garlanix.tools.AppConfig;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.bean.DeviceInfo;
import com.garlanix.tools.helper.HttpHelper;
import com.garlanix.tools.helper.RouterHelper;
import com.garlanix.tools.widget.IpUtil;
import com.garlanix.tools.widget.ParseXmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

public class DeviceConnectManager implements ConnectionManager{
	
	/**
	 * CGI endpoint on the gateway; clearDeviceCache appends the delishare action query to it.
	 */
	public static final String HTTP_PATH = "/cgi-bin/upload_dlna.cgi";

    public static final String HTTP_ACTION = "action";
    public static final String HTTP_MIME = "mime";
    public static final String HTTP_NAME = "name";
    public static final String HTTP_INDEX = "index";
    public static final String HTTP_COUNT = "count";

    public static int mDeviceModel = 0;

    public static final String HTTP_PHOTO = "3$B";
    public static final String HTTP_VIDEO = "2$8";
    public static final String HTTP_MUSIC = "1$4";
    public static final String HTTP_DOCUMENT = "4$10";
    public static final String HTTP_FILE = "64";

    public static String mRandom;

    private Context mContext;
	private WifiManager mWifiManager;
	public  String mBackMes_one;
	
	
	/**
	 * Caches the system WifiManager so getDMRdeviceState can check whether Wi-Fi is on.
	 */
	public DeviceConnectManager (Context context) {
		mContext = context;
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Does not change the Wi-Fi state; callers of the ConnectionManager interface just get false.
	 */
	@Override
	public boolean wifiOpen() {
		return false;
	}

	@Override
	public boolean wifiClose() {
		return false;
	}

    /**
     * Blocks for up to five seconds waiting for a reply and then makes an HTTP call, so it has to
     * run off the UI thread. Returns 0x00 whenever the device list holds at least one device
     * afterwards, including devices found by earlier searches; otherwise it returns 0x04.
     */
    public int searchDMRDevices() {
        int returnValue = 0x04;
        DatagramPacket DMCrePacket;
        DatagramSocket sendsocket = null;
        String str;
        try {
            sendsocket = new DatagramSocket();
            // SSDP search for MediaRenderer devices, sent to the standard multicast group and
            // port. MX: 3 lets responders delay their reply by up to three seconds, which fits
            // inside the five-second receive timeout below.
            str = "M-SEARCH * HTTP/1.1\r\n"
                    + "MX: 3\r\n"
                    + "ST:urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                    + "HOST: 239.255.255.250:1900\r\n"
                    + "MAN:\"ssdp:discover\"\r\n" + "\r\n";
            DatagramPacket DMCsendPacket = new DatagramPacket(str.getBytes(),
                    str.getBytes().length, InetAddress
                    .getByName("239.255.255.250"), 1900);
            sendsocket.send(DMCsendPacket);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first reply is read, and a reply longer than 1024 bytes is cut at the buffer
        // size.
        byte[] buf = new byte[1024];
        DMCrePacket = new DatagramPacket(buf, buf.length);
        try {
            // If no reply arrives in time, receive throws SocketTimeoutException, which the catch
            // below turns into 0x04.
            sendsocket.setSoTimeout(5000);
            sendsocket.receive(DMCrePacket);
            String packetAllMsg = new String(DMCrePacket.getData());
            String location = parserPacket(packetAllMsg);
            String udnip = location.substring(location.indexOf("//") + 2);
            String ip = udnip.substring(0, udnip.indexOf(":"));
            int port = Integer.parseInt(udnip.substring(udnip.indexOf(":") + 1, udnip.indexOf("/")));

            String DMRName = "unknow";
            if (location != null) {
                // Fetches the description over HTTP; any failure there also ends the search with
                // 0x04 and nothing is stored.
                DMRName = getDMRDeviceName(location);
            }

            // Devices already known by IP are skipped, so repeated searches add no duplicates and
            // do not resend the connected broadcast.
            if(!AppContext.mDeviceMgrHelper.checkDeviceExists(ip)){
                DeviceInfo device = new DeviceInfo();
                // An empty model string from authDevice means the device is not accepted and
                // nothing is stored.
                String devModel = RouterHelper.authDevice(ip);
                if(!devModel.equals("")){
                    device.checkRouterInfo(ip,devModel);
                    device.setType(DeviceInfo.DEV_BOX);
                    device.getRouterInfo().setSSID(DMRName);
                    device.getRouterInfo().setUrl(ip);
                    device.getRouterInfo().setUDN(AppContext.mUDN);
                    device.getRouterInfo().setPort(port);

                    AppContext.mDeviceMgrHelper.insertDevice(device);
                    AppConfig.setIsCheckUpdate(mContext,false);
                    AppContext.sendHameBroadcast(new Intent(AppContext.BROADCAST_CONNECTED_2_ROUTER));
                }
            }
        } catch (Exception e) {
            // Closed here as well as after the try, because this path returns early.
            if (sendsocket != null) {
                sendsocket.close();
            }
            return 0x04;
        }
        sendsocket.close();

        if(AppContext.mDeviceMgrHelper.getDeviceList().size() > 0){
            returnValue = 0x00;
        }

        return returnValue;
    }
	
	/**
	 * Exceptions from IpUtil.getLocation other than ArrayIndexOutOfBoundsException propagate to
	 * the catch in searchDMRDevices.
	 */
	private String parserPacket(String packet) {
		
		String path = null;
		
		try{
			path = IpUtil.getLocation(packet);
		}catch(ArrayIndexOutOfBoundsException e){
			// no location in the packet: null is returned
		}
        return path;
	}

	
	/**
	 * Passes the XML body to ParseXmlUtil. The stream is closed in finally whether parsing
	 * succeeds or throws, and connection errors propagate to the caller.
	 */
	private String getDMRDeviceName(String DMRUri) throws Exception{
        URL url = new URL(DMRUri);
        HttpURLConnection httpUrlCon = (HttpURLConnection)url.openConnection();
        InputStream inputStream = httpUrlCon.getInputStream();
        ParseXmlUtil dmrxml = new ParseXmlUtil();
        try {
            return dmrxml.parseDMRDeviceName(inputStream);
        } finally {
            inputStream.close();
        }
	}
	
	/**
	 * Returns a value from 0 to 65534, since nextInt(0xFFFF) excludes its bound. Because the seed
	 * is the current time, two calls in the same millisecond return the same number.
	 */
	public int hameDate(int dat){
		Random rand=new Random(System.currentTimeMillis());
		int tempRand=-1;
		int s=0xFFFF;
		tempRand=rand.nextInt(s);
		return tempRand;
	}

    /**
     * Returns 3 without searching unless Wi-Fi is enabled and AppContext.getNetworkType reports 2;
     * otherwise it returns the result of searchDMRDevices.
     */
    @Override
    public int getDMRdeviceState() {
        if(mWifiManager.isWifiEnabled() && AppContext.getNetworkType(mContext) == 2){
            return searchDMRDevices();
        }else{
            return 3;
        }
    }

	
	/**
	 * Returns true once the response stream opens and then closes it unread. HttpURLConnection
	 * throws on connection failures and error statuses, so these reach the caller as exceptions.
	 */
	public boolean sendGetRequest(String path,int port) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("GET");
		InputStream in = conn.getInputStream();
		if(in == null)return false;
		in.close();
		return true;
    }
	
	
	/**
	 * Reads the whole response body line by line into receiveMsg, dropping the line breaks, then
	 * returns true; the body itself is not handed back.
	 */
	public boolean sendGetRequest(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        InputStream in = conn.getInputStream();
        InputStreamReader ireader = new InputStreamReader(in,"UTF-8");
        BufferedReader breader = new BufferedReader(ireader);
        StringBuffer receiveMsg = new StringBuffer();
        String temp = null;
        while(true){
        	temp = breader.readLine();
        	if(temp == null)break;
        	receiveMsg.append(temp);
        }
        breader.close();
        InputStream in2 = conn.getInputStream();
        if(in2 == null)return false;
        return true;
    }
	
	
	/**
	 * Returns the MAC address from the current Wi-Fi connection info.
	 */
	public String getLocalMacAddress(Context context) { 
	WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
	WifiInfo info = wifi.getConnectionInfo(); 
	return info.getMacAddress(); 
	}
	
	public String getDHCInfo(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcInfo = wifiManager.getDhcpInfo();
		String _dns1 = "DNS 1:"+String.valueOf(dhcInfo.dns1);
		String _dns2 = "DNS 2:"+String.valueOf(dhcInfo.dns2);
		String _gateway = "Default Gateway:"+String.valueOf(dhcInfo.gateway);
		String _ipAddress = "IP Address:"+String.valueOf(dhcInfo.ipAddress);
		String _leaseDuration = "Lease Time:"+String.valueOf(dhcInfo.leaseDuration);
		String _netmask = "Subnet Mask:"+String.valueOf(dhcInfo.netmask);
		String _serverAddress = "Server IP:"+String.valueOf(dhcInfo.serverAddress);
		String  ret = "Network Info"+"\n"+_dns1+"\n"+_dns2+"\n"+_gateway+"\n"+_ipAddress+"\n"+_leaseDuration+"\n"+_netmask+"\n"+_serverAddress;
		return ret;
	}

    /**
     * Runs on a new thread. When the router is connected and logged in, it requests the gateway's
     * reboot URL. Whether the request succeeds, fails or is skipped, the handler gets the same
     * message 4097, which carries no result.
     */
    public void rebootDevice(final Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppContext.mRouterConnected && AppContext.mRouterLogin) {
                    try {
                        String url = "http://" + AppContext.getGateWayIp() + "/goform/rebootcmd/";
                        HttpHelper.requestHttp(url);
                    } catch (Exception e) {
                        Log.d("wifi", e.toString());
                    }finally {
                        // Sent in finally so the handler is notified even when the request throws.
                        handler.sendEmptyMessage(4097);
                    }
                }else{
                    handler.sendEmptyMessage(4097);
                }
            }
        }).start();
    }

    /**
     * Same pattern as rebootDevice, against the gateway's LoadDefaultSettings URL; errors are only
     * printed.
     */
    public void restore2DefaultSettings(final Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppContext.mRouterConnected && AppContext.mRouterLogin) {
                    try {
                        String url = "http://" + AppContext.getGateWayIp() + "/goform/LoadDefaultSettings";
                        HttpHelper.requestHttp(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        handler.sendEmptyMessage(4097);
                    }
                }else{
                    handler.sendEmptyMessage(4097);
                }
            }
        }).start();
    }

    /**
     * Same pattern, calling HTTP_PATH on the gateway with action=delishare.
     */
    public void clearDeviceCache(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppContext.mRouterConnected && AppContext.mRouterLogin) {
                    try {
                        String url = "http://" + AppContext.getGateWayIp() + HTTP_PATH + "?action=delishare";
                        HttpHelper.requestHttp(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        handler.sendEmptyMessage(4097);
                    }
                }else{
                    handler.sendEmptyMessage(4097);
                }
            }
        }).start();
    }
	
}
