/*
 * Fragment for entering a new blood glucose entry or editing a stored one, with optional insulin,
 * pump basal rate, tablets, carbs, meal, exercise, keywords and a comment. In onActivityCreated
 * the intent action picks the mode: CREATE pre-fills date, time and amount from extras, while EDIT
 * finds the stored measurement by id and copies its values into fields, maps and flags. It then
 * applies any saved instance state and builds each collapsible section, but only for features the
 * user's data enables. Repeatable entries live in LinkedHashMaps whose keys are also set as tags
 * on the TagViews, so add and remove handlers keep the views and the data in step. The save button
 * validates the inputs, writes everything into the measurement DTO and queues a MeasurementUpload
 * in the application repository.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.queue.MeasurementUpload;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinPenTypeChoiceDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinPenTypeDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinTabletTypeChoiceDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinTabletTypeDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;
import de.tk.apps.android.diabetestagebuch.ui.adapter.InsulinPenTypeAdapter;
import de.tk.apps.android.diabetestagebuch.ui.adapter.InsulinTabletTypeAdapter;
import de.tk.apps.android.diabetestagebuch.ui.validation.CarbsTextWatcher;
import de.tk.apps.android.diabetestagebuch.ui.validation.DecimalTextWatcher;
import de.tk.apps.android.diabetestagebuch.ui.validation.MgInputValidator;
import de.tk.apps.android.diabetestagebuch.ui.validation.MmolInputValidator;
import de.tk.apps.android.diabetestagebuch.ui.view.TagView;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lifecycle order matters here: onCreate makes empty maps and a blank DTO, onCreateView inflates
 * and binds the views, onActivityCreated fills and configures them, and onResume sets the current
 * time that the other handlers use as a fallback.
 */
public class DataInputFragment extends Fragment {

    /**
     * Refreshed on every onResume. It supplies the date and time hints, and it stands in for date
     * or time whenever those are still 0.
     */
    org.joda.time.DateTime now;
    /**
     * Millisecond date of the chosen day, or 0 while none is chosen. In edit mode it is set to the
     * start of the measurement's day.
     */
    long date;
    /**
     * Millisecond instant whose time of day is used, or 0 while none is chosen. In edit mode it
     * holds the stored measurement time.
     */
    long time;
    /**
     * Read from the intent extra and passed on to the next CREATE intent after a save, so the flag
     * carries over to the following entry.
     */
    boolean detachedMode;
    UserDataDTO userData;
    /**
     * Keys are local ids. They run 0, 1, 2… for entries loaded in edit mode and are thread-time
     * millis for entries added by hand. The same key is set as the tag of the entry's TagView, so
     * a remove listener can find the map entry from the clicked view.
     */
    private LinkedHashMap<Long, InsulinPenTypeDTO> insulinPenTypes;
    private LinkedHashMap<Long, InsulinTabletTypeDTO> insulinTabletTypes;
    private LinkedHashMap<Long, CharSequence> keywords;

    /**
     * Set only in edit mode, and written back into the measurement before the update upload.
     */
    private Long entryId;
    /**
     * A blank DTO in create mode, or the stored instance matched by id in edit mode. onButtonClick
     * overwrites its fields and queues it for upload.
     */
    private GlucoseMeasurementDataDTO measurement;
    private boolean editMode;

    @BindView(R.id.glucose_input_title)
    TextView mTitleTextView;
    @BindView(R.id.glucose_input_layout)
    TextInputLayout mGlucoseInputLayout;
    @BindView(R.id.glucose_input_date)
    EditText mDateEditText;
    @BindView(R.id.glucose_input_time)
    EditText mTimeEditText;
    @BindView(R.id.glucose_input_amount)
    EditText mAmountEditText;
    @BindView(R.id.glucose_input_unit)
    TextView mUnitTextView;
    /**
     * Either an mmol or an mg validator, chosen in onActivityCreated from the user's default unit.
     */
    TextWatcher amountTextWatcher;
    @BindView(R.id.reset_button)
    View mResetButton;
    @BindView(R.id.button)
    Button mButton;
    @BindView(R.id.cancel_button)
    View mCancelButton;
    @BindView(R.id.optional_button)
    Button mOptionalButton;
    @BindView(R.id.insulin_button)
    Button mInsulinButton;
    @BindView(R.id.tablet_button)
    Button mTabletButton;
    @BindView(R.id.keyword_button)
    Button mKeywordButton;

    // insulin
    @BindView(R.id.insulin)
    View mInsulinView;
    @BindView(R.id.insulin_box)
    View mInsulinBoxView;
    @BindView(R.id.insulin_box_inside)
    View mInsulinBoxInsideView;
    @BindView(R.id.insulin_type)
    Spinner mInsulinSpinner;
    @BindView(R.id.insulin_group)
    RadioGroup mInsulinGroup;
    @BindView(R.id.insulin_input)
    TextInputLayout mInsulinTextInputLayout;
    @BindView(R.id.insulin_amount)
    EditText mInsulinAmountInput;
    private InsulinPenTypeAdapter insulinPenAdapter;

    // bolus insulin
    @BindView(R.id.bolus_insulin)
    View mBolusInsulinView;
    @BindView(R.id.bolus_insulin_box)
    View mBolusInsulinBoxView;
    @BindView(R.id.bolus_insulin_box_inside)
    View mBolusInsulinBoxInsideView;
    @BindView(R.id.bolus_insulin_type)
    Spinner mBolusInsulinSpinner;
    @BindView(R.id.bolus_insulin_input)
    TextInputLayout mBolusInsulinTextInputLayout;
    @BindView(R.id.bolus_insulin_amount)
    EditText mBolusInsulinAmountInput;
    @BindView(R.id.bolus_insulin_button)
    Button mBolusInsulinButton;
    private InsulinPenTypeAdapter bolusInsulinAdapter;
    /**
     * Position the bolus spinner is set back to after each bolus tag is added; it holds 0 unless
     * something assigns it.
     */
    private int bolusSpinnerPosition;

    // insulin pump
    @BindView(R.id.insulin_pump)
    View mInsulinPumpView;
    @BindView(R.id.insulin_pump_box)
    View mInsulinPumpBoxView;
    @BindView(R.id.basal_rate_box)
    View mBasalRateBoxView;
    @BindView(R.id.basal_rate_input)
    TextInputLayout mBasalRateInputLayout;
    @BindView(R.id.basal_rate_amount)
    EditText mBasalRateAmountInput;

    // tablets
    @BindView(R.id.tablets)
    View mTabletsView;
    @BindView(R.id.tablet_box)
    View mTabletBoxView;
    @BindView(R.id.tablet_box_inside)
    View mTableBoxInsideView;
    @BindView(R.id.tablet_type)
    Spinner mTabletSpinner;
    @BindView(R.id.tablet_input)
    TextInputLayout mTabletInputLayout;
    @BindView(R.id.tablet_amount)
    EditText mTabletAmountInput;
    private InsulinTabletTypeAdapter tabletAdapter;

    // carbs
    @BindView(R.id.carbs)
    View mCarbsView;
    @BindView(R.id.carbs_box)
    View mCarbsBoxView;
    @BindView(R.id.carbs_input)
    TextInputLayout mCarbsInputLayout;
    @BindView(R.id.carbs_amount)
    EditText mCarbsAmountInput;
    /**
     * Carries the stored carb value from edit loading to the carbs field. It is cleared once the
     * field has been filled, so from then on the save reads from the view.
     */
    private Float carbs;

    // meal
    @BindView(R.id.meal)
    View mMealView;
    @BindView(R.id.meal_box)
    View mMealBoxView;
    @BindView(R.id.meal_type)
    Spinner mMealSpinner;
    /**
     * Stored meal code, held only until the meal spinner selection has been set, then cleared.
     */
    private String meal;

