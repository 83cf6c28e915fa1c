/*
 * Supplies the rows of an activity chooser list from an ActivityHistoryModel: activity rows,
 * capped at maxActivityCount and optionally skipping the default activity, followed by an optional
 * footer row. getCount, getItemViewType and getItem share the same arithmetic, so the footer sits
 * at the last position and activity indices shift by one when the default is hidden. The three
 * flag setters call notifyDataSetChanged only when a value changes, while setDataModel notifies on
 * every call.
 */
package com.mivorio.dev260045.app448077;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * Adapter for backing the activity overflow list 
 */
final class ChooserAdapter extends BaseAdapter 
{
	private ActivityHistoryModel dataModel;
	private boolean showDefaultActivity;
	private boolean highlightDefault;
	private boolean showFooter;
	/**
	 * Caps the number of activity rows; the footer row is not counted against it.
	 */
	private int maxActivityCount = 4;
	final ActivityChooserView chooserView;

	/**
	 * The default activity is shown until setDefaultActivityFlags turns it off.
	 */
	private ChooserAdapter(ActivityChooserView chooserView) {
		showDefaultActivity = true;
		this.chooserView = chooserView;
	}

	// The extra argument is ignored
	ChooserAdapter(ActivityChooserView chooserView, byte marker) {
		this(chooserView);
	}

	public int getMaxItemWidth() {
		// The cap is lifted so every activity row is measured, then restored before returning.
		int oldMaxActivityCount = maxActivityCount;
		maxActivityCount = Integer.MAX_VALUE;
		// UNSPECIFIED specs let each row report its natural width; with no rows the result is 0.
		int widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = getCount();
		int width = 0;
		// The previous row is passed back into getView as convertView, which lets getView reuse it
		// when its id matches the row type.
		View view = null;
		for (int i = 0; i < count; i++) {
			view = getView(i, view, null);
			view.measure(widthMeasureSpec, heightMeasureSpec);
			width = Math.max(width, view.getMeasuredWidth());
		}

		maxActivityCount = oldMaxActivityCount;
		return width;
	}

	public void setMaxActivityCount(int count) {
		if (maxActivityCount != count) {
			maxActivityCount = count;
			notifyDataSetChanged();
		}
	}

	public void setDataModel(ActivityHistoryModel model) {
		// The old model is read through chooserView.adapter, and its observer is unregistered only
		// while the view is shown; an IllegalStateException from unregistering is swallowed.
		ActivityHistoryModel oldModel = chooserView.adapter.dataModel;
		if (oldModel != null && chooserView.isShown()) {
			try {
				oldModel
						.unregisterObserver(chooserView.modelObserver);
			} catch (IllegalStateException e) {
			}
		}
		dataModel = model;
		// The new model gets the observer only while the view is shown; otherwise it is stored
		// without one.
		if (model != null && chooserView.isShown())
			model.registerObserver(chooserView.modelObserver);
		notifyDataSetChanged();
	}

	public void setShowFooter(boolean show) {
		if (showFooter != show) {
			showFooter = show;
			notifyDataSetChanged();
		}
	}

	public void setDefaultActivityFlags(boolean showDefault, boolean highlight) {
		if (showDefaultActivity != showDefault || highlightDefault != highlight) {
			showDefaultActivity = showDefault;
			highlightDefault = highlight;
			notifyDataSetChanged();
		}
	}

	/**
	 * Requires a data model; with none set this throws NullPointerException.
	 */
	public ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}

	public int getActivityCount() {
		return dataModel.getActivityCount();
	}

	public int getMaxActivityCount() {
		return maxActivityCount;
	}

	public ActivityHistoryModel getDataModel() {
		return dataModel;
	}

	public boolean isShowDefaultActivity() {
		return showDefaultActivity;
	}

	/**
	 * Example: 6 activities with a hidden default give 5, capped at 4, plus a footer gives 5 rows.
	 */
	public int getCount() {
		int activityCount = dataModel.getActivityCount();
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
			activityCount--;
		int rowCount = Math.min(activityCount, maxActivityCount);
		int count = rowCount;
		if (showFooter)
			count = rowCount + 1;
		return count;
	}

	public Object getItem(int position) {
		Object item = null;
		switch (getItemViewType(position)) {
		case 0:
			// Hiding the default shifts every row one model index forward, so row 0 reads activity
			// 1.
			int index = position;
			if (!showDefaultActivity) {
				if (dataModel.getDefaultActivity() != null)
					index = position + 1;
			}
			item = dataModel.getActivity(index);
        break;

		// The footer row has no backing item, so null is returned.
		case 1:
			break;
		// getItemViewType returns only 0 or 1, so this branch is not reached.
		default:
			throw new IllegalArgumentException();
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		// When enabled, the footer is the last position; with 5 rows, position 4 is type 1.
		return showFooter && position == getCount() - 1 ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    View row;
		switch (getItemViewType(position)) {
		case 0:
			row = convertView;
           // A recycled view is reused only when its id is R.id.abs__list_item; a footer view,
           // whose id is set to 1, is inflated afresh.
           if (row == null || row.getId() != R.id.abs__list_item) 
           {
			   row = LayoutInflater.from(chooserView.getContext())
					.inflate(R.layout.abs__activity_chooser_view_list_item,
							parent, false);
           }
           
		PackageManager packageManager = chooserView.context
				.getPackageManager();
		ImageView icon = (ImageView) row.findViewById(R.id.abs__icon);
		// getItem returns a ResolveInfo for type-0 positions, so this cast holds for activity
		// rows.
		ResolveInfo activity = (ResolveInfo) getItem(position);
		icon.setImageDrawable(activity.loadIcon(packageManager));
		TextView title = (TextView) row.findViewById(R.id.abs__title);
		title.setText(activity.loadLabel(packageManager));
		// setActivated exists only from Honeycomb on, hence the guard; only row 0 is highlighted,
		// and only when the default is shown and highlighting is on.
		if (ActivityChooserView.isHoneycombOrLater)
			if (showDefaultActivity && position == 0 && highlightDefault) {
				row.setActivated(true);
			} else {
				row.setActivated(false);
			}
		break;

		case 1:
			row = convertView;
           // Footer views are marked with id 1 so they can be recognised when recycled; the title
           // is set only on inflation because a reused footer already carries it.
           if (row == null || row.getId() != 1) 
           {
			   row = LayoutInflater.from(chooserView.getContext())
					.inflate(R.layout.abs__activity_chooser_view_list_item,
							parent, false);
			   row.setId(1);
			   TextView footerTitle = (TextView) row.findViewById(R.id.abs__title);
			   footerTitle
					.setText(chooserView.context
							.getString(R.string.activity_chooser_view_see_all));
           }
		break;

		default:
		throw new IllegalArgumentException();
		}
		return row;
	}

	public int getViewTypeCount() {
		// The count must exceed every value getItemViewType returns, which are 0 and 1.
		return 3;
	}

}
