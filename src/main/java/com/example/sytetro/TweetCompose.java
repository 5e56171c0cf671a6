/*
 * Lets the user write one message and send it, at once or at a chosen time, to each checked social
 * profile stored in the local database. LoadSocialProfiles fills the profile list from the
 * Twitter, LinkedIn and Facebook tables, checks a default row and sets the character budget. Row
 * clicks and CheckTW then keep that budget at 140 or 700, less 23 when a picture is attached, and
 * SetKeywordLabel shows the remaining count and enables or disables submit. The schedule dialog
 * and its two picker fragments share currentDate, currentTime, strTime and strScheduleDate with
 * the activity. On submit, each checked row is routed by its media id to ScheduleTweet,
 * ScheduleLinkedIn or ScheduleFacebook, which hand Webservices an ordered field list with a Base64
 * picture and a GMT schedule time.
 */
package com.example.sytetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.appliaction.SocialProfileModel;
import com.example.sytetro.cursor.FacebookProfiles;
import com.example.sytetro.cursor.LinkedInProfiles;
import com.example.sytetro.cursor.TwitterProfiles;
import com.example.sytetro.cursor.UserMaster;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.schema.VisibilityType;
import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Keeps all compose state in instance fields that the listeners, the AsyncTasks and the static
 * picker fragments read and write. The fragments reach those fields through getActivity(), so they
 * work only while attached to a TweetCompose.
 */
public class TweetCompose extends Activity {

	/**
	 * Each method or task that reads the database stores a fresh DBHandler here and closes it in
	 * its finally block.
	 */
	DBHandler db;
	private CommonCls cls;
	private Webservices ws;
	private static Twitter twitter;
	/**
	 * Request code for the gallery pick; onActivityResult acts only on results that carry it.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private ConnectionDetector cd;
	boolean Internetconnection = true;
	AlertDialogManager alert = new AlertDialogManager();
	ProgressDialog pDialog;

	/**
	 * Filled from string resources in onCreate and empty until then; static so the inner tasks
	 * read the same values.
	 */
	static String TWITTER_CONSUMER_KEY = "";
	static String TWITTER_CONSUMER_SECRET = "";
	static String TWIT_PIC_API_KEY = "";

	TextView tvDatePicker;
	TextView tvTimePicker;
	Button btnSchedule;
	/**
	 * Date label in the "EEE d-MMM-yyyy" pattern; shown in the schedule dialog and parsed by the
	 * date picker.
	 */
	String currentDate = null;
	/**
	 * Twelve-hour time label such as "2:40 PM"; the time picker parses it back into its hour and
	 * minute.
	 */
	String currentTime = null;
	/**
	 * Set by the Schedule button and passed on as 1 or 0 to the Schedule methods. It is cleared by
	 * Cancel, by a rejected time and after each send.
	 */
	boolean IsSchedule = false;
	boolean IsPicture = false;
	/**
	 * currentDate, a space and strTime, in the form GetScheduleDateIST parses; the Schedule
	 * methods convert it to GMT.
	 */
	String strScheduleDate = null;
	int count = 1;
	/**
	 * Twenty-four-hour time without zero padding, so 9:05 is held as "9:5". The schedule that is
	 * checked and sent is built from this value, not from currentTime.
	 */
	String strTime = "";
	/**
	 * File path of the attached picture, or empty when none; SetKeywordLabel and CheckTW branch on
	 * it being empty.
	 */
	String picturePath = "";

	/**
	 * Access token pair of the default Twitter row, saved by LoadSocialProfiles and used by
	 * GetTwitPicUrl for the upload.
	 */
	String Token_for_Twit_pic = "";
	String Token_secret_for_Twit_pic = "";

	Uri selectedImage = null;
	File finalFile;
	// ----------- Declaration -----------//
	LinearLayout llprogressbar;
	ImageView imgProfileImage;
	TextView txtUsername;
	TextView txtScreenname;
	EditText edtTweet;
	ImageButton imgTweet;
	TextView txtTweetCount;

	/**
	 * Character budget for the message: 140 or 700, less 23 while a picture is attached.
	 * SetKeywordLabel subtracts the text length from it.
	 */
	int TweetCount = 140;
	Button btnAddMoreAccounts;
	ListView lvProfiles_List;
	// ----------- Custom adapter ----------//
	private TweetCompose_ListViewAdapter adapter;

	ImageButton imgCalendar;
	ImageButton imgGalleryPicture;
	ImageView imgSelectedImage;

	Button btnAddMoreProfiles;
	RelativeLayout rl;
	RelativeLayout rl_main;

	/**
	 * Id of the row checked by default. It comes from the intent extra, or LoadSocialProfiles
	 * picks it when empty, and it is compared with the UserId of rows from all three networks.
	 */
	String TwUserId = null;
	String UserName = null;
	String ScreenName = null;
	String ProfileImage = null;
	String TwitterToken = null;
	String TwitterTokenSecret = null;

	/**
	 * Snapshot of the text taken on submit; the Schedule methods and the post tasks read it, not
	 * the EditText, which is cleared after sending.
	 */
	String strTempTweetText = "";
	/**
	 * Last link that GetTwitPicUrl appended to the text; "Remove" strips this exact string from
	 * it.
	 */
	String strUrl = "";
	/**
	 * Holds the Base64 text of the attached picture as PNG, not a path. It is sent as
	 * ScheduledImage, and an empty string means no picture.
	 */
	String strTempImagePath = "";

	// -------------- Social Profile media -----------//

