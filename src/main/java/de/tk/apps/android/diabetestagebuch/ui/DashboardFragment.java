/*
 * Runs the dashboard screen, which has a quick glucose entry form (date, time and amount) and a
 * chart that shows one of the last seven days. The lifecycle callbacks set things up in order:
 * onCreate allocates the day maps, onCreateView binds the views, onActivityCreated reads the user
 * data and restores saved state, and onResume configures the plot, regroups stored measurements
 * into per-day lists, averages them into hourly series and draws the selected day. The save button
 * either checks and queues a manually entered measurement or, when no amount is given, opens the
 * detailed input screen. The spinning refresh icon drives the refresh cycle: its start posts a
 * refresh request on the app bus, and its end rebuilds the chart from stored data. The user's unit
 * preference (mmol/L or mg/dL) decides the hints, validation ranges, stored fields and plot scale
 * throughout.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.PositionMetrics;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.TextOrientationType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.RectRegion;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYRegionFormatter;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.RefreshRequestEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;
import de.tk.apps.android.diabetestagebuch.ui.validation.MgInputValidator;
import de.tk.apps.android.diabetestagebuch.ui.validation.MmolInputValidator;
import de.tk.apps.android.diabetestagebuch.ui.view.CustomImageButton;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementUpload;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listens to its own refresh animation, so the start, repeat and end callbacks of that animation
 * run the data refresh cycle.
 */
public class DashboardFragment extends Fragment implements Animation.AnimationListener {
    @BindView(R.id.glucose_input_date)
    EditText mDateEditText;

    @BindView(R.id.glucose_input_time)
    EditText mTimeEditText;

    @BindView(R.id.glucose_input_amount)
    EditText mAmountEditText;

    @BindView(R.id.glucose_history_prev)
    CustomImageButton mGlucoseHistoryDatePrevButton;

    @BindView(R.id.glucose_history_date)
    TextView mGlucoseHistoryDateTextView;

    @BindView(R.id.glucose_history_next)
    CustomImageButton mGlucoseHistoryDateNextButton;

    @BindView(R.id.refresh)
    CustomImageButton mRefreshButton;

    @BindView(R.id.refresh_icon)
    ImageView mRefreshIcon;

    @BindView(R.id.button)
    Button mButton;

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;

    @BindView(R.id.plot)
    XYPlot mPlot;

    @BindView(R.id.glucose_input_unit)
    TextView mUnitTextView;

    @BindView(R.id.glucose_input_layout)
    TextInputLayout mGlucoseInputLayout;

    /**
     * The picked date and time in epoch millis, where 0 means nothing was picked; every reader
     * checks for a value above 0 and otherwise falls back to today or to the field hints.
     */
    long inputDateMillis;
    long inputTimeMillis;
    /**
     * Loaded from preferences in onActivityCreated. The entry, series and plot code read it for
     * the unit choice and for the glucose targets and limits, so it must be set before onResume
     * runs.
     */
    UserDataDTO userData;
    TextWatcher amountValidator;
    /**
     * True while a refresh spin is running. It is saved across recreation so that onResume can
     * restart the spin without posting a second refresh request.
     */
    boolean animated;
    /**
     * Checked and then reset to false at the end of each refresh animation to decide how much of
     * the chart to redraw; both flags are also saved and restored with the instance state.
     */
    boolean userDataLoaded;
    boolean measurementsLoaded;
    /**
     * The moment of the last onResume or save. The date and time click handlers use it as their
     * default, so they depend on onResume having run.
     */
    org.joda.time.DateTime today;
    private Animation refreshAnimation;
    /**
     * Which day is shown, counted back from weekStart: 0 is today and 6 is six days ago. The prev
     * and next handlers keep it within 0..6.
     */
    private int dayOffset;
    /**
     * Holds one list per tracked day, keyed by the start of that day, inserted from today back to
     * six days ago.
     */
    private LinkedHashMap<org.joda.time.DateTime, ArrayList<GlucoseMeasurementDataDTO>> measurementsByDay;
    /**
     * Holds the hourly averaged series for each day, under the same start-of-day keys as
     * measurementsByDay; drawDayPlot looks up the shown day here.
     */
    private HashMap<org.joda.time.DateTime, XYSeries> seriesByDay;
    private LineAndPointFormatter glucoseFormatter;
    /**
     * The start of the current day, set in onResume. Day labels, plot domains and the default
     * entry date are all counted from it.
     */
    private org.joda.time.DateTime weekStart;

