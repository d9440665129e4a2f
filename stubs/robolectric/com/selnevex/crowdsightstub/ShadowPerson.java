/*
 * Stand-in for the CrowdSight engine's native libraries, Person's side: a Robolectric shadow of
 * Person's native methods only. It returns the values that the engine reported for the person,
 * held here; as the licence is always refused the engine reports nobody, so whoever starts behind
 * the licence sets them on the shadow of a new Person(handle).
 */
package com.selnevex.crowdsightstub;

import android.graphics.Point;
import android.graphics.Rect;

import com.selnevex.crowdsight.Person;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric sends Person's native calls to this shadow. Every method ignores personPTR and
 * returns the public field set on the shadow, and destroyPerson only sets destroyed. Rect and
 * Point fields are returned as copies, but the arrays are returned as they are.
 */
@Implements(Person.class)
public class ShadowPerson
{
	public String id = "";
	public int age;
	public float gender;
	public Rect faceRect = new Rect();
	public float mood;
	public float headYaw;
	public float headPitch;
	public Point rightEye = new Point();
	public Point leftEye = new Point();
	public long time;
	public long attentionSpan;
	public boolean returning;
	public int[] clothingColors = new int[0];
	public float[] emotions = new float[6];
	public float[] actionUnits = new float[0];
	public boolean destroyed;

	@Implementation
	protected void destroyPerson(long personPTR)
	{
		destroyed = true;
	}

	@Implementation
	protected String getIDPerson(long personPTR)
	{
		return id;
	}

	@Implementation
	protected int getAgePerson(long personPTR)
	{
		return age;
	}

	@Implementation
	protected float getGenderPerson(long personPTR)
	{
		return gender;
	}

	/** A new Rect on each call, as the native side allocates one. */
	@Implementation
	protected Rect getFaceRectPerson(long personPTR)
	{
		return new Rect(faceRect);
	}

	@Implementation
	protected float getMoodPerson(long personPTR)
	{
		return mood;
	}

	@Implementation
	protected float getHeadYawPerson(long personPTR)
	{
		return headYaw;
	}

	@Implementation
	protected float getHeadPitchPerson(long personPTR)
	{
		return headPitch;
	}

	@Implementation
	protected Point getRightEyePerson(long personPTR)
	{
		return new Point(rightEye);
	}

	@Implementation
	protected Point getLeftEyePerson(long personPTR)
	{
		return new Point(leftEye);
	}

	@Implementation
	protected long getTimePerson(long personPTR)
	{
		return time;
	}

	@Implementation
	protected long getAttentionSpanPerson(long personPTR)
	{
		return attentionSpan;
	}

	@Implementation
	protected boolean isReturningCustomerPerson(long personPTR)
	{
		return returning;
	}

	@Implementation
	protected int[] getClothingColorsPerson(long personPTR)
	{
		return clothingColors;
	}

	@Implementation
	protected float[] getEmotionsPerson(long personPTR)
	{
		return emotions;
	}

	@Implementation
	protected float[] getActionUnitsPerson(long personPTR)
	{
		return actionUnits;
	}
}
