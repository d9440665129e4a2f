/*
 * Stand-in for the CrowdSight engine's native libraries, which can't be had here: a Robolectric
 * shadow of CrowdSight's native methods only, so that CrowdSight's Java code runs unchanged. It
 * stands in for the licence server too, which always refuses, so the engine never analyses a
 * frame nor touches a recognition model. Colour conversion and the tuning settings are real.
 */
package com.selnevex.crowdsightstub;

import android.content.Context;
import android.graphics.Rect;

import com.selnevex.crowdsight.CrowdSight;
import com.selnevex.crowdsight.Person;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(CrowdSight.class)
public class ShadowCrowdSight
{
	public static final int ERROR_NO_ENGINE = 1;
	public static final int ERROR_LICENSE_REFUSED = 2;
	public static final int ERROR_NOT_AUTHENTICATED = 3;
	public static final int ERROR_COLOR_SPACE = 4;
	public static final int ERROR_IO = 5;

	/** What the file written by saveSettings() is called, in the engine's data folder. */
	public static final String SETTINGS_FILE = "settings.txt";

	private static final AtomicLong sNextHandle = new AtomicLong(1);
	private static final Map<Long, Engine> sEngines = new ConcurrentHashMap<Long, Engine>();
	/** Every handle handed to destroyCrowdSight(), in order, as a native library would see them. */
	public static final List<Long> sDestroyed = Collections.synchronizedList(new ArrayList<Long>());

	/** One engine's state, kept under its handle until destroyCrowdSight(). */
	public static class Engine
	{
		final String dataPath;
		int errorCode;
		String errorDescription = "";

		float faceConfidence;
		public int minFaceSize;
		int maxFaceSize;
		int maxNumPeople = 10;
		boolean fastDetection, age, gender, mood, headPose, clothColors, emotions;

		Engine(String dataPath)
		{
			this.dataPath = dataPath;
		}

		void fail(int code, String description)
		{
			errorCode = code;
			errorDescription = description;
		}
	}

	/** The engine behind a handle, or null for 0 or a destroyed handle. */
	static Engine engine(long handle)
	{
		return sEngines.get(handle);
	}

	/** The handle that a CrowdSight holds, 0 when it has no engine. */
	public static long handleOf(CrowdSight crowdSight)
	{
		return ReflectionHelpers.<Long>getField(crowdSight, "mCrowdSightPTR");
	}

	/** The engine that a CrowdSight holds, as its native side sees it; null when it has none. */
	public static Engine engineOf(CrowdSight crowdSight)
	{
		return engine(handleOf(crowdSight));
	}

	/** Analysis and recognition need a licence, which is never granted. */
	private static boolean refuse(long handle)
	{
		Engine e = engine(handle);
		if (e != null)
			e.fail(ERROR_NOT_AUTHENTICATED, "CrowdSight is not authenticated");
		return false;
	}

	@Implementation
	protected static boolean nativeInit()
	{
		return true;
	}

	@Implementation
	protected long initCrowdSight(Context c, String dataPath, int operationMode)
	{
		if (dataPath == null || !new File(dataPath).isDirectory())
			return 0;
		long handle = sNextHandle.getAndIncrement();
		sEngines.put(handle, new Engine(dataPath));
		return handle;
	}

	@Implementation
	protected void destroyCrowdSight(long crowdSightPtr)
	{
		sDestroyed.add(crowdSightPtr);
		sEngines.remove(crowdSightPtr);
	}

	@Implementation
	protected String getVersionCrowdSight(long crowdSightPtr)
	{
		// A fixed string in this stub; the real engine reports the version of its native library.
		return "CrowdSight engine stand-in 1.0";
	}

