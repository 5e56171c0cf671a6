/*
 * Holds one post's fields as public strings, with the plusoner, resharer and reply counts stored
 * as text rather than numbers.
 */
package com.example.sytetro.gplus;

public class GPostModel {

	public String PostId;
	public String Title;
	public String UserName;
	public String Plusoners, Resharers, Replies;
	public String PostImage;
	public String CreatedAt;
	public String ProfileImage;
}
