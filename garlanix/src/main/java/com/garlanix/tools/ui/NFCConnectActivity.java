/*
 * Reads the NDEF message delivered with the launching intent and, when its first record has the
 * Wi-Fi credential MIME type, pulls the SSID and password out of the payload. In normal mode it
 * joins that network through AppContext and closes. When AppContext.mSync2NFC is set, it builds a
 * fresh credential message instead and writes it back to the tag, with the pending name or
 * password change applied. Tag work runs on a background thread started from onResume, and results
 * reach the UI through mHandler. The handler reports the outcome by broadcast, and another
 * broadcast closes the activity.
 */
package com.garlanix.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.primitives.Bytes;
import com.garlanix.tools.AppContext;
import com.garlanix.tools.R;
import com.garlanix.tools.api.WifiConnect;
import com.garlanix.tools.widget.StringUtil;
import com.garlanix.uilibary.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class NFCConnectActivity extends Activity {

	private Context mContext;
	private TextView mStatusText;
	private ImageView mWaitImage;
	/**
	 * Only the value 2 selects ENCRYPT_PWD_TLV in convertToNdefMessage; any other value writes
	 * NOT_ENCRYPT_PWD_TLV.
	 */
	private int encryptPwd = 2;

	/**
	 * Matched against the first record's type when reading, and used as the record type when
	 * writing.
	 */
	private final static String RTD_TYPE = "application/vnd.wfa.wsc";

	// TLV type length value represents with two bytes
	private final static String VERSION_T = "104A";
	/**
	 * Each TLV string is a 2-byte type, a 2-byte length and then the value, so "104A000110" is
	 * type 104A, length 0x0001 and one value byte 0x10.
	 */
	private final static String VERSION_TLV = "104A000110";
	private final static String CREDENTIAL_T = "100E";
	private final static String NETWORK_INDEX_T = "1026";
	private final static String NETWORK_INDEX_TLV = "1026000101";
	private final static String SSID_T = "1045";
	private final static String AUTHENTICATION_TYPE_T = "1003";
	private final static String AUTHENTICATION_TYPE_TLV = "100300020020";
	private final static String AUTHENTICATION_TYPE_FLAGS_T = "1004";
	private final static String ENCRYPTION_TYPE_T = "100F";
	/**
	 * Each encryption TLV carries a 2-byte value; getSSIDInfoFromNfc searches for the lowercase
	 * hex of the WPA and WEP forms.
	 */
	private final static String ENCRYPTION_TYPE_NONE = "100F00020001";
	private final static String ENCRYPTION_TYPE_WEP = "100F00020002";
	private final static String ENCRYPTION_TYPE_WPA = "100F00020008";
	private final static String NETWORK_KEY_T = "1027";
	private final static String MAC_ADDRESS_T = "1020";
	/**
	 * Length 0x0006 matches the six MAC bytes that convertToNdefMessage appends after this prefix.
	 */
	private final static String MAC_ADDRESS_TL = "10200006";

	// Password encryption flag TLV
	private final static String ENCRYPT_PWD_T = "FFFF";
	/**
	 * The flag TLV has a one-byte value; only these two full TLVs are ever written.
	 */
	private final static String ENCRYPT_PWD_TLV = "FFFF000102";
	private final static String NOT_ENCRYPT_PWD_TLV = "FFFF000100";

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4097) {
				mStatusText.setVisibility(View.GONE);
				mStatusText.setText(msg.arg1);
				mStatusText.setVisibility(View.VISIBLE);
				// Success repeats the pending change type in the broadcast and leaves mSync2NFC
				// set for SetFragment, which applies the change and then clears it. Failure sends
				// modify_type -1 and clears it, so the next tag is read rather than written.
				if (msg.arg1 == R.string.nfc_sync_complete) {
					Intent it = new Intent(AppContext.BROADCAST_NFC_SYNC_COMPLETE);
					it.putExtra("modify_type", AppContext.mSync2NFCType);
					it.putExtra("data", AppContext.mSync2NFCData);
					mContext.sendBroadcast(it);
				} else if (msg.arg1 == R.string.nfc_sync_failed) {
					Intent i = new Intent(AppContext.BROADCAST_NFC_SYNC_COMPLETE);
					i.putExtra("modify_type", -1);
					AppContext.mSync2NFC = false;
					i.putExtra("data", AppContext.mSync2NFCData);
					mContext.sendBroadcast(i);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.nfc_wait_near_layout);

		mStatusText = ((TextView) findViewById(R.id.waitting_text));
		mWaitImage = ((ImageView) findViewById(R.id.waitting_image));
		mStatusText.setSingleLine(false);
		AnimationDrawable animationDrawable = (AnimationDrawable) mWaitImage
				.getBackground();
		animationDrawable.start();
		mStatusText.setText(R.string.sync_need_near_tip);
		mStatusText.setVisibility(View.VISIBLE);
		mContext = this;
		mWaitImage.getLayoutParams().width = UIHelper.computerScale(mContext, 30);
		mWaitImage.getLayoutParams().height = UIHelper.computerScale(mContext, 30);
		registerMessage();
	}

	/**
	 * Pairs with the registration that onCreate makes through registerMessage.
	 */
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mListenerReceiver);
	}

	/**
	 * Uses mContext, so it must run after onCreate has set mContext; otherwise registerReceiver
	 * would be called on null.
	 */
	public void registerMessage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.BROADCAST_NFC_SYNC_EXIT);
		mContext.registerReceiver(mListenerReceiver, filter);
	}

	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The exit broadcast closes this screen only while a current device exists; otherwise
			// the screen stays open.
			if (intent.getAction().equals(AppContext.BROADCAST_NFC_SYNC_EXIT)) {
				if (AppContext.mDeviceMgrHelper.getCurrentDevice() != null)
					finish();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Tag I/O blocks, so it runs off the main thread. This runs on every resume, but
		// checkNfc handles the launching intent's tag only once.
		new Thread(new Runnable() {
			public void run() {
				checkNfc();
			}
		}).start();

	}

	/**
	 * Safe to call from the tag thread, because the status text is changed only inside mHandler.
	 */
	public void sendMessage(int msgCmd) {
		Message msg = new Message();
		msg.what = 4097;
		msg.arg1 = msgCmd;
		mHandler.sendMessage(msg);
	}

	/**
	 * Treats the payload as a length-prefixed layout and returns an empty map on any bounds
	 * failure or exception. checkNfc then calls toString on a missing entry, and its catch turns
	 * that into nfc_sync_failed.
	 */
	public HashMap<String, String> getSSIDInfoFromNfc(byte[] data) {
		String ssid = "";
		String pass = "";
		HashMap<String, String> ret = new HashMap<String, String>();
		if (data == null || data.length == 0) {
			return ret;
		}
		try {
			String textEncoding;

			// Octal 0200 is bit 7 of the status byte, which chooses UTF-16 over UTF-8.
			if ((data[0] & 0200) == 0) {
				textEncoding = "UTF-8";
			} else {
				textEncoding = "UTF-16";
			}

			// Octal 0077 keeps the low six bits, the language code length.
			int languageCodeLength = data[0] & 0077;

			// Example: status byte 0x02 means a 2-byte language code, the SSID length byte at
			// index 3 and the SSID from index 4. A length byte of 5 then makes ssid_end 9.
			int ssid_start = languageCodeLength + 1 + 1;
			if (ssid_start > data.length) {
				return ret;
			}
			// Java bytes are signed, so a length byte above 127 reads as negative and the next
			// check rejects it.
			int ssid_length = data[languageCodeLength + 1];
			int ssid_end = ssid_start + ssid_length;
			// ssid_end must be a valid index, because data[ssid_end] is read next as the key
			// offset.
			if (ssid_length < 0 || ssid_end >= data.length) {
				return ret;
			}

			// data[ssid_end] is the distance from ssid_end to the key, and the byte just before
			// key_start holds the key length. With data[9] = 1, the length sits at index 9 and the
			// key starts at index 10.
			int key_start = ssid_end + data[ssid_end];
			// The offset byte can also be negative, so key_start is checked in both directions.
			if (key_start < 1 || key_start > data.length) {
				return ret;
			}
			int key_length = data[key_start - 1];
			// This keeps the arraycopy below inside the array: a key of 4 bytes from index 10
			// needs a length of at least 14.
			if (key_length < 0 || key_length > data.length - key_start) {
				return ret;
			}

			String hex = StringUtil.bytes2Hex(data);

			String wpa_type = "100f00020008";
			String wep_type = "100f00020002";

			boolean contain_wpa = false;
			boolean contain_wep = false;

			if (hex.contains(wpa_type))
				contain_wpa = true;
			if (hex.contains(wep_type))
				contain_wep = true;
			// The SSID and the key are both decoded with the encoding chosen from bit 7.
			ssid = new String(data, ssid_start, ssid_length, textEncoding);

			WifiConnect.WifiCipherType security = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
			if (contain_wpa && hex.indexOf(wpa_type) > ssid_end)
				security = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
			else if (contain_wep
					&& hex.indexOf(wep_type) > ssid_end)
				security = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
			byte[] key = new byte[key_length];
			System.arraycopy(data, key_start, key, 0, key_length);
			pass = new String(key, textEncoding);

			Log.d("debug", "ssid:" + ssid);

			ret.put("ssid", ssid);
			ret.put("pass", pass);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Runs only for an NDEF_DISCOVERED intent, so an intent that onResume has already cleared does
	 * nothing.
	 */
	public void checkNfc() {
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			Intent intent = getIntent();
			NdefMessage[] msgs = null;
			Tag tagFromIntent = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef = Ndef.get(tagFromIntent);

			try {
				// Write mode shows nfc_detected here. Read mode instead notifies
				// AppContext.mWifiConnMsgHandler with message 4097.
				if (AppContext.mSync2NFC) {
					sendMessage(R.string.nfc_detected);
				} else
					AppContext.mWifiConnMsgHandler.sendEmptyMessage(4097);
				Parcelable[] rawMsgs = intent
						.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

				if (rawMsgs != null) {
					msgs = new NdefMessage[rawMsgs.length];
					// Only the first record of each message is examined. A message of any other
					// type finishes the activity, but the loop still goes on to the next message.
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i] = (NdefMessage) rawMsgs[i];
						String type = new String(msgs[i].getRecords()[0]
								.getType(), "UTF-8");
						if (RTD_TYPE.equals(type)) {
							byte[] payload = msgs[i].getRecords()[0]
									.getPayload();
							HashMap<String, String> data = getSSIDInfoFromNfc(payload);
							String tomodify_ssid = data.get("ssid").toString();
							String tomodify_pass = data.get("pass").toString();
							if (AppContext.mSync2NFC) {
								// The tag must be connected before writeNdefMessage, and it is
								// closed again before success is reported.
								ndef.connect();
								// The name type replaces the SSID and the password type the password.
								// Any other type writes back the values just read. Access 2 always
								// writes the WEP encryption TLV.
								if (AppContext.mSync2NFCType == SetFragment.SET_MODIFY_NAME) { // ssid
									tomodify_ssid = AppContext.mSync2NFCData;
								} else if (AppContext.mSync2NFCType == SetFragment.SET_MODIFY_PASS) { // password
									tomodify_pass = AppContext.mSync2NFCData;
								}
								NdefMessage ndefMessage = convertToNdefMessage(
										tomodify_ssid, tomodify_pass, 2);
								ndef.writeNdefMessage(ndefMessage);
								ndef.close();
								Thread.sleep(300);
								sendMessage(R.string.nfc_sync_complete);
							} else {
								// Joins with the values as read from the tag; no change is applied
								// in this mode.
								AppContext.connect2WIFI(
										data.get("ssid").toString(), data.get("pass")
												.toString());
								finish();
							}

						} else {
							finish();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(R.string.nfc_sync_failed);
			}
			// The tag is handled; a later resume must not join or write with it again.
			setIntent(new Intent());

		}
	}

	/**
	 * Builds the payload as the version TLV followed by a credential TLV of type 100E, whose value
	 * holds nested TLVs in a fixed order: network index, SSID, authentication, encryption, key,
	 * MAC and the password flag. For example, SSID "abc" becomes 1045 0003 616263. access must be
	 * 1, 2 or 3 to select none, WEP or WPA.
	 */
	public NdefMessage convertToNdefMessage(String ssid, String pass, int access) {

		try {
			byte[] version = StringUtil.hexStringToBytes(VERSION_TLV);
			byte[] network_index = StringUtil
					.hexStringToBytes(NETWORK_INDEX_TLV);
			byte[] ssid_utf = ssid.getBytes("utf-8");
			// SSID and key lengths are byte counts of the UTF-8 form, written as two-byte fields.
			byte[] ssid_length = StringUtil.int2Bytes(ssid_utf.length, 2);
			byte[] ssid_send = Bytes.concat(
					StringUtil.hexStringToBytes(SSID_T), ssid_length, ssid_utf);
			byte[] authentication_type = StringUtil
					.hexStringToBytes(AUTHENTICATION_TYPE_TLV);
			byte[] encryption_type = null;
			switch (access) {
			case 1:
				encryption_type = StringUtil
						.hexStringToBytes(ENCRYPTION_TYPE_NONE);
				break;
			case 2:
				encryption_type = StringUtil
						.hexStringToBytes(ENCRYPTION_TYPE_WEP);
				break;
			case 3:
				encryption_type = StringUtil
						.hexStringToBytes(ENCRYPTION_TYPE_WPA);
				break;
			}
			byte[] network_key_utf = pass.getBytes("utf-8");
			byte[] network_key_length = StringUtil.int2Bytes(
					network_key_utf.length, 2);
			byte[] network_key = Bytes.concat(
					StringUtil.hexStringToBytes(NETWORK_KEY_T),
					network_key_length, network_key_utf);
			// The colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff", which gives
			// the six bytes that MAC_ADDRESS_TL announces.
			String mac_addr = AppContext.getLocalMacAddress(false);
			String[] mac_addar = mac_addr.split(":");
			byte[] mac_address = null;
			String mm = new String();

			for (String m : mac_addar) {
				mm += m;
			}

			mac_address = StringUtil.hexStringToBytes(mm);
			mac_address = Bytes.concat(StringUtil.hexStringToBytes(MAC_ADDRESS_TL), mac_address);
			byte[] encrypt_pwd = null;
			if (encryptPwd == 2) {
				encrypt_pwd = Bytes.concat(StringUtil.hexStringToBytes(ENCRYPT_PWD_TLV));
			} else {
				encrypt_pwd = Bytes.concat(StringUtil.hexStringToBytes(NOT_ENCRYPT_PWD_TLV));
			}

			byte[] credentials = Bytes.concat(network_index, ssid_send,
					authentication_type, encryption_type, network_key,
					mac_address, encrypt_pwd);
			// The credential length counts only the nested TLV bytes, not its own 4-byte type and
			// length header.
			int CRED_Len = credentials.length;
			byte[] credentials_length = StringUtil.int2Bytes(CRED_Len, 2);
			byte[] credentials_t = StringUtil.hexStringToBytes(CREDENTIAL_T);
			byte[] credential = Bytes.concat(credentials_t, credentials_length,
					credentials);
			byte[] payload = Bytes.concat(version, credential);
			byte[] RTD_TYPE_BYTE = RTD_TYPE.getBytes("utf-8");

			// A MIME media record; its ID is empty.
			NdefRecord rec = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
					RTD_TYPE_BYTE, // Type field
					new byte[0], payload);

			NdefMessage ndefMsg = new NdefMessage(
					new NdefRecord[] { rec });
			return ndefMsg;
		} catch (UnsupportedEncodingException e) {
			System.out
					.println("UnsupportedEncodingException in  convertToNdefMessage()");
			return null;
		}
	}
}
