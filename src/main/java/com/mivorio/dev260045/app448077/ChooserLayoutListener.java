/*
 * On each global layout, keeps an open chooser popup in step with the view: the popup is dismissed
 * when the view is not shown, and otherwise shown again with the provider told that its sub-UI is
 * visible.
 */
package com.mivorio.dev260045.app448077;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView view;
	
	ChooserLayoutListener(ActivityChooserView chooserView) {
		view = chooserView;
	}
	
	public final void onGlobalLayout() {
		if(view.isShowingPopup()) {
			if(! view.isShown()) {
				view.getListPopupWindow().dismiss();
			} else {
				view.getListPopupWindow().show();
				if(view.provider != null) {
					view.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
