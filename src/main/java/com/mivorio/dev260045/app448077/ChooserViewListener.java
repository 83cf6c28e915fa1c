package com.mivorio.dev260045.app448077;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener for the chooser's clicks, long clicks, list picks and popup dismissal.
 */
final class ChooserViewListener implements View.OnClickListener,
        View.OnLongClickListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener
{
    final ActivityChooserView chooserView;

    @Override
    public final void onClick(View view)
    {
        // Only views h and f are handled; any other view throws IllegalArgumentException.
        if(view == chooserView.h)
        {
            chooserView.b();
            ResolveInfo resolveinfo = chooserView.b.getDefaultActivity();
            int i = chooserView.b.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = chooserView.b.getDataModel().chooseActivity(i);
            // A null intent starts nothing.
            if(intent != null)
                chooserView.s.startActivity(intent);
        } else
        if(view == chooserView.f)
        {
            // Clearing o before showPopup(p) makes a later list pick start an activity instead of
            // setting the default.
            chooserView.o = false;
            chooserView.showPopup(chooserView.p);
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss()
    {
        if(chooserView.n != null)
            chooserView.n.onDismiss();
        if(chooserView.a != null)
            chooserView.a.subUiVisibilityChanged(false);
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // View type 1 opens the full list, type 0 picks an entry, and any other type throws.
        switch(((ChooserAdapter)adapterview.getAdapter()).getItemViewType(i))
        {
        default:
            throw new IllegalArgumentException();

        case 1:
            showAll();
            break;

        case 0:
            chooserView.b();
            if(chooserView.o)
            {
                // Position 0 is skipped, so it never becomes the default.
                if(i > 0)
                    chooserView.b.getDataModel().setDefaultActivity(i);
            } else
            {
                // The default activity is not part of the list when it is hidden
                if(!chooserView.b.isShowDefaultActivity())
                    i++;
                // For example, with the default hidden, list position 0 picks data-model index 1.
                Intent intent = chooserView.b.getDataModel().chooseActivity(i);
                if(intent != null)
                    chooserView.s.startActivity(intent);
            }
            break;
        }
    }

    private void showAll()
    {
        chooserView.showPopup(Integer.MAX_VALUE);
    }

    @Override
    public final boolean onLongClick(View view)
    {
        // The long click is always consumed; the popup opens with o set only when b has entries.
        if(view == chooserView.h)
        {
            if(chooserView.b.getCount() > 0)
            {
                chooserView.o = true;
                chooserView.showPopup(chooserView.p);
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
     * The byte argument is ignored; it only reaches the private constructor.
     */
    ChooserViewListener(ActivityChooserView view, byte unused)
    {
        this(view);
    }
}
