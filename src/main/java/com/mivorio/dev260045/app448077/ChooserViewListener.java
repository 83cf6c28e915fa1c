/*
 * Routes clicks, long clicks, list picks and popup dismissal for an ActivityChooserView. The
 * default button launches the data model's default activity. The expand button opens the popup in
 * launch mode, while a long click on the default button opens it in select-default mode. The
 * shared isSelectingDefaultActivity flag decides whether a later list pick launches an activity or
 * sets the default. Dismissal notifies the view's own listener and tells the provider its sub-UI
 * is hidden.
 */
package com.mivorio.dev260045.app448077;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener implements View.OnClickListener,
        View.OnLongClickListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener
{
    final ActivityChooserView chooserView;

    @Override
    public final void onClick(View view)
    {
        // Only the two buttons are handled; any other view throws IllegalArgumentException.
        if(view == chooserView.defaultActivityButton)
        {
            chooserView.dismissPopup();
            ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
            // The default ResolveInfo is mapped back to its index so that chooseActivity can build
            // the launch intent; a null intent launches nothing.
            int index = chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent intent = chooserView.adapter.getDataModel().chooseActivity(index);
            if(intent != null)
                chooserView.context.startActivity(intent);
        } else
        if(view == chooserView.expandActivitiesButton)
        {
            // Clearing isSelectingDefaultActivity makes a later list pick start an activity instead of
            // setting the default.
            chooserView.isSelectingDefaultActivity = false;
            chooserView.showPopup(chooserView.initialActivityCount);
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss()
    {
        // The listener and the provider are both optional, and each is skipped when it is null.
        if(chooserView.onDismissListener != null)
            chooserView.onDismissListener.onDismiss();
        if(chooserView.provider != null)
            chooserView.provider.subUiVisibilityChanged(false);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Type 1 rows expand the popup to every activity and type 0 rows are activity entries; any
        // other type throws.
        switch(((ChooserAdapter)parent.getAdapter()).getItemViewType(position))
        {
        default:
            throw new IllegalArgumentException();

        case 1:
            showAll();
            break;

        case 0:
            chooserView.dismissPopup();
            if(chooserView.isSelectingDefaultActivity)
            {
                // Position 0 is ignored here, so only rows from 1 onward can become the new
                // default.
                if(position > 0)
                    chooserView.adapter.getDataModel().setDefaultActivity(position);
            } else
            {
                // The default activity is not part of the list when it is hidden
                if(!chooserView.adapter.isShowDefaultActivity())
                    position++;
                // Example: with the default hidden, a tap on row 0 becomes position 1, so
                // chooseActivity(1) builds the intent.
                Intent intent = chooserView.adapter.getDataModel().chooseActivity(position);
                if(intent != null)
                    chooserView.context.startActivity(intent);
            }
            break;
        }
    }

    private void showAll()
    {
        // This passes Integer.MAX_VALUE where the other calls pass initialActivityCount, so the
        // popup is not capped at the initial count.
        chooserView.showPopup(Integer.MAX_VALUE);
    }

    @Override
    public final boolean onLongClick(View view)
    {
        // The long click is always consumed; the popup opens, picking the default, only when the
        // adapter has entries.
        if(view == chooserView.defaultActivityButton)
        {
            // An empty adapter leaves the popup closed but still consumes the long click.
            if(chooserView.adapter.getCount() > 0)
            {
                chooserView.isSelectingDefaultActivity = true;
                chooserView.showPopup(chooserView.initialActivityCount);
            }
        } else
        {
            throw new IllegalArgumentException();
        }
        return true;
    }

    private ChooserViewListener(ActivityChooserView view)
    {
        chooserView = view;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ChooserViewListener(ActivityChooserView view, byte unused)
    {
        this(view);
    }
}
