package com.up.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Runs GameActivity under Robolectric until it finishes (at most 60 s): the start of the README. */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void runTheGame() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 60000;
        while (!game.isFinishing() && System.currentTimeMillis() < deadline) {
            // The main looper is paused under Robolectric, so posted and delayed work runs only
            // when idled. Each pass advances looper time by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets other threads, such as the database queue thread, make
            // progress between passes.
            Thread.sleep(10);
        }
        // The loop ends at the 60 s deadline as well, so this check tells the two exits apart.
        assertTrue("the game did not finish in time", game.isFinishing());
    }
}
