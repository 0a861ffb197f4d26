package com.garlanix.tools.api;

import android.os.Environment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Const {
	/**
	 * The app's folder on external storage, ending with "/"; downloads go to its cache/ folder.
	 */
	public static final String HAME_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garlanix/";

	/**
	 * Formats a 0..1 fraction as a percent text such as "42.5%", with "." as decimal point
	 * whatever the locale, since UpdateCloudDialog parses it back.
	 */
	public static final DecimalFormat DEC_FORMAT = new DecimalFormat("0.0%", new DecimalFormatSymbols(Locale.US));
}
