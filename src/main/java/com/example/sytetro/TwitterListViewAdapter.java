/*
 * Binds rows of tweet data to freshly inflated list views; each row is a string map read by the
 * keys id_str, user_profile_image_url, tweet_image_url, user_name, user_screen_name, text and
 * created_at. The avatar and any tweet image load asynchronously through Picasso, with the loader
 * drawable as placeholder and as error image.
 */
package com.example.sytetro;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Status;

public class TwitterListViewAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ImageView imgProfileImage;
	ImageView imgPostImage;
	TextView txtTweetId;
	TextView txtUserName;
	TextView txtScreenName;
	TextView txtTweet;
	TextView txtTweetDate;
	ArrayList<HashMap<String, String>> models;
	private static long id = 0;
	private boolean isfavorite = false;
	Uri uri;
	Status status;
	
	int loader = R.drawable.loader;

	public TwitterListViewAdapter(Context c, ArrayList<HashMap<String, String>> models) {

		this.context = c;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are never called on it.
		if(this.models != null)
				return models.size();
		
		return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no image or text from
		// an earlier row can remain in it.
		View itemView = inflater.inflate(R.layout.twitter_singlelistitems, parent, false);

		imgProfileImage = (ImageView) itemView.findViewById(R.id.twitter_profile_image);
		imgPostImage = (ImageView) itemView.findViewById(R.id.twitter_tweetimage);
		txtTweetId = (TextView) itemView.findViewById(R.id.twitter_tweet_id); 
		txtUserName = (TextView) itemView.findViewById(R.id.twitter_name);
		txtScreenName = (TextView) itemView.findViewById(R.id.twitter_screenname);
		txtTweet = (TextView) itemView.findViewById(R.id.twitter_tweettext);
		txtTweetDate = (TextView) itemView.findViewById(R.id.twitter_tweetdate);
		
		txtTweetId.setText(models.get(position).get("id_str"));
		Picasso.with(context).load(models.get(position).get("user_profile_image_url")).placeholder(R.drawable.loader).error(R.drawable.loader).into(imgProfileImage);
		// An empty tweet_image_url skips the load and leaves the image view as the layout defines
		// it; a missing key gives null, which also passes this check and goes to Picasso.
		if(!"".equals(models.get(position).get("tweet_image_url"))) {
			Picasso.with(context).load(models.get(position).get("tweet_image_url")).placeholder(R.drawable.loader).error(R.drawable.loader).into(imgPostImage);
		}
		txtUserName.setText(models.get(position).get("user_name"));
		// The "@" is added here, so the map should hold the bare screen name: "example" is shown
		// as "@example".
		txtScreenName.setText("@"+models.get(position).get("user_screen_name"));
		txtTweet.setText(models.get(position).get("text"));
		txtTweetDate.setText(models.get(position).get("created_at"));
						
		return itemView;
	}
	
	/**
	 * Long toast shown through the adapter's context.
	 */
	public void Show_Toast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
