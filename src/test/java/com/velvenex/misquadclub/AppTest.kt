package com.velvenex.misquadclub

import android.os.Looper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Runs under Robolectric with the Application from the manifest. MainActivity's toolbar image
 * animates for ever, so frames only run as the test moves the clock on.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun pauseFrames() {
        ShadowChoreographer.setPaused(true)
    }

    /** Runs the main looper for [millis] of simulated time, in steps so that animations run frame by frame. */
    fun idle(millis: Long = 0) {
        var left = millis
        do {
            val step = minOf(left, 100L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
    }
}
