/*
 * Draws and animates a Wave2D simulation on a square view, and lets touches edit the simulation's
 * initial shape and boundaries. In the RUNNING state, onDraw paints the current time layer in one
 * of three modes: coloured cells, a bar chart or a 3D wireframe. It then advances the simulation
 * one step, and update queues the next invalidate through RefreshHandler, so the animation
 * advances once per drawn frame. In the shape and boundary definition states, touches write into
 * wave2d and repaint single cells on a cached bitmap, which onDraw shows with the grid lines.
 * Segment sizes, scales, the matrix and both bitmaps are only set in onMeasure, which the drawing
 * and touch code rely on.
 */
package com.mirilia.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mirilia.AppState;
import com.mirilia.R;
import com.mirilia.VisualisationState;
import com.mirilia.equation.Wave2D;

//View to display the wave
public class WaveView extends View {

    //for allowing user to interact with app
    private AppState appState;

    /**
     * Kept only by the two-argument constructor, and cast to Activity in onFinishInflate to find
     * the shape value field.
     */
    private Context context;

    //for allowing user switch between different visualisation modes (2d/3d)
    private VisualisationState visualisationState;

    //Object which computes the phenomena results
    private Wave2D wave2d;

    //paints for drawing
    private Paint paintBlack;
    /**
     * Red and blue mark positive and negative heights in the chart modes, and black draws the grid
     * and the wireframe lines.
     */
    private Paint paintBlue;
    private Paint paintRed;
    private Paint paintBoundary;
    /**
     * Its colour is reset before every cell is filled, so it carries no lasting colour of its own.
     */
    private Paint paintWave;

    //display options
    private boolean drawMesh;
    /**
     * These three flags only matter in CHART3D mode; drawMesh is only checked in SPECTRAL running
     * mode, because the definition states always draw the mesh.
     */
    private boolean drawHorizontal;
    private boolean drawVertical;
    private boolean drawDots;

    //for spectrum view
    private Bitmap bitmapSpectrum;
    /**
     * Wraps bitmapSpectrum, so edits in the definition states repaint one cell instead of the
     * whole grid on every touch.
     */
    private Canvas canvasSpectrum;

    //grid lines bitmap and the matrix used to draw bitmaps
    private Bitmap bitmapMesh;
    /**
     * Left as the identity, so both bitmaps are drawn at the view origin without scaling.
     */
    private Matrix matrix;

    //Width and height of a single segment in pixels
    private float segmentWidth;
    /**
     * Equals (side - 1) / segments; for example, a 401 px side with 40 segments gives 10 px per
     * cell, so the last grid line lands at 400, inside the bitmap.
     */
    private float segmentHeight;

    //reference to EditText for getting shape addition value
    private EditText editTextShapeVal;


    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private RefreshHandler mRedrawHandler = new RefreshHandler();
    private long mLastMove;
    /**
     * Milliseconds between a drawn frame and the next queued invalidate.
     */
    private long mRefreshDelay = 10;

    //Scales of the chart views
    private float scaleX;
    /**
     * Both are 90% of the side per segment, and shiftX is 10% per segment; a 401 px side with 40
     * segments gives 9 and 1 px. Each chart row j is pushed right by j * shiftX, which gives a
     * slanted projection, and 3 * shiftX is kept as a bottom margin.
     */
    private float scaleY;

    //For adjusting the shift for different z axis heights
    private float shiftX;

    //Width and height of available space
    //for a view to draw
    private int availableWidth;
    /**
     * Both hold the same square side set in onMeasure.
     */
    private int availableHeight;






    /**
     * Calls only super, so none of the fields that the drawing code reads are set here.
     */
    public WaveView(Context context) {
        super(context);

    }

    /**
     * Starts in RUNNING with the coloured-cell view, so the view animates as soon as it is drawn.
     */
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        appState = AppState.RUNNING;
        visualisationState = VisualisationState.SPECTRAL;

        //chart view
        drawMesh = true;
        drawHorizontal = true;
        drawVertical = true;
        drawDots = false;

        //Initialize new default wave computing state
        wave2d = new Wave2D(40, 40, 0.01, 0.01, 0.02, 0.35, 0.35, 0.01);

        //Setting up paints
        paintBlack = new Paint();
        // The gray fill style in paintBoundary is what the definition bitmap and the spectral view
        // use to show blocked cells.
        paintBlack.setColor(Color.BLACK);

        paintRed = new Paint();
        paintRed.setColor(Color.RED);

