/*
 * Tests PathFinder.findPath on a 400x400 range with a box of offset -8 and size 16: a free
 * straight walk, a walk blocked by a full-height wall, refused goals, and a search that cannot
 * move.
 */
package com.eldato.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Walking by tapping the map: the city's path search. */
@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {
    private static final short[] BOX = {-8, -8, 16, 16};
    private static final short[] RANGE = {0, 0, 400, 400};

    @Test
    public void walksStraightToTheTappedPoint() {
        short[][] path = PathFinder.findPath(100, 100, 200, 100, 20, BOX, null, RANGE, true, 100);
        short[] last = path[path.length - 1];
        // The path ends exactly on the goal, and each earlier point moves right and keeps y within
        // 1 of 100.
        assertArrayEquals(new short[] {200, 100, 20, 20}, last);
        for (int i = 1; i < path.length; i++) {
            assertTrue(path[i][0] > path[i - 1][0]);
            assertTrue(Math.abs(path[i][1] - 100) <= 1);
        }
    }

    @Test
    public void stopsBeforeAnObstacle() {
        short[] wall = {150, 0, 20, 400};
        short[][] path = PathFinder.findPath(100, 100, 300, 100, 20, BOX, wall, RANGE, true, 100);
        for (short[] step : path) {
            // The box's right edge, x - 8 + 16, stays left of the wall at x 150: a step at x 141
            // reaches 149.
            assertTrue(step[0] + BOX[0] + BOX[2] < 150);
        }
    }

    @Test
    public void refusesAGoalOutsideTheMap() {
        assertNull(PathFinder.findPath(100, 100, 500, 100, 20, BOX, null, RANGE, true, 100));
        // Both a goal beyond the 400 range and a goal equal to the start give null.
        assertNull(PathFinder.findPath(100, 100, 100, 100, 20, BOX, null, RANGE, true, 100));
    }

    @Test
    public void aZeroStepEndsTheSearch() throws InterruptedException {
        // Step 0 with a zero-size box never moves; the search must give up rather than spin.
        Thread search = new Thread(() -> PathFinder.findPath(100, 100, 200, 100, 0, new short[4], null, RANGE, true, 100));
        // As a daemon, a search still spinning after the 5 s wait doesn't keep the JVM from
        // exiting.
        search.setDaemon(true);
        search.start();
        search.join(5000);
        assertFalse(search.isAlive());
    }
}
