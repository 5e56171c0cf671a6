/*
 * Holds one post's id, author, caption, media URL, type, counts, liked flag and the NextMaxId and
 * NextMinId values as strings, with package-private fields that only code in this package can read
 * or set.
 */
package com.example.sytetro.instagram;

public class IPostModel {

	String PostId;
	String UserId;
	String UserName;
	String UserPhoto;
	String Caption;
	String ImgVidUrl;
	String PostType;
	String PostUrl;
	String Likes;
	String Comments;
	String CreatedAt;
	String IsLikedByUser;
	String NextMaxId;
	String NextMinId;
}
