/*
 * Binds a list of string maps to rows inflated from googleplus_singlelistitems, one row per map.
 * getView copies the PostId, Username, CreatedAt, Title, Replies, Plusoners and Resharers values
 * into text views and loads the ProfileImage and PostImage URLs with Picasso. The view fields hold
 * only the row bound last, since every call overwrites them.
 */
package com.example.sytetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class GooglePlusListViewAdapter extends BaseAdapter{
	private Context context;
    private LayoutInflater inflater;
    ArrayList<HashMap<String, String>> models;
	ImageView imgDisplayImage;
	TextView txtDisplayName, txtDisplayUrl;
	TextView txtPostId, txtUserName, txtCreatedAt, txtTitle, txtReplies, txtPlusoners, txtReshares;
	ImageView imgPostImage;
	ImageView imgProfileImage;
	
	public GooglePlusListViewAdapter(Context context,ArrayList<HashMap<String, String>> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (models != null) ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when rows are inserted before them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // convertView is not reused; every call inflates a fresh row and looks up all its views
        // again.
        View itemView = inflater.inflate(R.layout.googleplus_singlelistitems, parent, false);
        txtPostId = (TextView) itemView.findViewById(R.id.googleplus_post_id);	//ID and name
		imgProfileImage = (ImageView) itemView.findViewById(R.id.googleplus_profile_image);	//ID and name
        txtUserName=(TextView) itemView.findViewById(R.id.googleplus_name);	//Googleplus created name 
        txtCreatedAt = (TextView) itemView.findViewById(R.id.googleplus_createdat);	//Createdat
        imgPostImage = (ImageView) itemView.findViewById(R.id.googleplus_post_image);	//GooglePlus post image
        txtTitle = (TextView) itemView.findViewById(R.id.googleplus_message);        
        txtReplies = (TextView) itemView.findViewById(R.id.googleplus_repliescount);
        txtPlusoners = (TextView) itemView.findViewById(R.id.googleplus_plusonerscount);
        txtReshares = (TextView) itemView.findViewById(R.id.googleplus_resharescount);
        
        txtPostId.setText(models.get(position).get("PostId"));
		
        // The loader drawable shows while the profile image downloads and stays if the download
        // fails.
        Picasso.with(context)
		.load(models.get(position).get("ProfileImage"))
		.placeholder(R.drawable.loader)
		.error(R.drawable.loader)
		.into(imgProfileImage);
        // A post with an empty PostImage leaves the image view as inflated, with no request made.
        if(!"".equals(models.get(position).get("PostImage"))){
        	Picasso.with(context)
    		.load(models.get(position).get("PostImage"))
    		.into(imgPostImage);
        }       
        
        txtUserName.setText(models.get(position).get("Username"));
        txtCreatedAt.setText(models.get(position).get("CreatedAt"));
        txtTitle.setText(models.get(position).get("Title"));
        txtReplies.setText(models.get(position).get("Replies"));
        txtPlusoners.setText(models.get(position).get("Plusoners"));
        txtReshares.setText(models.get(position).get("Resharers"));
        return itemView;
	}
	
}
