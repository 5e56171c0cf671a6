/*
 * Adapts a list of string maps, one per video, into list rows. The list view asks getCount for the
 * size and calls getView for each visible position. getView inflates a row, fills four text views
 * from that position's map and hands the thumbnail address to Picasso, which loads it in the
 * background. The text-view and image fields are overwritten on every getView call, so they only
 * ever refer to the views of the row built last.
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

/**
 * Binds YouTube video maps (keys PostId, Username, PostImage, Title, CreatedAt) to rows. The
 * hidden post-id view holds the video id that a tap opens.
 */
public class YoutubeListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference from the constructor, so later additions to the caller's list are what
	 * getCount and getView see.
	 */
	ArrayList<HashMap<String, String>> models;
	TextView txtPostId, txtUserName, txtCreatedAt, txtTitle;
	ImageView imgPostImage;

	public YoutubeListViewAdapter(Context context, ArrayList<HashMap<String, String>> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (models != null) ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change meaning whenever the list is reordered or
		// trimmed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is not used.
		View itemView = inflater.inflate(R.layout.youtube_singlelistitems, parent, false);
		txtPostId = (TextView) itemView.findViewById(R.id.youtube_post_id);	//video id
		txtUserName = (TextView) itemView.findViewById(R.id.youtube_name);	//channel title
		txtCreatedAt = (TextView) itemView.findViewById(R.id.youtube_createdat);	//age
		imgPostImage = (ImageView) itemView.findViewById(R.id.youtube_post_image);	//thumbnail
		txtTitle = (TextView) itemView.findViewById(R.id.youtube_message);	//video title

		txtPostId.setText(models.get(position).get("PostId"));

		// The loader drawable shows while the thumbnail loads and stays if loading fails.
		Picasso.with(context)
		.load(models.get(position).get("PostImage"))
		.placeholder(R.drawable.loader)
		.error(R.drawable.loader)
		.into(imgPostImage);

		txtUserName.setText(models.get(position).get("Username"));
		txtCreatedAt.setText(models.get(position).get("CreatedAt"));
		txtTitle.setText(models.get(position).get("Title"));
		return itemView;
	}

}