	static String SOCIALPROFILEMEDIATWITTER;
	/**
	 * Media ids read from resources; LoadSocialProfiles stamps them on each row, and submit
	 * compares each row's media with them.
	 */
	static String SOCIALPROFILEMEDIALINKEDIN;
	static String SOCIALPROFILEMEDIAFACEBOOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_tweet);

		ws = new Webservices(getApplicationContext());

		// The static keys are loaded here, before any task can build a client from them.
		TWITTER_CONSUMER_KEY = getString(R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getString(R.string.TWITTER_CONSUMER_SECRET);
		TWIT_PIC_API_KEY = getString(R.string.TWIT_PIC_API_KEY);
		
		// Loaded before LoadSocialProfiles runs below, because it copies these ids into each row's
		// SocialProfileMedia.
		SOCIALPROFILEMEDIATWITTER = getString(R.string.social_profile_master_twitter);
		SOCIALPROFILEMEDIALINKEDIN = getString(R.string.social_profile_master_linkedin);
		SOCIALPROFILEMEDIAFACEBOOK = getString(R.string.social_profile_master_facebook);

		llprogressbar = (LinearLayout) findViewById(R.id.twitter_tweet_progressbar);

		rl = (RelativeLayout) findViewById(R.id.twitter_tweet_layout);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		imgProfileImage = (ImageView) findViewById(R.id.twitter_tweet_profile_image);
		txtUsername = (TextView) findViewById(R.id.twitter_tweet_name);
		txtScreenname = (TextView) findViewById(R.id.twitter_tweet_screenname);
		edtTweet = (EditText) findViewById(R.id.twitter_tweet_text);
		imgTweet = (ImageButton) findViewById(R.id.twitter_tweet_submit);
		txtTweetCount = (TextView) findViewById(R.id.twitter_tweet_count);
		btnAddMoreAccounts = (Button) findViewById(R.id.twitter_tweet_btnadd_more);
		lvProfiles_List = (ListView) findViewById(R.id.twitter_tweet_profile_list);
		imgCalendar = (ImageButton) findViewById(R.id.twitter_tweet_calendar);
		imgGalleryPicture = (ImageButton) findViewById(R.id.twitter_tweet_picture);
		imgSelectedImage = (ImageView) findViewById(R.id.twitter_tweet_selected_picture);
		btnAddMoreProfiles = (Button) findViewById(R.id.social_profile_list_addprofiles);

		// Checked once at start. When offline, an alert is shown, no profiles are loaded and
		// TwUserId stays null, but the listeners below are still attached.
		cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(TweetCompose.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
			Internetconnection = false;
		} else {
			Internetconnection = true;
		}
		if (Internetconnection) {
			// getExtras() must not be null here. An empty extra makes LoadSocialProfiles choose
			// the default row itself.
			TwUserId = getIntent().getExtras().getString("TwitterUserId");
			DefaultScheduleDateTime();

			// LoadSocialProfiles sets TweetCount before SetKeywordLabel shows the remaining count.
			LoadSocialProfiles();
			SetKeywordLabel();

		}
		// ------------------- Validate Tweet ---------------//
		edtTweet.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Recounts after every edit, so the label and the submit button follow the text
				// length.
				SetKeywordLabel();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// ------------------- Tweet Compose -----------------//
		imgTweet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llprogressbar.setVisibility(View.VISIBLE);
				llprogressbar.bringToFront();
				// Text of spaces only counts as empty and gets the "Enter text" toast.
				if (!isEmpty(edtTweet)) {
					strTempTweetText = edtTweet.getText().toString();

					boolean IsOneSelected = false;
					// Each row's model holds its check (the row click below keeps it), so rows
					// scrolled out of view are posted to as well.
					for (int i = 0; i < lvProfiles_List.getCount(); i++) {
						try {
							SocialProfileModel profile = (SocialProfileModel) lvProfiles_List
									.getItemAtPosition(i);

							// IsPrimary doubles as the row's checked state: it is set by
							// LoadSocialProfiles and toggled by the row click.
							if (profile.IsPrimary) {
								IsOneSelected = true;
								
							      // The media of each row is compared with the media ids loaded
							      // from resources, to pick the network the message is posted to.
							      if(profile.SocialProfileMedia.equals(SOCIALPROFILEMEDIATWITTER))
							      {
								// The flag is turned into 1 or 0; with 1 the Schedule method reads
								// strScheduleDate, with 0 it sends an empty schedule time.
								ScheduleTweet(profile.UserId,
										(IsSchedule) ? 1 : 0);
							      }
							      else
							    	  if(profile.SocialProfileMedia.equals(SOCIALPROFILEMEDIALINKEDIN))
								      {
							    		  ScheduleLinkedIn(profile.UserId,
													(IsSchedule) ? 1 : 0);  
								      }
							    	  else
								    	  if(profile.SocialProfileMedia.equals(SOCIALPROFILEMEDIAFACEBOOK))
										      {
								    		  ScheduleFacebook(profile.UserId,
															(IsSchedule) ? 1 : 0); 
										      }
							}
						} catch (Exception e) {
							// A failure on one row is logged and the loop goes on to the next row.
							Log.e("Chechbox - ComposeTweetActivity",
									e.toString());
						}
					}
					// When no row is checked nothing is sent and the text and picture are kept, so
					// the user can pick a profile and submit again.
					if (!IsOneSelected) {
						Show_Toast("Please select profile(s) to send message");
					} else {
						// After a send, the text, picture, icons and budget return to their
						// starting state.
						edtTweet.setText("");
						// Default calendar image
						imgCalendar
								.setBackgroundResource(R.drawable.calendar);
						// Default picture
						imgGalleryPicture
								.setBackgroundResource(R.drawable.camera);
						// Default image to submit image
						imgTweet.setBackgroundResource(R.drawable.submit);
						// Submit image is enabled if disabled
						imgTweet.setEnabled(true);

						picturePath = "";
						strTempImagePath = "";

						imgSelectedImage.setVisibility(View.GONE);

						// ---------------- Reset schedule datetime---------------//
						IsSchedule = false;
						strScheduleDate = null;
						// New default schedule time; LoadSocialProfiles then rechecks the default
						// row and resets the budget, and SetKeywordLabel shows it for the empty
						// text.
						DefaultScheduleDateTime();
						LoadSocialProfiles();
						SetKeywordLabel();
					}

				} else {
					Show_Toast("Enter text");
				}
				llprogressbar.setVisibility(View.GONE);
			}
		});
		// ----------------------------------------//

		btnAddMoreProfiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SocialProfileList with Action "Add" so that more accounts can be linked.
				Intent intent = new Intent(getApplicationContext(),
						SocialProfileList.class);
				// Create a new Bundle and add initial data
				Bundle bundle = new Bundle();
				bundle.putString("Action", "Add");

				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// ---------------- Calendar ----------------//
		imgCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Defaults are refreshed only when no schedule is set, so reopening the dialog
				// after scheduling shows the chosen date and time.
				if(!IsSchedule)
				{
					DefaultScheduleDateTime();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TweetCompose.this);
				builder.setTitle("Schedule");
				View view = getLayoutInflater().inflate(
						R.layout.schedule_tweeet_screen, null);

				// These fields point at the labels of the dialog now open; the picker fragments
				// write to them and test them for null.
				tvDatePicker = (TextView) view
						.findViewById(R.id.schedule_tweet_screen_date);
				tvTimePicker = (TextView) view
						.findViewById(R.id.schedule_tweet_screen_time);

				tvDatePicker.setText(currentDate);
				tvTimePicker.setText(currentTime);

				tvDatePicker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogFragment newFragment = new DatePickerFragment();
						newFragment.show(getFragmentManager(), "datePicker");
					}
				});

				tvTimePicker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogFragment newFragment = new TimePickerFragment();
						newFragment.show(getFragmentManager(), "timePicker");
					}
				});
				builder.setView(view);
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel drops any schedule and brings back the default time and
								// the plain calendar icon.
								IsSchedule = false;
								strScheduleDate = null;	
								DefaultScheduleDateTime();
								dialog.dismiss();
								imgCalendar
								.setBackgroundResource(R.drawable.calendar);
							}
						});
				builder.setPositiveButton("Schedule",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Set before validation and cleared again below if the chosen time
								// is rejected.
								IsSchedule = true;
								if(currentTime.indexOf("PM") !=-1)
								{
									String strhour = "";
									String[] currenttime_array = currentTime
											.split(":");
									
									for (int i = 0; i < currenttime_array.length; i++) {
										strhour = currenttime_array[0]
												.trim();
									}
									if(strhour.equals("12"))
									{
										
									}
									else
									{
										int hour = Integer.valueOf(strhour) + 12; //if pm, add 12 hrs
										String NewcurrentTime;
										
										if(strhour.length() == 1)
										{
											NewcurrentTime = currentTime
													.replace(currentTime.substring(0,1), String.valueOf(hour));
										}
										else
										{
											NewcurrentTime = currentTime
													.replace(currentTime.substring(0,2), String.valueOf(hour));
										}
										
										strScheduleDate = currentDate
												+ " " + NewcurrentTime.replace(" PM", "");
									}
							
								}
								else
								{
									strScheduleDate = currentDate + " "
											+ currentTime.replace(" AM", "");
								}
								
								
								// Now plus 8 minutes is the earliest time accepted.
								// DefaultScheduleDateTime proposes now plus 10, so an untouched
								// default passes.
								Calendar c = Calendar.getInstance();
								c.add(Calendar.MINUTE, 8);
								Date current = c.getTime();

								// The value compared and later sent is built from strTime, for
								// example the date label followed by " 14:40".
								strScheduleDate = currentDate
										+ " " + strTime;
							
								Date selected = GetScheduleDateIST(strScheduleDate);
								// An earlier time gives a toast, clears the schedule and restores
								// the icon; a later one keeps IsSchedule and shows the coloured
								// icon.
								if (selected.compareTo(current) < 0) {
									
									Show_Toast("Not allowed");
									IsSchedule = false;
									imgCalendar
									.setBackgroundResource(R.drawable.calendar);
									
								} else {
									
									imgCalendar
											.setBackgroundResource(R.drawable.calendar_color);
								}
								

								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				// Read after show(), because AlertDialog returns its buttons only once the dialog
				// is created. The picker fragments enable and disable this button.
				btnSchedule = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			}
		});
		// -----------------------------------------//
		imgGalleryPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Gallery pick of one image; the result comes back in onActivityResult with
				// RESULT_LOAD_IMAGE.
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);

			}
		});

		// ----------------- Remove picture ------------------//
		imgSelectedImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TweetCompose.this);
				builder.setTitle("Remove picture");
				builder.setNegativeButton("Keep",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				builder.setPositiveButton("Remove",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// ---Remove short url from text
								edtTweet.setText(edtTweet.getText().toString()
										.replace(strUrl, ""));
								// ---Move cursor to end in edittext
								edtTweet.setSelection(edtTweet.getText()
										.length());
								picturePath = "";
								strTempImagePath = "";
								// Gives back the 23 characters the picture took. With picturePath
								// now empty, SetKeywordLabel re-enables the camera and hides the
								// thumbnail.
								TweetCount = TweetCount + 23;
								SetKeywordLabel();
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// ------------ Profile List ----------------------//
		lvProfiles_List
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// arg1 is the tapped row view and arg2 its position; the model is taken
						// from the adapter and the checkbox from the row view.
						SocialProfileModel itemAtPosition = (SocialProfileModel) arg0
								.getItemAtPosition(arg2);

						CheckBox chk = (CheckBox) arg1
								.findViewById(R.id.tweet_compose_chk);
						if (chk.isChecked()) {
							chk.setChecked(false);
						} else {
							chk.setChecked(true);
						}
						// The model keeps the check, for the send and for the row the adapter
						// makes again after a scroll, which starts checked when IsPrimary is set.
						itemAtPosition.IsPrimary = chk.isChecked();

						// Recomputes the budget from all checked rows, since checking or
						// unchecking a row can switch it between 140 and 700.
						CheckTW();

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared before the result is checked, so a cancelled pick also leaves picturePath empty.
		picturePath = "";
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The MediaStore DATA column gives the file path behind the picked content Uri.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			picturePath = cursor.getString(columnIndex);
			cursor.close();

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The thumbnail is 40 dp square, converted to pixels for this screen by getDPI.
			int bitmapWidth = getDPI(40, metrics); // in pixel for px
			int bitmapHeight = getDPI(40, metrics);

			Bitmap bmImag = BitmapFactory.decodeFile(picturePath);

			// A pick with no local file, or one that is no picture, decodes to null. The limit is
			// on the file on disk, not on its decoded pixels.
			if (bmImag == null)
			{
				Show_Toast("The picture could not be read");
				picturePath = "";
			}
			else if(new File(picturePath).length() > 3000000)
			{
				Show_Toast("The file you selected is greater than the 3MB limit");
				picturePath = "";
			}
			else
			{
			    // Scaled copy used only for the thumbnail view.
			    Bitmap resized = Bitmap.createScaledBitmap(bmImag, bitmapWidth,
					bitmapHeight, true);
		
			imgSelectedImage.setImageBitmap(resized);

			// Decoded again at full size; this bitmap, not the thumbnail, is what gets sent.
			Bitmap bitmaptosend = BitmapFactory.decodeFile(picturePath);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the output; the
			// bytes then become Base64 text.
			bitmaptosend.compress(Bitmap.CompressFormat.PNG, 100, baos);
			String strBase64 = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
			strTempImagePath = strBase64;

				
			// The attached picture takes 23 characters from the budget, for example 140 becomes
			// 117.
			TweetCount = TweetCount - 23;
			SetKeywordLabel();
			}
		}
	}

	/**
	 * Converts a size in dp to pixels against the 160 dpi baseline. At 480 dpi, 40 gives
	 * 40*480/160 = 120; integer division truncates, so at 213 dpi 40 gives 53.
	 */
	public static int getDPI(int size, DisplayMetrics metrics) {
		return size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	// ------------ Default schedule date time --------------//
	private void DefaultScheduleDateTime() {

		// Get minutes plus 10 minutes
		Calendar c = Calendar.getInstance();
		// The proposed schedule is 10 minutes ahead, which passes the 8 minute check used later.
		c.add(Calendar.MINUTE, 10);
		// Hour and minute are written unpadded, so 9:05 becomes "9:5".
		strTime = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":"
				+ String.valueOf(c.get(Calendar.MINUTE));

		// The date label is taken from the same shifted calendar, so near midnight it can already
		// show the next day.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE d-MMM-yyyy");

		currentDate = sdf.format(c.getTime());

		// Get and show current time
		SimpleDateFormat sdtf = new SimpleDateFormat("HH:mm a");
		// The "HH" pattern gives 24-hour digits next to the marker, for example "14:40 PM".
		currentTime = sdtf.format(c.getTime());

		// A PM time other than 12 has 12 hours taken off and is formatted again. "14:40 PM" first
		// becomes "02:40 AM", and the marker is then put back to give "02:40 PM".
		if (currentTime.indexOf("PM") != -1) {

			if (!currentTime.substring(0, 2).equals("12"))
				c.add(Calendar.HOUR, -12);

			currentTime = sdtf.format(c.getTime());
			// Only the text changes: currentDate was formatted before the hours were taken off, so
			// it keeps the right day.
			currentTime = currentTime.replace("AM", "PM");

		}
	}

	// --------------- Actionbar icon advertise and page load
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			// The home icon opens the ad_link string resource in a view intent instead of
			// navigating back.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.ad_link)));
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Remaining count is TweetCount minus the text length. With a budget of 117 and 100 characters
	 * it shows 17; with 120 characters it shows -3 in the first colour and submit is disabled.
	 */
	private void SetKeywordLabel() {
		// --- Character set color
		if (TweetCount - edtTweet.length() < 0) {
			txtTweetCount.setTextColor(Color.parseColor("#D64A3A"));
		} else {
			txtTweetCount.setTextColor(Color.parseColor("#040404"));
		}
		txtTweetCount.setText(String.valueOf(TweetCount - edtTweet.length()));

		// ---Disable submit button if text exceeds limit
		if ((TweetCount) < edtTweet.length()) {
			// Disabled only when the text is longer than the budget; a text exactly at the budget
			// can still be sent.
			imgTweet.setEnabled(false);
			imgTweet.setBackgroundResource(R.drawable.submit_disable);

		} else {
			imgTweet.setEnabled(true);
			imgTweet.setBackgroundResource(R.drawable.submit);

		}

		// ---Disable picture button and show picture if picture is added
		if (!picturePath.equals("")) {
			// The camera stays disabled while a picture is attached, so at most one picture goes
			// with a message.
			imgGalleryPicture.setEnabled(false);
			imgGalleryPicture.setBackgroundResource(R.drawable.camera_color);
			imgSelectedImage.setVisibility(View.VISIBLE);

		} else {
			imgGalleryPicture.setEnabled(true);
			imgGalleryPicture.setBackgroundResource(R.drawable.camera);
			imgSelectedImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends one Twitter row's message to the web service by its TWUserId. It looks up the stored
	 * tokens and the user's encrypted id, then builds the positional field list. If no row
	 * matches, nothing is sent and no toast appears.
	 */
	private void ScheduleTweet(String TwUserId, int IsScheduled) {

		db = new DBHandler(getApplicationContext());
		try {

			ArrayList<TwitterProfiles> profile_list = db
					.Get_TwitterProfiles_byId(TwUserId);
			// An empty lookup skips the call silently, so the submit loop gets no sign that this
			// row was not sent.
			if (profile_list == null || profile_list.size() == 0) {

			} else {

				String EncryptedUserId = "";
				db = new DBHandler(getApplicationContext());
				try {
					// The first UserMaster row supplies the encrypted user id; if the table is
					// empty or the read fails, an empty string is sent.
					ArrayList<UserMaster> usermaster_list = db.Get_UserMaster();
					if (usermaster_list == null
							|| usermaster_list.size() == 0) {

					} else {
						EncryptedUserId = usermaster_list.get(0)
								.getUserMasterEncryptedUserId().toString();
					}
				} catch (Exception e) {
					Log.e("Existing user master list - Tweet comose",
							e.toString());
				}

				// The web service reads the values by position, so the order of these eleven
				// entries must stay as in the trailing comments.
				ArrayList<String> passing = new ArrayList<String>();

				passing.add(EncryptedUserId);
				passing.add(String.valueOf(profile_list.get(0).TWUserId)); // SocialAccountId
				passing.add(SOCIALPROFILEMEDIATWITTER); // SocialProfileMediaId
				passing.add(profile_list.get(0).ScreenName); // ProfileUserName
				passing.add(profile_list.get(0).TWToken); // Token
				passing.add(profile_list.get(0).TWTokenSecret); // TokenSecret
				passing.add(""); // Verifier
				passing.add(strTempTweetText); // ScheduledMessage
				passing.add(strTempImagePath); // ScheduledImage
				// CreatedDate is the current moment in the device's time zone, in the same pattern
				// as the schedule.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"d MMM yyyy HH:mm:ss.SSS");

				String ScheduleTweetDate = null;
				// When not scheduled, an empty ScheduleDateTime is sent.
				if (IsScheduled == 1) {
					if (strScheduleDate != null || !strScheduleDate.equals("")) {
						// The local schedule text is parsed and written in GMT; on a device at
						// GMT+5:30, 18:30 is sent as 13:00:00.000 on the same day.
						ScheduleTweetDate = GetScheduleGMT(GetScheduleDateIST(strScheduleDate));
					}
				} else {
					ScheduleTweetDate = "";
				}

				passing.add(ScheduleTweetDate); // ScheduleDateTime
				passing.add(sdf.format(c.getTime())); // CreatedDate

				// The toast below shows once this call returns without throwing; any exception
				// skips it and is only logged.
				ws.WebService_ScheduledMessages(passing);

				Show_Toast("Posted to Twitter");
			}
		} catch (Exception e) {

			Log.e("Existing profile list - SocialProfiles", e.toString());
		} finally {
			// Runs on every path, including the empty lookup, so the handler held in db is closed.
			db.close();
		}

	}

	/**
	 * LinkedIn version of ScheduleTweet: the same eleven fields, with the row's first and last
	 * name as the profile name and its stored Verifier.
	 */
	private void ScheduleLinkedIn(String ProfileId, int IsScheduled) {

		db = new DBHandler(getApplicationContext());
		try {

			ArrayList<LinkedInProfiles> li_profile_list = db
					.Get_LinkedInProfiles_byId(ProfileId);
			
			if (li_profile_list == null || li_profile_list.size() == 0) {

			} else {

				String EncryptedUserId = "";
				db = new DBHandler(getApplicationContext());
				try {
					ArrayList<UserMaster> usermaster_list = db.Get_UserMaster();
					if (usermaster_list == null
							|| usermaster_list.size() == 0) {

					} else {
						EncryptedUserId = usermaster_list.get(0)
								.getUserMasterEncryptedUserId().toString();
					}
				} catch (Exception e) {
					Log.e("Existing user master list - LI compose",
							e.toString());
				}

				ArrayList<String> passing = new ArrayList<String>();

				passing.add(EncryptedUserId);
				passing.add(String.valueOf(li_profile_list.get(0).ProfileId)); // SocialAccountId
				passing.add(SOCIALPROFILEMEDIALINKEDIN); // SocialProfileMediaId
				passing.add(li_profile_list.get(0).FirstName + " "
						+ li_profile_list.get(0).LastName); // ProfileUserName
				passing.add(li_profile_list.get(0).Token); // Token
				passing.add(li_profile_list.get(0).TokenSecret); // TokenSecret
				passing.add(li_profile_list.get(0).Verifier); // Verifier
				passing.add(strTempTweetText); // ScheduledMessage
				passing.add(strTempImagePath); // ScheduledImage
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"d MMM yyyy HH:mm:ss.SSS");

				String ScheduleTweetDate = null;
				if (IsScheduled == 1) {
					if (strScheduleDate != null || !strScheduleDate.equals("")) {
						ScheduleTweetDate = GetScheduleGMT(GetScheduleDateIST(strScheduleDate));
					}
				} else {
					ScheduleTweetDate = "";
				}

				passing.add(ScheduleTweetDate); // ScheduleDateTime
				passing.add(sdf.format(c.getTime())); // CreatedDate

				ws.WebService_ScheduledMessages(passing);

				Show_Toast("Posted to Linked In");
				
			}
		} catch (Exception e) {

			Log.e("Existing profile list - SocialProfiles", e.toString());
		} finally {
			db.close();
		}

	}

	/**
	 * Facebook version of ScheduleTweet: the same eleven fields, with the row's UserName and an
	 * empty Verifier.
	 */
	private void ScheduleFacebook(String FBUserId, int IsScheduled) {

		db = new DBHandler(getApplicationContext());
		try {

			ArrayList<FacebookProfiles> fb_profile_list = db
					.Get_FacebookProfiles_byId(FBUserId);
			
			if (fb_profile_list == null || fb_profile_list.size() == 0) {

			} else {

				String EncryptedUserId = "";
				db = new DBHandler(getApplicationContext());
				try {
					ArrayList<UserMaster> usermaster_list = db.Get_UserMaster();
					if (usermaster_list == null
							|| usermaster_list.size() == 0) {

					} else {
						EncryptedUserId = usermaster_list.get(0)
								.getUserMasterEncryptedUserId().toString();
					}
				} catch (Exception e) {
					Log.e("Existing user master list - FB compose",
							e.toString());
				}

				ArrayList<String> passing = new ArrayList<String>();

				passing.add(EncryptedUserId);
				passing.add(String.valueOf(fb_profile_list.get(0).UserId)); // SocialAccountId
				passing.add(SOCIALPROFILEMEDIAFACEBOOK); // SocialProfileMediaId
				passing.add(fb_profile_list.get(0).UserName); // ProfileUserName
				passing.add(fb_profile_list.get(0).Token); // Token
				passing.add(fb_profile_list.get(0).TokenSecret); // TokenSecret
				passing.add(""); // Verifier
				passing.add(strTempTweetText); // ScheduledMessage
				passing.add(strTempImagePath); // ScheduledImage
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"d MMM yyyy HH:mm:ss.SSS");

				String ScheduleTweetDate = null;
				if (IsScheduled == 1) {
					if (strScheduleDate != null || !strScheduleDate.equals("")) {
						ScheduleTweetDate = GetScheduleGMT(GetScheduleDateIST(strScheduleDate));
					}
				} else {
					ScheduleTweetDate = "";
				}

				passing.add(ScheduleTweetDate); // ScheduleDateTime
				passing.add(sdf.format(c.getTime())); // CreatedDate

				ws.WebService_ScheduledMessages(passing);

				Show_Toast("Posted to Facebook");
			}
		} catch (Exception e) {

			Log.e("Existing profile list - SocialProfiles", e.toString());
		} finally {
			db.close();
		}

	}

	/**
	 * Same pattern as CreatedDate, but fixed to GMT so the service gets a time independent of the
	 * device's zone.
	 */
	private String GetScheduleGMT(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm:ss.SSS");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);

	}

	/**
	 * Parses "date label, space, H:m" in the device's default time zone. It returns null when the
	 * text does not match the pattern.
	 */
	private Date GetScheduleDateIST(String strDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm");
		Date date = null;
		try {
			date = dateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// -------------LinkedIn share call ---------------//
	private class ComposeLinkedInPost extends AsyncTask<ArrayList<String>, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}

		/**
		 * Posts a share through the LinkedIn API client for the profile whose id is the first
		 * entry of the list passed to execute.
		 */
		@Override
		protected Boolean doInBackground(ArrayList<String>... passing) {

			Boolean IsStatusOk = false;

			db = new DBHandler(getApplicationContext());
			try {

				// passing[0].get(0) is the profile id; the message itself comes from
				// strTempTweetText.
				ArrayList<LinkedInProfiles> li_profile_list = db
						.Get_LinkedInProfiles_byId(passing[0].get(0).toString());
				if (li_profile_list == null || li_profile_list.size() == 0) {

				} else {

					try {
						LinkedInApiClientFactory factory = LinkedInApiClientFactory
								.newInstance(getString(R.string.LINKEDIN_API_KEY),
										getString(R.string.LINKEDIN_SECRET_KEY));
						// The client is built from the app keys in resources and the row's stored
						// token pair.
						LinkedInApiClient client = factory.createLinkedInApiClient(
								li_profile_list.get(0).Token,
								li_profile_list.get(0).TokenSecret);

						// Title is cut to 199 characters when the text is longer than 200
						String title = strTempTweetText.length() <= 200
								? strTempTweetText
								: strTempTweetText.substring(0, 199);

						client.postShare(strTempTweetText, title, "", "",
								VisibilityType.ANYONE);
						// Reached only if postShare returns without throwing; any failure leaves
						// the result false.
						IsStatusOk = true;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

				Log.e("Existing profile list - SocialProfiles", e.toString());
			} finally {
				db.close();
			}

			return IsStatusOk;

		}

		@Override
		protected void onPostExecute(final Boolean IsStatusOk) {

			llprogressbar.setVisibility(View.GONE);

			// onPostExecute already runs on the UI thread, so runOnUiThread runs the toast at
			// once.
			runOnUiThread(new Runnable() {

				public void run() {

					if (IsStatusOk) {

						Show_Toast("Tweeted");
					} else {
						Show_Toast("Failed to Tweet");
					}

				}
			});

		}

	}

	// -------------Tweet call ---------------//
	private class ComposeTweet extends AsyncTask<ArrayList<String>, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}

		/**
		 * Posts strTempTweetText as a status for the Twitter profile whose id is the first entry
		 * of the list passed to execute.
		 */
		@Override
		protected Boolean doInBackground(ArrayList<String>... passing) {

			Boolean IsStatusOk = false;

			db = new DBHandler(getApplicationContext());
			try {

				ArrayList<TwitterProfiles> profile_list = db
						.Get_TwitterProfiles_byId(passing[0].get(0).toString());
				if (profile_list == null || profile_list.size() == 0) {

				} else {

					try {
						ConfigurationBuilder cb = new ConfigurationBuilder();
						cb.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
						cb.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
						cb.setOAuthAccessToken(profile_list.get(0).TWToken);
						cb.setOAuthAccessTokenSecret(profile_list.get(0).TWTokenSecret);

						Configuration configuration = cb.build();
						TwitterFactory tf = new TwitterFactory(configuration);
						// The static twitter field is replaced on every run with a client for this
						// profile's tokens.
						twitter = tf.getInstance();

						twitter4j.Status status = twitter
								.updateStatus(new StatusUpdate(strTempTweetText));

						// Success means a non-null status came back; an exception leaves the
						// result false.
						if (status != null) {
							IsStatusOk = true;
						} else {
							IsStatusOk = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {

				Log.e("Existing profile list - SocialProfiles", e.toString());
			} finally {
				db.close();
			}

			return IsStatusOk;

		}

		@Override
		protected void onPostExecute(final Boolean IsStatusOk) {

			llprogressbar.setVisibility(View.GONE);

			runOnUiThread(new Runnable() {

				public void run() {

					if (IsStatusOk) {

						Show_Toast("Tweeted");
					} else {
						Show_Toast("Failed to Tweet");
					}

				}
			});

		}

	}

	/**
	 * Builds the list rows from the Twitter, LinkedIn and Facebook tables in that order. It checks
	 * the default row, shows its name and image in the header and sets the budget to 140 for a
	 * Twitter default or 700 for the others. An empty result opens TabActivity.
	 */
	private void LoadSocialProfiles() {

		ArrayList<SocialProfileModel> models = new ArrayList<SocialProfileModel>();
		boolean HasOneItem = false;
		// Kept hidden until rows exist, then shown with the adapter below.
		rl.setVisibility(View.GONE);
		db = new DBHandler(getApplicationContext());
		try {
			//////////////  Twitter ///////////////
			ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles();
			if (profile_list == null || profile_list.size() == 0) {

			} else {
				HasOneItem = true;
				// With no id from the intent, the default is the last Twitter row flagged
				// IsPrimary, since the loop keeps overwriting, or else the first row.
				if (TwUserId.equals("")) {
					for (int i = 0; i < profile_list.size(); i++) {

						if (profile_list.get(i).IsPrimary) {
							TwUserId = String.valueOf(profile_list.get(i).TWUserId);
						}
					}
					if (TwUserId.equals("")) {
						TwUserId = String.valueOf(profile_list.get(0).TWUserId);
					}
				}
				for (int i = 0; i < profile_list.size(); i++) {

					SocialProfileModel model = new SocialProfileModel();

					model.RecordId = String.valueOf(profile_list.get(i).RecordId);
					model.UserId = String.valueOf(profile_list.get(i).TWUserId);
					model.ProfileImage = profile_list.get(i).ProfileImage;
					model.Username = profile_list.get(i).UserName;
					model.Screenname = profile_list.get(i).ScreenName;
					model.SocialProfile = "drawable/twittercolor";
					model.SocialProfileMedia = SOCIALPROFILEMEDIATWITTER;
					

					// Only the matching row is checked and shown in the header; its tokens are
					// also saved for the picture upload.
					if (model.UserId.equals(TwUserId)) {

						model.IsPrimary = true;

						// ------------- Profile image ---------------//
						Picasso.with(getBaseContext())
								.load(profile_list.get(i).ProfileImage)
								.placeholder(R.drawable.loader)
								.error(R.drawable.loader)
								.into(imgProfileImage);

						// ------------- User name -----------------//
						txtUsername.setText(profile_list.get(i).UserName);
						// ------------- Screen name -----------------//
						txtScreenname.setText(profile_list.get(i).ScreenName);

						TweetCount = 140;

						//---- Assign twitter access token and secret to authenticate 
						//---- before uploading picture url to twit pic
						Token_for_Twit_pic = profile_list.get(i).TWToken;
						Token_secret_for_Twit_pic = profile_list.get(i).TWTokenSecret;
						
					} else {
						model.IsPrimary = false;
					}
					models.add(model);
				}
			}
			//////////////  LinkedIn ///////////////
			ArrayList<LinkedInProfiles> li_profile_list = db.Get_LIProfiles();
			if (li_profile_list == null || li_profile_list.size() == 0) {

			} else {
				
				for (int i = 0; i < li_profile_list.size(); i++) {

					SocialProfileModel model = new SocialProfileModel();

					model.RecordId = String.valueOf(li_profile_list.get(i).RecordId);
					model.UserId = String.valueOf(li_profile_list.get(i).ProfileId);
					model.ProfileImage = li_profile_list.get(i).ProfileImage;
					model.Username = li_profile_list.get(i).FirstName + " "
									+ li_profile_list.get(i).LastName;
					model.SocialProfile = "drawable/linkedincolor";
					model.SocialProfileMedia = SOCIALPROFILEMEDIALINKEDIN;
					

					// A LinkedIn row is checked when its id matches TwUserId or when no earlier
					// row exists. With no Twitter rows, the first LinkedIn row becomes the default
					// and HasOneItem then stops later ones.
					if (model.UserId.equals(TwUserId) || HasOneItem == false) {

						model.IsPrimary = true;

						
						txtUsername.setText(li_profile_list.get(i).FirstName + " "
								+ li_profile_list.get(i).LastName);
						// ------------- Profile image ---------------//
						Picasso.with(getBaseContext())
								.load(li_profile_list.get(i).ProfileImage)
								.placeholder(R.drawable.loader)
								.error(R.drawable.loader)
								.into(imgProfileImage);

						HasOneItem = true;
						
						
						// Posts to LinkedIn or Facebook allow 700 characters, against 140 for a
						// Twitter default.
						TweetCount = 700;

					} 
					models.add(model);
				}
			}
			
			
			//////////////  Facebook ///////////////
						ArrayList<FacebookProfiles> fb_profile_list = db.Get_FBProfiles();
						if (fb_profile_list == null || fb_profile_list.size() == 0) {

						} else {
							
							for (int i = 0; i < fb_profile_list.size(); i++) {

								SocialProfileModel model = new SocialProfileModel();
								
								model.RecordId = String.valueOf(fb_profile_list.get(i).RecordId);
								model.UserId = String.valueOf(fb_profile_list.get(i).UserId);
								model.ProfileImage = fb_profile_list.get(i).ProfileImage;
								model.Username = fb_profile_list.get(i).UserName;
								model.SocialProfileMedia = SOCIALPROFILEMEDIAFACEBOOK;
								model.SocialProfile = "drawable/facebookcolor";
								

								// Same rule as LinkedIn: a Facebook row is checked by default only
								// when its id matches TwUserId or no row came before it.
								if (model.UserId.equals(TwUserId) || HasOneItem == false) {

									model.IsPrimary = true;

									
									txtUsername.setText(fb_profile_list.get(i).UserName);
									

									// ------------- Profile image ---------------//
									Picasso.with(getBaseContext())
											.load(fb_profile_list.get(i).ProfileImage)
											.placeholder(R.drawable.loader)
											.error(R.drawable.loader)
											.into(imgProfileImage);
									
									HasOneItem = true;
									TweetCount = 700;
								} 
								models.add(model);
							}
							
							
						}
			
		} catch (Exception e) {
			// An exception stops the remaining networks from loading, but the rows already
			// gathered are still shown below.
			Log.e("Existing profile list - TweetCompose", e.toString());
		}

		if (models.size() != 0) {
			adapter = new TweetCompose_ListViewAdapter(getApplicationContext(),
					models);

			lvProfiles_List.setAdapter(adapter);
			lvProfiles_List.setItemsCanFocus(false);

			rl.setVisibility(View.VISIBLE);
		} else {

			// With no linked profiles at all, the user is sent to TabActivity.
			startActivity(new Intent(TweetCompose.this, TabActivity.class));
		}

	}

	/**
	 * True when the text, trimmed of surrounding whitespace, has no characters.
	 */
	private boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

	/**
	 * Uses the application context and the long duration, so the message outlives a quick screen
	 * change.
	 */
	public void Show_Toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	// ------------------- Date picker
	// ---------------------------//
	// The pickers are public static so the system can make them again, for instance after a
	// rotation; they reach the screen's fields through the activity they are attached to. A
	// picker made again finds no schedule dialog open and leaves its labels alone.
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The activity's currentDate is the starting point, so the picker opens on the date
			// shown in the schedule dialog.
			TweetCompose compose = (TweetCompose) getActivity();
			final Calendar c = Calendar.getInstance();

			String SetDate = "";
			SimpleDateFormat sdf = new SimpleDateFormat("EEE d-MMM-yyyy");
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The label pattern is parsed and rewritten as yyyy-MM-dd, so the substrings below
				// sit at fixed places.
				Date date = sdf.parse(compose.currentDate);
				SetDate = fmt.format(date).toString();

			} catch (ParseException e) {

				e.printStackTrace();
			}

			// Characters 0 to 3 are the year, 5 to 6 the month and 8 to 9 the day; a March date
			// yields "03", which becomes 2.
			int year = Integer.valueOf(SetDate.substring(0, 4));
			int month = Integer.valueOf(SetDate.substring(5, 7));
			int day = Integer.valueOf(SetDate.substring(8, 10));
			// DatePickerDialog counts months from 0; both branches give month minus 1, January
			// included.
			if(month ==1)
			{
				month = 0;
			}
			else
			{
				month = month - 1;
			}
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog d = new DatePickerDialog(getActivity(), this,
					year, month, day);
			DatePicker dp = d.getDatePicker();
			// Days before today cannot be picked; a same-day time too early is caught in onTimeSet
			// and onDateSet.
			dp.setMinDate(c.getTimeInMillis());

			return d;

		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			TweetCompose compose = (TweetCompose) getActivity();
			// DatePicker months run 0 to 11, so 1 is added before the text is parsed with
			// yyyy-MM-dd.
			compose.currentDate = String.valueOf(year) + "-"
					+ String.valueOf(month + 1) + "-" + String.valueOf(day);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				Date date = fmt.parse(compose.currentDate);
				SimpleDateFormat sdf = new SimpleDateFormat("EEE d-MMM-yyyy");
				// Rewritten in the label pattern, because GetScheduleDateIST and the date picker
				// both parse that form.
				compose.currentDate = sdf.format(date);
				
				
				if (compose.tvDatePicker != null)
					compose.tvDatePicker
					.setText(compose.currentDate);

			} catch (ParseException e) {

				e.printStackTrace();
			}
			
			////---------- Validate
			
					SimpleDateFormat sdf = new SimpleDateFormat("EEE d-MMM-yyyy");
					
					// Validation runs only while the schedule dialog's labels exist, since it
					// relies on btnSchedule, which that dialog set.
					if (compose.tvDatePicker != null && compose.tvTimePicker != null) {

						Calendar c = Calendar.getInstance();
						c.add(Calendar.MINUTE, 8);
						Date current = c.getTime();
						String strcurrent = sdf.format(current);
						// The combined date and strTime is rebuilt here, so strScheduleDate
						// follows the new date before Schedule is pressed.
						compose.strScheduleDate = compose.currentDate
								+ " " + compose.strTime;
						
						Date selected = compose.GetScheduleDateIST(compose.strScheduleDate);
						
						
						// A time earlier than now plus 8 minutes disables Schedule only when the
						// date is that same day; any other date enables the button.
						if (selected.compareTo(current) < 0) {

							if (compose.currentDate.equals(strcurrent)) {
								compose.Show_Toast("Not allowed");
								compose.btnSchedule.setEnabled(false);

							} else {
								compose.btnSchedule.setEnabled(true);

							}

						} else {
							compose.btnSchedule.setEnabled(true);

						}

					}
				
		}
	}

	// --------------------------------------//

	// ------------------- Time picker ---------------------------//
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// currentTime must be a label such as "2:40 PM", either from DefaultScheduleDateTime
			// or from onTimeSet.
			TweetCompose compose = (TweetCompose) getActivity();
			int hour = 0;
			int minute = 0;

			// "2:40 PM" splits into "2" and "40 PM", giving hour 14 and minute 40; "12:05 PM"
			// keeps hour 12.
			String[] currenttime_array = compose.currentTime.split(":");
			for (int i = 0; i < currenttime_array.length; i++) {
				hour = Integer.valueOf(currenttime_array[0].trim());
				String[] currenttime_array_space = currenttime_array[1].trim()
						.split(" ");
				for (int j = 0; j < currenttime_array_space.length; j++) {
					minute = Integer.valueOf(currenttime_array_space[0].trim());
					if (currenttime_array_space[1].trim().equals("PM")) {
						if (hour != 12) {
							hour = hour + 12; // if pm, add 12 hrs
						}
					}
				}
			}

			// The dialog shows 12 or 24 hours as the device is set; the value returned is always
			// hourOfDay from 0 to 23.
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			TweetCompose compose = (TweetCompose) getActivity();
			int i = 0; // temporary hour variable to find 12 hrs
			// Unpadded 24-hour value, for example 14 and 5 give "14:5"; the schedule is built from
			// this, not from the label.
			compose.strTime = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);

			String min = String.valueOf(minute);

			// Only the label pads minutes, so 14:05 is shown as "2:05 PM".
			if (min.length() == 1) {
				min = "0" + min; // concat zero and minute to get 05 which is 5
			}

			compose.currentTime = String.valueOf(hourOfDay) + ":" + min + " "
					+ "AM";

			// Hour 12 stays 12 with PM, and 13 to 23 lose 12, so 23 becomes "11:.. PM".
			if (hourOfDay >= 12) { // if 12 or more, make it pm
				if (hourOfDay > 12) {
					i = hourOfDay - 12; // get 12 hrs format
				} else {
					i = hourOfDay; // get 12 hrs format
				}
				compose.currentTime = String.valueOf(i) + ":" + min + " "
						+ "PM";
			}

			// The label is updated only when the schedule dialog is open.
			if (compose.tvTimePicker != null)
				compose.tvTimePicker.setText(compose.currentTime);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE d-MMM-yyyy");

			// Same check as onDateSet, using the new time with the current date label.
			if (compose.tvDatePicker != null && compose.tvTimePicker != null) {

				Calendar c = Calendar.getInstance();
				c.add(Calendar.MINUTE, 8);
				Date current = c.getTime();
				String strcurrent = sdf.format(current);
				compose.strScheduleDate = compose.currentDate
						+ " " + compose.strTime;
				
				
				Date selected = compose.GetScheduleDateIST(compose.strScheduleDate);
				
				if (selected.compareTo(current) < 0) {

					if (compose.currentDate.equals(strcurrent)) {
						compose.Show_Toast("Not allowed");
						compose.btnSchedule.setEnabled(false);

					} else {
						compose.btnSchedule.setEnabled(true);

					}

				} else {
					compose.btnSchedule.setEnabled(true);

				}

			}
		}
	}

	// --------------------------------------//

	// ----- Check - Tw
	public void CheckTW() {
		// Any checked row whose media is "2" keeps the budget at 140. Otherwise it becomes 700.
		// The checks are read from the rows' models, so rows scrolled out of view count too. An
		// attached picture keeps its 23 characters. The label and submit button are then refreshed.
		int IsTwChecked = 0;
		for (int i = 0; i < lvProfiles_List.getCount(); i++) {
			try {
				SocialProfileModel profile = (SocialProfileModel) lvProfiles_List
						.getItemAtPosition(i);
				if (profile.IsPrimary && profile.SocialProfileMedia.equals("2")) {
					IsTwChecked = 1;
				}
			} catch (Exception e) {
				Log.e("Checkbox - ComposeTweetActivity", e.toString());
			}
		}
		int Picture = picturePath.equals("") ? 0 : 23;

		if (IsTwChecked == 1) {
			TweetCount = 140 - Picture;
			SetKeywordLabel();
		} else {
			TweetCount = 700 - Picture;
			SetKeywordLabel();
		}
	}

	// ----------------- Upload picture to Twit pic
	// --------------------//
	private class GetTwitPicUrl extends AsyncTask<String, String, String> {

		/**
		 * Uploads the file at picturePath through the TWITPIC media provider and appends the
		 * returned link to the text.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}

		@Override
		protected String doInBackground(String... path) {

			String url = "";
			ConfigurationBuilder config = new ConfigurationBuilder();
			
			config.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
			config.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
			
			// The upload is signed with the default Twitter row's tokens that LoadSocialProfiles
			// saved.
			config.setOAuthAccessToken(Token_for_Twit_pic);
			config.setOAuthAccessTokenSecret(Token_secret_for_Twit_pic);
			
			config.setMediaProviderAPIKey(TWIT_PIC_API_KEY);

			Configuration configuration = config.build();
			
			File finalFile = new File(picturePath);

			try {
				ImageUpload imageUpload = new ImageUploadFactory(configuration)
						.getInstance(MediaProvider.TWITPIC);

				// On success the provider's link comes back as the result.
				url = imageUpload.upload(finalFile);

			} catch (Exception e) {

				// A failure returns the exception text, so the result is not empty even then.
				url = e.toString();
			}

			return url;
		}

		@Override
		protected void onPostExecute(final String url) {
			llprogressbar.setVisibility(View.GONE);

			runOnUiThread(new Runnable() {

				public void run() {

					// An empty result means no link came back and gives the connection toast.
					if (!url.equals("")) {

						// Only results shorter than 40 characters are treated as a link; longer
						// ones are not added to the text.
						if (url.length() < 40) {
							// Saved so that "Remove" can strip this link from the text later.
							strUrl = url;
							// When text is already there, a space goes before the link; either way
							// a space follows it.
							if (!isEmpty(edtTweet)) {
								edtTweet.setText(edtTweet.getText().toString()
										+ " " + url + " ");
							} else {
								edtTweet.setText(edtTweet.getText().toString()
										+ url + " ");
							}

							// ---Move cursor to end in edittext
							edtTweet.setSelection(edtTweet.getText().length());

						}
					} else {
						Show_Toast("Connection lost, please try later");
					}

				}
			});

		}
	}

	private class LoadSocialProfiles extends AsyncTask<String, String, ArrayList<SocialProfileModel>> {

		/**
		 * Builds Twitter rows only, with id, image and names set, and checks the row matching
		 * TwUserId just as the method version does.
		 */
		@Override
		protected ArrayList<SocialProfileModel> doInBackground(String... args) {

			ArrayList<SocialProfileModel> models = new ArrayList<SocialProfileModel>();
			// The list stays hidden until onPostExecute sets the adapter.
			rl.setVisibility(View.GONE);

			db = new DBHandler(getApplicationContext());
			try {

				ArrayList<TwitterProfiles> profile_list = db
						.Get_TwitterProfiles();
				if (profile_list == null || profile_list.size() == 0) {

				} else {

					// Same default choice as the method: the last IsPrimary Twitter row, or else
					// the first row.
					if (TwUserId.equals("")) {
						for (int i = 0; i < profile_list.size(); i++) {

							if (profile_list.get(i).IsPrimary) {
								TwUserId = String
										.valueOf(profile_list.get(i).TWUserId);
							}
						}
						if (TwUserId.equals("")) {
							TwUserId = String.valueOf(profile_list.get(0).TWUserId);
						}
					}

					for (int i = 0; i < profile_list.size(); i++) {

						SocialProfileModel model = new SocialProfileModel();

						model.RecordId = String.valueOf(profile_list.get(i).RecordId);
						model.UserId = String.valueOf(profile_list.get(i).TWUserId);
						model.ProfileImage = profile_list.get(i).ProfileImage;
						model.Username = profile_list.get(i).UserName;
						model.Screenname = profile_list.get(i).ScreenName;

						if (model.UserId.equals(TwUserId)) {

							model.IsPrimary = true;

							// ------------- Profile image ---------------//
							Picasso.with(getBaseContext())
									.load(profile_list.get(i).ProfileImage)
									.placeholder(R.drawable.loader)
									.error(R.drawable.loader)
									.into(imgProfileImage);

							// ------------- User name -----------------//
							txtUsername.setText(profile_list.get(i).UserName);
							// ------------- Screen name -----------------//
							txtScreenname.setText(profile_list.get(i).ScreenName);

						} else {
							model.IsPrimary = false;
						}
						models.add(model);
					}
				}
			} catch (Exception e) {
				Log.e("Existing profile list - TweetCompose", e.toString());
			}
			// Rows built before an exception are still returned.
			return models;

		}

		@Override
		protected void onPostExecute(ArrayList<SocialProfileModel> models) {
			
			// An empty result opens TabActivity, as in the method version.
			if (models.size() != 0) {
				adapter = new TweetCompose_ListViewAdapter(
						getApplicationContext(), models);

				lvProfiles_List.setAdapter(adapter);
				rl.setVisibility(View.VISIBLE);
			} else {

				startActivity(new Intent(TweetCompose.this, TabActivity.class));
			}

		}

	}

}
