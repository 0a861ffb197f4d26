package com.garlanix.stubs;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;

/**
 * Stand-in for an NFC tag in the phone's field: not the NFC controller, a plain tag service that
 * keeps one NDEF message, hands it to Ndef reads and takes Ndef writes.
 */
public class NfcTagStandIn {
	public NdefMessage mMessage;
	public int mWrites = 0;

	public NfcTagStandIn(NdefMessage message) {
		mMessage = message;
	}

	/** The tag as Android hands it to an app, with its Ndef technology. */
	public Tag tag() {
		Bundle ndef = new Bundle();
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, mMessage);
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 888);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "ndefRead":
						return mMessage;
					case "ndefWrite":
						mMessage = (NdefMessage) args[1];
						mWrites++;
						return 0;
					case "isTagUpToDate":
					case "isNdef":
					case "isPresent":
					case "ndefIsWritable":
						return true;
					default:
						return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
					}
				});
		Tag tag = new Tag(new byte[] {4, 1, 2, 3}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 0, service);
		// Under Robolectric Ndef.connect() only flags itself connected, so the tag comes with its
		// Ndef technology selected, as a real connect leaves it.
		tag.setConnectedTechnology(TagTechnology.NDEF);
		return tag;
	}
}
