package com.selnevex.crowdsight;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class CrowdSightService extends Service
{
	private static final String TAG = "CrowdSightService";
	private final IBinder mBinder = new CrowdSightBinder();

	
	/**
	 * Null until the background task started by initialize() runs, and null again after
	 * onDestroy(). convertFrame() and processFrame() need it to be set.
	 */
	private CrowdSight mCrowdSight = null;
	/**
	 * Set even when authenticate() fails, so it means init has run, not that the engine is
	 * licensed. Check getCrowdSight().isAuthenticated() for the licence.
	 */
	private boolean mInitialized = false; 
	/**
	 * Admits one frame at a time. It is set under the lock in processFrame() and cleared in
	 * onPostExecute() on the main thread.
	 */
	private boolean mProcessing = false;
	/**
	 * Guards mCrowdSight and mDestroyed, so that onDestroy() never closes the engine under a running
	 * native call, and an engine that init creates after onDestroy() is closed at once.
	 */
	private final Object mEngineLock = new Object();
	private boolean mDestroyed = false;

	public interface CrowdSightInitCallback
	{
		void onCrowdSightInitialized();		
	}
	
	public interface CrowdSightProcessCallback
	{
		void onCrowdSightProcessed(Person[] people);
	}
	
	/**
	 * convertFrame() fills mRGB from mData. Processing reads only mRGB, so convert a frame before
	 * passing it to processFrame().
	 */
	public static class Frame
	{
		public byte[] mData;
		public int mWidth;
		public int mHeight;
		
		public byte[] mRGB;
	}
	
	public CrowdSightService() 
	{
            
	}

	public boolean isInitialized()
	{
	    return mInitialized;
	}
	
	public void convertFrame(Frame input, int inputColorSpace)
	{
	    input.mRGB = mCrowdSight.convert(input.mWidth, input.mHeight, input.mData, inputColorSpace);
	}
	
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) 
        {
            Log.i(TAG, "Starting CrowdSightService");
                                
            // The system will not recreate the service after killing it.
            return START_NOT_STICKY;
        }
        
        @Override
        public void onDestroy() 
        {
            Log.i(TAG, "Ending CrowdSightService");
            synchronized(mEngineLock)
            {
                mDestroyed = true;
                // the engine only exists once initialize() has run
                if (mCrowdSight != null)
                {
                    mCrowdSight.close();
                }
                mCrowdSight = null;
            }
        }
        
        @Override
        public IBinder onBind(Intent intent) 
        {
            Log.i(TAG, "Binding CrowdSightService");            
            return mBinder;
        }
	
	public class CrowdSightBinder extends Binder 
	{
		public CrowdSightService getService() 
		{ 
			return CrowdSightService.this; 
		}
	}
		
	//launches initialization task
	public void initialize(CrowdSightInitCallback cb, String dataFolder, String licenseKey)
	{
		CrowdSightInitTask task = new CrowdSightInitTask(cb, dataFolder, licenseKey);
		task.execute();
	}
	
	//launches processing task
	public void processFrame(Frame frame, CrowdSightProcessCallback cb)
	{
		synchronized(this)
		{
			// A frame that arrives while another is in flight is dropped, and its callback never
			// runs.
			if(mProcessing)
				return;
		
			mProcessing = true;
		}
			
		Log.i(TAG, "Starting frame processing");
		
		CrowdSightProcessTask task = new CrowdSightProcessTask(cb);
		task.execute(frame);
	}
		
	public CrowdSight getCrowdSight()
	{
		return mCrowdSight;
	}

	// creates, initializes and authenticates the engine on a separate thread
	private class CrowdSightInitTask extends AsyncTask<Void,Void,Void>
	{
		private CrowdSightInitCallback mCb;
		private String mDataPath;
		private String mLicenseKey;
		
		public CrowdSightInitTask(CrowdSightInitCallback cb, String dataPath, String licenseKey)
		{
			mCb = cb;
			mDataPath = dataPath;
			mLicenseKey = licenseKey;
		}
			
		@Override
		protected Void doInBackground(Void ... nothing) 
		{
			CrowdSight crowdSight = new CrowdSight(CrowdSightService.this);
			Log.i(TAG, "Constructing CrowdSight");

			crowdSight.init(mDataPath, CrowdSight.REDISTRIBUTION);
			Log.i(TAG, "Authenticating CrowdSight");

			boolean auth = crowdSight.authenticate(mLicenseKey);
			Log.i(TAG, "CrowdSight authentication : " + String.valueOf(auth));
			
			synchronized(mEngineLock)
			{
				// If the service was destroyed meanwhile, nothing else would close this engine.
				if (mDestroyed)
				{
					crowdSight.close();
					return null;
				}
				mCrowdSight = crowdSight;
			}
			mInitialized = true;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing)
		{
			try
			{
				// Catching the exception tolerates a null callback, but it also swallows a
				// NullPointerException thrown inside the callback.
				mCb.onCrowdSightInitialized();
			}
			catch(NullPointerException exc)
			{
				//if the listeners are not up yet
			}
		}
	}
	
	
	private class CrowdSightProcessTask extends AsyncTask<Frame,Void,Person[]>
	{
		private CrowdSightProcessCallback mCb;
		
		public CrowdSightProcessTask(CrowdSightProcessCallback cb)
		{
			mCb = cb;
		}
						
		protected Person[] doInBackground(Frame ... frame)
		{
			Person[] allPeople = null;
			
			synchronized(mEngineLock)
			{
				// After onDestroy() there is no engine, and the frame is not processed.
				if (mCrowdSight == null)
					return null;

				boolean processed = mCrowdSight.process(frame[0].mWidth, frame[0].mHeight, frame[0].mRGB);
				
				if(processed)
				{
					allPeople = mCrowdSight.getCurrentPeople();	
				}
				else
				{
					Log.w(TAG, "Frame processing failed : " + mCrowdSight.getErrorDescription());				
				}									
			}
			
			// Null when processing failed or the service is gone, and the callback then receives null.
			return allPeople;
		}
		
		@Override
		protected void onPostExecute(Person[] people)
		{
			// Cleared before the callback runs, so the callback can submit the next frame at once.
			mProcessing = false;
			try
			{
				mCb.onCrowdSightProcessed(people);
			}
			catch(NullPointerException exc)
			{
				//if the listeners are not up yet
			}
			
		}
		
	}	
}
