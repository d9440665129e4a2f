package com.selnevex.crowdsightdemo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.selnevex.crowdsight.CrowdSight;
import com.selnevex.crowdsight.CrowdSightService;
import com.selnevex.crowdsight.Person;

/**
 * Activity representing the CrowdSight main screen, showing a preview
 * of the selected camera with the detected people.
 *
 */

public class CrowdSightDemo extends Activity {

    private static final String TAG = "CrowdSightDemo";
    private Preview mPreview;
    Camera mCamera;
    int numberOfCameras;
    private CrowdSightService mCrowdSightService = null;
    /**
     * Static so that one Frame is shared by the preview and the service calls; its mData array is
     * the single buffer that cycles between the camera and CrowdSight.
     */
    public static CrowdSightService.Frame mFrame = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Hide the title bar and go fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The Frame has to exist before the Preview is built, because the Preview receives it in
        // its constructor.
        mFrame = new CrowdSightService.Frame();
        mPreview = new Preview(this, mFrame);
        //Creation of "standard" UI elements
        setContentView(R.layout.main);
        mPreview.setKeepScreenOn(true);

        //Add the surface view for the camera preview
        LinearLayout camPreview = (LinearLayout) findViewById(R.id.preview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        camPreview.addView(mPreview, params);
    }

    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Start and connect to our CrowdSight service
        startService(new Intent(this, CrowdSightService.class));
        // Binding happens in onResume and unbinding in onPause, so every bind is matched by one
        // unbind.
        bindService(new Intent(this, CrowdSightService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        //Starts camera frame capture
        mCamera = Camera.open(CrowdSightDemoSettings.mCamID);
        mPreview.setCamera(mCamera);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Disconnect from the CrowdSight service
        unbindService(mServiceConnection);
        
        // onPause releases the camera only if it was opened, and clears the field so a later
        // resume opens it afresh.
        if (mCamera != null) {
            //Stops the frame capture and release camera resources
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Stop the CrowdSight service
        stopService(new Intent(this, CrowdSightService.class));
        mCrowdSightService = null;
    }


    //Define connection to CrowdSight service
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // After the service is bound, get the CrowdSightService
            mCrowdSightService = ((CrowdSightService.CrowdSightBinder) service).getService();

            Log.d(TAG, "Connected to CrowdSightService.");

            // The init callback fires only after initialize(), so on a reconnect to an already
            // initialized service the frame callback has to be started in this branch instead.
            if (!mCrowdSightService.isInitialized()) {
                //In case the service has just been created, initialize the CrowdSight engine and
                //enable "people detected" callbacks
                mCrowdSightService.initialize(mInitializedCallback, CrowdSightDemoSplash.mDataPath, "YOUR_CROWDSIGHT_LICENSE_KEY");
            } else {
                //In case the service has already been running, simply update the settings according
            	//to the ones made in the settings activity
                mCrowdSightService.getCrowdSight().setMinFaceSize(CrowdSightDemoSettings.mMinFaceSize);
                // This uses the camera opened in onResume.
                mCamera.addCallbackBuffer(mFrame.mData);
                mCamera.setPreviewCallbackWithBuffer(mFrameCallback);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            //When the service is disconnected, clean up
            mCrowdSightService = null;
        }
    };
    
    //This callback is called by the CrowdSight service when the call to initialize()
    //was successful
    CrowdSightService.CrowdSightInitCallback mInitializedCallback = new CrowdSightService.CrowdSightInitCallback() {
        @Override
        public void onCrowdSightInitialized() {

            Log.d(TAG, "CrowdSight initialized. CrowdSightInitCallback called");

            //Remove the "please wait" message and enable settings button
            LinearLayout v = (LinearLayout) findViewById(R.id.waiting_text);
            ((ViewGroup) v.getParent()).removeView(v);
            Button settings = (Button) findViewById(R.id.settings_button);
            settings.setEnabled(true);

            //Set the parameters from the settings and start the frame callback
            mCrowdSightService.getCrowdSight().setMinFaceSize(CrowdSightDemoSettings.mMinFaceSize);
            // Exactly one buffer is queued. With setPreviewCallbackWithBuffer, frames are
            // delivered only while a buffer is queued, so frames are skipped until this buffer is
            // handed back.
            mCamera.addCallbackBuffer(mFrame.mData);
            mCamera.setPreviewCallbackWithBuffer(mFrameCallback);
        }
    };

    //Opens the setting page, triggered by the settings button
    public void openSettings(View button) {
    	Intent myIntent = new Intent(this, CrowdSightDemoSettings.class);
        startActivity(myIntent);
    }

    //This callback is called when a new frame has been delivered by the camera
    private PreviewCallback mFrameCallback = new PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            Log.d(TAG, "New frame in");

            //Process the frame with our CrowdSight service
            //First, the frame needs to be converted to a buffer for C processing (YUV420 to RGB)
            mCrowdSightService.convertFrame(mFrame, CrowdSight.YUV420);
            mCrowdSightService.processFrame(mFrame, mDrawPeople);

        }
    };

    //This callback is called when the CrowdSight service has delivered the people detected in the current
    //frame.
    CrowdSightService.CrowdSightProcessCallback mDrawPeople = new CrowdSightService.CrowdSightProcessCallback() {
        @Override
        public void onCrowdSightProcessed(Person[] people) {

            // Both branches give the buffer back to the camera. If either branch skipped it, no
            // further preview frames would arrive.
            if (people == null) {
                //No result was delivered.
            	//Make the buffer available again.
                mCamera.addCallbackBuffer(mFrame.mData);
            } else {
                //Update the preview view's list of people and invalidate it to trigger
            	//the rendering
                mPreview.getSurface().setPersonArray(people);
                // postInvalidate works from any thread, so redrawing does not depend on which
                // thread delivers this callback.
                mPreview.getSurface().postInvalidate();
                Log.i(TAG, String.valueOf(people.length) + " people detected.");

                //Once processing is finished, make the buffer available for the next frame
                mCamera.addCallbackBuffer(mFrame.mData);

            }
        }
    };
}
