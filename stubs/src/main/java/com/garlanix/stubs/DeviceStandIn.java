/*
 * Keeps the device's state in public fields that tests set and read, and answers from that state
 * over three listeners. Every device gets an HttpServer on port 80 of mAddress; a music box also
 * gets an SSDP socket on 1900 and a plain socket on 8200, each read on a daemon thread. start()
 * must run before stop(). HTTP requests change the fields under the object's lock, while the two
 * socket threads read mAddress and mMediaFolder without it.
 */
package com.garlanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the portable router or music box that the app drives: not the device, a small
 * replacement that keeps the device's state and answers from it. It listens on port 80 of a
 * loopback address and answers the requests RouterHelper describes (GET
 * /cgi-bin/router.cgi?cmd=...), the firmware upload, reboot, restore and share-cache requests. As
 * a music box it also answers the SSDP search for a MediaRenderer, serves its description and
 * answers the ContentDirectory browse on port 8200 from the folders of mMediaFolder.
 */
public class DeviceStandIn {
	private static final String SSDP_GROUP = "239.255.255.250";

	public final String mAddress;
	public final boolean mMusicBox;
	public String mPlat;
	public String mModel;
	public String mSsid;
	public String mKey;
	public String mAdminPassword = "admin";
	public boolean mLoggedIn = false;
	public boolean mSupport3G = true;
	public String mConnectType = "DHCP";
	/** 0 disconnected, 1 connected, 2 connecting, 4 reconnecting, 8 timed out, 9 refused. */
	public String mConnected = "1";
	public String mBridge = "";
	public String mWanIp = "10.64.0.2";
	public String mDns1 = "10.64.0.1";
	public String mDns2 = "";
	/** The values of the last WAN change, by request parameter name. */
	public Map<String, String> mWanValues = new HashMap<String, String>();
	public String mBattery = "80";
	public String mSignal = "4";
	/** The operator of the 3G card, reported while the WAN side is 3G. */
	public String mOperator = "Mobile Net";
	public String mVersion = "V1.0.0";
	/** Networks the device sees: ssid, encryption, signal 0-100, channel. */
	public List<String[]> mNetworks = new ArrayList<String[]>();
	/** Where newer firmware can be fetched, "" when there is none. */
	public String mFirmwareUrl = "";
	public String mUploadName = "";
	public byte[] mUploadData = new byte[0];
	public int mReboots = 0;
	public boolean mShareCleared = false;
	/** Music box: volume 0-100, bass and treble on the box's own scale, which starts at 1. */
	public int mVolume = 40;
	public int mBass = 5;
	public int mTreble = 5;
	/** 0 Wi-Fi, 1 U-disk player, 2 AUX. */
	public int mInputMode = 0;
	/** 0 playing, 1 stopped. */
	public int mPlayerStatus = 1;
	public boolean mPlayerPaused = false;
	public boolean mAuxSupport = true;
	public int mAuxAuto = 0;
	public File mMediaFolder;
	/** Every router.cgi command received, in order. */
	public final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());

	private final String mFirstSsid;
	private final String mFirstKey;
	private final long mStartTime = System.currentTimeMillis();
	private long mConnectTime = System.currentTimeMillis();
	private HttpServer mServer;
	private MulticastSocket mSsdpSocket;
	private ServerSocket mBrowseSocket;

	public DeviceStandIn(String address, boolean musicBox, String plat, String ssid, String key) {
		mAddress = address;
		mMusicBox = musicBox;
		mPlat = plat;
		mModel = plat;
		mSsid = ssid;
		mKey = key;
		mFirstSsid = ssid;
		mFirstKey = key;
		if (musicBox) {
			mConnectType = "WIFI/MEDIA";
		}
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(mAddress, 80), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		if (mMusicBox) {
			mSsdpSocket = new MulticastSocket(1900);
			mSsdpSocket.joinGroup(new InetSocketAddress(SSDP_GROUP, 1900), NetworkInterface.getByName("lo"));
			startThread(this::answerSearches);
			mBrowseSocket = new ServerSocket(8200, 10, InetAddress.getByName(mAddress));
			startThread(this::answerBrowses);
		}
	}

	public void stop() {
		mServer.stop(0);
		if (mMusicBox) {
			mSsdpSocket.close();
			try {
				mBrowseSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startThread(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String reply = "";
		synchronized (this) {
			if (path.equals("/cgi-bin/router.cgi")) {
				reply = command(query(exchange.getRequestURI().getRawQuery()));
			} else if (path.equals("/cgi-bin/upload.cgi")) {
				reply = upload(body);
			} else if (path.equals("/goform/rebootcmd/")) {
				mReboots++;
				mLoggedIn = false;
			} else if (path.equals("/goform/LoadDefaultSettings")) {
				mSsid = mFirstSsid;
				mKey = mFirstKey;
				mAdminPassword = "admin";
				mConnectType = mMusicBox ? "WIFI/MEDIA" : "DHCP";
				mBridge = "";
				mWanValues.clear();
				mLoggedIn = false;
			} else if (path.equals("/cgi-bin/upload_dlna.cgi")
					&& "action=delishare".equals(exchange.getRequestURI().getRawQuery())) {
				mShareCleared = true;
			} else if (path.equals("/description.xml") && mMusicBox) {
				reply = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
						+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
						+ "<friendlyName>" + escape(mSsid) + "</friendlyName>"
						+ "<UDN>uuid:" + mAddress + "</UDN></device></root>";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		try {
			exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				exchange.getResponseBody().write(out);
			}
		} catch (IOException e) {
			// the firmware upload closes without reading the answer
		}
		exchange.close();
	}

	private String command(Map<String, String> q) {
		String cmd = q.containsKey("cmd") ? q.get("cmd") : "";
		mCommands.add(cmd);
		StringBuilder r = new StringBuilder();
		if (cmd.equals("who")) {
			return put(r, "plat", mPlat);
		} else if (cmd.equals("status")) {
			long now = System.currentTimeMillis();
			put(r, "login", mLoggedIn ? "1" : "0");
			put(r, "dns1", mDns1);
			put(r, "dns2", mDns2);
			put(r, "runtime", String.valueOf((now - mStartTime) / 1000));
			put(r, "type", mConnectType);
			put(r, "bridge", mBridge);
			put(r, "wanip", mConnected.equals("1") ? mWanIp : "");
			put(r, "tx", "0");
			put(r, "rx", "0");
			put(r, "total", "0");
			put(r, "conntime", mConnected.equals("1") ? String.valueOf((now - mConnectTime) / 1000) : "0");
			put(r, "connected", mConnected);
			put(r, "battery", mBattery);
			put(r, "version", mVersion);
			put(r, "operator", mConnectType.equals("3G") ? mOperator : "");
			put(r, "signal", mSignal);
			put(r, "connstatus", mConnected.equals("1") ? "connected" : "disconnected");
			put(r, "ssid", mSsid);
			put(r, "model", mModel);
			put(r, "support3g", mSupport3G && !mMusicBox ? "1" : "0");
			return put(r, "key", mKey);
		} else if (cmd.equals("login")) {
			mLoggedIn = mAdminPassword.equals(q.get("pass"));
			return put(r, "result", mLoggedIn ? "ok" : "error");
		} else if (!mLoggedIn && !cmd.equals("scan")) {
			// scan only reads, as who and status do
			return put(r, "result", "error");
		}
		switch (cmd) {
		case "connect":
			mConnected = "1";
			mConnectTime = System.currentTimeMillis();
			break;
		case "disconnect":
			mConnected = "0";
			break;
		case "scan":
			for (String[] net : mNetworks) {
				put(r, "ssid", net[0]);
				put(r, "enc", net[1]);
				put(r, "signal", net[2]);
				put(r, "channel", net[3]);
				put(r, "checked", net[0].equals(mBridge) ? "1" : "0");
			}
			return r.toString();
		case "wan3g":
			setWan("3G", q);
			break;
		case "wifi":
			// ssid/channel/encryption
			Matcher ap = Pattern.compile("(.*)/(\\d+)/(.*)").matcher(q.get("ap"));
			if (!ap.matches()) {
				return put(r, "result", "error");
			}
			setWan("WIFI", q);
			mBridge = ap.group(1);
			break;
		case "pppoe":
			setWan("PPPOE", q);
			break;
		case "static":
			setWan("STATIC", q);
			mWanIp = q.get("ip");
			mDns1 = q.get("dns1");
			mDns2 = q.get("dns2");
			break;
		case "dhcp":
			setWan("DHCP", q);
			break;
		case "name":
			mSsid = q.get("ssid");
			break;
		case "key":
			mKey = q.get("key");
			break;
		case "volume":
			put(r, "volume", String.valueOf(mVolume));
			put(r, "bass", String.valueOf(mBass));
			return put(r, "treble", String.valueOf(mTreble));
		case "setvolume":
			int value = Integer.parseInt(q.get("value"));
			int type = Integer.parseInt(q.get("type"));
			if (type == 0) {
				mBass = value;
			} else if (type == 1) {
				mTreble = value;
			} else {
				mVolume = value;
			}
			break;
		case "inputmode":
			return put(r, "mode", String.valueOf(mInputMode));
		case "setinputmode":
			// the U-disk player plays while its input is chosen
			mInputMode = Integer.parseInt(q.get("mode"));
			mPlayerStatus = mInputMode == 1 ? 0 : 1;
			mPlayerPaused = false;
			break;
		case "player":
			return put(r, "status", String.valueOf(mPlayerStatus));
		case "play":
			if (mInputMode != 1) {
				return put(r, "result", "error");
			}
			mPlayerStatus = 0;
			mPlayerPaused = false;
			break;
		case "stop":
			// pauses a playing player and resumes a paused one
			if (mPlayerStatus == 0) {
				mPlayerStatus = 1;
				mPlayerPaused = true;
			} else if (mPlayerPaused) {
				mPlayerStatus = 0;
				mPlayerPaused = false;
			}
			break;
		case "auxauto":
			put(r, "support", mAuxSupport ? "1" : "0");
			return put(r, "auto", String.valueOf(mAuxAuto));
		case "setauxauto":
			mAuxAuto = Integer.parseInt(q.get("auto"));
			break;
		case "firmware":
			return put(r, "url", mFirmwareUrl);
		case "cancelupdate":
			mFirmwareUrl = "";
			break;
		default:
			return put(r, "result", "error");
		}
		return put(r, "result", "ok");
	}

	private void setWan(String type, Map<String, String> q) {
		mConnectType = type;
		mWanValues = q;
		mConnected = "1";
		mConnectTime = System.currentTimeMillis();
	}

	/** Keeps the file part of the multipart form that the app posts. */
	private String upload(byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"\r\n[^\r]*\r\n\r\n").matcher(text);
		if (!m.find()) {
			return "error";
		}
		int end = text.indexOf("\r\n--", m.end());
		mUploadName = m.group(1);
		mUploadData = Arrays.copyOfRange(body, m.end(), end);
		return "ok";
	}

	private void answerSearches() {
		byte[] buf = new byte[1024];
		while (!mSsdpSocket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				mSsdpSocket.receive(packet);
				String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (search.startsWith("M-SEARCH") && search.contains("MediaRenderer")) {
					byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\n"
							+ "LOCATION: http://" + mAddress + ":80/description.xml\r\n"
							+ "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
							+ "USN: uuid:" + mAddress + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8);
					mSsdpSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answerBrowses() {
		while (!mBrowseSocket.isClosed()) {
			try (Socket socket = mBrowseSocket.accept()) {
				InputStream in = socket.getInputStream();
				String head = readHead(in);
				Matcher m = Pattern.compile("Content-Length: *(\\d+)", Pattern.CASE_INSENSITIVE).matcher(head);
				int length = m.find() ? Integer.parseInt(m.group(1)) : 0;
				String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
				OutputStream out = socket.getOutputStream();
				out.write(browse(body).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				if (mBrowseSocket.isClosed()) {
					return;
				}
			}
		}
	}

	private String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			String text = head.toString(StandardCharsets.ISO_8859_1);
			if (text.endsWith("\r\n\r\n")) {
				return text;
			}
		}
		return head.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * The children of the folder that ObjectID names (mMediaFolder for "0", else its subfolder of
	 * that name) from StartingIndex on, at most RequestedCount; a plain 404 when there is no such
	 * folder.
	 */
	private String browse(String request) {
		// Only ObjectID, StartingIndex and RequestedCount are read. BrowseFlag, Filter and
		// SortCriteria are ignored, so a BrowseMetadata request still gets the folder's children,
		// unlike a UPnP ContentDirectory, which answers it with the object's own metadata. Every
		// child, folder or file, comes back as object.item, never as a container.
		String object = tag(request, "ObjectID");
		int start = Integer.parseInt(tag(request, "StartingIndex"));
		int count = Integer.parseInt(tag(request, "RequestedCount"));
		File folder = object.equals("0") ? mMediaFolder : new File(mMediaFolder, object);
		if (!folder.isDirectory()) {
			return "HTTP/1.1 404 Not Found\r\nConnection: close\r\n\r\n";
		}
		String[] names = folder.list();
		Arrays.sort(names);
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		int returned = 0;
		for (int i = start; i < names.length && returned < count; i++, returned++) {
			File file = new File(folder, names[i]);
			didl.append("<item id=\"").append(escape(object + "$" + i)).append("\" parentID=\"").append(escape(object))
					.append("\" restricted=\"1\"><dc:title>").append(escape(names[i]))
					.append("</dc:title><upnp:class>object.item</upnp:class><res size=\"").append(file.length())
					.append("\">http://").append(mAddress).append(":8200/MediaItems/").append(escape(names[i]))
					.append("</res></item>");
		}
		didl.append("</DIDL-Lite>");
		return "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nConnection: close\r\n\r\n"
				+ "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
				+ "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
				+ escape(didl.toString()) + "</Result><NumberReturned>" + returned + "</NumberReturned><TotalMatches>"
				+ names.length + "</TotalMatches><UpdateID>1</UpdateID></u:BrowseResponse></s:Body></s:Envelope>\r\n";
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">") + name.length() + 2;
		return xml.substring(start, xml.indexOf("</" + name + ">", start));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static String put(StringBuilder reply, String name, String value) {
		reply.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append(";\n");
		return reply.toString();
	}
}
