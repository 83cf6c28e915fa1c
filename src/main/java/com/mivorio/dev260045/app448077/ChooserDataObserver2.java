/*
 * Forwards adapter data-change notifications: after the base onChanged runs, the stored view is
 * passed to the static ActivityChooserView.onAdapterDataChanged.
 */
package com.mivorio.dev260045.app448077;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver2(ActivityChooserView chooserView) {
        view = chooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.onAdapterDataChanged(view);
    }
}
