/*
 * Binds the views of a DashboardFragment layout to the fragment's fields and wires click handlers
 * to its methods. The constructor does every lookup against source, and unbind reverses them. Each
 * required lookup passes a description naming the field and method, which Utils uses in the error
 * it raises when the id is absent. The click targets are kept in fields so unbind can detach their
 * listeners, and unbind may run only once.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.androidplot.xy.XYPlot;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.ui.view.CustomImageButton;

public class DashboardFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private DashboardFragment target;

    /**
     * Seven views that carry click listeners; infoClickView has no matching fragment field and is
     * kept only so its listener can be removed.
     */
    private View dateClickView, timeClickView, buttonView, prevClickView, nextClickView, refreshClickView, infoClickView;

    public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        // One lookup serves both the field and the click handler; castView then checks the view's
        // type against EditText.
        View view = Utils.findRequiredView(source, R.id.glucose_input_date, "field 'mDateEditText' and method 'onDateClick'");
        target.mDateEditText = Utils.castView(view, R.id.glucose_input_date, "field 'mDateEditText'", EditText.class);

        this.dateClickView = view;
        // The debouncing listener forwards a click to doClick and collapses rapid repeat clicks
        // into one call on the fragment.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onDateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.glucose_input_time, "field 'mTimeEditText' and method 'onTimeClick'");
        target.mTimeEditText = Utils.castView(view, R.id.glucose_input_time, "field 'mTimeEditText'", EditText.class);
        this.timeClickView = view;
        
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onTimeClick();
            }
        });
        
        // Plain lookups with no click handler attached.
        target.mGlucoseInputLayout = Utils.findRequiredViewAsType(source, R.id.glucose_input_layout, "field 'mGlucoseInputLayout'", TextInputLayout.class);
        target.mAmountEditText = Utils.findRequiredViewAsType(source, R.id.glucose_input_amount, "field 'mAmountEditText'", EditText.class);
        
        target.mUnitTextView = Utils.findRequiredViewAsType(source, R.id.glucose_input_unit, "field 'mUnitTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
        
        target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
        this.buttonView = view;
        
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onButtonClick();
            }
        });
        
        // The prev and next buttons are bound as CustomImageButton, so the layout must use that
        // view type for these ids.
        target.mGlucoseHistoryDateTextView = Utils.findRequiredViewAsType(source, R.id.glucose_history_date, "field 'mGlucoseHistoryDateTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.glucose_history_prev, "field 'mGlucoseHistoryDatePrevButton' and method 'onPrevClick'");
        
        target.mGlucoseHistoryDatePrevButton = Utils.castView(view, R.id.glucose_history_prev, "field 'mGlucoseHistoryDatePrevButton'", CustomImageButton.class);
        this.prevClickView = view;
        
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onPrevClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.glucose_history_next, "field 'mGlucoseHistoryDateNextButton' and method 'onNextClick'");
        target.mGlucoseHistoryDateNextButton = Utils.castView(view, R.id.glucose_history_next, "field 'mGlucoseHistoryDateNextButton'", CustomImageButton.class);
        this.nextClickView = view;
        
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onNextClick();
            }
        });
        
        view = Utils.findRequiredView(source, R.id.refresh, "field 'mRefreshButton' and method 'onRefreshClick'");
        
        target.mRefreshButton = Utils.castView(view, R.id.refresh, "field 'mRefreshButton'", CustomImageButton.class);
        this.refreshClickView = view;
        
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onRefreshClick();
            }
        });

        target.mRefreshIcon = Utils.findRequiredViewAsType(source, R.id.refresh_icon, "field 'mRefreshIcon'", ImageView.class);
        target.mPlot = Utils.findRequiredViewAsType(source, R.id.plot, "field 'mPlot'", XYPlot.class);
        // Bound only for its click handler; the fragment keeps no field for this view.
        view = Utils.findRequiredView(source, R.id.glucose_input_info, "method 'onInfoClick'");
        this.infoClickView = view;
        
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onInfoClick();
            }
        });
        
    }

    @Override
    public void unbind() {
        DashboardFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the view hierarchy being torn
        // down.
        target.mScrollView = null;
        target.mDateEditText = null;
        target.mTimeEditText = null;
        target.mGlucoseInputLayout = null;
        target.mAmountEditText = null;
        target.mUnitTextView = null;
        target.mButton = null;
        target.mGlucoseHistoryDateTextView = null;
        target.mGlucoseHistoryDatePrevButton = null;
        target.mGlucoseHistoryDateNextButton = null;
        target.mRefreshButton = null;
        target.mRefreshIcon = null;
        target.mPlot = null;

        // The anonymous listeners capture target, so detaching them stops the views from keeping
        // the fragment reachable.
        dateClickView.setOnClickListener(null);
        timeClickView.setOnClickListener(null);
        buttonView.setOnClickListener(null);
        prevClickView.setOnClickListener(null);
        nextClickView.setOnClickListener(null);
        refreshClickView.setOnClickListener(null);
        infoClickView.setOnClickListener(null);
    }
}
