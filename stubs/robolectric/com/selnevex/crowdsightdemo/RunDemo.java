/*
 * Starts the demo app under Robolectric, its host here: `mvn test -Dtest=RunDemo` (see README).
 * It is no test and asserts nothing; it does what Android and a camera would do, and the app
 * does the rest with its own code: the splash's copy, the service's init and authenticate
 * (refused by the engine stand-in), and each frame's conversion and processing.
 */
package com.selnevex.crowdsightdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selnevex.crowdsight.CrowdSight;
import com.selnevex.crowdsight.CrowdSightService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunDemo
{
	private static final int FRAMES = 3;

	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		DemoHost.addCameras();
		DemoHost.joinWifi(app);
		CrowdSightService service = DemoHost.connectService(app).get();

		// The launcher's activity, as the app starts; then the one it opens when its loader is done.
		ActivityController<CrowdSightDemoSplash> splash = Robolectric.buildActivity(CrowdSightDemoSplash.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		DemoHost.waitFor(() -> splash.get().isFinishing());
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		splash.pause().stop().destroy();
		// Its init callback queues the frame buffer.
		CrowdSightDemo demo = DemoHost.openMainScreen(next).get();
		List<byte[]> queued = shadowOf(demo.mCamera).getAddedCallbackBuffers();

		for (int frame = 0; frame < FRAMES; frame++)
		{
			// The camera fills the queued buffer with a frame and hands it to the app.
			byte[] buffer = queued.get(queued.size() - 1);
			for (int i = 0; i < buffer.length; i++)
				buffer[i] = (byte) (i * 7 + frame * 31);
			int before = queued.size();
			shadowOf(demo.mCamera).invokePreviewCallback(buffer);
			DemoHost.waitFor(() -> queued.size() > before);
		}

		CrowdSight engine = service.getCrowdSight();
		System.out.println("RunDemo: " + FRAMES + " frames of " + CrowdSightDemo.mFrame.mWidth + "x"
				+ CrowdSightDemo.mFrame.mHeight + " delivered, " + (queued.size() - 1) + " handed back; "
				+ engine.getVersion() + ", authenticated: " + engine.isAuthenticated()
				+ ", last error: " + engine.getErrorCode() + " " + engine.getErrorDescription());
	}
}
