/*
 * Connects DataInputFragment to the views of an already inflated layout, then disconnects it
 * again. The constructor looks up each view by resource id inside source and stores it in the
 * matching fragment field. For views the fragment reacts to, it also registers a listener that
 * forwards clicks, spinner selections or finished text edits to a fragment method. The binding
 * keeps its own reference to every view that got a listener, and to each TextWatcher instance, so
 * that unbind can later remove exactly those listeners. The caller must construct the binding once
 * the layout exists and call unbind once, before the views are discarded.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import de.tk.apps.android.diabetestagebuch.R;

/**
 * Holds the fragment and the listener-bearing views between construction and unbind. An instance
 * serves one bind/unbind cycle only, because unbind refuses a second call.
 */
public class DataInputFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as the sign that the bindings
   * were already cleared.
   */
  private DataInputFragment fragment;

  /**
   * The view fields below exist only so unbind can detach the listeners set on them. Views that
   * carry no listener are written into the fragment and are not remembered here.
   */
  private View dateView;

  private View timeView;

  private View buttonView;

  private View optionalButtonView;

  private View resetButtonView;

  private View cancelButtonView;

  private View insulinView;

  private View insulinTypeSpinnerView;

  private View insulinAmountView;

  /**
   * removeTextChangedListener needs the same watcher instance that was added, so each watcher is
   * stored next to its view. The bolus, basal rate and tablet watcher fields follow the same rule.
   */
  private TextWatcher insulinAmountWatcher;

  private View insulinButtonView;

  private View bolusInsulinView;

  private View bolusInsulinTypeSpinnerView;

  private View bolusInsulinAmountView;

  private TextWatcher bolusInsulinAmountWatcher;

  private View bolusInsulinButtonView;

  private View insulinPumpView;

  private View basalRateAmountView;

  private TextWatcher basalRateAmountWatcher;

  private View tabletsView;

  private View tabletTypeSpinnerView;

  private View tabletAmountView;

  private TextWatcher tabletAmountWatcher;

  private View tabletButtonView;

  private View carbsView;

  private View mealView;

  private View exerciseView;

  private View exerciseTypeSpinnerView;

  private View keywordsView;

  private View keywordTypeSpinnerView;

  private View keywordButtonView;

  private View commentView;

  private View glucoseInfoView;

  private View insulinGroupBolusView;

  private View insulinGroupBasalView;

  private View insulinInfoView;

  private View bolusInsulinInfoView;

  private View insulinPumpInfoView;

  private View tabletInfoView;

  private View carbsInfoView;

  private View mealInfoView;

  private View exerciseInfoView;

  private View keywordInfoView;

  /**
   * Binds in a fixed top-to-bottom order. source must contain every id requested here:
   * Utils.findRequiredView throws when an id is missing, and Utils.castView throws when the view
   * has a different class. In both cases the quoted description names the field or method
   * affected. A throw part way through leaves the earlier fragment fields and listeners in place,
   * with no binding object returned to unbind them.
   */
  public DataInputFragment_ViewBinding(final DataInputFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.glucose_input_title, "field 'mTitleTextView'", TextView.class);
    // Scratch variable reused for each view that needs both a field and a listener, so the same
    // looked-up instance goes into the fragment field and into the binding field.
    View view;
    view = Utils.findRequiredView(source, R.id.glucose_input_date, "field 'mDateEditText' and method 'onDateClick'");
    fragment.mDateEditText = Utils.castView(view, R.id.glucose_input_date, "field 'mDateEditText'", EditText.class);
    dateView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has finished
    // handling the previous debounced click. A fast double tap on the date field therefore reaches
    // onDateClick once.
    dateView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.glucose_input_time, "field 'mTimeEditText' and method 'onTimeClick'");
    fragment.mTimeEditText = Utils.castView(view, R.id.glucose_input_time, "field 'mTimeEditText'", EditText.class);
    timeView = view;
    timeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onTimeClick();
      }
    });
    // The glucose input layout, amount and unit views get no listener, so the fragment must read
    // or update them through its fields.
    fragment.mGlucoseInputLayout = Utils.findRequiredViewAsType(source, R.id.glucose_input_layout, "field 'mGlucoseInputLayout'", TextInputLayout.class);
    fragment.mAmountEditText = Utils.findRequiredViewAsType(source, R.id.glucose_input_amount, "field 'mAmountEditText'", EditText.class);
    fragment.mUnitTextView = Utils.findRequiredViewAsType(source, R.id.glucose_input_unit, "field 'mUnitTextView'", TextView.class);
    // The main button and the optional button both call the same onButtonClick with no argument,
    // so the call itself does not tell the fragment which of the two was pressed.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    fragment.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
    buttonView = view;
    buttonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.optional_button, "field 'mOptionalButton' and method 'onButtonClick'");
    fragment.mOptionalButton = Utils.castView(view, R.id.optional_button, "field 'mOptionalButton'", Button.class);
    optionalButtonView = view;
    optionalButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onButtonClick();
      }
    });
    // Reset and cancel are stored as plain View, without castView, so any view class works for
    // these two ids.
    view = Utils.findRequiredView(source, R.id.reset_button, "field 'mResetButton' and method 'onResetButtonClick'");
    fragment.mResetButton = view;
    resetButtonView = view;
    resetButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onResetButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'mCancelButton' and method 'onCancelButtonClick'");
    fragment.mCancelButton = view;
    cancelButtonView = view;
    cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onCancelButtonClick();
      }
    });
    // First of nine section headers that all forward to onInsulinClick: insulin, bolus insulin,
    // insulin pump, tablets, carbs, meal, exercise, keywords and comment. Only these handlers
    // receive the clicked view, which is how the one shared method can tell which section was
    // tapped.
    view = Utils.findRequiredView(source, R.id.insulin, "field 'mInsulinView' and method 'onInsulinClick'");
    fragment.mInsulinView = view;
    insulinView = view;
    insulinView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    // The insulin box, and the inner box bound just below, get no listener; the fragment uses them
    // through its fields only.
    fragment.mInsulinBoxView = Utils.findRequiredView(source, R.id.insulin_box, "field 'mInsulinBoxView'");
    view = Utils.findRequiredView(source, R.id.insulin_type, "field 'mInsulinSpinner' and method 'onInsulinTypeSelected'");
    fragment.mInsulinSpinner = Utils.castView(view, R.id.insulin_type, "field 'mInsulinSpinner'", Spinner.class);
    // Spinner selections report both the position and the row id to the fragment. Every other
    // spinner bound with a listener follows the same shape.
    insulinTypeSpinnerView = view;
    ((AdapterView<?>) insulinTypeSpinnerView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        fragment.onInsulinTypeSelected(position, id);
      }

      // Empty: losing the selection sends nothing to the fragment, so it keeps whatever the last
      // onItemSelected call gave it.
      @Override
      public final void onNothingSelected(AdapterView<?> parent) {

      }
    });
    fragment.mInsulinBoxInsideView = Utils.findRequiredView(source, R.id.insulin_box_inside, "field 'mInsulinBoxInsideView'");
    // The radio group is bound as a field only. Its bolus and basal buttons get click listeners
    // near the end of the constructor.
    fragment.mInsulinGroup = Utils.findRequiredViewAsType(source, R.id.insulin_group, "field 'mInsulinGroup'", RadioGroup.class);
    fragment.mInsulinTextInputLayout = Utils.findRequiredViewAsType(source, R.id.insulin_input, "field 'mInsulinTextInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.insulin_amount, "field 'mInsulinAmountInput' and method 'onInsulinAmountChanged'");
    fragment.mInsulinAmountInput = Utils.castView(view, R.id.insulin_amount, "field 'mInsulinAmountInput'", EditText.class);
    insulinAmountView = view;
    // Only afterTextChanged forwards anything; the other two callbacks are empty, so the fragment
    // sees the finished text once per change. TextWatcher also fires on setText, so text the
    // fragment sets itself comes back through onInsulinAmountChanged.
    insulinAmountWatcher = new TextWatcher() {
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public final void afterTextChanged(Editable s) {
        // The Editable passed here is the field's live text. An edit the handler makes to it
        // triggers this watcher again, so the handler must avoid changing the text on every call.
        fragment.onInsulinAmountChanged(s);
      }
    };
    ((TextView) insulinAmountView).addTextChangedListener(insulinAmountWatcher);
    // The insulin add button passes no arguments. The fragment must take the spinner choice and
    // the amount from its fields, or from what the earlier callbacks stored.
    view = Utils.findRequiredView(source, R.id.insulin_button, "field 'mInsulinButton' and method 'onInsulinButtonClick'");
    fragment.mInsulinButton = Utils.castView(view, R.id.insulin_button, "field 'mInsulinButton'", Button.class);
    insulinButtonView = view;
    insulinButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinButtonClick();
      }
    });
    // Bolus insulin mirrors the insulin block: header, box, type spinner, inside box, input
    // layout, amount watcher and add button. The one difference is that no radio group is bound
    // here.
    view = Utils.findRequiredView(source, R.id.bolus_insulin, "field 'mBolusInsulinView' and method 'onInsulinClick'");
    fragment.mBolusInsulinView = view;
    bolusInsulinView = view;
    bolusInsulinView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    fragment.mBolusInsulinBoxView = Utils.findRequiredView(source, R.id.bolus_insulin_box, "field 'mBolusInsulinBoxView'");
    view = Utils.findRequiredView(source, R.id.bolus_insulin_type, "field 'mBolusInsulinSpinner' and method 'onBolusInsulinTypeSelected'");
    fragment.mBolusInsulinSpinner = Utils.castView(view, R.id.bolus_insulin_type, "field 'mBolusInsulinSpinner'", Spinner.class);
    bolusInsulinTypeSpinnerView = view;
    ((AdapterView<?>) bolusInsulinTypeSpinnerView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        fragment.onBolusInsulinTypeSelected(position, id);
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {

      }
    });
    fragment.mBolusInsulinBoxInsideView = Utils.findRequiredView(source, R.id.bolus_insulin_box_inside, "field 'mBolusInsulinBoxInsideView'");
    fragment.mBolusInsulinTextInputLayout = Utils.findRequiredViewAsType(source, R.id.bolus_insulin_input, "field 'mBolusInsulinTextInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.bolus_insulin_amount, "field 'mBolusInsulinAmountInput' and method 'onBolusInsulinAmountChanged'");
    fragment.mBolusInsulinAmountInput = Utils.castView(view, R.id.bolus_insulin_amount, "field 'mBolusInsulinAmountInput'", EditText.class);
    bolusInsulinAmountView = view;
    bolusInsulinAmountWatcher = new TextWatcher() {
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public final void afterTextChanged(Editable s) {
        fragment.onBolusInsulinAmountChanged(s);
      }
    };
    ((TextView) bolusInsulinAmountView).addTextChangedListener(bolusInsulinAmountWatcher);
    view = Utils.findRequiredView(source, R.id.bolus_insulin_button, "field 'mBolusInsulinButton' and method 'onBolusInsulinButtonClick'");
    fragment.mBolusInsulinButton = Utils.castView(view, R.id.bolus_insulin_button, "field 'mBolusInsulinButton'", Button.class);
    bolusInsulinButtonView = view;
    bolusInsulinButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onBolusInsulinButtonClick();
      }
    });
    // The insulin pump section has no spinner and no add button; its only forwarded input is the
    // basal rate amount below.
    view = Utils.findRequiredView(source, R.id.insulin_pump, "field 'mInsulinPumpView' and method 'onInsulinClick'");
    fragment.mInsulinPumpView = view;
    insulinPumpView = view;
    insulinPumpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    fragment.mInsulinPumpBoxView = Utils.findRequiredView(source, R.id.insulin_pump_box, "field 'mInsulinPumpBoxView'");
    // The pump box and the basal rate box are both field-only bindings.
    fragment.mBasalRateBoxView = Utils.findRequiredView(source, R.id.basal_rate_box, "field 'mBasalRateBoxView'");
    fragment.mBasalRateInputLayout = Utils.findRequiredViewAsType(source, R.id.basal_rate_input, "field 'mBasalRateInputLayout'", TextInputLayout.class);
    // Basal rate text changes go to onBasalrateAmountChanged, again with the live Editable, as the
    // insulin and bolus watchers do.
    view = Utils.findRequiredView(source, R.id.basal_rate_amount, "field 'mBasalRateAmountInput' and method 'onBasalrateAmountChanged'");
    fragment.mBasalRateAmountInput = Utils.castView(view, R.id.basal_rate_amount, "field 'mBasalRateAmountInput'", EditText.class);
    basalRateAmountView = view;
    basalRateAmountWatcher = new TextWatcher() {
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public final void afterTextChanged(Editable s) {
        fragment.onBasalrateAmountChanged(s);
      }
    };
    ((TextView) basalRateAmountView).addTextChangedListener(basalRateAmountWatcher);
    // The tablets header also routes to the shared onInsulinClick, with the tablets view as its
    // argument.
    view = Utils.findRequiredView(source, R.id.tablets, "field 'mTabletsView' and method 'onInsulinClick'");
    fragment.mTabletsView = view;
    tabletsView = view;
    tabletsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    fragment.mTabletBoxView = Utils.findRequiredView(source, R.id.tablet_box, "field 'mTabletBoxView'");
    view = Utils.findRequiredView(source, R.id.tablet_type, "field 'mTabletSpinner' and method 'onTabletTypeSelected'");
    fragment.mTabletSpinner = Utils.castView(view, R.id.tablet_type, "field 'mTabletSpinner'", Spinner.class);
    tabletTypeSpinnerView = view;
    ((AdapterView<?>) tabletTypeSpinnerView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        fragment.onTabletTypeSelected(position, id);
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {

      }
    });
    fragment.mTableBoxInsideView = Utils.findRequiredView(source, R.id.tablet_box_inside, "field 'mTableBoxInsideView'");
    fragment.mTabletInputLayout = Utils.findRequiredViewAsType(source, R.id.tablet_input, "field 'mTabletInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.tablet_amount, "field 'mTabletAmountInput' and method 'onTabletAmountChanged'");
    fragment.mTabletAmountInput = Utils.castView(view, R.id.tablet_amount, "field 'mTabletAmountInput'", EditText.class);
    tabletAmountView = view;
    tabletAmountWatcher = new TextWatcher() {
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public final void afterTextChanged(Editable s) {
        // Unlike the insulin, bolus and basal rate watchers, this one passes no Editable.
        // onTabletAmountChanged must read mTabletAmountInput itself, and that field is assigned
        // above, before this watcher is registered.
        fragment.onTabletAmountChanged();
      }
    };
    ((TextView) tabletAmountView).addTextChangedListener(tabletAmountWatcher);
    view = Utils.findRequiredView(source, R.id.tablet_button, "field 'mTabletButton' and method 'onTableButtonClick'");
    fragment.mTabletButton = Utils.castView(view, R.id.tablet_button, "field 'mTabletButton'", Button.class);
    tabletButtonView = view;
    tabletButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onTableButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.carbs, "field 'mCarbsView' and method 'onInsulinClick'");
    fragment.mCarbsView = view;
    carbsView = view;
    carbsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    // Carbs has no type spinner, and the carbs amount gets no watcher, so the fragment reads
    // mCarbsAmountInput whenever it needs the value.
    fragment.mCarbsBoxView = Utils.findRequiredView(source, R.id.carbs_box, "field 'mCarbsBoxView'");
    fragment.mCarbsInputLayout = Utils.findRequiredViewAsType(source, R.id.carbs_input, "field 'mCarbsInputLayout'", TextInputLayout.class);
    fragment.mCarbsAmountInput = Utils.findRequiredViewAsType(source, R.id.carbs_amount, "field 'mCarbsAmountInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.meal, "field 'mMealView' and method 'onInsulinClick'");
    fragment.mMealView = view;
    mealView = view;
    mealView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    fragment.mMealBoxView = Utils.findRequiredView(source, R.id.meal_box, "field 'mMealBoxView'");
    // The meal spinner gets no selection listener, unlike the insulin, bolus, tablet, exercise and
    // keyword spinners, so the fragment must read the meal choice from mMealSpinner.
    fragment.mMealSpinner = Utils.findRequiredViewAsType(source, R.id.meal_type, "field 'mMealSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.exercise, "field 'mExerciseView' and method 'onInsulinClick'");
    fragment.mExerciseView = view;
    exerciseView = view;
    exerciseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    fragment.mExerciseBoxView = Utils.findRequiredView(source, R.id.exercise_box, "field 'mExerciseBoxView'");
    // Exercise type changes are pushed to onExerciseTypeSelected. The exercise amount bound below
    // has no watcher, so the fragment must read it from its field.
    view = Utils.findRequiredView(source, R.id.exercise_type, "field 'mExerciseSpinner' and method 'onExerciseTypeSelected'");
    fragment.mExerciseSpinner = Utils.castView(view, R.id.exercise_type, "field 'mExerciseSpinner'", Spinner.class);
    exerciseTypeSpinnerView = view;
    ((AdapterView<?>) exerciseTypeSpinnerView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        fragment.onExerciseTypeSelected(position, id);
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {

      }
    });
    fragment.mExerciseBoxInsideView = Utils.findRequiredView(source, R.id.exercise_box_inside, "field 'mExerciseBoxInsideView'");
    fragment.mExerciseAmountInput = Utils.findRequiredViewAsType(source, R.id.exercise_amount, "field 'mExerciseAmountInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.keywords, "field 'mKeywordsView' and method 'onInsulinClick'");
    fragment.mKeywordsView = view;
    keywordsView = view;
    keywordsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    fragment.mKeywordBoxView = Utils.findRequiredView(source, R.id.keyword_box, "field 'mKeywordBoxView'");
    // Keyword selections go to onKeyTypeSelected. The keywords section binds a type spinner and an
    // add button, but no amount input and no inside box.
    view = Utils.findRequiredView(source, R.id.keyword_type, "field 'mKeywordSpinner' and method 'onKeyTypeSelected'");
    fragment.mKeywordSpinner = Utils.castView(view, R.id.keyword_type, "field 'mKeywordSpinner'", Spinner.class);
    keywordTypeSpinnerView = view;
    ((AdapterView<?>) keywordTypeSpinnerView).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        fragment.onKeyTypeSelected(position, id);
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {

      }
    });
    view = Utils.findRequiredView(source, R.id.keyword_button, "field 'mKeywordButton' and method 'onKeywordButtonClick'");
    fragment.mKeywordButton = Utils.castView(view, R.id.keyword_button, "field 'mKeywordButton'", Button.class);
    keywordButtonView = view;
    keywordButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onKeywordButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.comment, "field 'mCommentView' and method 'onInsulinClick'");
    fragment.mCommentView = view;
    commentView = view;
    commentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinClick(v);
      }
    });
    // The comment section binds only a box and a text field with no watcher; its header, above,
    // still uses the shared onInsulinClick.
    fragment.mCommentBoxView = Utils.findRequiredView(source, R.id.comment_box, "field 'mCommentBoxView'");
    fragment.mCommentInput = Utils.findRequiredViewAsType(source, R.id.comment_value, "field 'mCommentInput'", EditText.class);
    // From here on, views are bound only for their listeners. No fragment field receives them, so
    // the binding fields are the only references this class keeps to them.
    view = Utils.findRequiredView(source, R.id.glucose_input_info, "method 'onGlucoseInfoClick'");
    glucoseInfoView = view;
    glucoseInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onGlucoseInfoClick();
      }
    });
    // Both insulin-group radio buttons call onInsulinGroupCheckChanged through a click listener,
    // not a RadioGroup checked-change listener. A check made in code, such as RadioGroup.check,
    // therefore does not reach the fragment; only taps do, and they pass through the debouncing
    // too.
    view = Utils.findRequiredView(source, R.id.insulin_group_bolus, "method 'onInsulinGroupCheckChanged'");
    insulinGroupBolusView = view;
    insulinGroupBolusView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinGroupCheckChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.insulin_group_basal, "method 'onInsulinGroupCheckChanged'");
    insulinGroupBasalView = view;
    insulinGroupBasalView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinGroupCheckChanged();
      }
    });
    // Each info icon calls a no-argument handler. Only onInsulinInfoClick is shared, by the
    // insulin and bolus insulin icons, so the fragment receives the same call for either one.
    view = Utils.findRequiredView(source, R.id.insulin_info, "method 'onInsulinInfoClick'");
    insulinInfoView = view;
    insulinInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bolus_insulin_info, "method 'onInsulinInfoClick'");
    bolusInsulinInfoView = view;
    bolusInsulinInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.insulin_pump_info, "method 'onInsulinPumpInfoClick'");
    insulinPumpInfoView = view;
    insulinPumpInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onInsulinPumpInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tablet_info, "method 'onTabletInfoClick'");
    tabletInfoView = view;
    tabletInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onTabletInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.carbs_info, "method 'onCarbsInfoClick'");
    carbsInfoView = view;
    carbsInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onCarbsInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.meal_info, "method 'onMealInfoClick'");
    mealInfoView = view;
    mealInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onMealInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.exercise_info, "method 'onExerciseInfoClick'");
    exerciseInfoView = view;
    exerciseInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onExerciseInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.keyword_info, "method 'onKeywordInfoClick'");
    keywordInfoView = view;
    keywordInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        fragment.onKeywordInfoClick();
      }
    });
  }

  /**
   * Must be called exactly once, after the constructor has completed; a second call throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    // Copied into a local so the field can be cleared right away while the fragment's view fields
    // are still reachable for clearing below.
    DataInputFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the remaining steps marks the binding as used even if a later step
    // throws. A repeated call then fails at the check above instead of running the steps again.
    this.fragment = null;

    // Sets every view field the constructor filled on the fragment to null, so the fragment does
    // not keep views from a discarded layout. Fragment code that touches these fields after unbind
    // must expect null.
    fragment.mTitleTextView = null;
    fragment.mDateEditText = null;
    fragment.mTimeEditText = null;
    fragment.mGlucoseInputLayout = null;
    fragment.mAmountEditText = null;
    fragment.mUnitTextView = null;
    fragment.mButton = null;
    fragment.mOptionalButton = null;
    fragment.mResetButton = null;
    fragment.mCancelButton = null;
    fragment.mInsulinView = null;
    fragment.mInsulinBoxView = null;
    fragment.mInsulinSpinner = null;
    fragment.mInsulinBoxInsideView = null;
    fragment.mInsulinGroup = null;
    fragment.mInsulinTextInputLayout = null;
    fragment.mInsulinAmountInput = null;
    fragment.mInsulinButton = null;
    fragment.mBolusInsulinView = null;
    fragment.mBolusInsulinBoxView = null;
    fragment.mBolusInsulinSpinner = null;
    fragment.mBolusInsulinBoxInsideView = null;
    fragment.mBolusInsulinTextInputLayout = null;
    fragment.mBolusInsulinAmountInput = null;
    fragment.mBolusInsulinButton = null;
    fragment.mInsulinPumpView = null;
    fragment.mInsulinPumpBoxView = null;
    fragment.mBasalRateBoxView = null;
    fragment.mBasalRateInputLayout = null;
    fragment.mBasalRateAmountInput = null;
    fragment.mTabletsView = null;
    fragment.mTabletBoxView = null;
    fragment.mTabletSpinner = null;
    fragment.mTableBoxInsideView = null;
    fragment.mTabletInputLayout = null;
    fragment.mTabletAmountInput = null;
    fragment.mTabletButton = null;
    fragment.mCarbsView = null;
    fragment.mCarbsBoxView = null;
    fragment.mCarbsInputLayout = null;
    fragment.mCarbsAmountInput = null;
    fragment.mMealView = null;
    fragment.mMealBoxView = null;
    fragment.mMealSpinner = null;
    fragment.mExerciseView = null;
    fragment.mExerciseBoxView = null;
    fragment.mExerciseSpinner = null;
    fragment.mExerciseBoxInsideView = null;
    fragment.mExerciseAmountInput = null;
    fragment.mKeywordsView = null;
    fragment.mKeywordBoxView = null;
    fragment.mKeywordSpinner = null;
    fragment.mKeywordButton = null;
    fragment.mCommentView = null;
    fragment.mCommentBoxView = null;
    fragment.mCommentInput = null;

    // Each listener is detached before its reference is dropped. Otherwise the view would keep the
    // anonymous listener, and through it the fragment, reachable for as long as the view lives.
    dateView.setOnClickListener(null);
    dateView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
    optionalButtonView.setOnClickListener(null);
    optionalButtonView = null;
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    insulinView.setOnClickListener(null);
    insulinView = null;
    ((AdapterView<?>) insulinTypeSpinnerView).setOnItemSelectedListener(null);
    // Passing null detaches the selection listener, which holds the fragment; the same step
    // repeats for each spinner that got a listener.
    insulinTypeSpinnerView = null;
    ((TextView) insulinAmountView).removeTextChangedListener(insulinAmountWatcher);
    // The stored watcher has just been removed from its view using the same instance, so both
    // references can now be dropped. The bolus, basal rate and tablet watchers follow the same
    // order.
    insulinAmountWatcher = null;
    insulinAmountView = null;
    insulinButtonView.setOnClickListener(null);
    insulinButtonView = null;
    bolusInsulinView.setOnClickListener(null);
    bolusInsulinView = null;
    ((AdapterView<?>) bolusInsulinTypeSpinnerView).setOnItemSelectedListener(null);
    bolusInsulinTypeSpinnerView = null;
    ((TextView) bolusInsulinAmountView).removeTextChangedListener(bolusInsulinAmountWatcher);
    bolusInsulinAmountWatcher = null;
    bolusInsulinAmountView = null;
    bolusInsulinButtonView.setOnClickListener(null);
    bolusInsulinButtonView = null;
    insulinPumpView.setOnClickListener(null);
    insulinPumpView = null;
    ((TextView) basalRateAmountView).removeTextChangedListener(basalRateAmountWatcher);
    basalRateAmountWatcher = null;
    basalRateAmountView = null;
    tabletsView.setOnClickListener(null);
    tabletsView = null;
    ((AdapterView<?>) tabletTypeSpinnerView).setOnItemSelectedListener(null);
    tabletTypeSpinnerView = null;
    ((TextView) tabletAmountView).removeTextChangedListener(tabletAmountWatcher);
    tabletAmountWatcher = null;
    tabletAmountView = null;
    tabletButtonView.setOnClickListener(null);
    tabletButtonView = null;
    carbsView.setOnClickListener(null);
    carbsView = null;
    mealView.setOnClickListener(null);
    mealView = null;
    exerciseView.setOnClickListener(null);
    exerciseView = null;
    ((AdapterView<?>) exerciseTypeSpinnerView).setOnItemSelectedListener(null);
    exerciseTypeSpinnerView = null;
    keywordsView.setOnClickListener(null);
    keywordsView = null;
    ((AdapterView<?>) keywordTypeSpinnerView).setOnItemSelectedListener(null);
    keywordTypeSpinnerView = null;
    keywordButtonView.setOnClickListener(null);
    keywordButtonView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    // The listener-only views from the end of the constructor are released last, in the order they
    // were bound.
    glucoseInfoView.setOnClickListener(null);
    glucoseInfoView = null;
    insulinGroupBolusView.setOnClickListener(null);
    insulinGroupBolusView = null;
    insulinGroupBasalView.setOnClickListener(null);
    insulinGroupBasalView = null;
    insulinInfoView.setOnClickListener(null);
    insulinInfoView = null;
    bolusInsulinInfoView.setOnClickListener(null);
    bolusInsulinInfoView = null;
    insulinPumpInfoView.setOnClickListener(null);
    insulinPumpInfoView = null;
    tabletInfoView.setOnClickListener(null);
    tabletInfoView = null;
    carbsInfoView.setOnClickListener(null);
    carbsInfoView = null;
    mealInfoView.setOnClickListener(null);
    mealInfoView = null;
    exerciseInfoView.setOnClickListener(null);
    exerciseInfoView = null;
    keywordInfoView.setOnClickListener(null);
    keywordInfoView = null;
  }
}
