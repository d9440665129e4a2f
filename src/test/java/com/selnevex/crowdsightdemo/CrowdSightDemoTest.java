/*
 * Exercises the main screen with the real CrowdSightService under Robolectric: startup, the frame
 * pipeline, pause and resume, teardown, and the analytics reports. Each test sets up two cameras,
 * binds the service through DemoHost, points mDataPath at the data folder and opens CrowdSightDemo
 * until its frame buffer is queued. mQueued is the shadow camera's live list of buffers added with
 * addCallbackBuffer, so each time it grows a frame has been handed back. The engine never
 * authenticates, so processing fails and is logged, but the buffer still cycles.
 */
package com.selnevex.crowdsightdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.selnevex.crowdsight.CrowdSight;
import com.selnevex.crowdsight.CrowdSightService;
import com.selnevex.crowdsightstub.ShadowCrowdSight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrowdSightDemoTest
{
	private Application mApp;
	private ServiceController<CrowdSightService> mService;
	private ActivityController<CrowdSightDemo> mMain;
	private List<byte[]> mQueued;

	@Before
	public void openMainScreen()
	{
		mApp = RuntimeEnvironment.getApplication();
		DemoHost.addCameras();
		mService = DemoHost.connectService(mApp);
		CrowdSightDemoSplash.mDataPath = mApp.getDir("data", 0).getAbsolutePath();
		mMain = DemoHost.openMainScreen(null);
		// This list is live: it grows as the app queues buffers again.
		mQueued = shadowOf(mMain.get().mCamera).getAddedCallbackBuffers();
	}

	@Test
	public void startsCameraServiceAndEngine()
	{
		CrowdSightDemo main = mMain.get();
		// Once the engine is ready, the waiting text is no longer in the layout.
		assertNull(main.findViewById(R.id.waiting_text));
		assertTrue(main.findViewById(R.id.settings_button).isEnabled());
		assertEquals(CrowdSightService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		CrowdSight engine = mService.get().getCrowdSight();
		// The face size from the settings has reached the engine.
		assertEquals(CrowdSightDemoSettings.mMinFaceSize, ShadowCrowdSight.engineOf(engine).minFaceSize);

		assertTrue(shadowOf(main.mCamera).isPreviewing());
		// Exactly one buffer is queued, and it is the Frame's own array.
		assertEquals(Arrays.asList(CrowdSightDemo.mFrame.mData), mQueued);
		// 640*480*3/2 = 460800 bytes, one NV21 frame.
		assertEquals(640 * 480 * 3 / 2, CrowdSightDemo.mFrame.mData.length);
	}

	@Test
	public void eachFrameIsConvertedAndProcessedOneAtATime()
	{
		Camera camera = mMain.get().mCamera;
		shadowOf(camera).invokePreviewCallback(mQueued.get(0));
		// The camera's next frame comes while the first is in flight: it is dropped.
		shadowOf(camera).invokePreviewCallback(mQueued.get(0));
		// Size 2 means the first queue plus one return, even though the camera called back twice.
		DemoHost.waitFor(() -> mQueued.size() == 2);
		// Lets any work still posted to the main looper finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, mQueued.size());
		// The same array goes back to the camera, not a new one.
		assertSame(CrowdSightDemo.mFrame.mData, mQueued.get(1));
		// convert produced RGB: 640*480*3 = 921600 bytes.
		assertEquals(640 * 480 * 3, CrowdSightDemo.mFrame.mRGB.length);
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrowdSightService"))
			log.add(item.msg);
		// Only one processing start was logged, so the second frame was dropped.
		assertEquals(1, log.stream().filter("Starting frame processing"::equals).count());
		// The message carries the description that the refused process call left on the engine.
		assertTrue(log.contains("Frame processing failed : CrowdSight is not authenticated"));
	}

	@Test
	public void pauseResumeAndDestroy()
	{
		CrowdSightDemo main = mMain.get();
		Camera first = main.mCamera;
		mMain.pause();
		// Pausing unbinds the service connection.
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
		assertTrue(shadowOf(first).isReleased());
		// Pausing also releases the camera and clears the preview's static camera.
		assertNull(Preview.mCamera);

		mMain.resume();
		DemoHost.waitFor(() -> !shadowOf(main.mCamera).getAddedCallbackBuffers().isEmpty());
		// Resume opens a new camera and queues the same mData array on it.
		assertNotSame(first, main.mCamera);
		assertSame(CrowdSightDemo.mFrame.mData, shadowOf(main.mCamera).getAddedCallbackBuffers().get(0));

		long handle = ShadowCrowdSight.handleOf(mService.get().getCrowdSight());
		mMain.pause().stop().destroy();
		// Destroying the main screen stops the service.
		assertEquals(CrowdSightService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
		mService.destroy();
		assertTrue(ShadowCrowdSight.sDestroyed.contains(handle));
		// The service's destroy closed its engine and dropped the reference.
		assertNull(mService.get().getCrowdSight());
	}

	@Test
	public void aServiceDestroyedBeforeItsTasksRunLeavesNoEngine()
	{
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask work now waits until runAll, so the service can be destroyed first.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A frame in flight when the service goes: its task finds no engine.
		shadowOf(mMain.get().mCamera).invokePreviewCallback(mQueued.get(0));
		mService.destroy();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The task ran without an engine, yet the buffer still went back: 1 + 1 = 2.
		assertEquals(2, mQueued.size());

		// An engine that init makes after the service has gone is closed.
		ServiceController<CrowdSightService> other = Robolectric.buildService(CrowdSightService.class).create();
		// The init task is queued on the paused executor and has not run yet.
		other.get().initialize(() -> {}, CrowdSightDemoSplash.mDataPath, "YOUR_CROWDSIGHT_LICENSE_KEY");
		other.destroy();
		// Destroyed handles are counted before the late init runs.
		int destroyed = ShadowCrowdSight.sDestroyed.size();
		background.runAll();
		assertNull(other.get().getCrowdSight());
		// The late init made an engine and closed it at once, leaving one more destroyed handle
		// and no engine.
		assertEquals(destroyed + 1, ShadowCrowdSight.sDestroyed.size());
	}

	@Test
	public void eachActivityReportsItsStartAndStop()
	{
		// The splash finishes only on WiFi.
		DemoHost.joinWifi(mApp);
		mMain.pause().stop();
		Robolectric.buildActivity(CrowdSightDemoSettings.class).setup().pause().stop();
		ActivityController<CrowdSightDemoSplash> splash = Robolectric.buildActivity(CrowdSightDemoSplash.class).setup();
		DemoHost.waitFor(splash.get()::isFinishing);
		splash.pause().stop();

		List<String> reports = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			reports.add(item.msg);
		// The EasyTracker stub logs each activity's start and stop in order.
		assertEquals(Arrays.asList("activityStart CrowdSightDemo", "activityStop CrowdSightDemo",
				"activityStart CrowdSightDemoSettings", "activityStop CrowdSightDemoSettings",
				"activityStart CrowdSightDemoSplash", "activityStop CrowdSightDemoSplash"), reports);
	}
}