        paintBlue = new Paint();
        paintBlue.setColor(Color.BLUE);

        paintBoundary = new Paint();
        paintBoundary.setColor(Color.GRAY);
        paintBoundary.setStyle(Paint.Style.FILL);

        paintWave = new Paint();
        paintWave.setStyle(Paint.Style.FILL);


    }


    //Handling thread updates
    class RefreshHandler extends Handler {
        /**
         * Each message reschedules itself through update before invalidating. Once started, the
         * redraw loop keeps running every mRefreshDelay milliseconds, alongside the update call at
         * the end of onDraw, until the view is detached.
         */
        @Override
        public void handleMessage(Message msg) {
            update();
            invalidate();
        }

        /**
         * Removing any pending message 0 before sending a new one keeps at most one redraw queued,
         * so the calls from handleMessage and from onDraw merge instead of stacking up.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }


    @Override
    protected void onFinishInflate() {
        // Skipped in the layout editor, where the context need not be an Activity; setPoint looks
        // the field up again anyway.
        if (!isInEditMode()) {
            editTextShapeVal = ((Activity) context).findViewById(R.id.editTextIncreaseVal);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Ends the redraw loop; onDraw starts it again if the view is drawn once more.
        mRedrawHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }


    private void update() {
        //Schedules the next redraw
        mLastMove = System.currentTimeMillis();
        mRedrawHandler.sleep(mRefreshDelay);
    }


    /**
     * Calculate measures
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent call sets measured sizes from the specs first, so they can be read and then
        // replaced by a square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();

        int windowSize;

        //Make best square size view
        if (desiredWidth >= desiredHeight) {
            // The smaller side wins; for example, 1080 x 1600 becomes 1080 x 1080.
            windowSize = desiredHeight;
        } else {
            windowSize = desiredWidth;
        }

        //MUST call this to set view measurements
        setMeasuredDimension(windowSize, windowSize);

        //Getting measurements of view
        availableWidth = windowSize;
        availableHeight = windowSize;

        //For creating rectangles covering whole view
        segmentWidth = (float) (availableWidth - 1) / wave2d.getSegmentsX();
        segmentHeight = (float) (availableHeight - 1) / wave2d.getSegmentsY();


        // scaleY uses the width, which is the same as the height here because the view is square.
        scaleX = (float) (availableWidth - 1) * 0.9F / wave2d.getSegmentsX();
        scaleY = (float) (availableWidth - 1) * 0.9F / wave2d.getSegmentsY();

        shiftX = (float) (availableWidth - 1) * 0.1F / wave2d.getSegmentsY();

        matrix = new Matrix();

        // Both bitmaps are rebuilt on every measure pass, and the shape cells are repainted from
        // wave2d, so earlier edits still show.
        bitmapSpectrum = Bitmap.createBitmap(availableWidth, availableHeight, Bitmap.Config.ARGB_8888);
        canvasSpectrum = new Canvas(bitmapSpectrum);
        canvasSpectrum.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //draws initial spectrum on bitmap
        drawInitialSpectrum(canvasSpectrum);


        // The loops below draw segments + 1 lines on each axis, at 0 through (side - 1), so the
        // cached mesh covers every cell edge.
        bitmapMesh = Bitmap.createBitmap(availableWidth, availableHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasMesh = new Canvas(bitmapMesh);
        canvasMesh.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //lines along x
        for (int i = 0; i <= wave2d.getSegmentsX(); i++) {
            canvasMesh.drawLine(i * segmentWidth, 0f, i * segmentWidth, availableHeight, paintBlack);
        }

        //lines along y
        for (int i = 0; i <= wave2d.getSegmentsY(); i++) {
            canvasMesh.drawLine(0f, i * segmentHeight, availableWidth, i * segmentHeight, paintBlack);
        }

    }


    /**
     * Sets boundary from user clicked point on the screen
     *
     * @param x
     * @param y
     */
    public void setBound(float x, float y) {
        // Pixels map to cells by truncating: x = 25 with 10 px cells gives cell 2. The cast rounds
        // toward zero, so a small negative x such as -0.5 still maps to cell 0.
        int i = (int) (x / segmentWidth);
        int j = (int) (y / segmentHeight);
        if (i >= 0 && i <= wave2d.getSegmentsX() - 1 && j >= 0 && j <= wave2d.getSegmentsY() - 1) {
            // setBoundary also sets the cell's initial shape to zero, so a cell that becomes a
            // boundary loses any height drawn there earlier.
            wave2d.setBoundary(i, j, true);
            drawInitialSpectrumPoint(i, j, canvasSpectrum);
        }
    }


    /**
     * Gets point data from user:
     * coordinates on screen and sets the initial
     * shape value there
     */
    public void setPoint(float x, float y) {

        // Read again on every touch, so the newest text in the field is used for each point.
        editTextShapeVal = ((Activity) getContext()).findViewById(R.id.editTextIncreaseVal);
        double value;
        try {
            value = Double.valueOf(editTextShapeVal.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or non-numeric value sets no point.
            return;
        }

        int i = (int) (x / segmentWidth);
        int j = (int) (y / segmentHeight);

        if (i >= 0 && i <= wave2d.getSegmentsX() - 1 && j >= 0 && j <= wave2d.getSegmentsY() - 1) {
            // The value replaces the cell's height rather than adding to it, and setShapePoint
            // ignores boundary cells, so those stay gray.
            wave2d.setShapePoint(i, j, value);
            drawInitialSpectrumPoint(i, j, canvasSpectrum);
        }
    }


    /**
     * Handles screen touches
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        //getting data from user
        //if he does intend to set initial amplitude
        if (appState == AppState.SHAPE_DEFINITION) {

            // All three actions do the same thing, so dragging paints along the path, one cell for
            // each event delivered.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPoint(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    setPoint(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    setPoint(x, y);
                    invalidate();
                    break;
            }
        }
        //if interested in setting boundaries
        else if (appState == AppState.BOUNDARIES_DEFINITION) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setBound(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    setBound(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    setBound(x, y);
                    invalidate();
                    break;
            }
        }

        // Returning true claims the gesture, so move and up events keep coming after the down
        // event.
        return true;
    }


    /**
     * Repaints one cell of the cached definition bitmap from the initial shape, using the same
     * colour rule as the full repaint.
     */
    public void drawInitialSpectrumPoint(int segmentX, int segmentY, Canvas canvas) {
        double py = segmentY * segmentHeight;
        double qy = (segmentY + 1) * segmentHeight;
        double px = segmentX * segmentWidth;
        double qx = (segmentX + 1) * segmentWidth;

        if (wave2d.isBoundary(segmentX, segmentY)) {
            canvas.drawRect((float) px, (float) py, (float) qx, (float) qy, paintBoundary);
        } else {
            // Blue is 120 plus 50 per unit of height: 0 gives 120, 1 gives 170 and -1 gives 70.
            // Heights outside -2.4..2.7 are held at 0 or 255.
            paintWave.setColor(Color.rgb(0, 0, Math.max(0, Math.min(255, (int) (wave2d.getInitialShapeVal(segmentX, segmentY) * 50) + 120))));
            canvas.drawRect((float) px, (float) py, (float) qx, (float) qy, paintWave);
        }
    }

    /**
     * Repaints every cell of the definition bitmap row by row; it is called after measuring and
     * after bulk resets of the boundaries or shape.
     */
    public void drawInitialSpectrum(Canvas canvas) {

        //draws rectangles representing information
        //about calculation how far from the "average"
        //height is value (in particular point)
        for (int j = 0; j <= wave2d.getSegmentsY() - 1; j++) {
            double py = j * segmentHeight;
            double qy = (j + 1) * segmentHeight;
            for (int i = 0; i <= wave2d.getSegmentsX() - 1; i++) {
                double px = i * segmentWidth;
                double qx = (i + 1) * segmentWidth;

                if (wave2d.isBoundary(i, j)) {
                    canvas.drawRect((float) px, (float) py, (float) qx, (float) qy, paintBoundary);
                } else {
                    paintWave.setColor(Color.rgb(0, 0, Math.max(0, Math.min(255, (int) (wave2d.getInitialShapeVal(i, j) * 50) + 120))));
                    canvas.drawRect((float) px, (float) py, (float) qx, (float) qy, paintWave);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (appState == AppState.RUNNING) {
            if (visualisationState == VisualisationState.SPECTRAL) {


                //draws rectangles representing information
                //about calculation how far from the "average"
                //height is value (in particular point)
                for (int j = 0; j <= wave2d.getSegmentsY() - 1; j++) {
                    double py = j * segmentHeight;
                    double qy = (j + 1) * segmentHeight;
                    for (int i = 0; i <= wave2d.getSegmentsX() - 1; i++) {
                        double px = i * segmentWidth;
                        double qx = (i + 1) * segmentWidth;

                        if (wave2d.isBoundary(i, j)) {
                            canvas.drawRect((float) px, (float) py, (float) qx, (float) qy, paintBoundary);
                        } else {
                            // The colour comes from the current time layer, so each frame shows
                            // the state before the step taken at the end of onDraw.
                            paintWave.setColor(Color.rgb(0, 0, Math.max(0, Math.min(255, (int) (wave2d.getVal(Wave2D.CURT, i, j) * 50) + 120))));
                            canvas.drawRect((float) px, (float) py, (float) qx, (float) qy, paintWave);
                        }
                    }
                }

                if (drawMesh) {
                    canvas.drawBitmap(bitmapMesh, matrix, null);
                }


            } else if (visualisationState == VisualisationState.CHARTBAR) {

                // Each cell becomes a vertical line from its zero-height base point, raised 100 px
                // per unit of height; cells with a value of exactly 0 draw nothing. Screen row j
                // shows grid row segmentsY - 1 - j, so the last grid row sits lowest, as in the
                // cell view. With a 401 px side and 40 segments, cell i = 2, j = 3 has its base at
                // x 22, y 371, and a value of 0.5 ends at y 321.
                for (int i = 0; i <= wave2d.getSegmentsX() - 1; i++) {
                    for (int j = 0; j <= wave2d.getSegmentsY() - 1; j++) {

                        double scaled = 100.0;
                        double currentX = shiftX + i * scaleX + shiftX * j;
                        //z = 0
                        double currentY = availableHeight - scaleY * j - 3 * shiftX;
                        double nextY = availableHeight - scaled * wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) - scaleY * j - 3 * shiftX;
                        if (wave2d.isBoundary(i, wave2d.getSegmentsY() - 1 - j)) {
                            // Boundaries are drawn as 8 x 8 px gray squares centred on their
                            // zero-height base point.
                            canvas.drawRect((float) (currentX - 4), (float) (currentY - 4), (float) (currentX + 4), (float) (currentY + 4), paintBoundary);
                        } else {
                            if (wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) > 0) {
                                canvas.drawLine((float) currentX, (float) currentY, (float) currentX, (float) nextY, paintRed);
                            } else if (wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) < 0) {
                                canvas.drawLine((float) currentX, (float) currentY, (float) currentX, (float) nextY, paintBlue);
                            }
                        }
                    }
                }

            } else if (visualisationState == VisualisationState.CHART3D) {

                //drawing the bullet points for boundaries
                for (int i = 0; i <= wave2d.getSegmentsX() - 1; i++) {
                    for (int j = 0; j <= wave2d.getSegmentsY() - 1; j++) {

                        double currentX = shiftX + i * scaleX + shiftX * j;
                        //z = 0
                        double currentY = availableHeight - scaleY * j - 3 * shiftX;

                        // Only boundary markers are drawn in this first pass; the optional lines
                        // and dots are drawn over them.
                        if (wave2d.isBoundary(i, wave2d.getSegmentsY() - 1 - j)) {
                            canvas.drawRect((float) (currentX - 4), (float) (currentY - 4), (float) (currentX + 4), (float) (currentY + 4), paintBoundary);
                        }

                    }
                }


                if (drawHorizontal) {
                    // Each screen row is a polyline through the raised points in order of i,
                    // starting from column 0.
                    for (int j = 0; j <= wave2d.getSegmentsY() - 1; j++) {
                        double currentX = shiftX + shiftX * j;
                        double currentY = availableHeight - 100 * wave2d.getVal(Wave2D.CURT, 0, wave2d.getSegmentsY() - 1 - j) - scaleY * j - 3 * shiftX;


                        //horizontal lines
                        for (int i = 1; i <= wave2d.getSegmentsX() - 1; i++) {
                            double currentXN = shiftX + i * scaleX + shiftX * j;
                            double currentYN = availableHeight - 100.0 * wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) - scaleY * j - 3 * shiftX;

                            canvas.drawLine((float) currentX, (float) currentY, (float) currentXN, (float) currentYN, paintBlack);

                            currentX = currentXN;
                            currentY = currentYN;
                        }

                    }
                }

                if (drawVertical) {
                    //vertical lines
                    for (int i = 0; i <= wave2d.getSegmentsX() - 1; i++) {
                        // Starts at the zero-height base of row 0, so the first segment of each
                        // column rises from the baseline to that row's point.
                        double currentX = shiftX + scaleX * i;
                        //z = 0
                        double currentY = availableHeight - 3 * shiftX;

                        for (int j = 0; j <= wave2d.getSegmentsY() - 1; j++) {
                            double currentXN = shiftX + i * scaleX + shiftX * j;
                            double currentYN = availableHeight - 100.0 * wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) - scaleY * j - 3 * shiftX;

                            canvas.drawLine((float) currentX, (float) currentY, (float) currentXN, (float) currentYN, paintBlack);

                            currentX = currentXN;
                            currentY = currentYN;
                        }
                    }
                }


                if (drawDots) {
                    //drawing the bullet points
                    for (int j = 1; j <= wave2d.getSegmentsY() - 1 - 1; j++) {
                        for (int i = 1; i <= wave2d.getSegmentsX() - 1 - 1; i++) {
                            double currentXN = shiftX + i * scaleX + shiftX * j;
                            double currentYN = availableHeight - 100.0 * wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) - scaleY * j - 3 * shiftX;

                            if (!wave2d.isBoundary(i, wave2d.getSegmentsY() - 1 - j)) {
                                if (wave2d.getVal(Wave2D.CURT, i, wave2d.getSegmentsY() - 1 - j) >= 0) {
                                    canvas.drawCircle((float) currentXN, (float) currentYN, 3, paintRed);
                                } else {
                                    canvas.drawCircle((float) currentXN, (float) currentYN, 3, paintBlue);
                                }
                            }
                        }
                    }
                }


            }

            // With the constructor's defaults, coefX = 0.35^2 * (0.02 / 0.01)^2 = 0.49 on each
            // axis. The simulation moves one step per frame, so its speed follows the frame rate,
            // not wall time.
            wave2d.calculateNextWaveState();
            // Must follow the calculation; without it the next frame would draw the same layer and
            // compute from stale layers.
            wave2d.switchTime();

        } else if (appState == AppState.SHAPE_DEFINITION || appState == AppState.BOUNDARIES_DEFINITION) {

            // In the definition states the wave is not advanced; only the cached shape and
            // boundaries are shown.
            canvas.drawBitmap(bitmapSpectrum, matrix, null);
            canvas.drawBitmap(bitmapMesh, matrix, null);
        }
        // Runs in every state, so the redraw loop keeps going while the user edits.
        update();
    }


    public void resetWave() {
        // Copies the initial shape into both the previous and the current layer, so the wave
        // starts from rest; applyInitialShape does the same.
        wave2d.initializeValues(wave2d.getSegmentsX(), wave2d.getSegmentsY());
    }

    public void removeBoundaries() {
        // Also repaints the cached bitmap; cells that were user boundaries keep the zero height
        // that setBoundary gave them.
        wave2d.removeUserBoundaries();
        drawInitialSpectrum(canvasSpectrum);
    }

    public void defaultShape() {
        wave2d.setDefaultInitialShape();
        drawInitialSpectrum(canvasSpectrum);
    }

    public void applyInitialShape() {
        wave2d.initializeValues(wave2d.getSegmentsX(), wave2d.getSegmentsY());
    }

    public Wave2D getWave2d() {
        return wave2d;
    }

    /**
     * Cell sizes, scales and bitmaps come from onMeasure, so they follow a new grid size only
     * after the next measure pass.
     */
    public void setWave2d(Wave2D wave2d) {
        this.wave2d = wave2d;
    }

    /**
     * Does not invalidate; the next queued frame picks up the new state.
     */
    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    public AppState getAppState() {
        return appState;
    }

    public VisualisationState getVisualisationState() {
        return visualisationState;
    }

    public void setVisualisationState(VisualisationState visualisationState) {
        this.visualisationState = visualisationState;
    }

    public boolean isDrawMesh() {
        return drawMesh;
    }

    public void setDrawMesh(boolean drawMesh) {
        this.drawMesh = drawMesh;
    }

    public boolean isDrawHorizontal() {
        return drawHorizontal;
    }

    public void setDrawHorizontal(boolean drawHorizontal) {
        this.drawHorizontal = drawHorizontal;
    }

    public boolean isDrawVertical() {
        return drawVertical;
    }

    public void setDrawVertical(boolean drawVertical) {
        this.drawVertical = drawVertical;
    }

    public boolean isDrawDots() {
        return drawDots;
    }

    public void setDrawDots(boolean drawDots) {
        this.drawDots = drawDots;
    }
}