    /**
     * Sets the save button label to the new-entry text or the save text, depending on whether the
     * amount is empty after trimming surrounding whitespace.
     */
    private final TextWatcher buttonTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                mButton.setText(R.string.glucose_input_button_new_entry);
            } else {
                mButton.setText(R.string.glucose_input_button_save_glucose_measurement);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both maps are sized for the seven tracked days and are created once per fragment
        // instance. groupMeasurementsByDay and buildDaySeries refill them; they are never
        // replaced.
        measurementsByDay = new LinkedHashMap<org.joda.time.DateTime, ArrayList<GlucoseMeasurementDataDTO>>(
                7);
        seriesByDay = new HashMap<org.joda.time.DateTime, XYSeries>(7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Binds the @BindView fields and @OnClick handlers to this layout, and every view access
        // below depends on it.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here, while the unit validator is added later in onActivityCreated, so both
        // watchers listen to the amount field.
        mAmountEditText.addTextChangedListener(buttonTextWatcher);
        mButton.setText(R.string.glucose_input_button_new_entry);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user data must be available at this point, because its unit preference picks the
        // hint, the validator and the unit label below.
        userData = AppPreferences.getUserData(getActivity());
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        // Registering this fragment as the listener ties the refresh cycle to the animation
        // callbacks.
        refreshAnimation.setAnimationListener(this);

        // restore any previous data
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. A missing key reads
            // back as 0 or false, which the code treats as unset.
            inputDateMillis = savedInstanceState.getLong("arg_glucose_input_date");
            inputTimeMillis = savedInstanceState.getLong("arg_glucose_input_time");
            animated = savedInstanceState.getBoolean("arg_is_animated");
            userDataLoaded = savedInstanceState.getBoolean("arg_is_user_data_loaded");
            measurementsLoaded = savedInstanceState.getBoolean("arg_is_glucose_measurement_data_loaded");
            dayOffset = savedInstanceState.getInt("arg_current_day_offset");
        }

        // restore date
        if (inputDateMillis > 0) {
            mDateEditText.setText(DateFormats.formatDate(inputDateMillis));
        }

        // restore time
        if (inputTimeMillis > 0) {
            mTimeEditText.setText(DateFormats.formatTime(inputTimeMillis));
        }

        if (userData.isMmolPerLiterAsDefault()) {
            mAmountEditText.setHint(R.string.glucose_input_hint_mmol);
            String errorMessageMmol = getString(R.string.glucose_input_error_mmol);
            // Builds the mmol/L validator, which is attached below as a second text watcher on the
            // amount field; mg/dL input gets its own validator in the else branch.
            amountValidator = new MmolInputValidator(mAmountEditText, mGlucoseInputLayout, errorMessageMmol);
            mUnitTextView.setText(R.string.glucose_unit_mmol);
        } else {
            mAmountEditText.setHint(R.string.glucose_input_hint_mg);
            String errorMessageMg = getString(R.string.glucose_input_error_mg);
            amountValidator = new MgInputValidator(mAmountEditText, mGlucoseInputLayout, errorMessageMg);
            mUnitTextView.setText(R.string.glucose_unit_mg);
        }

        mAmountEditText.addTextChangedListener(amountValidator);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, so the chart and the defaults follow the calendar date even
        // if the fragment stays alive across midnight.
        today = new org.joda.time.DateTime();
        weekStart = today.withTimeAtStartOfDay();
        mDateEditText.setHint(DateFormats.formatDate(today));
        mTimeEditText.setHint(DateFormats.formatTime(today));

        // The initial domain spans all seven days, from the start of the day six days ago to one
        // second before tomorrow starts. For example, resuming on a Wednesday gives the previous
        // Thursday 00:00 through Wednesday 23:59:59. drawDayPlot later narrows this to a single
        // day.
        long domainStart = weekStart.minusDays(6).getMillis();
        org.joda.time.DateTime domainEnd = weekStart.plusDays(1);
        domainEnd = domainEnd.minusMillis(1000);

        // Strips the plot down to the graph and the range label, removing markup, border, title,
        // domain label and legend.
        mPlot.setMarkupEnabled(false);
        mPlot.setBorderStyle(Plot.BorderStyle.NONE, 0f, 0f);
        mPlot.getLayoutManager().remove(mPlot.getTitleWidget());
        mPlot.getLayoutManager().remove(mPlot.getDomainLabelWidget());

        mPlot.getRangeLabelWidget().setOrientation(TextOrientationType.HORIZONTAL);
        mPlot.getRangeLabelWidget().setPositionMetrics(new PositionMetrics(PixelUtils.dpToPix(5), XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.LEFT_TOP));
        mPlot.setRangeLabel(getString(R.string.glucose_unit_mmol));
        mPlot.getLayoutManager().remove(mPlot.getLegendWidget());

        // Makes the graph widget fill the whole plot now that the other widgets are removed.
        SizeMetrics sizeMetrics = new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL);
        mPlot.getGraphWidget().setSize(sizeMetrics);

        mPlot.setDomainValueFormat(new HourLabelFormat());
        mPlot.setDomainLeftMin(domainStart);
        mPlot.setDomainRightMax(domainEnd.getMillis());
        // One domain step per hour. HourLabelFormat labels
        // only some of these steps.
        mPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, DateUtils.HOUR_IN_MILLIS);

        // These mmol/L range defaults are overwritten by resetPlotRange, which onResume calls
        // below and which picks values by unit.
        mPlot.setRangeValueFormat(new BlankZeroFormat());
        mPlot.setRangeBottomMax(0.0f);
        mPlot.setRangeTopMin(16.5f);
        mPlot.setRangeTopMax(33);
        mPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2f);

        int axisWidth = getResources().getDimensionPixelSize(R.dimen.default_quarter_padding);
        mPlot.getGraphWidget().setGridPadding(axisWidth, axisWidth, axisWidth, 0);
        mPlot.getGraphWidget().setDomainAxisPosition(true, false, axisWidth, "");
        mPlot.getGraphWidget().setRangeAxisPosition(true, false, 0, "6000");

        // The measurement line and its points share the accent color; the two nulls leave out a
        // fill and point labels.
        final int color = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.accent);
        glucoseFormatter = new LineAndPointFormatter(color, color, null, null);
        glucoseFormatter.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(3));
        glucoseFormatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(8));

        // The order matters. Days are regrouped from stored measurements, then turned into hourly
        // series, and only then are the date label and the plot updated, since the plot reads
        // seriesByDay.
        groupMeasurementsByDay();
        buildDaySeries();
        updateDateNavigation();
        resetPlotRange();

        // Both branches start the same animation. When animated was restored as true,
        // onAnimationStart skips posting another refresh request; otherwise a new refresh is
        // requested.
        if (animated) {
            mRefreshIcon.startAnimation(refreshAnimation);
        } else {
            startRefreshAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spin while the fragment is not visible. The animated flag keeps its value and
        // is saved, so onResume restarts the spin.
        mRefreshIcon.clearAnimation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys that onActivityCreated reads back.
        outState.putLong("arg_glucose_input_date", inputDateMillis);
        outState.putLong("arg_glucose_input_time", inputTimeMillis);
        outState.putBoolean("arg_is_animated", animated);
        outState.putBoolean("arg_is_user_data_loaded", userDataLoaded);
        outState.putBoolean("arg_is_glucose_measurement_data_loaded", measurementsLoaded);
        outState.putInt("arg_current_day_offset", dayOffset);
    }

    @OnClick(R.id.glucose_input_date)
    void onDateClick() {
        // Opens the picker at the date already picked, or at the current moment if none was
        // picked, and shows it under the tag date_picker.
        final long sourceDate = inputDateMillis > 0 ? inputDateMillis : today.getMillis();

        final Bundle args = new Bundle();
        args.putLong("arg_millis", sourceDate);

        final DialogFragment datePicker = new DatePickerFragment();
        datePicker.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), datePicker, "date_picker");
    }

    @OnClick(R.id.glucose_input_time)
    void onTimeClick() {
        // Works like onDateClick, but passes the picked time or the current moment to the time
        // picker.
        final long sourceDate = inputTimeMillis > 0 ? inputTimeMillis : today.getMillis();

        final Bundle args = new Bundle();
        args.putLong("arg_millis", sourceDate);

        final DialogFragment timePicker = new TimePickerFragment();
        timePicker.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), timePicker, "time_picker");
    }

    @OnClick(R.id.glucose_input_info)
    void onInfoClick() {
        // Shows the input info message in the shared alert dialog with a single OK button.
        final Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.info);
        args.putInt("arg_message_id", R.string.glucose_input_info_msg);
        args.putInt("arg_positive_button_id", android.R.string.ok);

        final DialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), dialogFragment, AlertDialogFragment.TAG);
    }

    /**
     * Checks the quick entry, then either opens the detailed input screen (when there is no
     * amount) or queues a new measurement. Every rejection shows the error dialog and saves
     * nothing.
     */
    @OnClick(R.id.button)
    void onButtonClick() {
        // setup date
        org.joda.time.DateTime inputDate = new org.joda.time.DateTime((inputDateMillis > 0) ? inputDateMillis : weekStart);
        // setup time
        org.joda.time.DateTime inputTime = new org.joda.time.DateTime((inputTimeMillis > 0) ? inputTimeMillis : today);
        // calc measurement date
        org.joda.time.DateTime measurement = inputTime.minusDays(org.joda.time.Days.daysBetween(inputDate, inputTime).getDays());

        // is measurement in the future?
        boolean isPast = !measurement.isAfter(new org.joda.time.DateTime());

        // The check above moves the picked time of day onto the picked date by subtracting the
        // whole days between them. The date defaults to the start of today and the time to now.
        // For example, a date three days ago with a time of today 14:30 gives 14:30 three days
        // ago. A date later than the time's day gives a negative count and moves the result
        // forward; any result after now is rejected here.
        if (!isPast) {
            // don't save data for future
            showErrorDialog(R.string.optional_input_error);
        } else {
            // don't save values that are out of range
            final CharSequence amount = mAmountEditText.getText();

            // An empty amount opens the detailed input screen. It passes only a date or time that
            // was actually picked, plus the empty amount text, and sets detached mode.
            if (TextUtils.isEmpty(amount)) {
                // forward to detail input activity if no amount is entered
                final Intent dataInputIntent = new Intent(getActivity(), DataInputActivity.class);
                dataInputIntent.setAction("de.tk.apps.android.diabetestagebuch.action.CREATE");
                if (inputDateMillis > 0) {
                    dataInputIntent.putExtra("de.tk.apps.android.diabetestagebuchextra.DATE", inputDateMillis);
                }
                if (inputTimeMillis > 0) {
                    dataInputIntent.putExtra("de.tk.apps.android.diabetestagebuchextra.TIME", inputTimeMillis);
                }
                dataInputIntent.putExtra("de.tk.apps.android.diabetestagebuchextra.AMOUNT", mAmountEditText.getText());
                dataInputIntent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);

                startActivity(dataInputIntent);
            } else {
                // save new entry if amount is entered and in range
                final float amountFloat;
                try {
                    // Accepts a comma as the decimal separator, so "5,5" parses to 5.5. Text such
                    // as a lone separator throws and shows the error dialog.
                    amountFloat = Float.parseFloat(amount.toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    // e.g. only a decimal separator
                    showErrorDialog(R.string.glucose_input_info_msg);
                    return;
                }
                // The bounds are inclusive for each unit: 1.0 to 33.0 mmol/L, or 20 to 600 mg/dL.
                // For example, 0.9 mmol/L or 601 mg/dL is rejected.
                if (userData.isMmolPerLiterAsDefault()) {
                    if (amountFloat < 1.0f || amountFloat > 33.0f) {
                        // don't save data
                        showErrorDialog(R.string.glucose_input_info_msg);
                        return;
                    }
                } else {
                    if (amountFloat < 20 || amountFloat > 600) {
                        // don't save data
                        showErrorDialog(R.string.glucose_input_info_msg);
                        return;
                    }
                }

                // build item
                final GlucoseMeasurementDataDTO item = new GlucoseMeasurementDataDTO();
                // setup date
                String date = mDateEditText.getText().toString();
                // An empty field falls back to its hint, which onResume and each save set to the
                // current date and time, so a blank field means now. The stored time is parsed
                // from these texts, not from inputDateMillis or inputTimeMillis.
                if (TextUtils.isEmpty(date)) {
                    date = mDateEditText.getHint().toString();
                }
                // setup time
                String time = mTimeEditText.getText().toString();
                if (TextUtils.isEmpty(time)) {
                    time = mTimeEditText.getHint().toString();
                }
                org.joda.time.DateTime dateTime = DateFormats.parseDateTime(date, time);
                item.setMeasurementTime(dateTime.getMillis());
                // setup glucose value
                float levelInMgPerDl = Float.parseFloat(mAmountEditText.getText().toString().replace(",", "."));
                // The amount is parsed again the same way and stored in the field for the user's
                // default unit; the other unit field is not set here.
                if (userData.isMmolPerLiterAsDefault()) {
                    item.setGlucoseConcentrationInMmolPerL(levelInMgPerDl);
                } else {
                    item.setGlucoseConcentrationInMgPerDl(levelInMgPerDl);
                }
                // mark the measurement as entered manually on the phone
                item.setSource("PHONE_MANUAL");

                // store entry
                Application.getInstance().getRepository().add(new MeasurementUpload("de.tk.apps.android.diabetestagebuchaction.CREATE", item));

                // After queueing, the form resets: today and the picked date and time become now,
                // the hints show now, the fields are cleared and the view scrolls to the top. The
                // chart is not rebuilt here.
                this.today = new org.joda.time.DateTime();
                inputDateMillis = inputTimeMillis = today.getMillis();

                mDateEditText.setHint(DateFormats.formatDate(today));
                mTimeEditText.setHint(DateFormats.formatTime(today));
                mDateEditText.setText(null);
                mTimeEditText.setText(null);
                mAmountEditText.setText(null);
                mScrollView.fullScroll(ScrollView.FOCUS_UP);

                // The message depends only on the network state at this moment.
                int info = DeviceUtils.isNetworkConnected(getActivity()) ? R.string.entry_stored : R.string.entry_stored_offline;
                final Toast toast = Toast.makeText(getActivity(), info, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @OnClick(R.id.glucose_history_prev)
    void onPrevClick() {
        // Stops at six, the oldest of the seven grouped days.
        if (dayOffset < 6) {
            dayOffset++;
            updateDateNavigation();
            drawDayPlot();
        }
    }

    @OnClick(R.id.glucose_history_next)
    void onNextClick() {
        // Stops at 0, which is today.
        if (dayOffset > 0) {
            dayOffset--;
            updateDateNavigation();
            drawDayPlot();
        }
    }

    @OnClick(R.id.refresh)
    void onRefreshClick() {
        startRefreshAnimation();
    }

    /**
     * Runs at each start of the spin. The animated flag ensures that only the first start of a
     * refresh disables the button and posts a RefreshRequestEvent on the app bus.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (!animated) {
            animated = true;
            mRefreshButton.setEnabled(false);

            // request a data refresh
            Application.getInstance().getBus().post(new RefreshRequestEvent());
        }
    }

    /**
     * Ends a refresh by re-enabling the button and, only while the fragment is resumed, rebuilding
     * the groups and series from stored data. If both flags are set, the date label and the plot
     * are redrawn. If only userDataLoaded is set, just the range and the day plot are redrawn. If
     * neither is set, the rebuilt series are not drawn yet.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        animated = false;
        mRefreshButton.setEnabled(true);

        // if visible, redraw views
        if (isResumed()) {
            groupMeasurementsByDay();
            buildDaySeries();

            if (userDataLoaded && measurementsLoaded) {
                updateDateNavigation();
                resetPlotRange();
            } else if (userDataLoaded) {
                resetPlotRange();
            }
        }

        // reset states
        measurementsLoaded = false;
        userDataLoaded = false;
    }

    /**
     * While animated stays true, each repeat leaves the spin running; once it is false, the icon's
     * animation is cleared.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        // stop repeating once loading has finished
        if (!animated) {
            mRefreshIcon.clearAnimation();
        }
    }

    /**
     * Rebuilds seven empty day lists, newest first, then files each stored measurement under its
     * start-of-day key. The week start here comes from the current clock, not from the weekStart
     * field.
     */
    final void groupMeasurementsByDay() {
        // reset day collection
        measurementsByDay.clear();

        // init the map to have a mapping for each week day
        final org.joda.time.DateTime weekStart = new org.joda.time.DateTime().withTimeAtStartOfDay();
        for (int i = 0; i < 7; i++) {
            final org.joda.time.DateTime day = weekStart.minusDays(i);
            measurementsByDay.put(day, new ArrayList<GlucoseMeasurementDataDTO>());
        }

        // load measurements
        for (GlucoseMeasurementDataDTO item : AppPreferences.getGlucoseMeasurements(getActivity())) {
            // Truncates the time to local midnight so it exactly equals a map key; for example, a
            // reading at 14:37 today lands in today's list.
            final org.joda.time.DateTime measurementTime = new org.joda.time.DateTime(item.getMeasurementTime());
            final org.joda.time.DateTime measurementDate = measurementTime.withTimeAtStartOfDay();
            // Because of the break below, any measurement listed after the first one outside the
            // seven days is not grouped, even if its own day is tracked.
            if (!measurementsByDay.containsKey(measurementDate)) {
                // stop at the first measurement outside the tracked days
                break;
            }

            // retrieve the collection of measurements for the current week day
            final ArrayList<GlucoseMeasurementDataDTO> day = measurementsByDay.get(measurementDate);

            // add item to list
            day.add(item);

            // update collection
            measurementsByDay.put(measurementDate, day);
        }
    }

    /**
     * Shows an error alert with the given message and a neutral OK button, under the same tag as
     * the info dialog.
     */
    private void showErrorDialog(int messageId) {
        final DialogFragment dialogFragment = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.glucose_input_error_title);
        args.putInt("arg_message_id", messageId);
        args.putInt("arg_neutral_button_id", android.R.string.ok);
        dialogFragment.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), dialogFragment, AlertDialogFragment.TAG);
    }

    private void startRefreshAnimation() {
        mRefreshIcon.startAnimation(refreshAnimation);
    }

    /**
     * Clears the plot and sets the range label, top bounds and step for the user's unit, then
     * redraws the shown day. For mmol/L the top lies between 16 and 33 in steps of 2; for mg/dL it
     * lies between 300 and 600 in steps of 50.
     */
    final void resetPlotRange() {
        mPlot.clear();

        if (userData.isMmolPerLiterAsDefault()) {
            mPlot.setRangeLabel(getString(R.string.glucose_unit_mmol));
            mPlot.setRangeTopMin(16);
            mPlot.setRangeTopMax(33);
            mPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2f);
        } else {
            mPlot.setRangeLabel(getString(R.string.glucose_unit_mg));
            mPlot.setRangeTopMin(300);
            mPlot.setRangeTopMax(600);
            mPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 50f);
        }

        drawDayPlot();
    }

    /**
     * Turns each day's measurements into a series of hourly averages and replaces that day's entry
     * in seriesByDay. A day with no measurements yields an empty series.
     */
    final void buildDaySeries() {
        for (Map.Entry<org.joda.time.DateTime, ArrayList<GlucoseMeasurementDataDTO>> entry : measurementsByDay.entrySet()) {
            org.joda.time.DateTime day = entry.getKey();
            ArrayList<GlucoseMeasurementDataDTO> measurements = entry.getValue();

            // sum up / average data
            final LinkedHashMap<org.joda.time.DateTime, ArrayList<Float>> hourlySeries = new LinkedHashMap<>();
            for (GlucoseMeasurementDataDTO measurement : measurements) {
                final org.joda.time.DateTime mt = new org.joda.time.DateTime(measurement.getMeasurementTime());
                // Truncates the time to the full hour so that readings in the same hour share a
                // bucket; for example, 08:10 and 08:50 both go to 08:00.
                org.joda.time.DateTime measurementHour = mt.withMinuteOfHour(0);
                measurementHour = measurementHour.withSecondOfMinute(0);
                measurementHour = measurementHour.withMillisOfSecond(0);

                // update list or create if there is none
                ArrayList<Float> measurementsByHour = hourlySeries.get(measurementHour);
                if (null == measurementsByHour) {
                    measurementsByHour = new ArrayList<>();
                }

                // determine value
                Float value;
                // Reads the value in the user's default unit. Measurements with no value in that
                // unit are skipped and do not create a bucket.
                if (userData.isMmolPerLiterAsDefault()) {
                    value = measurement.getGlucoseConcentrationInMmolPerL();
                } else {
                    value = measurement.getGlucoseConcentrationInMgPerDl();
                }

                // check and add
                if (value != null) {
                    // A list is stored only once it holds a value, so every bucket has at least
                    // one entry and the average below never divides by zero.
                    measurementsByHour.add(value);

                    // add to collection
                    hourlySeries.put(measurementHour, measurementsByHour);
                }
            }

            // build series
            Number[] timeSeries = new Number[hourlySeries.size()];
            Number[] glucoseSeries = new Number[hourlySeries.size()];

            int index = 0;
            // Points follow the order in which their hours first appear in the day list; they are
            // not sorted by time.
            for (Map.Entry<org.joda.time.DateTime, ArrayList<Float>> hourly : hourlySeries.entrySet()) {
                org.joda.time.DateTime time = hourly.getKey();
                ArrayList<Float> values = hourly.getValue();

                // calc avg
                float sum = 0f;
                for (float value : values) {
                    sum += value;
                }
                // For example, 6.0 at 08:10 and 7.0 at 08:50 become one point at 08:00 with the
                // value 6.5.
                float avg = sum / values.size();

                timeSeries[index] = time.getMillis();
                glucoseSeries[index] = avg;

                index++;
            }
            // The x values are the hour starts in millis and the y values are the averages.
            SimpleXYSeries series = new SimpleXYSeries(Arrays.asList(timeSeries), Arrays.asList(glucoseSeries), null);

            seriesByDay.put(day, series);
        }
    }

    /**
     * Enables prev only below offset 6 and next only above 0. The label shows the day at weekStart
     * minus dayOffset, so offset 1 shows yesterday.
     */
    final void updateDateNavigation() {
        mGlucoseHistoryDatePrevButton.setEnabled(dayOffset < 6);
        mGlucoseHistoryDateNextButton.setEnabled(dayOffset > 0);

        final org.joda.time.DateTime day = weekStart.minusDays(dayOffset);
        // Prints the full weekday name followed by the day, month and year without zero padding,
        // in the default locale.
        mGlucoseHistoryDateTextView.setText(org.joda.time.format.DateTimeFormat.forPattern("EEEE, d.M.yyyy").print(day.getMillis()));
    }

    /**
     * Redraws the plot for the day at dayOffset. It fixes the domain to that day, removes every
     * series, then adds the target band, the limit lines and the day's glucose series.
     */
    private void drawDayPlot() {
        final long domainStart = weekStart.minusDays(dayOffset).getMillis();
        // With dayOffset 0 this is minusDays(-1), which is tomorrow's start. One second is then
        // taken off, so the domain runs from 00:00:00 to 23:59:59 of the shown day.
        final org.joda.time.DateTime domainEndTime = weekStart.minusDays(dayOffset - 1);
        final long domainEnd = domainEndTime.minusSeconds(1).getMillis();
        mPlot.setDomainBoundaries(domainStart, domainEnd, BoundaryMode.FIXED);

        for (XYSeries series : mPlot.getSeriesSet()) {
            mPlot.removeSeries(series);
        }

        // Rebuilt from the same start-of-day millis that groupMeasurementsByDay used for its keys,
        // so it finds the series for the shown day.
        final org.joda.time.DateTime day = new org.joda.time.DateTime(domainStart);
        final XYSeries series = seriesByDay.get(day);

        final long startTime = day.getMillis();
        // The band and level lines run from the day's start to one hour past the next day's start,
        // so they reach past the visible domain on the right.
        org.joda.time.DateTime endOfDay = day.plusDays(1);
        endOfDay = endOfDay.plusHours(1);
        final long endTime = endOfDay.getMillis();

        final Number[] tmp = new Number[]{startTime, endTime};

        // Line and vertex colors of 0 are fully transparent, so the carrier series drawn with this
        // formatter shows only its attached regions.
        final LineAndPointFormatter middleGroundFormatter = new LineAndPointFormatter(0, 0, null, null);
        final XYRegionFormatter whiteFormatter = new XYRegionFormatter(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.white));
        final XYRegionFormatter blueFormatter = new XYRegionFormatter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_50));

        // The invisible carrier line sits at the higher of the upper limit and the upper target.
        float upperLevel = (userData.getUpperGlucoseLimit() > userData.getUpperGlucoseTarget()) ? userData.getUpperGlucoseLimit() : userData.getUpperGlucoseTarget();
        final XYSeries lowerSeries = new SimpleXYSeries(Arrays.asList(tmp), Arrays.asList(new Number[]{upperLevel, upperLevel}), null);

        // Blue band between the lower target and the upper target.
        RectRegion availableRegion = new RectRegion(startTime, endTime, userData.getLowerGlucoseTarget(), userData.getUpperGlucoseTarget());
        middleGroundFormatter.addRegion(availableRegion, blueFormatter);

        final Paint linePaint = new Paint();
        linePaint.setColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.accent_red));
        linePaint.setStrokeWidth(PixelUtils.dpToPix(2));
        final LineAndPointFormatter levelFormatter = new LineAndPointFormatter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.accent_red), 0, null, null);
        levelFormatter.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(3));

        // A limit of 0 or less counts as unset, so that side gets no white margin between limit
        // and target and no red line at the limit.
        if (userData.getLowerGlucoseLimit() > 0) {
            // draw lower extreme side
            availableRegion = new RectRegion(startTime, endTime, userData.getLowerGlucoseLimit(), userData.getLowerGlucoseTarget());
            middleGroundFormatter.addRegion(availableRegion, whiteFormatter);

            // draw extreme level line
            final XYSeries extremeSeries = new SimpleXYSeries(Arrays.asList(tmp), Arrays.asList(new Number[]{userData.getLowerGlucoseLimit(), userData.getLowerGlucoseLimit()}), null);
            mPlot.addSeries(extremeSeries, levelFormatter);
        }
        // The upper side works the same way: a white margin between the upper target and the upper
        // limit, plus a red line at the limit.
        if (userData.getUpperGlucoseLimit() > 0) {
            // draw upper extreme side
            availableRegion = new RectRegion(startTime, endTime, userData.getUpperGlucoseTarget(), userData.getUpperGlucoseLimit());
            middleGroundFormatter.addRegion(availableRegion, whiteFormatter);

            // draw extreme level line
            final XYSeries extremeSeries = new SimpleXYSeries(Arrays.asList(tmp), Arrays.asList(new Number[]{userData.getUpperGlucoseLimit(), userData.getUpperGlucoseLimit()}), null);
            mPlot.addSeries(extremeSeries, levelFormatter);
        }

        // draw region
        mPlot.addSeries(lowerSeries, middleGroundFormatter);
        // The glucose series is added after the band and the limit series.
        mPlot.addSeries(series, glucoseFormatter);

        mPlot.redraw();
    }

    /**
     * Formats range axis labels as whole numbers with a trailing space, so 4 prints as "4 ". A
     * value of 0 prints nothing, which leaves the baseline tick blank.
     */
    private final class BlankZeroFormat extends DecimalFormat {
        BlankZeroFormat() {
            super("# ");
        }

        @Override
        public StringBuffer format(double d, StringBuffer stringBuffer, FieldPosition fieldPosition) {
            if (d != 0.0) {
                return super.format(d, stringBuffer, fieldPosition);
            }

            return stringBuffer;
        }
    }

    /**
     * Only values whose getHourOfDay() is 0, 6, 12, 18 or 23 get an "HH:mm" label, and 23 also gets
     * " Uhr". All other hourly ticks stay blank.
     */
    private final class HourLabelFormat extends Format {
        @Override
        public StringBuffer format(Object object, StringBuffer stringBuffer, FieldPosition fieldPosition) {
            // Tick values are epoch millis, read in the default time zone. For example, the 23:00
            // tick prints "23:00 Uhr" and the 07:00 tick prints nothing.
            final long timeInMillis = ((Number) object).longValue();
            final org.joda.time.DateTime time = new org.joda.time.DateTime().withMillis(timeInMillis);

            switch (time.getHourOfDay()) {
                case 0:
                case 6:
                case 12:
                case 18:
                    stringBuffer = stringBuffer.append(new org.joda.time.DateTime().withMillis(timeInMillis).toString("HH:mm"));
                    break;
                case 23:
                    stringBuffer = stringBuffer.append(new org.joda.time.DateTime().withMillis(timeInMillis).toString("HH:mm")).append(" Uhr");
                    break;
            }

            return stringBuffer;
        }

        @Override
        public Object parseObject(String string, ParsePosition parsePosition) {
            // Parsing is not supported; this always returns null.
            return null;
        }
    }
}
