/*
 * Wraps a PopupWindow that holds a ListView whose rows come from the items list through
 * PopupMenuAdapter. Callers fill items with addItems, may replace the first entry with
 * setFirstItem, attach an item click listener, and then call show with an anchor view.
 */
package com.spring.bird.game2048plus;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

public final class PopupMenu {

  private PopupWindow popupWindow;
  private ListView listView;
  Context context;
  ArrayList<String> items;
  
  public PopupMenu(Context context)
  {
    this.context = context;
    items = new ArrayList<String>(5);
    View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
    listView = (ListView)view.findViewById(R.id.listView);
    listView.setAdapter(new PopupMenuAdapter(this));
    listView.setFocusableInTouchMode(true);
    listView.setFocusable(true);
    popupWindow = new PopupWindow(view, 100, ViewGroup.LayoutParams.WRAP_CONTENT);

    // The width comes from the popmenu_width dimension, and the height wraps the list.
    popupWindow = new PopupWindow(view, context.getResources()
                .getDimensionPixelSize(R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);

    // A non-null background lets touches outside the window dismiss it.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
  }

  public void dismiss()
  {
    popupWindow.dismiss();
  }
  
  public void show(View view)
  {
    // Opens below the anchor, shifted 10 px right and popmenu_yoff down. Focus and outside touch
    // are set after showing, so update applies them to the visible window.
    popupWindow.showAsDropDown(view, 10, context
        .getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.update();
  }
  
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
  {
    listView.setOnItemClickListener(listener);
  }

  public void setFirstItem(String str)
  {
    // Needs at least one item already, because ArrayList.set throws IndexOutOfBoundsException on
    // an empty list.
    items.set(0, str);
  }

  public void addItems(String as[])
  {
   for(int i = 0; i< as.length; i++) {
     items.add(as[i]);
   }
  }

}
