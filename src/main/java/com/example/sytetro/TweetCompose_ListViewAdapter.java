/*
 * Binds SocialProfileModel entries to list rows showing record id, user id, avatar, name, screen
 * name, a media icon and a checkbox. getView inflates a new row for every call without reusing
 * convertView, so no state carries over between rows. It looks up the media icon from the resource
 * name in the model and loads the avatar through Picasso. Primary profiles start checked and also
 * bump a static counter.
 */
package com.example.sytetro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sytetro.appliaction.SocialProfileModel;
import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TweetCompose_ListViewAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ImageView imgProfileImage,socialprofilesimage;
	TextView txtRecordId;
	TextView txtTwitterUserId;
	TextView txtUsername;
	TextView txtScreenname;
	TextView socialprofilemedia;
	CheckBox chk;
	/**
	 * Static, so it is shared by every instance of this adapter; no shown code resets it, and it
	 * rises on each getView call for a primary row whose media code is "2".
	 */
	private static int TwitterSelectedCount = 0;
	ArrayList<SocialProfileModel> models;

	public TweetCompose_ListViewAdapter(Context c, ArrayList<SocialProfileModel> models) {

		this.context = c;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never calls getItem or getView on it.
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
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.tweetcomposelist_singlelistitems, parent, false);

		SocialProfileModel model = models.get(position);
		
		txtRecordId = (TextView) itemView.findViewById(R.id.tweet_compose_recordid);
		txtTwitterUserId = (TextView) itemView.findViewById(R.id.tweet_compose_twitteruserid);
		imgProfileImage = (ImageView) itemView.findViewById(R.id.tweet_compose_profile_image);
		txtUsername = (TextView) itemView.findViewById(R.id.tweet_compose_name);
		txtScreenname = (TextView) itemView.findViewById(R.id.tweet_compose_screenname);
		chk = (CheckBox) itemView.findViewById(R.id.tweet_compose_chk);
		socialprofilesimage = (ImageView) itemView.findViewById(R.id.social_profiles_image);    
		socialprofilemedia = (TextView) itemView.findViewById(R.id.social_profile_media);
		
		
		
		txtRecordId.setText(model.RecordId);
		txtTwitterUserId.setText(model.UserId);
		
		// Only primary rows are checked here; other rows keep the layout's default state because
		// each row view is newly inflated.
		if(model.IsPrimary) {
			chk.setChecked(true);

			// Counted on each draw, so a primary media-"2" row that is scrolled back into view
			// adds one again.
			if(model.SocialProfileMedia.equals("2")){
				TwitterSelectedCount++;
			}
		}

		// model.SocialProfile must resolve to an existing drawable (for example "drawable/name"
		// with this package as default); getIdentifier returns 0 otherwise, and getDrawable then
		// throws Resources.NotFoundException.
		final int resourceId = context.getResources().getIdentifier(model.SocialProfile, null, context.getPackageName());
		final Drawable res = context.getResources().getDrawable(resourceId);
		socialprofilesimage .setImageDrawable(res);    	 	 	   
		socialprofilemedia.setText(model.SocialProfileMedia);
		
		
		// The loader drawable shows while the avatar downloads and also replaces it if loading
		// fails.
		Picasso.with(context).load(model.ProfileImage).placeholder(R.drawable.loader).error(R.drawable.loader).into(imgProfileImage);
		txtUsername.setText(model.Username);
		txtScreenname.setText(model.Screenname);
						
		return itemView;
	}
	
	public void itemClicked(View v) {
		
	}

	private class ViewHolder {

		TextView socialprofilemaster;
		CheckBox chk;
	}
}
