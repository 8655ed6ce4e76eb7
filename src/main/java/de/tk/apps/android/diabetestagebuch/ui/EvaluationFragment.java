/*
 * Builds a scrollable column of per-day tables from the measurements and user data kept in app
 * preferences, one head view and one table view per day. A rotating refresh animation drives
 * reloading: its start posts a RefreshRequestEvent, its repeats stop once refreshPending is
 * cleared, and its end rebuilds the tables. A tap on an entry either opens it for editing or, in
 * selection mode, toggles its id in selectedItems and recolors every tagged view. A tap on the
 * overlay posts the deletion of the selection. All horizontal scroll views share one offset, so
 * the columns stay aligned across days.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.event.RefreshRequestEvent;
import de.tk.apps.android.diabetestagebuch.events.DeleteGlucoseMeasurementDataEvent;
import de.tk.apps.android.diabetestagebuch.network.dto.GlucoseMeasurementDataDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinPenTypeDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.InsulinTabletTypeDTO;
import de.tk.apps.android.diabetestagebuch.network.dto.UserDataDTO;
import de.tk.apps.android.diabetestagebuch.ui.view.ObservableHorizontalScrollView;
import de.tk.apps.android.diabetestagebuch.ui.view.ObservableScrollView;
import de.tk.apps.android.diabetestagebuch.ui.view.TableHeadView;
import de.tk.apps.android.diabetestagebuch.ui.view.TableRowView;
import de.tk.apps.android.diabetestagebuch.ui.view.TableView;
import de.tk.apps.android.diabetestagebuch.util.AppPreferences;
import de.tk.apps.android.diabetestagebuch.util.DateFormats;
import de.tk.apps.android.diabetestagebuch.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * The stored measurements as one table per day, newest first, in the user's units.
 * EvaluationActivity writes the load flags and the delete mode fields directly.
 */
