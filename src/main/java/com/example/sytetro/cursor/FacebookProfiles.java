/*
 * Stores one Facebook profile row: a numeric record id plus string user id, name, image, token
 * pair and creation time. Fields are public and can also be reached through plain getters and
 * setters that copy values in and out with no checks, so null or empty strings pass through
 * unchanged.
 */
package com.example.sytetro.cursor;

public class FacebookProfiles {

	public int RecordId;
	public String UserId;
	public String UserName;
	public String ProfileImage;
	public String Token;
	public String TokenSecret;
	public String CreatedAt;

	// Empty constructor
	public FacebookProfiles() {

	}

	// constructor
	public FacebookProfiles(int RecordId, String UserId, String UserName,String ProfileImage, String Token, String TokenSecret, String CreatedAt ) {
		// Arguments map one to one onto fields in the same order; swapping the UserId and UserName
		// strings still compiles, since both are String.
		this.RecordId = RecordId;
		this.UserId = UserId;
		this.UserName = UserName;
		this.ProfileImage = ProfileImage;
		this.Token = Token;
		this.TokenSecret = TokenSecret;
		this.CreatedAt = CreatedAt;
	}

	// getting ID
	public int getRecordId() {
		// RecordId is 0 until set when the object is built with the empty constructor.
		return this.RecordId;
	}

	// setting id
	public void setRecordId(int RecordId) {
		this.RecordId = RecordId;
	}

	
	public String getUserId() {
		return this.UserId;
	}

	
	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	//Methodase for username
	
	public String getUserName(){
		return this.UserName;
	}

	
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	

	//Methodase for profileimage
	
	public String getProfileImage(){
		return this.ProfileImage;
	}

	
	public void setProfileImage(String ProfileImage) {
		this.ProfileImage = ProfileImage;
	}

	
	//Methodase for token
	
	public String getToken(){
		return this.Token;
	}

	
	public void setToken(String Token) {
		this.Token = Token;
	}
	
	//Methodase for TokenSecret
	public String getTokenSecret(){
		return this.TokenSecret;
	}

	
	public void setTokenSecret(String TokenSecret) {
		this.TokenSecret = TokenSecret;
	}

	//Methodase for CreatedAt
	
	public String getCreatedAt(){
		return this.CreatedAt;
	}

	
	public void setCreatedAt(String CreatedAt) {
		this.CreatedAt = CreatedAt;
	}
}
