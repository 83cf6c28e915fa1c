/*
 * Holds references to a title view, a subtitle view and an icon view.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder
{
	TextView titleView;

	TextView subtitleView;

	ImageView iconView;
}