    // exercise
    @BindView(R.id.exercise)
    View mExerciseView;
    @BindView(R.id.exercise_box)
    View mExerciseBoxView;
    @BindView(R.id.exercise_box_inside)
    View mExerciseBoxInsideView;
    @BindView(R.id.exercise_type)
    Spinner mExerciseSpinner;
    @BindView(R.id.exercise_amount)
    EditText mExerciseAmountInput;
    /**
     * Intensity and duration (in minutes once converted) move from edit loading to the exercise
     * spinner and input, then both are set back to null.
     */
    private String exerciseIntensity;
    private Integer exerciseDuration;

    // keywords
    @BindView(R.id.keywords)
    View mKeywordsView;
    @BindView(R.id.keyword_box)
    View mKeywordBoxView;
    @BindView(R.id.keyword_type)
    Spinner mKeywordSpinner;
    private ArrayAdapter<CharSequence> keywordAdapter;

    // comment
    @BindView(R.id.comment)
    View mCommentView;
    @BindView(R.id.comment_box)
    View mCommentBoxView;
    @BindView(R.id.comment_value)
    EditText mCommentInput;
    /**
     * Stored comment text, held until it has been copied into the comment field.
     */
    private String comment;

    // open at start or after config change
    private boolean insulinExpanded;
    private boolean bolusInsulinExpanded;
    private boolean insulinPumpExpanded;
    /**
     * Tracked apart from the pump section's expansion, because the header click only toggles the
     * outer pump box. It is set in edit mode when a BASALRATE entry exists, it is saved with the
     * instance state, and it turns on basal-rate validation when saving.
     */
    private boolean basalRateBoxVisible;
    private boolean tabletsExpanded;
    private boolean carbsExpanded;
    private boolean mealExpanded;
    private boolean exerciseExpanded;
    private boolean keywordsExpanded;
    private boolean commentExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The maps must exist before onActivityCreated loads entries into them. When saved state
        // is present they are replaced by the Gson-restored maps.
        insulinPenTypes = new LinkedHashMap<>();
        insulinTabletTypes = new LinkedHashMap<>();
        keywords = new LinkedHashMap<>();
        measurement = new GlucoseMeasurementDataDTO();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_data_input, container,
                false);
        // Binding has to come before any @BindView field is used. It also wires up the @OnClick,
        // @OnItemSelected and @OnTextChanged handlers below.
        ButterKnife.bind(this, rootView);
        mButton.setText(R.string.glucose_input_button_save);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The user data controls the glucose unit, the carb unit, which sections exist and the
        // therapy rules applied on save.
        userData = AppPreferences.getUserData(getActivity());

        Intent intent = getActivity().getIntent();
        // CREATE mode only pre-fills the date, time and amount that the caller passed in; all
        // other sections start empty.
        if (TextUtils.equals(intent.getAction(), "de.tk.apps.android.diabetestagebuch.action.CREATE")) {
            // create new entry with default values
            if (intent.hasExtra("de.tk.apps.android.diabetestagebuchextra.DATE")) {
                date = intent.getLongExtra("de.tk.apps.android.diabetestagebuchextra.DATE", 0);
                mDateEditText.setText(DateFormats.formatDate(date));
            }
            if (intent.hasExtra("de.tk.apps.android.diabetestagebuchextra.TIME")) {
                time = intent.getLongExtra("de.tk.apps.android.diabetestagebuchextra.TIME", 0);
                mTimeEditText.setText(DateFormats.formatTime(time));
            }
            if (intent.hasExtra("de.tk.apps.android.diabetestagebuchextra.AMOUNT")) {
                CharSequence amount = intent.getCharSequenceExtra("de.tk.apps.android.diabetestagebuchextra.AMOUNT");
                mAmountEditText.setText(amount);
            }
        } else if (TextUtils.equals(intent.getAction(), "de.tk.apps.android.diabetestagebuch.action.EDIT")) {
            // edit mode
            editMode = true;

            // update views
            mTitleTextView.setText(R.string.glucose_input_edit);
            mResetButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.VISIBLE);

            // find measurement
            if (intent.hasExtra("de.tk.apps.android.diabetestagebuchextra.ID")) {
                entryId = intent.getLongExtra("de.tk.apps.android.diabetestagebuchextra.ID", 0);

                // The reset to null makes the search end with null when no stored entry has a
                // matching id, which then shows the toast and finishes the activity.
                measurement = null;
                for (GlucoseMeasurementDataDTO entry : AppPreferences.getGlucoseMeasurements(getActivity())) {
                    if (entry.getId() == entryId) {
                        measurement = entry;
                        break;
                    }
                }

                if (measurement == null) {
                    Toast.makeText(getActivity(), R.string.missing_entry_error, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    // Returning here skips all remaining setup, because the activity is already
                    // finishing.
                    return;
                }

                // load data from measurement

                date = new org.joda.time.DateTime(measurement.getMeasurementTime()).withTimeAtStartOfDay().getMillis();
                time = measurement.getMeasurementTime();

                String amount;
                // The amount is shown in the user's default unit: one decimal for mmol/L, a whole
                // number for mg/dL.
                if (userData.isMmolPerLiterAsDefault()) {
                    amount = ViewUtils.formatOneDecimal(measurement.getGlucoseConcentrationInMmolPerL());
                } else {
                    amount = ViewUtils.formatWholeNumber(measurement.getGlucoseConcentrationInMgPerDl());
                }
                mAmountEditText.setText(amount);

                // insulins
                long id = 0;
                for (InsulinPenTypeDTO insulin : measurement.getInsulinPenTypes()) {
                    insulinPenTypes.put(id, insulin);
                    if (userData.isInsulin()) {
                        insulinExpanded = true;
                    }
                    id++;
                }

                // A second pass over the same list, for pump users. A BOLUS entry opens the bolus
                // section. A BASALRATE entry fills the basal-rate field and opens the pump section
                // with its box; if there are several, the last one's amount stays in the field.
                if (userData.isInsulinPump()) {
                    for (InsulinPenTypeDTO insulin : measurement.getInsulinPenTypes()) {
                        if (TextUtils.equals("BOLUS", insulin.getInsulinGroup())) {
                            bolusInsulinExpanded = true;
                        }
                        if (TextUtils.equals("BASALRATE", insulin.getInsulinGroup())) {
                            mBasalRateAmountInput.setText(ViewUtils.formatLocalizedOneDecimal(insulin.getInsulinAmount()));
                            insulinPumpExpanded = true;
                            basalRateBoxVisible = true;
                        }
                    }
                }

                // tablets
                id = 0;
                for (InsulinTabletTypeDTO tablet : measurement.getInsulinTabletTypes()) {
                    insulinTabletTypes.put(id, tablet);
                    tabletsExpanded = true;
                    id++;
                }

                // carbs
                if (userData.isUsesCarbUnit()) {
                    carbs = measurement.getCarbohydrateInCarbUnit();
                } else {
                    carbs = measurement.getCarbohydrateInBreadUnit();
                }
                if (carbs != null) {
                    carbsExpanded = true;
                }

                // meal
                meal = measurement.getMeal();
                if (!TextUtils.isEmpty(meal)) {
                    mealExpanded = true;
                }

                // exercise
                exerciseIntensity = measurement.getExerciseIntensity();
                Integer seconds = measurement.getExerciseDurationInSeconds();
                exerciseDuration = seconds;
                // Duration counts only when an intensity is present. Seconds become minutes by
                // integer division, so 150 s gives 2.
                if (!TextUtils.isEmpty(exerciseIntensity)) {
                    if (exerciseDuration != null) {
                        // seconds to minutes
                        exerciseDuration = seconds / 60;
                    }
                    exerciseExpanded = true;
                }

                // keywords
                id = 0;
                // Only keywords that are still among the user's keyword texts are kept. The
                // inner loop stops at the first match. Keys increase only for matches, so they
                // stay dense from 0.
                for (String keyword : measurement.getKeywords()) {
                    for (String text: userData.getKeywordTexts()) {
                        if (TextUtils.equals(text, keyword)) {
                            keywords.put(id, keyword);
                            keywordsExpanded = true;
                            id++;
                            break;
                        }
                    }
                }

                // comment
                comment = measurement.getComment();
                if (!TextUtils.isEmpty(comment)) {
                    commentExpanded = true;
                }
            }
        }

        // Read in both modes, and also when the action is neither CREATE nor EDIT.
        detachedMode = intent.getBooleanExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", false);

        // restore state
        if (savedInstanceState != null) {
            date = savedInstanceState.getLong("arg_glucose_input_date");
            time = savedInstanceState.getLong("arg_glucose_input_time");
            insulinExpanded = savedInstanceState.getBoolean("arg_insulin_expanded");
            bolusInsulinExpanded = savedInstanceState.getBoolean("arg_bolus_insulin_expanded");
            insulinPumpExpanded = savedInstanceState.getBoolean("arg_insulin_pump_expanded");
            basalRateBoxVisible = savedInstanceState.getBoolean("arg_is_basal_rate_box_visible");
            tabletsExpanded = savedInstanceState.getBoolean("arg_tablets_expanded");
            carbsExpanded = savedInstanceState.getBoolean("arg_carbs_expanded");
            mealExpanded = savedInstanceState.getBoolean("arg_meal_expanded");
            exerciseExpanded = savedInstanceState.getBoolean("arg_exercise_expanded");
            keywordsExpanded = savedInstanceState.getBoolean("arg_keywords_expanded");
            commentExpanded = savedInstanceState.getBoolean("arg_comment_expanded");

            // deserialize maps
            Type type = new com.google.gson.reflect.TypeToken<LinkedHashMap<Long, InsulinPenTypeDTO>>(){}.getType();
            String insulinJson = savedInstanceState.getString("arg_insulin");
            insulinPenTypes = Application.getInstance().getGson().fromJson(insulinJson, type);
            type = new com.google.gson.reflect.TypeToken<LinkedHashMap<Long, InsulinTabletTypeDTO>>(){}.getType();
            String tabletJson = savedInstanceState.getString("arg_tablets");
            insulinTabletTypes = Application.getInstance().getGson().fromJson(tabletJson, type);
            type = new com.google.gson.reflect.TypeToken<LinkedHashMap<Long, CharSequence>>(){}.getType();
            String keywordsJson = savedInstanceState.getString("arg_keywords");
            keywords = Application.getInstance().getGson().fromJson(keywordsJson, type);
        }

        // A value of 0 means unset. The field then stays empty and shows the current date or time
        // as the hint set in onResume.
        if (date > 0) {
            mDateEditText.setText(DateFormats.formatDate(date));
        }
        if (time > 0) {
            mTimeEditText.setText(DateFormats.formatTime(time));
        }

        if (userData.isMmolPerLiterAsDefault()) {
            mAmountEditText.setHint(R.string.glucose_input_hint_mmol);
            String errorText = getString(R.string.glucose_input_error_mmol);
            amountTextWatcher = new MmolInputValidator(mAmountEditText, mGlucoseInputLayout, errorText);
            mUnitTextView.setText(R.string.glucose_unit_mmol);
        } else {
            mAmountEditText.setHint(R.string.glucose_input_hint_mg);
            String errorText = getString(R.string.glucose_input_error_mg);
            amountTextWatcher = new MgInputValidator(mAmountEditText, mGlucoseInputLayout, errorText);
            mUnitTextView.setText(R.string.glucose_unit_mg);
        }
        // The validator is attached after the text may have been set above, so any pre-filled
        // amount is not checked until the next edit.
        mAmountEditText.addTextChangedListener(amountTextWatcher);


        // insulin pen types

        if (!userData.isInsulin()) {
            ViewGroup parent = (ViewGroup) mInsulinView.getParent();
            parent.setVisibility(View.GONE);
        } else {
            insulinPenAdapter = new InsulinPenTypeAdapter(getActivity(), userData.getInsulinPenTypes());
            mInsulinSpinner.setAdapter(insulinPenAdapter);
            mInsulinAmountInput.addTextChangedListener(new DecimalTextWatcher(mInsulinAmountInput));

            if (insulinExpanded) {
                // force callback for restored state
                mInsulinView.performClick();
            }
        }


        // bolus insulin

        if (!userData.isInsulinPump()) {
            ViewGroup parent = (ViewGroup) mBolusInsulinView.getParent();
            parent.setVisibility(View.GONE);
        } else {
            bolusInsulinAdapter = new InsulinPenTypeAdapter(getActivity(), userData.getInsulinPenTypes());
            mBolusInsulinSpinner.setAdapter(bolusInsulinAdapter);
            mBolusInsulinAmountInput.addTextChangedListener(new DecimalTextWatcher(mBolusInsulinAmountInput));

            if (bolusInsulinExpanded) {
                // force callback for restored state
                mBolusInsulinView.performClick();
            }
        }


        // basal rate

        if (!userData.isInsulinPump()) {
            ViewGroup parent = (ViewGroup) mInsulinPumpView.getParent();
            parent.setVisibility(View.GONE);
        } else {
            SwitchCompat usesBasalRate = ButterKnife.findById(mInsulinPumpBoxView, R.id.uses_insulin_pump);
            TextView basalRate = ButterKnife.findById(mInsulinPumpBoxView, R.id.insulin_pump_basal_rate);
            TextView pumpType = ButterKnife.findById(mInsulinPumpBoxView, R.id.insulin_pump_type);

            TextView basalRateUnit = ButterKnife.findById(mInsulinPumpBoxView, R.id.basal_rate_unit);

            // The switch only shows the user's basal-rate setting; nothing in this fragment reads
            // it back.
            usesBasalRate.setChecked(userData.isUsesBasalrate());

            Float bolusRate = userData.getInsulinPumpBasalRate();
            InsulinPenTypeChoiceDTO type = userData.getBasalrateInsulinType();
            // Example: a basal-rate sum of 12.5 is shown as "12,5" followed by the insulin unit
            // string. A missing pump type is shown as "-".
            basalRate.setText(getString(R.string.insulin_pump_basal_rate_sum, String.valueOf(bolusRate).replace(".", ",") + " " + getString(R.string.insulin_unit)));
            pumpType.setText(getString(R.string.insulin_pump_type, (type != null ? type.getName() : "-")));

            mBasalRateAmountInput.addTextChangedListener(new DecimalTextWatcher(mBasalRateAmountInput));

            // When the user does not use a basal rate, the field is disabled and greyed together
            // with its unit, but any value loaded in edit mode stays in the field.
            if (!userData.isUsesBasalrate()) {
                // update design
                mBasalRateAmountInput.setEnabled(false);
                mBasalRateAmountInput.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.secondary_text_light));
                basalRateUnit.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.secondary_text_light));
            }
            // The header click opens only the outer pump box. The inner basal-rate box has to be
            // made visible here as well to bring back its earlier state.
            if (insulinPumpExpanded) {
                mInsulinPumpView.performClick();

                // restore field
                if (basalRateBoxVisible) {
                    mBasalRateBoxView.setVisibility(View.VISIBLE);
                }
            }
        }


        // tablets

        if (!userData.isTablets()) {
            ViewGroup parent = (ViewGroup) mTabletsView.getParent();
            parent.setVisibility(View.GONE);
        } else {
            // look the amount field up again inside the tablet box
            mTabletAmountInput = ButterKnife.findById(mTabletBoxView, R.id.tablet_amount);
            tabletAdapter = new InsulinTabletTypeAdapter(getActivity(), userData.getInsulinTabletTypes());
            mTabletSpinner.setAdapter(tabletAdapter);

            if (tabletsExpanded) {
                // force callback for restored state
                mTabletsView.performClick();
            }
        }


        // carbs

        boolean usesCarbUnit = userData.isUsesCarbUnit();
        TextView carbUnit = ButterKnife.findById(mCarbsBoxView, R.id.carbs_unit);

        mCarbsAmountInput.addTextChangedListener(new DecimalTextWatcher(mCarbsAmountInput));
        String errorText = getString(usesCarbUnit ? R.string.carbs_error_cu : R.string.carbs_error_bu);
        mCarbsAmountInput.addTextChangedListener(new CarbsTextWatcher(mCarbsInputLayout, errorText));

        carbUnit.setText(usesCarbUnit ? R.string.carbs_unit_carb : R.string.carbs_unit_bread);

        // The value is written into the field once and then cleared, so the field becomes the only
        // source the save reads.
        if (carbs != null) {
            mCarbsAmountInput.setText(ViewUtils.formatOneDecimal(carbs));
            carbs = null;
        }
        if (carbsExpanded) {
            // force callback, for restored state
            mCarbsView.performClick();
        }


        // meal

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.meal_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMealSpinner.setAdapter(adapter);

        if (meal != null) {
            // The spinner's first row is a placeholder, so a code's position is its index + 1. A
            // code missing from MEAL_TYPES gives indexOf -1 and therefore position 0, the
            // placeholder.
            int position = 1 + Arrays.asList(GlucoseMeasurementDataDTO.MEAL_TYPES).indexOf(meal);
            mMealSpinner.setSelection(position);
            meal = null;
        }
        if (mealExpanded) {
            // force callback, for restored state
            mMealView.performClick();
        }


        // exercise

        ArrayAdapter<CharSequence> exerciseAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.exercise_types, android.R.layout.simple_spinner_item);
        exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mExerciseSpinner.setAdapter(exerciseAdapter);

        if (exerciseIntensity != null) {
            // Same offset as for meals: the index in EXERCISE_INTENSITIES plus 1, and an unknown
            // code falls back to position 0.
            int position = 1 + Arrays.asList(GlucoseMeasurementDataDTO.EXERCISE_INTENSITIES).indexOf(exerciseIntensity);
            mExerciseSpinner.setSelection(position);
            exerciseIntensity = null;
        }
        if (exerciseDuration != null) {
            int minutes = exerciseDuration;
            mExerciseAmountInput.setText(String.valueOf(minutes));
            exerciseDuration = null;
        }
        if (exerciseExpanded) {
            // force callback, for restored state
            mExerciseView.performClick();
        }


        // keywords

        keywordAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.keywords, android.R.layout.simple_spinner_item);
        keywordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mKeywordSpinner.setAdapter(keywordAdapter);
        if (keywordsExpanded) {
            // force callback, for restored state
            mKeywordsView.performClick();
        }


        // comment

        mCommentInput = ButterKnife.findById(getActivity(), R.id.comment_value);
        if (comment != null) {
            mCommentInput.setText(comment);
            comment = null;
        }
        if (commentExpanded) {
            // force callback, for restored state
            mCommentView.performClick();
        }

        // add data
        for (Map.Entry<Long,InsulinPenTypeDTO> entry: insulinPenTypes.entrySet()) {
            if (userData.isInsulinPump() && TextUtils.equals("BOLUS", entry.getValue().getInsulinGroup())) {
                addBolusInsulinTag(entry.getKey(), entry.getValue());
            } else if (userData.isInsulin()) {
                addInsulinPenTag(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<Long,InsulinTabletTypeDTO> entry: insulinTabletTypes.entrySet()) {
            addTabletTag(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Long,CharSequence> entry: keywords.entrySet()) {
            addKeywordTag(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing this on each resume keeps the hints and the save fallback close to the real
        // current time after the app has been in the background.
        now = new org.joda.time.DateTime();
        mDateEditText.setHint(DateFormats.formatDate(now));
        mTimeEditText.setHint(DateFormats.formatTime(now));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save state
        outState.putLong("arg_glucose_input_date", date);
        outState.putLong("arg_glucose_input_time", time);
        outState.putBoolean("arg_insulin_expanded", insulinExpanded);
        outState.putBoolean("arg_bolus_insulin_expanded", bolusInsulinExpanded);
        outState.putBoolean("arg_insulin_pump_expanded", insulinPumpExpanded);
        outState.putBoolean("arg_is_basal_rate_box_visible", basalRateBoxVisible);
        outState.putBoolean("arg_tablets_expanded", tabletsExpanded);
        outState.putBoolean("arg_carbs_expanded", carbsExpanded);
        outState.putBoolean("arg_meal_expanded", mealExpanded);
        outState.putBoolean("arg_exercise_expanded", exerciseExpanded);
        outState.putBoolean("arg_keywords_expanded", keywordsExpanded);
        outState.putBoolean("arg_comment_expanded", commentExpanded);

        // serialize maps
        Type type = new com.google.gson.reflect.TypeToken<LinkedHashMap<Long, InsulinPenTypeDTO>>(){}.getType();
        outState.putString("arg_insulin", Application.getInstance().getGson().toJson(insulinPenTypes, type));
        type = new com.google.gson.reflect.TypeToken<LinkedHashMap<Long, InsulinTabletTypeDTO>>(){}.getType();
        outState.putString("arg_tablets", Application.getInstance().getGson().toJson(insulinTabletTypes, type));
        type = new com.google.gson.reflect.TypeToken<LinkedHashMap<Long, CharSequence>>(){}.getType();
        outState.putString("arg_keywords", Application.getInstance().getGson().toJson(keywords, type));
    }

    @OnClick(R.id.glucose_input_date)
    void onDateClick() {
        Bundle arguments = new Bundle();
        // The picker opens on the chosen date, or on now when date is 0.
        arguments.putLong("arg_millis", date > 0 ? date : now.getMillis());

        DialogFragment fragment = new DatePickerFragment();
        fragment.setArguments(arguments);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, "date_picker");
    }

    @OnClick(R.id.glucose_input_time)
    void onTimeClick() {
        Bundle arguments = new Bundle();
        // The picker opens on the chosen time, or on now when time is 0.
        arguments.putLong("arg_millis", time > 0 ? time : now.getMillis());

        DialogFragment fragment = new TimePickerFragment();
        fragment.setArguments(arguments);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, "time_picker");
    }

    @OnClick(R.id.glucose_input_info)
    void onGlucoseInfoClick() {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.info);
        args.putInt("arg_message_id", R.string.glucose_input_info_msg);
        args.putInt("arg_positive_button_id", android.R.string.ok);

        DialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, AlertDialogFragment.TAG);
    }

    @OnClick({R.id.button, R.id.optional_button})
    void onButtonClick() {
        // Both branches are cast to Object so that the DateTime(Object) constructor is used; Joda
        // accepts either a Long of millis or another DateTime there.
        org.joda.time.DateTime dateTime = new org.joda.time.DateTime(date > 0 ? (Object) Long.valueOf(date) : (Object) now);
        org.joda.time.DateTime timeTime = new org.joda.time.DateTime(time > 0 ? (Object) Long.valueOf(time) : (Object) now);

        // is in future?
        boolean isFutureTime = timeTime.minusDays(org.joda.time.Days.daysBetween(dateTime, timeTime).getDays()).isAfter(new org.joda.time.DateTime());
        if (isFutureTime) {
            showErrorDialog(R.string.optional_input_error);
            return;
        }

        // Each therapy needs at least one of glucose or carbs, or an entry of a kind that therapy
        // uses. For example, tablet therapy accepts a save that has only a tablet entry. An
        // unknown therapy string skips all of these checks.
        String therapy = userData.getDiabetesTherapy();
        Editable amount = mAmountEditText.getText();
        String carbs = mCarbsAmountInput.getText().toString();

        // check state
        if (TextUtils.equals("BASE_THERAPY_WITHOUT_MEDICATION", therapy)) {
            if (TextUtils.isEmpty(amount) && TextUtils.isEmpty(carbs)) {
                showErrorDialog(R.string.glucose_input_error_therapy_base);
                return;
            }
        } else if (TextUtils.equals("HYPOGLYCEMIC_TABLETS", therapy)) {
            if (TextUtils.isEmpty(amount) &&
                    TextUtils.isEmpty(carbs) &&
                    insulinTabletTypes.isEmpty()) {
                showErrorDialog(R.string.glucose_input_error_therapy_tablets);
                return;
            }
        } else if (TextUtils.equals("HYPOGLYCEMIC_TABLETS_AND_INSULIN", therapy)) {
            if (TextUtils.isEmpty(amount) &&
                    TextUtils.isEmpty(carbs) &&
                    insulinTabletTypes.isEmpty() &&
                    insulinPenTypes.isEmpty()) {
                showErrorDialog(R.string.glucose_input_error_therapy_tablets_and_insulin);
                return;
            }
        } else if (TextUtils.equals("INSULIN_THERAPY", therapy)) {
            if (TextUtils.isEmpty(amount) &&
                    TextUtils.isEmpty(carbs) &&
                    insulinPenTypes.isEmpty()) {
                showErrorDialog(R.string.glucose_input_error_therapy_insulin);
                return;
            }
        } else if (TextUtils.equals("INSULIN_PUMP_THERAPY", therapy)) {
            if (TextUtils.isEmpty(amount) &&
                    TextUtils.isEmpty(carbs) &&
                    insulinPenTypes.isEmpty()) {
                showErrorDialog(R.string.glucose_input_error_therapy_insulin_pump);
                return;
            }
            // With the basal-rate box open and exactly one pen entry, a save still fails if the
            // basal-rate field, glucose and carbs are all empty.
            if (basalRateBoxVisible && insulinPenTypes.size() == 1) {
                if (TextUtils.isEmpty(mBasalRateAmountInput.getText()) &&
                        TextUtils.isEmpty(amount) &&
                        TextUtils.isEmpty(carbs)) {
                    showErrorDialog(R.string.glucose_input_error_therapy_insulin_pump);
                    return;
                }
            }
        }

        // validate basal rate
        if (basalRateBoxVisible &&
                !ViewUtils.matchesPatternOrEmpty("[1-6][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|70([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}", mBasalRateAmountInput.getText())) {
            showErrorDialog(R.string.insulin_error);
            return;
        }

        // validate glucose
        if (!TextUtils.isEmpty(amount)) {
            if (userData.isMmolPerLiterAsDefault()) {
                if (!ViewUtils.matchesPattern("([1-9]|[1-2][0-9]|3[0-2])([.,]{0,1}|[.,][0-9])|33([.,]{0,1}|[,.]0)", amount)) {
                    showErrorDialog(R.string.glucose_input_info_msg);
                    return;
                }
            } else {
                if (!ViewUtils.matchesPattern("[2-9][0-9]{1}|[1-5][0-9]{2}|600", amount)) {
                    showErrorDialog(R.string.glucose_input_info_msg);
                    return;
                }
            }
        }

        // validate carbs
        if (!ViewUtils.matchesPatternOrEmpty("[1-3][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|40([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}", mCarbsAmountInput.getText())) {
            if (userData.isUsesCarbUnit()) {
                showErrorDialog(R.string.carbs_error_cu);
            } else {
                showErrorDialog(R.string.carbs_error_bu);
            }
            return;
        }


        // An empty field falls back to its hint, which onResume set to the current date or time,
        // so the parsed instant is "now" for any part left blank.
        String datePretext = mDateEditText.getText().toString();
        if (TextUtils.isEmpty(datePretext)) {
            datePretext = mDateEditText.getHint().toString();
        }
        String timePretext = mTimeEditText.getText().toString();
        if (TextUtils.isEmpty(timePretext)) {
            timePretext = mTimeEditText.getHint().toString();
        }

        // from intent extra or modified text fields (a picked date leaves time as it was)
        if (time == 0 || time != measurement.getMeasurementTime()
                || date != new org.joda.time.DateTime(time).withTimeAtStartOfDay().getMillis()) {
            measurement.setMeasurementTime(DateFormats.parseDateTime(datePretext, timePretext).getMillis());
        }


        // save amount
        Editable glucoseText = mAmountEditText.getText();
        if (!TextUtils.isEmpty(glucoseText)) {
            // A comma is turned into a dot before parsing: "5,5" becomes 5.5. The validator above
            // has already limited the text to digits and one separator.
            float glucose = Float.parseFloat(glucoseText.toString().replace(",", "."));
            if (userData.isMmolPerLiterAsDefault()) {
                measurement.setGlucoseConcentrationInMmolPerL(glucose);
            } else {
                measurement.setGlucoseConcentrationInMgPerDl(glucose);
            }
        }

        // save basal rate
        Editable editableBasalRate = mBasalRateAmountInput.getText();
        for (Map.Entry<Long, InsulinPenTypeDTO> penTypeDTOEntry: insulinPenTypes.entrySet()) {
            if (!TextUtils.equals("BASALRATE", penTypeDTOEntry.getValue().getInsulinGroup())) {
                continue;
            }
            if (!TextUtils.isEmpty(editableBasalRate)) {
                float newBasalRate = ViewUtils.parseLocalizedFloat(editableBasalRate);
                penTypeDTOEntry.getValue().setInsulinAmount(newBasalRate);
            } else {
                // remove data
                insulinPenTypes.remove(penTypeDTOEntry.getKey());
            }
            break;
        }

        // save all insulin entries
        measurement.setInsulinPenTypes(null);
        ArrayList<InsulinPenTypeDTO> updatedList = new ArrayList<>();
        for (InsulinPenTypeDTO insulin: insulinPenTypes.values()) {
            updatedList.add(insulin);
        }
        if (!updatedList.isEmpty()) {
            measurement.setInsulinPenTypes(updatedList);
        }

        // save all tablets
        measurement.setInsulinTabletTypes(null);
        ArrayList<InsulinTabletTypeDTO> updatedTabletList = new ArrayList<>();
        for (InsulinTabletTypeDTO tablet: insulinTabletTypes.values()) {
            updatedTabletList.add(tablet);
        }
        if (!updatedTabletList.isEmpty()) {
            measurement.setInsulinTabletTypes(updatedTabletList);
        }

        // save carbs
        measurement.setCarbohydrateInBreadUnit(null);
        measurement.setCarbohydrateInCarbUnit(null);
        Editable editableCarbs = mCarbsAmountInput.getText();
        if (!TextUtils.isEmpty(editableCarbs)) {
            float newCarbs = ViewUtils.parseLocalizedFloat(editableCarbs);
            if (userData.isUsesCarbUnit()) {
                measurement.setCarbohydrateInCarbUnit(newCarbs);
            } else {
                measurement.setCarbohydrateInBreadUnit(newCarbs);
            }
        }

        // save meal
        measurement.setMeal(null);
        // Subtracting 1 undoes the placeholder offset, so the placeholder gives -1 and stores no
        // meal.
        int mealPosition = mMealSpinner.getSelectedItemPosition() - 1;
        if (mealPosition >= 0) {
            String meal = GlucoseMeasurementDataDTO.MEAL_TYPES[mealPosition];
            measurement.setMeal(meal);
        }

        // save exercise
        measurement.setExerciseIntensity(null);
        measurement.setExerciseDurationInSeconds(null);
        int exercisePosition = mExerciseSpinner.getSelectedItemPosition() - 1;
        if (exercisePosition >= 0) {
            String intensity = GlucoseMeasurementDataDTO.EXERCISE_INTENSITIES[exercisePosition];
            measurement.setExerciseIntensity(intensity);
            // Intensity "KEINE" is stored without a duration. For the other intensities, minutes
            // become seconds, e.g. 30 gives 1800, and an empty field stores none.
            if (!intensity.equals("KEINE")) {
                String minutes = mExerciseAmountInput.getText().toString();
                if (!TextUtils.isEmpty(minutes)) {
                    int seconds = Integer.parseInt(minutes) * 60;
                    measurement.setExerciseDurationInSeconds(seconds);
                }
            }
        }

        // save keywords
        measurement.setKeywords(null);
        ArrayList<String> updatedKeywordList = new ArrayList<>();
        for (CharSequence keyword: keywords.values()) {
            updatedKeywordList.add(keyword.toString());
        }
        if (!updatedKeywordList.isEmpty()) {
            measurement.setKeywords(updatedKeywordList);
        }

        // save comment
        measurement.setComment(null);
        // Whitespace is trimmed, so a comment made only of spaces stores nothing.
        String newComment = mCommentInput.getText().toString().trim();
        if (!TextUtils.isEmpty(newComment)) {
            measurement.setComment(newComment);
        }

        // update or create
        if (!editMode) {
            measurement.setSource("PHONE_MANUAL");
            Application.getInstance().getRepository().add(new MeasurementUpload("de.tk.apps.android.diabetestagebuchaction.CREATE", measurement));

            // The restart is delayed by the same 150 ms that the content fade below takes, so the
            // fade finishes before the new activity appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), DataInputActivity.class);
                    intent.setAction("de.tk.apps.android.diabetestagebuch.action.CREATE");
                    if (date > 0) {
                        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DATE", date);
                    }
                    if (detachedMode) {
                        intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
                    }
                    ViewUtils.startActivityAndFinish(getActivity(), intent);
                    ViewUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                }
            }, 150);

            // hide content
            View mainContent = getActivity().findViewById(R.id.main_content);
            if (mainContent != null) {
                mainContent.animate().alpha(0).setDuration(150);
            }

            // The toast wording depends on whether the device is connected at the moment of
            // saving.
            int text = DeviceUtils.isNetworkConnected(getActivity()) ? R.string.entry_stored : R.string.entry_stored_offline;
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        } else {
            // An update keeps the stored id. This fragment stays open after the update is queued
            // and only hides the keyboard.
            measurement.setId(entryId);
            Application.getInstance().getRepository().add(new MeasurementUpload(
                    "de.tk.apps.android.diabetestagebuchaction.UPDATE", measurement));

            ViewUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
            Toast.makeText(getActivity(), R.string.entry_updated, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.reset_button)
    void onResetButtonClick() {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.reset);
        args.putInt("arg_message_id", R.string.input_reset_msg);

        // The yes/no dialog uses the alert dialogs' tag, so it takes the place of any such dialog
        // under that tag.
        DialogFragment fragment = new YesNoDialog();
        fragment.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, AlertDialogFragment.TAG);
    }

    @OnClick(R.id.cancel_button)
    void onCancelButtonClick() {
        getActivity().finish();
    }

    @OnClick({R.id.insulin, R.id.bolus_insulin, R.id.insulin_pump, R.id.tablets, R.id.carbs, R.id.meal, R.id.exercise, R.id.keywords, R.id.comment})
    void onInsulinClick(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        TextView textView = (TextView) view;

        // Each row starts with a null tag, so the first click, including the performClick calls in
        // onActivityCreated, always opens.
        boolean open = (parent.getTag() == null);

        // switch
        View contentView = null;
        switch (view.getId()) {
            case R.id.insulin:
                contentView = mInsulinBoxView;
                insulinExpanded = open;
                break;
            case R.id.bolus_insulin:
                contentView = mBolusInsulinBoxView;
                bolusInsulinExpanded = open;
                break;
            case R.id.insulin_pump:
                contentView = mInsulinPumpBoxView;
                insulinPumpExpanded = open;
                break;
            case R.id.tablets:
                contentView = mTabletBoxView;
                tabletsExpanded = open;
                break;
            case R.id.carbs:
                contentView = mCarbsBoxView;
                carbsExpanded = open;
                break;
            case R.id.meal:
                contentView = mMealBoxView;
                mealExpanded = open;
                break;
            case R.id.exercise:
                contentView = mExerciseBoxView;
                exerciseExpanded = open;
                break;
            case R.id.keywords:
                contentView = mKeywordBoxView;
                keywordsExpanded = open;
                break;
            case R.id.comment:
                contentView = mCommentBoxView;
                commentExpanded = open;
                break;
        }

        if (contentView != null) {
            // An unknown view id leaves contentView null, so only the header styling changes.
            int visibilty = open ? View.VISIBLE : View.GONE;
            contentView.setVisibility(visibilty);
        }

        parent.setTag(open ? true : null);
        parent.setBackgroundResource(open ? R.color.grey_200 : android.R.color.transparent);
        textView.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), open ? R.color.accent : android.R.color.primary_text_light));

        int drawable = open ? R.drawable.ic_chevron_up_grey600_24dp : R.drawable.ic_chevron_down_grey600_24dp;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }

    @OnItemSelected(R.id.insulin_type)
    void onInsulinTypeSelected(int position, long id) {
        // A type id of 0 hides the inner box and clears both the radio choice and the amount, so
        // nothing half-entered stays behind.
        if (id != 0) {
            mInsulinBoxInsideView.setVisibility(View.VISIBLE);
        } else {
            mInsulinBoxInsideView.setVisibility(View.GONE);
            mInsulinGroup.check(-1);
            mInsulinAmountInput.setText(null);
        }
    }

    @OnItemSelected(R.id.bolus_insulin_type)
    void onBolusInsulinTypeSelected(int position, long id) {
        if (id != 0) {
            mBolusInsulinBoxInsideView.setVisibility(View.VISIBLE);
        } else {
            mBolusInsulinBoxInsideView.setVisibility(View.GONE);
            mBolusInsulinAmountInput.setText(null);
        }
    }

    @OnItemSelected(R.id.tablet_type)
    void onTabletTypeSelected(int position, long id) {
        if (id != 0) {
            mTableBoxInsideView.setVisibility(View.VISIBLE);
        } else {
            mTableBoxInsideView.setVisibility(View.GONE);
            mTabletAmountInput.setText(null);
        }
    }

    @OnItemSelected(R.id.exercise_type)
    void onExerciseTypeSelected(int position, long id) {
        // Positions 0 and 1 hide the duration input and clear it; only later positions ask for
        // minutes.
        if (position > 1) {
            mExerciseBoxInsideView.setVisibility(View.VISIBLE);
        } else {
            mExerciseBoxInsideView.setVisibility(View.GONE);
            mExerciseAmountInput.setText(null);
        }
    }

    @OnItemSelected(R.id.keyword_type)
    void onKeyTypeSelected(int position, long id) {
        // ArrayAdapter ids equal positions, so the add button is enabled for every row except the
        // first placeholder.
        mKeywordButton.setEnabled(id != 0);
    }

    @OnClick({R.id.insulin_group_bolus, R.id.insulin_group_basal})
    void onInsulinGroupCheckChanged() {
        // update state
        onInsulinAmountChanged(mInsulinAmountInput.getText());
    }

    @OnTextChanged(value = R.id.insulin_amount, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onInsulinAmountChanged(Editable editable) {
        // The button is enabled only for a non-empty amount that matches the 0.1 to 70 pattern
        // while a bolus or basal group is checked. Example: "5,5" with no group checked leaves it
        // disabled.
        if (TextUtils.isEmpty(editable)) {
            mInsulinTextInputLayout.setError(null);
            mInsulinButton.setEnabled(false);
        } else {
            if (ViewUtils.matchesPatternOrEmpty("[1-6][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|70([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}", editable)) {
                mInsulinTextInputLayout.setError(null);
                mInsulinButton.setEnabled(true);
            } else {
                mInsulinTextInputLayout.setError(getString(R.string.insulin_error));
                mInsulinButton.setEnabled(false);
            }
            if (mInsulinGroup.getCheckedRadioButtonId() == -1) {
                mInsulinButton.setEnabled(false);
            }
        }
    }

    @OnTextChanged(value = R.id.bolus_insulin_amount, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onBolusInsulinAmountChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            mBolusInsulinTextInputLayout.setError(null);
            mBolusInsulinButton.setEnabled(false);
        } else {
            if (ViewUtils.matchesPatternOrEmpty("[1-6][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|70([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}", editable)) {
                mBolusInsulinTextInputLayout.setError(null);
                mBolusInsulinButton.setEnabled(true);
            } else {
                mBolusInsulinTextInputLayout.setError(getString(R.string.insulin_error));
                mBolusInsulinButton.setEnabled(false);
            }
        }
    }

    @OnTextChanged(value = R.id.basal_rate_amount, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onBasalrateAmountChanged(Editable editable) {
        if (ViewUtils.matchesPatternOrEmpty("[1-6][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|70([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}", editable)) {
            mBasalRateInputLayout.setError(null);
        } else {
            mBasalRateInputLayout.setError(getString(R.string.insulin_error));
        }
    }

    @OnTextChanged(value = R.id.tablet_amount, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTabletAmountChanged() {
        // The tablet amount uses the same 0.1 to 70 pattern but shows the tablet error text.
        Editable editable = mTabletAmountInput.getText();
        if (TextUtils.isEmpty(editable)) {
            mTabletInputLayout.setError(null);
            mTabletButton.setEnabled(false);
        } else {
            if (ViewUtils.matchesPatternOrEmpty("[1-6][0-9](([,.][0-9])|[,.]){0,1}|0{0,1}[,.][1-9]|70([,.]0|[,.]){0,1}|[1-9](([,.][0-9]{0,1})|[,.]){0,1}", editable)) {
                mTabletInputLayout.setError(null);
                mTabletButton.setEnabled(true);
            } else {
                mTabletInputLayout.setError(getString(R.string.tablet_error));
                mTabletButton.setEnabled(false);
            }
        }
    }

    @OnClick(R.id.insulin_button)
    void onInsulinButtonClick() {
        // The key is the current thread's CPU time in milliseconds. The same value tags the new
        // TagView.
        long id = SystemClock.currentThreadTimeMillis();
        InsulinPenTypeChoiceDTO choice = insulinPenAdapter.getItem(mInsulinSpinner.getSelectedItemPosition());
        if (choice == null) {
            return;
        }

        // radio check
        String insulinGroup;
        switch (mInsulinGroup.getCheckedRadioButtonId()) {
            case R.id.insulin_group_bolus:
                insulinGroup = "BOLUS";
                break;
            case R.id.insulin_group_basal:
                insulinGroup = "BASAL";
                break;
            case -1:
            default:
                // nothing selected
                return;
        }
        // The group is cleared after being read, so the next entry needs a new choice. That also
        // keeps the add button disabled.
        mInsulinGroup.check(-1);

        // insulin
        Editable editable = mInsulinAmountInput.getText();
        // The amount is parsed from the field's text as it stands; the button is only enabled
        // while that text matches the pattern.
        float amount = ViewUtils.parseLocalizedFloat(editable);

        // bind data
        InsulinPenTypeDTO insulin = new InsulinPenTypeDTO(choice.getId(), choice.getName(),
                insulinGroup, amount);
        insulinPenTypes.put(id, insulin);

        addInsulinPenTag(id, insulin);
    }

    @OnClick(R.id.bolus_insulin_button)
    void onBolusInsulinButtonClick() {
        // Bolus entries share the pen map with the other insulin entries and are always stored
        // with the group BOLUS.
        long id = SystemClock.currentThreadTimeMillis();
        InsulinPenTypeChoiceDTO choice = bolusInsulinAdapter.getItem(mBolusInsulinSpinner.getSelectedItemPosition());
        if (choice == null) {
            return;
        }

        // insulin
        Editable editable = mBolusInsulinAmountInput.getText();
        float amount = ViewUtils.parseLocalizedFloat(editable);

        // bind data
        InsulinPenTypeDTO insulin = new InsulinPenTypeDTO(choice.getId(), choice.getName(),
                "BOLUS", amount);
        insulinPenTypes.put(id, insulin);

        addBolusInsulinTag(id, insulin);
    }

    @OnClick(R.id.tablet_button)
    void onTableButtonClick() {
        long id = SystemClock.currentThreadTimeMillis();
        // Like the insulin add, but stored in the tablet map and shown under the tablet box.
        InsulinTabletTypeChoiceDTO choice = tabletAdapter.getItem(mTabletSpinner.getSelectedItemPosition());
        if (choice == null) {
            return;
        }

        // tablets
        Editable editable = mTabletAmountInput.getText();
        float amount = ViewUtils.parseLocalizedFloat(editable);

        // bind data
        InsulinTabletTypeDTO tablet = new InsulinTabletTypeDTO(choice.getId(), choice.getName(), amount);
        tablet.setInsulinAmount(amount);
        insulinTabletTypes.put(id, tablet);

        addTabletTag(id, tablet);
    }

    @OnClick(R.id.keyword_button)
    void onKeywordButtonClick() {
        CharSequence text = keywordAdapter.getItem(mKeywordSpinner.getSelectedItemPosition());
        // An existing keyword is not added again; the spinner just goes back to the placeholder.
        if (!keywords.values().contains(text)) {
            long id = SystemClock.currentThreadTimeMillis();

            // bind data
            keywords.put(id, text);

            addKeywordTag(id, text);
        } else {
            mKeywordSpinner.setSelection(0);
            mKeywordSpinner.setEnabled(keywords.size() < 6);
        }
    }

    @OnClick({R.id.insulin_info, R.id.bolus_insulin_info})
    void onInsulinInfoClick() {
        showInfoDialog(R.string.insulin_info);
    }

    @OnClick(R.id.insulin_pump_info)
    void onInsulinPumpInfoClick() {
        showInfoDialog(R.string.insulin_pump_info);
    }

    @OnClick(R.id.tablet_info)
    void onTabletInfoClick() {
        showInfoDialog(R.string.tablet_info);
    }

    @OnClick(R.id.carbs_info)
    void onCarbsInfoClick() {
        showInfoDialog(R.string.carbs_info);
    }

    @OnClick(R.id.meal_info)
    void onMealInfoClick() {
        showInfoDialog(R.string.meal_info);
    }

    @OnClick(R.id.exercise_info)
    void onExerciseInfoClick() {
        showInfoDialog(R.string.exercise_info);
    }

    @OnClick(R.id.keyword_info)
    void onKeywordInfoClick() {
        showInfoDialog(R.string.keyword_info);
    }

    /**
     * Error and info dialogs share AlertDialogFragment.TAG, so a new one takes the place of any
     * already shown.
     */
    private void showErrorDialog(int messageId) {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.glucose_input_error_title);
        args.putInt("arg_message_id", messageId);
        args.putInt("arg_positive_button_id", android.R.string.ok);

        DialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, AlertDialogFragment.TAG);
    }

    private void showInfoDialog(int messageId) {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", R.string.info);
        args.putInt("arg_message_id", messageId);
        args.putInt("arg_positive_button_id", android.R.string.ok);

        DialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        ViewUtils.replaceFragmentByTag(getFragmentManager(), fragment, AlertDialogFragment.TAG);
    }

    /**
     * Builds a label such as "<bolus label>: <name> (5,5 <unit>)", using the placeholder name
     * string when the name is empty. It adds the tag, resets the spinner and amount field, and
     * disables the spinner at 6 pen entries, counting every entry in the map.
     */
    private void addInsulinPenTag(long id, InsulinPenTypeDTO insulin) {
        String insulinGroup = "";
        if (TextUtils.equals("BOLUS", insulin.getInsulinGroup())) {
            insulinGroup = getString(R.string.insulin_group_bolus) + ": ";
        } else if (TextUtils.equals("BASAL", insulin.getInsulinGroup())) {
            insulinGroup = getString(R.string.insulin_group_basal) + ": ";
        } else if (TextUtils.equals("BASALRATE", insulin.getInsulinGroup())) {
            insulinGroup = getString(R.string.insulin_group_basalrate) + ": ";
        }
        String nomen = getString(R.string.nomen_nominandum);
        String text = insulinGroup + (TextUtils.isEmpty(insulin.getName()) ? nomen : insulin.getName()) + " (" +
                ViewUtils.formatLocalizedOneDecimal(insulin.getInsulinAmount()) + " " +
                getString(R.string.insulin_unit) + ")";

        TagView tagView = createTagView();
        tagView.setTag(id);
        tagView.setText(text);
        tagView.setOnClickListener(insulinRemoveListener);

        ViewGroup tagGroup = (ViewGroup) mInsulinBoxView;
        tagGroup.addView(tagView);

        mInsulinSpinner.setSelection(0);
        mInsulinSpinner.setEnabled(insulinPenTypes.size() < 6);
        mInsulinAmountInput.setText(null);
        ViewUtils.hideSoftKeyboard(getActivity(), mInsulinAmountInput);
    }

    /**
     * The cap of 6 counts only BOLUS entries. At the cap both the spinner and the amount field are
     * disabled.
     */
    private void addBolusInsulinTag(long id, InsulinPenTypeDTO insulin) {
        String insulinGroup = getString(R.string.insulin_group_bolus) + ": ";

        String nomen = getString(R.string.nomen_nominandum);
        String text = insulinGroup + (TextUtils.isEmpty(insulin.getName()) ? nomen : insulin.getName()) + " (" +
                ViewUtils.formatLocalizedOneDecimal(insulin.getInsulinAmount()) + " " +
                getString(R.string.insulin_unit) + ")";

        TagView tagView = createTagView();
        tagView.setTag(id);
        tagView.setText(text);
        tagView.setOnClickListener(bolusRemoveListener);

        ViewGroup tagGroup = (ViewGroup) mBolusInsulinBoxView;
        tagGroup.addView(tagView);

        boolean enabled = countBolusInsulins() < 6;
        mBolusInsulinSpinner.setSelection(bolusSpinnerPosition);
        mBolusInsulinSpinner.setEnabled(enabled);
        mBolusInsulinAmountInput.setText(null);
        mBolusInsulinAmountInput.setEnabled(enabled);
        ViewUtils.hideSoftKeyboard(getActivity(), mBolusInsulinAmountInput);
    }

    /**
     * The tablet amount is formatted with formatLocalizedShort rather than one fixed decimal. The
     * spinner is disabled at 6 tablet entries.
     */
    private void addTabletTag(long id, InsulinTabletTypeDTO tablet) {
        String text;
        String nomen = getString(R.string.nomen_nominandum);
        text = (TextUtils.isEmpty(tablet.getName()) ? nomen : tablet.getName()) + " (" +
                ViewUtils.formatLocalizedShort(tablet.getInsulinAmount()) + " " +
                getString(R.string.tablet_unit) + ")";

        TagView tagView = createTagView();
        tagView.setTag(id);
        tagView.setText(text);
        tagView.setOnClickListener(tabletRemoveListener);

        ViewGroup tagGroup = (ViewGroup) mTabletBoxView;
        tagGroup.addView(tagView);

        mTabletSpinner.setSelection(0);
        mTabletSpinner.setEnabled(insulinTabletTypes.size() < 6);
        mTabletAmountInput.setText(null);
        ViewUtils.hideSoftKeyboard(getActivity(), mTabletAmountInput);
    }

    /**
     * Keywords are capped at 6 in the same way, and the spinner returns to the placeholder after
     * each add.
     */
    private void addKeywordTag(long id, CharSequence text) {
        TagView tagView = createTagView();
        tagView.setTag(id);
        tagView.setText(text);
        tagView.setOnClickListener(keywordRemoveListener);

        ViewGroup tagGroup = (ViewGroup) mKeywordBoxView;
        tagGroup.addView(tagView);

        mKeywordSpinner.setSelection(0);
        mKeywordSpinner.setEnabled(keywords.size() < 6);
    }

    /**
     * Each tag wraps its content and gets a top margin of default_half_padding, so tags stacked in
     * a box are spaced apart.
     */
    private TagView createTagView() {
        TagView tagView = new TagView(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(
                R.dimen.default_half_padding), 0, 0);
        tagView.setLayoutParams(layoutParams);

        return tagView;
    }

    /**
     * The clicked view must be a child of the TagView, since the key read here is the tag set on
     * that parent. Removing the map entry and the view together keeps the data and the display in
     * step, and the spinner is re-enabled below 6 entries.
     */
    private View.OnClickListener insulinRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View tagView = (View) view.getParent();
            long id = (Long) tagView.getTag();

            // unbind data
            insulinPenTypes.remove(id);

            // remove view
            ViewGroup tagGroup = (ViewGroup) mInsulinBoxView;
            tagGroup.removeView(tagView);

            mInsulinSpinner.setEnabled(insulinPenTypes.size() < 6);
        }
    };

    /**
     * Removes from the same pen map as the insulin listener, but re-enables the bolus spinner
     * based on the bolus count only.
     */
    private View.OnClickListener bolusRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View tagView = (View) view.getParent();
            long id = (Long) tagView.getTag();

            // unbind data
            insulinPenTypes.remove(id);

            // remove view
            ViewGroup tagGroup = (ViewGroup) mBolusInsulinBoxView;
            tagGroup.removeView(tagView);

            mBolusInsulinSpinner.setEnabled(countBolusInsulins() < 6);
        }
    };

    private View.OnClickListener tabletRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View tagView = (View) view.getParent();
            long id = (Long) tagView.getTag();

            // unbind data
            insulinTabletTypes.remove(id);

            // remove view
            ViewGroup tagGroup = (ViewGroup) mTabletBoxView;
            tagGroup.removeView(tagView);

            mTabletSpinner.setEnabled(insulinTabletTypes.size() < 6);
        }
    };

    private View.OnClickListener keywordRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View tagView = (View) view.getParent();
            long id = (Long) tagView.getTag();

            // unbind data
            keywords.remove(id);

            // remove view
            ViewGroup tagGroup = (ViewGroup) mKeywordBoxView;
            tagGroup.removeView(tagView);

            mKeywordSpinner.setEnabled(keywords.size() < 6);
        }
    };

    /**
     * Counts entries whose group is exactly BOLUS. BASAL and BASALRATE entries in the same map are
     * not counted.
     */
    private int countBolusInsulins() {
        int count = 0;
        for (InsulinPenTypeDTO insulin: insulinPenTypes.values()) {
            count += TextUtils.equals("BOLUS", insulin.getInsulinGroup()) ? 1 : 0;
        }
        return count;
    }
}
