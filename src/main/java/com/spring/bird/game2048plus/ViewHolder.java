/*
 * Holds the icon, title and info views of one dialog list row, so getView can skip view lookups.
 */
package com.spring.bird.game2048plus;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	public ImageView icon;
	public TextView infoView;
	public TextView titleView;

	final ExDialog dialog;

	public ViewHolder(ExDialog dialog) {
		this.dialog = dialog;
	}
}
