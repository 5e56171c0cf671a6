/*
 * Drives the keyword screens (newkeyword, KeywordList and keyword) through Robolectric and checks
 * what they do against the same DBHandler the app writes to. Each test seeds the database through
 * db, builds an activity, clicks or long-presses its views, and then checks toasts, list rows, the
 * stored and selected keyword, and the next started activity. getNextStartedActivity consumes one
 * started intent per call, so each navigation check reads its intent before the next action queues
 * another. Two tests first write the database file at a chosen version through databaseFile, so
 * that the next open by db meets an older or a newer schema. The row, text, bold and longPress
 * helpers find list rows by the keyword text they show.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.KeywordContains;
import com.sytetro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** The first keyword, the keyword list and the add/edit screen. */
@RunWith(RobolectricTestRunner.class)
public class KeywordsTest {
	/**
	 * Tests seed through this handler and read the screens' writes back through it, so it has to
	 * reach the same database file the activities use.
	 */
	DBHandler db;

	@Before
	public void setUp() {
		// Robolectric gives each test a new application, so the database starts empty; the checks
		// for a count of 0 rely on that.
		db = new DBHandler(RuntimeEnvironment.getApplication());
	}

	/** The typed keyword is stored as the selected one and the tabs open; blank is refused. */
	@Test
	public void newKeywordIsStoredSelectedAndOpensTheTabs() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		newkeyword screen = Robolectric.buildActivity(newkeyword.class).setup().get();
		EditText contains = screen.findViewById(R.id.newkeyword_contains);
		View submit = screen.findViewById(R.id.newkeyword_btnsubmit);

