/*
 * Decides when to ask the user for an app rating, shows the prompt, and records the answer in
 * default shared preferences. askForReview fetches a six-element JSON array on a background task
 * that can override the prompt texts and timing; onPostExecute then calls checkReview on the UI
 * thread. checkReview bumps a persistent launch counter and shows either a native AlertDialog or
 * an inflated custom layout. Button handlers persist the user's choice, update mLastResult and
 * notify the optional Callback. The pref field is shared state: onYes and onNever use it, so
 * checkReview or one of the getters or setters must have loaded it first.
 */
package com.evnoza.reviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valdatra.meter3.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class ReviewsManager {
	
	private static final String CONFIG_URL = "http://api.reviews-config.example/ratings.php?func=getconfig&context=";

	/**
	 * Receives the final RESULT once the user presses one of the three dialog buttons.
	 */
	public interface Callback 
	{
		public void onDialogClosed(RESULT rslt);
	}
	
	/**
	 * NOT_DISPLAYED and DISPLAYING come from checkReview and showReviewDlg; the USER_ values are
	 * set by the button handlers.
	 */
	public enum RESULT {
		NONE,
		NOT_DISPLAYED,
		DISPLAYING,
		USER_AGREED,
		USER_DECLINED,
		USER_CLICKED_NEVER
	};
	
	
	private class GetConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
               // Stays null on any caught failure, which makes onPostExecute skip the review check
               // entirely.
               String result = null;
            // Creating HTTP client
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Creating HTTP Get
            HttpGet httpGet = new HttpGet(url[0]);
 
            try {
            	HttpResponse response = httpClient.execute(httpGet);
            	
        		StatusLine status = response.getStatusLine();
        		// A non-200 status is turned into an IOException so that it takes the same catch
        		// path as network errors and yields null.
        		if (status.getStatusCode() != HttpStatus.SC_OK) {
        			throw new IOException("Invalid response from server: " + status.toString());
        		}
        		
        		HttpEntity entity = response.getEntity();
        		InputStream inputStream = entity.getContent();
        		
        		ByteArrayOutputStream content = new ByteArrayOutputStream();
        		
        		// Read response into a buffered stream
        		int readBytes = 0;
        		byte[] sBuffer = new byte[512];
        		// Copies the body in 512-byte chunks until read returns -1, so a body of any
        		// length is collected in memory.
        		while ((readBytes = inputStream.read(sBuffer)) != -1) {
        			content.write(sBuffer, 0, readBytes);
        		}
        		
        		// Return result from buffered stream
        		result = new String(content.toByteArray());
            } catch (IllegalArgumentException e) {
            	e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			// Closes the response stream's connection and releases the client.
    			httpClient.getConnectionManager().shutdown();
    		}
          	 	  
            return result;
        }
 
        @Override
        protected void onProgressUpdate(Void... progress){
        }
 
        @Override
        protected void onPostExecute(String value) {
        	// When the fetch failed, checkReview is never called, so the launch counter is not
        	// incremented for this attempt.
        	if (value != null)
        	{
        		try {        			
        			JSONArray json = new JSONArray(value);
 
        			// Any other array length keeps the built-in defaults but still runs
        			// checkReview below; a JSON parse error instead returns without checking.
        			if (json.length() == 6)
        			{
        				int frequency = json.getInt(0);
        				// Non-positive frequencies are ignored, so the modulo in checkReview never
        				// divides by zero.
        				if (frequency > 0)
        				{
        					mFrequency = frequency;
        				}
        				// Unlike the frequency, the first-appearance value is taken from the
        				// server without a range check.
        				mFirstAppearance = json.getInt(1);
        				mMessageText = json.getString(2);
        				mYesText = json.getString(3);
        				mNotNowText = json.getString(4);
        				mNeverText = json.getString(5);
 
        			}
 
        		} catch (JSONException e) {
        			return;
        		}
        		checkReview();
        	}
        }
}	
	private static final String COUNTER_PREF_KEY = "reviews_nag_counter";
	//when review is sent this flag is set to true
	private static final String REVIEW_SENT_PREF_KEY = "review_sent";
	//user clicked "Never" button in dialog - never display dialog again
	private static final String USER_CLICKED_NEVER_PREF_KEY = "never_clicked";
	
	private SharedPreferences pref;
	private Context mContext;
	private Callback mCallback;
	private RESULT mLastResult = RESULT.NONE;
	private int dialogResID =0;
	
	/**
	 * Number of counts between repeat prompts after the first one.
	 */
	private int mFrequency =2;
	/**
	 * Counter value at which the prompt first becomes eligible.
	 */
	private int mFirstAppearance =3;
	private String mMessageText ="Local: Will you please give a quick rating and review of this app in the Play store?";
	private String mYesText ="Yes";
	private String mNotNowText = "Not Now";
	private String mNeverText = "No. Never";
	
	public ReviewsManager(Context ctx, int resID){
		mContext = ctx;
		dialogResID = resID;
	}
	
	public ReviewsManager(Context ctx, Callback callback, int resID)
	{
		mContext = ctx;
		mCallback = callback;
		dialogResID = resID;
	}
	
	/**
	 * The check happens later on the UI thread once the fetch finishes, so the returned true says
	 * nothing about whether the dialog is shown.
	 */
	public boolean askForReview(){
		String URLStr = CONFIG_URL + mContext.getPackageName();

		new GetConfigTask().execute(URLStr, null, null);
		return true;
	}
	
	/**
	 * The counter is saved before the decision, so every call counts even when the prompt is
	 * suppressed. With first appearance 3 and frequency 2, the dialog shows at counts 3, 5, 7 and
	 * so on, and never once "Yes" or "Never" has been recorded.
	 */
	public boolean checkReview(){
		boolean isDisplayed = false;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		int counter = pref.getInt(COUNTER_PREF_KEY, 0);
		boolean isReviewSent = pref.getBoolean(REVIEW_SENT_PREF_KEY, false);
		boolean isNeverButtonClicked = pref.getBoolean(USER_CLICKED_NEVER_PREF_KEY, false);
		counter++;
		
		Editor editor = pref.edit();
		editor.putInt(COUNTER_PREF_KEY, counter);
		editor.commit();

		if(!isNeverButtonClicked && !isReviewSent && (counter >= mFirstAppearance) && ((counter-mFirstAppearance) % mFrequency == 0)){
    		showReviewDlg();
    		isDisplayed = true;
    	}else{
    		mLastResult = RESULT.NOT_DISPLAYED;
    	}
		
		return isDisplayed;
		
	}
	
	public void showReviewDlg(){
		// A resource ID of 0 selects the platform AlertDialog; any other value must be a layout
		// containing views with the IDs message, yesButton, noButton and neverButton.
		if(dialogResID == 0)
		{
			//Ask for review. For this use Native dialog 
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mMessageText)
					.setPositiveButton(mYesText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onYes();
						}
					}).setNeutralButton(mNotNowText,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onNo();
						}
					}).setNegativeButton(mNeverText,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onNever();
						}
					});
			// AlertDialog buttons dismiss the dialog themselves, so these listeners only record
			// the choice.
			AlertDialog alert = builder.create();
			alert.show();
			
		}else{
			//Use custom dialog
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(inflater.inflate(dialogResID, null));
			
			
			TextView messageView = (TextView)dialog.findViewById(R.id.message);
			messageView.setText(mMessageText);
			
			Button yesButton = (Button)dialog.findViewById(R.id.yesButton);
			yesButton.setText(mYesText);
			yesButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                onYes();
	                // The custom Dialog does not close on its own, so each listener dismisses it
	                // after handling the choice.
	                dialog.dismiss();
	            }
	        });
			
			Button noButton = (Button)dialog.findViewById(R.id.noButton);
			noButton.setText(mNotNowText);
			noButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	onNo();
	            	dialog.dismiss();	            	
	            }
	        });
			
			
			Button neverButton = (Button)dialog.findViewById(R.id.neverButton);
			neverButton.setText(mNeverText);
			neverButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	onNever();
	            	dialog.dismiss();
	            }
	        });
			// The context is cast to Activity here, so the custom-layout path needs an Activity
			// context; the dialog is skipped while that Activity is finishing.
			if ((((Activity)mContext).isFinishing()) == false)  
			{
				dialog.show();
			}	
		}
		// Set even when the custom dialog was skipped because the Activity was finishing.
		mLastResult = RESULT.DISPLAYING;
	}
	
	public void onYes(){
		//User clicked "Yes"
		Editor editor = pref.edit();
		editor.putBoolean(REVIEW_SENT_PREF_KEY, true);
		editor.commit();
		mLastResult = RESULT.USER_AGREED;
		if(mCallback!=null)
		{
			// The callback runs before the store activity is launched.
			mCallback.onDialogClosed(mLastResult);	
		}		
    	// Opens the app's store details page through the market URI scheme, using this package
    	// name as the id.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mContext.getPackageName()));
    	mContext.startActivity(intent);
	}
	
	public void onNo(){
		//User clicked "No, Not now"
		mLastResult = RESULT.USER_DECLINED;
		if(mCallback!=null)
		{
			mCallback.onDialogClosed(mLastResult);	
		}		
	}
	
	public void onNever(){
		//User clicked "No, Never!" button
		mLastResult = RESULT.USER_CLICKED_NEVER;
		// Once this flag is committed, checkReview never shows the prompt again unless
		// setNeverClickedFlag(false) clears it.
		Editor editor = pref.edit();
		editor.putBoolean(USER_CLICKED_NEVER_PREF_KEY, true);
		editor.commit();
		if(mCallback!=null)
		{
			mCallback.onDialogClosed(mLastResult);	
		}		
	}
	
	public int getCounterValue(){
		// Like the other getters and setters, this also reloads the shared pref field used by the
		// button handlers.
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		int counter = pref.getInt(COUNTER_PREF_KEY, 0);
		return counter;		
	}
	
	public boolean getReviewSentFlagValue(){
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isReviewSent = pref.getBoolean(REVIEW_SENT_PREF_KEY, false);
		return isReviewSent;
	}
	
	public boolean getNeverClickedFlagValue(){
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isNeverClicked = pref.getBoolean(USER_CLICKED_NEVER_PREF_KEY, false);
		return isNeverClicked;
	}
	
	public void resetCounter(){
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = pref.edit();
		// With the counter at 0, the prompt next becomes eligible when it climbs back to the
		// first-appearance value.
		editor.putInt(COUNTER_PREF_KEY, 0);
		editor.commit();
	}
	
	public void setReviewSentFlag(boolean value){
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = pref.edit();
		editor.putBoolean(REVIEW_SENT_PREF_KEY, value);
		editor.commit();		
	}
	
	public void setNeverClickedFlag(boolean value){
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		Editor editor = pref.edit();
		editor.putBoolean(USER_CLICKED_NEVER_PREF_KEY, value);
		editor.commit();		
	}
	
	/**
	 * Returns NONE until checkReview or showReviewDlg has run.
	 */
	public RESULT getLastResult(){
		return mLastResult;
	}
	
}
