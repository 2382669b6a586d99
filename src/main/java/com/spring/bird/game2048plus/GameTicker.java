package com.spring.bird.game2048plus;

/**
 * Runs one auto-play step for the current autoMode and then reschedules itself, so it keeps
 * repeating until it is removed from the handler.
 */
final class GameTicker implements Runnable {
    final MainActivity activity;

    GameTicker(MainActivity main) {
        activity = main;
    }

    public final void run() {
        if (activity.autoMode == 1) {
            activity.autoStepMode1();
        } else if (activity.autoMode == 2) {
            activity.autoStepMode2();
        } else if (activity.autoMode == 3) {
            activity.autoStepMode3();
        } else {
            activity.autoStepDefault();
        }
        activity.handler.postDelayed(this, activity.autoDelay);
    }
}
