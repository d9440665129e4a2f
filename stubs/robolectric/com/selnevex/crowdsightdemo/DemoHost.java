/*
 * Stand-in for the app's host, Android, under Robolectric: the system's part only. It registers
 * the device's cameras, connects bindService to the app's real CrowdSightService, and runs the
 * main looper while the app's background tasks work. Used by RunDemo and by the tests.
 */
package com.selnevex.crowdsightdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selnevex.crowdsight.CrowdSightService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

class DemoHost
{
	/** A back camera (0) and a front camera (1), the front one with smaller preview sizes. */
	static void addCameras()
	{
		// The camera shadow keeps its cameras for the whole run: start from a new device.
		ShadowCamera.clearCameraInfo();
		ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
		for (int id = 0; id < 2; id++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
		}
		Camera front = Camera.open(1);
		front.getParameters().set("preview-size-values", "176x144,320x240");
		front.release();
	}

	/** Puts the device on WiFi, which the splash asks for; Robolectric's device is on mobile data. */
	static void joinWifi(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Does the system's part of binding: bindService reaches the app's own service. */
	static ServiceController<CrowdSightService> connectService(Application app)
	{
		ServiceController<CrowdSightService> service = Robolectric.buildService(CrowdSightService.class).create();
		Intent intent = new Intent(app, CrowdSightService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CrowdSightService.class), service.get().onBind(intent));
		return service;
	}

	/** Opens the main screen with the given intent and waits until its frame buffer is queued. */
	static ActivityController<CrowdSightDemo> openMainScreen(Intent intent)
	{
		ActivityController<CrowdSightDemo> main = Robolectric.buildActivity(CrowdSightDemo.class, intent).setup();
		waitFor(() -> !shadowOf(main.get().mCamera).getAddedCallbackBuffers().isEmpty());
		return main;
	}

	/** Runs the main looper until the condition holds, as the app's background tasks post to it. */
	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("The app did not get there in time");
			// A device's main looper runs on its own. Robolectric's paused main looper runs posted
			// work only when idled, so each pass lets the app's callbacks land.
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
