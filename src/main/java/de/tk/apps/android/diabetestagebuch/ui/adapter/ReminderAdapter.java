/*
 * Binds reminders to rows of the reminder_item layout, each showing a formatted time of day, the
 * list of active weekdays and the reminder label. Rows are recycled through a view holder kept in
 * the row's tag. Each getView call rebuilds all three texts from the reminder at that position.
 */
package de.tk.apps.android.diabetestagebuch.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public final class ReminderAdapter extends ArrayAdapter<Reminder> {
    /**
     * Public, and the same list passed to the superclass, so other code reaching this field sees
     * the adapter's rows.
     */
    public ArrayList<Reminder> reminders;
    private Context context;
    private LayoutInflater inflater;

    private int layoutResId;

    public ReminderAdapter(Context context, ArrayList<Reminder> reminders) {
        super(context, R.layout.reminder_item, reminders);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.reminder_item;

        this.reminders = reminders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReminderViewHolder viewHolder;

        // Views are looked up once per inflated row, and recycled rows reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ReminderViewHolder();

            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder.timeView = convertView.findViewById(R.id.time);
            viewHolder.daysView = convertView.findViewById(R.id.days_of_week);
            viewHolder.messageView = convertView.findViewById(R.id.message);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReminderViewHolder) convertView.getTag();
        }

        Reminder reminder = getItem(position);
        int hourOfDay = reminder.minute;
        int minute = reminder.interval;

        // The reminder's minute field holds the hour of day and its interval field the minute.
        DateTime dateTime = new DateTime().withTime(hourOfDay, minute, 0, 0);
        // withTime keeps today's date and needs hour 0–23 and minute 0–59, otherwise Joda-Time
        // throws; for example minute 7 and interval 30 give 7:30 today, which
        // DateFormats.formatTime turns into text.
        viewHolder.timeView.setText(DateFormats.formatTime(dateTime));

        // weekdays
        String dayOfWeek = null;
        // Only entries set to true add a day, and names are joined in the map's iteration order
        // with ", "; for example, Monday and Friday set give the monday string, a comma and a
        // space, then the friday string.
        for (Map.Entry<Integer, Boolean> entry : reminder.weekdays.entrySet()) {
            if (entry.getValue()) {
                int daysResId;
                switch (entry.getKey()) {
                    case DateTimeConstants.MONDAY:
                        daysResId = R.string.monday;
                        break;
                    case DateTimeConstants.TUESDAY:
                        daysResId = R.string.tuesday;
                        break;
                    case DateTimeConstants.WEDNESDAY:
                        daysResId = R.string.wednesday;
                        break;
                    case DateTimeConstants.THURSDAY:
                        daysResId = R.string.thursday;
                        break;
                    case DateTimeConstants.FRIDAY:
                        daysResId = R.string.friday;
                        break;
                    case DateTimeConstants.SATURDAY:
                        daysResId = R.string.saturday;
                        break;
                    // Any key outside Monday to Saturday, not only SUNDAY, falls through to the
                    // Sunday string.
                    default:
                        daysResId = R.string.sunday;
                        break;
                }
                String dayOfWeekValue = context.getString(daysResId);
                if (TextUtils.isEmpty(dayOfWeek)) {
                    dayOfWeek = dayOfWeekValue;
                } else {
                    dayOfWeek += ", " + dayOfWeekValue;
                }
            }
        }
        // With no true entry, dayOfWeek is still null here and is passed as is.
        viewHolder.daysView.setText(dayOfWeek);

        viewHolder.messageView.setText(reminder.label);

        return convertView;
    }

    final private static class ReminderViewHolder {
        private TextView timeView;
        private TextView daysView;
        private TextView messageView;
    }
}
