package com.selnevex.crowdsightdemo;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that deals with the CrowdSight Demo Settings. It consists of
 * a settings screen on which a camera and its capture resolution can be 
 * selected as well as the minimum face size parameter.
 * 
 */


public class CrowdSightDemoSettings extends Activity {
	
	//Minimum face size. The maximum is equal 
	//to the height of the selected resolution
	private static final int MIN_MIN_FACE_SIZE = 50;

	//UI elements
	private Spinner mSpinner;
	private ToggleButton mButton;
	private SeekBar mSeekBar;
	private TextView mText;

  //CrowdSight Demo default
	public static int mMinFaceSize = 150; //by default the min face size is 150px
	
	//State of the settings

	public static Camera.Size mCamResolution = null;
	/**
	 * Only 0 or 1 is ever stored here. It is static so CrowdSightDemo reads it when it opens the
	 * camera.
	 */
	public static int mCamID = 0; //by default use the back facing camera

	/**
	 * One list of preview sizes per camera, indexed by camera ID. Only two slots exist.
	 */
	private List<Camera.Size>[] mCamResolutions = null;
	private int mNumCameras = 0;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
  	  super.onCreate(savedInstanceState);
  	  
  	  //Hide the title bar and go fullscreen
  	  requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    	  
  	  setContentView(R.layout.settings);
  	  
  	  mSpinner = (Spinner) findViewById(R.id.camera_resolutions);
  	  mButton = (ToggleButton) findViewById(R.id.front_camera);
  	  mSeekBar = (SeekBar) findViewById(R.id.face_size);
  	  mText = (TextView) findViewById(R.id.face_size_value);

  	  getCamerasResolutions();
  	  
  	  //Initial state
  	  populateCameraResolutions(mCamID);
  	  // The resolution chosen before stays chosen, instead of the first one.
  	  int selected = mCamResolutions[mCamID].indexOf(mCamResolution);
  	  if (selected >= 0)
  	      mSpinner.setSelection(selected);
  	  mButton.setChecked(mCamID==1);
  	  // With a single camera the toggle is disabled, so mCamID stays 0.
  	  if (mNumCameras<=1)
  		  mButton.setEnabled(false);
  	  mSeekBar.setProgress(mMinFaceSize - MIN_MIN_FACE_SIZE);
  	  
  	  mSpinner.setOnItemSelectedListener(mResolutionSelected);
  	  mSeekBar.setOnSeekBarChangeListener(mFaceSizeSelected);

  }

	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	  }

  @Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }

  //GetCamerasResolutions enumerates the preview sizes supported by the device's cameras
  //It currently supports a maximum of 2 cameras: the primary and the front facing camera.
  private void getCamerasResolutions(){
  	
  	  // Enumeration runs once per activity instance. Each camera is opened only long enough to
  	  // read its parameters and is released right away.
  	  if (mCamResolutions==null){
  		  mNumCameras = Camera.getNumberOfCameras();
  	      // The camera count is capped at 2, so IDs stay within the two array slots.
  	      mNumCameras = (mNumCameras>2)?2:mNumCameras;//up to 2 cameras
  		  mCamResolutions = new List[2];
  		  for (int i=0;i<mNumCameras;i++){
  	          Camera c = Camera.open(i);
  	          mCamResolutions[i] = c.getParameters().getSupportedPreviewSizes();
  	          c.release();
  		  }
  	  }
  }
  
  private void populateCameraResolutions(int camID){  
 	  List<String> res_list = new ArrayList<String>();
  	  for (Camera.Size s : mCamResolutions[camID]) {
  		  res_list.add(String.valueOf(s.width) + "x" +  String.valueOf(s.height));
  	  }
  	  ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, res_list);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	  mSpinner.setAdapter (adapter); 
  }
  
  
  // Listener for resolution selection: stores the selected resolution
  // and adjusts the face size range to it.
  AdapterView.OnItemSelectedListener mResolutionSelected = new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    	  mCamResolution = mCamResolutions[mCamID].get(position);

    	  //update min face size bar max
    	  mSeekBar.setMax(mCamResolution.height-MIN_MIN_FACE_SIZE);
    	  
    	  //update min face size
    	  if (mCamResolution.height<mMinFaceSize){
    		  mMinFaceSize = mCamResolution.height;
    		  mSeekBar.setProgress(mMinFaceSize);
    		  mText.setText(String.valueOf(mMinFaceSize)+"px");
    	  }
      }

      public void onNothingSelected(AdapterView<?> parentView) {
      }

  };
  
  //On a front camera button press, switch the "selected" camera between front and back.
  public void switchCamera(View view) {
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();

	    // Camera 1 is chosen only if a second camera was enumerated. Otherwise the camera falls
	    // back to 0.
	    if (on && (mNumCameras>1)) {
	        mCamID = 1;
	        
	    } else {
	        mCamID = 0;
	    }
	    // The spinner is refilled with the sizes of the newly chosen camera.
	    populateCameraResolutions(mCamID);
	}
  
  //Callback when the face size trackbar is changed
  SeekBar.OnSeekBarChangeListener mFaceSizeSelected = new SeekBar.OnSeekBarChangeListener() {
	  public void onStopTrackingTouch(SeekBar seekBar){}
	  public void onStartTrackingTouch(SeekBar seekBar){}     
		  public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		 		// Only user drags change the stored size. Programmatic setProgress calls just
		 		// refresh the label.
		 		if (fromUser)
		 			mMinFaceSize = progress + MIN_MIN_FACE_SIZE; 
		        mText.setText(String.valueOf(mMinFaceSize)+"px");		        
		    }
	};
	
	

}
