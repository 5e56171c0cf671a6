/*
 * Shows one tweet, chosen by the TWEET_ID extra, and lets the user reply to it, retweet it or
 * favourite it from any stored profile that is checked in the profile list. onCreate binds the
 * views and wires the listeners, then LoadSocialProfilesNew reads the profiles from DBHandler,
 * keeps the primary profile's user id and tokens in fields, fills the list and starts LoadTweet,
 * which fetches the status, follow state and score and fills the layout. Reply, Retweet and
 * Favorite each build a client from the tokens of the one profile they are given. LoadTweet,
 * FollowUser, UnfollowUser, DestroyFavorite, DeleteRetweet and GetTwitPicUrl use the primary
 * tokens, so they depend on the profile load having run first. A picture picked from the gallery
 * is uploaded, its link is appended to the reply text, and SetKeywordLabel counts that text
 * against a limit of 140.
 */
package com.example.sytetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.appliaction.SocialProfileModel;
import com.example.sytetro.cursor.TwitterProfiles;
import com.example.sytetro.util.Utility;
import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.MediaEntity;
import twitter4j.Relationship;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class SingleTweetActivity extends Activity
{
	/**
	 * Shared client that LoadTweet, DestroyFavorite, DeleteRetweet, FollowUser and UnfollowUser
	 * each rebuild from the primary tokens before use; Favorite, Reply and Retweet hide it behind
	 * a field of their own.
	 */
	private static Twitter twitter;
	/**
	 * Set in onCreate from the TWEET_ID extra and read by every task that acts on the tweet; being
	 * static, it holds the id from the most recent onCreate.
	 */
	private static long tweet_id = 0;
	/**
	 * Read only by DeleteRetweet as the status to destroy; it starts at 0.
	 */
	private static long retweet_id = 0;
	/**
	 * The consumer key and secret start empty and are read from string resources in onCreate,
	 * before any task can build a configuration.
	 */
	static String TWITTER_CONSUMER_KEY = "";
	static String TWITTER_CONSUMER_SECRET = "";
	/**
	 * Request code for the gallery pick; onActivityResult only handles results that carry this
	 * code.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Media provider key that GetTwitPicUrl adds to its upload configuration.
	 */
	static String TWIT_PIC_API_KEY = "";
	String ReplyText;
	private SingleTweet_ListViewAdapter adapter;
	Button btnAddMoreAccounts,  btnReply,  btnKloutScore;
	ImageButton imagereply, imageretweet, imagefavorite, imgGalleryPicture;
	EditText edtReply;
	RelativeLayout rlProfiles_List, rl_in_scrollview, rlayout, rlUser_Details;
	ExpandableHeightListView lvProfiles_List;
	TextView txtTweetId, txtTweetUserId, txtName, txtScreenName, txtTweetNumber, txtFollowingNumber, txtFollowerNumber, txtTweet, txtDateTime, txtRetweet, txtFavourite, txtTweetCount;
	ScrollView sv;
	private ConnectionDetector cd;
	boolean Internetconnection = true;
	AlertDialogManager alert = new AlertDialogManager();
	LinearLayout llprogressbar;
	DBHandler db;
	/**
	 * LoadTweet sets ScreenName without the leading "@", so it can be appended directly to profile
	 * and status links.
	 */
	String ScreenName = "", TwUserId = null;
	ImageView imgImage, imgTweetImage, imgFollowUnfollow, imgMore;
	ProgressDialog pDialog;
	/**
	 * isUserFollow comes from LoadTweet's friendship lookup, and the follow tasks flip it after a
	 * success; it decides whether a tap follows or unfollows. isvideo gates opening VideoLink when
	 * the tweet image is tapped.
	 */
	private boolean isfavorite = false, isretweet = false, isvideo = false, isUserDetails = false, isUserFollow = false;
	/**
	 * These strings feed the retweet confirmation dialog; DeleteRetweet puts back these same
	 * starting values after a successful delete.
	 */
	private String Title = "Retweet", Message = "Retweet this to your followers?", PositiveButtonText = "Retweet", VideoLink = "";
	/**
	 * A score of 0 keeps the score button hidden in LoadTweet.onPostExecute.
	 */
	int KloutScore = 0;
	private KloutScore ks;
	/**
	 * The tokens stay null until a profile marked IsPrimary is loaded. An empty picturePath means
	 * no picture is attached; onActivityResult, the remove dialog, a failed upload and a sent
	 * reply all reset it to "".
	 */
	String TwitterToken = null, TwitterTokenSecret = null, picturePath = "";
	/**
	 * Character limit; SetKeywordLabel shows TweetCount minus the reply length.
	 */
	int TweetCount = 140;
	/**
	 * The last uploaded picture link, kept so that the remove dialog can cut exactly that text out
	 * of the reply.
	 */
	String strUrl = "";
	/**
	 * Primary profile's user id, used as the source account in LoadTweet's friendship lookup.
	 */
	Long TwitterUserId = null;

	/**
	 * Binds every view first, because the listeners and tasks started below use these fields. The
	 * caller must pass TWEET_ID as a decimal string extra, or Long.valueOf throws before any view
	 * is bound.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.single_tweet);
		// Created before the profile load, since LoadTweet asks it for the author's score.
		ks = new KloutScore (getApplicationContext ());
		TWITTER_CONSUMER_KEY = getString (R.string.TWITTER_CONSUMER_KEY);
		TWITTER_CONSUMER_SECRET = getString (R.string.TWITTER_CONSUMER_SECRET);
		TWIT_PIC_API_KEY = getString (R.string.TWIT_PIC_API_KEY);
		tweet_id = Long.valueOf (getIntent ().getExtras ().getString ("TWEET_ID"));
		rlayout = (RelativeLayout) findViewById (R.id.twitter_single_layout);
		llprogressbar = (LinearLayout) findViewById (R.id.twitter_single_progressbar);
		txtTweetUserId = (TextView) findViewById (R.id.twitter_single_tweet_user_id);
		txtTweetId = (TextView) findViewById (R.id.twitter_single_tweet_id);
		imgImage = (ImageView) findViewById (R.id.twitter_single_profile_image);
		imgTweetImage = (ImageView) findViewById (R.id.twitter_single_tweetimage);
		imgMore = (ImageView) findViewById (R.id.twitter_single_more);
		txtName = (TextView) findViewById (R.id.twitter_single_name);
		txtScreenName = (TextView) findViewById (R.id.twitter_single_screenname);
		txtTweetNumber = (TextView) findViewById (R.id.twitter_single_rl_user_tweets_number);
		txtFollowingNumber = (TextView) findViewById (R.id.twitter_single_rl_user_following_number);
		txtFollowerNumber = (TextView) findViewById (R.id.twitter_single_rl_user_followers_number);
		imgFollowUnfollow = (ImageView) findViewById (R.id.twitter_single_follow_unfollow);
		txtTweet = (TextView) findViewById (R.id.twitter_single_tweettext);
		txtDateTime = (TextView) findViewById (R.id.twitter_single_tweetdatetime);
		txtRetweet = (TextView) findViewById (R.id.twitter_single_tweetretweet);
		txtFavourite = (TextView) findViewById (R.id.twitter_single_tweetfavourite);
		edtReply = (EditText) findViewById (R.id.twitter_single_reply);
		btnReply = (Button) findViewById (R.id.twitter_single_btnsubmit);
		txtTweetCount = (TextView) findViewById (R.id.twitter_single_count);
		imagereply = (ImageButton) findViewById (R.id.twitter_single_imagereply);
		imageretweet = (ImageButton) findViewById (R.id.twitter_single_imageretweet);
		imagefavorite = (ImageButton) findViewById (R.id.twitter_single_imagefavorite);
		btnKloutScore = (Button) findViewById (R.id.twitter_single_klout_score);
		sv = (ScrollView) findViewById (R.id.twitter_single_scrollview);
		rl_in_scrollview = (RelativeLayout) findViewById (R.id.twitter_single_relative_in_scrollview);
		rlUser_Details = (RelativeLayout) findViewById (R.id.twitter_single_rl_user_details);
		btnAddMoreAccounts = (Button) findViewById (R.id.twitter_single_btnadd_more);
		lvProfiles_List = (ExpandableHeightListView) findViewById (R.id.twitter_single_profile_list);
		imgGalleryPicture = (ImageButton) findViewById (R.id.twitter_single_picture);
		cd = new ConnectionDetector (getApplicationContext ());
		// Without a connection only an alert is shown; the profiles and the tweet are never
		// loaded, so the layout keeps its initial state.
		if (!cd.isConnectingToInternet ())
		{
			alert.showAlertDialog (SingleTweetActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
			Internetconnection = false;
		}
		else
		{
			Internetconnection = true;
		}
		if (Internetconnection)
		{
			// Runs on the main thread: the database read happens here, and only the tweet fetch is
			// handed to a background task.
			LoadSocialProfilesNew ();
		}
		// Only afterTextChanged does work, so the counter is refreshed after every change,
		// including the setText calls made by the focus listener and the upload task.
		edtReply.addTextChangedListener (new TextWatcher ()
		{

			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged (Editable s)
			{
				SetKeywordLabel ();
			}

		});
		imgGalleryPicture.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{
				// A non-empty path means a picture is attached, so a tap offers to remove it;
				// otherwise the tap opens the gallery picker.
				if (!picturePath.equals (""))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder (SingleTweetActivity.this);
					builder.setTitle ("Remove picture");
					builder.setNegativeButton ("Keep", new DialogInterface.OnClickListener ()
					{

						public void onClick (DialogInterface dialog, int which)
						{
							dialog.dismiss ();
						}
					});
					builder.setPositiveButton ("Remove", new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							// Cuts the uploaded link out of the reply and puts the cursor at the
							// end; clearing picturePath then lets SetKeywordLabel switch the
							// camera icon back.
							edtReply.setText (edtReply.getText ().toString ().replace (strUrl, ""));
							edtReply.setSelection (edtReply.getText ().length ());
							picturePath = "";
							SetKeywordLabel ();
							dialog.dismiss ();
						}
					});
					AlertDialog alert = builder.create ();
					alert.show ();
				}
				else
				{
					// The pick comes back through onActivityResult under RESULT_LOAD_IMAGE.
					Intent i = new Intent (Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult (i, RESULT_LOAD_IMAGE);
				}
			}
		});
		imgMore.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View arg0)
			{
				// Each tap flips the user details panel between shown and gone and swaps the arrow
				// icon to match.
				if (!isUserDetails)
				{
					isUserDetails = true;
					imgMore.setBackgroundResource (R.drawable.up);
					rlUser_Details.setVisibility (View.VISIBLE);
				}
				else
				{
					isUserDetails = false;
					imgMore.setBackgroundResource (R.drawable.down);
					rlUser_Details.setVisibility (View.GONE);
				}
			}
		});
		imgFollowUnfollow.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{
				// Follow or unfollow is chosen from the last known state; the icon only changes
				// once the task reports success.
				if (!isUserFollow)
				{
					new FollowUser ().execute ();
				}
				else
				{
					new UnfollowUser ().execute ();
				}
			}
		});
		edtReply.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View arg0)
			{
			}
		});
		// Every time the field gains focus its text is replaced by the author's handle, so any
		// text typed or appended earlier, such as an uploaded link, is lost at that point.
		edtReply.setOnFocusChangeListener (new View.OnFocusChangeListener ()
		{

			@Override
			public void onFocusChange (View view, boolean arg1)
			{
				// Start the reply with the author's handle
				if (arg1)
				{
					((EditText) view).setText (txtScreenName.getText () + " ");
					((EditText) view).setSelection (edtReply.getText ().length ());
				}
			}
		});
		btnReply.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// The reply counts as empty if it holds only whitespace, for example "   ".
				if (!(isEmpty (edtReply)))
				{
					String TweetText = edtReply.getText ().toString ();
					boolean IsOneSelected = false;
					// Reply once from every checked profile
					for (int i = 0; i < lvProfiles_List.getCount (); i++)
					{
						try
						{
							// The rows are read through getChildAt; if a position has no row view,
							// the call chain throws, and the catch below logs it and moves on to
							// the next position.
							CheckBox cBox = (CheckBox) lvProfiles_List.getChildAt (i).findViewById (R.id.social_profile_singletweet_chk);
							if (cBox != null)
							{
								TextView twitteruserid = (TextView) lvProfiles_List.getChildAt (i).findViewById (R.id.social_profile_singletweet_twitteruserid);
								if (cBox.isChecked ())
								{
									IsOneSelected = true;
									ArrayList<String> passing = new ArrayList<String> ();
									passing.add (TweetText);
									// The list order is fixed: the text at index 0 and the
									// profile's user id at index 1, which is how Reply reads it.
									passing.add (twitteruserid.getText ().toString ().trim ());
									// From Honeycomb on, execute runs tasks one at a time, so the
									// thread pool is named explicitly to let the replies from
									// several profiles run side by side.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									{
										new Reply ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, passing);
									}
									else
									{
										new Reply ().execute (passing);
									}
								}
							}
						}
						catch (Exception ex)
						{
							Log.e ("Chechbox - " + "SingleTwetActivity", ex.toString ());
						}
					}
					// If no box was checked, nothing was sent and the typed text is kept.
					if (!IsOneSelected)
					{
						Show_Toast ("Please select profile(s) to reply");
						return;
					}
					// The text is cleared only after every task has received its own copy.
					// LoadSocialProfiles then rebuilds the list and starts LoadTweet again, which
					// refreshes the counts.
					edtReply.setText ("");
					picturePath = "";
					SetKeywordLabel ();
					new LoadSocialProfiles ().execute ();
				}
				else
				{
					Show_Toast ("Enter text");
				}
			}
		});
		imagereply.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Moves the cursor to the end and shows the keyboard; requestFocus then fires the
				// focus listener, which prefills the author's handle.
				edtReply.setSelection (edtReply.getText ().length ());
				InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
				imm.showSoftInput (edtReply, InputMethodManager.SHOW_FORCED);
				edtReply.requestFocus ();
				edtReply.setFocusableInTouchMode (true);
			}

		});
		imageretweet.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// The dialog reads its texts from fields, so a reset done by DeleteRetweet shows
				// up the next time it opens.
				AlertDialog.Builder builder = new AlertDialog.Builder (SingleTweetActivity.this);
				builder.setTitle (Title);
				builder.setMessage (Message);
				builder.setPositiveButton (PositiveButtonText, new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int which)
					{
						boolean IsOneSelected = false;
						for (int i = 0; i < lvProfiles_List.getCount (); i++)
						{
							try
							{
								CheckBox cBox = (CheckBox) lvProfiles_List.getChildAt (i).findViewById (R.id.social_profile_singletweet_chk);
								if (cBox != null)
								{
									TextView twitteruserid = (TextView) lvProfiles_List.getChildAt (i).findViewById (R.id.social_profile_singletweet_twitteruserid);
									if (cBox.isChecked ())
									{
										IsOneSelected = true;
										ArrayList<String> passing = new ArrayList<String> ();
										// Retweet and Favorite take a one-item list holding only
										// the profile's user id, at index 0.
										passing.add (twitteruserid.getText ().toString ().trim ());
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										{
											new Retweet ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, passing);
										}
										else
										{
											new Retweet ().execute (passing);
										}
									}
								}
							}
							catch (Exception ex)
							{
								Log.e ("Chechbox - " + "SingleTwetActivity", ex.toString ());
							}
						}
						if (!IsOneSelected)
						{
							// The same prompt as for replies is shown when no profile is checked.
							Show_Toast ("Please select profile(s) to reply");
						}
						else
						{
							// Reloads the profiles, which starts LoadTweet again so the new
							// retweet count appears.
							new LoadSocialProfiles ().execute ();
						}
					}
				});
				builder.setNegativeButton ("Cancel", new DialogInterface.OnClickListener ()
				{

					public void onClick (DialogInterface dialog, int which)
					{
						dialog.dismiss ();
					}
				});
				AlertDialog alert = builder.create ();
				alert.show ();
			}
		});
		imagefavorite.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Same row scan as for replies: one Favorite task is started for each checked
				// profile.
				boolean IsOneSelected = false;
				for (int i = 0; i < lvProfiles_List.getCount (); i++)
				{
					try
					{
						CheckBox cBox = (CheckBox) lvProfiles_List.getChildAt (i).findViewById (R.id.social_profile_singletweet_chk);
						if (cBox != null)
						{
							TextView twitteruserid = (TextView) lvProfiles_List.getChildAt (i).findViewById (R.id.social_profile_singletweet_twitteruserid);
							if (cBox.isChecked ())
							{
								IsOneSelected = true;
								ArrayList<String> passing = new ArrayList<String> ();
								passing.add (twitteruserid.getText ().toString ().trim ());
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									new Favorite ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, passing);
								}
								else
								{
									new Favorite ().execute (passing);
								}
							}
						}
					}
					catch (Exception ex)
					{
						Log.e ("Chechbox - " + "SingleTwetActivity", ex.toString ());
					}
				}
				if (!IsOneSelected)
				{
					Show_Toast ("Please select profile(s) to reply");
				}
				else
				{
					// Reloading the profiles starts LoadTweet again, so the favourite count is
					// fetched anew.
					new LoadSocialProfiles ().execute ();
				}
			}
		});
		imgTweetImage.setOnClickListener (new View.OnClickListener ()
		{

			@Override
			public void onClick (View v)
			{
				// Only a tweet whose first media entity has type "video" sets isvideo, so taps on
				// a photo do nothing.
				if (isvideo)
				{
					Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (VideoLink));
					startActivity (intent);
				}
			}
		});
		imgImage.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The link is built from ScreenName and the id text that LoadTweet fills in;
				// before that load finishes, both parts hold their initial values.
				String URL = "http://twitter.com/" + ScreenName + "/status/" + txtTweetId.getText();
				Uri uri = Uri.parse (URL);
				Intent intent = new Intent (Intent.ACTION_VIEW, uri);
				startActivity (intent);
			}
		});
		txtName.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the author's profile page by screen name; the screen name label below does
				// the same.
				String URL = "http://twitter.com/" + ScreenName;
				Uri uri = Uri.parse (URL);
				Intent intent = new Intent (Intent.ACTION_VIEW, uri);
				startActivity (intent);
			}
		});
		txtScreenName.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String URL = "http://twitter.com/" + ScreenName;
				Uri uri = Uri.parse (URL);
				Intent intent = new Intent (Intent.ACTION_VIEW, uri);
				startActivity (intent);
			}
		});
	}

	/**
	 * picturePath is cleared first, so a cancelled pick also drops any picture that was attached
	 * before.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);
		picturePath = "";
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
		{
			Uri selectedImage = data.getData ();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Reads the file path from the DATA column of the first row the query returns for the
			// picked item.
			Cursor cursor = getContentResolver ().query (selectedImage, filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow (filePathColumn[0]);
			cursor.moveToFirst ();
			picturePath = cursor.getString (columnIndex);
			cursor.close ();
			Bitmap bmImag = BitmapFactory.decodeFile (picturePath);
			// A pick with no local file, or one that is no picture, decodes to null. The limit is
			// on the file on disk, not on its decoded pixels.
			if (bmImag == null)
			{
				Show_Toast ("The picture could not be read");
				picturePath = "";
			}
			else if (new File (picturePath).length () > 3000000)
			{
				// The limit is 3000000 bytes, so a file of 3145728 bytes is rejected even though
				// it is 3 MiB.
				Show_Toast ("The file you selected is greater than the 3MB limit");
				picturePath = "";
			}
			else
			{
				// The recount switches the camera icon on; the upload then runs in the background
				// and appends its link to the reply when it finishes.
				SetKeywordLabel ();
				new GetTwitPicUrl ().execute ();
			}
		}
	}

	/**
	 * Shows the remaining count, TweetCount minus the reply length. For example, a reply of 150
	 * characters shows -10 in the over-limit colour and disables the send button; one of exactly
	 * 140 characters shows 0 and stays enabled. It also sets the camera icon from picturePath.
	 */
	private void SetKeywordLabel ()
	{
		if (TweetCount - edtReply.length () < 0)
		{
			txtTweetCount.setTextColor (Color.parseColor ("#D64A3A"));

		}
		else
		{
			txtTweetCount.setTextColor (Color.parseColor ("#040404"));
		}
		txtTweetCount.setText (String.valueOf (TweetCount - edtReply.length ()));
		if (TweetCount < edtReply.length ())
		{
			btnReply.setEnabled (false);
			btnReply.setTextColor (Color.parseColor ("#999999"));
		}
		else
		{
			btnReply.setEnabled (true);
			btnReply.setTextColor (Color.parseColor ("#1DCAFF"));
		}
		if (!picturePath.equals (""))
		{
			imgGalleryPicture.setBackgroundResource (R.drawable.camera_color);
		}
		else
		{
			imgGalleryPicture.setBackgroundResource (R.drawable.camera);
		}
	}

	/**
	 * The home item opens the URL stored in the ad_link string resource in a viewer.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId ())
		{
			case android.R.id.home:
				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (getString (R.string.ad_link)));
				startActivity (intent);
				return true;
			default:
				return super.onOptionsItemSelected (item);
		}

	}

	/**
	 * Synchronous version of LoadSocialProfiles. A null or empty profile list, or any exception,
	 * opens TabActivity without finishing this activity; otherwise it fills the list and starts
	 * LoadTweet.
	 */
	private void LoadSocialProfilesNew ()
	{
		ArrayList<SocialProfileModel> models = new ArrayList<SocialProfileModel> ();
		db = new DBHandler (getApplicationContext ());
		SocialProfileModel model;
		ArrayList<TwitterProfiles> profile_list;
		try
		{
			profile_list = db.Get_TwitterProfiles ();
			if (profile_list != null)
			{
				if (profile_list.size () != 0)
				{
					for (int i = 0; i < profile_list.size (); i++)
					{
						model = new SocialProfileModel ();
						model.RecordId = String.valueOf (profile_list.get (i).RecordId);
						model.UserId = String.valueOf (profile_list.get (i).TWUserId);
						model.ProfileImage = profile_list.get (i).ProfileImage;
						model.Username = profile_list.get (i).UserName;
						model.Screenname = profile_list.get (i).ScreenName;
						model.IsPrimary = profile_list.get (i).IsPrimary;
						// If more than one profile is marked primary, the last one read wins; if
						// none is, the tokens and TwitterUserId stay null.
						if (model.IsPrimary)
						{
							TwitterUserId = profile_list.get (i).TWUserId;
							TwitterToken = profile_list.get (i).TWToken;
							TwitterTokenSecret = profile_list.get (i).TWTokenSecret;
						}
						models.add (model);
					}
					if (models.size () != 0)
					{
						adapter = new SingleTweet_ListViewAdapter (getApplicationContext (), models);
						lvProfiles_List.setAdapter (adapter);
						lvProfiles_List.setExpanded(true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							new LoadTweet ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
						}
						else
						{
							new LoadTweet ().execute (new String[]{});
						}
					}
					else
					{
						startActivity (new Intent (SingleTweetActivity.this, TabActivity.class));
					}
				}
				else
				{
					startActivity (new Intent (SingleTweetActivity.this, TabActivity.class));
				}
			}
			else
			{
				startActivity (new Intent (SingleTweetActivity.this, TabActivity.class));
			}
		}
		catch (Exception ex)
		{
			Log.e ("Existing profile list - " + "SingleTweetCompose", ex.toString ());
			startActivity (new Intent (SingleTweetActivity.this, TabActivity.class));
		}
	}

	/**
	 * The same load as LoadSocialProfilesNew, but run in the background. Any exception is logged
	 * and yields an empty list, which onPostExecute treats like having no profiles.
	 */
	private class LoadSocialProfiles extends AsyncTask<String, String, ArrayList<SocialProfileModel>>
	{

		@Override
		protected ArrayList<SocialProfileModel> doInBackground (String... args)
		{
			ArrayList<SocialProfileModel> models = new ArrayList<SocialProfileModel> ();
			db = new DBHandler (getApplicationContext ());
			SocialProfileModel model;
			ArrayList<TwitterProfiles> profile_list;
			try
			{
				profile_list = db.Get_TwitterProfiles ();
				if (profile_list != null)
				{
					if (profile_list.size () != 0)
					{
						for (int i = 0; i < profile_list.size (); i++)
						{
							model = new SocialProfileModel ();
							model.RecordId = String.valueOf (profile_list.get (i).RecordId);
							model.UserId = String.valueOf (profile_list.get (i).TWUserId);
							model.ProfileImage = profile_list.get (i).ProfileImage;
							model.Username = profile_list.get (i).UserName;
							model.Screenname = profile_list.get (i).ScreenName;
							model.IsPrimary = profile_list.get (i).IsPrimary;
							// These fields are written from the worker thread; LoadTweet is only
							// started from onPostExecute, after this method has returned.
							if (model.IsPrimary)
							{
								TwitterUserId = profile_list.get (i).TWUserId;
								TwitterToken = profile_list.get (i).TWToken;
								TwitterTokenSecret = profile_list.get (i).TWTokenSecret;
							}
							models.add (model);
						}
					}
				}
			}
			catch (Exception ex)
			{
				Log.e ("Existing profile list - " + "SingleTweetCompose", ex.toString ());
			}
			return models;
		}

		@Override
		protected void onPostExecute (ArrayList<SocialProfileModel> models)
		{
			if (models.size () != 0)
			{
				adapter = new SingleTweet_ListViewAdapter (getApplicationContext (), models);
				lvProfiles_List.setAdapter (adapter);
				lvProfiles_List.setExpanded(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					new LoadTweet ().executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
				}
				else
				{
					new LoadTweet ().execute (new String[]{});
				}
			}
			else
			{
				startActivity (new Intent (SingleTweetActivity.this, TabActivity.class));
			}
		}
	}

	/**
	 * Fetches the tweet with the primary profile's tokens, then the follow relation and the
	 * author's score, and fills every view on the main thread.
	 */
	class LoadTweet extends AsyncTask<String, String, twitter4j.Status>
	{
		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}

		@Override
		protected twitter4j.Status doInBackground (String... args)
		{
			twitter4j.Status status = null;
			ConfigurationBuilder builder = new ConfigurationBuilder ();
			builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
			builder.setOAuthAccessToken (TwitterToken);
			builder.setOAuthAccessTokenSecret (TwitterTokenSecret);
			Configuration configuration = builder.build ();
			TwitterFactory factory = new TwitterFactory (configuration);
			twitter = factory.getInstance ();
			try
			{
				// The status is kept even if a later call in this block throws, because it is
				// assigned before those calls run.
				status = twitter.showStatus (tweet_id);
				if (status != null)
				{
					// If no primary profile was found, unboxing the null TwitterUserId throws
					// here; the catch then skips the follow state and the score, but the tweet is
					// still shown.
					Relationship rs = twitter.showFriendship (TwitterUserId, status.getUser ().getId ());
					if (rs != null)
					{
						isUserFollow = rs.isSourceFollowingTarget ();
					}
					ArrayList<Long> passing = new ArrayList<Long> ();
					passing.add (status.getUser ().getId ());
					// The score lookup takes a list of user ids; only the author's id is passed.
					KloutScore = ks.GetTwitterKlout_Score (passing);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			return status;
		}

		@Override
		protected void onPostExecute (twitter4j.Status status)
		{
			// A null status, from a failed fetch, only hides the progress bar and leaves rlayout
			// as it was.
			llprogressbar.setVisibility (View.GONE);
			if (status != null)
			{
				if (isUserFollow)
				{
					imgFollowUnfollow.setBackgroundResource (R.drawable.unfollow);
				}
				else
				{
					imgFollowUnfollow.setBackgroundResource (R.drawable.follow);
				}
				if (KloutScore != 0)
				{
					btnKloutScore.setVisibility (View.VISIBLE);
					btnKloutScore.setText (String.valueOf (KloutScore));
				}
				// The video link is cleared first, so a reload without a video entity does not
				// keep an old link.
				VideoLink = "";
				txtTweetId.setText (String.valueOf (status.getId ()));
				txtTweetUserId.setText (String.valueOf (status.getUser ().getId ()));
				Picasso.with (getBaseContext ())
						.load (status.getUser ().getBiggerProfileImageURLHttps ())
						.placeholder (R.drawable.loader)
						.error (R.drawable.loader)
						.into (imgImage);
				txtName.setText (status.getUser ().getName ());
				ScreenName = status.getUser ().getScreenName ();
				txtScreenName.setText ("@" + status.getUser ().getScreenName ());
				// Counts of 10000 or more are shortened by truncateNumber, for example 12345
				// becomes "12.3k".
				txtTweetNumber.setText (truncateNumber (status.getUser ().getStatusesCount ()));
				txtFollowingNumber.setText (truncateNumber (status.getUser ().getFriendsCount ()));
				txtFollowerNumber.setText (truncateNumber (status.getUser ().getFollowersCount ()));
				txtTweet.setText (status.getText ());
				String Tweet = txtTweet.getText ().toString ();
				// The offsets are found on the plain string and applied to a SpannableString of
				// the same text, so they line up.
				ArrayList<int[]> hashtagSpans = getSpans (Tweet, '#');
				ArrayList<int[]> calloutSpans = getSpans (Tweet, '@');
				SpannableString TweetContent = new SpannableString (txtTweet.getText ().toString ());
				for (int i = 0; i < hashtagSpans.size(); i++)
				{
					int[] span = hashtagSpans.get(i);
					int hashTagStart = span[0];
					int hashTagEnd = span[1];
					TweetContent.setSpan (new Hashtag (getBaseContext ()), hashTagStart, hashTagEnd, 0);
				}
				for (int i = 0; i < calloutSpans.size(); i++)
				{
					int[] span = calloutSpans.get(i);
					int calloutStart = span[0];
					int calloutEnd = span[1];
					TweetContent.setSpan (new CalloutLink (getBaseContext ()), calloutStart, calloutEnd, 0);
				}
				txtTweet.setText (TweetContent);
				// Web links are added after the hashtag and mention spans are in place, on the
				// same text.
				Linkify.addLinks (txtTweet, Linkify.WEB_URLS);
				MediaEntity mediaEntity = null;
				MediaEntity[] mediaEntities = status.getMediaEntities ();
				// Only the first media entity is used, and only the types "photo" and "video" load
				// an image; any other type leaves the image view as it is.
				if (mediaEntities.length != 0)
				{
					mediaEntity = mediaEntities[0];
					if (mediaEntity.getType ().equals ("photo"))
					{
						Picasso.with (getBaseContext ())
								.load (mediaEntity.getMediaURL ())
								.into (imgTweetImage);
					}
					else if(mediaEntity.getType ().equals ("video"))
					{
						isvideo = true;
						VideoLink = mediaEntity.getMediaURL ();
						Picasso.with (getBaseContext ())
								.load (mediaEntity.getMediaURL ())
								.into (imgTweetImage);
					}
				}
				txtDateTime.setText (Utility.getDateDifference (status.getCreatedAt ()));
				txtRetweet.setText (String.valueOf (status.getRetweetCount ()) + " RETWEETS");
				txtFavourite.setText (String.valueOf (status.getFavoriteCount ()) + " FAVORITES");
				edtReply.setHint ("Reply to " + txtName.getText ());
				// Resets the retweet and favourite icons to their default images after each load.
				imageretweet.setBackgroundResource (R.drawable.retweetold);
				imagefavorite.setBackgroundResource (R.drawable.favoriteold);
				rlayout.setVisibility (View.VISIBLE);
			}
		}
	}

	/**
	 * Favourites the tweet as one profile. The result list holds that profile's UserName at index
	 * 0 and "success" or "failed" at index 1, in that order.
	 */
	class Favorite extends AsyncTask<ArrayList<String>, String, ArrayList<String>>
	{
		// This profile's own client: one task runs per checked profile, side by side.
		Twitter twitter;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}

		@Override
		protected ArrayList<String> doInBackground (ArrayList<String>... passing)
		{
			ArrayList<String> result = new ArrayList<String> ();
			db = new DBHandler (getApplicationContext ());
			try
			{
				// The profile is looked up by the user id text from its row, and only the first
				// matching record is used.
				ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles_byId (passing[0].get (0).toString ());
				if (profile_list != null)
				{
					if (profile_list.size () != 0)
					{
						ConfigurationBuilder builder = new ConfigurationBuilder ();
						builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
						builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
						builder.setOAuthAccessToken (profile_list.get (0).TWToken);
						builder.setOAuthAccessTokenSecret (profile_list.get (0).TWTokenSecret);
						result.add (profile_list.get (0).UserName);
						Configuration configuration = builder.build ();
						TwitterFactory factory = new TwitterFactory (configuration);
						twitter = factory.getInstance ();
						try
						{
							// A non-null status from createFavorite counts as success; an
							// exception counts as failure.
							if (twitter.createFavorite (tweet_id) != null)
							{
								result.add ("success");
							}
							else
							{
								result.add ("failed");
							}
						}
						catch (Exception e)
						{
							e.printStackTrace ();
							result.add ("failed");
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace ();
			}
			return result;
		}

		@Override
		protected void onPostExecute (ArrayList<String> result)
		{
			llprogressbar.setVisibility (View.GONE);
			// onPostExecute reads the profile name at index 0 and the outcome at index 1.
			if (result != null)
			{
				if (result.get (1).toString() == "success")
				{
					Show_Toast ("Favourited by " + result.get (0).toString ());
				}
				else
				{
					Show_Toast ("Failed to Favorite by " + result.get (0).toString ());
				}
			}
			llprogressbar.setVisibility (View.GONE);
		}
	}

	/**
	 * Posts the reply text as one profile. The list holds the text at index 0 and the user id at
	 * index 1, and any failure returns a null status.
	 */
	class Reply extends AsyncTask<ArrayList<String>, String, twitter4j.Status>
	{
		// This profile's own client: one task runs per checked profile, side by side.
		Twitter twitter;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}

		@Override
		protected twitter4j.Status doInBackground (ArrayList<String>... passing)
		{
			twitter4j.Status status = null;
			db = new DBHandler (getApplicationContext ());
			try
			{
				ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles_byId (passing[0].get (1).toString ());
				if (profile_list != null)
				{
					if (profile_list.size () != 0)
					{
						ConfigurationBuilder builder = new ConfigurationBuilder ();
						builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
						builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
						builder.setOAuthAccessToken (profile_list.get (0).TWToken);
						builder.setOAuthAccessTokenSecret (profile_list.get (0).TWTokenSecret);
						Configuration configuration = builder.build ();
						TwitterFactory factory = new TwitterFactory (configuration);
						twitter = factory.getInstance ();
						try
						{
							// inReplyToStatusId ties the new status to tweet_id, so it is posted
							// as a reply to it and not as a standalone tweet.
							status = twitter.updateStatus (new StatusUpdate (passing[0].get (0).toString ()).inReplyToStatusId (tweet_id));
						}
						catch (Exception e)
						{
							e.printStackTrace ();
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace ();
			}
			return status;
		}

		@Override
		protected void onPostExecute (twitter4j.Status status)
		{
			llprogressbar.setVisibility (View.GONE);
			if (status != null)
			{
				Show_Toast ("Replied");
			}
			else
			{
				Show_Toast ("Failed to Reply");
			}
		}
	}

	/**
	 * Retweets as one profile and returns the same two-item result as Favorite: the profile's
	 * UserName, then "success" or "failed".
	 */
	class Retweet extends AsyncTask<ArrayList<String>, String, ArrayList<String>>
	{
		// This profile's own client: one task runs per checked profile, side by side.
		Twitter twitter;

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}

		@Override
		protected ArrayList<String> doInBackground (ArrayList<String>... passing)
		{
			ArrayList<String> result = new ArrayList<String> ();
			db = new DBHandler (getApplicationContext ());
			try
			{
				ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles_byId (passing[0].get (0).toString ());
				if (profile_list != null)
				{
					if (profile_list.size () != 0)
					{
						ConfigurationBuilder builder = new ConfigurationBuilder ();
						builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
						builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
						builder.setOAuthAccessToken (profile_list.get (0).TWToken);
						builder.setOAuthAccessTokenSecret (profile_list.get (0).TWTokenSecret);
						result.add (profile_list.get (0).UserName);
						Configuration configuration = builder.build ();
						TwitterFactory factory = new TwitterFactory (configuration);
						twitter = factory.getInstance ();
						try
						{
							// A non-null status from retweetStatus counts as success; an exception
							// counts as failure.
							if (twitter.retweetStatus  (tweet_id) != null)
							{
								result.add ("success");
							}
							else
							{
								result.add ("failed");
							}
						}
						catch (Exception e)
						{
							e.printStackTrace ();
							result.add ("failed");
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace ();
			}
			return result;
		}

		@Override
		protected void onPostExecute (ArrayList<String> result)
		{
			llprogressbar.setVisibility (View.GONE);
			if (result.get (1).toString() == "success")
			{
				Show_Toast (result.get (0).toString () + " Retweeted");
			}
			else
			{
				Show_Toast ("Failed to Retweet by " + result.get (0).toString ());
			}
		}
	}

	/**
	 * Removes the favourite on tweet_id using the primary tokens; on success it clears isfavorite
	 * and resets the icon.
	 */
	class DestroyFavorite extends AsyncTask<String, String, twitter4j.Status>
	{
		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}

		@Override
		protected twitter4j.Status doInBackground (String... args)
		{
			twitter4j.Status status = null;
			ConfigurationBuilder builder = new ConfigurationBuilder ();
			builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
			builder.setOAuthAccessToken (TwitterToken);
			builder.setOAuthAccessTokenSecret (TwitterTokenSecret);
			Configuration configuration = builder.build ();
			TwitterFactory factory = new TwitterFactory (configuration);
			twitter = factory.getInstance ();
			try
			{
				status = twitter.destroyFavorite (tweet_id);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			return status;
		}

		@Override
		protected void onPostExecute (twitter4j.Status status)
		{
			llprogressbar.setVisibility (View.GONE);
			// onPostExecute already runs on the main thread, where runOnUiThread runs the Runnable
			// at once.
			SingleTweetActivity.this.runOnUiThread (new Runnable(){
				public void run() {
					if (status != null)
					{
						isfavorite = false;
						imagefavorite.setBackgroundResource (R.drawable.favoriteold);
						Show_Toast ("Unfavourited");
					}
					else
					{
						Show_Toast ("Failed to Unfavourite");
					}
				}
			});
		}
	}

	/**
	 * Destroys the status retweet_id using the primary tokens. On success it restores the retweet
	 * dialog texts and the icon.
	 */
	class DeleteRetweet extends AsyncTask<String, String, twitter4j.Status>
	{
		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}
		@Override
		protected twitter4j.Status doInBackground (String... args)
		{
			twitter4j.Status status = null;
			ConfigurationBuilder builder = new ConfigurationBuilder ();
			builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
			builder.setOAuthAccessToken (TwitterToken);
			builder.setOAuthAccessTokenSecret (TwitterTokenSecret);
			Configuration configuration = builder.build ();
			TwitterFactory factory = new TwitterFactory (configuration);
			twitter = factory.getInstance ();
			try
			{
				status = twitter.destroyStatus (retweet_id);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			return status;
		}

		@Override
		protected void onPostExecute (twitter4j.Status status)
		{
			llprogressbar.setVisibility (View.GONE);
			// Already on the main thread here, so the Runnable runs immediately.
			SingleTweetActivity.this.runOnUiThread (new Runnable(){
				public void run() {
			if (status != null)
			{
				Title = "Retweet";
				Message = "Retweet this to your followers?";
				PositiveButtonText = "Retweet";
				isretweet = false;
				imageretweet.setBackgroundResource (R.drawable.retweetold);
				Show_Toast ("Deleted Retweet");
			}
			else
			{
				Show_Toast ("Failed to Delete Retweet");
			}
				}
			});
		}
	}

	/**
	 * Follows the tweet's author with the primary profile. The id is parsed from txtTweetUserId,
	 * which LoadTweet fills; while that text is still unfilled or not a number, parsing throws,
	 * null is returned and nothing changes.
	 */
	class FollowUser extends AsyncTask<String, String, User>
	{
		@Override
		protected User doInBackground (String... params)
		{
			ConfigurationBuilder builder = new ConfigurationBuilder ();
			builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
			builder.setOAuthAccessToken (TwitterToken);
			builder.setOAuthAccessTokenSecret (TwitterTokenSecret);
			Configuration configuration = builder.build ();
			TwitterFactory factory = new TwitterFactory (configuration);
			twitter = factory.getInstance ();
			User user = null;
			try
			{
				user = twitter.createFriendship (Long.valueOf (txtTweetUserId.getText ().toString ().trim ()));
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			return user;
		}

		@Override
		protected void onPostExecute (User user)
		{
			if (user != null)
			{
				isUserFollow = true;
				imgFollowUnfollow.setBackgroundResource (R.drawable.unfollow);
			}
		}
	}

	/**
	 * Mirror of FollowUser that calls destroyFriendship; only a non-null result clears
	 * isUserFollow and switches the icon.
	 */
	class UnfollowUser extends AsyncTask<String, String, User>
	{
		@Override
		protected User doInBackground (String... params)
		{
			ConfigurationBuilder builder = new ConfigurationBuilder ();
			builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
			builder.setOAuthAccessToken (TwitterToken);
			builder.setOAuthAccessTokenSecret (TwitterTokenSecret);
			Configuration configuration = builder.build ();
			TwitterFactory factory = new TwitterFactory (configuration);
			twitter = factory.getInstance ();
			User user = null;
			try
			{
				user = twitter.destroyFriendship (Long.valueOf (txtTweetUserId.getText ().toString ().trim ()));
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
			return user;
		}

		@Override
		protected void onPostExecute (User user)
		{
			if (user != null)
			{
				isUserFollow = false;
				imgFollowUnfollow.setBackgroundResource (R.drawable.follow);
			}
		}
	}

	/**
	 * Counts up to 9999 are shown whole. Larger counts are divided by 1000, 1000000 or 1000000000
	 * and cut to one decimal place: 12345 becomes "12.3k", 2500000 becomes "2.5M", 1500000000
	 * becomes "1.5B" and 19999 becomes "19.9k", because digits are dropped rather than rounded.
	 */
	public String truncateNumber (int number)
	{
		String strnumber = "0";
		int denom = 0;
		int thousand = 1000;
		int million = 1000000;
		int billion = 1000000000;
		if (number > 9999)
		{
			if (number < billion)
			{
				denom = million;
				if (number < million)
				{
					denom = thousand;
				}
			}
			else
			{
				denom = billion;
			}
			strnumber = calculateFraction (number, denom);
			if (denom == thousand)
			{
				strnumber += "k";
			}
			else if (denom == million)
			{
				strnumber += "M";
			}
			else
			{
				strnumber += "B";
			}
		}
		else
		{
			strnumber = Integer.toString (number);
		}
		return strnumber;
	}

	// Keeps one decimal place of number / divisor
	public String calculateFraction (int number, int divisor)
	{
		// Every quotient passed in from truncateNumber lies between 0.01 and 1000, a range where
		// String.valueOf gives plain decimal notation such as "12.345" and not an exponent.
		double fraction = (double) number / divisor;
		String strnumber = String.valueOf (fraction);
		if (strnumber.indexOf (".") > 0)
		{
			String numberW = strnumber.substring (0, strnumber.indexOf ("."));
			// Keeps the dot and the first digit after it: ".345" becomes ".3". The double string
			// always has at least one digit after the dot, as in "1.0".
			String numberD = strnumber.substring (strnumber.indexOf (".")).substring (0, 2);
			strnumber = numberW + numberD;
		}
		return strnumber;
	}

	/**
	 * Uses the application context and the long duration, so the message can still show after a
	 * task finishes.
	 */
	public void Show_Toast (String msg)
	{
		Toast.makeText (getApplicationContext (), msg, Toast.LENGTH_LONG).show ();
	}
	/**
	 * Trims before measuring, so a string of spaces counts as empty.
	 */
	private boolean isEmpty (EditText etText)
	{
		if (etText.getText ().toString ().trim ().length () == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public class CalloutLink extends ClickableSpan
	{
		Context context;

		public CalloutLink (Context ctx)
		{
			context = ctx; 
		}

		@Override
		public void updateDrawState (TextPaint ds)
		{
			// Sets the paint to fixed ARGB values without calling the superclass, so the default
			// link styling is not applied.
			ds.setARGB (255, 0, 174, 225);
		} 

		@Override
		public void onClick (View widget) 
		{
			TextView tv = (TextView) widget;
			Spanned s = (Spanned) tv.getText ();
			int start = s.getSpanStart (this);
			int end = s.getSpanEnd (this);
			// start + 1 skips the "@": a span over "@bob" yields "bob".
			String theWord = s.subSequence (start + 1, end).toString ();
			Uri uri = Uri.parse ("http://twitter.com/" + theWord);
			Intent intent = new Intent (Intent.ACTION_VIEW, uri);
			startActivity (intent);
		}
	}

	public ArrayList<int[]> getSpans (String body, char prefix)
	{
		ArrayList<int[]> spans = new ArrayList<int[]> ();
		// Without the UNICODE_CHARACTER_CLASS flag, \w covers only ASCII letters, digits and
		// underscore, so "#café" is matched only up to "caf".
		Pattern pattern = Pattern.compile(prefix + "\\w+");
		Matcher matcher = pattern.matcher (body);
		while (matcher.find ())
		{
			int[] currentSpan = new int[2];
			currentSpan[0] = matcher.start ();
			currentSpan[1] = matcher.end ();
			spans.add (currentSpan);
		}
		return spans;
	}

	/**
	 * Same pattern as CalloutLink for #tags: a tap opens the hashtag page for the word without its
	 * "#".
	 */
	public class Hashtag extends ClickableSpan
	{
		Context context;
		TextPaint textPaint;

		public Hashtag (Context ctx)
		{
			context = ctx;  
		}
		@Override
		public void updateDrawState (TextPaint ds)
		{
			textPaint = ds;
			// setARGB then overrides the link colour set just before it.
			ds.setColor (ds.linkColor);
			ds.setARGB (255, 0, 174, 225);
		} 
		@Override
		public void onClick (View widget) 
		{
			TextView tv = (TextView) widget;
			Spanned s = (Spanned) tv.getText ();
			int start = s.getSpanStart (this);
			int end = s.getSpanEnd (this);
			String theWord = s.subSequence (start + 1, end).toString ();
			Uri uri = Uri.parse ("http://twitter.com/hashtag/" + theWord);
			Intent intent = new Intent (Intent.ACTION_VIEW, uri);
			startActivity (intent);
		}
	}

	/**
	 * Looks up the profile whose user id is at index 1 of the list and shows "Replied by" with its
	 * UserName; nothing is shown if no profile matches.
	 */
	private class SendReply extends AsyncTask<ArrayList<String>, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(ArrayList<String>... parameters)
		{
			String status = null;
			db = new DBHandler(getApplicationContext());
			try
			{
				ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles_byId(parameters[0].get(1).toString());
				if (profile_list != null)
				{
					if (profile_list.size() != 0)
					{
						status = profile_list.get(0).UserName;
					}
				}
			}
			catch (Exception ex)
			{
				Log.e("Existing profile list - " + "SocialProfiles", ex.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status)
		{
			SingleTweetActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					{
						if (status != null)
						{
							Show_Toast("Replied by " + status);
						}
					}
				}
			});
		}
	}

	/**
	 * Uploads the file at picturePath through the TwitPic provider, using the primary tokens, and
	 * inserts the returned link into the reply.
	 */
	private class GetTwitPicUrl extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute ();
			llprogressbar.setVisibility (View.VISIBLE);
			llprogressbar.bringToFront ();
		}

		@Override
		protected String doInBackground (String... path)
		{
			String url = "";
			ConfigurationBuilder builder = new ConfigurationBuilder ();
			builder.setOAuthConsumerKey (TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret (TWITTER_CONSUMER_SECRET);
			builder.setOAuthAccessToken (TwitterToken);
			builder.setOAuthAccessTokenSecret (TwitterTokenSecret);
			builder.setMediaProviderAPIKey (TWIT_PIC_API_KEY);
			Configuration configuration = builder.build ();
			File finalFile = new File (picturePath);
			try
			{
				ImageUpload imageUpload = new ImageUploadFactory (configuration).getInstance (MediaProvider.TWITPIC);
				// On failure the exception text is returned in place of a link, so onPostExecute
				// has to tell the two apart by length.
				url = imageUpload.upload (finalFile);
			}
			catch (Exception ex)
			{
				url = ex.toString ();
			}
			return url;
		}

		@Override
		protected void onPostExecute (final String url)
		{
			llprogressbar.setVisibility (View.GONE);
			SingleTweetActivity.this.runOnUiThread (new Runnable(){
				public void run() {
					// An empty result gives the connection message, a result of 40 characters or
					// more is treated as a failed upload, and anything shorter is taken as the
					// link.
					if (!url.equals (""))
					{
						// Longer results are error texts, not links
						if (url.length () < 40)
						{
							strUrl = url;
							// When the reply already has text the link gets a leading space; in
							// both cases it ends with a space, ready for more typing.
							if (!isEmpty (edtReply))
							{
								edtReply.setText (edtReply.getText ().toString () + " " + url + " ");
							}
							else
							{
								edtReply.setText (edtReply.getText ().toString () + url + " ");
							}
							// Puts the cursor after the inserted link, at the end of the reply.
							edtReply.setSelection(edtReply.getText ().length ());
						}
						else
						{
							// The upload failed: no picture stays attached.
							picturePath = "";
							SetKeywordLabel ();
							Show_Toast ("Failed to upload picture");
						}
					}
					else
					{
						Show_Toast ("Connection lost, please try later");
					}
				}
			});
		}
	}
}
