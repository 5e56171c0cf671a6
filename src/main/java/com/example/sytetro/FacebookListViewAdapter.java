/*
 * Supplies the rows of the Facebook post list from a list of string maps, one map per post, keyed
 * by the same strings FragmentFacebook uses when it builds them. getView inflates a row for the
 * given position and fills its text views from that map. It loads the author picture and any post
 * picture through Picasso, and it hides the message, or the whole link box, when those fields are
 * empty.
 */
package com.example.sytetro;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FacebookListViewAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> models;

	LayoutInflater inflater;
	/**
	 * These view fields are overwritten on each getView call, so they only ever refer to the row
	 * built last.
	 */
	ImageView imgProfileImage, imgPostImage;
	TextView txtPostId, txtUserName, txtCreatedAt, txtMessage, txtPostName,
			txtPostDescription, txtPostCaption;
	RelativeLayout rl;
	Uri uri;
	int loader = R.drawable.loader;
	ImageView imgRetweet, imgFavorite;
	View.OnClickListener reTweetListner;
	TextView txtTweetDate;

	public FacebookListViewAdapter(Context applicationContext,
			ArrayList<HashMap<String, String>> oslist) {
		this.context = applicationContext;
		this.models = oslist;

	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return models != null ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever rows are inserted ahead of a given
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, so no visibility or image set for an earlier
		// position carries over into this one.
		View itemView = inflater.inflate(
				R.layout.facebook_singlelistitems, parent,
				false);
		imgProfileImage = (ImageView) itemView
				.findViewById(R.id.facebook_profile_image);
		imgPostImage = (ImageView) itemView
				.findViewById(R.id.facebook_post_image);
		txtPostId = (TextView) itemView
				.findViewById(R.id.facebook_post_id);
		txtUserName = (TextView) itemView
				.findViewById(R.id.facebook_name);
		txtCreatedAt = (TextView) itemView
				.findViewById(R.id.facebook_createdat);
		txtMessage = (TextView) itemView
				.findViewById(R.id.facebook_message);
		txtPostName = (TextView) itemView
				.findViewById(R.id.facebook_post_name);
		txtPostDescription = (TextView) itemView
				.findViewById(R.id.facebook_post_description);
		txtPostCaption = (TextView) itemView
				.findViewById(R.id.facebook_post_caption);

		rl = (RelativeLayout) itemView
				.findViewById(R.id.facebook_post_rl);

		txtPostId.setText(models.get(position).get("PostId"));

		// The loader drawable is shown while the author picture loads and stays if loading fails.
		Picasso.with(context)
				.load(models.get(position).get("ProfileImage"))
				.placeholder(loader).error(loader).into(imgProfileImage);

		// An empty PostImage skips the load and leaves the image view as the layout defines it; a
		// non-empty one is loaded with no placeholder.
		if (!"".equals(models.get(position).get("PostImage"))) {
			Picasso.with(context).load(models.get(position).get("PostImage"))
					.into(imgPostImage);
		}

		txtUserName.setText(models.get(position).get("UserName"));
		txtCreatedAt.setText(models.get(position).get("CreatedAt"));

		// Hide the message when it is blank, and hide the link box when the
		// post has no name
		if (!models.get(position).get("Message").equals("")) {
			txtMessage.setText(models.get(position).get("Message"));
		} else {
			txtMessage.setVisibility(View.GONE);
		}
		// Name, description and caption sit together in the rl box, so an empty PostName hides all
		// three even when description or caption has text.
		if (!models.get(position).get("PostName").equals("")) {
			txtPostName.setText(models.get(position).get("PostName"));
			txtPostDescription
					.setText(models.get(position).get("PostDescription"));
			txtPostCaption.setText(models.get(position).get("PostCaption"));

		} else {
			rl.setVisibility(View.GONE);
		}

		return itemView;
	}

	/* Method to display toast */
	public void Show_Toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
