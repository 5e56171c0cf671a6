package com.example.sytetro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sytetro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** Get Klout Score **/
public class KloutScore {
	Context context;
	
	/** JSON Parser **/
	private JSONParser jsonParser = new JSONParser();
	
	/**
	 * The context is used for the API key string and for toasts.
	 */
	public KloutScore(Context con)
	{
		this.context = con;
	}
	
	/** Get Twitter Klout Score (Sync Call) **/
	public int GetTwitterKlout_Score(ArrayList<Long> TwitterUserId)
	{
		int Score = 0;
		try {
			// get() blocks the caller until the background task has made both requests. An empty
			// result makes Integer.valueOf throw, and that is turned into 0 below.
			Score = Integer.valueOf(new GetTwitterKlout_ScoreById().execute(TwitterUserId).get());
		}
		catch (InterruptedException e) {
			// An interrupt also leaves Score at 0.
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			Score = 0;
		} catch (NumberFormatException e) {
			// No score could be retrieved
			Score = 0;
		}
		
		return Score;
	}
	
	/** Show toast **/
	@SuppressLint("ShowToast")
	public void Show_Toast(String msg)
	{
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);			
		toast.show();	
	}
	
	/** BACKGROUND Get Klout Score for the Twitter User Id **/
	private class GetTwitterKlout_ScoreById extends AsyncTask<ArrayList<Long>, String, String>
	{
		/** Before starting background thread **/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
		}	
		
		@Override
		protected String doInBackground(ArrayList<Long>... TwitterUserId) {
			// Only TwitterUserId[0].get(0) is looked up, and any further ids are ignored. Score
			// stays "" if either request or the JSON read fails.
			String Score = "";
			
			// Get Klout Id for the Twitter User Id
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);

	    	params.add(new BasicNameValuePair("key", context.getString(R.string.KLOUT_PARTNER_API_KEY)));							
		    
	    	// Request KloutId for the given Twitter User Id
	        //Create JSONObject here			
			JSONObject json = jsonParser.makeHttpRequest("https://api.klout.com/v2/identity.json/tw/" + String.valueOf(TwitterUserId[0].get(0)),
	                "GET", params);    	        
	        
	        if(json != null) 
	        {	        	
	        	try {
					// The first request maps the Twitter user id to a Klout id, which forms the
					// path of the second request.
					String KloutId = json.getString("id").toString();
					
					// Get Klout Score for the valid Klout User Id
					List<NameValuePair> params1 = new ArrayList<NameValuePair>(1);

					params1.add(new BasicNameValuePair("key", context.getString(R.string.KLOUT_PARTNER_API_KEY)));							
				    
	    	    	// Request Klout Score for the given KloutId
	    	        //Create JSONObject here			
	    			JSONObject jsonObject = jsonParser.makeHttpRequest("https://api.klout.com/v2/user.json/" + KloutId + "/score",
	    	                "GET", params1);    	        
	    	        
	    	        if(jsonObject != null) 
	    	        {	        	
	    	        	// The score arrives as a decimal string and is rounded half up. For
	    	        	// example, "54.5" gives 55 and "54.49" gives 54.
	    	        	Score = String.valueOf(Math.round(Double.valueOf(jsonObject.getString("score").toString())));
	    	        }	    	        	        			
				} catch (JSONException e) {
					e.printStackTrace();
				}   
	        			
			}
			
			return Score;
		}
		
		/** Once completed the background thread **/
		protected void onPostExecute(final String Score) 
		{	
			// Nothing happens here, since the result reaches the caller through get().
			super.onPostExecute(Score);
		}

		
	}

}
