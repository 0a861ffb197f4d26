/*
 * Checks that AppResMgr looks up its strings, drawables and layouts in a second installed package.
 * Before that package is in Robolectric's package manager, the lookups give a fallback string and
 * null. After it is installed, the same keys resolve to real text, a drawable and layouts that
 * inflate with or without a Context.
 */
package com.garlanix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResMgrTest {

	@Test
	public void resourcesComeFromTheCompanionPackageWhenItIsThere() {
		AppResMgr res = new AppResMgr();
		// With no companion package, the string falls back to "unknow", and the drawable and both
		// forms of getLayout return null.
		assertEquals("unknow", res.getString(AppResMgr.string_connect));
		assertNull(res.getDrawable(AppResMgr.drawable_ic_launcher));
		assertNull(res.getLayout(RuntimeEnvironment.getApplication(), AppResMgr.layout_status));
		assertNull(res.getLayout(AppResMgr.layout_status));

		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.garlanix.activity";
		companion.applicationInfo = new ApplicationInfo();
		companion.applicationInfo.packageName = companion.packageName;
		// Its resource table gives the ids this app's R gives: here the app's own resource package.
		companion.applicationInfo.sourceDir = new File("target/resources.ap_").getAbsolutePath();
		companion.applicationInfo.publicSourceDir = companion.applicationInfo.sourceDir;
		// The same AppResMgr instance is used before and after this call, so the failed lookups
		// above are not kept: its answers change once the package is present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
		assertEquals("Connect", res.getString(AppResMgr.string_connect));
		assertNotNull(res.getDrawable(AppResMgr.drawable_ic_launcher));
		View status = res.getLayout(RuntimeEnvironment.getApplication(), AppResMgr.layout_status);
		// The inflated status layout contains the connect button id that AppResMgr exposes.
		assertNotNull(status.findViewById(AppResMgr.layout_id_status_connect_button));
		assertNotNull(res.getLayout(AppResMgr.layout_status));
	}
}
