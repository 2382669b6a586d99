/*
 * Click handler that asks the game engine to undo; the engine ignores the request when no undo is
 * pending.
 */
package com.spring.bird.game2048plus;

import android.view.View;

final class UndoClickListener implements android.view.View.OnClickListener {
    final MainActivity activity;

    UndoClickListener(MainActivity main) {
        activity = main;
    }

    public final void onClick(View v) {
        activity.gameView.engine.undo();
    }
}
