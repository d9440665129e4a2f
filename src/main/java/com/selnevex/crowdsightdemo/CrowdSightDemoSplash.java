/*
 * Shows a full-screen splash with a progress bar and, only when WiFi is connected, copies bundled
 * raw resources into the app's private "data" directory on a background AsyncTask before opening
 * CrowdSightDemo. The absolute path of that directory is stored in the static mDataPath, which the
 * demo activity passes on when it initializes the CrowdSight engine. Files that already exist are
 * not copied again. Without WiFi, a dialog offers only to exit, so the demo is never started.
 */
package com.selnevex.crowdsightdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen splash activity that copies the CrowdSight model files
 * to local storage and then launches the demo.
 *
 */

public class CrowdSightDemoSplash extends Activity {
	private static final String TAG = "CrowdSightDemoSplash";
	private final int SPLASH_DISPLAY_LENGTH = 3000;

	private ProgressBar progress;

	/**
	 * Stays null until doInBackground sets it, which happens before any file is copied.
	 */
	public static String mDataPath;
	/**
	 * Holds the most recently created splash activity, set in onCreate.
	 */
	public static Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  

	    mContext = this;
	    setContentView(R.layout.splash);
	    progress = (ProgressBar) findViewById(R.id.progress);


	    //Launch data loading
	    if (hasWifi(this)){
	    	CrowdSightLoaderTask loadDataTask = new CrowdSightLoaderTask(this, progress);
	    	loadDataTask.execute();
	    }else{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	// Because the dialog cannot be cancelled, the back key cannot dismiss it, and "Exit
	    	// Demo" is the only way to leave this screen.
	    	builder.setTitle("No WiFi detected!")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Exit Demo", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	               CrowdSightDemoSplash.this.finish();
	    	           }
    	       });                            
	    	
	    	Dialog alert = builder.create();
	    	alert.show();

		}
	    
	}
	  public void onStart() {
		    super.onStart();
		    EasyTracker.getInstance(this).activityStart(this);
		  }

	  public void onStop() {
		    super.onStop();
		    EasyTracker.getInstance(this).activityStop(this);
		  }

		/**
		 * Returns true only for a connected, non-roaming WiFi network.
		 */
		public static boolean hasWifi(Context context) {
		    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		    // getActiveNetworkInfo gives null when there is no active network, which counts as
		    // false here, as does any network other than WiFi.
		    return activeNetInfo != null && activeNetInfo.isConnected() && !activeNetInfo.isRoaming()
		            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}

	/**
	 * An inner class, so it can call getDir, getResources and startActivity on the enclosing
	 * activity; the constructor's activity argument is not stored.
	 */
	class CrowdSightLoaderTask extends AsyncTask<Void, Void, Void> {
		
        private ProgressBar mProgress;

        public CrowdSightLoaderTask(CrowdSightDemoSplash mCrowdSightDemoSplash, ProgressBar progress) {
        mProgress = progress;
        // 33 matches the number of files copied; doInBackground sets the maximum again from the
        // array length.
        mProgress.setMax(33);
      

        }

        protected Void doInBackground(Void... params) {
        // Do the loading here

        final int[] res_files = new int[] { R.raw.cs1, R.raw.cs2, R.raw.cs3, R.raw.cs4, R.raw.cs5, 
        		R.raw.cs7, R.raw.cs8, R.raw.cs9, R.raw.cs10, R.raw.cs11,
        		R.raw.cs12, R.raw.cs13, R.raw.cs14, R.raw.cs15, R.raw.au, 
        		R.raw.au0, R.raw.au1, R.raw.au2, R.raw.au3, R.raw.au4,
        		R.raw.au5, R.raw.au6, R.raw.au7, R.raw.au8, R.raw.em0,
        		R.raw.em1, R.raw.em2, R.raw.em3, R.raw.em4, R.raw.em5, R.raw.em6,
        		R.raw.haarcascade_frontalface_default, R.raw.lbpcascade_frontalface};

        // A parallel array: entry i is the destination for resource i, relative to the data
        // directory, so both arrays must keep the same length and order. Paths under "fa/" and
        // "haarcascades/" depend on the subdirectories created below.
        final String[] out_files = new String[] { "cs1.c", "cs2.c", "cs3.p", "cs4.c", "cs5.p",
        		"cs7.c", "cs8.f", "cs9.p", "cs10.p", "cs11.c",
        		"cs12.c", "cs13.l", "cs14.p", "cs15.f", "fa/au.p",
        		"fa/au0.s", "fa/au1.s", "fa/au2.s", "fa/au3.s", "fa/au4.s",
        		"fa/au5.s", "fa/au6.s", "fa/au7.s", "fa/au8.s", "fa/em0.s",
        		"fa/em1.s", "fa/em2.s", "fa/em3.s", "fa/em4.s", "fa/em5.s", "fa/em6.s",
        		"haarcascades/haarcascade_frontalface_default.xml", "haarcascades/lbpcascade_frontalface.xml"}; 


        mProgress.setMax(res_files.length);
        
      	/*Initialize local storage access */
	  		//create data path if not present (first app launch)
        File haarcascades; 
      	File fa;  	
	        // The "fa" and "haarcascades" subdirectories are created here, and only when they are
	        // missing.
	        File f  = CrowdSightDemoSplash.this.getDir("data", MODE_PRIVATE);
	        haarcascades = new File(  f + "/haarcascades");
	        fa = new File(  f + "/fa");
	        
	        if(!haarcascades.exists()){ haarcascades.mkdir(); }
	        if(!fa.exists()){ fa.mkdir(); }
	        mDataPath = f.getAbsolutePath();

            for (int i = 0; i < res_files.length; i++) {
                try {
                    // Called once per file, skipped files included, so 33 calls lead to 33
                    // increments in onProgressUpdate and the bar ends full.
                    publishProgress();
                    InputStream in = CrowdSightDemoSplash.this.getResources().openRawResource(res_files[i]);
                    File outFile = new File(f, out_files[i]);
                    if (!outFile.exists()){
	                    FileOutputStream out = new FileOutputStream(outFile);
	                    // Copies in 4096-byte chunks and writes only the count returned by read,
	                    // because the last chunk may be shorter; read returns -1 at the end of the
	                    // resource.
	                    byte[] buff = new byte[4096];
	                    int read = 0;
	                    while ((read = in.read(buff)) != -1) {
	                        out.write(buff, 0, read);
	                    }
	                    in.close();
	                    out.close();
	                    Log.i(TAG, "Loading " + out_files[i] + " to "+ f.getAbsolutePath() );
                    }else{
                    	in.close();
                    	try {
							// For a file that already exists, only the stream is closed; this
							// pause means a launch where all 33 files exist still spends about
							// 1.65 seconds (33 × 50 ms) in the loop.
							Thread.sleep(50);
						} catch (Exception e) {
						}
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed file is deleted, so that the next launch copies it again, and
                    // logged. The loop goes on, and the demo is launched anyway.
                    new File(f, out_files[i]).delete();
                    Log.e(TAG, "Failed to load " + out_files[i] + ". Exception thrown: " + e);
                }
            }
        
        Log.i(TAG, "mDataPath " + mDataPath);
        return null;
    }

    /**
     * Runs on the UI thread, advancing the bar one step per publishProgress call.
     */
    protected void onProgressUpdate(Void... values) {
        mProgress.incrementProgressBy(1);
    }

    /**
     * Runs on the UI thread after the loop, even if some files failed. Finishing the splash means
     * the back key in the demo does not return here.
     */
    protected void onPostExecute(Void nothing) {
    	Log.i(TAG, "Models succesfully loaded! Launching demo...");
        Intent mainIntent = new Intent(CrowdSightDemoSplash.this,CrowdSightDemo.class);
        CrowdSightDemoSplash.this.startActivity(mainIntent);
        CrowdSightDemoSplash.this.finish();
    }

    
  }
}
