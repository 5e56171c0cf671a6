/*
 * Shows a scrolling list of recent posts from the Instagram tag-media endpoint, one tag for each
 * "contains" entry of the keyword selected in the local database. onCreateView checks connectivity
 * and starts GetSelectedKeyword. That task reads the keyword off the main thread and works out the
 * search text, then calls CheckInstagramValidations, which either restores the cached rows or
 * resets paging and calls GetInstagramPosts. GetInstagramPosts starts one InstagramSearchPostsNew
 * per contains row; each fetches one page, stores that row's next cursor, then appends its posts
 * to the shared list and rebuilds the adapter. Paging and scroll state sit in static fields shared
 * by every instance, and flag_loading keeps scroll-triggered loads from overlapping.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.KeywordContains;
import com.example.sytetro.instagram.InstagramApp;
import com.sytetro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentInstagram extends Fragment {
	private ListView lvPosts;
	LinearLayout llprogressbar;
	ImageButton btnLoginInstagram;
	
	/**
	 * Backing rows for the list, one map per post, keyed by the same strings as the TAG_
	 * constants; onPostExecute appends to it, and GetSelectedKeyword replaces it when the search
	 * text changes.
	 */
	ArrayList<HashMap<String, String>> oslist_instagram = new ArrayList<HashMap<String, String>>();
	/**
	 * Set in onCreateView from ConnectionDetector; when false, no keyword is read, no request is
	 * made and no list listeners are attached.
	 */
	boolean Internetconnection = true;
    AlertDialogManager alert = new AlertDialogManager();
    private ConnectionDetector cd;
    private TextView txtInstagramLabel;
	
	private static SharedPreferences mSharedPreferences;
	
	/**
	 * instagram_startIndex starts at 1 after a reset and grows by one per post added, so 1 means
	 * nothing has arrived yet; startingcount_instagram is the first visible row, restored by
	 * CheckInstagramValidations; totallistitemsCount_instagram is the row count when a scroll load
	 * began, used to reposition the list after the rebuild.
	 */
	public static int instagram_startIndex=1, startingcount_instagram=0, totallistitemsCount_instagram=0, visiblelistitemsCount_instagram=0;
	/**
	 * OnScrollEvent_instagram turns false when an empty reply ends paging and blocks further
	 * scroll loads; OneKeywordHasData is reset at the start of each GetInstagramPosts round and
	 * set once any task in that round adds a post.
	 */
	public static boolean OnScrollEvent_instagram = true, OneKeywordHasData = false;
    /**
     * Page size sent as the count parameter by InstagramSearchPostsNew.
     */
    String postscount = "20";
    
	private InstagramApp mApp;
    
    
    /**
     * instagram_max_id holds the next_max_id of the latest reply; InstagramSearchPosts sends it as
     * max_id unless it is "" or "0".
     */
    public static String next = "", instagram_max_id, instagram_since_id;
    InstagramListViewAdapter adapter;
    private ProgressDialog pDialog;
    
    private JSONParser jsonParser = new JSONParser();
    private String URL = "";
    /**
     * Current tag text; GetSelectedKeyword compares it with the text derived from the database,
     * and the empty-result labels show it.
     */
    private String InstaSearchText = "konnect social";
    
    private String client_id = "", client_secret = "", callback_url = "";
    private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";
    private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
    
    /**
     * True while a page is in flight and before the first list is shown; the scroll listener
     * starts a load only while it is false.
     */
    private boolean flag_loading = true;
    
    DBHandler db ; 
    int dbSelectedKeywordId;
    
    /**
     * Map keys written in onPostExecute use these same literal strings, so a renamed key must
     * change in both places.
     */
    private final String TAG_PostType = "PostType";
    private final String TAG_PostId = "PostId";
    private final String TAG_UserId = "UserId";
    private final String TAG_Username = "UserName";
    private final String TAG_ProfileImage = "UserPhoto";
    private final String TAG_CreatedAt = "CreatedAt";
    private final String TAG_ImgVidUrl = "ImgVidUrl";
    private final String TAG_Caption = "Caption";
    private final String TAG_PostUrl = "PostUrl";
    private final String TAG_Likes = "Likes";
    private final String TAG_Comments = "Comments";
    private final String TAG_IsLikedByUser = "IsLikedByUser";
    
    /**
     * Unit lengths from largest to smallest, paired by index with timesString; a month counts as
     * 30 days and a year as 365.
     */
    public static final List<Long> times = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
    		TimeUnit.DAYS.toMillis(1),
    		TimeUnit.HOURS.toMillis(1), 
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1) );
    public static final List<String> timesString = Arrays.asList("yr","month","day","hr","min","sec");
    
    /**
     * Callback that reports the sign-in result as a toast: the user name from mApp on success, the
     * error text on failure; both calls use getActivity(), so the fragment must be attached when
     * it fires.
     */
    InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {
        @Override
        public void onSuccess() {
            Toast.makeText(getActivity().getApplicationContext(), "Connected as "
                    + mApp.getUserName(), Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onFail(String error) {
            Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
    };
    
	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this one
	 * must stay.
	 */
	public FragmentInstagram(){}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_instagram, container, false);
		
        llprogressbar = (LinearLayout) rootView.findViewById(R.id.instagram_progressbar);
        lvPosts=(ListView) rootView.findViewById(R.id.instagram_list);  
        txtInstagramLabel=(TextView) rootView.findViewById(R.id.instagram_label);  
        
        // Uses the application context, so the detector does not hold on to the activity.
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        
        if (!cd.isConnectingToInternet())
        {
        	Internetconnection = false;
        } else {
        	Internetconnection = true;
        }
        
        if(Internetconnection)
        {
        	// Mode 0 is MODE_PRIVATE.
        	mSharedPreferences = getActivity().getApplicationContext().getSharedPreferences("MyPref", 0);
        	// The database read runs on a background thread; the rest of the setup continues in
        	// that task's onPostExecute on the main thread.
        	new GetSelectedKeyword().execute();
        }
       
        return rootView;
	}
	
	/**
	 * Runs on the main thread once the search text is known. An empty list means a new or changed
	 * search: paging state is reset to the first page and posts are fetched. A non-empty list is
	 * shown again at the remembered row and loading is re-enabled. The click and scroll listeners
	 * are attached on every call.
	 */
	private void CheckInstagramValidations()
	{
		if (oslist_instagram.size()==0)
		{			
			// A fresh list object; the adapter built after the fetch wraps whichever list this
			// field holds then.
			oslist_instagram = new ArrayList<HashMap<String, String>>();
			flag_loading = true;
			totallistitemsCount_instagram=0;
			visiblelistitemsCount_instagram=0;
			instagram_since_id = "0";
			instagram_max_id="0";
			OnScrollEvent_instagram=true;
			// With the index at 1, GetInstagramPosts sends no cursor, so every keyword starts
			// again from its newest page.
			instagram_startIndex=1;
			
			GetInstagramPosts();
		}
		else
		{
			adapter = new InstagramListViewAdapter(getActivity().getApplicationContext(), oslist_instagram);
            lvPosts.setAdapter(adapter); 			
            // Puts back the first visible row that onScroll recorded before the view was rebuilt.
            lvPosts.setSelectionFromTop(startingcount_instagram, 0);
            flag_loading = false;
		}
		
		// The link is read from the instagram_post_url text view in the tapped row and opened with
		// ACTION_VIEW, so the row layout must contain that view with the full post URL.
		lvPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 				   
				TextView tvposturl = (TextView)view.findViewById(R.id.instagram_post_url); 
				Uri uri = Uri.parse(tvposturl.getText().toString()); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
	        }
		});
				
		lvPosts.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// Recorded on every scroll callback so CheckInstagramValidations can restore the
            	// position later.
            	startingcount_instagram = firstVisibleItem;
        		// Bottom reached when the last visible row is the last item, e.g. 20 items, first
        		// visible 15 and 5 visible gives 15 + 5 = 20; the non-zero check skips the empty
        		// list before the first page.
        		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
        		{            			 
        			if (OnScrollEvent_instagram)
        			{		    			
	    				// flag_loading is set before the request so the repeated onScroll
	    				// callbacks at the bottom start only one load.
	    				if(!flag_loading) 	    				
	    				{         	         				
	    					flag_loading = true;
	    					// Saved so onPostExecute can put row totalItemCount - 1, the last row
	    					// seen before loading, back at the top after the adapter is rebuilt.
	    					totallistitemsCount_instagram = totalItemCount;
	    					visiblelistitemsCount_instagram = visibleItemCount;
	    					// While the index is still 1, no post has arrived since the reset, so
	    					// reaching the bottom starts no request; the first page comes from
	    					// CheckInstagramValidations.
	    					if (instagram_startIndex != 1)
	    						GetInstagramPosts();
	    				}
        			}
        		}  //end of if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
            } //end of public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        });
	}
	
	/* Return approx. difference of Time*/
	public static String getDateDifference(Date thenDate) 
	{
		
		// The calendars only supply epoch milliseconds for the subtraction below.
		Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();

        now.setTime(new Date());
        then.setTime(thenDate);
        
        // Unit lengths in milliseconds
        long MinutesMilliseconds = 60000;
        long HoursMilliseconds = 60*MinutesMilliseconds;
        long DaysMilliseconds = 24*HoursMilliseconds;
        long MonthsMilliseconds = 30*DaysMilliseconds;
        
        long nowMs = now.getTimeInMillis();
        long thenMs = then.getTimeInMillis();
        // Calculate difference in milliseconds
        long diff = nowMs - thenMs;
        // Calculate difference in minutes and larger units
        long diffMinutes = diff / MinutesMilliseconds;
        long diffHours = diff / HoursMilliseconds;
        long diffDays = diff / DaysMilliseconds;
        long diffMonths = diff / MonthsMilliseconds;
        // Years come from whole days divided by 365, e.g. 400 days gives diffMonths 13, which
        // fails the months test, and diffYears 1, giving "1y".
        long diffYears = diffDays / 365;
        
        String lablesago = "m";
        // A date in the future gives a negative difference, which is below 60 and is returned in
        // minutes, e.g. two minutes ahead gives "-2m".
        if (diffMinutes < 60) {
            // Both branches return the same text; only the months branch tells one from several.
            if (diffMinutes == 1)
                return diffMinutes + lablesago;
            else
                return diffMinutes + lablesago;
        } else if  (diffHours < 24) {
            if (diffHours == 1)
                return diffHours + "h";
            else
                return diffHours + "h";
        } else if  (diffDays < 30) {
            if (diffDays == 1)
            	return diffDays + "d";
            else
            	return diffDays + "d";
        } else if  (diffMonths < 12) {
            if (diffMonths == 1)
                return diffMonths + "mnth";
            else
                return diffMonths + "mnths";
    	}
        else
        {
        	return diffYears + "y";
        }         
    }
 
	/* Return String of Time Difference */
	public static String toDuration(long duration) {

	    StringBuffer res = new StringBuffer();
	    for(int i=0;i< times.size(); i++) {
	        Long current = times.get(i);
	        long temp = duration/current;
	        if(temp > 0) {
	            res.append(temp).append(" ").append( timesString.get(i) ).append(temp > 1 ? "s" : "");
	            break;
	        }
	    }
	    // No unit fits when the duration is under one second or negative; only that case ends in
	    // "ago".
	    if("".equals(res.toString()))
	        return "0 sec ago";
	    else
	        return res.toString();
	}
	
	/**
	 * Called by CheckInstagramValidations for the first page and by the scroll listener for later
	 * pages, so its database reads run on the main thread. Each contains row gets its own task;
	 * they all append to the same list and rebuild the adapter, so posts from different tags
	 * follow one another in the order the replies finish.
	 */
	private void GetInstagramPosts()
	{
		// Cleared so the empty-reply check in onPostExecute only counts posts from this round's
		// tasks.
		OneKeywordHasData = false;
		db = new DBHandler(getActivity().getApplicationContext());
		
		//get already selected keyword id & contains
		ArrayList<Keyword> keyword_selected = db.Get_SelectedKeyword();
		
		if (keyword_selected != null)
		{
			if (keyword_selected.size() != 0)
			{
				// Only the first selected keyword is used, even if the query returns more.
				int keywordid = keyword_selected.get(0).id;
				
				ArrayList<KeywordContains> contains_list = db.Get_ContainsOfKeyword(keywordid);
				
				if (contains_list != null)
				{
					if (contains_list.size() != 0)
					{
						for (int i = 0; i < contains_list.size(); i++) 
						{
							// A null cursor means the row has never been fetched; the null is
							// passed on and the task then sends no max_id.
							if (contains_list.get(i).instalastmessageid != null)
							{
								// "0" is stored when a non-empty response had no next_max_id. The
								// cursor is cleared to "" and no request is made this round, so
								// the next call starts from the newest posts. A fresh search asks
								// for the first page all the same.
								if (instagram_startIndex != 1 && contains_list.get(i).instalastmessageid.equalsIgnoreCase("0"))
								{
									KeywordContains kc = new KeywordContains();
									kc.setID(contains_list.get(i).id);
									kc.setInstaLastMessageId("");
						    		db.Update_ContainsOfKeyword(kc);
								}
								else
								{
									// Task arguments: row id, tag text with spaces and "#" removed
									// (e.g. "#Summer Sale" becomes "SummerSale"), and the max_id
									// cursor or null.
									String[] Arr  = {
									Integer.toString(contains_list.get(i).id),
									contains_list.get(i).contains.replace(" ", "").replace("#", ""),
									instagram_startIndex == 1 ? null : contains_list.get(i).instalastmessageid}; 
									
									// On current platform versions execute() runs these tasks one
									// after another on a single background thread.
									new InstagramSearchPostsNew().execute(Arr);
								}
							}
							else
							{
								String[] Arr  = {
										Integer.toString(contains_list.get(i).id),
										contains_list.get(i).contains.replace(" ", "").replace("#", ""),
										contains_list.get(i).instalastmessageid}; 										
										
										new InstagramSearchPostsNew().execute(Arr);
							}	
						}
					}
				}
			}
		}
	}
	
	@Override
    public void onStop()
    {
      super.onStop();
      if (new InstagramSearchPostsNew().getStatus() == AsyncTask.Status.RUNNING)
      {
    	  new InstagramSearchPostsNew().cancel(true);  
      }	
    }
	
	
	/***************** GetSelectedKeyword Background Async Class Start *****************/	
	private class GetSelectedKeyword extends  AsyncTask<String, String, ArrayList<Keyword>> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		/**
		 * Reads the selected keyword off the main thread; it returns null when the fragment is
		 * detached or the database throws, and onPostExecute then does nothing.
		 */
		protected ArrayList<Keyword> doInBackground(String... args) 
		{
			ArrayList<Keyword> keyword_selected = null;
			
			try
			{
				if (getActivity() != null)
				{
					//db connection initiate
					db = new DBHandler(getActivity().getApplicationContext());				
					//get selected keyword
					keyword_selected = db.Get_SelectedKeyword();				
				}
			}
			catch (Exception e)
			{
				Log.e("Selected keyword - FragmentInstagram", e.toString());
			}
			return keyword_selected;
		}

		protected void onPostExecute(ArrayList<Keyword> keyword_selected) 
		{	
			// A fragment detached while the keyword was read has no screen to fill.
			if (keyword_selected != null && getActivity() != null)
			{
				if (keyword_selected.size() != 0)
				{					
					// The tag is the first comma-separated entry with spaces and "#" removed, e.g.
					// "#Blue Sky, red" gives "#Blue Sky", then "#BlueSky", then "BlueSky"; " tag
					// ,x" trims to "tag".
					String dbcontains = keyword_selected.get(0).contains;
					// Blank text skips the split and goes on to the comparison unchanged.
					if (dbcontains.toString().trim().length() != 0)
					{
						String dbcontains_array[] = dbcontains.split(",");
						if (dbcontains_array[0].trim().indexOf(" ") != -1)
						{
							dbcontains = dbcontains_array[0].replace(" ", "");
						}
						else
							dbcontains = dbcontains_array[0].trim();
					}
					
					if (dbcontains.trim().indexOf("#") != -1)
					{
						dbcontains = dbcontains.replace("#", "");
					}
					String strInstaSearchtext = dbcontains;
					
					// A changed tag empties the list so CheckInstagramValidations resets paging
					// and fetches again; an unchanged tag keeps the rows already loaded.
					if (!strInstaSearchtext.equals(InstaSearchText))
					{	
						oslist_instagram = new ArrayList<HashMap<String, String>>();
						InstaSearchText = strInstaSearchtext;
					}					
					
					CheckInstagramValidations();
				}
				else
				{
					// With no selected keyword, the newkeyword activity is started instead of
					// loading posts.
					Intent newIntent = new Intent(getActivity(), newkeyword.class);
	        		startActivity(newIntent);
				}
			}
		}
	}
	/***************** GetSelectedKeyword Background Async Class End *****************/
	
	/***************** InstagramSearchPosts Background Async Class Start *****************/	
	private class InstagramSearchPosts  
	extends  AsyncTask<String, String, JSONObject> 
	{
		/**
		 * In this single-request task the tag comes from InstaSearchText and the cursor from the
		 * static instagram_max_id; it sends no count and writes nothing to the database. Before
		 * the request it hides the status label and shows the spinner on top of the list.
		 */
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			txtInstagramLabel.setVisibility(View.GONE);
			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}
		
			protected JSONObject doInBackground(String... args) 
			{
				JSONObject jsonplus_instagram = null;
		    	try
		    	{
		    		// When the index is 0, no request is made and null is returned, which
		    		// onPostExecute treats like a failed request.
		    		if (instagram_startIndex != 0)
		    		{				    		
		    			URL = "https://api.instagram.com/v1/tags/" + InstaSearchText + "/media/recent";
		    			
		    			List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		    			
		    			if (instagram_max_id != null)
		    			{
		    				// Both "" and "0" mean no cursor, so the newest page is requested.
		    				if (!instagram_max_id.equals("") && !instagram_max_id.equals("0"))
		    				{		    					
		    					params.add(new BasicNameValuePair("max_id", instagram_max_id));
		    				}
		    			}
		    			// getResources() throws once the fragment is detached; the catch below
		    			// then returns null.
		    			params.add(new BasicNameValuePair("access_token", getResources().getString(R.string.instagram_access_token)));
						
						jsonplus_instagram = jsonParser.makeHttpRequest(URL,
								"GET", params);
		    		}
		    	}					    	
		    	catch (Exception e)
				{
					Log.e("Error", e.toString());
				}				
				return jsonplus_instagram;
			}

			/**
			 * After completing background task hide the progress bar and show the posts
			 */
			protected void onPostExecute(JSONObject jsonplus_instagram) 
			{
				// The spinner is hidden before the null check, so a failed request still removes
				// it, and scrolling can ask for the page again.
				llprogressbar.setVisibility(View.GONE);
				flag_loading = false;
				
			    if (jsonplus_instagram != null)
				{     
					try { 
						// Starts empty so that, if "data" is missing, the length checks below
						// still run and show the no-result label.
						JSONArray jsonArray = new JSONArray();
	                    try {
	                    	jsonArray = jsonplus_instagram.getJSONArray("data");	                    	
	                    	
	                    	if (jsonArray.length() != 0)
	                    	{				        	
			        			for (int i = 0; i < jsonArray.length(); i++) 
			                    {                                     			                   		
				                    JSONObject object = jsonArray.getJSONObject(i); 
				                    if (object != null && object.length() > 0)
		                            {
		                            	// Pagination is read for every post, before its map is
		                            	// built; if either key is missing, getString throws, the
		                            	// catch below ends the loop, and no post from this reply
		                            	// is added.
		                            	String max_tag_id = jsonplus_instagram.getJSONObject("pagination").getString("next_max_id");
		            					jsonplus_instagram.getJSONObject("pagination").getString("next_min_id");
				            			
		                            	String PostId = object.getString("id");
				                    	String PostType = object.getString("type");
				                    	String UserId = object.getJSONObject("user").getString("id");
				                    	String UserName = object.getJSONObject("user").getString("username");
				                        String UserPhoto = object.getJSONObject("user").getString("profile_picture");
				                        String CreatedTime = object.getString("created_time");
				                        String Caption = object.isNull("caption") ? "" : object.getJSONObject("caption").getString("text");
				                        String PostUrl = object.getString("link");
				                        String LikesCount  = object.getJSONObject("likes").getString("count");
				                        String CommentCount  = object.getJSONObject("comments").getString("count");
				                        String IsLikedByUser = object.getString("user_has_liked");
				                        
							    		String ImgVidUrl = "";
				                        if (PostType.equalsIgnoreCase("image"))
				                        {
				                        	ImgVidUrl = object.getJSONObject("images").getJSONObject("standard_resolution").getString("url");				                        	
				                        }
				                        else // image or video
				                        {
				                        	ImgVidUrl = object.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
				                        }
				                        
				                        // created_time is in epoch seconds and is widened to long
				                        // before multiplying, since e.g. 1,500,000,000 × 1000
				                        // would overflow an int.
				                        int createdSeconds = Integer.parseInt(CreatedTime);
				            		    Date time = new Date((long)createdSeconds*1000);
				            		    CreatedTime = getDateDifference(time);
				                        
				            		    // Every post in one reply writes the same value, so after
				            		    // the loop the cursor is that reply's next_max_id.
				            		    instagram_max_id = max_tag_id;
				                        
		                                HashMap<String, String> map = new HashMap<String, String>();
		                                map.put("PostId", PostId);
		                                map.put("PostType", PostType);
		                                map.put("ImgVidUrl", ImgVidUrl);
		                                map.put("UserId", UserId);
		                                map.put("UserName", UserName);
		                                map.put("UserPhoto", UserPhoto);
		                            	map.put("CreatedAt", CreatedTime);
				                        map.put("Caption", Caption);
				                        map.put("PostUrl", PostUrl);
				                        map.put("Likes", LikesCount);
				                        map.put("Comments", CommentCount);
				                        map.put("IsLikedByUser", IsLikedByUser);
		                                oslist_instagram.add(map);
		                                // Moving the index off 1 lets the scroll listener start
		                                // later loads.
		                                instagram_startIndex = instagram_startIndex+1;			                                
				            		}
			                    	
                                    OnScrollEvent_instagram = true;
			                    }
	                    	}
	                    	else
	                    	{
                                // An empty page ends scroll loading for this search.
                                OnScrollEvent_instagram = false;
	                    	}
	                    } catch (Exception e) {
	                    	Log.e("Entry node - FragmentInstagram", "No entry node " + e);
	                    }
	                    
	                    flag_loading = false;                    	
	    				
	                    if (getActivity() != null)
                        {
	                    	adapter = new InstagramListViewAdapter(getActivity().getApplicationContext(), oslist_instagram);
	                        lvPosts.setAdapter(adapter);
		                    // Repositions to the last row that was visible when the load began,
		                    // e.g. with 20 rows before, row 19 goes to the top.
		                    lvPosts.setSelectionFromTop(totallistitemsCount_instagram-1, 0);
                        }
	                    
	                    // The label depends on whether the list already has rows: none gives "No
	                    // result", some gives "No more results".
	                    if (jsonArray.length() == 0)
		        		{
		        			if (lvPosts.getCount() == 0)
		        			{
		        				txtInstagramLabel.setVisibility(View.VISIBLE);
		        				txtInstagramLabel.setText("No result found for " + InstaSearchText);
		        			}	
		        			else
		        			{
		        				txtInstagramLabel.setVisibility(View.VISIBLE);
		        				txtInstagramLabel.setText("No more results found for " + InstaSearchText);
		        			}
		        		}	                    
					} catch (Exception e) {
						e.printStackTrace();
					}
			 	}
			}
	}
	/***************** InstagramSearchPosts Background Async Class End *****************/
	
	/***************** InstagramSearchPostsNew Background Async Class Start *****************/	
	private class InstagramSearchPostsNew  
	extends  AsyncTask<String[], String, JSONObject> 
	{
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			txtInstagramLabel.setVisibility(View.GONE);			
			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}
		
			/**
			 * args[0] is the String[] built in GetInstagramPosts: row id, tag text, cursor or
			 * null.
			 */
			protected JSONObject doInBackground(String[]... args) 
			{
				JSONObject jsonplus_instagram = null;
				String ContainsId = args[0][0].toString();
				String Contains = args[0][1].toString();
				String MaxId = "";
				// A null cursor becomes "", and then no max_id parameter is sent.
				if (args[0][2] != null)		//max_id
				{
					MaxId = args[0][2].toString();
				}
		    	try
		    	{
		    		if (instagram_startIndex != 0)
		    		{				    		
		    			URL = "https://api.instagram.com/v1/tags/" + Contains + "/media/recent";
		    			
		    			List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		    			
		    			if (!MaxId.equals(""))
		    			{				    					
					    	params.add(new BasicNameValuePair("max_id", MaxId));		    				
		    			}
		    			params.add(new BasicNameValuePair("count", postscount));
		    			params.add(new BasicNameValuePair("access_token", getResources().getString(R.string.instagram_access_token)));

		    			// Checked before and after the request, so a cancelled task makes no
		    			// database write and shows nothing.
		    			if (isCancelled())
		    				return jsonplus_instagram;
						
		    			jsonplus_instagram = jsonParser.makeHttpRequest(URL,
								"GET", params);
		    			
		    			// A null reply leaves the stored cursor alone, so the same page is asked
		    			// for next time.
		    			if (jsonplus_instagram == null)
		    			{
		    				return jsonplus_instagram;
		    			}
				    	
				    	if (isCancelled())
		    				return null;
				    	// An empty page keeps the stored cursor; a missing "data" array throws
				    	// here, is logged, and the reply is still returned.
				    	if (jsonplus_instagram.getJSONArray("data").length() == 0)
				    	{
				    		return jsonplus_instagram;
				    	}
				    	
				    	// remember where the next page starts for this keyword
				    	String next_max_tag_id = "0";
				    	try
				    	{
				    		next_max_tag_id = jsonplus_instagram.getJSONObject("pagination").getString("next_max_id");
				    	}
				    	catch (Exception e) { }
				    	
				    	// If pagination or next_max_id is missing, the row is saved with "0".
				    	KeywordContains kc = new KeywordContains();
				    	kc.setID(Integer.parseInt(ContainsId));
				    	kc.setInstaLastMessageId(next_max_tag_id);
				    	// Uses the db field set by GetInstagramPosts before the task started; this
				    	// write runs on the background thread.
				    	db.Update_ContainsOfKeyword(kc);
		    		}
		    	}					    	
		    	catch (Exception e)
				{
					Log.e("Error", e.toString());
				}				
				return jsonplus_instagram;
			}

			/**
			 * After completing background task hide the progress bar and show the posts
			 */
			protected void onPostExecute(JSONObject jsonplus_instagram) 
			{
				// The spinner is hidden even when the reply is null.
				llprogressbar.setVisibility(View.GONE);
				// Cleared whatever the reply, so scrolling can ask again for a page that failed.
				flag_loading = false;
				
			    if (jsonplus_instagram != null)
				{     
					try { 
						JSONArray jsonArray = new JSONArray();
	                    try {
	                    	jsonArray = jsonplus_instagram.getJSONArray("data");	                    	
	                    	
	                    	if (jsonArray.length() != 0)
	                    	{				        	
			        			for (int i = 0; i < jsonArray.length(); i++) 
			                    {                                     			                   		
				                    JSONObject object = jsonArray.getJSONObject(i); 
				                    if (object != null && object.length() > 0)
		                            {
				                    	// Shared by all tasks in the round, so one keyword's posts
				                    	// change how the other tasks treat an empty reply.
				                    	OneKeywordHasData = true;
				                    	
				                    	// Stays "" when pagination is missing, and
				                    	// instagram_max_id then becomes "".
				                    	String max_tag_id = "";
				                    	try
				                    	{
				                    		max_tag_id = jsonplus_instagram.getJSONObject("pagination").getString("next_max_id");
				                    	}
				                    	catch (Exception e) { }		            				
				                    	
		                            	
		                            	String PostId = object.getString("id");
				                    	String PostType = object.getString("type");
				                    	String UserId = object.getJSONObject("user").getString("id");
				                    	String UserName = object.getJSONObject("user").getString("username");
				                        String UserPhoto = object.getJSONObject("user").getString("profile_picture");
				                        String CreatedTime = object.getString("created_time");
				                        String Caption = object.isNull("caption") ? "" : object.getJSONObject("caption").getString("text");
				                        String PostUrl = object.getString("link");
				                        String LikesCount  = object.getJSONObject("likes").getString("count");
				                        String CommentCount  = object.getJSONObject("comments").getString("count");
				                        String IsLikedByUser = object.getString("user_has_liked");
				                        
							    		String ImgVidUrl = "";
				                        if (PostType.equalsIgnoreCase("image"))
				                        {
				                        	ImgVidUrl = object.getJSONObject("images").getJSONObject("standard_resolution").getString("url");				                        	
				                        }
				                        else // image or video
				                        {
				                        	ImgVidUrl = object.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
				                        }
				                        
				                        int createdSeconds = Integer.parseInt(CreatedTime);
				            		    Date time = new Date((long)createdSeconds*1000);
				            		    CreatedTime = getDateDifference(time);
				                        
				            		    instagram_max_id = max_tag_id;
				                        
		                                HashMap<String, String> map = new HashMap<String, String>();
		                                map.put("PostId", PostId);
		                                map.put("PostType", PostType);
		                                map.put("ImgVidUrl", ImgVidUrl);
		                                map.put("UserId", UserId);
		                                map.put("UserName", UserName);
		                                map.put("UserPhoto", UserPhoto);
		                            	map.put("CreatedAt", CreatedTime);
				                        map.put("Caption", Caption);
				                        map.put("PostUrl", PostUrl);
				                        map.put("Likes", LikesCount);
				                        map.put("Comments", CommentCount);
				                        map.put("IsLikedByUser", IsLikedByUser);
		                                oslist_instagram.add(map);
		                                instagram_startIndex = instagram_startIndex+1;			                                
				            		}
			                    	
                                    OnScrollEvent_instagram = true;
			                    }
	                    	}
	                    	else
	                    	{
	                    		// An empty reply ends scroll loading only if no task in this round
	                    		// has added posts yet, so the outcome depends on finish order: if
	                    		// the empty reply comes first it sets false, and a later reply
	                    		// with posts sets it back to true.
	                    		if (!OneKeywordHasData)
	                    			OnScrollEvent_instagram = false;
	                    		else
	                    			OnScrollEvent_instagram = true;               	
	                    	}
	                    } catch (Exception e) {
	                    	Log.e("Entry node - FragmentInstagram", "No entry node " + e);
	                    }
	                    
	                    flag_loading = false;                    	
	    				
	                    // The adapter is rebuilt only when this reply had posts, so an empty reply
	                    // leaves the list and its position untouched.
	                    if (getActivity() != null && jsonArray.length() != 0)
                        {
	                    	adapter = new InstagramListViewAdapter(getActivity().getApplicationContext(), oslist_instagram);
	                        lvPosts.setAdapter(adapter);
		                    lvPosts.setSelectionFromTop(totallistitemsCount_instagram-1, 0);
                        }
	                    
	                    // Each empty reply sets the label, so one keyword with no posts shows "No
	                    // more results" even while others in the same round returned posts.
	                    if (jsonArray.length() == 0)
		        		{
		        			if (lvPosts.getCount() == 0)
		        			{		        				
		        				txtInstagramLabel.setVisibility(View.VISIBLE);
		        				txtInstagramLabel.setText("No result found for " + InstaSearchText);
		        			}	
		        			else
		        			{
		        				txtInstagramLabel.setVisibility(View.VISIBLE);
		        				txtInstagramLabel.setText("No more results found for " + InstaSearchText);
		        			}
		        		}
		        		
					} catch (Exception e) {
						e.printStackTrace();
					}
			 	}
			}
	}
	/***************** InstagramSearchPostsNew Background Async Class End *****************/
}
