/*
 * Adapts ExDialog.itemList to a ListView with one row per map entry, and caches each row's views
 * in a ViewHolder between reuses.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class ExDialogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	final ExDialog dialog;


	public ExDialogAdapter(ExDialog dialog, Context context) {
		this.dialog = dialog;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return dialog.itemList.size();
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Inflates a row only when no recycled view is given and stores its holder in the view's tag;
	 * a recycled row reuses that holder, so each call just rebinds the three views.
	 */
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewholder;
		if (view == null) {
			viewholder = new ViewHolder(dialog);
			view = inflater.inflate(R.layout.listview, null);
			viewholder.icon = (ImageView) view.findViewById(R.id.img);
			viewholder.titleView = (TextView) view.findViewById(R.id.title);
			viewholder.infoView = (TextView) view.findViewById(R.id.info);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		// Each item map must hold an Integer drawable id under img and Strings under title and
		// info; any other type makes these casts throw ClassCastException.
		viewholder.icon.setBackgroundResource((Integer) dialog.itemList.get(i).get("img"));
		viewholder.titleView.setText((String) dialog.itemList.get(i).get("title"));
		viewholder.infoView.setText((String) dialog.itemList.get(i).get("info"));
		return view;
	}
}
