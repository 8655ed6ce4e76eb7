/*
 * Shows the saved reminders sorted, reloading them from preferences each time the fragment
 * resumes, and opens the detail screen from either the floating button or a tapped row. Views are
 * bound in onCreateView, the adapter is created in onActivityCreated, and onResume refills it.
 * reloadReminders needs both the adapter and mEmptyView to be set, so it must not run before those
 * two steps.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.model.Reminder;
import de.tk.apps.android.diabetestagebuch.ui.adapter.ReminderAdapter;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;

public class ReminderFragment extends Fragment {
    private ReminderAdapter adapter;
    @BindView(R.id.empty)
    View mEmptyView;
    @BindView(R.id.list)
    ListView mListView;
    /**
     * Passed to the adapter in onActivityCreated; reloadReminders reads this list's emptiness
     * after refilling the adapter.
     */
    private final ArrayList<Reminder> reminders = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_reminder, container, false);
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adapter = new ReminderAdapter(getActivity(), this.reminders);
        this.mListView.setAdapter(this.adapter);
    }

    public void onResume() {
        super.onResume();
        reloadReminders();
    }

    @OnClick(R.id.fab)
    void onFabClick() {
        // Started without the ID extra, unlike onItemClick.
        startActivity(new Intent(getActivity(), ReminderDetailsActivity.class));
    }

    @OnItemClick(R.id.list)
    void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The extra carries the tapped reminder's hour field, taken from the adapter's reminders
        // list at position i. The detail screen therefore receives an hour, not a row index.
        int reminderId = this.adapter.reminders.get(i).hour;
        Intent intent = new Intent(getActivity(), ReminderDetailsActivity.class);
        intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.ID", reminderId);
        startActivity(intent);
    }

    public final void reloadReminders() {
        ArrayList reminders = AppPreferences.getReminders(getActivity());
        // Sorted by Reminder's natural ordering before display.
        Collections.sort(reminders);
        // Clearing before addAll replaces the contents; without it, every resume would append
        // another copy of all reminders.
        this.adapter.clear();
        this.adapter.addAll(reminders);
        this.mEmptyView.setVisibility(this.reminders.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
