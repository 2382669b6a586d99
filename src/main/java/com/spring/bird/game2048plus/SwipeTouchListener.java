/*
 * Turns touches on the game view into engine moves, using directions 0 up, 1 right, 2 down and 3
 * left. Without continuous swipe, one move fires on ACTION_UP along the dominant axis. With it,
 * moves fire during ACTION_MOVE as the finger travels, and each direction fires at most once until
 * a reversal. A short tap on the board while the win screen is drawn calls keepPlaying instead,
 * and gravity mode adds a downward move after every swipe.
 */
package com.spring.bird.game2048plus;

import android.view.MotionEvent;
import android.view.View;

public final class SwipeTouchListener implements View.OnTouchListener {
    GameView gameView;
    private float touchX;
    private float touchY;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    private float absDx;
    private float absDy;
    /**
     * Product of primes for the directions already fired in this gesture: 2 down, 3 up, 5 right
     * and 7 left, with 1 meaning none. nextMultiplier holds the prime of the last fired direction
     * and is reused when a reversal restarts the gesture.
     */
    private int multiplier;
    private int nextMultiplier;
    private boolean moved;

    /**
     * Squared distance from the current gesture start (downX, downY) to the latest touch point.
     */
    private float touchDistanceSq() {
        float sq1 = (touchX - downX) * (touchX - downX);
        float sq2 = (touchY - downY) * (touchY - downY);
        return sq1 + sq2;
    }

    private static boolean between(float aMin, float aMiddle, float aMax) {
        return aMin <= aMiddle && aMiddle <= aMax;
    }

    public final boolean onTouch(View v, MotionEvent ev) {
        boolean swiped = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = touchX = ev.getX();
                downY = touchY = ev.getY();
                lastX = touchX;
                lastY = touchY;
                totalDx = 0;
                totalDy = 0;
                moved = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchX = ev.getX();
                touchY = ev.getY();
                // Clears the fired directions so the next continuous gesture starts fresh.
                multiplier = 1;
                nextMultiplier = 1;

                // Compares squared pixels with iconSize * 2; for example, iconSize 50 allows a
                // squared distance of 100, which is a release within 10 px of the press.
                boolean isTap = touchDistanceSq() <= (gameView.iconSize * 2);
                if (isTap && between(gameView.boardLeft, touchX, gameView.boardRight) && between(gameView.boardTop, touchY, gameView.boardBottom) && gameView.drawingWin) {
                    gameView.engine.keepPlaying();
                } else {
                    if (!gameView.isContinuousSwipe()) {
                        absDx = Math.abs(downX - touchX);
                        absDy = Math.abs(downY - touchY);
                        // A change of at least 3 px on either axis counts as a swipe; the larger
                        // axis decides the direction, and ties go horizontal.
                        if (absDx >= 3 || absDy >= 3) {
                            if (absDx >= absDy) {
                                if (touchX > downX) {
                                    gameView.engine.move(1);
                                } else {
                                    gameView.engine.move(3);
                                }
                            } else {
                                if (touchY > downY) {
                                    gameView.engine.move(2);
                                } else {
                                    gameView.engine.move(0);
                                }
                            }
                            if (gameView.isGravityMode()) {
                                gameView.engine.move(2);
                            }
                        }

                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (gameView.isContinuousSwipe()) {
                    touchX = ev.getX();
                    touchY = ev.getY();

                    if (gameView.engine.canMove()) {
                        float dx = touchX - lastX;
                        // horizontal direction reversed: restart the gesture from here
                        if (Math.abs(totalDx + dx) < Math.abs(totalDx) + Math.abs(dx) && Math.abs(dx) > 10
                                && Math.abs(touchX - downX) > 0) {
                            downX = touchX;
                            downY = touchY;
                            totalDx = dx;
                            multiplier = nextMultiplier;
                        }

                        if (totalDx == 0) {
                            totalDx = dx;
                        }

                        float dy = touchY - lastY;
                        // vertical direction reversed: restart the gesture from here
                        if (Math.abs(totalDy + dy) < Math.abs(totalDy) + Math.abs(dy) && Math.abs(dy) > 10
                                && Math.abs(touchY - downY) > 0) {
                            downX = touchX;
                            downY = touchY;
                            totalDy = dy;
                            multiplier = nextMultiplier;
                        }

                        if (totalDy == 0) {
                            totalDy = dy;
                        }

                        if (touchDistanceSq() > 0) {
                            // each direction is marked by a prime factor so it fires only once per gesture
                            if ((dy >= 25 && multiplier == 1 || touchY - downY >= 250) && multiplier % 2 != 0) {
                                multiplier *= 2;
                                nextMultiplier = 2;
                                gameView.engine.move(2);
                                swiped = true;
                            } else if ((dy <= -25 && multiplier == 1 || touchY - downY <= -250) && multiplier % 3 != 0) {
                                multiplier *= 3;
                                nextMultiplier = 3;
                                gameView.engine.move(0);
                                swiped = true;
                            } else if ((dx >= 25 && multiplier == 1 || touchX - downX >= 250) && multiplier % 5 != 0) {
                                multiplier *= 5;
                                nextMultiplier = 5;
                                gameView.engine.move(1);
                                swiped = true;
                            } else if ((dx <= -25 && multiplier == 1 || touchX - downX <= -250) && multiplier % 7 != 0) {
                                multiplier *= 7;
                                nextMultiplier = 7;
                                gameView.engine.move(3);
                                swiped = true;
                            }

                            // Moving the start point to where the move fired makes the 250 px
                            // distance count from here.
                            if (swiped) {
                                moved = true;
                                downX = touchX;
                                downY = touchY;
                                if (gameView.isGravityMode()) {
                                    gameView.engine.move(2);
                                }
                            }
                        }
                    }

                    lastX = touchX;
                    lastY = touchY;
                }
                break;
            default:
                break;
        }

        // Returning true consumes ACTION_DOWN, which Android requires for the later MOVE and UP
        // events to reach this listener.
        return true;
    }

    public SwipeTouchListener(GameView gameview) {
        multiplier = 1;
        nextMultiplier = 1;
        moved = false;
        gameView = gameview;
    }
}
