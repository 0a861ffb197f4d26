/*
 * Maps this module's resource ids to named static constants and resolves them at runtime against
 * the resources of the package "com.garlanix.activity". Each getter builds a fresh package context
 * from AppContext.mContext, reads a string, drawable or layout parser from it, and returns a
 * fallback when that fails. getString and getDrawable recover only from a missing package, while
 * both getLayout variants turn any exception into null. The class keeps no instance state, so
 * every instance behaves alike. AppContext.mContext must be set before any getter runs.
 */
package com.garlanix.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds this package's R ids and loads strings, drawables and layouts through a context for the
 * package "com.garlanix.activity". The ids are looked up in that package's resources, so they only
 * resolve if its resource table gives the same ids.
 */
public class AppResMgr {
	
    /**
     * Top-level screen ids: the main layout, its top bar with a menu group and three menu entries,
     * and the view pager. A layout_ prefix marks a layout, and layout_id_ marks a view id inside
     * one.
     */
    public static final int layout_tab_main = R.layout.main_layout;
    public static final int layout_id_top_bar_layout = R.id.top_bar_layout;
    public static final int layout_id_top_bar_menu_group = R.id.top_bar_menu_group;
    public static final int layout_id_top_bar_status_menu = R.id.top_bar_status_menu;
    public static final int layout_id_top_bar_network_menu = R.id.top_bar_network_menu;
    public static final int layout_id_top_bar_set_menu = R.id.top_bar_set_menu;
    public static final int layout_id_vPager = R.id.vPager;
    
    /**
     * Status screen: three box status images plus the connect status area with its image, info
     * text and button.
     */
    public static final int layout_status = R.layout.status_layout;
    public static final int layout_id_box_wifi_status_image = R.id.box_wifi_status_image;
    public static final int layout_id_box_aux_status_image = R.id.box_aux_status_image;
    public static final int layout_id_box_udriver_status_image = R.id.box_udriver_status_image;
    public static final int layout_id_connect_status_layout = R.id.connect_status_layout;
    public static final int layout_id_connect_status_image = R.id.connect_status_image;
    public static final int layout_id_status_connect_info = R.id.status_connect_info;
    public static final int layout_id_status_connect_button = R.id.status_connect_button;
    
    /**
     * Network screen: its own pager, three connection layouts, and three menu ids named for 3G,
     * ADSL and wireless.
     */
    public static final int layout_network_layout = R.layout.network_layout;
    public static final int layout_id_network_pager = R.id.network_pager;
    public static final int layout_data_connect_layout = R.layout.data_connect_layout;
    public static final int layout_adsl_connect_layout = R.layout.adsl_connect_layout;
    public static final int layout_wireless_connect_layout = R.layout.wireless_connect_layout;
    public static final int layout_id_network_3g_menu = R.id.network_3g_menu;
    public static final int layout_id_network_adsl_menu = R.id.network_adsl_menu;
    public static final int layout_id_network_wireless_menu = R.id.network_wireless_menu;
    
    public static final int layout_set_layout = R.layout.set_layout;
    public static final int layout_id_modify_pass_menu = R.id.modify_pass_menu;
    public static final int layout_id_modify_name_menu = R.id.modify_name_menu;
    public static final int layout_id_music_set_menu = R.id.music_set_menu;
    public static final int layout_id_system_info_title = R.id.system_info_title;
    public static final int layout_id_system_version_value = R.id.system_version_value;
    public static final int layout_id_system_version_layout = R.id.system_version_layout;
    public static final int layout_id_system_ssid_value = R.id.system_ssid_value;
    public static final int layout_id_set_menu_group = R.id.set_menu_group;
    public static final int layout_id_set_pager = R.id.set_pager;
    
    /**
     * Input field ids for the ADSL account and the static IP settings. layout_id_static_ip drops
     * the _address suffix of the id it holds.
     */
    public static final int layout_id_adsl_user_name = R.id.adsl_user_name;
    public static final int layout_id_adsl_pass_word = R.id.adsl_pass_word;
    public static final int layout_id_adsl_set_type = R.id.adsl_set_type;
    public static final int layout_id_static_ip = R.id.static_ip_address;
    public static final int layout_id_static_ip_dns1 = R.id.static_ip_dns1;
    public static final int layout_id_static_ip_dns2 = R.id.static_ip_dns2;
    public static final int layout_id_static_ip_gateway = R.id.static_ip_gateway;
    public static final int layout_id_static_ip_netmask = R.id.static_ip_netmask;
    
