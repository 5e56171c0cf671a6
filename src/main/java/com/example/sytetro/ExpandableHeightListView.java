/*
 * Measures the list either normally or, when expanded, with the largest height an AT_MOST spec
 * allows, so it takes the full height of its rows. That height is then written into its layout
 * params. setExpanded switches the mode and requests a new layout so the change shows.
 */
package com.example.sytetro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that, once expanded, is as tall as all its rows, so every row is laid out (callers
 * read the rows with getChildAt) and the list scrolls with its parent instead of by itself.
 */
public class ExpandableHeightListView extends ListView {

	boolean expanded = false;

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size an AT_MOST spec can carry lets the list measure every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Needs layout params to be present, so the view must already sit in a parent when it
			// is expanded.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}
}
