/*
 * Keeps one LinkedIn profile row: record id, profile id, first and last name, image, a token pair,
 * a verifier and a creation time, all strings except the int record id. Callers can read or assign
 * the public fields directly or go through the paired getters and setters, which do the same thing
 * without any checks.
 */
package com.example.sytetro.cursor;

public class LinkedInProfiles {

	public int RecordId;
	public String ProfileId;
	public String FirstName;
	public String LastName;
	public String ProfileImage;
	public String Token;
	public String TokenSecret;
	public String Verifier;
	public String CreatedAt;

	// Empty constructor
	public LinkedInProfiles() {

	}

	// constructor
	public LinkedInProfiles(int RecordId, String ProfileId, String FirstName, String LastName, String ProfileImage, String Token, String TokenSecret, String Verifier, String CreatedAt ) {
		// The nine arguments are assigned in declaration order; Token, TokenSecret and Verifier
		// are adjacent Strings, so swapping two of them compiles without error.
		this.RecordId = RecordId;
		this.ProfileId = ProfileId;
		this.FirstName = FirstName;
		this.LastName = LastName;
		this.ProfileImage = ProfileImage;
		this.Token = Token;
		this.TokenSecret = TokenSecret;
		this.Verifier = Verifier;
		this.CreatedAt = CreatedAt;
	}

	// getting ID
	public int getRecordId() {
		return this.RecordId;
	}

	// setting id
	public void setRecordId(int RecordId) {
		this.RecordId = RecordId;
	}

	//getters and setters methods
	public String getProfileId() {
		// ProfileId is a String, unlike the int RecordId, so callers comparing two of them need
		// equals rather than ==.
		return this.ProfileId;
	}
	public void setProfileId(String ProfileId) {
		this.ProfileId = ProfileId;
	}
	
	// getting First Name
	public String getFirstName(){
		return this.FirstName;
	}

	// setting First Name
	public void setFirstName(String FirstName) {
		this.FirstName = FirstName;
	}
	
	/**
	 * LastName is kept apart from FirstName; no full name is built here.
	 */
	public String getLastName() {
		return this.LastName;
	}
	public void setLastName(String LastName) {
		this.LastName = LastName;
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
	
	public String getVerifier() {
		return this.Verifier;
	}
	public void setVerifier(String Verifier) {
		this.Verifier = Verifier;
	}

	//Methodase for CreatedAt
	public String getCreatedAt(){
		return this.CreatedAt;
	}
	public void setCreatedAt(String CreatedAt) {
		this.CreatedAt = CreatedAt;
	}
}