public class EvaluationFragment extends Fragment implements Animation.AnimationListener, View.OnClickListener,
        ObservableHorizontalScrollView.ScrollCallbacks {

    /**
     * Bound by ButterKnife in onCreateView and also kept as contentView.
     */
    @BindView(R.id.scroll_view)
    ObservableScrollView mObservableScrollView;

    /**
     * Reset to false at each refresh start, before the request is posted.
     */
    boolean userDataLoaded;
    boolean measurementsLoaded;
    /**
     * Set from the start of a refresh until both loads have arrived or an error has ended it.
     */
    boolean refreshPending;
    /**
     * The view that runs refreshAnimation; onAnimationRepeat clears its animation to stop the
     * spin.
     */
    View refreshView;
    /**
     * Loaded in onActivityCreated with this fragment as its listener, so start, repeat and end all
     * arrive here.
     */
    Animation refreshAnimation;
    /**
     * Delete mode: taps select entries instead of opening them.
     */
    boolean selectionMode;
    /**
     * The time label and the row of each entry, both tagged with the entry's id.
     */
    final ArrayList<View> textViews = new ArrayList<>();
    /**
     * Ids chosen for deletion, stored in the same string form as the view tags. onClick toggles
     * each id, so it appears at most once.
     */
    final ArrayList<String> selectedItems = new ArrayList<>();
    View contentView;
    /**
     * Found in onCreateView; a tap on it posts the deletion of the selection.
     */
    View overlayView;

    /**
     * Parent of all head and table views, cleared and refilled by refresh.
     */
    private ViewGroup tables;
    /**
     * Every horizontal scroll view of the current tables, each tagged with its index so onScrolled
     * can skip the one that moved.
     */
    private final ArrayList<ObservableHorizontalScrollView> scrollViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation, container, false);
        ButterKnife.bind(this, view);
        contentView = mObservableScrollView;
        tables = view.findViewById(R.id.tables);
        overlayView = view.findViewById(R.id.overlay);
        overlayView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        refreshAnimation.setAnimationListener(this);
        // Builds the tables at once from stored data, before any refresh request is made.
        refresh();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // An animation that restarts while a refresh is pending posts no second request.
        if (!refreshPending) {
            refreshPending = true;
            userDataLoaded = false;
            measurementsLoaded = false;
            // The flags are reset before posting, so a reply that Otto delivers during post is not
            // overwritten afterwards.
            Application.getInstance().getBus().post(new RefreshRequestEvent());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // While the loads are pending the spin goes on; after refreshPending is cleared, the next
        // repeat stops it.
        if (!refreshPending) {
            refreshView.clearAnimation();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Rebuilds from preferences when the spin ends, so the tables show what the refresh
        // stored.
        refresh();
    }

    @Override
    public void onClick(View view) {
        // The overlay posts a copy of the selection, so later toggles leave the posted list
        // unchanged.
        if (view == overlayView) {
            // confirms the delete of the selected entries
            Application.getInstance().getBus().post(new DeleteGlucoseMeasurementDataEvent(new ArrayList<>(selectedItems)));
        } else if (selectionMode) {
            // remove returns false when the id was not selected, so taps on id "12" give [12],
            // then [].
            if (!selectedItems.remove(view.getTag())) {
                selectedItems.add((String) view.getTag());
            }
            // The label and the row of an entry both carry its id, so recoloring every tagged view
            // marks both. Rows are ViewGroups, and labels are TextViews.
            for (View textView : textViews) {
                if (textView instanceof TextView) {
                    applyTextStyle((TextView) textView);
                } else {
                    applyGroupStyle((ViewGroup) textView);
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), DataInputActivity.class);
            intent.setAction("de.tk.apps.android.diabetestagebuch.action.EDIT");
            // The tag holds the id as decimal text, so parseLong turns "42" back into 42 for the
            // edit screen.
            intent.putExtra("de.tk.apps.android.diabetestagebuchextra.ID", Long.parseLong((String) view.getTag()));
            intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
            startActivity(intent);
        }
    }

    @Override
    public void onScrolled(String tag, int newScrollX) {
        // keeps the columns of all days in line
        for (ObservableHorizontalScrollView scrollView : scrollViews) {
            // The view that moved is skipped, and the rest follow its horizontal offset with the
            // vertical position fixed at 0.
            if (!tag.equals(scrollView.getTag())) {
                scrollView.scrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * Both style methods use the same color rule and differ only in the view type they accept.
     */
    final void applyTextStyle(TextView textView) {
        textView.setBackgroundColor(getSelectionColor(textView));
    }

    final void applyGroupStyle(ViewGroup viewGroup) {
        viewGroup.setBackgroundColor(getSelectionColor(viewGroup));
    }

    /**
     * Rebuilds the tables from the stored measurements and user data.
     */
    final void refresh() {
        // User data is read once here and passed to each addDay for its unit choices.
        UserDataDTO userData = AppPreferences.getUserData(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Views, tags and scroll views are all dropped first, so a rebuild keeps no old entries or
        // callbacks.
        tables.removeAllViews();
        textViews.clear();
        scrollViews.clear();
        ArrayList<GlucoseMeasurementDataDTO> measurements = AppPreferences.getGlucoseMeasurements(getActivity());
        // Sorting before grouping fixes both the order of the days, since LinkedHashMap keeps
        // insertion order, and the order of entries within each day.
        Collections.sort(measurements);
        LinkedHashMap<DateTime, ArrayList<GlucoseMeasurementDataDTO>> days = new LinkedHashMap<>();
        for (GlucoseMeasurementDataDTO item : measurements) {
            // Each measurement is keyed by local midnight in the default time zone, so entries at
            // 23:59 and 00:01 of the next day land in different tables.
            DateTime day = new DateTime(item.getMeasurementTime()).withTimeAtStartOfDay();
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<GlucoseMeasurementDataDTO>());
            }
            days.get(day).add(item);
        }
        // without any entry, today's head says so
        if (days.isEmpty()) {
            days.put(new DateTime().withTimeAtStartOfDay(), new ArrayList<GlucoseMeasurementDataDTO>());
        }
        for (Map.Entry<DateTime, ArrayList<GlucoseMeasurementDataDTO>> day : days.entrySet()) {
            addDay(inflater, userData, day.getKey(), day.getValue());
        }
    }

    private void addDay(LayoutInflater inflater, UserDataDTO userData, DateTime day,
                        ArrayList<GlucoseMeasurementDataDTO> items) {
        // The unit flags choose both the head labels and which measurement field each row shows.
        boolean inMmol = userData.isMmolPerLiterAsDefault();
        boolean inCarbUnits = userData.isUsesCarbUnit();
        TableHeadView head = (TableHeadView) inflater.inflate(R.layout.table_head, tables, false);
        head.setDay(day);
        head.setGlucose(inMmol);
        head.setCarbs(inCarbUnits);
        // A day with no entries shows only the placeholder row.
        if (items.isEmpty()) {
            head.columnRow.setVisibility(View.GONE);
            head.emptyRow.setVisibility(View.VISIBLE);
        }
        // a column for each insulin and tablet named on this day
        LinkedHashSet<String> names = new LinkedHashSet<>();
        // LinkedHashSet keeps first-seen order and drops repeats, so a pen used twice in a day
        // gets one column.
        for (GlucoseMeasurementDataDTO item : items) {
            names.addAll(getDoses(item).keySet());
        }
        for (String name : names) {
            head.addCell(inflater, name);
        }
        TableView table = (TableView) inflater.inflate(R.layout.table, tables, false);
        for (GlucoseMeasurementDataDTO item : items) {
            TextView label = (TextView) inflater.inflate(R.layout.table_cell, table.labels, false);
            label.setText(DateFormats.formatTime(item.getMeasurementTime()));
            TableRowView row = (TableRowView) inflater.inflate(R.layout.table_row, table.body, false);
            if (inMmol) {
                row.setGlucoseInMmol(item.getGlucoseConcentrationInMmolPerL());
            } else {
                row.setGlucoseInMg(item.getGlucoseConcentrationInMgPerDl());
            }
            row.setCarbs(inCarbUnits ? item.getCarbohydrateInCarbUnit() : item.getCarbohydrateInBreadUnit());
            Map<String, Float> doses = getDoses(item);
            // Looping over the day's names rather than the entry's doses keeps each value in its
            // column. For example, names [A, B] with doses {B=2.0} give an empty cell, then a cell
            // for B.
            for (String name : names) {
                if (doses.containsKey(name)) {
                    row.addCell(inflater, ViewUtils.formatOneDecimal(doses.get(name)));
                } else {
                    row.addEmptyCell(inflater);
                }
            }
            for (View view : new View[]{label, row}) {
                // Label and row share the id tag, which onClick and getSelectionColor use to find
                // the entry.
                view.setTag(String.valueOf(item.getId()));
                view.setOnClickListener(this);
                textViews.add(view);
            }
            // Colored at creation, so a rebuild during selection mode keeps the marks.
            applyTextStyle(label);
            applyGroupStyle(row);
            table.labels.addView(label);
            table.body.addView(row);
        }
        for (ObservableHorizontalScrollView scrollView : new ObservableHorizontalScrollView[]{head.scrollView, table.scrollView}) {
            // Tags are the running index as text, for example 0 and 1 for the first day and 2 and
            // 3 for the second, so each tag is unique.
            scrollView.setTag(String.valueOf(scrollViews.size()));
            scrollView.setCallbacks(this);
            scrollViews.add(scrollView);
        }
        tables.addView(head);
        tables.addView(table);
    }

    /**
     * Pen names go in before tablet names. A tablet with the same name as a pen overwrites that
     * amount but keeps the pen's position.
     */
    private static Map<String, Float> getDoses(GlucoseMeasurementDataDTO item) {
        LinkedHashMap<String, Float> doses = new LinkedHashMap<>();
        // Null lists are skipped, so an entry with neither pens nor tablets yields an empty map.
        if (item.getInsulinPenTypes() != null) {
            for (InsulinPenTypeDTO pen : item.getInsulinPenTypes()) {
                doses.put(pen.getName(), pen.getInsulinAmount());
            }
        }
        if (item.getInsulinTabletTypes() != null) {
            for (InsulinTabletTypeDTO tablet : item.getInsulinTabletTypes()) {
                doses.put(tablet.getName(), tablet.getInsulinAmount());
            }
        }
        return doses;
    }

    /**
     * In delete mode the entries show whether they are selected; otherwise they are plain.
     */
    private int getSelectionColor(View view) {
        if (!selectionMode) {
            return Color.TRANSPARENT;
        }
        // The contains check works because the tags and selectedItems hold the same string form of
        // the id.
        return ContextCompat.getColor(getActivity(),
                selectedItems.contains(view.getTag()) ? R.color.evaluation_selected : R.color.evaluation_selectable);
    }
}
