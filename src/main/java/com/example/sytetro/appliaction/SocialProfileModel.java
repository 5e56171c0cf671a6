/*
 * Plain holder of one social profile's fields: public, unvalidated, with only the default
 * constructor.
 */
package com.example.sytetro.appliaction;

public class SocialProfileModel {
	public String SocialProfile;
	public String SocialProfileMedia;
	public String Username;
	public String Screenname;
	public String ProfileImage;
	public String RecordId;
	public String UserId;
	public  boolean IsPrimary;	
}
