/*
 * Links one contained term to its parent keyword through keywordid, a long, while its own id is an
 * int; it also carries a last message id as a string. Getters and setters pass values straight
 * through.
 */
package com.example.sytetro.cursor;

public class KeywordContains {

	public String contains;
	public int id;
	public long keywordid;
	public String instalastmessageid;

	// Empty constructor
	public KeywordContains() {

	}

	// constructor
	public KeywordContains(int id, long keywordid, String contains, String instalastmessageid) {
		// Parameter order is id, keywordid, contains, instalastmessageid, so the two numeric ids
		// come first.
		this.id = id;
		this.keywordid = keywordid;
		this.contains = contains;
		this.instalastmessageid = instalastmessageid;
	}
	
	// getting ID
	public int getID() {
		return this.id;
	}

	// setting id
	public void setID(int id) {
		this.id = id;
	}

	// getting KeywordId
	public long getkeywordid() {
		return this.keywordid;
	}

	// setting KeywordId
	public void setkeywordid(long keywordid) {
		this.keywordid = keywordid;
	}

	// getting Contains
	public String getContains() {
		return this.contains;
	}

	// setting contains
	public void setContains(String contains) {
		this.contains = contains;
	}

	// getting instalastmessageid
	public String getInstaLastMessageId() {
		return this.instalastmessageid;
	}

	// setting instalastmessageid
	public void setInstaLastMessageId(String instalastmessageid) {
		this.instalastmessageid = instalastmessageid;
	}
}
