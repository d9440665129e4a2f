package com.selnevex.crowdsight;

import android.content.Context;
import android.graphics.Rect;

/**
 * The CrowdSight SDK face analysis engine API.  
 */
public class CrowdSight {

    /**
     * Result of nativeInit() in the static initializer. It is static, so it is set once per class
     * load, not once per engine.
     */
    private static boolean mNativeInitialized = false;
    /**
     * Handle to the native engine. It is 0 before init(), after close(), or when initCrowdSight()
     * returned 0. Every wrapper below passes it to native code without checking it.
     */
    private long mCrowdSightPTR = 0;
    private Context mContext;

    private static String TAG = "CrowdSight";

    /**
     * Face analysis operation mode enumeration values.
     */
    /** Resource files are stored in a human readable format and can be edited by hand (testing only). */
    public static final int DEVELOPER = 0;
    /** Resource files are redistributed in electronic format. */ 
    public static final int REDISTRIBUTION = 1;
    /** Resource files are stored on a server and are not redistributed in electronic format. */ 
    public static final int SERVER = 2;

    /**
     * Color coding enumeration values.
     */
    /** The colorspace is RGB. */
    public static final int RGB = 0;
    /** The colorspace is BGR. */
    public static final int BGR = 1;
    /** Unsigned 8 bit integer YUV colorspace. Subsampling: Cb Cr YYYY next YYYY last YYYY. */ 
    public static final int YUV = 2;
    /** Unsigned 8 bit integer YUV420 colorspace. Subsampling: YYYY last YYYY next Cb Cr. */
    public static final int YUV420 = 3;
    /** No colorspace conversion. */
    public static final int BMP = 4;
    
    /**
     * Runs once, when the class is first loaded and before any constructor, so every instance can
     * call native methods.
     */
    static 
    {
        // Each library is loaded before the ones that link against it, so it is already in the
        // process when the next one loads. Reordering these calls can make a later load fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("curl");
        System.loadLibrary("opencv_java");
                
        System.loadLibrary("crowdsight-android");
        System.loadLibrary("crowdsight-jni");
        
        // Must follow all the loadLibrary calls, because a native method can only be called once
        // the library that defines it is loaded.
        mNativeInitialized = nativeInit();
    }

    /** Connects this class to its Android container */
    public CrowdSight(Context c)
    {
        // Kept only to be handed to initCrowdSight() when init() runs.
        mContext = c;
    }

    /**
     * Stops the CrowdSight engine.
     * 
     */ 
    public void close()
    {
        // The guard keeps destroyCrowdSight() from ever receiving 0. Zeroing the handle afterwards
        // turns a second close() and the later finalize() into no-ops, so each handle is destroyed
        // at most once.
        if (mCrowdSightPTR != 0)
        {
            destroyCrowdSight(mCrowdSightPTR);
        }
            
        mCrowdSightPTR = 0;
    }

    /**
     * Backstop for engines that are never closed. It runs on the finalizer thread at a time the
     * garbage collector chooses, so call close() when the engine should be released promptly.
     */
    @Override 
    protected void finalize() { 
         
        if (mCrowdSightPTR != 0)
        {
            destroyCrowdSight(mCrowdSightPTR);
            mCrowdSightPTR = 0;
        }
        
    }


    /**
     * Initializes the CrowdSight face analysis engine by stating the root file directory
     * and the mode of operation.
     * 
     *  
     * @param dataPath
     * String pathname pointing to the root file path.
     * 
     * @param operationMode
     * Integer indicating the face analysis operation mode. Can be one of the followings:
     * <ul>
     * <li>
     * 		DEVELOPER (testing mode, resources plain text)
     * </li>
     * <li>
     * 		REDISTRIBUTION (resources are redistributed in electronic format)
     * </li>
     * <li>
     * 		SERVER (resources are not redistributed in electronic format);
     * </li>
     * </ul>
     */
    public void init(String dataPath, int operationMode)
    {
        // Only the first call creates an engine. Later calls are ignored, even with another path
        // or mode, until close() resets the handle. If initCrowdSight() returns 0, the next call
        // tries again.
        if (mCrowdSightPTR == 0)
            mCrowdSightPTR = initCrowdSight(mContext, dataPath, operationMode);
    }

    /**
     * Returns the CrowdSight face analysis engine version number as a string.
     * 
     * @return
     * String CrowdSight face analysis engine version number.
     * 
     * @throws OutOfMemoryError
     * The JVM failed to allocate a new string.
     */
    public String getVersion() throws OutOfMemoryError
    {
        // Before init() or after close() this passes a 0 handle, as do all the wrappers below.
        return getVersionCrowdSight(mCrowdSightPTR);
    }