    /**
     * Drawables mostly come in pairs, connect with disconnect or on with off, such as
     * drawable_aux_automatic_off and drawable_aux_automatic_on.
     */
    public static final int drawable_adsl_connect_image  = R.drawable.adsl_connect_image;
    public static final int drawable_adsl_disconnect_image = R.drawable.adsl_disconnect_image;
    public static final int drawable_aux_automatic_off = R.drawable.aux_automatic_off;
    public static final int drawable_aux_automatic_on = R.drawable.aux_automatic_on;
    public static final int drawable_wifi_connect_image = R.drawable.wifi_connect_image;
    public static final int drawable_wifi_disconnect_image = R.drawable.wifi_disconnect_image;
    public static final int drawable_smart_disconnect_for_box_image = R.drawable.smart_disconnect_for_box_image;
    public static final int drawable_smart_disconnect_for_router_image = R.drawable.smart_disconnect_for_router_image;
    public static final int drawable_status_disconnect_background = R.drawable.status_disconnect_background;
    public static final int drawable_status_connect_background = R.drawable.status_connect_background;
    public static final int drawable_data_connect_image = R.drawable.data_connect_image;
    public static final int drawable_data_disconnect_image  = R.drawable.data_disconnect_image;
    public static final int drawable_ic_launcher = R.drawable.ic_launcher;
    
    /**
     * Each string constant keeps the resource name after its string_ prefix, spelling included, so
     * searching for either name finds the other.
     */
    public static final int string_app_error = R.string.app_error;
    public static final int string_app_error_message = R.string.app_error_message;
    public static final int string_update_cloud_updateMsg = R.string.update_cloud_updateMsg;
    
    public static final int string_connect = R.string.connect;
    public static final int string_disconnect = R.string.disconnect;
    public static final int string_cancel = R.string.cancel;
    public static final int string_ok = R.string.ok;
    public static final int string_sure = R.string.sure;
    
    public static final int string_app_update_msg = R.string.app_update_msg;
    public static final int string_update_dowmload = R.string.update_dowmload;
    
    public static final int string_empty_error = R.string.empty_error;
    public static final int string_status_connected_title = R.string.status_connected_title;
    public static final int string_status_disconnecting = R.string.status_disconnecting;
    public static final int string_status_connecting = R.string.status_connecting;
    public static final int string_status_disconnected = R.string.status_disconnected;
    
    public static final int string_msg_login_fail = R.string.msg_login_fail;
    public static final int string_msg_login_success = R.string.msg_login_success;
    public static final int string_input_newpassword = R.string.input_newpassword;
    public static final int string_password_hite = R.string.password_hite;
    public static final int string_not_enter_sprcial_chars = R.string.not_enter_sprcial_chars;
    public static final int string_set_watting = R.string.set_watting;
    public static final int string_set_ok_connecting = R.string.set_ok_connecting;
    public static final int string_help = R.string.help;
    public static final int string_set_network = R.string.set_network;
    public static final int string_submit_report = R.string.submit_report;
    
    /**
     * The three local-download strings match the cloud firmware strings below: one each for in
     * progress, complete and failed.
     */
    public static final int string_downloading_app_for_local = R.string.downloading_app_for_local;
    /**
     * Uses the same id as string_app_update_msg, so both constants show the same text.
     */
    public static final int string_download_app_complete_for_local = R.string.app_update_msg;
    public static final int string_download_failed_for_local = R.string.download_failed_for_local;
    
    public static final int string_input_newname = R.string.input_newname;
    public static final int string_downloading_firmware_for_cloud = R.string.downloading_firmware_for_cloud;
    public static final int string_download_firmware_complete_for_cloud = R.string.download_firmware_complete_for_cloud;
    public static final int string_download_failed_for_cloud = R.string.download_failed_for_cloud;
    public static final int string_the_cloud_version_can_not_do_this_opration_please_refresh = R.string.the_cloud_version_can_not_do_this_opration_please_refresh;
    
    public static final int string_upgrade_firmware_for_cloud = R.string.upgrade_firmware_for_cloud;
    public static final int string_upgrade_complete_for_cloud = R.string.upgrade_complete_for_cloud;
    public static final int string_already_upgrade_for_cloud = R.string.already_upgrade_for_cloud;
    public static final int string_upgrade_failed_not_connect_cloud = R.string.upgrade_failed_not_connect_cloud;
    
