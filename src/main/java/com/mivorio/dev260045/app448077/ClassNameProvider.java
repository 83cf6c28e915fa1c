/*
 * Supplies an array of class names, looked up through a Context.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;

public interface ClassNameProvider {

  String[] getClassNamesArray(Context context);

}
