/*
 * Routes taps on the popup menu's rows to MainActivity actions by row position, then closes the
 * menu.
 */
package com.spring.bird.game2048plus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MenuItemClickListener(MainActivity main) {
        activity = main;
    }

    /**
     * Positions are fixed to the menu order. 0 toggles auto-play, 1 to 5 select board sizes 3, 4,
     * 5, 6 and 8, 6 shares the score, and 7 opens settings with request code 0.
     */
    public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Writes the clicked position to standard output.
        System.out.println("\u4E0B\u62C9\u83DC\u5355\u70B9\u51FB" + position);
        switch (position) {
            case 0:
                // The autoRunning flag decides whether row 0 starts or stops auto-play, so the
                // same row toggles it.
                if (activity.autoRunning) {
                    activity.stopAutoRun();
                } else {
                    activity.startAutoRun();
                }
                break;
            case 1:
                activity.setBoardSize(3);
                break;
            case 2:
                activity.setBoardSize(4);
                break;
            case 3:
                activity.setBoardSize(5);
                break;
            case 4:
                activity.setBoardSize(6);
                break;
            case 5:
                activity.setBoardSize(8);
                break;
            case 6:
                activity.shareScore();
                break;
            case 7:
                System.out.println("settings");
                activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 0);
                break;
            default:
                break;
        }
        // Runs for every position, including ones that match no case, so any tap closes the menu.
        activity.popMenu.dismiss();
    }
}
