package com.garlanix.uilibary;

import android.content.Context;

/**
 * Finds resources by name in the running app's package, so the library's classes work on the
 * app's ids.
 */
public class UIResource {
	/**
	 * The id of the resource of that type ("id", "layout", "style", ...) and name, 0 if there is
	 * none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
