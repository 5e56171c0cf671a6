/*
 * Shows a Twitter search feed for the user's selected keyword and handles OAuth sign-in for a
 * primary Twitter profile. onCreateView, or onResume on a later return, loads the primary
 * profile's tokens and the selected keyword from the local database and builds a search string.
 * CheckTwitterValidations then either shows the sign-in button or runs TwitterSearchTweets and
 * wires paging to scrolling. Sign-in goes loginToTwitter, then browser, then GetTwitterToken, then
 * SaveTwitterProfile, which stores the profile, posts it to a web service and may offer SendTweet.
 * Paging state lives in static fields shared by every instance, with twitter_since_id used as the
 * max id of the next page.
 */
package com.example.sytetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.TwitterProfiles;
import com.example.sytetro.cursor.UserMaster;
import com.sytetro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class FragmentTwitter extends Fragment {

	// Get Twitter details (Begin)
	public static int startingcount_twitter = 0;
	/**
	 * Total row count at the moment the end of the list was reached; after a page loads, the list
	 * is scrolled to this index minus one so the user stays where they were.
	 */
	public static int totallistitemsCount_twitter = 0;
	public static int visiblelistitemsCount_twitter = 0;
	/**
	 * Set false when a page returns and set back to true only if at least one new tweet was
	 * appended, so an empty page stops further paging.
	 */
	public static boolean OnScrollEvent_twitter = true;
	/**
	 * Id of the last tweet appended; 0 means no page loaded yet. It becomes the max id of the next
	 * query, and the tweet with this same id is skipped when results are appended because it is
	 * already in the list.
	 */
	public static long twitter_since_id;
	public static long twitter_max_id;
	/**
	 * Read from string resources in onCreateView; a blank value only raises an alert and does not
	 * stop the fragment from loading.
	 */
	static String TWITTER_CONSUMER_KEY = "";
	static String TWITTER_CONSUMER_SECRET = "";
	static String PREFERENCE_NAME = "twitter_oauth";
	/**
	 * Static, so the current query text survives fragment recreation; GetSelectedKeyword replaces
	 * it and drops cached rows when the keyword changes.
	 */
	public static String TwitterSearchText = "konnect social";

	/**
	 * Rows for TwitterListViewAdapter, each a map keyed by the TAG_ constants; an empty list tells
	 * CheckTwitterValidations to reset paging and start a fresh search.
	 */
	ArrayList<HashMap<String, String>> oslist_twitter = new ArrayList<HashMap<String, String>>();
	JSONArray jsonArray = null;

	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	// Internet Connection detector
	private ConnectionDetector cd;
	boolean Internetconnection = true;
	// twitter login variables

	private static Twitter twitter;
	/**
	 * Static so it survives the fragment being rebuilt while the browser is open; non-null means a
	 * sign-in is pending, and GetTwitterToken clears it after one attempt.
	 */
	private static RequestToken requestToken;
	private static SharedPreferences mSharedPreferences;

	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	/**
	 * The request token is bound to this URL, so the browser returns here with the verifier as a
	 * query parameter on the activity's intent data.
	 */
	static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	// twitter login button
	ImageButton btnLoginTwitter;
	TextView txtTwitterLabel;
	TextView txtWhysignin;
	MenuItem TweetItem;
	ListView lvlist;
	TwitterListViewAdapter adapter;
	Query query;
	LinearLayout llprogressbar;
	/**
	 * True while a page request is in flight; onScroll checks it so reaching the bottom does not
	 * start a second request.
	 */
	private boolean flag_loading = true;
	ProgressDialog pDialog;
	AccessToken accessToken;
	private Webservices ws;
	private ArrayList<String> sending;

	// Flag to keep info if Oncreate Visted
	boolean OnCreateVisited = false;

	// DB Handler
	DBHandler db;
	Menu menu;
	// For user, keyword and device details
	int RecordId = 0;
	Long TwitterUserId = null;
	String TwitterScreenName = null;
	/**
	 * Null means no signed-in profile; filled from the primary profile in the database or from a
	 * new access token.
	 */
	String TwitterToken = null;
	String TwitterTokenSecret = null;

	/**
	 * Page size passed to Query.setCount for every search.
	 */
	int tweetscount = 100;
	XMLParser parser = new XMLParser();

	/**
	 * XML returned by the profile web service, kept so SendTweet can walk the same tables after
	 * the user taps Yes.
	 */
	String TweetResponsestr = "";
	/**
	 * Element names in that XML; a Table whose Status is "2" and whose Tweet is non-empty is a
	 * tweet offered for posting.
	 */
	static final String KEY_TABLE = "Table";
	static final String KEY_STATUS = "Status";
	static final String KEY_TWEET = "Tweet";
	static final String KEY_MESSAGE = "Message";
	
	/**
	 * Keys of each row map handed to TwitterListViewAdapter.
	 */
	private static final String TAG_id_str = "id_str";
	private static final String TAG_text = "text";
	private static final String TAG_user_name = "user_name";
	private static final String TAG_user_screen_name = "user_screen_name";
	private static final String TAG_user_profile_image_url = "user_profile_image_url";
	private static final String TAG_created_at = "created_at";
	private static final String TAG_tweet_image_url = "tweet_image_url";
	// Get Twitter details (End)
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Uses the application context so the service object does not hold on to the activity.
		ws = new Webservices(getActivity().getApplicationContext());
		// Switched on oncreate visited when returned from any activity
		OnCreateVisited = true;

		View rootView = inflater.inflate(R.layout.fragment_twitter, container,
				false);

		llprogressbar = (LinearLayout) rootView
				.findViewById(R.id.twitter_progressbar);
		btnLoginTwitter = (ImageButton) rootView
				.findViewById(R.id.twitter_buttonLogin);
		txtWhysignin = (TextView) rootView.findViewById(R.id.twitter_whysignin);
		lvlist = (ListView) rootView.findViewById(R.id.twitter_list);
		txtTwitterLabel = (TextView) rootView
				.findViewById(R.id.twitter_label);

		// getString needs the fragment attached, so the keys are read here rather than in the
		// field initializers.
		TWITTER_CONSUMER_KEY = getString(R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getString(R.string.TWITTER_CONSUMER_SECRET);

		cd = new ConnectionDetector(getActivity().getApplicationContext());

		// Check if Internet present
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(getActivity(), "Internet Connection Error",
					"Please connect to working Internet connection", false);
			// When offline, no listeners are attached and no data is loaded, so the layout stays
			// as inflated.
			Internetconnection = false;
		} else
			Internetconnection = true;

		// Check if twitter keys are set
		if (TWITTER_CONSUMER_KEY.trim().length() == 0
				|| TWITTER_CONSUMER_SECRET.trim().length() == 0) {
			// Only warns; execution continues.
			alert.showAlertDialog(getActivity(), "Twitter oAuth tokens",
					"Please set your twitter oauth tokens first!", false);
		}

		// mSharedPreferences is opened only on this path, so isTwitterLoggedInAlready relies on an
		// online first start.
		if (Internetconnection) {
			// Shared Preferences
			mSharedPreferences = getActivity().getApplicationContext()
					.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

			btnLoginTwitter.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// From HONEYCOMB on, execute() runs tasks serially on one thread, so the
					// thread pool is used to keep sign-in from waiting behind another running task
					// such as a search.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new loginToTwitter().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] {});
					} else {
						new loginToTwitter().execute();
					}
				}
			});

			txtWhysignin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					WhySignIn(getActivity(), true);
				}
			});
			// OnCreateVisited is already true, so the onResume that follows creation does not load
			// a second time.
			getPrimaryAccount();
		}

		return rootView;
	}

	/**
	 * Explains why sign-in is needed; pressing OK opens TabActivity. A non-null status picks the
	 * success icon for true and the fail icon for false.
	 */
	private void WhySignIn(Activity activity, Boolean status) {

		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle("Why Sign in?");
		alertDialog
				.setMessage(Html
						.fromHtml("Konnect Social mobile app is a social media search and social media management app. By signing in you can reply, retweet or post a Tweet from multiple profiles. You will be redirected to Twitter.com when you click on the Sign-In button."));

		// Setting Icon to Dialog
		if (status != null)
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// on pressing OK button
				startActivity(new Intent(getActivity(), TabActivity.class));
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * The first resume after onCreateView is skipped because creation already loaded data. Later
	 * resumes, such as coming back from the browser after sign-in, reload the profile and keyword,
	 * and that path reaches GetTwitterToken.
	 */
	@Override
	public void onResume() {
		
		if (!OnCreateVisited) {
			
			 getPrimaryAccount();
		}
		// Cleared so every later resume reloads.
		OnCreateVisited = false;
		super.onResume();

	}

	/**
	 * Chooses between the sign-in UI and the feed, then installs the click and scroll listeners on
	 * the list in both cases.
	 */
	private void CheckTwitterValidations() {

		if (TwitterToken == null) {

			// GetTwitterToken runs asynchronously, so TwitterToken is still null at the next check
			// and the sign-in button stays visible until that task's onPostExecute calls this
			// method again with the token set.
			if (requestToken != null) {
				new GetTwitterToken().execute();
			}

			// No twitter token found
			// So we need to redirect again to twitter for login
			if (TwitterToken == null) {

				btnLoginTwitter.setVisibility(View.VISIBLE);

				txtWhysignin.setVisibility(View.VISIBLE);

				lvlist.setVisibility(View.GONE);
			}

			else {
				btnLoginTwitter.setVisibility(View.GONE);

				txtWhysignin.setVisibility(View.GONE);

				lvlist.setVisibility(View.VISIBLE);
			}

		} else {
			btnLoginTwitter.setVisibility(View.GONE);

			txtWhysignin.setVisibility(View.GONE);

			lvlist.setVisibility(View.VISIBLE);

			// The exclude:retweets operator drops retweets from the search; the query is rebuilt
			// on each call so it always uses the current search text.
			query = new Query(TwitterSearchText + " +exclude:retweets");
			query.setCount(tweetscount);

			// No cached rows: reset all paging state, then fetch the first page.
			if (oslist_twitter.size() == 0) {
				visiblelistitemsCount_twitter = 0;
				totallistitemsCount_twitter = 0;
				flag_loading = false;
				twitter_since_id = 0;
				twitter_max_id = 0;
				OnScrollEvent_twitter = true;
				oslist_twitter = new ArrayList<HashMap<String, String>>();
				new TwitterSearchTweets().execute();

			} else {

				// Cached rows exist, for example after returning from SingleTweetActivity: reuse
				// them, restore the first visible row saved by onScroll, and continue paging below
				// the last tweet.
				adapter = new TwitterListViewAdapter(getActivity()
						.getApplicationContext(), oslist_twitter);
				lvlist.setAdapter(adapter);
				lvlist.setSelectionFromTop(startingcount_twitter, 0);
				flag_loading = false;

				query.setMaxId(twitter_since_id);

			}
		}

		// The tweet id is read from a view inside the row and passed to SingleTweetActivity as
		// TWEET_ID.
		lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long i) {
				String tweetid = ((TextView) view
						.findViewById(R.id.twitter_tweet_id)).getText()
						.toString();

				Bundle bundle = new Bundle();
				bundle.putString("TWEET_ID", tweetid);
				Intent intent = new Intent(getActivity(),
						SingleTweetActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		lvlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Saved so CheckTwitterValidations can restore the position on return.
				startingcount_twitter = firstVisibleItem;

				// Loads more only when the last row is visible, the list is non-empty, the
				// previous page added something and no request is running. Example: 100 rows with
				// first visible 92 and 8 visible gives 92 + 8 = 100, so the next page loads.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0 && OnScrollEvent_twitter
						&& !flag_loading) {
					flag_loading = true;
					totallistitemsCount_twitter = totalItemCount;
					visiblelistitemsCount_twitter = visibleItemCount;

					// Last item is reached
					if (twitter_since_id != 0 && twitter_since_id != -1) {

						// If twitter_since_id is 0 or -1, no request starts and flag_loading stays
						// true, so paging stays off until CheckTwitterValidations resets it.
						query.setMaxId(twitter_since_id);

						new TwitterSearchTweets().execute();

					}

				}
			}
		});

	}

	/**
	 * Loads the first primary profile's tokens; if there are none, or the read fails, the token
	 * fields keep their previous values. GetSelectedKeyword is called either way.
	 */
	private void getPrimaryAccount() {

		RecordId = 0;
		db = new DBHandler(getActivity().getApplicationContext());

		try {

			ArrayList<TwitterProfiles> profile_list = db
					.Get_TwitterProfile_Primary();
			if (profile_list != null && profile_list.size() != 0) {

				RecordId = profile_list.get(0).getRecordId();

				TwitterUserId = profile_list.get(0).getTWUserId();
				TwitterToken = profile_list.get(0).getTWToken();
				TwitterTokenSecret = profile_list.get(0).getTWTokenSecret();
			}
		} catch (Exception e) {
			Log.e("Existing user list - FragmentTwitter", e.toString());
		}

		GetSelectedKeyword();

	}

	/**
	 * Turns the selected keyword into a search string: contains terms joined by OR, followed by
	 * the andcontains terms joined by OR. Terms holding a space are quoted. Example: contains "red
	 * shoes, boots" and andcontains "sale" give "red shoes" in quotes, then OR boots sale.
	 */
	private void GetSelectedKeyword() {

		ArrayList<Keyword> keyword_selected = null;
		try {
			// Without an attached activity, keyword_selected stays null and nothing else happens.
			if (getActivity() != null) {
				db = new DBHandler(getActivity().getApplicationContext());
				keyword_selected = db.Get_SelectedKeyword();
			}

			String strTwitterSearchtext = "";
			if (keyword_selected != null) {
				if (keyword_selected.size() != 0) {

					String dbcontains = keyword_selected.get(0).contains.trim();
					String dbandcontains = keyword_selected.get(0).andcontains
							.trim();

					String strText = "";
					if (dbcontains.toString().trim().length() != 0) {

						// Splitting on commas can yield blank pieces, such as from "a,,b"; the
						// check below skips them.
						String[] dbcontains_array = dbcontains.split(",");
						String strdbcontains = "";

						for (int i = 0; i < dbcontains_array.length; i++) {

							if (dbcontains_array[i].trim().indexOf(" ") != -1)
								strText = "\"" + dbcontains_array[i].trim()
										+ "\"";
							else
								strText = dbcontains_array[i].trim();

							if (!strText.trim().equals("")) {
								if (!strdbcontains.trim().equals(""))
									strdbcontains = strdbcontains + " OR "
											+ strText.trim();
								else
									strdbcontains = strText.trim();
							}

						}

						if (!strdbcontains.trim().equals("")) {
							strTwitterSearchtext = strdbcontains.trim();
						}

					}

					if (dbandcontains.toString().trim().length() != 0) {

						// andcontains terms are used only when contains produced some text;
						// otherwise they are ignored.
						if (!strTwitterSearchtext.equals("")) {

							String[] dbandcontains_array = dbandcontains
									.split(",");
							String strdbandcontains = "";

							for (int i = 0; i < dbandcontains_array.length; i++) {

								if (dbandcontains_array[i].trim().indexOf(" ") != -1)
									strText = "\""
											+ dbandcontains_array[i].trim()
											+ "\"";
								else
									strText = dbandcontains_array[i].trim();

								if (!strText.trim().equals("")) {
									if (!strdbandcontains.trim().equals(""))
										strdbandcontains = strdbandcontains
												+ " OR " + strText.trim();
									else
										strdbandcontains = strText.trim();
								}

							}

							if (!strdbandcontains.trim().equals("")) {
								strTwitterSearchtext = strTwitterSearchtext
										.trim()
										+ " " + strdbandcontains.trim();
							}

						}
					}
					// A changed search text drops the cached rows so a fresh search starts; an
					// unchanged text keeps the rows and the scroll position.
					if (!strTwitterSearchtext.equals(TwitterSearchText)) {
						oslist_twitter = new ArrayList<HashMap<String, String>>();
						TwitterSearchText = strTwitterSearchtext;
					}
					CheckTwitterValidations();
				} else {
					// No keyword is selected yet, so the user is sent to create one and the feed
					// is not loaded.
					Intent newIntent = new Intent(getActivity(),
							newkeyword.class);
					startActivity(newIntent);
				}
			}

		} catch (Exception e) {
			Log.e("Selected keyword - FragmentTwitter", e.toString());
		}

	}

	/**
	 * Reads the login flag from the preferences opened in onCreateView, defaulting to false.
	 */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
	}

	public void Toast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Formats a tweet's age as a short label, using 30-day months and 365-day years. Example: 90
	 * minutes gives diffHours 1, so "1h"; 45 days gives diffMonths 1 with diffYears 0, so "1mnth";
	 * 400 days gives "1y".
	 */
	public static String getDateDifference(Date thenDate) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		now.setTime(new Date());
		then.setTime(thenDate);

		long MinutesMilliseconds = 60 * 1000;
		long HoursMilliseconds = 60 * MinutesMilliseconds;
		long DaysMilliseconds = 24 * HoursMilliseconds;
		long MonthsMilliseconds = 30 * DaysMilliseconds;
		long nowMs = now.getTimeInMillis();
		long thenMs = then.getTimeInMillis();
		long diff = nowMs - thenMs;

		long diffMinutes = diff / MinutesMilliseconds;
		long diffHours = diff / HoursMilliseconds;
		long diffDays = diff / DaysMilliseconds;
		long diffMonths = diff / MonthsMilliseconds;

		// Years come from whole days, so 360 days still gives diffYears 0 and the label "12mnths".
		long diffYears = diffDays / 365;

		// The singular and plural branches return the same text except for months.
		if (diffMinutes < 60) {
			if (diffMinutes == 1) {
				return diffMinutes + "m";
			} else {
				return diffMinutes + "m";
			}

		}

		else if (diffHours < 24) {
			if (diffHours == 1) {
				return diffHours + "h";
			} else {
				return diffHours + "h";
			}
		}

		else if (diffDays < 30) {
			if (diffDays == 1) {
				return diffDays + "d";
			} else {
				return diffDays + "d";
			}
		}

		else if (diffYears == 0) {
			if (diffMonths == 1) {
				return diffMonths + "mnth";
			} else {
				return diffMonths + "mnths";
			}
		}

		else {
			return diffYears + "y";
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		if (new TwitterSearchTweets().getStatus() == AsyncTask.Status.RUNNING) {
			new TwitterSearchTweets().cancel(true);
		}

	}

	/**
	 * Builds a client with only the consumer key and secret, obtains a request token bound to the
	 * callback URL, and opens the authentication page. Both the client and the token go into
	 * static fields for GetTwitterToken.
	 */
	private class loginToTwitter extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String Returnstr = "";
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

			Configuration configuration = builder.build();

			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();

			try {
				requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
				
				// The user signs in in the browser and is redirected to TWITTER_CALLBACK_URL with
				// the verifier.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));			

			} catch (TwitterException e) {
				e.printStackTrace();
				Returnstr = "Some error twitter login - " + e.toString();
			}

			// Empty on success; otherwise error text that onPostExecute turns into a toast.
			return Returnstr;

		}

		protected void onPostExecute(String error) {
			pDialog.dismiss();
			if (!error.equals(""))
				Toast("Failed to sign in with Twitter");
		}

	}

	
	/**
	 * Completes sign-in by exchanging the oauth_verifier on the activity's intent data for an
	 * access token, using the static client and request token from loginToTwitter.
	 */
	private class GetTwitterToken extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();

		}

		@Override
		protected String doInBackground(String... args) {

			String Returnstr = "";

			String verifier = null;

			// getting uri data
			Uri uri = getActivity().getIntent().getData();

			// With no data URI, the verifier stays null and no exchange is attempted.
			if (uri != null) {
				verifier = uri.getQueryParameter("oauth_verifier");
			}

			if (verifier != null) {
				try {
					// Get the access token
					accessToken = twitter.getOAuthAccessToken(requestToken,
							verifier);

					TwitterUserId = accessToken.getUserId();
					TwitterScreenName = accessToken.getScreenName();
					TwitterToken = accessToken.getToken();
					TwitterTokenSecret =  accessToken.getTokenSecret();
					
					Returnstr = "Twitter - Got access token successfully..";
					
					// Positional parameters for SaveTwitterProfile: user id, token, then token
					// secret.
					ArrayList<String> passing = new ArrayList<String>();
					passing.add(String.valueOf(TwitterUserId));
					passing.add(TwitterToken);
					passing.add(TwitterTokenSecret);
					
					new SaveTwitterProfile().execute(passing);

					
				} catch (TwitterException e) {
					e.printStackTrace();
					Returnstr = "Twitter - Get access token error.."
							+ e.toString();
				}

			}

			// Cleared whatever the outcome, so a failed or missing verifier is not retried on the
			// next resume.
			requestToken = null;
			return Returnstr;
		}

		@Override
		protected void onPostExecute(String result) {
			llprogressbar.setVisibility(View.GONE);

			// Runs again now that TwitterToken may be set, switching to the feed or back to the
			// sign-in button.
			CheckTwitterValidations();
		}

	}

	/**
	 * Fetches the signed-in user's details, saves them as the primary profile, sends them to the
	 * web service and returns its response, or an empty string on any error.
	 */
	private class SaveTwitterProfile extends
			AsyncTask<ArrayList<String>, String, String> {
		
		// Params - 1. TwitterUserId, 2. TwitterToken, 3. TwitterTokenSecret
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(ArrayList<String>... passing) {
			
							
			try {
				
				String response = "";
				// The first parameter is the user id as a string, parsed back to a long for
				// showUser.
				User user = twitter.showUser(Long.valueOf(passing[0]
						.get(0).toString()));
				
				
				if (user != null) {

					// Access tokens kept for SendTweet, which the dialog's Yes button starts
					// later.
					sending  = new ArrayList<String>();
					sending.add(TwitterToken);
					sending.add(TwitterTokenSecret);
															
						
					// Insert into Twitter Profile Master
					String EncryptedUserId = "";
					db = new DBHandler(getActivity().getApplicationContext());
					try {

						ArrayList<UserMaster> usermaster_list = db
								.Get_UserMaster();
						if (usermaster_list != null
								&& usermaster_list.size() != 0) {
							EncryptedUserId = usermaster_list.get(0)
									.getUserMasterEncryptedUserId().toString();
						}
					} catch (Exception e) {
						Log.e("Existing user master list - SocialProfiles",
								e.toString());
					}

					db = new DBHandler(getActivity().getApplicationContext());
					try {

						// The screen name is stored with an "@" prefix, while the web service
						// below receives it without one.
						db
								.InsertUpdate_TwitterProfiles(
										user.getId(),
										user.getName(),
										"@" + user.getScreenName(),
										passing[0].get(1).toString(),
										passing[0].get(2).toString(),
										user.getLocation(),
										user.getDescription(),
										user.isProtected(),
										user.getFollowersCount(),
										user.getFriendsCount(),
										user.getListedCount(),
										user.getCreatedAt().toString(),
										user.getFavouritesCount(),
										user.isVerified(),
										user.getStatusesCount(),
										user.getProfileImageURL());

						/* Set the profile to Primary */
						db.Update_TwitterProfilePrimary(user.getId());
						
					} catch (Exception e) {
						Log.e("Insert/Update Twitter Profile", e.toString());
					}
					
					// The values are positional, and a missing time zone is sent as an empty
					// string so later positions do not shift.
					ArrayList<String> ws_passing = new ArrayList<String>();
					ws_passing.add(EncryptedUserId);
					ws_passing.add(String.valueOf(user.getId()));
					ws_passing.add(user.getName());
					ws_passing.add(user.getScreenName());
					ws_passing.add(passing[0].get(1).toString());
					ws_passing.add(passing[0].get(2).toString());
					ws_passing.add(String.valueOf(user.getStatusesCount()));
					ws_passing.add(String.valueOf(user.getFollowersCount()));
					ws_passing.add(String.valueOf(user.getFriendsCount()));
					ws_passing.add(String.valueOf(user.getFavouritesCount()));
					ws_passing.add(String.valueOf(user.getListedCount()));
					ws_passing.add(user.getProfileImageURL());					
					ws_passing.add(user.getLocation());
					ws_passing.add(String.valueOf(user.isProtected()));
					if (user.getTimeZone() != null) {
						ws_passing.add(user.getTimeZone());
					} else
						ws_passing.add("");
					
					ws_passing.add(String.valueOf(user.isVerified()));
					
					ws_passing.add(String.valueOf(user.getCreatedAt()));

					response = ws.WebService_TwitterProfiles(ws_passing);
					
				}
				return response;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "";
		}

		
		/**
		 * Parses the service XML and shows the first qualifying tweet in a dialog; Yes posts the
		 * qualifying tweets with the stored tokens.
		 */
		@Override
		protected void onPostExecute(String response) {

			if (!response.equals("")) {

				TweetResponsestr = response;
				
				String DisplayTweet = "";
				NodeList nl = parser.getDomElement(response).getElementsByTagName(KEY_TABLE);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e2 = (Element) nl.item(i);
							
					// Take the first table with status 2 and a tweet
					if (parser.getValue(e2, KEY_STATUS).equals("2") && !parser.getValue(e2, KEY_TWEET).equals("")) {
						// Only the first qualifying table is displayed, even when several qualify.
						if (DisplayTweet.equals("")) {
							DisplayTweet = parser.getValue(e2, KEY_TWEET);
						}
					}
				}
				
				if (!DisplayTweet.equals("")) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
					builder.setTitle("Thank you for using this app. Help us by Tweeting about us");
					builder.setMessage(DisplayTweet);
						
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
					});
					
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {							
					    public void onClick(DialogInterface dialog, int which) {
					    	new SendTweet().execute(sending);
					    	dialog.dismiss();   
					    }
					});
	
					
					// Create the alert dialog
					AlertDialog alert = builder.create();
	
					// Finally, display the alert dialog
					alert.show();
				}
				
				
			}
				
		}
	}
		
	/**
	 * Posts the Tweet of every qualifying table in the saved service XML, building a client from
	 * the consumer key and the passed access token and secret.
	 */
	private class SendTweet extends
			AsyncTask<ArrayList<String>, String, Boolean> {
							
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				llprogressbar.setVisibility(View.VISIBLE);
				llprogressbar.bringToFront();

			}

			@Override
			protected Boolean doInBackground(ArrayList<String>... passing) {
				
				Boolean IsStatusOk = false;
				//Params passing [0] - OAuthAccessToken, [1] - OAuthAccessTokenSecret
				try {
					NodeList nl = parser.getDomElement(TweetResponsestr).getElementsByTagName(KEY_TABLE);
					// Walks the tables from last to first, so the table shown in the dialog is
					// posted last and its outcome sets the final IsStatusOk.
					for (int i = nl.getLength() - 1; i >= 0; i--) {
						Element e2 = (Element) nl.item(i);
								
						// Tweet every table with status 2 and a tweet
						if (parser.getValue(e2, KEY_STATUS).equals("2") && !parser.getValue(e2, KEY_TWEET).equals("")) {
							
							ConfigurationBuilder builder = new ConfigurationBuilder();
							builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
							builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
							builder.setOAuthAccessToken(passing[0].get(0).toString());
							builder.setOAuthAccessTokenSecret(passing[0].get(1).toString());

													
							Configuration configuration = builder.build();
	
							TwitterFactory factory = new TwitterFactory(configuration);
							twitter = factory.getInstance();
					
							twitter4j.Status status = twitter.updateStatus(new StatusUpdate(parser.getValue(e2, KEY_TWEET)));
							if (status != null) { 
								
								IsStatusOk = true;
							 
							}
							else {
								
								IsStatusOk = false;
								
							}
							
						}	
					}
				
				} catch (Exception e) {
					// An exception ends the loop and returns the value as it stood, so tweets
					// after a failing one are not posted.
					e.printStackTrace();
				}
				return IsStatusOk;
				
			}

			
			@Override
			protected void onPostExecute(final Boolean IsStatusOk) {
				
				llprogressbar.setVisibility(View.GONE);
				// Shows the outcome as a toast.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (IsStatusOk) {
							Toast("Tweeted");
						}
						else {
							Toast("Failed to Tweet");
						}
					}
				});
			
			}
	}
	

	/**
	 * Runs the shared query with the stored access token and appends the results to
	 * oslist_twitter. A missing query or a failed search returns null.
	 */
	private class TwitterSearchTweets extends
			AsyncTask<String, String, QueryResult> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			txtTwitterLabel.setVisibility(View.GONE);
			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();

		}

		@Override
		protected QueryResult doInBackground(String... args) {

			QueryResult result = null;
			if (query != null) {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
				builder.setOAuthAccessToken(TwitterToken);
				builder.setOAuthAccessTokenSecret(TwitterTokenSecret);

				Configuration configuration = builder.build();

				// The cancel checks come before building the client and before the search, so a
				// cancelled task never calls the network.
				if (!isCancelled()) {
					TwitterFactory factory = new TwitterFactory(configuration);
					twitter = factory.getInstance();

					try {
						if (!isCancelled()) {
							result = twitter.search(query);
							twitter_max_id = result.getMaxId();
						}
					} catch (TwitterException e) {
						e.printStackTrace();
					}

				}

			}

			return result;

		}

		@Override
		protected void onPostExecute(QueryResult result) {

			llprogressbar.setVisibility(View.GONE);
			// Cleared here; it is set back to true only when a new tweet is appended below.
			OnScrollEvent_twitter = false;

			// On a null result, the rows and flag_loading are left as they were.
			if (result != null) {
				List<twitter4j.Status> tweets = result.getTweets();

				if (tweets.size() != 0) {

					for (twitter4j.Status tweet : tweets) {
						// Skips the tweet whose id equals the max id used for this page, since it
						// is already the last row.
						if (twitter_since_id != tweet.getId()) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TAG_id_str, Long.toString(tweet.getId()));
							map.put(TAG_text, tweet.getText());
							map.put(TAG_user_name, tweet.getUser().getName());
							map.put(TAG_user_screen_name, tweet.getUser()
									.getScreenName());
							map.put(TAG_user_profile_image_url, tweet.getUser()
									.getProfileImageURL());
							map.put(TAG_created_at,
									FragmentTwitter.getDateDifference(tweet
											.getCreatedAt()));

							// Only the first media entity's URL is kept; tweets without media get
							// an empty string.
							if (tweet.getMediaEntities().length != 0) {
								map.put(TAG_tweet_image_url, tweet
										.getMediaEntities()[0].getMediaURL());
							} else {
								map.put(TAG_tweet_image_url, "");
							}

							// adding HashList to ArrayList
							oslist_twitter.add(map);
							// Ends as the id of the last tweet appended, which becomes the max id
							// of the next page.
							twitter_since_id = tweet.getId();
							OnScrollEvent_twitter = true;
						}
					}
				}

				flag_loading = false;

				if (getActivity() != null) {
					adapter = new TwitterListViewAdapter(getActivity()
							.getApplicationContext(), oslist_twitter);
					lvlist.setAdapter(adapter);

					// Example: the end was reached at 100 rows, so selection 99 keeps the previous
					// last row in view with the new page below it.
					lvlist.setSelectionFromTop(totallistitemsCount_twitter - 1,
							0);

				}

				// An empty page shows "No result found" if the list has no rows at all, and "No
				// more results found" when earlier pages exist.
				if (tweets.size() == 0) {
					if (lvlist.getCount() == 0) {
						txtTwitterLabel.setVisibility(View.VISIBLE);
						txtTwitterLabel.setText("No result found for "
								+ TwitterSearchText);
					} else {
						txtTwitterLabel.setVisibility(View.VISIBLE);
						txtTwitterLabel
								.setText("No more results found for "
										+ TwitterSearchText);
					}
				}
			}

		}
	}

	
}
