/*
 * Acts as the app's launch screen. It starts several background lookups and then waits until four
 * flags say they are done before moving on. onCreate checks the connection and then runs, in
 * order, the Twitter account checks, the user record lookup (which starts the new-user call or the
 * version check), the selected-keyword check and the rating prompt. Each of these sets one of
 * userMasterStored, selectedKeywordChecked, ratingHandled or versionVerified, in AsyncTask
 * onPostExecute, in dialog handlers or directly. A one-second timer posts a check to the main
 * thread that opens the next screen once all four are true. If the server reports version status 2
 * with a message, the check shows a blocking dialog that sends the user to the store listing
 * instead.
 */
package com.example.sytetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.TwitterProfiles;
import com.example.sytetro.cursor.UserMaster;
import com.sytetro.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("SetJavaScriptEnabled") public class Home extends Activity {

	private CommonCls cls;
	DBHandler db;
	private WebView mWebView;

	/**
	 * Set in onCreate from ConnectionDetector; when false, none of the lookups run and the timer
	 * is not scheduled.
	 */
	boolean Internetconnection = true;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	/**
	 * Read from the package info in onCreate. It is sent to the server as CurrentVersion and
	 * passed to the app-used-count update.
	 */
	private int versionCode = 0;

	// Twitter
	static String TWITTER_CONSUMER_KEY = "";
	/**
	 * Both consumer values start empty and are filled from string resources in onCreate, before
	 * any VerifyCredentials task is started.
	 */
	static String TWITTER_CONSUMER_SECRET = "";

	/**
	 * Filled from string resources in onCreate. Both SOAP tasks build their request and transport
	 * from these fields, so they must be set before a task executes.
	 */
	String WEBSERVICE_NAMESPACE = "";
	String WEBSERVICE_URL = "";

	/**
	 * The four flags below are the timer's gate. Each is set true by its own path, and no code in
	 * this class sets any of them back to false.
	 */
	boolean userMasterStored = false;
	boolean selectedKeywordChecked = false;
	/**
	 * Static, so it keeps its value across Home instances in the same process. It is set true only
	 * when a selected keyword exists. True leads to TabActivity and false leads to newkeyword.
	 */
	static boolean IsRedirect = false;
	boolean ratingHandled = false;
	boolean versionVerified = false;
	/**
	 * Holds 2 only after a reply row has Status "2". Together with a non-empty message, it makes
	 * the timer show the update dialog.
	 */
	int versionVerifiedStatus = 0;
	String versionVerifiedMessage = "";

	/**
	 * onCreate sets this to true so the onResume that follows straight after does not repeat the
	 * lookups. onResume then clears it, so later resumes run them again.
	 */
	boolean OnCreateVisited = false;

	/**
	 * Tag names the XMLParser reads from the SOAP replies: each Table element is one row, with
	 * Status, EncryptedUserId and Message children.
	 */
	static final String KEY_TABLE = "Table";
	static final String KEY_STATUS = "Status";
	static final String KEY_ENCRYPTEDUSERID = "EncryptedUserId";
	static final String KEY_MESSAGE = "Message";

	// DOM element
	XMLParser parser = new XMLParser();

	private static final String APP_TITLE = "Konnect Social";// App Name
	private static final String APP_PNAME = "com.sytetro";// Package
																// Name

	private static final int DAYS_UNTIL_PROMPT = 0;//Min number of days
	/**
	 * With DAYS_UNTIL_PROMPT at 0, the added delay is 0 ms, so only the launch count matters. The
	 * rate dialog first appears on the 7th counted launch.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches

	private boolean mIsPaused = false;
	int strtimer = 0;
	/**
	 * Created on the main thread during field setup, so runnables posted to it run on the main
	 * thread. That is where the flags are written, dialogs are shown and activities are started.
	 */
	final Handler handler = new Handler();
	/**
	 * A non-daemon timer thread. It is scheduled in onCreate and cancelled when the check passes,
	 * when the version dialog is shown, when there is no connection, or in onDestroy.
	 */
	Timer timer = new Timer(false);

	/**
	 * Runs on the timer thread about once a second. It only posts to the handler, so all flag
	 * reads and UI work happen on the main thread.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {					
					// The timer is cancelled before the next screen starts, so a later tick cannot
					// start a second activity.
					if (userMasterStored && selectedKeywordChecked && ratingHandled && versionVerified) {
						timer.cancel();
						if (!IsRedirect) {
							Intent NKeyword = new Intent(Home.this,newkeyword.class);
							startActivity(NKeyword);
						} else {
							Intent Campaign = new Intent(Home.this,TabActivity.class);
							startActivity(Campaign);
						}
					} if (!versionVerified && versionVerifiedStatus == 2 && !versionVerifiedMessage.equals("")) {
						// Cancelled first so the dialog is built only once.
						timer.cancel();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Home.this);
						builder.setCancelable(false);
						builder.setTitle("Important!");
						builder.setMessage(versionVerifiedMessage);
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										// The OK button closes this screen, brings up the device
										// home screen, and then opens the store page for APP_PNAME
										// through a market: uri.
										finish();
										
										Intent startMain = new Intent(Intent.ACTION_MAIN);
										startMain.addCategory(Intent.CATEGORY_HOME);
										startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(startMain);
										
										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id="
																+ APP_PNAME)));
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Set before anything else so the onResume that always follows onCreate skips its own
		// lookups.
		OnCreateVisited = true;

		// Finishing straight away when started with the EXIT flag.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		} else {
			PackageInfo pInfo = null;
			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The version name is read but not used further; only versionCode is kept.
			String versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;

			cls = new CommonCls(getApplicationContext());

			// These strings are loaded here, before any task reads the fields in the background.
			WEBSERVICE_NAMESPACE = getString(R.string.WEBSERVICE_NAMESPACE);
			WEBSERVICE_URL = getString(R.string.WEBSERVICE_URL);
			TWITTER_CONSUMER_KEY = getString(R.string.TWITTER_CONSUMER_KEY);
			TWITTER_CONSUMER_SECRET = getString(R.string.TWITTER_CONSUMER_SECRET);
			
			cd = new ConnectionDetector(getApplicationContext());
			if (!cd.isConnectingToInternet()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle("No Internet");
				builder.setMessage("No Internet Connection Available. Do you want to try again?");
				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
								
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
							}
						});
				builder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

								Intent i = new Intent(Home.this, Home.class);
								startActivity(i);
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

				// With no connection none of the lookups run and the timer is never started, so its
				// thread is let go; YES starts a fresh Home, which repeats this check.
				timer.cancel();
				Internetconnection = false;
			} else {
				Internetconnection = true;
			}

			// The order matters: GetUserMaster may start WebService_GetNewUser or
			// WebService_AppVersion, and app_launched may show the rate dialog before the timer's
			// first check runs.
			if (Internetconnection) {
				GetTwitterProfilesandVerify();
				GetUserMaster();
				GetSelectedKeyword();
				app_launched(Home.this);
				// The first check runs after 1000 ms and then repeats every 1000 ms until the
				// timer is cancelled.
				timer.schedule(timerTask, 1000, 1000);
			}
		}
	}

	/**
	 * Returns a fixed HTML page with a single iframe player. Its width and height attributes are
	 * assembled from quoted string pieces as percentages.
	 */
	public String getHTML() {
		return "<html><head></head><body style=\"border: 0; padding: 0\">"
				+ "<iframe type=\"text/html\" class=\"youtube-player\" width= "
				+ "100%\"\""
				+ " height= "
				+ "95%\"\""
				+ " src=\"http://www.youtube.com/embed/Pis6Xab9vM4\" frameborder=\"0\"></iframe>"
				+ "</body></html>";
	}

	/**
	 * Later resumes rerun the user, keyword and rating steps, but not the Twitter checks. These
	 * steps do not test the connection again; that test happens only in onCreate.
	 */
	public void onResume() {
		if (!OnCreateVisited) {
			GetUserMaster();
			GetSelectedKeyword();
			app_launched(Home.this);
		} else {
			OnCreateVisited = false;
		}

		super.onResume();
	}

	// The timer's ticks would open the next screen, or the version dialog, from a screen that is
	// gone.
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	// Handling back key press: leaving to the home screen.
	public void onBackPressed() {
		finish();
		
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	/**
	 * Reads the first UserMaster row. If there is no row, or the row has an empty encrypted id, it
	 * asks the server for a new user. Otherwise it starts the version check and marks the user as
	 * stored. A null list from the db starts nothing, so userMasterStored stays false.
	 */
	private void GetUserMaster() {
		// Getting UserMaster record from local db.
		db = new DBHandler(getApplicationContext());
		ArrayList<UserMaster> usermaster_list = db.Get_UserMaster();
		if (usermaster_list != null) {
			if (usermaster_list.size() != 0) {
				// Saving Encrypted UserId in variable to pass in all API calls.
				String EncryptedUserId = usermaster_list.get(0)
						.getUserMasterEncryptedUserId().toString();

				int AppUsedCount = usermaster_list.get(0)
						.getUserMasterAppUsedCount();
				if (EncryptedUserId.equals("")) {
					// Calling webservice to get new users encrypted user id.
					WebService_GetNewUser GetNewUser = new WebService_GetNewUser();
					GetNewUser.execute();
				} else {
					// Webservice for getting app_version status from server.
					ArrayList<String> passing = new ArrayList<String>();
					passing.add(EncryptedUserId);
					// The list order is fixed: [0] id, [1] new use count, [2] version code. For
					// example, a stored AppUsedCount of 4 is sent as "5" and written back only
					// after the server replies.
					passing.add(String.valueOf(AppUsedCount + 1));
					passing.add(String.valueOf(versionCode));
					WebService_AppVersion GetAppVersion = new WebService_AppVersion();
					GetAppVersion.execute(passing);
					userMasterStored = true;
				}
			} else {
				// Calling webservice to get new users encrypted user id.
				WebService_GetNewUser GetNewUser = new WebService_GetNewUser();
				GetNewUser.execute();
			}
		}
	}

	/**
	 * Starts one VerifyCredentials task per stored profile. Each task gets [RecordId, TWUserId,
	 * token, token secret]; index 0 is used for deletion and indexes 2 and 3 for OAuth. None of
	 * the gate flags depend on these tasks.
	 */
	private void GetTwitterProfilesandVerify() {
		// Getting TwitterProfiles record from local db.
		db = new DBHandler(getApplicationContext());
		ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles();
		if (profile_list != null) {
			if (profile_list.size() != 0) {
				for (int i = 0; i < profile_list.size(); i++) {
					// Verifying credentials of each twitter account.
					ArrayList<String> passing = new ArrayList<String>();
					passing.add(String.valueOf(profile_list.get(i).RecordId));
					passing.add(profile_list.get(i).TWUserId.toString());
					passing.add(profile_list.get(i).TWToken);//Token
					passing.add(profile_list.get(i).TWTokenSecret);//TokenSecret
					VerifyCredentials verifyCredentials = new VerifyCredentials();
					verifyCredentials.execute(passing);
				}
			}
		}
	}

	/**
	 * Any selected keyword sets IsRedirect; an empty or null list leaves it as it was.
	 */
	private void GetSelectedKeyword() {
		try {
			db = new DBHandler(getApplicationContext());
			ArrayList<Keyword> keyword_selected = db.Get_SelectedKeyword();
			if (keyword_selected != null) {
				if (keyword_selected.size() != 0) {
					IsRedirect = true;
				}
			}
		} catch (Exception e) {
			Log.e("Selected keyword - Home", e.toString());
		}
		// This is set even after an exception, so a failed db read does not hold up the timer.
		selectedKeywordChecked = true;
	}

	// *****************************************************************************
	// User's app launch and rate dialog start.
	// *****************************************************************************
	public void app_launched(Context mContext) {
		// The "apprater" prefs hold dontshowagain, launch_count and date_firstlaunch. Once
		// dontshowagain is true, launches are no longer counted.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			ratingHandled = true;
		} else {
			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);

			// Get date of first launch
			Long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
			// A value of 0 means the first date is not yet recorded; the Later button resets it to
			// 0 on purpose.
			if (date_firstlaunch == 0) {
				date_firstlaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstlaunch);
			}

			// Wait at least n days before opening
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				if (System.currentTimeMillis() >= date_firstlaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					// ratingHandled is left false here; only the dialog's buttons can set it, so the
					// timer waits for an answer.
					showRateDialog(mContext, editor);
				} else {
					ratingHandled = true;
				}
			} else {
				ratingHandled = true;
			}

			// Saves the new count and date. The dialog buttons later commit their own changes
			// through the same editor.
			editor.commit();
		}
	}

	/**
	 * The dialog cannot be cancelled, so it stays until one of its three buttons is pressed. Each
	 * button writes through the editor passed in from app_launched.
	 */
	public void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("Rate " + APP_TITLE);
		builder.setMessage("If you enjoy using "
				+ APP_TITLE
				+ ", please take a moment to rate it. Thanks for your support!");
		// No: dontshowagain is stored, so app_launched stops counting on later launches.
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				ratingHandled = true;
				dialog.dismiss();
			}
		});
		// Yes: dontshowagain is stored and the store page for APP_PNAME is opened.
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + APP_PNAME)));
						dialog.dismiss();
					}
				});

		// Later: the count and first date are reset to 0, so the prompt returns after another 7
		// counted launches.
		builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (editor != null) {
					editor.putLong("date_firstlaunch", 0);
					editor.putLong("launch_count", 0);
					editor.commit();
				}
				ratingHandled = true;
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// *****************************************************************************
	// User's app launch and rate dialog end.
	// *****************************************************************************

	// *****************************************************************************
	// Show toast message via this method.
	// *****************************************************************************
	public void Show_Toast(String msg) {
		Toast.makeText(Home.this, msg, Toast.LENGTH_LONG).show();
	}

	// *****************************************************************************
	// Insert local user if server Encrypted userid not found.
	// *****************************************************************************
	private void InsertLocalUser() {
		// Hardcoding encrypted userid by default.
		final String ServerUserId = "5KDxTwgp85E=";

		db = new DBHandler(getApplicationContext());
		db.Insert_UserMater(ServerUserId);

		userMasterStored = true;

		// Webservice for getting app_version status from server.
		ArrayList<String> passing = new ArrayList<String>();
		passing.add(ServerUserId);
		// Sent as the use count; this is the first use for the new record.
		passing.add(String.valueOf(1));
		passing.add(String.valueOf(versionCode));
		WebService_AppVersion GetAppVersion = new WebService_AppVersion();
		GetAppVersion.execute(passing);

		GetSelectedKeyword();
	}

	// *****************************************************************************
	// Getting new users encrypted user id from server.
	// *****************************************************************************
	private class WebService_GetNewUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String res = "";

			// The property names added below must match the server method's parameter names.
			SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE,
					getString(R.string.WEBSERVICE_METHOD_NAME_GETNEWUSER));
			PropertyInfo strKSMPI = new PropertyInfo();
			strKSMPI.setName("strKSM");
			strKSMPI.setValue(getString(R.string.RANDOM_NUMBER));
			strKSMPI.setType(String.class);
			request.addProperty(strKSMPI);

			PropertyInfo sourcePI = new PropertyInfo();
			sourcePI.setName("Source");
			sourcePI.setValue("android");
			sourcePI.setType(String.class);
			request.addProperty(sourcePI);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// The ksoap2 dotNet flag sets how the request is encoded for a .NET-style SOAP
			// service.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					WEBSERVICE_URL);

			try {
				// The SOAP action is the namespace followed by the method name.
				String MethodUrl = getString(R.string.WEBSERVICE_NAMESPACE)
						+ getString(R.string.WEBSERVICE_METHOD_NAME_GETNEWUSER);
				androidHttpTransport.call(MethodUrl, envelope);
				// The reply is a single primitive string that carries an XML document, which
				// onPostExecute parses.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				res = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String response) {
			if (!response.equals("")) {
				String EncryptedUSerId = "";

				String xml = response;
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName(KEY_TABLE);

				// Only rows with Status "1" supply an id, and a later matching row overwrites an
				// earlier one. For example, rows with Status 0 and then Status 1 keep the id from
				// the second row.
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String Status = parser.getValue(e, KEY_STATUS);
					if (Status.equals("1")) {
						EncryptedUSerId = parser.getValue(e,
								KEY_ENCRYPTEDUSERID);
					}
				}

				if (!EncryptedUSerId.equals("")) {
					// Saving response to local db.
					try {
						db = new DBHandler(getApplicationContext());
						ArrayList<UserMaster> usermaster_list = db
								.Get_UserMaster();
						if (usermaster_list != null) {
							if (usermaster_list.size() != 0) {
								// Saving Encrypted UserId in variable to pass
								// in all API calls.
								String EncryptedUserId = usermaster_list.get(0)
										.getUserMasterEncryptedUserId()
										.toString();
								// A record that already has an id is left untouched and does not
								// set userMasterStored here.
								if (EncryptedUserId.equals("")) {
									// Updating New user encrypted user id in
									// UserMaster local db.
									db.Update_UserMaster(EncryptedUSerId);
									userMasterStored = true;
								}
							} else {
								// Inserting New user encrypted user id in
								// UserMaster local db.
								db.Insert_UserMater(EncryptedUSerId);
								userMasterStored = true;
							}
						} else {
							// Inserting New user encrypted user id in UserMaster
							// local db.
							db.Insert_UserMater(EncryptedUSerId);
							userMasterStored = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The db handle is closed whether or not the insert or update threw.
						db.close();
					}

					// Webservice for getting app_version status from server.
					ArrayList<String> passing = new ArrayList<String>();
					passing.add(EncryptedUSerId);
					passing.add(String.valueOf(1));
					passing.add(String.valueOf(versionCode));
					WebService_AppVersion GetAppVersion = new WebService_AppVersion();
					// Starts the version check with a use count of 1 for the newly obtained id.
					GetAppVersion.execute(passing);

					GetSelectedKeyword();
				}
			}
			// No user stored from the reply (no reply, or no Status 1 row with an id).
			if (!userMasterStored) {
				// InsertLocalUser sets userMasterStored itself and starts its own version check.
				InsertLocalUser();
			}
		}
	}

	// *****************************************************************************
	// Webservice for getting app_version status from server.
	// *****************************************************************************
	private class WebService_AppVersion extends
			AsyncTask<ArrayList<String>, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(ArrayList<String>... passing) {
			String res = "";

			SoapObject request = new SoapObject(WEBSERVICE_NAMESPACE,
					getString(R.string.WEBSERVICE_METHOD_NAME_APPVERSION));
			PropertyInfo userPI = new PropertyInfo();
			userPI.setName("User");
			userPI.setValue(passing[0].get(0).toString());
			userPI.setType(String.class);
			request.addProperty(userPI);

			PropertyInfo sourcePI = new PropertyInfo();
			sourcePI.setName("Source");
			sourcePI.setValue("android");
			sourcePI.setType(String.class);
			request.addProperty(sourcePI);

			PropertyInfo currentVersionPI = new PropertyInfo();
			currentVersionPI.setName("CurrentVersion");
			currentVersionPI.setValue(passing[0].get(2).toString());
			currentVersionPI.setType(String.class);
			request.addProperty(currentVersionPI);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					WEBSERVICE_URL);
			// Its own handler: the activity's db field belongs to the main thread.
			DBHandler db = new DBHandler(getApplicationContext());

			try {
				String MethodUrl = getString(R.string.WEBSERVICE_NAMESPACE)
						+ getString(R.string.WEBSERVICE_METHOD_NAME_APPVERSION);
				androidHttpTransport.call(MethodUrl, envelope);
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				res = response.toString();

				// Updating app used count in local db for this user
				db.Update_UserMaster_AppUsedCount(
						Integer.valueOf(passing[0].get(1).toString()),
						passing[0].get(2).toString());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

			return res;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String response) {
			// An empty string means the call threw in doInBackground.
			if (!response.equals("")) {
				String xml = response;
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName(KEY_TABLE);

				// Each row is checked on its own. A Status "2" row records the status and message
				// and leaves versionVerified as it is; any other status sets versionVerified to
				// true.
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String Status = parser.getValue(e, KEY_STATUS);
					if (Status.equals("2")) {
						versionVerifiedStatus = Integer.valueOf(parser.getValue(e, KEY_STATUS));
						versionVerifiedMessage = parser.getValue(e, KEY_MESSAGE);
					} else{
						versionVerified = true;
					}
				}
			} else {
				// No reply (the call failed): nothing asks for an update, so the start goes on.
				versionVerified = true;
			}
		}
	}
	
	/**
	 * Checks one stored account in the background. It builds a twitter4j client from the app's
	 * consumer key and secret plus the account's stored access token and secret. A
	 * TwitterException is caught and leaves the user null.
	 */
	private class VerifyCredentials extends AsyncTask<ArrayList<String>, String, User>{ 
		// This account's own client; onPostExecute hands it to GetTwitterUserDetails.
		Twitter twitter;
		     
       @Override
       protected void onPreExecute() {
              super.onPreExecute();
       }
     
       @Override
       protected User doInBackground(ArrayList<String>... passing) {
       			User user = null;
       			try {
			        ConfigurationBuilder builder = new ConfigurationBuilder();
			        builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			        builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
			        builder.setOAuthAccessToken(passing[0].get(2).toString());
			        builder.setOAuthAccessTokenSecret(passing[0].get(3).toString());
			        Configuration configuration = builder.build();
			         
			        TwitterFactory factory = new TwitterFactory(configuration);
			        // Each account is checked, and its details read, with its own client.
			        twitter = factory.getInstance();			            
			        user = twitter.verifyCredentials();
			        
			        // When no user comes back, the stored profile is deleted by its RecordId,
			        // taken from index 0.
			        if(user == null){
			            try {
			        		db.Delete_TwitterProfile(Integer.valueOf(passing[0].get(0).toString()));
			        	} catch (Exception e) {
			        		Log.e("Delete Profile OnVerify failed", e.toString());
			        	}
			        	db.close();
				}
       			} catch (TwitterException e) {
       				e.printStackTrace();
       			}
       			return user;  
       }
       
       @Override
       protected void onPostExecute(User user) {
           // Only accounts that passed the check get their details refreshed, by the user's
           // numeric id.
           if(user != null){
				ArrayList<Long> passing = new ArrayList<Long>();
				passing.add(user.getId());
				GetTwitterUserDetails GetTwitterUserDetails = new GetTwitterUserDetails();
				GetTwitterUserDetails.twitter = twitter;
				GetTwitterUserDetails.execute(passing);
		   }
       }
	}
	
	/**
	 * The twitter field must be set before execute; VerifyCredentials.onPostExecute does this with
	 * the client that passed the check. An exception leaves the user null, and nothing is written.
	 */
	private class GetTwitterUserDetails extends AsyncTask<ArrayList<Long>, String, User>{ 
		Twitter twitter;
	     
       @Override
       protected void onPreExecute() {
              super.onPreExecute();
       }
     
       @Override
       protected User doInBackground(ArrayList<Long>... passing) {
       			User user = null;
       			
       			try {
					user= twitter.showUser(Long.valueOf(passing[0].get(0).toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
       			       			
       			return user;  
       }
       
       @Override
       protected void onPostExecute(User user) {
          if(user != null){
		        db = new DBHandler(getApplicationContext());
		        try {
			        // Writes the fetched user's fields to the profile row matched by the user id.
			        // The creation date is stored as its toString text.
			        db.Update_TwitterProfiles(user.getId(), user.getName(), user.getLocation(), user.getDescription(), user.isProtected(), user.getFollowersCount(), user.getFriendsCount(), user.getListedCount(), user.getCreatedAt().toString(), user.getFavouritesCount(), user.isVerified(), user.getStatusesCount(), user.getProfileImageURL());
				} catch (Exception e) {
					Log.e("Update Twitter Profile", e.toString());
				}
          }
       }
	}
}