    //license with key
    /**
     * Authenticates the license key.
     * 
     * Authenticates the use of the engine using a valid license key. 
     * 
     * @param licenseKey
     * The license key.
     * 
     * @return
     * TRUE if authentication was successful, FALSE otherwise.
     */
    public boolean authenticate(String licenseKey)
    {
        return authenticateCrowdSight(mCrowdSightPTR, licenseKey);
    }

    /**
     * Analyze a frame that is an array of bytes.
     * 
     * Processes a frame contained in a byte array assuming RGB colorspace.
     * 
     * @param widthImg 
     * Image width. The byte array must be formatted according to this width.
     * 
     * @param heightImg 
     * Image height.. The byte array must be formatted according to this height.
     * 
     * @param data 
     * Raw RGB data array (un-flipped).
     * 
     * @return 
     * TRUE if the processing had run successfully.
     */
    public boolean process(int widthImg, int heightImg, byte[] data)
    {
        // data must already be RGB. Frames in another colorspace go through convert() first, as
        // CrowdSightService does.
        return processCrowdSight(mCrowdSightPTR, widthImg, heightImg, data);
    }


    /**
     * Analyze a frame and face bounding boxes that are an array of bytes.
     * 
     * Processes a frame contained in a byte array assuming RGB colorspace.
     * 
     * @param widthImg 
     * Image width. The byte array must be formatted according to this width.
     * 
     * @param heightImg 
     * Image height.. The byte array must be formatted according to this height.
     * 
     * @param data 
     * Raw RGB data array (un-flipped).
     * 
     * @param faceRectangles 
     * Array containing the rectangular coordinates of the faces found by the Viola-Jones algorithm.
     * 
     * @return 
     * TRUE if the processing had run successfully.
     */
    public boolean process(int widthImg, int heightImg, byte[] data, Rect[] faceRectangles)
    {
        // A literal null as the fourth argument matches both this overload and the Rect one, so
        // the compiler rejects the call as ambiguous. Cast the null to Rect[] or Rect to choose an
        // overload.
        return processFacesCrowdSight(mCrowdSightPTR, widthImg, heightImg, data, faceRectangles);
    }

    /**
     * Analyze a frame assuming that the region of interest is known.
     * 
     * @param widthImg 
     * Image width. The byte array must be formatted according to this width.
     * 
     * @param heightImg 
     * Image height.. The byte array must be formatted according to this height.
     * 
     * @param data 
     * Raw RGB data array (un-flipped).
     * 
     * @param faceRectangle 
     * Coordinades of the quadrangle containing the face whose analysis is of interest.
     * 
     * @return 
     * TRUE if the processing had run successfully.
     */
    public boolean process(int widthImg, int heightImg, byte[] data, Rect faceRectangle)
    {
        return processRoiCrowdSight(mCrowdSightPTR, widthImg, heightImg, data, faceRectangle);
    }


    /**
     * Returns the list of analyzed people.
     * 
     * @return 
     * Array containing all the analyzed people.
     * 
     * @throws OutOfMemoryError
     * The JVM failed to allocate an array of Person objects
     */
    public Person[] getCurrentPeople() throws OutOfMemoryError
    {
        // Each returned Person holds its own native handle, which its close() or finalize()
        // destroys.
        return getCurrentPeopleCrowdSight(mCrowdSightPTR);
    }

    /**
     * Returns the number of currently processed people, which is less than or equal to getMaxNumPeople()
     * 
     * @return
     * The number of currently analyzed people
     */
    public int getPeopleCount()
    {
        // Bounded by getMaxNumPeople(), which setMaxNumPeople() changes.
        return getPeopleCountCrowdSight(mCrowdSightPTR);
    }

    /**
     * Returns the maximum number of people that can be simultaneously processed
     * 
     * @return
     * The maximum number of people that can be simultaneously processed. 
     */
    public int getMaxNumPeople()
    {
        return getMaxNumPeopleCrowdSight(mCrowdSightPTR);
    }

    //save model, modelID name filename, TRUE/FALSE
    /**
     * Saves a face recognition model.
     * 
     * Saves the face recognition model on a file. The model is a file containing the identity of 
     * a person and a representation of his/her face.
     * 
     * @param recognitionID
     * String model identification number. For compatibility issues, it is recommended that 
     * this ID is composed by only digits and characters.
     * 
     * @param recognitionName
     * String model name representing the person name.
     * 
     * @param filename
     * Model file name.
     * 
     * @return
     * Boolean TRUE if the model was saved, FALSE otherwise.
     */
    public boolean saveModel(String recognitionID, String recognitionName, String filename)
    {
        return saveModelCrowdSight(mCrowdSightPTR, recognitionID, recognitionName, filename);
    }

