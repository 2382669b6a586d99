/*
 * Feeds PopupMenu.items to the menu ListView, reading the shared list on every call rather than
 * copying it, while PopupItemHolder caches each row's label.
 */
package com.spring.bird.game2048plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PopupMenuAdapter extends BaseAdapter {
    final PopupMenu menu;

    PopupMenuAdapter(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public final int getCount() {
        return menu.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return menu.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates pomenu_item only when no recycled view is given and keeps its holder in the
        // tag, so a reused row only gets new text.
        PopupItemHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(menu.context).inflate(R.layout.pomenu_item, null);
            holder = new PopupItemHolder(this);
            convertView.setTag(holder);
            holder.label = (TextView)convertView.findViewById(R.id.textView);
        } else {
            holder = (PopupItemHolder)convertView.getTag();
        }
        holder.label.setText(menu.items.get(position));
        // Logs each bound position and its label to standard output.
        System.out.println("kpr positon="+position +", string="+ menu.items.get(position));
        return convertView;
    }
}
