/*
 * Tests the meter list and its detail screen. The list is opened, its adapter counted and an item
 * clicked, and the intent that click started opens the details, where name, image, texts and the
 * collapsible specifications are checked. The second test covers the link button, shown for one
 * meter and hidden for another, and the toast when no activity can take the link.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.tk.apps.android.diabetestagebuch.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlucometerTest extends AppTestBase {

    static GlucometerDetailActivity details(String id) {
        // Details are chosen by the string extra item_id.
        return open(GlucometerDetailActivity.class, new Intent(app(), GlucometerDetailActivity.class).putExtra("item_id", id));
    }

    static void click(GlucometerDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // ends the click's debounce
    }

    static String text(GlucometerDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheMetersAndPickingOneOpensItsDetails() {
        signIn("anna", false);
        ListView list = (ListView) open(GlucometerListActivity.class, null).findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());  // the subhead and three meters
        assertEquals("Roche Accu-Chek Aviva Connect", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        // Position 1 is the first meter, right after the subhead at 0.
        list.performItemClick(list.getChildAt(1), 1, 1);

        GlucometerDetailActivity activity = open(GlucometerDetailActivity.class, started());
        assertEquals("Beurer GL 50 evo", text(activity, R.id.name));
        // The image is checked by the drawable resource it was created from.
        assertEquals(R.drawable.gl_50_evo, shadowOf(((ImageView) activity.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertTrue(text(activity, R.id.detail_facts).startsWith("Leicht ablesbares Klartext-Display"));
        assertTrue(text(activity, R.id.specifications).contains("Übertragungsform:\nBluetooth, USB, NFC"));
        View specs = activity.findViewById(R.id.specifications);
        // The specifications start hidden, and each toggle click flips their visibility.
        assertEquals(View.GONE, specs.getVisibility());
        click(activity, R.id.specifications_toggle);
        assertEquals(View.VISIBLE, specs.getVisibility());
        click(activity, R.id.specifications_toggle);
        assertEquals(View.GONE, specs.getVisibility());
    }

    @Test
    public void linkButtonOnlyWithAUrlAndAToastWithoutBrowser() {
        // Meter "2" gets no button, meter "3" does.
        assertEquals(View.GONE, details("2").findViewById(R.id.button).getVisibility());
        GlucometerDetailActivity activity = details("3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        click(activity, R.id.button);
        // With no activity to take the link, the click shows the no-browser toast and starts
        // nothing.
        assertEquals(app().getString(R.string.no_browser_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
