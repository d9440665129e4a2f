/*
 * Covers the splash screen both ways. On WiFi it copies the raw model resources into the app's
 * private data folder, shows progress, records the folder in mDataPath and starts CrowdSightDemo.
 * Without WiFi it shows a dialog whose button only finishes the activity. The copy completes
 * asynchronously, so the test waits on isFinishing while DemoHost runs the main looper.
 */
package com.selnevex.crowdsightdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrowdSightDemoSplashTest
{
	@Test
	public void copiesTheModelsThenOpensTheMainScreen() throws Exception
	{
		// Started as the app starts: by the launcher's intent.
		Context app = RuntimeEnvironment.getApplication();
		// Without this the splash shows its no-WiFi dialog instead of copying.
		DemoHost.joinWifi(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		CrowdSightDemoSplash splash = Robolectric.buildActivity(CrowdSightDemoSplash.class, launch).setup().get();
		DemoHost.waitFor(splash::isFinishing);

		File data = splash.getDir("data", Context.MODE_PRIVATE);
		assertEquals(data.getAbsolutePath(), CrowdSightDemoSplash.mDataPath);
		// Each resource lands under its own name and extension, some of them in subfolders (fa,
		// haarcascades).
		assertCopied(R.raw.cs13, new File(data, "cs13.l"));
		assertCopied(R.raw.em6, new File(data, "fa/em6.s"));
		assertCopied(R.raw.lbpcascade_frontalface, new File(data, "haarcascades/lbpcascade_frontalface.xml"));
		// Counts regular files through every subfolder: 33 files copied and nothing else.
		assertEquals(33, Files.walk(data.toPath()).filter(Files::isRegularFile).count());

		ProgressBar progress = (ProgressBar) splash.findViewById(R.id.progress);
		// The bar's maximum is the file count, and it stands full once the copy is done.
		assertEquals(33, progress.getMax());
		assertEquals(33, progress.getProgress());

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CrowdSightDemo.class.getName(), next.getComponent().getClassName());
	}

	private static void assertCopied(int resource, File file) throws Exception
	{
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(resource))
		{
			// The comparison is byte for byte against the raw resource.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void withoutWifiItOffersOnlyToExit()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data only, as Robolectric's device starts, then no network at all.
		for (NetworkInfo network : new NetworkInfo[] { connectivity.getActiveNetworkInfo(), null })
		{
			// The first pass keeps the device's own active network, mobile data; the second sets
			// none.
			shadowOf(connectivity).setActiveNetworkInfo(network);
			CrowdSightDemoSplash splash = Robolectric.buildActivity(CrowdSightDemoSplash.class).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("No WiFi detected!", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(splash.isFinishing());
			// The dialog's button finishes the splash without starting the main screen.
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
	}
}
