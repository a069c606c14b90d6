package com.mirilia.equation;

//This class represents 2D Wave equation approximation on a grid with some provided initial conditions.
public class Wave2D {

    //These indexes select the time layer in the values table
    public static int PREVT = 0;
    public static int CURT = 1;
    public static int NEXTT = 2;

    //Number of 'pixels' along each axis on wave grid
    private int segmentsX;
    private int segmentsY;

    //dx and dy are the steps along axis of the grid
    //they basically tell how big one 'pixel' is
    //in meters
    private double dx;
    private double dy;

    //dt is discrete time step in seconds
    //how much time passes between two series
    //of calculations
    private double dt;

    //c1 and c2 are the proper propagation velocities
    private double c1;
    private double c2;

    //beta is the damping factor also called
    //frictional factor
    private double beta;

    //stores initial shape in this table
    private double[][] initialShape;

    //This stores boundaries user defines
    private boolean[][] boundaries;

    //Table to store the values of amplitude
    //in (0z) coordinate for each 'pixel' in
    //each 'time frame'
    private double[][][] values;

    public Wave2D(int segmentsX,
                  int segmentsY,
                  double dx,
                  double dy,
                  double dt,
                  double c1,
                  double c2,
                  double beta) {
        this.segmentsX = segmentsX;
        this.segmentsY = segmentsY;
        this.dx = dx;
        this.dy = dy;
        this.dt = dt;
        this.c1 = c1;
        this.c2 = c2;
        this.beta = beta;

        initialShape = new double[segmentsX][segmentsY];

        boundaries = new boolean[segmentsX][segmentsY];

        values = new double[3][segmentsX][segmentsY];

        // initializeValues copies initialShape, so it has to run after the shape is reset.
        removeUserBoundaries();
        setDefaultInitialShape();
        initializeValues(segmentsX, segmentsY);

        System.out.println(" " + segmentsX + " " + segmentsY + " " + dx + " " + dy + " " + dt + " " + c1 + " " + c2 + " " + beta);
    }


    /**
     * Resets the initial shape to zero in every point,
     * boundaries included
     */
    public void setDefaultInitialShape() {

        for (int i = 0; i < segmentsX; i++) {
            for (int j = 0; j < segmentsY; j++) {
                setInitialShapeVal(i, j, 0.0);
            }
        }
    }

    /**
     * Initialize the values array with the same values as the initial shape
     * (no special treatment to boundaries and edges)
     *
     * @param segmentsX
     * @param segmentsY
     */
    public void initializeValues(int segmentsX, int segmentsY) {
        //Initialize values
        for (int i = 0; i < segmentsX; i++) {
            for (int j = 0; j < segmentsY; j++) {
                // Equal current and previous layers mean zero initial velocity, so the wave starts
                // at rest from the shape.
                setVal(CURT, i, j, getInitialShapeVal(i, j));
                setVal(PREVT, i, j, getInitialShapeVal(i, j));
                setVal(NEXTT, i, j, 0);
            }
        }
    }


    /**
     * Does single calculation
     * fills the table for next time frame
     */
    public void calculateNextWaveState() {

        //Compute constant coefficients for simulation
        final double coefX = c1 * c1 * (dt / dx) * (dt / dx);
        final double coefY = c2 * c2 * (dt / dy) * (dt / dy);

        //Based on the finite differences method
        for (int i = 1; i <= (getSegmentsX() - 2); i++) {
            for (int j = 1; j <= (getSegmentsY() - 2); j++) {

                //if not boundary then continue computation in the given point
                if (!isBoundary(i, j)) {
                    //Differential equation approximation:
                    double val = coefX * (getVal(CURT, i - 1, j) - 2 * getVal(CURT, i, j) + getVal(CURT, i + 1, j)) +
                            coefY * (getVal(CURT, i, j - 1) - 2 * getVal(CURT, i, j) + getVal(CURT, i, j + 1)) -
                            getVal(PREVT, i, j) + 2 * getVal(CURT, i, j) - beta * dt * (getVal(CURT, i, j) - getVal(PREVT, i, j));
                    setVal(NEXTT, i, j, val);
                }

            }
        }
    }

    /**
     * Rather than copying values - I "reallocate" them between the
     * time layers
     * (the elements are just references).
     * This method sets next time layer table values to work as the current layer,
     * and the current becomes previous ones
     */
    public void switchTime() {
        // Rotates the three buffers by reference. The old previous array becomes the next target
        // and is overwritten by the following calculateNextWaveState, except in skipped cells.
        // This must follow a calculation, since it promotes the freshly filled NEXTT layer to
        // current.
        double[][] temp = values[PREVT];
        values[PREVT] = values[CURT];
        values[CURT] = values[NEXTT];
        values[NEXTT] = temp;
    }


    //Keeps only the grid edges as boundaries
    @SuppressWarnings("ConstantConditions")
    public void removeUserBoundaries() {
        for (int i = 0; i <= boundaries.length - 1; i++) {
            for (int j = 0; j <= boundaries[0].length - 1; j++) {
                // The outer ring always stays a boundary. boundaries[0] needs at least one row
                // along x.
                if (i == 0 || i == boundaries.length - 1 || j == 0 || j == boundaries[0].length - 1) {
                    boundaries[i][j] = true;
                } else {
                    boundaries[i][j] = false;
                }
            }
        }
    }

    public boolean isBoundary(int segmentX, int segmentY) {
        return boundaries[segmentX][segmentY];
    }

    /**
     * The shape is cleared for both true and false, so a cell touched in boundary mode always ends
     * with zero initial shape.
     */
    public void setBoundary(int segmentX, int segmentY, boolean value) {
        boundaries[segmentX][segmentY] = value;
        setInitialShapeVal(segmentX, segmentY, 0);
    }

    public void setShapePoint(int segmentX, int segmentY, double value) {
        // Boundary cells ignore shape input, so their initial shape stays as setBoundary left it.
        if (!isBoundary(segmentX, segmentY)) {
            setInitialShapeVal(segmentX, segmentY, value);
        }
    }

    public double getVal(int timeQuant, int segmentX, int segmentY) {
        return values[timeQuant][segmentX][segmentY];
    }

    public void setVal(int timeQuant, int segmentX, int segmentY, double value) {
        values[timeQuant][segmentX][segmentY] = value;
    }

    public double getInitialShapeVal(int segmentX, int segmentY) {
        return initialShape[segmentX][segmentY];
    }

    public void setInitialShapeVal(int segmentX, int segmentY, double value) {
        initialShape[segmentX][segmentY] = value;
    }

    public int getSegmentsX() {
        return segmentsX;
    }

    public void setSegmentsX(int segmentsX) {
        this.segmentsX = segmentsX;
    }

    public int getSegmentsY() {
        return segmentsY;
    }

    public void setSegmentsY(int segmentsY) {
        this.segmentsY = segmentsY;
    }

    public double getDx() {
        return dx;
    }

    public void setDx(double dx) {
        this.dx = dx;
    }

    public double getDy() {
        return dy;
    }

    public void setDy(double dy) {
        this.dy = dy;
    }

    public double getDt() {
        return dt;
    }

    public void setDt(double dt) {
        this.dt = dt;
    }

    public double getC1() {
        return c1;
    }

    public void setC1(double c1) {
        this.c1 = c1;
    }

    public double getC2() {
        return c2;
    }

    public void setC2(double c2) {
        this.c2 = c2;
    }

    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }


}
