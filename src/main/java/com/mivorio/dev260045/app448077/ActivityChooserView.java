package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button that starts the default activity of an ActivityHistoryModel
 * and a share button that opens a popup list of the activities (ActionBarSherlock's chooser
 * layouts).
 * ChooserViewListener handles the clicks, ChooserAdapter fills the list.
 */
public final class ActivityChooserView extends ViewGroup
{
	/** setActivated exists from Honeycomb on. */
	static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/** The provider told when the popup opens or closes; may be null. */
	ActionProvider provider;
	final ChooserAdapter adapter;
	/** Kept on the model while this view is attached. */
	final ChooserDataObserver modelObserver;
	final Context context;
	/** The default activity button and the expand button. */
	final View defaultActivityButton;
	final View expandActivitiesButton;
	PopupWindow.OnDismissListener onDismissListener;
	/** Set while the popup picks the default activity instead of starting one. */
	boolean isSelectingDefaultActivity;
	/** How many activities the popup lists before "see all". */
	final int initialActivityCount = 4;

	private final ChooserViewListener listener;
	private final ChooserLayoutListener layoutListener;
	private final View content;
	private final Drawable contentBackground;
	private final ImageView defaultImage;
	private final int popupMaxWidth;
	private IcsListPopupWindow popup;

	public ActivityChooserView(Context context)
	{
		super(context);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		listener = new ChooserViewListener(this, (byte)0);
		layoutListener = new ChooserLayoutListener(this);
		content = findViewById(R.id.abs__activity_chooser_view_content);
		contentBackground = content.getBackground();

		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(listener);
		defaultActivityButton.setOnLongClickListener(listener);
		defaultImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);

		expandActivitiesButton = findViewById(R.id.abs__expand_activities_button);
		expandActivitiesButton.setOnClickListener(listener);
		ImageView expandImage = (ImageView) expandActivitiesButton.findViewById(R.id.abs__image);
		// The theme's share icon, as on ActionBarSherlock's own share button.
		TypedValue shareDrawable = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareDrawable, true);
		expandImage.setImageResource(shareDrawable.resourceId);
		expandActivitiesButton.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));

		adapter = new ChooserAdapter(this, (byte)0);
		adapter.registerDataSetObserver(new ChooserDataObserver2(this));
		modelObserver = new ChooserDataObserver(this);

		Resources resources = context.getResources();
		popupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
				resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	public void setDataModel(ActivityHistoryModel model)
	{
		adapter.setDataModel(model);
	}

	/** Whether the popup is showing. */
	boolean isShowingPopup()
	{
		return getListPopupWindow().isShowing();
	}

	/** The popup, made on first use. */
	IcsListPopupWindow getListPopupWindow()
	{
		if (popup == null)
		{
			popup = new IcsListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(listener);
			popup.setOnDismissListener(listener);
		}
		return popup;
	}

	/** Dismisses the popup if it is showing. */
	void dismissPopup()
	{
		if (isShowingPopup())
		{
			getListPopupWindow().dismiss();
			ViewTreeObserver observer = getViewTreeObserver();
			if (observer.isAlive())
				observer.removeGlobalOnLayoutListener(layoutListener);
		}
	}

	/**
	 * Shows the popup with at most maxActivityCount activities; past that the last row is "see all".
	 * Integer.MAX_VALUE lists them all.
	 */
	void showPopup(int maxActivityCount)
	{
		if (adapter.getDataModel() == null)
			throw new IllegalStateException("No data model. Did you call #setDataModel?");

		boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
		int activityCount = adapter.getActivityCount();
		int offset = defaultShown ? 1 : 0;
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset)
		{
			adapter.setShowFooter(true);
			adapter.setMaxActivityCount(maxActivityCount - 1);
		}
		else
		{
			adapter.setShowFooter(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}

		IcsListPopupWindow window = getListPopupWindow();
		if (!window.isShowing())
		{
			// The default activity is listed only while it is being picked or has no button.
			if (isSelectingDefaultActivity || !defaultShown)
				adapter.setDefaultActivityFlags(true, defaultShown);
			else
				adapter.setDefaultActivityFlags(false, false);
			window.setContentWidth(Math.min(adapter.getMaxItemWidth(), popupMaxWidth));
			getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			window.show();
			if (provider != null)
				provider.subUiVisibilityChanged(true);
			window.getListView().setContentDescription(context.getString(R.string.abs__activitychooserview_choose_application));
		}
	}

	/** Shows the default activity's button while the model has activities. */
	static void onAdapterDataChanged(ActivityChooserView view)
	{
		view.expandActivitiesButton.setEnabled(view.adapter.getCount() > 0);

		if (view.adapter.getActivityCount() > 0)
		{
			view.defaultActivityButton.setVisibility(VISIBLE);
			ResolveInfo activity = view.adapter.getDefaultActivity();
			CharSequence label = activity.loadLabel(view.context.getPackageManager());
			view.defaultImage.setImageDrawable(activity.loadIcon(view.context.getPackageManager()));
			view.defaultActivityButton.setContentDescription(view.context.getString(R.string.abs__shareactionprovider_share_with_application, label));
			view.content.setBackgroundDrawable(view.contentBackground);
		}
		else
		{
			view.defaultActivityButton.setVisibility(GONE);
			view.content.setBackgroundDrawable(null);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		ActivityHistoryModel model = adapter.getDataModel();
		if (model != null)
			model.registerObserver(modelObserver);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		ActivityHistoryModel model = adapter.getDataModel();
		if (model != null)
		{
			try
			{
				model.unregisterObserver(modelObserver);
			}
			catch (IllegalStateException e)
			{
			}
		}
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive())
			observer.removeGlobalOnLayoutListener(layoutListener);
		dismissPopup();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Without the default button, take the full height offered, like a plain action button.
		if (defaultActivityButton.getVisibility() != VISIBLE)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		content.layout(0, 0, right - left, bottom - top);
	}
}
