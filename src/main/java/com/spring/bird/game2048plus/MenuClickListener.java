/*
 * Click handler that shows the activity's popup menu as a drop-down anchored on the clicked view.
 */
package com.spring.bird.game2048plus;

import android.view.View;

final class MenuClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;

    MenuClickListener(MainActivity main) {
        activity = main;
    }

    public final void onClick(View v) {
        activity.popMenu.show(v);
    }
}
