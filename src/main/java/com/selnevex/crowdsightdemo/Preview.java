/*
 * Shows the camera preview in a frame layout that holds one MySurfaceView, whose holder becomes
 * the camera's preview display. setCamera(null) stops the preview and clears the static mCamera.
 * Any other camera gets the preview size chosen in the settings, resizes the shared
 * CrowdSightService.Frame to hold one preview frame, and starts previewing. The surface is built
 * in the constructor with whatever mCamera holds at that moment, which may be null.
 */
package com.selnevex.crowdsightdemo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.widget.FrameLayout;

import com.selnevex.crowdsight.CrowdSightService;

import java.io.IOException;

/**
 * The camera preview view: it holds the MySurfaceView that the people are drawn on and shows
 * the camera's preview on its surface.
 */
class Preview extends FrameLayout
{
	private static final String TAG = "Preview";

	/** The camera being previewed, null while there is none. MySurfaceView reads it. */
	public static Camera mCamera = null;

	private CrowdSightService.Frame mFrame;
	private MySurfaceView mSurface;

	public Preview(Context context, CrowdSightService.Frame frame)
	{
		super(context);
		mFrame = frame;
		mSurface = new MySurfaceView(context, mCamera);
		addView(mSurface);
	}

	public MySurfaceView getSurface()
	{
		return mSurface;
	}

	/**
	 * Starts the preview of the given camera, with the resolution chosen in the settings, and
	 * sizes the frame buffer for it. null stops the preview of the current camera.
	 */
	public void setCamera(Camera camera)
	{
		if (camera == null)
		{
			// This only stops the preview; the method never releases the camera.
			if (mCamera != null)
				mCamera.stopPreview();
			mCamera = null;
			return;
		}

		mCamera = camera;
		Camera.Parameters params = camera.getParameters();
		if (CrowdSightDemoSettings.mCamResolution != null)
		{
			params.setPreviewSize(CrowdSightDemoSettings.mCamResolution.width, CrowdSightDemoSettings.mCamResolution.height);
			// Parameters are written back only when a resolution was chosen; otherwise the
			// camera's current preview size is read below unchanged.
			camera.setParameters(params);
		}

		// One preview frame in the camera's preview format: the buffer that cycles between the
		// camera and CrowdSight.
		Camera.Size size = params.getPreviewSize();
		mFrame.mWidth = size.width;
		mFrame.mHeight = size.height;
		// With Android's default NV21 preview format (12 bits per pixel) at 640x480 this is
		// 640*480*12/8 = 460800 bytes.
		mFrame.mData = new byte[size.width * size.height * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8];

		try
		{
			camera.setPreviewDisplay(mSurface.getHolder());
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot show the camera preview: " + e);
		}
		camera.startPreview();
	}
}
