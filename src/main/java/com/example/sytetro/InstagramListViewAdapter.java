/*
 * Shows a list of Instagram-style posts, where each post is a map of strings, as rows of a
 * ListView. Each getView call inflates a new row and finds its views. It copies the map's text
 * values into the row's views. Picasso then loads the poster's picture, with a rounded
 * transformation, and the post's image or video thumbnail into the row's image views.
 */
package com.example.sytetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class InstagramListViewAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater inflater;
	/**
	 * Each map is one post. getView reads the keys PostId, PostUrl, PostType, UserName, UserPhoto,
	 * ImgVidUrl, CreatedAt, Caption, Likes and Comments, and a missing key sets null text.
	 */
	ArrayList<HashMap<String, String>> models;
	
	/**
	 * These view fields are overwritten on every getView call, so they only point at the row built
	 * last and hold no per-row state.
	 */
	TextView txtPostId;
	TextView txtPostUrl;
	TextView txtCaption;
	TextView txtLikes;
	TextView txtComments;
	TextView txtUserName;
	TextView txtCreatedAt; 
	ImageView imgThumbnail;
	ImageView imguserimage;
	VideoView vidThumbnail;	
	
	public InstagramListViewAdapter(Context context1, ArrayList<HashMap<String, String>> models1) {
	 this.context = context1;
	 this.models = models1;
	}

	@Override
	public int getCount() {
	 // A null list is shown as zero rows instead of throwing.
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
	 // Each call inflates a new row. Passing false for attachToRoot lets the ListView add the row
	 // itself while the parent's layout params still apply.
	 View itemView = inflater.inflate(R.layout.instagram_singlelistitems,parent, false);  

	 txtPostId = (TextView) itemView.findViewById(R.id.instagram_post_id);
	 txtPostUrl = (TextView) itemView.findViewById(R.id.instagram_post_url);
	 txtUserName = (TextView) itemView.findViewById(R.id.instagram_user_name);
	 txtCreatedAt = (TextView) itemView.findViewById(R.id.instagram_createdat);
	 imguserimage = (ImageView) itemView.findViewById(R.id.instagram_user_image);
	 imgThumbnail = (ImageView) itemView.findViewById(R.id.instagram_image);
	 txtCaption = (TextView) itemView.findViewById(R.id.instagram_caption);
	 txtLikes = (TextView) itemView.findViewById(R.id.instagram_likescount);
	 txtComments = (TextView) itemView.findViewById(R.id.instagram_commentscount);

	 txtPostId.setText(models.get(position).get("PostId"));
	 txtPostUrl.setText(models.get(position).get("PostUrl"));
	 // PostType must not be null, because it is compared with equalsIgnoreCase below. Any value
	 // other than "image", in any letter case, takes the else branch.
	 String PostType =  models.get(position).get("PostType");
	 txtUserName.setText(models.get(position).get("UserName"));
		
	 // Show Instagram User Profile Image
	 Picasso.with(context).load(models.get(position).get("UserPhoto")).transform(new RoundedTransformation(70, 4)).placeholder(R.drawable.loader).error(R.drawable.loader).into(imguserimage);
	 // Show Instagram Image on Thumbnail
	 if(PostType.equalsIgnoreCase("image"))
	 {
		 Picasso.with(context).load(models.get(position).get("ImgVidUrl")).into(imgThumbnail);
	 }			
	 else
	 {
		 // Show Instagram Video on Thumbnail
		 Picasso.with(context).load(models.get(position).get("ImgVidUrl")).into(imgThumbnail);
	 }		    
	 
	 // The remaining values are shown exactly as stored, so counts such as Likes arrive already
	 // formatted as strings.
	 txtCreatedAt.setText(models.get(position).get("CreatedAt"));
	 txtCaption.setText(models.get(position).get("Caption"));
	 txtLikes.setText(models.get(position).get("Likes"));
	 txtComments.setText(models.get(position).get("Comments"));
	 
	 return itemView;
	}

}
