/*
 * Hosts five fragment pages in a ViewPager and keeps them in step with action-bar tabs: a swipe
 * selects the tab, and selecting a tab moves the pager. The options menu starts the other screens
 * with the extras they read. Back sends the app to Home with an EXIT flag. onNewIntent keeps
 * getIntent() current for the Twitter sign-in callback.
 */
package com.example.sytetro;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.sytetro.R;

/**
 * The main screen: one swipeable page per network, mirrored by action-bar tabs. Its options menu
 * leads to keywords, compose, social profiles and settings. The Twitter sign-in callback
 * (oauth://t4jsample) also comes back here, and FragmentTwitter reads it from this activity's
 * intent.
 */
public class TabActivity extends FragmentActivity implements ActionBar.TabListener {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The adapter returns a fragment for each of the five networks.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter is attached before any tab is added, because adding the first tab selects
		// it, which calls onTabSelected and setCurrentItem on the pager.
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// A swipe between pages selects the matching tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The positions match because tab i is added for page i in the loop below.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab per page, titled as the page; this activity is the listener, so a tab
		// selection switches the page.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Titles come from getPageTitle, so a tab and its page always share the same string
			// resource.
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	/**
	 * The sign-in callback can arrive while this activity exists. FragmentTwitter reads the
	 * verifier from getIntent() when it resumes, so the new intent replaces the old one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() would still return the intent that first created the
		// activity.
		setIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids of this menu are handled in onOptionsItemSelected; returning true shows the
		// menu.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item opens the ad link rather than navigating up.
		case android.R.id.home:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad_link))));
			return true;
		case R.id.action_editkeyword:
			startActivity(new Intent(TabActivity.this, KeywordList.class));
			return true;
		case R.id.action_addkeyword:
			// keyword reads "Mode": "Add" opens it for a new keyword.
			Intent addkeyword = new Intent(TabActivity.this, keyword.class);
			addkeyword.putExtra("Mode", "Add");
			startActivity(addkeyword);
			return true;
		case R.id.action_tweet:
			// An empty id lets TweetCompose pick the primary profile.
			Intent tweet = new Intent(TabActivity.this, TweetCompose.class);
			tweet.putExtra("TwitterUserId", "");
			startActivity(tweet);
			return true;
		case R.id.action_social_profiles:
			startActivity(new Intent(TabActivity.this, SocialProfileList.class));
			return true;
		case R.id.action_settings:
			startActivity(new Intent(TabActivity.this, Settings.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Back leaves the app: Home, started with EXIT and CLEAR_TOP, clears the activities above it
	 * and finishes at once.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(TabActivity.this, Home.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		startActivity(intent);
		// This activity also finishes itself, so Back never returns to it.
		finish();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Show the page that matches the selected tab.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Nothing needs doing when a tab loses or regains selection, because the pager already shows
	 * the right page.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Holds the five network pages, in the order of their tabs.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter keeps each created fragment in the fragment manager, so getItem is
		 * called only when a page has no fragment yet.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new FragmentTwitter();
			case 1:
				return new FragmentFacebook();
			case 2:
				return new FragmentGooglePlus();
			case 3:
				return new FragmentYoutube();
			// Any position above 3 falls through to Instagram; getCount keeps positions within 0
			// to 4.
			default:
				return new FragmentInstagram();
			}
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle, since one tab is added per counted
			// page.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.title_twitter);
			case 1:
				return getString(R.string.title_facebook);
			case 2:
				return getString(R.string.title_googleplus);
			case 3:
				return getString(R.string.title_youtube);
			default:
				return getString(R.string.title_instagram);
			}
		}
	}
}
