/*
 * Adapts a list of KeywordModel objects to rows of the keyword_list_singlelistitems layout,
 * showing each keyword and its id in a hidden view. The list is held by reference, not copied, so
 * the adapter reads whatever the caller's list holds.
 */
package com.example.sytetro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sytetro.keywordsocial.KeywordModel;
import com.sytetro.R;

import java.util.ArrayList;

/**
 * Lists the stored keywords. The hidden id view holds the keyword id that KeywordList reads back
 * on a tap or long press; the selected keyword is shown in bold.
 */
public class KeywordList_ListViewAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<KeywordModel> models;
	TextView txtKeywordId;
	TextView txtKeyword;

	public KeywordList_ListViewAdapter(Context context1, ArrayList<KeywordModel> models1) {
		context = context1;
		models = models1;
	}

	@Override
	public int getCount() {
		// A null list behaves as an empty one instead of failing.
		return models != null ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is returned as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not used.
		View itemView = inflater.inflate(R.layout.keyword_list_singlelistitems, parent, false);

		KeywordModel model = models.get(position);
		txtKeywordId = (TextView) itemView.findViewById(R.id.keyword_list_single_keyword_id);
		txtKeyword = (TextView) itemView.findViewById(R.id.keyword_list_single_keyword);

		txtKeywordId.setText(model.KeywordId);
		txtKeyword.setText(model.Keyword);

		// IsSelected is 1 for the selected keyword, 0 otherwise.
		if (model.IsSelected == 1)
			txtKeyword.setTypeface(null, Typeface.BOLD);

		// Since every row is freshly inflated, an unselected row needs no reset of a bold typeface
		// left over from an earlier keyword.
		return itemView;
	}

}
