/*
 * Plain holder for one tweet's display fields, each kept as a String, counts and date included.
 */
package com.example.sytetro.appliaction;

public class TweetModel {
	public String TweetName;
	public String TweetScreenName;
	public String TweetDate;
	public String TweetText;
	public String PostImage;
	public String TweetImage;
	public String TweetRetweet;
	public String TweetFavorite;
	public String TweetReply;
	public String TweetId;
}
