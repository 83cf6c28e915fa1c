/*
 * Swaps one view in a view tree for a freshly inflated layout resource, keeping its position among
 * its siblings.
 */
package com.mivorio.dev260045.app448077;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
   // Inflates the layout into the original view's parent at the same index, replacing the view.
   public static View replaceWithLayout(View originalView, int layout) {
      View replacedView = null;
      if (originalView != null) {
         LayoutInflater inflater = (LayoutInflater)originalView.getContext().getSystemService("layout_inflater");
         if (inflater != null) {
            ViewGroup parent = (ViewGroup)originalView.getParent();
            if (parent != null) {
               // The index is read before removal. Inflating with attachToRoot false lets addView
               // place the view at that index while the parent still supplies its layout params.
               int index = parent.indexOfChild(originalView);
               parent.removeView(originalView);
               replacedView = inflater.inflate(layout, parent, false);
               parent.addView(replacedView, index);
            }
         }
      }

      // Null comes back and nothing changes if the view, the inflater or the parent is missing.
      return replacedView;
   }
}
