/*
 * Runs an OAuth sign-in with twitter4j across two instances of this activity. The first instance
 * (no Intent data) runs loginToTwitter, which gets a request token and opens the authentication
 * page in a browser. The browser's callback starts a second instance whose Intent data carries the
 * verifier, and GetTwitterToken exchanges it for an access token. The two instances share the
 * client and request token through static fields, so the exchange needs the callback to arrive in
 * the same process after loginToTwitter has set them. The fetched profile is then written to the
 * local database and posted to the web service, and neither task starts unless ConnectionDetector
 * reports a connection.
 */
package com.example.sytetro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.UserMaster;
import com.sytetro.R;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwLogin extends Activity {

	/**
	 * Filled from string resources in onCreate before either task starts, since loginToTwitter
	 * builds its client configuration from these statics.
	 */
	static String TWITTER_CONSUMER_KEY = "";
	static String TWITTER_CONSUMER_SECRET = "";
	static String LI_REQUEST_TOKEN = "";
    static String PREFERENCE_NAME = "twitter_oauth";
	   
    // Boolean for Internet
    boolean Internetconnection = true;
    
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();
  
	// Twitter Details
	private ConnectionDetector cd;
	/**
	 * The browser returns here with oauth_verifier as a query parameter of this URI.
	 * GetTwitterToken reads it from the Intent data.
	 */
	static final String TWITTER_CALLBACK_URL = "oauth://t4jsample1";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	private static TwitterFactory Twfactory;
	/**
	 * Set by loginToTwitter and read by GetTwitterToken in the callback instance; it is static so
	 * it outlives the first activity instance, and the exchange is skipped while it is null.
	 */
	private static RequestToken requestToken;
	AccessToken accessToken;
	/**
	 * Client that issued the request token; the access-token exchange has to run on this same
	 * static instance, and it stays null until loginToTwitter runs.
	 */
	private static Twitter twitter;
	private static String TwReqToken;
	private static SharedPreferences mSharedPreferences;
	static final String KEY_STATUS = "Status";
	static final String KEY_MESSAGE = "Message";
	static final String KEY_TABLE = "Table";
	static final String KEY_TWEET = "Tweet";
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog and its onPostExecute
	 * dismisses whichever one is current.
	 */
	ProgressDialog pDialog;	
	LinearLayout llprogressbar;

	Boolean isbackpressed = false;
	boolean OnCreateVisited = false;
	private ArrayList<String> sending;
	DBHandler db;
	private Webservices ws;
	
	XMLParser parser = new XMLParser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tw_login);
		ws = new Webservices(getApplicationContext());
		OnCreateVisited = true;
		
		// Config Details
		TWITTER_CONSUMER_KEY = getString(R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getString(R.string.TWITTER_CONSUMER_SECRET);
		
		// Check for Internet
		cd = new ConnectionDetector(getApplicationContext());
		// When offline, only the alert is shown and neither task runs, so no progress dialog or
		// failure toast appears.
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(TwLogin.this, "Internet Connection Error","Please connect to working Internet connection",
							false);
			Internetconnection = false;
		}else{
			Internetconnection = true;
		}
		
		if(Internetconnection){
			
			// Shared Preferences
			mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);
			
			// Call login twitter function, unless the browser's callback started this instance:
			// that one exchanges the verifier it carries, and not again when it is made anew.
			// Both run off the main thread.
			if (getIntent().getData() == null)
				new loginToTwitter().execute();
			else if (savedInstanceState == null)
				new GetTwitterToken().execute();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Long toast on this activity; the tasks call it from onPostExecute, which runs on the main
	 * thread.
	 */
	public void Show_Toast(String msg)
    {
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
	
/**
 * Exchanges the verifier of the callback that started this instance for an access token, then
 * stores the profile and sends it to the web service. It returns the web service response, or an
 * empty string when there is no verifier or request token, or the exchange fails.
 */
private class GetTwitterToken extends AsyncTask<String, String, String> {
    	
   	    	@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pDialog = new ProgressDialog(TwLogin.this);
	    		pDialog.setMessage("Please wait...");
	    		pDialog.setIndeterminate(false);
	    		pDialog.setCancelable(true);
	    		pDialog.show();
	        }
    	
	        protected String doInBackground(String... args) {
	        	String response = "";
	    	    String verifier = null;
	            Uri uri = getIntent().getData();
	    	    if (uri != null)
	    	    {
	    	    	verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
	    	    } 
	    	    	    
	    	    try{
	    	    	// Without a verifier or a request token nothing is fetched, response stays ""
	    	    	// and onPostExecute shows the failure toast.
	    	    	if (verifier != null && requestToken != null)
	    	    	{
	    	            // Network exchange on the background thread; a TwitterException skips
	    	            // everything below and is caught by the outer catch, returning "".
	    	            accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
	    	            Long TwitterUserId = accessToken.getUserId();
	    	            accessToken.getScreenName();
	    	            
	    	            String TwitterToken = accessToken.getToken();
	    	            String TwitterTokenSecret = accessToken.getTokenSecret();
	    	           
	    	            try 
	    	            {
	    					// Any exception from here through the web service call is only printed
	    					// by the inner catch, so response stays "" but the tokens below are
	    					// still cleared.
	    					User user = twitter.showUser(TwitterUserId);
	    								
	    					if (user!=null) {
	    						sending = new ArrayList<String>();
	    						
	    						sending.add(TwitterToken);
	    						sending.add(TwitterTokenSecret);
	    						
	    						String EncryptedUserId = "";
	    						db = new DBHandler(getApplicationContext());
	    						try 
	    						{
	    							// EncryptedUserId comes from the first UserMaster row; it
	    							// stays "" when the table is empty or the read fails, and is
	    							// still sent as the first entry.
	    							ArrayList<UserMaster> usermaster_list = db.Get_UserMaster();
	    							
	    							if (usermaster_list!=null && usermaster_list.size() != 0) 
	    							{
	    								EncryptedUserId = usermaster_list.get(0).getUserMasterEncryptedUserId().toString();
	    							}
	    						} catch (Exception e) {
	    							Log.e("Existing user master list - SocialProfiles", e.toString());
	    						}
	    						
	    						// Update twitter_profiles
	    						db = new DBHandler(getApplicationContext());
	    						try 
	    						{
	    							// The local row is written before the web service call and
	    							// stores the screen name with "@", whereas the web service
	    							// list below gets it without; an exception here is only
	    							// logged.
	    							db.InsertUpdate_TwitterProfiles(user.getId(),user.getName(),"@"+user.getScreenName(),TwitterToken,TwitterTokenSecret,user.getLocation(),user.getDescription(),user.isProtected(),user.getFollowersCount(),user.getFriendsCount(),user.getListedCount(),user.getCreatedAt().toString(),user.getFavouritesCount(),user.isVerified(),user.getStatusesCount(),user.getProfileImageURL());
	    						
	    						} 
	    						catch (Exception e) 
	    						{
	    							Log.e("Insert/Update Twitter Profile", e.toString());
	    						}
	    						
	    						
	    						// Positional list of exactly 17 entries: encrypted user id, user
	    						// id, name, screen name, token, secret, statuses, followers,
	    						// friends, favourites, listed, image URL, location, protected,
	    						// time zone, verified, created date.
	    						ArrayList<String> passing = new ArrayList<String>();
	    						
	    						passing.add(EncryptedUserId);
	    						passing.add(String.valueOf(user.getId()));
	    						passing.add(user.getName());
	    						passing.add(user.getScreenName());
	    						passing.add(TwitterToken);
	    						passing.add(TwitterTokenSecret);
	    						
	    						passing.add(String.valueOf(user.getStatusesCount()));
	    						passing.add(String.valueOf(user.getFollowersCount()));
	    						passing.add(String.valueOf(user.getFriendsCount()));
	    						passing.add(String.valueOf(user.getFavouritesCount()));
	    						passing.add(String.valueOf(user.getListedCount()));
	    						passing.add(user.getProfileImageURL());
	    						passing.add(user.getLocation());
	    						passing.add(String.valueOf(user.isProtected()));
	    						
	    						// The empty string keeps a place for a missing time zone, so the
	    						// list stays 17 long and verified and created date keep their
	    						// positions.
	    						if (user.getTimeZone()!=null) {
	    							
	    							passing.add(user.getTimeZone());
	    						}
	    						else {
	    							passing.add("");
	    						}
	    						
	    						
	    						passing.add(String.valueOf(user.isVerified()));
	    						passing.add(String.valueOf(user.getCreatedAt()));
	    						
	    						//WebService
	    						response = ws.WebService_TwitterProfiles(passing);
	    			    		    						
	    					} // Check if User has been loaded					
	    				} // Get User Show
	    				catch (Exception e) {
	    				    e.printStackTrace();
	    				}

	    	    	    // Cleared once the exchange succeeds; a failed one keeps the token for the
	    	    	    // callback the user brings next.
	    	    	    requestToken = null;
	    	    	    TwReqToken = null;
	    	    	} 
	    	    }
	    	    catch(TwitterException e)
	    	    {
	    	    	e.printStackTrace();
	    	    	response = "";
	    	    }
		    	 	    
			 return response;
	    }
	        
	        @Override
	        protected void onPostExecute(String response) 
	        {
	        	// Any empty result shows the toast: no verifier or token, a failed exchange or
	        	// profile fetch, or an empty web service reply.
	        	if (response.equals(""))
	        		Show_Toast("Failed to sign in with Twitter");
	        	pDialog.dismiss();
	        }
}
	
	/**
	 * Gets a request token and opens the authentication page in the browser. It returns the request
	 * token, or null when fetching it fails.
	 */
	private class loginToTwitter extends AsyncTask<String, String, RequestToken> 
	{
	    @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pDialog = new ProgressDialog(TwLogin.this);
	    		pDialog.setMessage("Please wait...");
	    		pDialog.setIndeterminate(false);
	    		pDialog.setCancelable(true);
	    		pDialog.show();
	        }
			 
	    protected RequestToken doInBackground(String... args) 
		{
	    	
		    // Reset first so that a failed fetch returns null and onPostExecute reports it.
		    requestToken = null;
		   	ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
			Configuration configuration = builder.build();
			// A fresh client replaces the static one on each login; the request token below is
			// bound to it, so GetTwitterToken must use this instance.
			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();
			try {
			    // Passing the callback URL makes the authentication page redirect to this app's
			    // URI after the user approves, which starts the instance that runs
			    // GetTwitterToken.
			    requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
			    requestToken.getToken();
			    requestToken.getTokenSecret();
			    
			    // Opens the authentication URL in whatever app handles ACTION_VIEW; this runs only
			    // after the request token was obtained.
			    startActivity(new	Intent(Intent.ACTION_VIEW,Uri.parse(requestToken.getAuthenticationURL())));
			    
			} catch (TwitterException e) {
			    e.printStackTrace();
			}
			return requestToken;
		}
		
	    	@Override
	        protected void onPostExecute(RequestToken requestToken) 
	    		{
	        		pDialog.dismiss();
	        		if (requestToken == null)
	        			Show_Toast("Failed to sign in with Twitter");
		         }
	}
	
}
