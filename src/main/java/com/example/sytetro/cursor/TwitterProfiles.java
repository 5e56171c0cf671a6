/*
 * Holds one Twitter account record with its user id, names, token pair, profile text, flags,
 * counters and image. Counters are primitive ints that default to 0, while the user id and the
 * three flags are wrapper types that start as null, so a missing value can be told apart from
 * false. The full constructor sets all eighteen fields in one call; the empty one leaves every
 * field at its default for the setters to fill.
 */
package com.example.sytetro.cursor;

public class TwitterProfiles {

	public int RecordId;
	public String UserName;
	public String ScreenName;
	/**
	 * Long rather than long, so an unset id is null; unboxing it into a long throws
	 * NullPointerException.
	 */
	public Long TWUserId;
	public String TWToken;
	public String TWTokenSecret;
	public String Location;
	public String Description;
	/**
	 * Boolean wrapper that is null until set, so using getIsProtected() directly in an if throws
	 * NullPointerException when it is null.
	 */
	public Boolean IsProtected;
	public int FollowersCount;
	public int FriendsCount;
	/**
	 * Has no access modifier, unlike its neighbours, so code outside this package reaches it only
	 * through getListedCount and setListedCount.
	 */
	int ListedCount;
	public String ProfileCreatedAt;
	public int FavouritesCount;
	public Boolean IsVerified;
	/**
	 * StatusCount is an int, so a count above 2147483647 cannot be stored.
	 */
	public int StatusCount;
	public String ProfileImage;
	public Boolean IsPrimary;
	
	// Empty constructor
	public TwitterProfiles() {

	}

	// constructor
	public TwitterProfiles(int RecordId, Long TWUserId, String UserName,
			String ScreenName, String TWToken, String TWTokenSecret,
			String Location, String Description, Boolean IsProtected, int FollowersCount,
			int FriendsCount, int ListedCount, String ProfileCreatedAt, int FavouritesCount,
			Boolean IsVerified, int StatusCount, String ProfileImage, Boolean IsPrimary ) {
		// Argument order differs from field order: TWUserId is the second parameter but the fourth
		// field, declared after UserName and ScreenName.
		this.RecordId = RecordId;
		this.TWUserId = TWUserId;
		this.UserName = UserName;
		this.ScreenName = ScreenName;
		this.TWToken = TWToken;
		this.TWTokenSecret = TWTokenSecret;
		this.Location = Location;
		this.Description = Description;
		// Boxed flags are stored as given, so a null argument stays null.
		this.IsProtected = IsProtected;
		// Counts are copied as plain ints; nothing keeps them at or above zero.
		this.FollowersCount = FollowersCount;
		this.FriendsCount = FriendsCount;
		this.ListedCount = ListedCount;
		this.ProfileCreatedAt = ProfileCreatedAt;
		this.FavouritesCount = FavouritesCount;
		this.IsVerified = IsVerified;
		this.StatusCount = StatusCount;
		// ProfileImage is stored as a String, the same type the other profile classes use.
		this.ProfileImage = ProfileImage;
		this.IsPrimary = IsPrimary;
	}

	// getting id
	public int getRecordId() {
		return this.RecordId;
	}

	// setting id
	public void setRecordId(int RecordId) {
		this.RecordId = RecordId;
	}

	//Set user id
	public Long getTWUserId() {
		// Returns the boxed id, which is null after the empty constructor unless setTWUserId was
		// called.
		return this.TWUserId;
	}

	public void setTWUserId(Long TWUserId) {
		this.TWUserId = TWUserId;
	}
	
	// setting user name	
	public String getUserName() {
		return this.UserName;
	}
	
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	
	// setting screen name
	public String getScreenName(){
		return this.ScreenName;
	}
	public void setScreenName(String ScreenName) {
		this.ScreenName = ScreenName;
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
	
	// setting Location
	public String getLocation() {
		return this.Location;
	}
	public void setLocation(String Location) {
		this.Location = Location;
	}
	
	// setting Description
	public String getDescription() {
		return this.Description;
	}
	public void setDescription(String Description) {
		this.Description = Description;
	}
	
	// setting IsProtected
	public Boolean getIsProtected() {
		return this.IsProtected;
	}
	public void setIsProtected(Boolean IsProtected) {
		this.IsProtected = IsProtected;
	}
	
	// setting FollowersCount
	public int getFollowersCount() {
		return this.FollowersCount;
	}
	public void setFollowersCount(int FollowersCount) {
		this.FollowersCount = FollowersCount;
	}
	
	// setting FriendsCount
	public int getFriendsCount() {
		return this.FriendsCount;
	}
	public void setFriendsCount(int FriendsCount) {
		this.FriendsCount = FriendsCount;
	}
	
	// setting ListedCount
	public int getListedCount() {
		return this.ListedCount;
	}
	public void setListedCount(int ListedCount) {
		this.ListedCount = ListedCount;
	}
	
	// setting ProfileCreatedAt
	public String getProfileCreatedAt() {
		return this.ProfileCreatedAt;
	}
	public void setProfileCreatedAt(String ProfileCreatedAt) {
		this.ProfileCreatedAt = ProfileCreatedAt;
	}
	
	// setting FavouritesCount
	public int getFavouritesCount() {
		return this.FavouritesCount;
	}
	public void setFavouritesCount(int FavouritesCount) {
		this.FavouritesCount = FavouritesCount;
	}
	
	// setting IsVerified
	public Boolean getIsVerified() {
		return this.IsVerified;
	}
	public void setIsVerified(Boolean IsVerified) {
		this.IsVerified = IsVerified;
	}
	
	// setting StatusCount
	public int getStatusCount() {
		return this.StatusCount;
	}
	public void setStatusCount(int StatusCount) {
		this.StatusCount = StatusCount;
	}
	
	// setting ProfileImage
	public String getProfileImage() {
		return this.ProfileImage;
	}
	public void setProfileImage(String ProfileImage) {
		this.ProfileImage = ProfileImage;
	}
	
	// getting isprimary
	public Boolean getIsPrimary(){
		// May return null; Boolean.TRUE.equals(getIsPrimary()) treats null as false without
		// unboxing.
		return this.IsPrimary;
	}

	// setting isprimary
	public void setIsPrimary(Boolean IsPrimary) {
		this.IsPrimary = IsPrimary;
	}

}
