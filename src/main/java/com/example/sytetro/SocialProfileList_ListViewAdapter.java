/*
 * Shows SocialProfileModel entries as profile rows. Each row shows record and user ids, a picture
 * loaded by Picasso, the name and screen name, and a label that is made visible for the primary
 * profile. Each row also shows a network icon found by resource name and the SocialProfileMedia
 * value in the master id view. Each getView call inflates a new row and sets the view fields
 * again.
 */
package com.example.sytetro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sytetro.appliaction.SocialProfileModel;
import com.sytetro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialProfileList_ListViewAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * A null list is reported as zero rows by getCount.
     */
    ArrayList<SocialProfileModel> models;
    TextView txtUsername;
	TextView txtScreenname;
	TextView txtRecordId;
	TextView txtTwitterUserId;
	TextView txtDefault;
	TextView txtsocialprofilesmasterid;
	ImageView imgProfileImage;
	ImageView imgSocialProfile;
	
	public SocialProfileList_ListViewAdapter(Context context1, ArrayList<SocialProfileModel> models1) {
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
     View itemView = inflater.inflate(R.layout.social_profiles,parent, false);    
    	 
     SocialProfileModel model = models.get(position);      
     txtRecordId = (TextView) itemView.findViewById(R.id.social_profiles_recordid);
     txtTwitterUserId = (TextView) itemView.findViewById(R.id.social_profiles_twitteruserid);
     imgProfileImage = (ImageView) itemView.findViewById(R.id.social_profiles_profile_image);
     txtUsername = (TextView) itemView.findViewById(R.id.social_profiles_name);
     txtScreenname = (TextView) itemView.findViewById(R.id.social_profiles_screenname);
     txtDefault = (TextView) itemView.findViewById(R.id.social_profiles_default);
     imgSocialProfile = (ImageView) itemView.findViewById(R.id.social_profiles_image);
     txtsocialprofilesmasterid = (TextView) itemView.findViewById(R.id.social_profiles_masterid);
     
     txtRecordId.setText(model.RecordId);
     txtTwitterUserId.setText(model.UserId);
     
     // The primary label is only made visible here. Other rows keep whatever visibility the layout
     // sets.
     if(model.IsPrimary)
    	 txtDefault.setVisibility(View.VISIBLE);
    	 
     Picasso.with(context).load(model.ProfileImage).placeholder(R.drawable.loader).error(R.drawable.loader).into(imgProfileImage);
     
     // defType is null, so model.SocialProfile must name the resource's type as well, in
     // "type/name" form. If nothing matches, getIdentifier returns 0 and getDrawable then throws
     // Resources.NotFoundException.
     int imageResource = context.getResources().getIdentifier(model.SocialProfile, null, context.getPackageName());
     Drawable res = context.getResources().getDrawable(imageResource);
     
     imgSocialProfile.setImageDrawable(res);
     
     txtUsername.setText(model.Username);
     txtScreenname.setText(model.Screenname);     
     // SocialProfileMedia is shown as text in the master id view, so it can be read back from the
     // row.
     txtsocialprofilesmasterid.setText(model.SocialProfileMedia);
     
     return itemView;    
    }

}
