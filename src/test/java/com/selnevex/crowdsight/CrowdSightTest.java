/*
 * Drives CrowdSight's Java methods against the ShadowCrowdSight engine under Robolectric. Each
 * test starts from an engine initialised in REDISTRIBUTION mode on the app's private data folder,
 * so the handle is non-zero and saved settings have a real folder to land in. The tests cover
 * colour conversion, the single native engine behind a CrowdSight and its one-time close, the
 * refused licence and what that refusal blocks, and the settings file.
 */
package com.selnevex.crowdsight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selnevex.crowdsightstub.ShadowCrowdSight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The wrapper's calls, through CrowdSight as CrowdSightService uses it. */
@RunWith(RobolectricTestRunner.class)
public class CrowdSightTest
{
	private File mDataDir;
	private CrowdSight mCrowdSight;

	@Before
	public void initEngine()
	{
		// getDir creates the folder. initCrowdSight in the shadow returns handle 0 for a path that
		// is not a directory.
		mDataDir = RuntimeEnvironment.getApplication().getDir("data", 0);
		mCrowdSight = new CrowdSight(RuntimeEnvironment.getApplication());
		mCrowdSight.init(mDataDir.getAbsolutePath(), CrowdSight.REDISTRIBUTION);
	}

	@Test
	public void convertGivesRgb()
	{
		// 4x2 YUV420: the Y plane, then one Cb Cr pair for each 2x2 block (a red one, a blue one).
		byte[] yuv = { 81, 81, 41, 41, 81, 81, 41, 41, 90, (byte) 240, (byte) 240, 110 };
		byte[] rgb = mCrowdSight.convert(4, 2, yuv, CrowdSight.YUV420);
		assertEquals(4 * 2 * 3, rgb.length);
		// First pixel: Y=81, Cb=90-128=-38, Cr=240-128=112. R=81+1.402*112≈238,
		// G=81+13.08-79.98≈14, B=81-67.34≈13.66, which rounds to 14.
		assertArrayEquals(new byte[] { (byte) 238, 14, 14 }, new byte[] { rgb[0], rgb[1], rgb[2] });
		int last = (1 * 4 + 3) * 3;
		// Pixel 7 reads Y=41 and the second pair (Cb=112, Cr=-18). R=41-25.24≈16,
		// G=41-38.54+12.85≈15, B=41+198.46≈239.
		assertArrayEquals(new byte[] { 16, 15, (byte) 239 }, new byte[] { rgb[last], rgb[last + 1], rgb[last + 2] });

		// BGR swaps the first and third byte of each pixel, so {1,2,3} comes back as {3,2,1}.
		assertArrayEquals(new byte[] { 3, 2, 1 }, mCrowdSight.convert(1, 1, new byte[] { 1, 2, 3 }, CrowdSight.BGR));
	}

	@Test
	public void initOnceAndCloseOnce()
	{
		long handle = ShadowCrowdSight.handleOf(mCrowdSight);
		assertNotEquals(0, handle);
		mCrowdSight.init(mDataDir.getAbsolutePath(), CrowdSight.DEVELOPER);
		// A second init, even in another mode, keeps the first engine's handle.
		assertEquals(handle, ShadowCrowdSight.handleOf(mCrowdSight));

		mCrowdSight.close();
		mCrowdSight.close();
		// sDestroyed records every destroy call. A count of 1 shows that the second close never
		// reached the native side.
		assertEquals(1, Collections.frequency(ShadowCrowdSight.sDestroyed, handle));
		// Once destroyed, the handle maps to no engine, so the error code is ERROR_NO_ENGINE.
		assertEquals(ShadowCrowdSight.ERROR_NO_ENGINE, mCrowdSight.getErrorCode());
	}

	@Test
	public void licenceIsRefusedAndAnalysisWithIt()
	{
		assertFalse(mCrowdSight.authenticate("YOUR_CROWDSIGHT_LICENSE_KEY"));
		assertFalse(mCrowdSight.isAuthenticated());
		assertEquals(0, mCrowdSight.getRemainingCredits());

		assertFalse(mCrowdSight.process(1, 1, new byte[3]));
		// The refused process call leaves its reason on the engine, where getErrorCode and
		// getErrorDescription read it.
		assertEquals(ShadowCrowdSight.ERROR_NOT_AUTHENTICATED, mCrowdSight.getErrorCode());
		assertEquals("CrowdSight is not authenticated", mCrowdSight.getErrorDescription());
		assertEquals(0, mCrowdSight.getCurrentPeople().length);
		assertFalse(mCrowdSight.loadModel("1"));
	}

	@Test
	public void saveSettingsWritesTheTunedValues() throws Exception
	{
		mCrowdSight.setMinFaceSize(80);
		mCrowdSight.setMaxNumPeople(3);
		mCrowdSight.useAge(true);
		mCrowdSight.saveSettings();

		// The value read back comes from the shadow engine's own field.
		assertEquals(3, mCrowdSight.getMaxNumPeople());
		List<String> lines = Files.readAllLines(new File(mDataDir, ShadowCrowdSight.SETTINGS_FILE).toPath());
		assertTrue(lines.contains("minFaceSize=80"));
		assertTrue(lines.contains("maxNumPeople=3"));
		assertTrue(lines.contains("age=true"));
		// gender was never set, so the file holds its default, false.
		assertTrue(lines.contains("gender=false"));
	}
}
