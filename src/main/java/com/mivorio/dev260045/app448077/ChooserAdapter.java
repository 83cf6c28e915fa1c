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
	 * Caps the activity rows reported by getCount; the footer row is added on top of this cap.
	 */
	private int maxActivityCount = 4;
	final ActivityChooserView chooserView;

	private ChooserAdapter(ActivityChooserView activitychooserview) {
		showDefaultActivity = true;
		chooserView = activitychooserview;
	}

	// The extra argument is ignored
	ChooserAdapter(ActivityChooserView activitychooserview, byte marker) {
		this(activitychooserview);
	}

	/**
	 * Measures every row with unspecified specs and returns the widest; the cap is lifted to
	 * Integer.MAX_VALUE meanwhile so all activities count, then restored.
	 */
	public int getMaxItemWidth() {
		int maxActivityCountTmp = maxActivityCount;
		maxActivityCount = 0x7fffffff;
		int measureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		int measureSpec1 = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		int count = getCount();
		int width = 0;
		View view = null;
		for (int i = 0; i < count; i++) {
			// The previous row is passed back as convertView, so rows of the same type reuse one
			// view.
			view = getView(i, view, null);
			view.measure(measureSpec, measureSpec1);
			width = Math.max(width, view.getMeasuredWidth());
		}

		maxActivityCount = maxActivityCountTmp;
		return width;
	}

	public void setMaxActivityCount(int i) {
		if (maxActivityCount != i) {
			maxActivityCount = i;
			notifyDataSetChanged();
		}
	}

	public void setDataModel(ActivityHistoryModel activityhistorymodel) {
		ActivityHistoryModel activityhistorymodel1 = chooserView.adapter.dataModel;
		// The observer is moved only while the view is shown; an IllegalStateException from
		// unregistering is ignored.
		if (activityhistorymodel1 != null && chooserView.isShown()) {
			try {
				activityhistorymodel1
						.unregisterObserver(chooserView.modelObserver);
			} catch (IllegalStateException illegalstateexception) {
			}
		}
		dataModel = activityhistorymodel;
		if (activityhistorymodel != null && chooserView.isShown())
			activityhistorymodel.registerObserver(chooserView.modelObserver);
		notifyDataSetChanged();
	}

	public void setShowFooter(boolean flag) {
		if (showFooter != flag) {
			showFooter = flag;
			notifyDataSetChanged();
		}
	}

	public void setDefaultActivityFlags(boolean flag, boolean flag1) {
		if (showDefaultActivity != flag || highlightDefault != flag1) {
			showDefaultActivity = flag;
			highlightDefault = flag1;
			notifyDataSetChanged();
		}
	}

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
	 * dataModel must be set first. Example: 6 activities, default hidden, cap 4, footer on gives
	 * 6-1=5, min(5,4)=4, plus 1 makes 5 rows.
	 */
	public int getCount() {
		int k = dataModel.getActivityCount();
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
			k--;
		int j = Math.min(k, maxActivityCount);
		int i = j;
		if (showFooter)
			i = j + 1;
		return i;
	}

	public Object getItem(int i) {
		Object obj = null;
		switch (getItemViewType(i)) {
		case 0:
			int j = i;
			// With the default activity hidden, positions shift by one, so row 0 shows model index
			// 1.
			if (!showDefaultActivity) {
				if (dataModel.getDefaultActivity() != null)
					j = i + 1;
			}
			obj = dataModel.getActivity(j);
        break;

		case 1:
			break;
		default:
			// Unreachable, since getItemViewType returns only 0 or 1.
			throw new IllegalArgumentException();
		}
		return obj;
	}

	public long getItemId(int i) {
		return (long) i;
	}

	public int getItemViewType(int i) {
		// Only the last row is the footer, and only while showFooter is set.
		return showFooter && i == getCount() - 1 ? 1 : 0;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
	    View view1;
		switch (getItemViewType(i)) {
		case 0:
			view1 = view;
           // A recycled view is reused only if it has the list item id; the footer's id 1 forces a
           // fresh inflate.
           if (view1 == null || view1.getId() != R.id.abs__list_item) 
           {
			   view1 = LayoutInflater.from(chooserView.getContext())
					.inflate(R.layout.abs__activity_chooser_view_list_item,
							viewgroup, false);
           }
           
		PackageManager packagemanager = chooserView.context
				.getPackageManager();
		ImageView imageview = (ImageView) view1.findViewById(R.id.abs__icon);
		ResolveInfo resolveinfo = (ResolveInfo) getItem(i);
		imageview.setImageDrawable(resolveinfo.loadIcon(packagemanager));
		TextView textview = (TextView) view1.findViewById(R.id.abs__title);
		textview.setText(resolveinfo.loadLabel(packagemanager));
		if (ActivityChooserView.isHoneycombOrLater)
			if (showDefaultActivity && i == 0 && highlightDefault) {
				// Only row 0 is activated, and only when the default is both shown and
				// highlighted.
				view1.setActivated(true);
			} else {
				view1.setActivated(false);
			}
		break;

		case 1:
			view1 = view;
           if (view1 == null || view1.getId() != 1) 
           {
			   view1 = LayoutInflater.from(chooserView.getContext())
					.inflate(R.layout.abs__activity_chooser_view_list_item,
							viewgroup, false);
			   // Id 1 marks footer rows for reuse checks; their title is set once, at inflate
			   // time.
			   view1.setId(1);
			   TextView textview1 = (TextView) view1.findViewById(R.id.abs__title);
			   textview1
					.setText(chooserView.context
							.getString(R.string.activity_chooser_view_see_all));
           }
		break;

		default:
		throw new IllegalArgumentException();
		}
		return view1;
	}

	public int getViewTypeCount() {
		return 3;
	}

}