		// Whitespace-only text is refused like empty text, so the screen trims before its blank
		// check; nothing is stored and no activity is started.
		contains.setText("  ");
		submit.performClick();
		assertEquals("Enter keyword", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.Get_Keywords_Count());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Only the outer spaces are trimmed and the comma stays, so " coffee,beans " is stored as
		// "coffee,beans" with an empty and-contains, and it becomes the selected keyword.
		contains.setText(" coffee,beans ");
		submit.performClick();
		Keyword selected = db.Get_SelectedKeyword().get(0);
		assertEquals("coffee,beans", selected.getContains());
		assertEquals("", selected.getAndContains());
		assertEquals(TabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The list shows every keyword with the selected one in bold; a tap selects and reopens
	 * the tabs; long-press Edit opens the keyword by id; Delete reloads the list, and deleting the
	 * last keyword opens newkeyword; "(+) Add" opens keyword in add mode.
	 */
	@Test
	public void keywordListListsSelectsEditsAndDeletes() throws Exception {
		// bicycle is added last, and the bold checks below show that it ends up selected, since
		// each added keyword takes the selection.
		db.Add_Keyword(new Keyword("coffee", "", ""));
		db.Add_Keyword(new Keyword("bicycle", "", ""));
		KeywordList list = Robolectric.buildActivity(KeywordList.class).setup().get();
		ListView rows = list.findViewById(R.id.keyword_list_list);
		// The test waits for both rows instead of reading the list right after setup.
		assertTrue(Host.until(() -> rows.getChildCount() == 2, 5000));
		assertTrue(bold(row(rows, "bicycle")));
		assertFalse(bold(row(rows, "coffee")));

		View coffee = row(rows, "coffee");
		// The row's id text is read before the tap, because the Edit intent later has to carry
		// this same string as its Mode extra.
		String coffeeId = text(coffee, R.id.keyword_list_single_keyword_id).getText().toString();
		// Tapping a row selects its keyword, shows "Selected" and starts the tabs.
		rows.performItemClick(coffee, rows.indexOfChild(coffee), 0);
		assertEquals("Selected", ShadowToast.getTextOfLatestToast());
		assertEquals("coffee", db.Get_SelectedKeyword().get(0).getContains());
		assertEquals(TabActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Item 0 of the context menu is Edit; Mode then holds the keyword id, which keyword tells
		// apart from the literal "Add" that the options menu sends.
		longPress(rows, "coffee", 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(keyword.class.getName(), edit.getComponent().getClassName());
		assertEquals(coffeeId, edit.getStringExtra("Mode"));

		// The PopupMenu only supplies an empty Menu; the activity's own onCreateOptionsMenu fills
		// it, and its first item is passed back as if it had been chosen.
		Menu menu = new PopupMenu(list, rows).getMenu();
		list.onCreateOptionsMenu(menu);
		assertEquals("(+) Add", menu.getItem(0).getTitle());
		list.onOptionsItemSelected(menu.getItem(0));
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(keyword.class.getName(), add.getComponent().getClassName());
		assertEquals("Add", add.getStringExtra("Mode"));

		// Item 1 is Delete; the list reloads to a single row.
		longPress(rows, "coffee", 1);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.until(() -> rows.getChildCount() == 1, 5000));
		// The deleted keyword was the selected one: the one left takes its place.
		assertEquals("bicycle", db.Get_SelectedKeyword().get(0).getContains());
		// A keyword is still left, so deleting does not send the user to newkeyword.
		assertNull(shadowOf(list).getNextStartedActivity());

		// Deleting the last keyword starts newkeyword; the test waits for that start, because it
		// does not follow the click at once.
		longPress(rows, "bicycle", 1);
		assertTrue(Host.until(() -> shadowOf(list).peekNextStartedActivity() != null, 5000));
		assertEquals(newkeyword.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, db.Get_Keywords_Count());
	}

	/**
	 * Adding with the And-Contains toggle; the preview follows both fields; the keyword is
	 * stored selected and the tabs open; blank contains is refused.
	 */
	@Test
	public void addKeywordWithAndContainsPreview() {
		// Mode "Add" opens the screen empty, for a new keyword.
		keyword screen = Robolectric.buildActivity(keyword.class, new Intent().putExtra("Mode", "Add")).setup().get();
		EditText contains = screen.findViewById(R.id.keyword_edtcontains);
		EditText andContains = screen.findViewById(R.id.keyword_edtandcontains);
		Button toggle = screen.findViewById(R.id.keyword_btnadd_contains);
		TextView label = screen.findViewById(R.id.keyword_label);
		View submit = screen.findViewById(R.id.keyword_btnsubmit);

		// An empty contains field is refused with the same toast as newkeyword.
		submit.performClick();
		assertEquals("Enter keyword", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.Get_Keywords_Count());

		// The toggle shows the and-contains field, and its label flips between "- And Contains"
		// and "+ And Contains".
		toggle.performClick();
		assertEquals("- And Contains", toggle.getText().toString());
		assertTrue(andContains.isShown());
		// The preview splits contains at commas and joins the terms with OR inside parentheses:
		// "a,b" gives "(a OR b)". A non-empty and-contains adds " AND (c)".
		contains.setText("a,b");
		assertEquals("(a OR b)", label.getText().toString());
		andContains.setText("c");
		assertEquals("(a OR b) AND (c)", label.getText().toString());
		// Hiding the field keeps its text, since the submit below still stores "c". Clearing
		// contains empties the whole preview, even though and-contains still holds text.
		toggle.performClick();
		assertEquals("+ And Contains", toggle.getText().toString());
		assertEquals(View.GONE, andContains.getVisibility());
		contains.setText("");
		assertEquals("", label.getText().toString());

		contains.setText("a,b");
		submit.performClick();
		Keyword selected = db.Get_SelectedKeyword().get(0);
		assertEquals("a,b", selected.getContains());
		assertEquals("c", selected.getAndContains());
		assertEquals(TabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Editing loads the keyword by the id in Mode, and submit updates and selects it. */
	@Test
	public void editKeywordLoadsAndUpdates() throws Exception {
		// Ids come from the database, so the test finds coffee's id by scanning Get_Keywords
		// rather than assuming one.
		db.Add_Keyword(new Keyword("coffee", "beans", ""));
		db.Add_Keyword(new Keyword("bicycle", "", ""));
		String id = "";
		for (Keyword k : db.Get_Keywords())
			if (k.getContains().equals("coffee"))
				id = String.valueOf(k.getID());
		// Mode carries the id as text. The fields fill in after setup, so the test waits until
		// contains is no longer empty.
		keyword screen = Robolectric.buildActivity(keyword.class, new Intent().putExtra("Mode", id)).setup().get();
		EditText contains = screen.findViewById(R.id.keyword_edtcontains);
		TextView label = screen.findViewById(R.id.keyword_label);
		assertTrue(Host.until(() -> contains.getText().length() > 0, 5000));
		assertEquals("coffee", contains.getText().toString());
		// The preview is built from the loaded contains and and-contains, exactly as when typing.
		assertEquals("(coffee) AND (beans)", label.getText().toString());

		contains.setText("coffee,tea");
		screen.findViewById(R.id.keyword_btnsubmit).performClick();
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		// The count stays at 2, so submit updates the row in place. The edited keyword takes the
		// selection from bicycle, and its and-contains is kept.
		assertEquals(2, db.Get_Keywords_Count());
		Keyword selected = db.Get_SelectedKeyword().get(0);
		assertEquals(id, String.valueOf(selected.getID()));
		assertEquals("coffee,tea", selected.getContains());
		assertEquals("beans", selected.getAndContains());
		assertEquals(TabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The list shows the last modified keyword first, and deleting the selected keyword
	 * selects the last modified of the others, whatever the weekdays its date text begins with.
	 */
	@Test
	public void lastModifiedKeywordComesFirstAndTakesOverTheSelection() throws Exception {
		// cocoa is added last, so it is selected and holds the newest modification time; coffee
		// and tea are then given older times.
		db.Add_Keyword(new Keyword("coffee", "", ""));
		db.Add_Keyword(new Keyword("tea", "", ""));
		db.Add_Keyword(new Keyword("cocoa", "", "")); // added now, and selected
		// coffee was last edited on Monday 7 December 2015, tea on Tuesday 24 November 2015.
		modified("coffee", new GregorianCalendar(2015, Calendar.DECEMBER, 7, 9, 30));
		// The times are stored as Date.toString text, which begins with the weekday: "Mon" for
		// coffee and "Tue" for tea. A descending sort on the text would put tea before coffee, so
		// the expected cocoa, coffee, tea shows the list orders by the time itself.
		modified("tea", new GregorianCalendar(2015, Calendar.NOVEMBER, 24, 18, 0));
		KeywordList list = Robolectric.buildActivity(KeywordList.class).setup().get();
		ListView rows = list.findViewById(R.id.keyword_list_list);
		assertTrue(Host.until(() -> rows.getChildCount() == 3, 5000));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			shown.add(text(rows.getChildAt(i), R.id.keyword_list_single_keyword).getText().toString());
		assertEquals(Arrays.asList("cocoa", "coffee", "tea"), shown);

		// Deleting the selected cocoa moves the selection to coffee, the newest of the two left,
		// and not to tea.
		longPress(rows, "cocoa", 1);
		assertEquals("coffee", db.Get_SelectedKeyword().get(0).getContains());
	}

	/**
	 * An install whose database is of an earlier version: opening it files the terms of each stored
	 * keyword, and the selected keyword stays selected.
	 */
	@Test
	public void upgradeFilesTheTermsOfStoredKeywords() {
		// The file gets this version's tables but is marked version 2. Rows are inserted directly,
		// with contains "coffee, beans" that has a space after the comma.
		SQLiteDatabase old = databaseFile(2);
		String at = new GregorianCalendar(2015, Calendar.DECEMBER, 7, 9, 30).getTime().toString();
		old.execSQL("INSERT INTO BrandKeywords (id, contains, andcontains, notcontains, isselected, createdat, modifiedat) VALUES (1, ?, '', '', 0, ?, ?)",
				new Object[] { "coffee, beans", at, at });
		old.execSQL("INSERT INTO BrandKeywords (id, contains, andcontains, notcontains, isselected, createdat, modifiedat) VALUES (2, ?, 'iced', '', 1, ?, ?)",
				new Object[] { "tea", at, at });
		// The file has to be closed before db first opens it, so that DBHandler sees version 2 and
		// upgrades it on that open.
		old.close();

		// The upgrade splits contains at commas and trims each term: "coffee, beans" becomes
		// "coffee" and "beans", each filed in order under keyword 1.
		List<String> terms = new ArrayList<String>();
		for (KeywordContains term : db.Get_ContainsOfKeyword(1))
			terms.add(term.getContains());
		assertEquals(Arrays.asList("coffee", "beans"), terms);
		assertEquals("tea", db.Get_ContainsOfKeyword(2).get(0).getContains());
		// The row stored with isselected 1 is still the selected one afterwards, with its
		// and-contains kept.
		Keyword selected = db.Get_SelectedKeyword().get(0);
		assertEquals(2, selected.getID());
		assertEquals("iced", selected.getAndContains());
	}

	/**
	 * A database this version cannot open (left by a later version): the list and the edit screen
	 * stay open with nothing loaded.
	 */
	@Test
	public void unreadableDatabaseLeavesTheKeywordScreensOpen() throws Exception {
		// The file is marked version 4, which this version cannot open.
		databaseFile(4).close();
		KeywordList list = Robolectric.buildActivity(KeywordList.class).setup().get();
		// The list still has to hide its progress bar, show no rows and start nothing, even though
		// no keywords could be read and the list would otherwise send the user to newkeyword.
		assertTrue(Host.until(() -> list.findViewById(R.id.keyword_progressbar).getVisibility() == View.GONE, 5000));
		assertEquals(0, ((ListView) list.findViewById(R.id.keyword_list_list)).getChildCount());
		assertNull(shadowOf(list).getNextStartedActivity());

		keyword edit = Robolectric.buildActivity(keyword.class, new Intent().putExtra("Mode", "1")).setup().get();
		// After a second of idling, the edit screen for id 1 has not finished and its contains
		// field is still empty.
		Host.idle(1000);
		assertFalse(edit.isFinishing());
		assertEquals("", ((EditText) edit.findViewById(R.id.keyword_edtcontains)).getText().toString());
	}

	/** Sets the stored modification time of a keyword, as an edit on that day leaves it. */
	private void modified(String keyword, Calendar at) {
		// modifiedat holds Date.toString text, the same form the ordering test compares, and the
		// row is matched by its contains text.
		db.getWritableDatabase().execSQL("UPDATE BrandKeywords SET modifiedat = ? WHERE contains = ?",
				new Object[] { at.getTime().toString(), keyword });
	}

	/** Leaves the app's database file at the given version, with this version's tables. */
	private SQLiteDatabase databaseFile(int version) {
		// This is the path DBHandler's file is expected at. The parent directory may not exist yet
		// in a fresh application, hence mkdirs.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("SyteTroDB");
		file.getParentFile().mkdirs();
		SQLiteDatabase stored = SQLiteDatabase.openOrCreateDatabase(file, null);
		// onCreate builds this version's tables, and setVersion then overrides the recorded
		// version. The caller must close the result before db opens the file, and db must not have
		// opened it earlier in the test.
		db.onCreate(stored);
		stored.setVersion(version);
		return stored;
	}

	/** Long-presses the row showing keyword and picks item (0 Edit, 1 Delete) of its context menu. */
	private static void longPress(ListView rows, String keyword, int item) {
		// A long press shows the context menu as an AlertDialog, and clickOnItem chooses an entry
		// by its index.
		row(rows, keyword).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
	}

	/**
	 * Only rows currently laid out as children are searched; a keyword with no such row fails the
	 * test with an AssertionError.
	 */
	private static View row(ListView rows, String keyword) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i), R.id.keyword_list_single_keyword).getText().toString().equals(keyword))
				return rows.getChildAt(i);
		throw new AssertionError("No row " + keyword);
	}

	private static boolean bold(View row) {
		TextView keyword = text(row, R.id.keyword_list_single_keyword);
		// A null typeface, the default, counts as not bold.
		return keyword.getTypeface() != null && keyword.getTypeface().getStyle() == Typeface.BOLD;
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}
}