    public static final int string_open_auto_aux_mode = R.string.open_auto_aux_mode;
    public static final int string_open_auto_aux_mode_prompt = R.string.open_auto_aux_mode_prompt;
    public static final int string_not_found_device = R.string.not_found_device;
    
    public static final int string_pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;
    public static final int string_pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
    public static final int string_pull_to_refresh_release_label = R.string.pull_to_refresh_release_label;
    
    public static final int style_CustomProgressDialog = R.style.CustomProgressDialog;
    
    /**
     * Returns "unknow" when the package is not installed. An id missing from that package throws
     * the unchecked Resources.NotFoundException, which is not caught here.
     */
    public String getString(int resId) {
    	
    	// This fallback text is returned only when creating the package context fails, and a
    	// caller can't tell it from a real string with the same text.
    	String value = "unknow";
        try {
			// A new package context is created on every call, and nothing is cached.
			// AppContext.mContext must be set first; here a null throws NullPointerException,
			// which is not caught. Only a missing package is caught.
			Context packageContext = AppContext.mContext.createPackageContext("com.garlanix.activity", Context.CONTEXT_IGNORE_SECURITY);
			// If that package holds a different string under the same id, it comes back with no
			// error.
			value = packageContext.getResources().getString(resId);
		} catch (PackageManager.NameNotFoundException e) {
			// The log tag "error" is shared by all four getters. printStackTrace also writes the
			// same failure to standard error.
			Log.e("error", "createPackageContext exception: "+e);
			e.printStackTrace();
		}
        return value;
    }
    
    
    /**
     * Returns null when the package is not installed, so callers must check for null. An unknown
     * id is not caught, as in getString.
     */
    public Drawable getDrawable(int resId) {
    	
    	// This stays null unless both the package context and the lookup succeed.
    	Drawable drawable = null;
        try {
			Context packageContext = AppContext.mContext.createPackageContext("com.garlanix.activity", Context.CONTEXT_IGNORE_SECURITY);
			// The one-argument getDrawable applies no theme, so attributes in the drawable that
			// refer to a theme are not resolved.
			drawable = packageContext.getResources().getDrawable(resId);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("error", "createPackageContext exception: "+e);
			e.printStackTrace();
		}
        // A null here means only that the package is missing, because an unknown id throws before
        // reaching this line.
        return drawable;
    }
    
    
    /**
     * Any exception, including a null AppContext.mContext or an unknown id, is logged and gives
     * null. Inflating with a null root means the root element's layout_ attributes have no parent
     * to apply to.
     */
    public View getLayout(Context context, int layoutResID) {
    	
    	View view = null;
    	
    	// The inflater comes from the caller's context while the XML comes from the other package,
    	// so view classes and inflation happen through the caller's context.
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// Unlike getString and getDrawable, this catches every Exception, so an unknown id or a
    	// null AppContext.mContext gives null instead of propagating.
    	try {
			Context packageContext = AppContext.mContext.createPackageContext("com.garlanix.activity", Context.CONTEXT_IGNORE_SECURITY);
			// The id must name a layout in that package, or an exception is thrown and caught
			// below.
			XmlResourceParser parser = packageContext.getResources().getLayout(layoutResID);
	    	// With a null root, the new tree is attached to nothing, and the caller has to add the
	    	// returned view to a parent itself.
	    	view = inflater.inflate(parser, null);
		
    	} catch (Exception e) {
			// Only the exception's text is logged here. No stack trace is printed, unlike in
			// getString and getDrawable.
			Log.e("error", "getLayout exception: "+e);
		}
    	
        // Null covers every failure case, from a missing package to a bad id or an inflation
        // error.
        return view;
    }
    
    /**
     * Returns the open parser, or null after any exception, which is logged. XmlResourceParser
     * has close(), and the caller gets the parser as returned.
     */
    public XmlResourceParser getLayout(int layoutResID) {
    	// Null is the only failure result, so a caller can't tell a missing package from a bad id.
    	XmlResourceParser parser = null;
    	try {
			Context packageContext = AppContext.mContext.createPackageContext("com.garlanix.activity", Context.CONTEXT_IGNORE_SECURITY);
			// No view is built in this variant. The caller inflates or walks the parser itself,
			// using whatever inflater and parent it chooses.
			parser = packageContext.getResources().getLayout(layoutResID);
    	}
    	catch (Exception e) {
			// The same log tag and message form as the other getLayout, so logs don't show which
			// of the two variants failed.
			Log.e("error", "getLayout exception: "+e);
		}
        return parser;
    }
}
