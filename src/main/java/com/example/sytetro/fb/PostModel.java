/*
 * Plain mutable holder for one post's id, message, author, images and timestamp, all kept as
 * strings.
 */
package com.example.sytetro.fb;

public class PostModel {
	public String Id;
	public String Message;
	public String UserName;
	public String PostImage;
	public String CreatedAt;
	public String ProfileImage;
}
