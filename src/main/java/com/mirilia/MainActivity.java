/*
 * Builds the single screen of a 2D wave simulation. It reads numeric parameters from text fields,
 * builds a Wave2D from them and hands it to a WaveView, then routes button, radio and check box
 * clicks to that view. The mode buttons switch the view between running, boundary editing and
 * shape editing, and they relabel the reset button and the info text to match, so what Reset does
 * depends on the view's current state. Parameters are parsed once at creation and again whenever
 * Apply is pressed, and each time they replace the Wave2D. An interstitial ad is loaded at
 * creation and shown, if ready, when the user confirms the back-key exit dialog.
 */
package com.mirilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mirilia.equation.Wave2D;
import com.mirilia.listeners.OnBetaChangeListener;
import com.mirilia.listeners.OnC1C2ChangeListener;
import com.mirilia.listeners.OnDxDyDtChangeListener;
import com.mirilia.listeners.OnSegmentsChangeListener;
import com.mirilia.views.WaveView;

public class MainActivity extends Activity {

    /**
     * Built once in onCreate; each back press calls show on it, which creates and displays a fresh
     * dialog from the same settings.
     */
    private AlertDialog.Builder exitToMenuDialog;
    /**
     * Assigned only when no network is found at creation, so it stays null otherwise.
     */
    private AlertDialog.Builder noInternetConnectionDialog;
    private WaveView waveView;
    /**
     * These four boxes are enabled or disabled by the chosen visualisation radio button, and their
     * checked state drives the matching WaveView drawing flags.
     */
    private CheckBox checkBoxMesh;
    private CheckBox checkBoxHorizontal;
    private CheckBox checkBoxVertical;
    private CheckBox checkBoxDots;
    private TabHost tabs;
    private EditText editTextSegmentsX;
    private EditText editTextSegmentsY;
    private EditText editTextDx;
    private EditText editTextDy;
    private EditText editTextDt;
    private EditText editTextC1;
    private EditText editTextC2;
    private EditText editTextBeta;
    /**
     * Holds a step value that the plus and minus buttons change by 0.1 and round to two decimals.
     */
    private EditText editTextIncreaseVal;
    /**
     * Each mode button swaps its label to name what Reset will do in that mode.
     */
    private Button buttonReset;
    private TextView textInformation;
    private TextView textMode;
    private TextView textAuthorrights;
    /**
     * Created and set loading in prepareInterstitial during onCreate; displayInterstitial
     * dereferences it, so it must not run before that step.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // show does not block, so creation continues below while the dialog is up;
        // setCancelable(false) stops back and outside taps from dismissing it, leaving OK and
        // finish as the only way out.
        if (!isNetworkAvailable()) {
            this.noInternetConnectionDialog = new AlertDialog.Builder(this);
            noInternetConnectionDialog.setMessage("You must have internet connection to run this application.");
            noInternetConnectionDialog.setTitle("No internet connection");
            noInternetConnectionDialog.setCancelable(false);
            noInternetConnectionDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });
            noInternetConnectionDialog.show();
        }

        // setting layout
        setContentView(R.layout.activity_main);

        // prepare segmentsSize EditText's
        editTextSegmentsX = findViewById(R.id.editTextXSegments);
        // These lookups rely on setContentView having inflated the layout first, otherwise
        // findViewById returns null.
        editTextSegmentsY = findViewById(R.id.editTextYSegments);
        // Each field gets its own listener instance; the same listener classes are also invoked by
        // hand when Apply is pressed.
        editTextSegmentsX.setOnFocusChangeListener(new OnSegmentsChangeListener());
        editTextSegmentsY.setOnFocusChangeListener(new OnSegmentsChangeListener());

        // prepare dx, dy, dt EditText's
        editTextDx = findViewById(R.id.editTextDx);
        editTextDy = findViewById(R.id.editTextDy);
        editTextDt = findViewById(R.id.editTextDt);
        editTextDx.setOnFocusChangeListener(new OnDxDyDtChangeListener());
        editTextDy.setOnFocusChangeListener(new OnDxDyDtChangeListener());
        editTextDt.setOnFocusChangeListener(new OnDxDyDtChangeListener());

        // prepare c1, c2
        editTextC1 = findViewById(R.id.editTextC1);
        editTextC2 = findViewById(R.id.editTextC2);
        editTextC1.setOnFocusChangeListener(new OnC1C2ChangeListener());
        editTextC2.setOnFocusChangeListener(new OnC1C2ChangeListener());

        // prepare beta
        editTextBeta = findViewById(R.id.editTextBeta);
        editTextBeta.setOnFocusChangeListener(new OnBetaChangeListener());

        // +- buttons and EditText
        editTextIncreaseVal = findViewById(R.id.editTextIncreaseVal);

        // reset button
        buttonReset = findViewById(R.id.buttonReset);

        // information
        textInformation = findViewById(R.id.textInformation);
        // Stays hidden until a boundary or shape mode button sets its text and shows it; Start
        // hides it again.
        textInformation.setVisibility(View.INVISIBLE);
        textMode = findViewById(R.id.textMode);

        // author rights
        textAuthorrights = findViewById(R.id.textAuthorrights);
        // The label joins the first string, the app's versionName and the second string with
        // spaces; if either lookup fails, the stack trace is printed and the label keeps its
        // layout text.
        try {
            textAuthorrights.setText(getResources().getString(R.string.authorrights1)
                    + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + " " + getResources().getString(R.string.authorrights2));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // prepare ad
        prepareInterstitial();

        // draw area and initialize wave2d
        waveView = findViewById(R.id.waveView1);
        // The first Wave2D is built straight from the fields' layout text, without running the
        // focus listeners as Apply does, so those texts must parse as ints for the two segment
        // counts and as doubles for the rest, or NumberFormatException ends creation.
        waveView.setWave2d(new Wave2D(
                Integer.valueOf(editTextSegmentsX.getText().toString()),
                Integer.valueOf(editTextSegmentsY.getText().toString()),
                Double.valueOf(editTextDx.getText().toString()),
                Double.valueOf(editTextDy.getText().toString()),
                Double.valueOf(editTextDt.getText().toString()),
                Double.valueOf(editTextC1.getText().toString()),
                Double.valueOf(editTextC2.getText().toString()),
                Double.valueOf(editTextBeta.getText().toString())));

        // CheckBox's
        checkBoxMesh = findViewById(R.id.checkBoxMesh);
        checkBoxHorizontal = findViewById(R.id.checkBoxHorizontal);
        checkBoxVertical = findViewById(R.id.checkBoxVertical);
        checkBoxDots = findViewById(R.id.checkBoxDots);

        // prepare tabHost
        tabs = findViewById(R.id.tabhost);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabs.setup();

        // tab Advanced
        TabSpec advancedTab = tabs.newTabSpec("Advanced");
        advancedTab.setContent(R.id.tab1);
        advancedTab.setIndicator("Advanced");

        // tab Control
        TabSpec controlTab = tabs.newTabSpec("Control");
        controlTab.setContent(R.id.tab2);
        controlTab.setIndicator("Control");

        // tab Visualise
        TabSpec visualisationTab = tabs.newTabSpec("Visualise");
        visualisationTab.setIndicator("Visualise");
        visualisationTab.setContent(R.id.tab3);

        // Tabs appear in add order, so Control is index 0, Visualise 1 and Advanced 2, whatever
        // order their specs were built in.
        tabs.addTab(controlTab);
        tabs.addTab(visualisationTab);
        tabs.addTab(advancedTab);

        // set tab text size
        TabWidget widget = tabs.findViewById(android.R.id.tabs);
        // Indices 0 to 2 match the three added tabs; android.R.id.title is the text view inside
        // the default tab indicator.
        View tabView = widget.getChildTabViewAt(0);
        TextView tabTextView = tabView.findViewById(android.R.id.title);
        tabTextView.setTextSize(8f);

        tabView = widget.getChildTabViewAt(1);
        tabTextView = tabView.findViewById(android.R.id.title);
        tabTextView.setTextSize(8f);

        tabView = widget.getChildTabViewAt(2);
        tabTextView = tabView.findViewById(android.R.id.title);
        tabTextView.setTextSize(8f);

        // prepare dialog
        this.exitToMenuDialog = new AlertDialog.Builder(this);
        exitToMenuDialog.setMessage("Do You realy want to quit ?");
        exitToMenuDialog.setTitle("Exit application");
        exitToMenuDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            // Pressing NO only dismisses the dialog, and the activity keeps running.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        exitToMenuDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ad appears only if it has finished loading; finish runs either way.
                displayInterstitial();
                MainActivity.this.finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // handling buttons
    public void buttonHandler(View view) {
        // Cases match clicked view ids, so one method serves every button wired to it; unknown ids
        // reach default and do nothing.
        switch (view.getId()) {
            case R.id.buttonStart2:
                buttonReset.setText(getResources().getString(R.string.reset));
                textInformation.setVisibility(View.INVISIBLE);
                textMode.setText(getResources().getString(R.string.mode_simulation));

                // The initial shape is applied before the state becomes RUNNING, so the run starts
                // from whatever shape was defined; this is the only place in this class that
                // enables Reset.
                waveView.applyInitialShape();
                waveView.setAppState(AppState.RUNNING);
                buttonReset.setEnabled(true);
                break;
            case R.id.buttonReset:
                // Reset acts on the current mode: it clears boundaries while they are being drawn,
                // restores the default shape while a shape is being defined, and otherwise resets
                // the running wave.
                if (waveView.getAppState() == AppState.BOUNDARIES_DEFINITION)
                    waveView.removeBoundaries();
                else if (waveView.getAppState() == AppState.SHAPE_DEFINITION)
                    waveView.defaultShape();
                else
                    waveView.resetWave();
                break;
            case R.id.buttonBoundary:
                buttonReset.setText(getResources().getString(R.string.remove_boundaries));
                textInformation.setText(getResources().getString(R.string.info_boundaries));
                textInformation.setVisibility(View.VISIBLE);
                textMode.setText(getResources().getString(R.string.mode_boundaries));

                waveView.setAppState(AppState.BOUNDARIES_DEFINITION);
                break;
            case R.id.buttonApplyParams:

                // getting segments input
                OnSegmentsChangeListener segmentsListener = new OnSegmentsChangeListener();
                // Calling each focus listener with hasFocus false runs its lose-focus handling
                // now, so any change it makes to the field's text lands before parsing; a fresh
                // listener is made for each field.
                segmentsListener.onFocusChange(editTextSegmentsX, false);
                segmentsListener = new OnSegmentsChangeListener();
                segmentsListener.onFocusChange(editTextSegmentsY, false);
                // Parsing comes after the listeners run; a value that still fails to parse throws
                // here, before the view's Wave2D is replaced.
                int sizeX = Integer.valueOf(editTextSegmentsX.getText().toString());
                int sizeY = Integer.valueOf(editTextSegmentsY.getText().toString());

                // getting Dx, Dy, Dt input
                OnDxDyDtChangeListener dxdydtListener = new OnDxDyDtChangeListener();
                dxdydtListener.onFocusChange(editTextDx, false);
                dxdydtListener = new OnDxDyDtChangeListener();
                dxdydtListener.onFocusChange(editTextDy, false);
                dxdydtListener = new OnDxDyDtChangeListener();
                dxdydtListener.onFocusChange(editTextDt, false);
                double Dx = Double.valueOf(editTextDx.getText().toString());
                double Dy = Double.valueOf(editTextDy.getText().toString());
                double Dt = Double.valueOf(editTextDt.getText().toString());

                // getting c1, c2
                OnC1C2ChangeListener c1c2Listener = new OnC1C2ChangeListener();
                c1c2Listener.onFocusChange(editTextC1, false);
                c1c2Listener = new OnC1C2ChangeListener();
                c1c2Listener.onFocusChange(editTextC2, false);
                double C1 = Double.valueOf(editTextC1.getText().toString());
                double C2 = Double.valueOf(editTextC2.getText().toString());

                // getting beta
                OnBetaChangeListener betaListener = new OnBetaChangeListener();
                betaListener.onFocusChange(editTextBeta, false);
                double Beta = Double.valueOf(editTextBeta.getText().toString());

                // setting new waves parameters
                waveView.setWave2d(new Wave2D(sizeX, sizeY, Dx, Dy, Dt, C1, C2, Beta));

                // force invalidate drawing view
                waveView.requestLayout();
                // requestLayout asks for a new measure and layout pass, since the segment counts
                // may have changed, and invalidate forces a redraw with the new Wave2D.
                waveView.invalidate();
                break;
            case R.id.buttonDefineShape:
                buttonReset.setText(getResources().getString(R.string.reset_shape));
                textInformation.setText(getResources().getString(R.string.info_shape));
                textInformation.setVisibility(View.VISIBLE);
                textMode.setText(getResources().getString(R.string.mode_shape));

                waveView.setAppState(AppState.SHAPE_DEFINITION);
                break;
            case R.id.buttonIncreaseValPlus:
                // Get value and plus 0.1
                double val;
                try {
                    val = Double.parseDouble(editTextIncreaseVal.getText().toString());
                } catch (NumberFormatException e) {
                    // An empty or non-numeric field is left as it is.
                    break;
                }
                // round two decimal places
                val += 0.1;
                // Rounding to two decimals removes binary drift: 0.2 + 0.1 gives
                // 0.30000000000000004, and Math.round(30.000000000000004) / 100 gives 0.3.
                val = Math.round(val * 100.);
                val = val / 100.;
                editTextIncreaseVal.setText(String.valueOf(val));
                break;
            case R.id.buttonIncreaseValMinus:
                // Get value and minus 0.1
                try {
                    val = Double.parseDouble(editTextIncreaseVal.getText().toString());
                } catch (NumberFormatException e) {
                    break;
                }
                // round two decimal places
                val -= 0.1;
                // No lower bound is checked, so the value can drop below zero; rounding removes
                // drift the same way: 0.3 - 0.1 gives 0.19999999999999998, times 100 rounds to 20,
                // and 20 / 100 gives 0.2.
                val = Math.round(val * 100.);
                val = val / 100.;
                editTextIncreaseVal.setText(String.valueOf(val));
                break;
            default:
                break;
        }
    }

    // handling radio buttons
    public void radioButtonHandler(View v) {
        // Handles both the three radio buttons and the four check boxes; a radio choice enables
        // only the boxes that apply to its mode and passes that mode to WaveView.
        switch (v.getId()) {
            case R.id.radioButtonSpectral:
                // Spectral mode uses only the mesh option.
                checkBoxMesh.setEnabled(true);
                checkBoxHorizontal.setEnabled(false);
                checkBoxVertical.setEnabled(false);
                checkBoxDots.setEnabled(false);

                waveView.setVisualisationState(VisualisationState.SPECTRAL);
                break;
            case R.id.checkBoxMesh:
                // Each check box case passes the box's checked state after the click straight to
                // the matching WaveView flag.
                if (checkBoxMesh.isChecked()) {
                    waveView.setDrawMesh(true);
                } else {
                    waveView.setDrawMesh(false);
                }
                break;
            case R.id.radioButton3DChart:
                // 3D chart mode uses the horizontal, vertical and dots options but not mesh.
                checkBoxMesh.setEnabled(false);
                checkBoxHorizontal.setEnabled(true);
                checkBoxVertical.setEnabled(true);
                checkBoxDots.setEnabled(true);

                waveView.setVisualisationState(VisualisationState.CHART3D);
                break;
            case R.id.checkBoxHorizontal:
                if (checkBoxHorizontal.isChecked()) {
                    waveView.setDrawHorizontal(true);
                } else {
                    waveView.setDrawHorizontal(false);
                }
                break;
            case R.id.checkBoxVertical:
                if (checkBoxVertical.isChecked()) {
                    waveView.setDrawVertical(true);
                } else {
                    waveView.setDrawVertical(false);
                }
                break;
            case R.id.checkBoxDots:
                if (checkBoxDots.isChecked()) {
                    waveView.setDrawDots(true);
                } else {
                    waveView.setDrawDots(false);
                }
                break;
            case R.id.radioButton3DBar:
                // Bar mode disables every option box; mode changes here only toggle enabled state,
                // so drawing flags set earlier stay as they were.
                checkBoxMesh.setEnabled(false);
                checkBoxHorizontal.setEnabled(false);
                checkBoxVertical.setEnabled(false);
                checkBoxDots.setEnabled(false);

                waveView.setVisualisationState(VisualisationState.CHARTBAR);
                break;
            default:
                break;
        }
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable, just like a network that exists but is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitToMenuDialog.show();
            // consume the key so the activity is not closed before the user answers
            return true;
        }
        // Every other key keeps the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    public void prepareInterstitial() {
        // Loading starts at creation so the ad has time to arrive before the user exits; the ad
        // unit id comes from a string resource.
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitional_finish_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        // If the ad has not loaded yet, nothing is shown and the caller carries on.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
