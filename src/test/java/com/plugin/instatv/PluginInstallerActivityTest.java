/*
 * Robolectric tests that launch the installer activity through the app's launch intent and wait
 * for it to finish. They then check the progress message, the copied library and the result toast.
 * Each test starts with the target directory removed, and both use the library path under the
 * app's data directory.
 */
package com.plugin.instatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallerActivityTest {

	static final File TARGET = new File("/sdcard/Android/data/com.keyitech.instatv.pro/plugins/lib/armeabi-v7a");
	Application app = RuntimeEnvironment.getApplication();
	File library = new File(app.getApplicationInfo().dataDir, "lib/libffmpeg.so");

	/**
	 * The file is removed before its directory because File.delete fails on a non-empty directory;
	 * both calls do nothing when the path is absent.
	 */
	@Before
	public void clearTarget() {
		new File(TARGET, "libffmpeg.so").delete();
		TARGET.delete();
	}

	void launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PluginInstallerActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(PluginInstallerActivity.class, intent).setup().get();
		// Polls up to 100 times at 50 ms each, about five seconds, idling the main looper so
		// main-thread callbacks can run and finish the activity.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void copiesLibraryOverPlainFile() throws Exception {
		byte[] bytes = "codec".getBytes();
		library.getParentFile().mkdirs();
		Files.write(library.toPath(), bytes);
		TARGET.getParentFile().mkdirs();
		// TARGET is created as a plain file, so the installer must turn it into a directory before
		// the copy read below can succeed.
		TARGET.createNewFile();
		launch();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Installing codecs plugin...", shadowOf(progress).getMessage());
		assertArrayEquals(bytes, Files.readAllBytes(new File(TARGET, "libffmpeg.so").toPath()));
		assertEquals("Codec plugin installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failsWithoutLibrary() throws Exception {
		// No library file is written in this test, so installing must fail.
		launch();
		assertEquals("Installing the codec plugin failed", ShadowToast.getTextOfLatestToast());
	}
}