	@Implementation
	protected boolean authenticateCrowdSight(long crowdSightPtr, String licenseKey)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null)
			e.fail(ERROR_LICENSE_REFUSED, "The licence server refused the key");
		return false;
	}

	@Implementation
	protected boolean isAuthenticatedCrowdSight(long crowdSightPtr)
	{
		return false;
	}

	@Implementation
	protected int getRemainingCreditsCrowdSight(long crowdSightPtr)
	{
		return 0;
	}

	@Implementation
	protected boolean processCrowdSight(long crowdSightPtr, int w, int h, byte[] data)
	{
		return refuse(crowdSightPtr);
	}

	@Implementation
	protected boolean processFacesCrowdSight(long crowdSightPtr, int w, int h, byte[] data, Rect[] faces)
	{
		return refuse(crowdSightPtr);
	}

	@Implementation
	protected boolean processRoiCrowdSight(long crowdSightPtr, int w, int h, byte[] data, Rect face)
	{
		return refuse(crowdSightPtr);
	}

	@Implementation
	protected Person[] getCurrentPeopleCrowdSight(long crowdSightPtr)
	{
		// Always empty in this stub; the real engine returns the people it is tracking.
		return new Person[0];
	}

	@Implementation
	protected int getPeopleCountCrowdSight(long crowdSightPtr)
	{
		return 0;
	}

	@Implementation
	protected int getMaxNumPeopleCrowdSight(long crowdSightPtr)
	{
		Engine e = engine(crowdSightPtr);
		return e == null ? 0 : e.maxNumPeople;
	}

	@Implementation
	protected boolean saveModelCrowdSight(long crowdSightPtr, String recognitionID, String recognitionName, String filePath)
	{
		return refuse(crowdSightPtr);
	}

	@Implementation
	protected boolean loadModelCrowdSight(long crowdSightPtr, String recognitionID)
	{
		return refuse(crowdSightPtr);
	}

	@Implementation
	protected boolean unloadModelCrowdSight(long crowdSightPtr, String recognitionID)
	{
		return refuse(crowdSightPtr);
	}

	@Implementation
	protected void setFaceConfidenceCrowdSight(long crowdSightPtr, float confidence)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.faceConfidence = confidence;
	}

	@Implementation
	protected void setMinFaceSizeCrowdSight(long crowdSightPtr, int size)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.minFaceSize = size;
	}

	@Implementation
	protected void setMaxFaceSizeCrowdSight(long crowdSightPtr, int size)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.maxFaceSize = size;
	}

	@Implementation
	protected void setMaxNumPeopleCrowdSight(long crowdSightPtr, int number)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.maxNumPeople = number;
	}

	@Implementation
	protected void useFastDetectionCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.fastDetection = set;
	}

	@Implementation
	protected void useAgeCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.age = set;
	}

	@Implementation
	protected void useGenderCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.gender = set;
	}

	@Implementation
	protected void useMoodCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.mood = set;
	}

	@Implementation
	protected void useHeadPoseCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.headPose = set;
	}

	@Implementation
	protected void useClothColorsCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.clothColors = set;
	}

	@Implementation
	protected void useEmotionsCrowdSight(long crowdSightPtr, boolean set)
	{
		Engine e = engine(crowdSightPtr);
		if (e != null) e.emotions = set;
	}

	@Implementation
	protected void saveSettingsCrowdSight(long crowdSightPtr)
	{
		Engine e = engine(crowdSightPtr);
		if (e == null)
			return;
		try (FileWriter out = new FileWriter(new File(e.dataPath, SETTINGS_FILE)))
		{
			out.write("faceConfidence=" + e.faceConfidence + "\n"
					+ "minFaceSize=" + e.minFaceSize + "\n"
					+ "maxFaceSize=" + e.maxFaceSize + "\n"
					+ "maxNumPeople=" + e.maxNumPeople + "\n"
					+ "fastDetection=" + e.fastDetection + "\n"
					+ "age=" + e.age + "\n"
					+ "gender=" + e.gender + "\n"
					+ "mood=" + e.mood + "\n"
					+ "headPose=" + e.headPose + "\n"
					+ "clothColors=" + e.clothColors + "\n"
					+ "emotions=" + e.emotions + "\n");
		}
		catch (IOException exc)
		{
			e.fail(ERROR_IO, "Cannot write the settings: " + exc.getMessage());
		}
	}

	@Implementation
	protected int getErrorCodeCrowdSight(long crowdSightPtr)
	{
		Engine e = engine(crowdSightPtr);
		return e == null ? ERROR_NO_ENGINE : e.errorCode;
	}

	@Implementation
	protected String getErrorDescriptionCrowdSight(long crowdSightPtr)
	{
		Engine e = engine(crowdSightPtr);
		return e == null ? "No CrowdSight engine for this handle" : e.errorDescription;
	}

	/** Converts to RGB, w*h*3 bytes, from one of CrowdSight's colour spaces. */
	@Implementation
	protected byte[] convertCrowdSight(long crowdSightPtr, int w, int h, byte[] data, int colorSpace)
	{
		Engine e = engine(crowdSightPtr);
		if (e == null)
			return null;
		int pixels = w * h;
		byte[] rgb = new byte[pixels * 3];
		switch (colorSpace)
		{
		case CrowdSight.RGB:
		case CrowdSight.BMP:
			System.arraycopy(data, 0, rgb, 0, rgb.length);
			return rgb;
		case CrowdSight.BGR:
			for (int i = 0; i < rgb.length; i += 3)
			{
				rgb[i] = data[i + 2];
				rgb[i + 1] = data[i + 1];
				rgb[i + 2] = data[i];
			}
			return rgb;
		case CrowdSight.YUV420:
			yuvToRgb(data, 0, pixels, w, h, rgb);
			return rgb;
		case CrowdSight.YUV:
			yuvToRgb(data, pixels / 2, 0, w, h, rgb);
			return rgb;
		default:
			e.fail(ERROR_COLOR_SPACE, "Unknown colour space " + colorSpace);
			return null;
		}
	}

	/** The Y plane at yStart, the Cb Cr pair of each 2x2 block at cStart, row by row. */
	private static void yuvToRgb(byte[] data, int yStart, int cStart, int w, int h, byte[] rgb)
	{
		for (int row = 0; row < h; row++)
		{
			for (int col = 0; col < w; col++)
			{
				int y = data[yStart + row * w + col] & 0xff;
				int c = cStart + (row / 2) * w + (col / 2) * 2;
				int cb = (data[c] & 0xff) - 128;
				int cr = (data[c + 1] & 0xff) - 128;
				int o = (row * w + col) * 3;
				rgb[o] = clamp(y + 1.402f * cr);
				rgb[o + 1] = clamp(y - 0.344136f * cb - 0.714136f * cr);
				rgb[o + 2] = clamp(y + 1.772f * cb);
			}
		}
	}

	private static byte clamp(float v)
	{
		return (byte) Math.max(0, Math.min(255, Math.round(v)));
	}
}
