/*
 * Checks that the choices made on CrowdSightDemoSettings (camera, preview resolution, minimum face
 * size) are kept in its static fields and applied when the main screen resumes. It also checks
 * that the front-camera toggle does nothing on a one-camera device. The settings screen is opened
 * as the app opens it: by clicking the main screen's settings button and building the intent that
 * click started. The chosen values are static and outlive a test, so restoreDefaults puts them
 * back after each one.
 */
package com.selnevex.crowdsightdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnevex.crowdsight.CrowdSightService;
import com.selnevex.crowdsightstub.ShadowCrowdSight;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrowdSightDemoSettingsTest
{
	@After
	public void restoreDefaults()
	{
		CrowdSightDemoSettings.mCamID = 0;
		CrowdSightDemoSettings.mCamResolution = null;
		CrowdSightDemoSettings.mMinFaceSize = 150;
	}

	@Test
	public void choicesReachTheMainScreen()
	{
		DemoHost.addCameras();
		CrowdSightService service = DemoHost.connectService(RuntimeEnvironment.getApplication()).get();
		CrowdSightDemoSplash.mDataPath = RuntimeEnvironment.getApplication().getDir("data", 0).getAbsolutePath();
		ActivityController<CrowdSightDemo> main = DemoHost.openMainScreen(null);

		ActivityController<CrowdSightDemoSettings> settings = openSettings(main);
		CrowdSightDemoSettings screen = settings.get();
		Spinner sizes = (Spinner) screen.findViewById(R.id.camera_resolutions);
		SeekBar faceSize = (SeekBar) screen.findViewById(R.id.face_size);
		TextView label = (TextView) screen.findViewById(R.id.face_size_value);
		// These are the back camera's sizes. DemoHost.addCameras gave the front camera 176x144 and
		// 320x240.
		assertEquals(Arrays.asList("320x240", "640x480"), items(sizes));

		// The front camera lists its own sizes; its first, 144 high, caps the face size.
		((ToggleButton) screen.findViewById(R.id.front_camera)).performClick();
		// Runs whatever the click posted to the main looper before its effects are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, CrowdSightDemoSettings.mCamID);
		assertEquals(Arrays.asList("176x144", "320x240"), items(sizes));
		assertEquals(144, CrowdSightDemoSettings.mMinFaceSize);
		assertEquals("144px", label.getText().toString());

		sizes.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// With 320x240 selected, the bar's range runs up to the height less 50.
		assertEquals(240 - 50, faceSize.getMax());
		// Calls the bar's listener as a user drag would, with progress 30. The face size is then
		// 30 + 50 = 80 px.
		shadowOf(faceSize).getOnSeekBarChangeListener().onProgressChanged(faceSize, 30, true);
		assertEquals(80, CrowdSightDemoSettings.mMinFaceSize);
		assertEquals("80px", label.getText().toString());

		// Back on the main screen.
		settings.pause().stop().destroy();
		// Leaving settings and resuming the main screen applies the choices there.
		main.resume();
		// Resume opens the camera again and queues its buffer later, so the test runs the looper
		// until a buffer appears.
		DemoHost.waitFor(() -> !shadowOf(main.get().mCamera).getAddedCallbackBuffers().isEmpty());
		// Camera 1, the front one chosen above, was the one opened.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera.Size preview = main.get().mCamera.getParameters().getPreviewSize();
		assertEquals(320, preview.width);
		assertEquals(240, preview.height);
		assertEquals(320, CrowdSightDemo.mFrame.mWidth);
		// The 80 px face size reached the service's engine when the main screen resumed.
		assertEquals(80, ShadowCrowdSight.engineOf(service.getCrowdSight()).minFaceSize);

		// Opened again, the bar stands at the size kept, and the resolution kept is chosen.
		CrowdSightDemoSettings again = openSettings(main).get();
		// Progress 30 is the kept 80 px less the 50 offset.
		assertEquals(30, ((SeekBar) again.findViewById(R.id.face_size)).getProgress());
		// Index 1 is 320x240 in the front camera's list.
		assertEquals(1, ((Spinner) again.findViewById(R.id.camera_resolutions)).getSelectedItemPosition());
		assertEquals(240, CrowdSightDemoSettings.mCamResolution.height);
	}

	@Test
	public void withOneCameraTheFrontToggleIsOff()
	{
		ShadowCamera.clearCameraInfo();
		// A default CameraInfo, with no second camera registered.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CrowdSightDemoSettings screen = Robolectric.buildActivity(CrowdSightDemoSettings.class).setup().get();
		ToggleButton front = (ToggleButton) screen.findViewById(R.id.front_camera);
		assertFalse(front.isEnabled());
		front.setChecked(true);
		// Even with the disabled toggle checked and its handler called directly, camera 0 stays
		// selected.
		screen.switchCamera(front);
		assertEquals(0, CrowdSightDemoSettings.mCamID);
	}

	private static ActivityController<CrowdSightDemoSettings> openSettings(ActivityController<CrowdSightDemo> main)
	{
		main.get().findViewById(R.id.settings_button).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Pausing the main screen before building the settings activity follows the order of a
		// real switch between screens.
		main.pause();
		ActivityController<CrowdSightDemoSettings> settings = Robolectric.buildActivity(CrowdSightDemoSettings.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static List<String> items(Spinner spinner)
	{
		Adapter adapter = spinner.getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add((String) adapter.getItem(i));
		return items;
	}
}
