/*
 * An effect placed at a point, with a type and an optional payload. Time is added through advance,
 * and the other methods measure elapsed time against delay and duration.
 */
package com.spring.bird.game2048plus;

public final class TimedTile extends Point {

    private long elapsed;
    private long duration;
    private long delay;
    private int type;
    public int[] payload;

    public TimedTile(final int x, final int y, final int type, final long duration,  
    		final long delay, final int[] payload) {  
        super(x, y);  
        this.type = type;  
        this.duration = duration;  
        this.delay = delay;  
        this.payload = payload;  
    }  
  
    public int getType() {  
        return type;  
    }  
  
    public void advance(final long ms) {  
        this.elapsed += ms;  
    }  
  
    public boolean isExpired() {  
        // The test is strict. With delay 50 and duration 100, it becomes true only once elapsed
        // passes 150.
        return this.duration + this.delay < this.elapsed;  
    }  
  
    public double getProgress() {  
        // With delay 50, duration 100 and elapsed 75, progress is 0.25. Before the delay it is
        // clamped to 0, and it is not capped at 1.
        return Math.max(0, (this.elapsed - this.delay) * 1.0 / this.duration);  
    }  
  
    public boolean isStarted() {  
        // True from the moment elapsed reaches the delay, so a delay of 0 starts immediately.
        return this.elapsed >= this.delay;  
    }  
}
