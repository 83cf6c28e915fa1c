/*
 * Contract for an object that attaches to a host activity and one of its views, and can later be
 * reset.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.View;

public interface ActivityViewHandler {

    public void attach(Activity hostActivity, View anyView);

    public void reset();
}
