/*
 * Checks what MySurfaceView draws for each person: its labels, and a face circle mapped from
 * 640x480 camera coordinates to the view's size and mirrored horizontally for the front camera.
 * People come from Person objects whose values are set on their ShadowPerson. They reach the
 * surface through the main screen's mDrawPeople callback, as processed results would.
 * RecordingCanvas draws nothing and keeps the texts and circles for the assertions.
 */
package com.selnevex.crowdsightdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.selnevex.crowdsight.Person;
import com.selnevex.crowdsightstub.ShadowPerson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** The people overlay, behind the licence: the people are set on their Person shadows. */
@RunWith(RobolectricTestRunner.class)
public class MySurfaceViewTest
{
	/** Keeps the texts and circles drawn on it. */
	static class RecordingCanvas extends Canvas
	{
		/**
		 * Texts are kept in drawing order.
		 */
		final List<String> texts = new ArrayList<String>();
		/**
		 * Each circle is kept as its centre x, centre y and radius.
		 */
		final List<float[]> circles = new ArrayList<float[]>();

		RecordingCanvas(int width, int height)
		{
			// A bitmap backs the canvas so that the superclass has a real target.
			super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint)
		{
			texts.add(text);
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint)
		{
			circles.add(new float[] { cx, cy, radius });
		}
	}

	@After
	public void backCamera()
	{
		// mCamID is static, so the back camera is restored for later tests.
		CrowdSightDemoSettings.mCamID = 0;
	}

	private static Person person(long handle, float gender, int age, long attentionMs, Rect face)
	{
		Person person = new Person(handle);
		// Every value a Person reports is read from this shadow.
		ShadowPerson values = Shadow.extract(person);
		values.id = "P" + handle;
		values.gender = gender;
		values.age = age;
		values.attentionSpan = attentionMs;
		values.faceRect = face;
		values.clothingColors = new int[] { Color.RED, Color.GREEN };
		return person;
	}

	@Test
	public void drawsEachPersonScaledFromCameraToView()
	{
		DemoHost.addCameras();
		DemoHost.connectService(RuntimeEnvironment.getApplication());
		CrowdSightDemoSplash.mDataPath = RuntimeEnvironment.getApplication().getDir("data", 0).getAbsolutePath();
		CrowdSightDemo main = DemoHost.openMainScreen(null).get();
		List<byte[]> queued = shadowOf(main.mCamera).getAddedCallbackBuffers();
		MySurfaceView surface = ((Preview) ((ViewGroup) main.findViewById(R.id.preview)).getChildAt(0)).getSurface();

		Person[] people = { person(1, 0.5f, 34, 125000, new Rect(100, 100, 200, 200)),
				person(2, -0.8f, 21, 5000, new Rect(300, 200, 400, 300)) };
		main.mDrawPeople.onCrowdSightProcessed(people);
		// The callback queued the buffer back, so there are two entries.
		assertEquals(2, queued.size());

		int width = surface.getWidth();
		int height = surface.getHeight();
		// Camera x maps to view x by width/640; y maps by height/480.
		float scaleX = width / 640f;
		RecordingCanvas canvas = new RecordingCanvas(width, height);
		surface.onDraw(canvas);
		// 125000 ms is 125 s, shown as 2:05, and 5000 ms as 0:05. Age 34 falls in 30-40 and 21 in
		// 20-30. Gender 0.5 gives Male and -0.8 gives Female.
		assertEquals(List.of("P1", "2:05", "30-40", "Male", "P2", "0:05", "20-30", "Female"), canvas.texts);
		float[] circle = canvas.circles.get(0);
		// The face rect 100..200 has its centre at 150 and a radius of half its width, 50; both
		// are scaled, within 1 px.
		assertEquals(150 * scaleX, circle[0], 1);
		assertEquals(150 * height / 480f, circle[1], 1);
		assertEquals(50 * scaleX, circle[2], 1);

		CrowdSightDemoSettings.mCamID = 1;
		canvas = new RecordingCanvas(width, height);
		surface.onDraw(canvas);
		// With the front camera the x is mirrored: width - 150*scaleX.
		assertEquals(width - 150 * scaleX, canvas.circles.get(0)[0], 1);
	}
}
