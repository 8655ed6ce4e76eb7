/*
 * The header of a day's table. After inflation it looks up its child views by id, and the setters
 * then fill in the day title, the unit labels for glucose and carbs, and one header cell per
 * column. setDay stores the DateTime as the day view's tag, and DayClickListener reads that tag on
 * tap to open DataInputActivity for that day. The column row, scroll view and empty row stay
 * public so other code can reach them directly.
 */
package de.tk.apps.android.diabetestagebuch.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.ui.DataInputActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TableHeadView extends LinearLayout {
    private TextView dayView;
    public ViewGroup columnRow;
    public ObservableHorizontalScrollView scrollView;
    private ViewGroup columns;
    private TextView glucoseView;
    private TextView carbsView;
    public ViewGroup emptyRow;

    public TableHeadView(Context context) {
        super(context);
    }

    public TableHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every lookup here must finish before any setter runs, since the setters use these fields
     * without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dayView = findViewById(R.id.day);
        // A tap on the day opens the data input for that day (see setDay).
        dayView.setOnClickListener(new DayClickListener(this));

        columnRow = findViewById(R.id.column_row);
        scrollView = findViewById(R.id.scroll_view);
        columns = findViewById(R.id.columns);

        glucoseView = findViewById(R.id.glucose);
        carbsView = findViewById(R.id.carbs);

        emptyRow = findViewById(R.id.empty_row);

        final TextView timeLabel = findViewById(R.id.time);
        timeLabel.setText(R.string.label_time);
    }

    public void setDay(DateTime day) {
        // The pattern gives the full weekday name in the default locale, then the day, month and
        // year without zero padding.
        dayView.setText(DateTimeFormat.forPattern("EEEE, d.M.yyyy").print(day));
        // DayClickListener reads this tag. If a tap comes before setDay, the tag is null and
        // getMillis() throws.
        dayView.setTag(day);
    }

    public void setGlucose(boolean inMmol) {
        glucoseView.setText(inMmol ? R.string.label_glucose_mmol : R.string.label_glucose_mg);
    }

    public void setCarbs(boolean inCarbUnits) {
        carbsView.setText(inCarbUnits ? R.string.label_carbs_cu : R.string.label_carbs_bu);
    }

    /**
     * Adds a cell to this head view.
     * @param header Label for this cell.
     */
    public final void addCell(LayoutInflater inflater, String header) {
        // The columns group is passed only for layout parameters, and attachToRoot is false. That
        // is why the cell is added by hand below.
        final TextView cell = (TextView) inflater.inflate(R.layout.table_head_cell, columns, false);

        // Both a null header and an empty header fall back to the nomen_nominandum string.
        if (!TextUtils.isEmpty(header)) {
            cell.setText(header);
        } else {
            cell.setText(R.string.nomen_nominandum);
        }

        columns.addView(cell);

    }

    /**
     * Static, so it keeps only the head view it is given, and uses it to reach a Context.
     */
    private static final class DayClickListener implements View.OnClickListener {
        final TableHeadView headView;

        DayClickListener(TableHeadView headView) {
            this.headView = headView;
        }

        /**
         * The clicked view's tag must hold a DateTime, or the cast throws.
         */
        @Override
        public final void onClick(View view) {
            final Intent intent = new Intent(headView.getContext(), DataInputActivity.class);
            intent.setAction("de.tk.apps.android.diabetestagebuch.action.CREATE");

            // The day goes along as epoch milliseconds under the DATE extra.
            intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DATE", ((DateTime) view.getTag()).getMillis());
            // The DETACHED_MODE extra is always set to true for launches from the header.
            intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);

            headView.getContext().startActivity(intent);
        }
    }
}
