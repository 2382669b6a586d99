package com.spring.bird.game2048plus;

/**
 * Runs one auto-play step for the current autoRunMod and then reschedules itself, so it keeps
 * repeating until it is removed from the handler.
 */
final class GameTicker implements Runnable {
    final MainActivity activity;

    GameTicker(MainActivity main) {
        activity = main;
    }

    public final void run() {
        if (activity.autoRunMod == 1) {
            activity.zigzagHorizontal();
        } else if (activity.autoRunMod == 2) {
            activity.zigzagVertical();
        } else if (activity.autoRunMod == 3) {
            activity.cycleDirection();
        } else {
            activity.moveRandom();
        }
        activity.handler.postDelayed(this, activity.autoRunInterval);
    }
}
