/*
 * Checks Wave2D's grid update on a 10 × 10 grid: how one step spreads a single raised cell, that
 * boundaries stay at 0, that beta damps, and how boundaries interact with the shape. raised builds
 * the grid with its centre cell at 1, and steps performs whole steps, each one computing the next
 * layer and then rotating the layers.
 */
package com.mirilia.equation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Wave2DTest {

    private static Wave2D raised(double beta) {
        // Arguments as used here: 10 × 10 cells, 0.01 and 0.01 in space, 0.02 in time, 0.35 for
        // both velocities, then beta.
        Wave2D wave = new Wave2D(10, 10, 0.01, 0.01, 0.02, 0.35, 0.35, beta);
        wave.setShapePoint(5, 5, 1);
        wave.initializeValues(10, 10);
        return wave;
    }

    private static void steps(Wave2D wave, int count) {
        for (int n = 0; n < count; n++) {
            wave.calculateNextWaveState();
            wave.switchTime();
        }
    }

    @Test
    public void aStepMovesTheFourNeighboursAndRotatesTheLayers() {
        Wave2D wave = raised(0.01);
        steps(wave, 1);
        // coefficient c^2 (dt/dx)^2 = 0.35^2 * 2^2 = 0.49
        assertEquals(0.49, wave.getVal(Wave2D.CURT, 4, 5), 1e-12);
        assertEquals(0.49, wave.getVal(Wave2D.CURT, 6, 5), 1e-12);
        assertEquals(0.49, wave.getVal(Wave2D.CURT, 5, 4), 1e-12);
        assertEquals(0.49, wave.getVal(Wave2D.CURT, 5, 6), 1e-12);
        // The centre gives 0.49 to each of its four neighbours: 1 - 4 * 0.49 = -0.04. A diagonal
        // cell such as (4, 4) gets nothing in one step.
        assertEquals(1 - 4 * 0.49, wave.getVal(Wave2D.CURT, 5, 5), 1e-12);
        assertEquals(0, wave.getVal(Wave2D.CURT, 4, 4), 0);
        // After the rotation, the previous layer holds the starting value 1.
        assertEquals(1, wave.getVal(Wave2D.PREVT, 5, 5), 0);
    }

    @Test
    public void theEdgeRingAndUserBoundariesStayStill() {
        Wave2D wave = raised(0.01);
        // A user boundary at (5, 7): after 12 steps the wave has passed round it to (5, 8) while
        // the boundary cell and the whole edge ring stay at 0.
        wave.setBoundary(5, 7, true);
        steps(wave, 12);
        assertTrue(wave.getVal(Wave2D.CURT, 5, 8) != 0);
        assertEquals(0, wave.getVal(Wave2D.CURT, 5, 7), 0);
        for (int k = 0; k < 10; k++) {
            assertEquals(0, wave.getVal(Wave2D.CURT, 0, k), 0);
            assertEquals(0, wave.getVal(Wave2D.CURT, 9, k), 0);
            assertEquals(0, wave.getVal(Wave2D.CURT, k, 0), 0);
            assertEquals(0, wave.getVal(Wave2D.CURT, k, 9), 0);
        }
    }

    /**
     * Sum of squares of the current layer, used as a measure of how much motion is left in the
     * wave.
     */
    private static double squares(Wave2D wave) {
        double sum = 0;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                sum += wave.getVal(Wave2D.CURT, i, j) * wave.getVal(Wave2D.CURT, i, j);
            }
        }
        return sum;
    }

    @Test
    public void betaDampsTheWave() {
        Wave2D free = raised(0);
        Wave2D damped = raised(1);
        steps(free, 100);
        steps(damped, 100);
        assertTrue(squares(damped) < squares(free) / 2);
    }

    @Test
    public void boundariesClearTheShapeAndOnlyTheUsersAreRemoved() {
        Wave2D wave = raised(0.01);
        // A boundary clears the cell's shape and blocks later shape values; removing user
        // boundaries frees (5, 5) but keeps edge cells such as (0, 5) and (9, 9).
        wave.setBoundary(5, 5, true);
        assertEquals(0, wave.getInitialShapeVal(5, 5), 0);
        wave.setShapePoint(5, 5, 2);
        assertEquals(0, wave.getInitialShapeVal(5, 5), 0);
        wave.removeUserBoundaries();
        assertFalse(wave.isBoundary(5, 5));
        assertTrue(wave.isBoundary(0, 5));
        assertTrue(wave.isBoundary(9, 9));
    }
}
