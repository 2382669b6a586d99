package com.spring.bird.game2048plus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTwoTiles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int n = 0;
        for (Tile[] col : activity.gameView.engine.board.tiles) for (Tile t : col) if (t != null) n++;
        assertEquals(2, n);
    }
}
