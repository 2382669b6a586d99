/*
 * Click handler that opens the restart dialog through a static MainActivity helper, passing the
 * activity given at construction.
 */
package com.spring.bird.game2048plus;

import android.view.View;

/**
 * Delegates to MainActivity.showRestartDialog with the owning activity.
 */
final class MainClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity main) {
        activity = main;
    }

    public final void onClick(View v) {
        MainActivity.showRestartDialog(activity);
    }
}
