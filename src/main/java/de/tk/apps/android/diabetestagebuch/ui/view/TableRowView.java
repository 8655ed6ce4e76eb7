/*
 * One row of the table. Glucose and carbs values go into two fixed text views found after
 * inflation, and each further value becomes a cell appended to the row itself. A null value shows
 * the empty_cell placeholder, never blank text.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

public class TableRowView extends LinearLayout {
    private TextView glucoseView;
    private TextView carbsView;

    public TableRowView(Context context) {
        super(context);
    }

    public TableRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The setters below depend on these lookups, so inflation must be complete before they are
     * called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        glucoseView = findViewById(R.id.glucose);
        carbsView = findViewById(R.id.carbs);
    }

    /**
     * A non-null value is formatted with ViewUtils.formatOneDecimal; null shows empty_cell.
     */
    public void setGlucoseInMmol(Float mmol) {
        if (mmol != null) {
            glucoseView.setText(ViewUtils.formatOneDecimal(mmol));
        } else {
            glucoseView.setText(R.string.empty_cell);
        }
    }

    /**
     * Uses ViewUtils.formatWholeNumber, unlike the mmol setter, so mg/dl values show no decimal
     * part.
     */
    public void setGlucoseInMg(Float mg) {
        if (mg != null) {
            glucoseView.setText(ViewUtils.formatWholeNumber(mg));
        } else {
            glucoseView.setText(R.string.empty_cell);
        }
    }

    /**
     * A null value shows the same empty_cell placeholder as missing glucose.
     */
    public void setCarbs(Float carbs) {
        if (carbs != null) {
            carbsView.setText(ViewUtils.formatOneDecimal(carbs));
        } else {
            carbsView.setText(R.string.empty_cell);
        }
    }

    /**
     * Adds a cell to this row view.
     * @param value value of the cell
     */
    public final void addCell(LayoutInflater inflater, String value) {
        // Inflated against this row for layout parameters only, then appended after the existing
        // children, so cells follow the glucose and carbs views in call order.
        final TextView cell = (TextView) inflater.inflate(R.layout.table_cell, this, false);
        cell.setText(value);

        this.addView(cell);
    }

    /**
     * Adds an empty cell to this row view.
     */
    public final void addEmptyCell(LayoutInflater inflater) {
        // Same inflation as addCell, but the text is the empty_cell string resource instead of a
        // value.
        final TextView cell = (TextView) inflater.inflate(R.layout.table_cell, this, false);
        cell.setText(R.string.empty_cell);

        this.addView(cell);
    }
}
