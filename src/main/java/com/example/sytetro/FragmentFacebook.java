/*
 * Searches public posts for the user's selected keyword through the Facebook Graph search endpoint
 * and shows them in a paged list. When online, onCreateView starts GetSelectedKeyword, which reads
 * the keyword from the database and calls CheckfacebookValidations. That method either starts
 * facebookSearchPosts for a fresh list or reattaches the rows already held, then installs the
 * scroll and click listeners. Each facebookSearchPosts run appends one page of row maps to
 * oslist_facebook and stores the paging link in next. The scroll listener starts the next run when
 * the last row comes into view, gated by isloading, next and OnScrollEvent_facebook.
 */
package com.example.sytetro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.util.Utility;
import com.sytetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFacebook extends Fragment {

	DBHandler db;
	
	/**
	 * Set in onCreateView from ConnectionDetector; when false nothing is read or loaded and no
	 * list listener is installed.
	 */
	boolean Internetconnection = true;
	AlertDialogManager alert = new AlertDialogManager();
	private ConnectionDetector cd;
	private static SharedPreferences mSharedPreferences;

	private ListView lvPosts;
	LinearLayout llprogressbar;
	FacebookListViewAdapter adapter;
	private TextView txtFacebookLabel;
	private ProgressDialog pDialog;

	// Paging URL of the next result page, empty when there is none
	public static String next = "";
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss+SSSS";
	private JSONParser jsonParser = new JSONParser();
	private String URL = "https://graph.facebook.com/search";
	/**
	 * True while a page request is outstanding; the scroll listener starts no request while it is
	 * set.
	 */
	private boolean isloading = true;

	Long FacebookUserId = null;
	String FacebookUserName = null;
	String FacebookToken = null;
	/**
	 * Page size, sent as the limit request parameter.
	 */
	String postscount = "25";

	/**
	 * These counters and flags are static, so every instance of the fragment shares them.
	 * startingcount_facebook tracks the first visible row for restoring the scroll position.
	 * totallistitemsCount_facebook holds the row count when the last scroll-triggered request
	 * started. OnScrollEvent_facebook turns false once a page comes back empty.
	 */
	public static int startingcount_facebook = 0;
	public static int totallistitemsCount_facebook = 0;
	public static int visiblelistitemsCount_facebook = 0;
	public static boolean OnScrollEvent_facebook = true;

	/**
	 * Current search term, static like the counters; GetSelectedKeyword replaces it and drops the
	 * cached rows when the stored keyword differs.
	 */
	public static String FacebookSearchText = "sample brand";
	ArrayList<HashMap<String, String>> oslist_facebook = new ArrayList<HashMap<String, String>>();

	/**
	 * Keys of each row map; FacebookListViewAdapter reads the same literal strings, so a rename
	 * must be made in both.
	 */
	private final String TAG_PostId = "PostId";
	private final String TAG_ProfileImage = "ProfileImage";
	private final String TAG_UserName = "UserName";
	private final String TAG_Message = "Message";
	private final String TAG_PostImage = "PostImage";
	private final String TAG_PostName = "PostName";
	private final String TAG_PostDescription = "PostDescription";
	private final String TAG_PostCaption = "PostCaption";
	private final String TAG_CreatedAt = "CreatedAt";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_facebook, container,
				false);
		llprogressbar = (LinearLayout) rootView
				.findViewById(R.id.facebook_progressbar);
		lvPosts = (ListView) rootView.findViewById(R.id.facebook_list);

		txtFacebookLabel = (TextView) rootView
				.findViewById(R.id.facebook_label);

		cd = new ConnectionDetector(getActivity().getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			Internetconnection = false;
		} else {
			Internetconnection = true;
		}
		// Offline, the keyword is never read, so the list stays empty and shows no message.
		if (Internetconnection) {
			mSharedPreferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", 0);
			new GetSelectedKeyword().execute();
		}

		return rootView;
	}


	/* Loads posts or restores the cached list, then sets the list listeners */
	private void CheckfacebookValidations() {

		// An empty list means a fresh search: the paging state is reset so the first request
		// carries no until parameter and scroll loading is enabled again.
		if (oslist_facebook.size() == 0) {
			totallistitemsCount_facebook = 0;
			visiblelistitemsCount_facebook = 0;
			OnScrollEvent_facebook = true;
			next = "";
			isloading = true;
			oslist_facebook = new ArrayList<HashMap<String, String>>();
			new facebookSearchPosts().execute();

		} else {

			// Otherwise the rows kept from before are shown again with no network request, and the
			// list scrolls back to the first row that was last visible.
			adapter = new FacebookListViewAdapter(getActivity()
					.getApplicationContext(), oslist_facebook);
			lvPosts.setAdapter(adapter);
			lvPosts.setSelectionFromTop(startingcount_facebook, 0);
			isloading = false;

		}

		lvPosts.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				startingcount_facebook = firstVisibleItem;
				// Loads the next page when the last row is in view. Example: first visible 15, 10
				// visible and 25 rows gives 15 + 10 = 25, so a request starts if next is
				// non-empty, paging has not ended and none is running. The 25 is saved so the list
				// can return to row 24 after the new rows arrive.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0 && OnScrollEvent_facebook
						&& !next.equals("") && !isloading) {
					// Set before execute so scroll callbacks arriving during the request do not
					// start another one.
					isloading = true;
					totallistitemsCount_facebook = totalItemCount;
					visiblelistitemsCount_facebook = visibleItemCount;
					new facebookSearchPosts().execute();
				}
			}
		});

		lvPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view
						.findViewById(R.id.facebook_post_id);
				if (tv == null) {
					Log.v("TextView", "Null");
				}
				// The post id view holds the full post URL built in facebookSearchPosts, which
				// WebViewActivity receives under the key URL.
				String postid = tv.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("URL", postid);
				Intent browserIntent = new Intent(getActivity()
						.getApplicationContext(), WebViewActivity.class);
				browserIntent.putExtras(bundle);
				startActivity(browserIntent);
			}
		});
	}

	/* Method to display Toast */
	private void Toast(String strMessage) {
		Toast.makeText(getActivity(), strMessage, Toast.LENGTH_SHORT).show();
	}

	/* method to parse facebook date format. */
	private Date parseDate(String utcLongDateTime) {
		// If parsing throws a ParseException, when stays 0, so the result is the epoch shifted by
		// the local offset.
		long when = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			when = sdf.parse(utcLongDateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adds the default zone's raw offset, plus its DST saving if daylight time is in effect
		// now rather than at the post's date. Example: a raw offset of 3,600,000 ms with DST
		// active adds 7,200,000 ms to the parsed instant.
		Date date = new Date(
				when
						+ TimeZone.getDefault().getRawOffset()
						+ (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone
								.getDefault().getDSTSavings()
								: 0));
		return date;
	}

	private class GetSelectedKeyword extends
			AsyncTask<String, String, ArrayList<Keyword>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ArrayList<Keyword> doInBackground(String... args) {

			// Stays null if the database read throws, and onPostExecute then does nothing.
			ArrayList<Keyword> keyword_selected = null;
			try {

				db = new DBHandler(getActivity().getApplicationContext());
				keyword_selected = db.Get_SelectedKeyword();
			} catch (Exception e) {
				Log.e("Selected keyword - Fragmentfacebook", e.toString());
			}
			return keyword_selected;
		}

		protected void onPostExecute(ArrayList<Keyword> keyword_selected) {

			// A fragment detached while the keyword was read has no screen to fill.
			if (keyword_selected != null && getActivity() != null) {
				if (keyword_selected.size() != 0) {
					// Only the first stored keyword row is used, and of its comma-separated
					// contains terms only the first.
					String dbcontains = keyword_selected.get(0).contains;
					if (dbcontains.toString().trim().length() != 0) {
						String[] dbcontains_array = dbcontains.split(",");
						// A first term with inner spaces has every space removed; otherwise it is
						// trimmed. Example: "red shoes, boots" gives "redshoes", and " boots ,
						// hats" gives "boots". A blank contains is used unchanged.
						if (dbcontains_array[0].trim().indexOf(" ") != -1) {
							dbcontains = dbcontains_array[0].replace(" ", "");
						} else {
							dbcontains = dbcontains_array[0].trim();
						}
					}

					String strfacebookSearchtext = dbcontains;

					// A different term empties the cached rows, so CheckfacebookValidations starts
					// a new search; the same term keeps the rows.
					if (!strfacebookSearchtext.equals(FacebookSearchText)) {
						oslist_facebook = new ArrayList<HashMap<String, String>>();
						FacebookSearchText = strfacebookSearchtext;
					}

					CheckfacebookValidations();

				} else {
					// With no keyword stored, the newkeyword screen opens instead of a search.
					Intent newIntent = new Intent(getActivity(),
							newkeyword.class);
					startActivity(newIntent);
				}

			}

		}
	}

	private class facebookSearchPosts extends
			AsyncTask<String, String, JSONObject> {

		/**
		 * Before starting background thread show the progress bar
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The label may still show a no-result message from an earlier run, so it is hidden
			// while loading.
			txtFacebookLabel.setVisibility(View.GONE);
			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}

		/**
		 * getting JSON from url
		 * */
		protected JSONObject doInBackground(String... args) {

			JSONObject jsonplus_facebook = null;
			try {
				// Building Parameters
				List<NameValuePair> params;
				// Only the until value is taken from the paging link; q, limit, type and
				// access_token are added afresh each time, so a follow-up request has five
				// parameters and the first has four.
				if (!next.equals("")) {
					Uri uri = Uri.parse(next);
					String until = uri.getQueryParameter("until");

					params = new ArrayList<NameValuePair>(5);

					params.add(new BasicNameValuePair("until", until));

				} else {
					params = new ArrayList<NameValuePair>(4);

				}

				params.add(new BasicNameValuePair("q", FacebookSearchText));
				params.add(new BasicNameValuePair("limit", postscount));
				params.add(new BasicNameValuePair("type", "post"));
				params.add(new BasicNameValuePair("access_token",
						getString(R.string.FACEBOOK_ACCESS_TOKEN)));

				// getting JSON Object
				jsonplus_facebook = jsonParser.makeHttpRequest(URL, "GET",
						params);

			} catch (Exception e) {
				Log.e("Error", e.toString());
			}
			return jsonplus_facebook;
		}

		/**
		 * After getting all facebook posts Updating UI
		 * */
		protected void onPostExecute(JSONObject jsonplus_facebook) {

			llprogressbar.setVisibility(View.GONE);
			// Cleared whatever the reply, so scrolling can ask again for a page that failed.
			isloading = false;

			String postsarray = "data";
			String strMessage, Message, PostImageURL, PostName, PostCaption, PostDescription;

			// A null result (a failed request) only hides the progress bar.
			if (jsonplus_facebook != null) {
				try {
					try {
						// A missing paging object or next link sets next to empty, which stops the
						// scroll listener from asking for more.
						next = jsonplus_facebook.getJSONObject("paging")
								.getString("next");
					} catch (Exception e) {
						next = "";
					}
					JSONArray postsarray_facebook = new JSONArray();
					try {

						postsarray_facebook = jsonplus_facebook
								.getJSONArray(postsarray);
						if (postsarray_facebook.length() != 0) {
							for (int i = 0; i < postsarray_facebook.length(); i++) {
								JSONObject post = postsarray_facebook
										.getJSONObject(i);

								String id, strPostDescription;
								// Empty post objects are skipped. A post lacking from, its name or
								// id, the post id or created_time throws a JSONException that ends
								// the loop; rows added before it are kept and the list is still
								// rebuilt.
								if (post.length() > 0) {
									PostImageURL = "";
									JSONObject from = post
											.getJSONObject("from");
									String fb_name = from.getString("name");
									id = from.getString("id");

									try {
										strMessage = post.getString("message");
										// Message, name and caption are cut to their first 500
										// characters plus an ellipsis, and description to 100. A
										// 620-character message becomes 503 characters. A missing
										// field becomes an empty string, which the adapter treats
										// as absent.
										if (strMessage.length() > 500) {
											strMessage = strMessage.substring(
													0, 500) + "...";
										}
										Message = strMessage;
									} catch (Exception e) {
										Message = "";
									}

									try {
										PostName = post.getString("name");
										if (PostName.length() > 500) {
											PostName = PostName.substring(0,
													500) + "...";
										}
									} catch (Exception e) {
										PostName = "";
									}

									try {
										strPostDescription = post
												.getString("description");
										if (strPostDescription.length() > 100) {
											strPostDescription = strPostDescription
													.substring(0, 100)
													+ "...";
										}
										PostDescription = strPostDescription;
									} catch (Exception e) {
										PostDescription = "";
									}
									try {
										PostCaption = post.getString("caption");
										if (PostCaption.length() > 500) {
											PostCaption = PostCaption.substring(0, 500) + "...";
										}
									} catch (Exception e) {
										PostCaption = "";
									}

									try {
										// An empty or missing picture leaves PostImageURL empty,
										// so the adapter loads no post image.
										if (!post.getString("picture").equals("")) {
											PostImageURL = post
													.getString("picture");
										}
									} catch (Exception e) {
										PostImageURL = "";
									}

									// Hashmap for ListView
									HashMap<String, String> map = new HashMap<String, String>();

									// Adding each child node to HashMap key =>
									// value

									map.put(TAG_PostId, "http://www.facebook.com/"+post.getString("id"));
									// PostId holds a post URL opened on click, and ProfileImage a
									// picture URL built from the author's from id.
									map.put(TAG_ProfileImage,
											"https://graph.facebook.com/" + id
													+ "/picture");
									map.put(TAG_UserName, fb_name);
									map.put(TAG_Message, Message);
									map.put(TAG_PostImage, PostImageURL);
									map.put(TAG_PostName, PostName);
									map.put(TAG_PostDescription,
											PostDescription);
									map.put(TAG_PostCaption, PostCaption);

									// created_time is shifted to local time by parseDate and then
									// turned into display text by Utility.getFBDateDifference.
									map.put(TAG_CreatedAt, Utility
											.getFBDateDifference(parseDate(post
													.getString("created_time"))));

									// adding HashList to ArrayList
									oslist_facebook.add(map);
								}
							}
						} else {
							// An empty page turns off scroll loading for this search until
							// CheckfacebookValidations resets it.
							OnScrollEvent_facebook = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isloading = false;
					// After each page a new adapter over the whole list is set, and the list jumps
					// to the last row that existed before the request,
					// totallistitemsCount_facebook minus one.
					adapter = new FacebookListViewAdapter(getActivity()
							.getApplicationContext(), oslist_facebook);
					lvPosts.setAdapter(adapter);
					lvPosts.setSelectionFromTop(totallistitemsCount_facebook - 1, 0);

					// An empty page shows no-result text when the list has no rows at all, and
					// no-more-results text otherwise.
					if (postsarray_facebook.length() == 0) {
						// When there is no results from search
						if (lvPosts.getCount() == 0) {
							txtFacebookLabel.setVisibility(View.VISIBLE);
							txtFacebookLabel.setText("No result found for "
									+ FacebookSearchText);
						} else {
							txtFacebookLabel.setVisibility(View.VISIBLE);
							txtFacebookLabel
									.setText("No more results found for "
											+ FacebookSearchText);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
