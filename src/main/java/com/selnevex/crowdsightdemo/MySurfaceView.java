/*
 * Draws face-analysis overlays for each Person on top of the camera preview. setPersonArray stores
 * the latest results, and onDraw walks them through drawPerson. drawPerson scales each face
 * rectangle from camera preview pixels to view pixels using mCamW/mCamH (set in onSizeChanged,
 * overridden by CrowdSightDemoSettings.mCamResolution when present) and mViewW/mViewH (set in
 * onSizeChanged). It mirrors the rectangle for camera ID 1, then draws a circle, a stats panel,
 * emotion bars, a gaze line, and mood and clothing arcs. Nothing is drawn while Preview.mCamera is
 * null.
 */
package com.selnevex.crowdsightdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.selnevex.crowdsight.Person;

/**
 *  Surface that draws the face analysis results on top of the camera preview
 */
class MySurfaceView extends SurfaceView
{
	private Context				mContext;
	private Paint				mPaint;
	/**
	 * Replaced as a whole by setPersonArray and read by each onDraw, so a redraw shows the most
	 * recently set array.
	 */
	private Person[]			mPeople;
	
	/**
	 * Camera preview size in pixels, used as the divisor when scaling face rectangles into view
	 * coordinates.
	 */
	private int 				mCamW;
	private int 				mCamH;
	private int 				mViewW;
	private int 				mViewH;
	
	private Bitmap 				mStatsPanel;
	//Privates for drawing purposes
	
	private final float mPixelDensity = getResources().getDisplayMetrics().density;
	//Dashboard layout, scaled by the pixel density
	private final int mBarXOffset = (int)(60.0f*mPixelDensity);	
	/**
	 * At density 2.0, bars start 120 px right of the panel origin and are at most 100 px wide and
	 * 12 px tall.
	 */
	private final int mBarW = (int)(50.0f*mPixelDensity);
	private final int mBarH = (int)(6.0f*mPixelDensity);		
	
	private final int mPosY_ID = (int)(14.0f*mPixelDensity);
	private final int mPosY_Attention = (int)(25.0f*mPixelDensity);
	private final int mPosY_Age = (int)(36.0f*mPixelDensity);
	private final int mPosY_Gender = (int)(47.0f*mPixelDensity);
	private final int mPosY_EmoHappy = (int)(51.0f*mPixelDensity);
	private final int mPosY_EmoSurprise = (int)(62.0f*mPixelDensity);
	private final int mPosY_EmoAnger = (int)(73.0f*mPixelDensity);
	private final int mPosY_EmoDisgust = (int)(84.0f*mPixelDensity);
	private final int mPosY_EmoFear = (int)(95.0f*mPixelDensity);
	private final int mPosY_EmoSadness = (int)(106.0f*mPixelDensity);

	private final int KBLUE = Color.rgb(0, 116, 162);
	
	
	/**
	 * Constructor
	 * @param c
	 */
	public MySurfaceView(Context c, Camera cam)
	{
		super(c);
		mContext = c;
		mPaint = new Paint();	
		
		
		// SurfaceView skips onDraw by default, so without this call no overlay would be drawn.
		setWillNotDraw(false); //tells the GUI thread we wants to draw on top
		
		mStatsPanel = BitmapFactory.decodeResource(getResources(), R.drawable.stats_bkg);
	}

	
	
	/**
	 * Sets the face results for drawing
	 * @param newArray
	 */
	public void setPersonArray(Person[] newArray)
	{
		mPeople = newArray;
	}
	
	
	
	/**
	 * OnDraw main function
	 */
	protected void onDraw(Canvas canvas)
	{
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(30);
		
		if (mPeople != null)
		{
			for (int i=0; i < mPeople.length; i++)
			{
				drawPerson(canvas, mPeople[i]);
			}			
		}
				
		super.onDraw(canvas);
	}//OnDraw



	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		mViewW = w;
		mViewH = h;
		
