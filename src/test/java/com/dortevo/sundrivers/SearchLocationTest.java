/*
 * Robolectric tests of the place search screen, with the Geocoder shadowed by PlacesGeocoder.
 * setUp prepares the stub backend, registers the seed customer and starts the location service,
 * and open() builds the screen in a Mode ("Drop" or "Pickup") and waits until its service list and
 * saved addresses have loaded. Helpers type into the search box and wait for matching suggestions,
 * lay out saved-address rows so they can be clicked, and read the result extras. The tests cover
 * suggestions, the position returned on a choice, the served-city check for pickups, and adding or
 * deleting saved addresses.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevo.sundrivers.Activities.SaveAddressActivity;
import com.dortevo.sundrivers.Activities.SearchLocationActivity;
import com.dortevo.sundrivers.Model.PlaceAutoComplete;
import com.dortevo.sundrivers.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class SearchLocationTest {

    private StubBackend backend;
    /**
     * Static so a test can pause and resume the screen that open() built last; each call to open()
     * replaces it.
     */
    private static ActivityController<SearchLocationActivity> controller;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        AppHost.registerSeedCustomer();
        AppHost.startLocationService();
    }

    static SearchLocationActivity open(String mode) {
        Intent intent = new Intent(AppHost.context(), SearchLocationActivity.class).putExtra("Mode", mode);
        controller = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup();
        SearchLocationActivity screen = controller.get();
        // Waits for the private servicesList field, read by reflection, and for at least one saved
        // address, so open() only returns once the customer has saved addresses.
        AppHost.idleUntil(() -> ReflectionHelpers.getField(screen, "servicesList") != null && savedRows(screen) > 0);
        return screen;
    }

    /** Types into the search box and returns the suggestion list once it holds rows. */
    static ListView search(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.recyclerView);
        ((EditText) screen.findViewById(R.id.search_dropup)).setText(text);
        // Waits until the first row matches the typed text, not just until rows exist, so rows
        // from an earlier search are not mistaken for new ones; only the description is
        // lower-cased, so text must be lower case.
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((PlaceAutoComplete) list.getAdapter().getItem(0)).getPlaceDesc().toLowerCase().contains(text));
        return list;
    }

    static View row(ListView list, int position) {
        // Gets the row view straight from the adapter instead of the list's children.
        return list.getAdapter().getView(position, null, list);
    }

    static int savedRows(Activity screen) {
        RecyclerView saved = screen.findViewById(R.id.saveAddressRecyclerView);
        return saved.getAdapter() == null ? 0 : saved.getAdapter().getItemCount();
    }

    static View savedRow(Activity screen, int position) {
        RecyclerView saved = screen.findViewById(R.id.saveAddressRecyclerView);
        // A RecyclerView creates child views only when it is laid out, so measure and layout run
        // on a 1080-wide area up to 1920 tall before getChildAt indexes the rows.
        saved.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        saved.layout(0, 0, 1080, 1920);
        return saved.getChildAt(position);
    }

    static double extra(Activity screen, String name) {
        // Goes through String.valueOf so the extra parses whether it was stored as a double or as
        // a string.
        return Double.parseDouble(String.valueOf(shadowOf(screen).getResultIntent().getExtras().get(name)));
    }

    @Test
    public void typingListsSuggestionsSplitAtTheFirstComma() {
        SearchLocationActivity screen = open("Drop");
        ListView list = search(screen, "patna");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two places match "patna".
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Patna Junction", ((TextView) first.findViewById(R.id.place_name)).getText().toString());
        // The description is split at its first comma: the part before becomes the name, and the
        // rest, with its leading space, becomes the detail.
        assertEquals(" Fraser Road, Patna, Bihar, India", ((TextView) first.findViewById(R.id.place_detail)).getText().toString());

        ((EditText) screen.findViewById(R.id.search_dropup)).setText("");
        // Clearing the text hides the list.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void choosingADropPlaceReturnsItsPosition() {
        SearchLocationActivity screen = open("Drop");
        // Drop mode accepts any place, returns its position and finishes.
        row(search(screen, "howrah"), 0).findViewById(R.id.rootLayout).performClick();
        AppHost.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(22.5839, extra(screen, "latitude"), 1e-9);
        assertEquals(88.3424, extra(screen, "longitude"), 1e-9);
    }

    @Test
    public void aPickupMustLieInAServedCity() {
        // Pickup mode checks the chosen place's city against the served cities.
        SearchLocationActivity screen = open("Pickup");
        row(search(screen, "howrah"), 0).findViewById(R.id.rootLayout).performClick();
        assertEquals("Services is not available with the place.", AppHost.waitForToast());
        assertFalse(screen.isFinishing());

        // An empty part of the address matches no served city.
        ShadowToast.reset();
        row(search(screen, "digha"), 0).findViewById(R.id.rootLayout).performClick();
        assertEquals("Services is not available with the place.", AppHost.waitForToast());
        assertFalse(screen.isFinishing());

        // Ranchi is served, so the screen finishes and returns its position.
        row(search(screen, "ranchi"), 0).findViewById(R.id.rootLayout).performClick();
        AppHost.idleUntil(screen::isFinishing);
        assertEquals(23.3525, extra(screen, "latitude"), 1e-9);
        assertEquals(85.3203, extra(screen, "longitude"), 1e-9);
    }

    @Test
    public void savedAddressesAndTheFavouriteAreListedAndReturnTheirPosition() {
        SearchLocationActivity screen = open("Pickup");
        // The seed customer has two saved addresses, Home and then Work.
        assertEquals(2, savedRows(screen));
        assertEquals("Home", ((TextView) savedRow(screen, 0).findViewById(R.id.type)).getText().toString());
        assertEquals("Work", ((TextView) savedRow(screen, 1).findViewById(R.id.type)).getText().toString());

        View favourite = screen.findViewById(R.id.favouritesAddressLayout);
        // The favourite shows its type in lower case, with the home icon.
        assertEquals("home", ((TextView) favourite.findViewById(R.id.type)).getText().toString());
        assertEquals("Gandhi Maidan, Patna", ((TextView) favourite.findViewById(R.id.address)).getText().toString());
        assertEquals(R.drawable.home, shadowOf(((ImageView) favourite.findViewById(R.id.pickUpTypeImage)).getDrawable()).getCreatedFromResId());
        favourite.performClick();
        // The favourite returns at once, without waiting on the looper.
        assertTrue(screen.isFinishing());
        assertEquals(25.6176, extra(screen, "latitude"), 1e-9);

        screen = open("Drop");
        // In Drop mode, tapping the second saved row returns Work's position.
        savedRow(screen, 1).findViewById(R.id.favouritesAddressLayout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(25.6022, extra(screen, "latitude"), 1e-9);
        assertEquals(85.1376, extra(screen, "longitude"), 1e-9);
    }

    @Test
    public void aSavedAddressWithoutATypeIsListedWithoutALabel() throws Exception {
        // A saved address with no type, whose location is a JSON string with lat and lng given as
        // strings.
        AppHost.post("/api/SavedAddress", new JSONObject().put("customerId", "cust-1")
                .put("addressLocation", "{\"lat\":\"25.61\",\"lng\":\"85.14\"}"));
        SearchLocationActivity screen = open("Drop");
        // It lists third, after the seeded rows, with an empty label, and Work keeps its own
        // label.
        assertEquals(3, savedRows(screen));
        assertEquals("", ((TextView) savedRow(screen, 2).findViewById(R.id.type)).getText().toString());
        assertEquals("Work", ((TextView) savedRow(screen, 1).findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void deletingASavedAddressAsksFirst() throws Exception {
        SearchLocationActivity screen = open("Drop");
        savedRow(screen, 0).findViewById(R.id.deleteIcon).performClick();
        PopupWindow popup = shadowOf((Application) AppHost.context()).getLatestPopupWindow();
        // Answering No closes the popup and leaves both rows on the backend.
        popup.getContentView().findViewById(R.id.no_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals(2, backend.rows("SavedAddress").length());

        savedRow(screen, 1).findViewById(R.id.deleteIcon).performClick();
        popup = shadowOf((Application) AppHost.context()).getLatestPopupWindow();
        // Answering Yes deletes Work, and the list reloads to a single Home row.
        popup.getContentView().findViewById(R.id.yesBtn).performClick();
        AppHost.idleUntil(() -> savedRows(screen) == 1);
        assertEquals("Home", ((TextView) savedRow(screen, 0).findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void aSuggestionSavedAsFavouriteIsListedOnReturn() throws Exception {
        SearchLocationActivity screen = open("Drop");
        // The favourite button opens the save form, filled from the geocoded Address, whose
        // locality, state, postal code and country come from PlacesGeocoder.
        row(search(screen, "ranchi"), 0).findViewById(R.id.favButton).performClick();
        Intent save = AppHost.waitForStart();
        assertEquals(SaveAddressActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("Ranchi", save.getStringExtra("city"));
        assertEquals("Jharkhand", save.getStringExtra("state"));
        assertEquals("834001", save.getStringExtra("zip"));
        assertEquals("India", save.getStringExtra("country"));
        assertEquals("23.3525", save.getStringExtra("lat"));

        SaveAddressActivity form = Robolectric.buildActivity(SaveAddressActivity.class, save).setup().get();
        form.findViewById(R.id.btn_add).performClick();
        // With no name, the error is set on the name field and nothing is saved.
        assertEquals("Name Required", ((EditText) form.findViewById(R.id.et_name)).getError().toString());
        ((EditText) form.findViewById(R.id.et_address)).setText("");
        ((EditText) form.findViewById(R.id.et_name)).setText("gym");
        form.findViewById(R.id.btn_add).performClick();
        assertEquals("Address Required", ((EditText) form.findViewById(R.id.et_address)).getError().toString());
        // Both failed attempts left the backend's saved rows unchanged.
        assertEquals(2, backend.rows("SavedAddress").length());

        ((EditText) form.findViewById(R.id.et_address)).setText("Ranchi Railway Station");
        form.findViewById(R.id.btn_add).performClick();
        // A complete form saves the address and finishes.
        AppHost.idleUntil(form::isFinishing);

        // Pausing and resuming makes the search screen reload its saved addresses; the new one
        // lists third, with its name capitalised.
        controller.pause().resume();
        AppHost.idleUntil(() -> savedRows(screen) == 3);
        assertEquals("Gym", ((TextView) savedRow(screen, 2).findViewById(R.id.type)).getText().toString());
        // No toast was shown at any point in the flow.
        assertNull(ShadowToast.getLatestToast());
    }
}
