/*
 * Carries a local integer user id together with a Twitter user id and its token pair. The
 * three-argument constructor fills only the Twitter values, leaving UserId at 0 until setUserId is
 * called.
 */
package com.example.sytetro.cursor;

public class UserDetails {

	public int UserId;
	public Long TWUserId;
	public String TWToken;
	public String TWTokenSecret;
	
	// Empty constructor
	public UserDetails() {

	}

	// constructor
	public UserDetails(int UserId, Long TWUserId, String TWToken, String TWTokenSecret ) {
		// All four values are copied straight in; TWUserId may be null because it is a boxed Long.
		this.UserId = UserId;
		this.TWUserId = TWUserId;
		this.TWToken = TWToken;
		this.TWTokenSecret = TWTokenSecret;
	}

	// constructor
	public UserDetails(Long TWUserId, String TWToken, String TWTokenSecret ) {

		this.TWUserId = TWUserId;
		this.TWToken = TWToken;
		this.TWTokenSecret = TWTokenSecret;
	}
	
	// getting id
	public int getUserId() {
		return this.UserId;
	}

	// setting id
	public void setUserId(int UserId) {
		this.UserId = UserId;
	}

	//Set user id
	public Long getTWUserId() {
		// Returns null after the empty constructor unless setTWUserId was called.
		return this.TWUserId;
	}

	public void setTWUserId(Long TWUserId) {
		this.TWUserId = TWUserId;
	}
	
	// setting tw token
	public String getTWToken(){
		return this.TWToken;
	}
	public void setTWToken(String TWToken) {
		this.TWToken = TWToken;
	}
	
	// setting tw token secret
	public String getTWTokenSecret(){
		return this.TWTokenSecret;
	}
	public void setTWTokenSecret(String TWTokenSecret) {
		this.TWTokenSecret = TWTokenSecret;
	}
}