    //load model, modelID, TRUE/FALSE
    /**
     * Loads a face recognition model.
     * 
     * Loads the face recognition model from the face database. The model is a file containing the identity of 
     * a person (name) and a representation of his/her face. Once loaded in memory, the face is ready for tracking and recognition.
     * 
     * @param recognitionID
     * String the model name representing the person ID.
     * 
     * @return
     * TRUE if the model was loaded into memory, FALSE otherwise.
     */
    public boolean loadModel(String recognitionID)
    {
        return loadModelCrowdSight(mCrowdSightPTR, recognitionID);
    }

    /**
     * Removes a loaded face recognition model from memory.
     * 
     * @param recognitionID
     * String the model name representing the person name.
     * 
     * @return
     * TRUE if the model was unloaded from memory, FALSE otherwise.
     */
    public boolean unloadModel(String recognitionID)
    {
        return unloadModelCrowdSight(mCrowdSightPTR, recognitionID);
    }

    //settings tuning
    /**
     * Sets the Viola-Jones algorithm's face detection confidence threshold.
     * 
     * @param confidence
     * Boost classifier threshold confidence as returned by the boost algorithm.
     * Higher is more conservative.
     */
    public void setFaceConfidence(float confidence)
    {
        setFaceConfidenceCrowdSight(mCrowdSightPTR, confidence);
    }

    /**
     * Sets the minimum face size in pixels that the face detection algorithm will detect.
     * 
     * @param size
     * Minimum face size in pixels.
     */
    public void setMinFaceSize(int size)
    {
        setMinFaceSizeCrowdSight(mCrowdSightPTR, size);
    }

    /**
     * Sets the maximum face size in pixels that the face detection algorithm will detect.
     * 
     * @param size
     * Integer.  Maximum face size in pixels.
     */
    public void setMaxFaceSize(int size)
    {
        setMaxFaceSizeCrowdSight(mCrowdSightPTR, size);
    }

    /**
     * Sets the maximum number of people that can be processed per frame.
     * 
     * @param number
     * Maximum number of people processed per frame.
     */
    public void setMaxNumPeople(int number)
    {
        // This also caps what getPeopleCount() can report.
        setMaxNumPeopleCrowdSight(mCrowdSightPTR, number);
    }

    /**
     * Sets the fast detection option.
     * 
     * @param set 
     * If FALSE, the full Viola-Jones window scan is run. If TRUE, faces are fast tracked 
     * assuming that each frame is contained in the sampling distribution of the previous
     * frames, trading some accuracy for speed.
     */
    public void useFastDetection(boolean set)
    {
        useFastDetectionCrowdSight(mCrowdSightPTR, set);
    }


    //TRUE to actually enable these
    /**
     * Enable or disable the age detection algorithm.
     * 
     * @param set
     * TRUE to enable age detection, FALSE to disable it.
     */
    public void useAge(boolean set)
    {
        useAgeCrowdSight(mCrowdSightPTR, set);
    }

    /**
     * Enable or disable the gender detection algorithm.
     * 
     * @param set
     * TRUE to enable gender detection, FALSE to disable it.
     */
    public void useGender(boolean set)
    {
        useGenderCrowdSight(mCrowdSightPTR, set);
    }

    /**
     * Enable or disable the mood (smile) detection algorithm.
     * 
     * @param set
     * TRUE to enable mood detection, FALSE to disable it.
     */
    public void useMood(boolean set)
    {
        useMoodCrowdSight(mCrowdSightPTR, set);
    }

    /**
     * Enable or disable the head pose detection algorithm.
     * 
     * @param set
     * TRUE to enable head pose detection, FALSE to disable it.
     */
    public void useHeadPose(boolean set)
    {
        useHeadPoseCrowdSight(mCrowdSightPTR, set);
    }

    /**
     * Enable or disable the clothing color detection algorithm.
     * 
     * @param set
     * TRUE to enable clothing color detection, FALSE to disable it.
     */
    public void useClothColors(boolean set)
    {
        useClothColorsCrowdSight(mCrowdSightPTR, set);
    }

    /**
     * Enable or disable the emotions detection algorithm.
     * 
     * @param set
     * TRUE to enable emotions detection, FALSE to disable it.
     */
    public void useEmotions(boolean set)
    {
        useEmotionsCrowdSight(mCrowdSightPTR, set);
    }


    /**
     * Save the current configuration settings to a configuration file.
     */
    public void saveSettings()
    {
        saveSettingsCrowdSight(mCrowdSightPTR);
    }


    //returns credit of class
    public int getRemainingCredits()
    {
        return getRemainingCreditsCrowdSight(mCrowdSightPTR);
    }

    public int getErrorCode()
    {
        return getErrorCodeCrowdSight(mCrowdSightPTR);
    }

