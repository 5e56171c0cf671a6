/*
 * Shows SocialProfileModel entries as rows. Each row holds a hidden record id and Twitter user id,
 * a profile picture loaded by Picasso, the name and screen name, and a checkbox that is checked
 * for the primary profile. Each getView call inflates a new row and sets its view fields again.
 */
package com.example.sytetro;

import android.content.Context;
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

public class SingleTweet_ListViewAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * A null list gives zero rows, but getItem and getView would then throw.
     */
    ArrayList<SocialProfileModel> models;
    TextView txtUsername;
	TextView txtScreenname;
	/**
	 * These fields are overwritten on each getView call, so they only refer to the row built last.
	 */
	TextView txtRecordId;
	TextView txtTwitterUserId;
	ImageView imgProfileImage;
	CheckBox chk;
	public SingleTweet_ListViewAdapter(Context context1, ArrayList<SocialProfileModel> models1) {
     context = context1;
     models = models1;
    }

    @Override
    public int getCount() {
     return models != null ? models.size() : 0;
    }

    @Override
    public Object getItem(int position) {
     return models.get(position);
    }

    @Override
    public long getItemId(int position) {
     return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     // A new row is inflated on every call, with attachToRoot false so the ListView adds it
     // itself.
     View itemView = inflater.inflate(R.layout.socialprofile_singletweet,parent, false);    
    	 
     SocialProfileModel model = models.get(position);      
     txtRecordId = (TextView) itemView.findViewById(R.id.social_profile_singletweet_recordid);
     txtTwitterUserId = (TextView) itemView.findViewById(R.id.social_profile_singletweet_twitteruserid);
     imgProfileImage = (ImageView) itemView.findViewById(R.id.social_profile_singletweet_profile_image);
     txtUsername = (TextView) itemView.findViewById(R.id.social_profile_singletweet_name);
     txtScreenname = (TextView) itemView.findViewById(R.id.social_profile_singletweet_screenname);
     chk = (CheckBox) itemView.findViewById(R.id.social_profile_singletweet_chk); 
     
     // The record id and user id are written as text into the row, where code that holds the row
     // view can read them.
     txtRecordId.setText(model.RecordId);
     txtTwitterUserId.setText(model.UserId);
     
     // The checkbox is only ever set to checked. Non-primary rows keep the layout's default state
     // because each row is newly inflated.
     if(model.IsPrimary)
    	 chk.setChecked(true);
    	 
     // The loader drawable is shown while the image loads and also if loading fails.
     Picasso.with(context).load(model.ProfileImage).placeholder(R.drawable.loader).error(R.drawable.loader).into(imgProfileImage);     
     txtUsername.setText(model.Username);
     txtScreenname.setText(model.Screenname);     
     
     return itemView;    
    }

}
