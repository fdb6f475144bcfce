/*
 * Drives the address editing screen against the stub server as a logged-in user. Each test opens
 * the screen, waits until the saved address has filled the name field, and then reads fields,
 * picks a district in the picker dialog or submits. That wait orders everything, because the saved
 * address and the area list arrive after setup has returned. One test points the stub server at a
 * copy of its data with an empty area list through a system property, and resets the server both
 * before and after so that later steps see the normal data again.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;

import org.braviren.com.AppTestSupport;
import org.braviren.com.R;
import org.braviren.stub.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditAddressTest {

    /**
     * Every test needs the stub server running and a stored login before a screen is built,
     * because the screen loads the saved address on open.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    private static EditAddressActivity open() {
        EditAddressActivity screen = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        // A non-empty name field shows that the saved-address reply has been applied; reading the
        // other fields earlier would give empty text.
        AppTestSupport.waitFor(() -> text(screen, R.id.activity_edit_address_username_et).length() > 0);
        return screen;
    }

    /**
     * Serves the EditText fields and the district label alike, since EditText extends TextView.
     */
    private static String text(EditAddressActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void set(EditAddressActivity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Taps the district, waits for the picker, picks the row of the second column (-1: keep) and confirms. */
    private static ListView pick(EditAddressActivity screen, int row) {
        // Clearing the dialog record first means the wait below can only be met by the picker this
        // tap opens, not one left from an earlier pick.
        ShadowDialog.reset();
        screen.findViewById(R.id.activity_edit_address_district_tv).performClick();
        // The picker is built after the tap, so the test waits for a shown dialog that already
        // holds its second column list.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.picker_options2) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView areas = dialog.findViewById(R.id.picker_options2);
        // Row -1 leaves the column's current selection, so pick(screen, -1) just confirms the
        // district the screen already shows.
        if (row >= 0) {
            areas.performItemClick(null, row, row);
        }
        dialog.findViewById(R.id.picker_submit).performClick();
        // Lets the work posted by the confirm tap run before the caller reads the district label.
        AppTestSupport.waitFor(() -> true);
        // The list is returned so the caller can compare the label with the adapter item at the
        // chosen row.
        return areas;
    }

    @Test
    public void showsTheSavedAddressAndPicksFromTheServersAreas() {
        EditAddressActivity screen = open();
        assertEquals("张三", text(screen, R.id.activity_edit_address_username_et));
        assertEquals("13800000000", text(screen, R.id.activity_edit_address_phone_et));
        assertEquals("201700", text(screen, R.id.activity_edit_address_zipcode_et));
        assertEquals("华新镇1号", text(screen, R.id.activity_edit_address_details_address_et));
        assertEquals("青浦区", text(screen, R.id.activity_edit_address_district_tv));

        // Confirming without a choice must keep the saved district, and the list must hold more
        // than one area so that row 1 is a real choice.
        ListView areas = pick(screen, -1);
        assertTrue(areas.getAdapter().getCount() > 1);
        assertEquals("青浦区", text(screen, R.id.activity_edit_address_district_tv));
        pick(screen, 1);
        assertEquals(areas.getAdapter().getItem(1), text(screen, R.id.activity_edit_address_district_tv));
    }

    @Test
    public void areasMissingAtTheOpenAreFetchedAgainOnTheTap() throws Exception {
        // Builds a copy of the stub data with an empty areas array and writes it under target,
        // where the stub server can be pointed at it.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/host/org/braviren/stub/stub-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("areas", new JsonArray());
        Path noAreas = Paths.get("target/no-areas.json");
        Files.write(noAreas, data.toString().getBytes(StandardCharsets.UTF_8));
        EditAddressActivity screen;
        try {
            // The property is set before the reset, and login is done again against the reset
            // server before the screen opens.
            System.setProperty("stub.data", noAreas.toString());
            StubServer.reset();
            AppTestSupport.login();
            screen = open();
            // The screen's requests run one after another on its connection: once this marker has
            // run, the empty area list was served, and the idle that follows hands it to the screen.
            ((ExecutorService) ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "webHttpconnection"),
                    "executor")).submit(() -> { }).get();
            AppTestSupport.waitFor(() -> true);
        } finally {
            System.clearProperty("stub.data");
            StubServer.reset();
        }
        // The screen opened with no areas, so an item at row 1 here shows that the tap fetched the
        // list again.
        ListView areas = pick(screen, 1);
        assertEquals(areas.getAdapter().getItem(1), text(screen, R.id.activity_edit_address_district_tv));
    }

    @Test
    public void refusesEachEmptyField() {
        EditAddressActivity screen = open();
        // Each pair is a field id and the message expected when that field alone is empty.
        int[][] cases = {
                {R.id.activity_edit_address_username_et, R.string.must_username},
                {R.id.activity_edit_address_phone_et, R.string.must_phone},
                {R.id.activity_edit_address_details_address_et, R.string.must_addressdesc}};
        for (int[] c : cases) {
            // The value is kept and put back after the check, so each case has exactly one empty
            // field.
            String kept = text(screen, c[0]);
            set(screen, c[0], "");
            screen.findViewById(R.id.activity_edit_address_submit_btn).performClick();
            AppTestSupport.waitFor(() -> true); // shows the toast and re-enables ButterKnife's clicks
            assertEquals(screen.getString(c[1]), ShadowToast.getTextOfLatestToast());
            set(screen, c[0], kept);
        }
    }

    @Test
    public void submittedAddressIsShownOnTheNextOpen() {
        EditAddressActivity screen = open();
        // Row 1 is picked and its label recorded, to compare with the reopened screen.
        pick(screen, 1);
        String area = text(screen, R.id.activity_edit_address_district_tv);
        set(screen, R.id.activity_edit_address_details_address_et, "赵巷镇2号");
        set(screen, R.id.activity_edit_address_zipcode_et, "");
        // The zip code is sent empty on purpose; the reopened screen below shows it as 000000.
        screen.findViewById(R.id.activity_edit_address_submit_btn).performClick();
        // Waiting for the screen to finish marks the end of the submit before a second screen is
        // built.
        AppTestSupport.waitFor(screen::isFinishing);

        // A fresh screen loads the address from the server again, so matching values show that the
        // submit was stored there.
        EditAddressActivity again = open();
        assertEquals("赵巷镇2号", text(again, R.id.activity_edit_address_details_address_et));
        assertEquals(area, text(again, R.id.activity_edit_address_district_tv));
        assertEquals("000000", text(again, R.id.activity_edit_address_zipcode_et));
    }
}
