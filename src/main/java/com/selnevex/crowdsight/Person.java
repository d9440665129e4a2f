package com.selnevex.crowdsight;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A person that has been detected by the CrowdSight engine.
 */
public class Person {

    /**
     * Native handle. It is 0 after close() or finalize(), and every getter still passes it on
     * without checking.
     */
    private long mPersonPTR = 0;

    /**
     * Takes ownership of the handle: this instance's close() or finalize() destroys it, so no
     * other object should destroy it.
     */
    public Person(long personPTR)
    {
        mPersonPTR = personPTR;
    }

    /**
     * Destroys this instance
     */
    public void close()
    {
        // Zeroing the handle makes a repeated close() and the later finalize() no-ops, so
        // destroyPerson() receives each handle at most once.
        if (mPersonPTR != 0)
        {
            destroyPerson(mPersonPTR);
            mPersonPTR = 0;
        }
    }

    /**
     * Backstop for people that are never closed. Its timing is up to the garbage collector, so
     * close() releases the handle sooner.
     */
    @Override 
    protected void finalize() { 
        if (mPersonPTR != 0)
        {
            destroyPerson(mPersonPTR);
            mPersonPTR = 0;
        }

    }

    /**
     * Return the identity reported by the face recognition algorithm.
     * 
     * @return
     * The model name corresponding to the face at hand.
     */
    public String getID()
    {
        return getIDPerson(mPersonPTR);
    }
    
    /**
     * Returns the estimated age of the person.
     * 
     * This function returns the estimated age of the person represented by this
     * Person instance.
     * 
     * @return
     * An integer age.
     */
    public int getAge()
    {
        return getAgePerson(mPersonPTR);
    }

    /**
     * Returns the estimated gender of the person.
     * 
     * @return 
     * A normalized value ranging from -1.0 (female) to 1.0 (male).
     */
    public float getGender()
    {
        // The sign carries the estimate: -0.8 leans female, 0.5 leans male, and 0.0 is the
        // midpoint between them.
        return getGenderPerson(mPersonPTR);
    }

    /**
     * Returns the coordinates of the face bounding box.
     * 
     * This function returns the face bounding box coordinates for the selected person.
     * 
     * @return
     * Rect the face rectangle (the coordinates of the top-left
     * and bottom-right vertices of the quadrangle).
     * 
     * @throws OutOfMemoryError
     * If the JVM failed to allocate a Rect when calling the constructor
     */
    public Rect getFaceRect() throws OutOfMemoryError 
    {
        return getFaceRectPerson(mPersonPTR);
    }

    /**
     * Returns the mood (smile) detection confidence. 
     * 
     * This function returns a normalized confidence score whether the person
     * represented by the current instance is having a smile or classical positive facial gesture.
     *
     * @return 
     * Float confidence score ranging from -1.0 (negative) to 1.0 (positive).
     */
    public float getMood()
    {
        // Positive values mean a smile. For example, 0.7 is a fairly confident smile and -0.7 a
        // fairly confident negative.
        return getMoodPerson(mPersonPTR);
    }

    /**
     * Returns the yaw of the head pose of the person.
     * 
     * @return 
     * Yaw in degrees.
     */
    public float getHeadYaw()
    {
        return getHeadYawPerson(mPersonPTR);
    }


    /**
     * Returns the pitch of the head pose of the person.
     * 
     * @return 
     * Pitch in degrees.
     */
    public float getHeadPitch()
    {
        return getHeadPitchPerson(mPersonPTR);
    }

    /**
     * Returns the coordinates of the right eye.
     *
     * @return 
     * Point with the pixel coordinates of the right eye.
     * With X pointing right, Y pointing down.
     * 
     * @throws OutOfMemoryError
     * If the JVM failed to allocate a Point object
     */
    public Point getRightEye() throws OutOfMemoryError
    {
        return getRightEyePerson(mPersonPTR);
    }


    /**
     * Returns the coordinates of the left eye.
     * 
     * @return 
     * Point with the pixel coordinates of the left eye.
     * With X pointing right, Y pointing down.
     * 
     * @throws OutOfMemoryError
     * If the JVM failed to allocate a Point object
     */
    public Point getLeftEye() throws OutOfMemoryError
    {
        return getLeftEyePerson(mPersonPTR);
    }

    /**
     * Returns the time when the corresponding person was discovered by the CrowdSight engine.
     * 
     * @return
     * The time of the first frame processed where the person is detected.
     */
    public long getTime()
    {
        return getTimePerson(mPersonPTR);
    }

    /**
     * Returns the attention span of the person.
     * 
     * @return
     * The attention span of the current person.
     */
    public long getAttentionSpan()
    {
        return getAttentionSpanPerson(mPersonPTR);
    }

    /**
     * Indicates if the face was detected in the past (and later identified).
     * 
     * @return
     * TRUE if the person has been tracked before this frame.
     */
    public boolean isReturningCustomer()
    {
        return isReturningCustomerPerson(mPersonPTR);
    }


    /**
     * Returns a RGB representation of the clothing color of the person.
     * 
     * @return
     * An array of integers representing the clothing colors.
     */
    public int[] getClothingColors()
    {
        return getClothingColorsPerson(mPersonPTR);
    }

    /**
     * Returns the normalized array containing the individual prototypal emotion amounts for
     * the face corresponding to this person instance.
     * 
     * @return
     * An array of values ranging from 0.0 to 1.0.
     */
    public float[] getEmotions()
    {
        return getEmotionsPerson(mPersonPTR);
    }
    

    /**
     * Returns the normalized array containing the individual facial action unit amounts for
     * the face corresponding to this person instance.
     *
     * @return 
     * Array of float values from 0.0 to 1.0.
     */
    public float[] getActionUnits()
    {
        return getActionUnitsPerson(mPersonPTR);
    }

    /**
     * Must receive each handle at most once. close() and finalize() ensure that by zeroing
     * mPersonPTR.
     */
    public native void destroyPerson(long personPTR);
    
    public native String getIDPerson(long personPTR);
    public native int getAgePerson(long personPTR);
    public native float getGenderPerson(long personPTR);
    public native Rect getFaceRectPerson(long personPTR);
    public native float getMoodPerson(long personPTR);
    
    public native float getHeadYawPerson(long personPTR);
    public native float getHeadPitchPerson(long personPTR);
    
    public native Point getRightEyePerson(long personPTR);
    public native Point getLeftEyePerson(long personPTR);
    
    public native long getTimePerson(long personPTR);
    public native long getAttentionSpanPerson(long personPTR);
    
    public native boolean isReturningCustomerPerson(long personPTR);
    public native int[] getClothingColorsPerson(long personPTR);
    
    public native float[] getEmotionsPerson(long personPTR);
    public native float[] getActionUnitsPerson(long personPTR);

} //end class
