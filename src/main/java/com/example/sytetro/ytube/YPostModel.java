/*
 * Holds one post's id, title, author, image and view count, all as public strings.
 */
package com.example.sytetro.ytube;

public class YPostModel {
	public String PostId;
	public String Title;
	public String UserName;
	public String PostImage;
	public String Viewcount;
}
