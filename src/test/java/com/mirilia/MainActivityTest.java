/*
 * Drives MainActivity under Robolectric the way a user would: it clicks views, types into fields,
 * sends touches to the wave view and presses back, then checks labels, modes and the wave's
 * values. setUp builds a fresh activity for each test. The helpers turn grid cells into view
 * pixels, run frames by drawing the view onto a bitmap and advancing the main looper, and check
 * the three labels that each editing mode sets. Touches and frames need a laid-out view, because
 * pixel positions come from the view's width and height.
 */
package com.mirilia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.mirilia.equation.Wave2D;
import com.mirilia.views.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that a test can drive the lifecycle beyond setup, as the start test does when it
     * destroys the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WaveView waveView;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so the views have
        // a size before any touch or frame uses getWidth and getHeight.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waveView = activity.findViewById(R.id.waveView1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Places the touch at the centre of cell (i, j); for example, with 40 segments and a width of
     * 401, cell 5 maps to 5.5 * 400 / 40 = 55 pixels. Indices outside the grid give points outside
     * the view, which some tests send on purpose.
     */
    private void touch(int action, float i, float j) {
        Wave2D wave = waveView.getWave2d();
        float x = (i + 0.5f) * (waveView.getWidth() - 1) / wave.getSegmentsX();
        float y = (j + 0.5f) * (waveView.getHeight() - 1) / wave.getSegmentsY();
        // The obtain arguments are down time, event time, action, x, y and meta state; only the
        // action and position matter to the view.
        waveView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // The host draws the view each frame; LEGACY graphics has no surface to draw it by itself.
    private void frames() {
        // The bitmap matches the view's size. Each of the ten passes draws once and then advances
        // the looper by 10 ms, so that the redraw messages posted by the view get to run.
        Canvas canvas = new Canvas(Bitmap.createBitmap(waveView.getWidth(), waveView.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            waveView.draw(canvas);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Every editing mode relabels the reset button, shows the information text and changes the
     * mode label; this checks all three at once.
     */
    private void assertMode(int reset, int info, int mode) {
        assertEquals(activity.getString(reset), text(R.id.buttonReset));
        assertEquals(activity.getString(info), text(R.id.textInformation));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textInformation).getVisibility());
        assertEquals(activity.getString(mode), text(R.id.textMode));
    }

    @Test
    public void startShowsTheWaveTabsAndLabels() {
        // Checks the start state: no title bar, three tabs, the default grid and step values, a
        // loaded interstitial, and the running spectral view.
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        String[] titles = {"Control", "Visualise", "Advanced"};
        // Tab titles are 8 sp, converted to pixels with the current display metrics; the 0.01
        // tolerance absorbs float rounding.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, activity.getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(size, title.getTextSize(), 0.01);
        }
        assertEquals("Wave simulator, version 1.0 © its authors", text(R.id.textAuthorrights));
        assertEquals(activity.getString(R.string.mode_simulation), text(R.id.textMode));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textInformation).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonReset).isEnabled());
        assertEquals(waveView.getWidth(), waveView.getHeight());
        Wave2D wave = waveView.getWave2d();
        assertEquals(40, wave.getSegmentsY());
        assertEquals(0.02, wave.getDt(), 0);
        assertEquals(0.01, wave.getBeta(), 0);
        // The interstitial is a private field, so it is read through reflection.
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(activity, "interstitial")).isLoaded());
        assertSame(AppState.RUNNING, waveView.getAppState());
        assertSame(VisualisationState.SPECTRAL, waveView.getVisualisationState());

        // each frame steps the wave and asks for the next one
        wave.setVal(Wave2D.CURT, 20, 20, 1);
        // Each step moves a disturbance by at most one cell, so a nonzero value four cells away at
        // (24, 20) shows that the frames stepped the wave several times.
        frames();
        assertTrue(wave.getVal(Wave2D.CURT, 24, 20) != 0);
        assertTrue(waveView.isDirty());

        // the redraw loop ends with the activity
        Handler redraw = ReflectionHelpers.getField(waveView, "mRedrawHandler");
        // A pending message 0 means the next redraw is scheduled; destroying the activity must
        // remove it.
        assertTrue(redraw.hasMessages(0));
        controller.destroy();
        assertFalse(redraw.hasMessages(0));
    }

    @Test
    public void noInternetShowsADialogWhoseOkFinishes() {
        // The network must be removed before a new activity is built, because the connection check
        // runs while that activity starts.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so OK is the only way out of it; idle() runs the work
        // that OK posts before isFinishing is checked.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boundaryModeMakesTouchedCellsBoundariesAndResetRemovesThem() {
        Wave2D wave = waveView.getWave2d();
        // A shape value is set first so the test can show that turning the cell into a boundary
        // clears it.
        wave.setShapePoint(5, 5, 1);
        click(R.id.buttonBoundary);
        assertMode(R.string.remove_boundaries, R.string.info_boundaries, R.string.mode_boundaries);

        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, 6, 5);
        assertTrue(wave.isBoundary(5, 5));
        assertTrue(wave.isBoundary(6, 5));
        assertEquals(0, wave.getInitialShapeVal(5, 5), 0);
        // Releases at column 45 of a 40-column grid and at row -3 fall outside the grid; the test
        // only requires that they and the following frames do not throw.
        touch(MotionEvent.ACTION_UP, 45, 5);
        touch(MotionEvent.ACTION_UP, 5, -3);
        frames();

        // In boundary mode, reset removes only the cells the user touched; the edge ring, here
        // cells (0, 5) and (39, 39), stays.
        click(R.id.buttonReset);
        assertFalse(wave.isBoundary(5, 5));
        assertTrue(wave.isBoundary(0, 5));
        assertTrue(wave.isBoundary(39, 39));
    }

    @Test
    public void shapeModeRaisesTouchedCellsAndResetFlattens() {
        Wave2D wave = waveView.getWave2d();
        click(R.id.buttonDefineShape);
        assertMode(R.string.reset_shape, R.string.info_shape, R.string.mode_shape);

        setText(R.id.editTextIncreaseVal, "0.7");
        touch(MotionEvent.ACTION_DOWN, 3, 4);
        // Column 0 is on the edge ring, which is always a boundary, so moving onto it leaves its
        // shape value at 0.
        touch(MotionEvent.ACTION_MOVE, 0, 4);
        frames();
        assertEquals(0.7, wave.getInitialShapeVal(3, 4), 0);
        assertEquals(0, wave.getInitialShapeVal(0, 4), 0);

        // a touch with no value sets nothing
        setText(R.id.editTextIncreaseVal, "");
        // With the field empty there is no value to apply, so the touch must change nothing and
        // must not throw.
        touch(MotionEvent.ACTION_DOWN, 5, 4);
        assertEquals(0, wave.getInitialShapeVal(5, 4), 0);

        click(R.id.buttonReset);
        assertEquals(0, wave.getInitialShapeVal(3, 4), 0);
    }

    @Test
    public void plusAndMinusStepTheShapeValueByATenth() {
        setText(R.id.editTextIncreaseVal, "0.2");
        click(R.id.buttonIncreaseValPlus);
        // Expecting "0.3" shows the result is formatted rather than printed raw, since 0.2 + 0.1
        // as a double prints as 0.30000000000000004.
        assertEquals("0.3", text(R.id.editTextIncreaseVal));
        click(R.id.buttonIncreaseValMinus);
        assertEquals("0.2", text(R.id.editTextIncreaseVal));

        // an empty field is left as it is
        setText(R.id.editTextIncreaseVal, "");
        // With no number in the field, neither button changes it.
        click(R.id.buttonIncreaseValPlus);
        click(R.id.buttonIncreaseValMinus);
        assertEquals("", text(R.id.editTextIncreaseVal));
    }

    @Test
    public void startRunsTheWaveFromTheShapeAndResetRestartsIt() {
        Wave2D wave = waveView.getWave2d();
        click(R.id.buttonDefineShape);
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        click(R.id.buttonStart2);
        assertEquals(activity.getString(R.string.reset), text(R.id.buttonReset));
        assertTrue(activity.findViewById(R.id.buttonReset).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textInformation).getVisibility());
        assertEquals(activity.getString(R.string.mode_simulation), text(R.id.textMode));
        // Start copies the shape into both the current and the previous layer, so the wave begins
        // at rest with the cell at the default raise value of 1.
        assertEquals(1, wave.getVal(Wave2D.CURT, 20, 20), 0);
        assertEquals(1, wave.getVal(Wave2D.PREVT, 20, 20), 0);

        frames();
        assertTrue(wave.getVal(Wave2D.CURT, 23, 20) != 0);
        assertEquals(0, wave.getVal(Wave2D.CURT, 0, 20), 0);
        // touches while running change nothing
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Once the simulation runs, touches in the grid neither add boundaries nor change the
        // shape.
        assertFalse(wave.isBoundary(10, 10));
        assertEquals(0, wave.getInitialShapeVal(10, 10), 0);

        click(R.id.buttonReset);
        // Reset brings back the shape: the centre is 1 again and the spread value at (23, 20) is
        // gone.
        assertEquals(1, wave.getVal(Wave2D.CURT, 20, 20), 0);
        assertEquals(0, wave.getVal(Wave2D.CURT, 23, 20), 0);
    }

    @Test
    public void applyBuildsANewWaveFromTheCheckedFields() {
        setText(R.id.editTextXSegments, "2");
        setText(R.id.editTextYSegments, "10");
        setText(R.id.editTextC1, "-1");
        click(R.id.buttonApplyParams);
        // Apply runs the field checks before it builds the wave: 2 segments is raised to 3 in the
        // field, and c1 of -1 becomes 0.
        assertEquals("3", text(R.id.editTextXSegments));
        Wave2D wave = waveView.getWave2d();
        assertEquals(3, wave.getSegmentsX());
        assertEquals(10, wave.getSegmentsY());
        assertEquals(0, wave.getC1(), 0);

        // the view is measured again for the new grid
        frames();
        // Frames after apply measure the view for the new 3 × 10 grid, so the touch at (1, 7)
        // lands in the intended cell of that grid.
        click(R.id.buttonBoundary);
        touch(MotionEvent.ACTION_DOWN, 1, 7);
        assertTrue(wave.isBoundary(1, 7));

        // "x" cannot be parsed as dx, so the click throws and the view keeps the wave it had
        // before.
        setText(R.id.editTextDx, "x");
        assertThrows(IllegalStateException.class, () -> click(R.id.buttonApplyParams));
        assertSame(wave, waveView.getWave2d());
    }

    @Test
    public void aFieldLosingFocusIsChecked() {
        EditText dx = activity.findViewById(R.id.editTextDx);
        // Moving focus to dy makes dx lose focus, which runs its listener; 0 is below 0.001 and is
        // replaced with String.valueOf(0.001).
        dx.requestFocus();
        dx.setText("0");
        activity.findViewById(R.id.editTextDy).requestFocus();
        assertEquals("0.001", dx.getText().toString());
    }

    @Test
    public void radioButtonsSwitchTheStyleAndEnableItsOptions() {
        CheckBox[] boxes = {activity.findViewById(R.id.checkBoxMesh), activity.findViewById(R.id.checkBoxHorizontal),
                activity.findViewById(R.id.checkBoxVertical), activity.findViewById(R.id.checkBoxDots)};
        int[] radios = {R.id.radioButton3DChart, R.id.radioButton3DBar, R.id.radioButtonSpectral};
        VisualisationState[] styles = {VisualisationState.CHART3D, VisualisationState.CHARTBAR, VisualisationState.SPECTRAL};
        // Each string lists, for one radio button, which of the four boxes (mesh, horizontal,
        // vertical, dots) is enabled. For example, "0111" for the 3D chart disables only mesh, and
        // spectral enables only mesh.
        String[] enabled = {"0111", "0000", "1000"};
        for (int r = 0; r < radios.length; r++) {
            click(radios[r]);
            assertSame(styles[r], waveView.getVisualisationState());
            for (int b = 0; b < boxes.length; b++) {
                assertEquals(enabled[r].charAt(b) == '1', boxes[b].isEnabled());
            }
            frames();
        }
    }

    @Test
    public void checkBoxesTurnTheirPartOfTheDrawingOnAndOff() {
        click(R.id.radioButton3DChart);
        click(R.id.checkBoxMesh);
        click(R.id.checkBoxHorizontal);
        click(R.id.checkBoxVertical);
        click(R.id.checkBoxDots);
        // Each click toggles a box, so these results mean mesh, horizontal and vertical start
        // checked and dots starts unchecked.
        assertFalse(waveView.isDrawMesh());
        assertFalse(waveView.isDrawHorizontal());
        assertFalse(waveView.isDrawVertical());
        assertTrue(waveView.isDrawDots());
        frames();
        click(R.id.checkBoxMesh);
        assertTrue(waveView.isDrawMesh());
    }

    @Test
    public void backAsksBeforeExiting() {
        // Returning true means the activity handled back itself; it asks in a dialog rather than
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit application", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog; the positive button on the second dialog
        // finishes the activity. Each idle() runs the work the button posted.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuInflates() {
        // RoboMenu gives the inflation a menu to fill without a real window.
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }
}