		try
		{
			// If the camera or its parameters are not available, the NullPointerException is
			// swallowed and mCamW/mCamH keep their previous values.
			Camera.Parameters param = Preview.mCamera.getParameters();
			Camera.Size camSize = param.getPreviewSize();
			mCamW = camSize.width;
			mCamH = camSize.height;
		}
		catch (NullPointerException e)
		{
			;	//camera probably not yet configured
		}
	}
	
	/**
	 * Draws a single person face and its attributes
	 * @param canvas
	 * @param crowdPerson
	 */
	private void drawPerson(Canvas canvas, Person crowdPerson)
	{


		if (Preview.mCamera != null)
		{
			
			/* Person class is an object which holds all face attribute results and Apis to access them */
			String personID = crowdPerson.getID();
			float mood = crowdPerson.getMood();
			int age = crowdPerson.getAge();
			float gender = crowdPerson.getGender();
			float hPitch = crowdPerson.getHeadPitch();
			float hYaw = crowdPerson.getHeadYaw();
			long attn = crowdPerson.getAttentionSpan();
			Rect fRect = crowdPerson.getFaceRect();
			crowdPerson.isReturningCustomer();
			int[] colorInt = crowdPerson.getClothingColors();
			float[] emotions = crowdPerson.getEmotions();
			
			//Calculate scaling for this surface again
			if (CrowdSightDemoSettings.mCamResolution != null)
			{
				mCamW = CrowdSightDemoSettings.mCamResolution.width;
				mCamH = CrowdSightDemoSettings.mCamResolution.height;
			}
			// Example: a 1280x720 view over a 640x480 preview gives scaleX 2.0 and scaleY 1.5, so
			// a face left edge of 100 becomes 200.
			float scaleX = (float)mViewW / mCamW;
			float scaleY = (float)mViewH / mCamH;
			
			fRect.set((int)(fRect.left * scaleX), (int)(fRect.top * scaleY), (int)(fRect.right * scaleX), (int)(fRect.bottom * scaleY));
			//mirror face rectangle for front-camera
			if (CrowdSightDemoSettings.mCamID == 1)
			{
				// Reflects the span across the view width. With mViewW 1000, left 200 and width
				// 100, the span becomes 700 to 800.
				int left = mViewW - fRect.left - fRect.width();
				int right = mViewW - fRect.left;
				fRect.set(left, fRect.top, right, fRect.bottom);
			}
			

			//Transform attributes to normalized box coordinates			
			if (CrowdSightDemoSettings.mCamID == 0)
				hYaw *= -1;		//Mirror yaw for camera 0
			// Maps -1..1 to 0..1, so a mood of 0.2 becomes 0.6.
			mood = (1f + mood) / 2;
			// Yaw 0 becomes 0.5, which is the face centre, and yaw 1 becomes 0, which is the left
			// edge. This fraction positions the gaze line end across the face width.
			hYaw = (1 - (1f + hYaw) / 2);
			hPitch = (1f + hPitch) / 2;
			
			//Now draw some stuff
			mPaint.setColor(KBLUE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);

		
			int centerX = fRect.centerX();
			int centerY = fRect.centerY();
			int radius = fRect.width() / 2;
			canvas.drawCircle(centerX, centerY, radius, mPaint);			
	
			//draw stats dashboard
			int x = fRect.right - (int)(fRect.width()*0.2f);
			int y = fRect.bottom - (int)(fRect.height()*0.2f);
			canvas.drawBitmap(mStatsPanel, x, y, null);
			
			//draw names
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(16);
			mPaint.setFakeBoldText(true);
			canvas.drawText(personID, x + mBarXOffset, y + mPosY_ID, mPaint);
	
			
			//draw emotions
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(KBLUE);
			// Each bar's width is mBarW scaled by one emotion score, so a score of 0.5 fills half
			// the bar.
			canvas.drawRect(x + mBarXOffset, y + mPosY_EmoHappy, x + mBarXOffset + (int)(mBarW*emotions[0]), y + mPosY_EmoHappy + mBarH, mPaint);
			canvas.drawRect(x + mBarXOffset, y + mPosY_EmoSurprise, x + mBarXOffset + (int)(mBarW*emotions[1]), y + mPosY_EmoSurprise + mBarH, mPaint);
			canvas.drawRect(x + mBarXOffset, y + mPosY_EmoAnger, x + mBarXOffset + (int)(mBarW*emotions[2]), y + mPosY_EmoAnger + mBarH, mPaint);
			canvas.drawRect(x + mBarXOffset, y + mPosY_EmoDisgust, x + mBarXOffset + (int)(mBarW*emotions[3]), y + mPosY_EmoDisgust + mBarH, mPaint);
			canvas.drawRect(x + mBarXOffset, y + mPosY_EmoFear, x + mBarXOffset + (int)(mBarW*emotions[4]), y + mPosY_EmoFear + mBarH, mPaint);
			canvas.drawRect(x + mBarXOffset, y + mPosY_EmoSadness, x + mBarXOffset + (int)(mBarW*emotions[5]), y + mPosY_EmoSadness + mBarH, mPaint);
			
			//draw gazeline
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(2);
			int startX = fRect.left + fRect.width() / 2;
			int startY = fRect.top + fRect.height() / 2;
			float endX = fRect.left + fRect.width() * hYaw; 
			float endY = fRect.top + fRect.height() * hPitch;
			canvas.drawLine(startX, startY, endX, endY, mPaint);			
			
			//draw attentiontime
			mPaint.setColor(Color.BLACK);
			// Formats milliseconds as minutes:seconds. For example, 125000 ms gives "2:" plus the
			// zero-padded "05".
			String attentionTxt = attn / 60000 + ":";
			int seconds = (int)(attn / 1000 % 60);
			if (seconds < 10) 
				attentionTxt += "0";
			attentionTxt += seconds;
			canvas.drawText(attentionTxt, x + mBarXOffset, y + mPosY_Attention, mPaint);
						
			//draw age
			age = 10 * (age / 10);
			canvas.drawText(age + "-" + (age + 10), x + mBarXOffset, y + mPosY_Age, mPaint);
			
			//draw gender
			String genderTxt = "";
			// Scores between -0.1 and 0.1 leave the gender text empty.
			if (gender > 0.1f)
				genderTxt = "Male";
			else if (gender < -0.1f)
				genderTxt = "Female";
			canvas.drawText(genderTxt, x + mBarXOffset, y + mPosY_Gender, mPaint);

			//draw mood indicator
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(10);
			RectF oval = new RectF(fRect);
			// Negative insets enlarge the oval by 5% of its size on each side, so it sits just
			// outside the circle.
			oval.inset((int)(oval.width() * -0.05f), (int)(oval.height() * -0.05f));
			// Both arcs together span 180 to 240 degrees. With mood 0.6, the blue arc covers 180
			// to 216 and the white arc covers 216 to 240.
			float startAngle = 180.0f + 60.0f * mood;		//show angle - 60 degrees incl. negative, positive values
			canvas.drawArc(oval, startAngle, 60 * (1.0f - mood), false, mPaint);
			mPaint.setColor(KBLUE);
			canvas.drawArc(oval, 180, 60 * mood, false, mPaint);

			//draw clothing color values
			mPaint.setStrokeWidth(10);
			RectF areaUpper = new RectF(oval);
			areaUpper.inset((int)(areaUpper.width() * -0.05f), (int)(areaUpper.height() * -0.05f));
			int len = colorInt.length;
			// Splits the same 60-degree band equally among the colours. Three colours give 20
			// degrees each. An empty array draws nothing because the loop never runs.
			float segmentDegree = 60f / len;
			for (int c = 0; c < len; c++)
			{
				mPaint.setColor(colorInt[c]);
				canvas.drawArc(areaUpper, 180f + c * segmentDegree, segmentDegree, false, mPaint);
			}
		}
		
	}//drawPerson

	
	
}//MySurfaceView
