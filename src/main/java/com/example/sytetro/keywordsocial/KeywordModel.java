/*
 * Holds one keyword and its id, with selection stored as an int in IsSelected.
 */
package com.example.sytetro.keywordsocial;

public class KeywordModel {
	public String KeywordId;
	public String Keyword;
	public int IsSelected;
}
