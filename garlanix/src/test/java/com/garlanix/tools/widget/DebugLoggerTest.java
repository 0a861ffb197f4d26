/*
 * Writes two lines through the shared DebugLogger and reads the log file back from external
 * storage as GBK. It then checks the stack trace text for an exception and for null.
 */
package com.garlanix.tools.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugLoggerTest {

	@Test
	public void linesAreAppendedToTheLogFile() throws Exception {
		DebugLogger.logger().write("first", RuntimeEnvironment.getApplication());
		DebugLogger.logger().write("second", RuntimeEnvironment.getApplication());
		String log = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "hame_debug_log.txt").toPath()), "GBK");
		// Entries are split on \n\r\n, and each one ends with a tab and its message.
		String[] entries = log.split("\n\r\n");
		assertEquals(2, entries.length);
		assertTrue(entries[0].endsWith("\tfirst"));
		assertTrue(entries[1].endsWith("\tsecond"));

		assertTrue(DebugLogger.getExceptionStackTrace(new IllegalStateException("broken")).startsWith("java.lang.IllegalStateException: broken"));
		assertEquals("", DebugLogger.getExceptionStackTrace(null));
	}
}
