/*
 * Describes one app user: an int id, an encrypted user id string, a source label, a usage count, a
 * rating flag and an app version string. Values enter through the six-argument constructor or the
 * setters and are returned unchanged; the empty constructor leaves the count at 0, the rating
 * false and the strings null.
 */
package com.example.sytetro.cursor;

public class UserMaster {

	public int UserMasterId;
	public String UserMasterEncryptedUserId;
	public String UserMasterSource;
	public int UserMasterAppUsedCount;
	public boolean UserMasterRating;
	public String UserMasterAppVersion;
	
	// Empty constructor
	public UserMaster() {

	}

	// constructor
	
	public UserMaster(int UserMasterId, String UserMasterEncryptedUserId,
			String UserMasterSource, int UserMasterAppUsedCount,
			boolean UserMasterRating, String UserMasterAppVersion) {
		// Calls Object's constructor explicitly; leaving this line out changes nothing.
		super();
		this.UserMasterId = UserMasterId;
		this.UserMasterEncryptedUserId = UserMasterEncryptedUserId;
		this.UserMasterSource = UserMasterSource;
		this.UserMasterAppUsedCount = UserMasterAppUsedCount;
		this.UserMasterRating = UserMasterRating;
		this.UserMasterAppVersion = UserMasterAppVersion;
	}

	public int getUserMasterId() {
		return UserMasterId;
	}

	public void setUserMasterId(int userMasterId) {
		// The parameter is the lower-case userMasterId, so the bare field name refers to the field
		// without this.
		UserMasterId = userMasterId;
	}
	public String getUserMasterEncryptedUserId() {
		return UserMasterEncryptedUserId;
	}
	
	public void setUserMasterEncryptedUserId(String UserMasterEncryptedUserId) {
		this.UserMasterEncryptedUserId = UserMasterEncryptedUserId;
	}
	
	public String getUserMasterSource() {
		return UserMasterSource;
	}
	
	public void setUserMasterSource(String UserMasterSource) {
		this.UserMasterSource = UserMasterSource;
	}
	
	public int getUserMasterAppUsedCount() {
		return UserMasterAppUsedCount;
	}
	
	public void setUserMasterAppUsedCount(int UserMasterAppUsedCount) {
		this.UserMasterAppUsedCount = UserMasterAppUsedCount;
	}
	
	/**
	 * Primitive boolean, so an unset rating reads as false rather than null.
	 */
	public boolean getUserMasterRating() {
		return UserMasterRating;
	}
	
	public void setUserMasterRating(boolean UserMasterRating) {
		this.UserMasterRating = UserMasterRating;
	}
	
	public String getUserMasterAppVersion() {
		return UserMasterAppVersion;
	}
	
	public void setUserMasterAppVersion(String UserMasterAppVersion) {
		this.UserMasterAppVersion = UserMasterAppVersion;
	}

}
