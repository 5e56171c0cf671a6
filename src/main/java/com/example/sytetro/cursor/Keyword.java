/*
 * Holds one keyword filter: words to contain, further words to also contain, words not to contain,
 * a numeric id and a selection flag kept as an int. The three constructors each set fewer fields
 * than the one before; whatever a constructor skips keeps Java's default of 0 for ints or null for
 * strings.
 */
package com.example.sytetro.cursor;

public class Keyword {

	public String contains;
	public String andcontains;
	public String not_contains;
	public int id;
	public int IsSelected;

	// Empty constructor
	public Keyword() {

	}

	// constructor
	public Keyword(int id, String contains, String andcontains, String not_contains, int IsSelected) {
		this.id = id;
		this.contains = contains;
		this.andcontains = andcontains;
		this.not_contains = not_contains;
		this.IsSelected = IsSelected;
	}

	// constructor
	public Keyword(int keyid, String contains, String andcontains, String not_contains) {
		// IsSelected is left at 0 here, so an update built this way carries 0 for the flag.
		this.id = keyid;
		this.contains = contains;
		this.andcontains = andcontains;
		this.not_contains = not_contains;
	}

	// constructor
	public Keyword(String contains, String andcontains, String not_contains) {
		// id stays 0; the keyword screen uses this form when adding a new row.
		this.contains = contains;
		this.andcontains = andcontains;
		this.not_contains = not_contains;
	}

	// getting ID
	public int getID() {
		return this.id;
	}

	// setting id
	public void setID(int id) {
		this.id = id;
	}

	// getting Contains
	public String getContains() {
		return this.contains;
	}

	// setting contains
	public void setContains(String contains) {
		this.contains = contains;
	}

	// getting AndContains
	public String getAndContains() {
		return this.andcontains;
	}

	// setting AndContains
	public void setAndContains(String andcontains) {
		this.andcontains = andcontains;
	}

	// getting IsSelected
	public int getIsSelected() {
		return this.IsSelected;
	}

	// setting IsSelected
	public void setIsSelected(int IsSelected) {
		this.IsSelected = IsSelected;
	}
	
	public String getNotContains() {
		return this.not_contains;
	}

	public void setNotContains(String not_contains) {
		this.not_contains = not_contains;
	}
}