    /**
     * Returns a string describing the last error which occurred.
     * 
     * @return 
     * A string describing the error.
     * 
     * @throws OutOfMemoryError
     * If the JVM failes to allocate a string object
     */
    public String getErrorDescription() throws OutOfMemoryError
    {
        return getErrorDescriptionCrowdSight(mCrowdSightPTR);
    }

    /**
     * Indicates if the engine has been successfully authenticated
     * 
     * @return
     * TRUE if the engine has been authenticated using a valid license key,
     * FALSE otherwise
     */
    public boolean isAuthenticated()
    {
        return isAuthenticatedCrowdSight(mCrowdSightPTR);
    }

    /**
     * Converts image from inputColorSpace to RGB.
     * 
     * @param inputImage
     * Raw image data array in inputColorSpace colorspace.
     * 
     * @param inputColorSpace
     * Integer indicating the input image colorspace. Can be one of the followings:
     * <ul>
     * <li>
     *      RGB
     * </li>
     * <li>
     *      BGR
     * </li>
     * <li>
     *      YUV
     * </li>
     * <li>
     *      YUV420
     * </li>
     * <li>
     *      BMP has same color coding in/output.
     * </li>
     * </ul>
     * 
     * @return
     * Image byte array in RGB colorspace.
     */
    public byte[] convert(int width, int height, byte[] inputImage, int inputColorSpace)
    {
        // inputColorSpace takes one of the constants RGB, BGR, YUV, YUV420 or BMP. The result is
        // the RGB array that process() expects.
        return convertCrowdSight(mCrowdSightPTR, width, height, inputImage, inputColorSpace);
    }

    //native methods

    private static native boolean nativeInit();
    
    /**
     * These natives are public and take the raw handle. The wrappers above supply mCrowdSightPTR
     * so that callers never hold the handle themselves.
     */
    public native long initCrowdSight(Context c, String dataPath, int operationMode);
    /**
     * Each handle must reach this method at most once. close() and finalize() ensure that by
     * zeroing the field.
     */
    public native void destroyCrowdSight(long crowdSightPtr);

    public native String getVersionCrowdSight(long crowdSightPtr);

    //license with key
    public native boolean authenticateCrowdSight(long crowdSightPtr, String licenseKey);

    //process, multiple people
    public native boolean processCrowdSight(long crowdSightPtr, int w, int h, byte[] data);
    public native boolean processFacesCrowdSight(long crowdSightPtr, int w, int h, byte[] data, Rect[] faces);
    public native boolean processRoiCrowdSight(long crowdSightPtr, int w, int h, byte[] data, Rect face);

    public native Person[] getCurrentPeopleCrowdSight(long crowdSightPtr);
    public native int getPeopleCountCrowdSight(long crowdSightPtr);
    public native int getMaxNumPeopleCrowdSight(long crowdSightPtr);

    //save model, modelID name filename, TRUE/FALSE
    public native boolean saveModelCrowdSight(long crowdSightPtr, String recognitionID, String recognitionName, String filePath);

    //load model, modelID, TRUE/FALSE
    public native boolean loadModelCrowdSight(long crowdSightPtr, String recognitionID);

    public native boolean unloadModelCrowdSight(long crowdSightPtr, String recognitionID);

    //settings tuning
    public native void setFaceConfidenceCrowdSight(long crowdSightPtr, float confidence);
    public native void setMinFaceSizeCrowdSight(long crowdSightPtr, int size);
    public native void setMaxFaceSizeCrowdSight(long crowdSightPtr, int size);

    public native void setMaxNumPeopleCrowdSight(long crowdSightPtr, int number);
    public native void useFastDetectionCrowdSight(long crowdSightPtr, boolean set);

    //TRUE to actually enable these
    public native void useAgeCrowdSight(long crowdSightPtr, boolean set);
    public native void useGenderCrowdSight(long crowdSightPtr, boolean set);
    public native void useMoodCrowdSight(long crowdSightPtr, boolean set);
    public native void useHeadPoseCrowdSight(long crowdSightPtr, boolean set);
    public native void useClothColorsCrowdSight(long crowdSightPtr, boolean set);
    public native void useEmotionsCrowdSight(long crowdSightPtr, boolean set);

    public native void saveSettingsCrowdSight(long crowdSightPtr);

    //returns credit of class
    public native int getRemainingCreditsCrowdSight(long crowdSightPtr);
    public native int getErrorCodeCrowdSight(long crowdSightPtr);
    public native String getErrorDescriptionCrowdSight(long crowdSightPtr);

    //false until authenticated
    public native boolean isAuthenticatedCrowdSight(long crowdSightPtr);

    //can change color space per frame
    public native byte[] convertCrowdSight(long crowdSightPtr, int widthImg, int heightImg, byte[] data, int internalColorSpace);



}
