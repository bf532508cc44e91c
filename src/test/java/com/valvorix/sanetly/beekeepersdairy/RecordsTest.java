/*
 * Each test drives the app's create screens through the shared form helpers, then opens the
 * matching list screen and checks the rows or the toast and field errors it shows. The three Bee
 * values are walked in turn, so each create-and-list flow is checked for every bee type. The Bee
 * constants hold each bee's screens in pairs: an even index is the create form and the next odd
 * index is its list. The helpers build on each other: createBlock and createBox come first, then
 * divide, extractions and feedings pick the block and box they made. Several tests run with no
 * network, or with the background work held back, to check failure toasts and dialog clean-up.
 */
package com.valvorix.sanetly.beekeepersdairy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valvorix.sanetly.beekeepersdairy.bee.big_bee.bigbee.*;
import com.valvorix.sanetly.beekeepersdairy.bee.italian_bee.italianbee.*;
import com.valvorix.sanetly.beekeepersdairy.bee.small_bee.smallbee.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Records typed into each bee's create screens, read back from its list screens. */
public class RecordsTest extends AppTest {

    /** One bee's screens, in the order block, box, division, extraction and feeding (create, list). */
    static class Bee {
        /**
         * Set only for SMALL; it switches createBox, divide and the extraction test to the small
         * bee's own view ids and drops the fields its forms lack.
         */
        final boolean small;
        /**
         * Indexed in pairs (create at 2k, list at 2k+1); SMALL has eight entries and so no feeding
         * pair, which is why the feeding tests skip it.
         */
        final Class<? extends Activity>[] screens;

        /**
         * The varargs array is only stored and read by index, never written through, so marking
         * the constructor keeps callers free of heap-pollution warnings.
         */
        @SafeVarargs
        Bee(boolean small, Class<? extends Activity>... screens) {
            this.small = small;
            this.screens = screens;
        }
    }

    @SuppressWarnings("unchecked")
    static final Bee BIG = new Bee(false, Big_Block_Create_Activity.class, Big_Block_Activity.class,
            Big_Box_Create_Activity.class, Big_Box_Activity.class, Big_Division_Create_Activity.class,
            Big_Division_Activity.class, Big_Extraction_Create_Activity.class, Big_Extraction_Activity.class,
            Big_Feeding_Creating_Activity.class, Big_FeedingActivity.class);
    @SuppressWarnings("unchecked")
    static final Bee ITALIAN = new Bee(false, Italian_Block_Create_Activity.class, Italian_Block_Activity.class,
            Italian_Box_Create_Activity.class, Italian_Box_Activity.class, Italian_Division_Create_Activity.class,
            Italian_Division_Activity.class, Italian_Extraction_Create_Activity.class, Italian_Extraction_Activity.class,
            Italian_Feeding_Creating_Activity.class, Italian_FeedingActivity.class);
    @SuppressWarnings("unchecked")
    static final Bee SMALL = new Bee(true, Small_Block_Create_Activity.class, Small_Block_Activity.class,
            Small_Box_Create_Activity.class, Small_Box_Activity.class, Small_Division_Create_Activity.class,
            Small_Division_Activity.class, Small_Extraction_Create_Activity.class, Small_Extraction_Activity.class);
    static final Bee[] BEES = {BIG, ITALIAN, SMALL};

    /**
     * Derives the location from the name, so "North" gets "Hill of North", the value
     * blocksTypedInShowInTheList expects in the list.
     */
    private static Activity createBlock(Bee bee, String name, String mobile) {
        return createBlock(bee, name, mobile, "Hill of " + name);
    }

    /**
     * Every bee's block form is driven with the same bigbee view ids; the click submits, and the
     * returned activity lets callers read any field errors left on it.
     */
    private static Activity createBlock(Bee bee, String name, String mobile, String location) {
        Activity form = open(bee.screens[0]);
        type(form, R.id.ed_bigbee_create_block_name, name);
        type(form, R.id.ed_bigbee_create_block_mobno, mobile);
        type(form, R.id.ed_bigbee_create_block_location, location);
        type(form, R.id.ed_bigbee_create_block_comment, "note on " + name);
        click(form, R.id.btn_big_create_block);
        return form;
    }

    private static Activity createBox(Bee bee, String block, String number) {
        Activity form = open(bee.screens[2]);
        // The small bee's box form has a box-type spinner where the others have a colony spinner
        // and a frame count, so the two branches fill different fields.
        if (bee.small) {
            pick(form, R.id.spn_smallbee_box_block_name, block);
            pick(form, R.id.spn_smallbee_box_box_type, "Wooden");
            type(form, R.id.ed_smallbee_box_name, number);
            type(form, R.id.ed_smallbee_create_box_comment, "box " + number);
            click(form, R.id.btn_small_create_box);
        } else {
            pick(form, R.id.spn_bigbee_box_block_name, block);
            pick(form, R.id.spn_bigbee_box_colony, "Medium");
            type(form, R.id.ed_bigbee_box_name, number);
            type(form, R.id.ed_bigbee_box_frame, "9");
            type(form, R.id.ed_bigbee_create_box_comment, "box " + number);
            click(form, R.id.btn_big_create_box);
        }
        return form;
    }

    /**
     * DatePicker months are zero-based, so month index 4 is the fifth month; the extraction list
     * later shows it as 05.
     */
    private static void pickDate(Activity form, int field) {
        click(form, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles after the positive button, as press does, so the date has reached the form
        // before the caller submits it.
        settle();
    }

    private static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    /**
     * Returns null, not the text "null", when the layout shows no error, so an assertEquals
     * against a message fails with a clear difference.
     */
    private static String error(Activity form, int layout) {
        CharSequence error = ((TextInputLayout) form.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * screen / 2 maps a list index to its ListView id: 1 gives the block list, 3 the box list, 5
     * division, 7 extraction and 9 feeding.
     */
    private static List<String> list(Bee bee, int screen) {
        Activity list = open(bee.screens[screen]);
        return rows(list, new int[]{R.id.list_big_bee_view_block, R.id.list_big_bee_view_box, R.id.list_big_bee_view_division,
                R.id.list_big_bee_view_extraction, R.id.list_big_bee_view_feeding}[screen / 2]);
    }

    @Test
    public void blocksTypedInShowInTheList() {
        for (Bee bee : BEES) {
            createBlock(bee, "North", "9876543210");
            // The toast is read right after the first save, before the second block replaces it as
            // the latest toast.
            assertEquals("The block is saved", ShadowToast.getTextOfLatestToast());
            createBlock(bee, "South", "1234567");
            // A seven-digit mobile is accepted for South, while the form test refuses six and
            // thirteen digits. "Active" is a status the list adds itself, since the form never
            // types it.
            assertShows(list(bee, 1), "North", "9876543210", "Hill of North", "note on North", "South", "Active");
        }
        Activity blocks = open(BIG.screens[1]);
        ListView rows = (ListView) blocks.findViewById(R.id.list_big_bee_view_block);
        // Position 1 is South, the second block made, so the rows keep the order in which the
        // blocks were created.
        rows.performItemClick(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Block Name: South", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The first negative button opens a second dialog. Its negative button then brings up the
        // notice that blocks are not removed here.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Contact Administrator for removing the block details",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aListShowsARecordMadeWhileItWasOpen() {
        for (Bee bee : BEES) {
            // The list is set up before the block exists and only stopped, not destroyed, so the
            // later assert passes only if the screen reloads its rows on restart or resume.
            ActivityController<? extends Activity> blocks = Robolectric.buildActivity(bee.screens[1]).setup();
            settle();
            blocks.pause().stop();
            createBlock(bee, "North", "9876543210");
            blocks.restart().resume();
            settle();
            assertShows(rows(blocks.get(), R.id.list_big_bee_view_block), "North");
        }
    }

    @Test
    public void blockFormRefusesEmptyFieldsAndWrongMobileLengths() {
        for (Bee bee : BEES) {
            // A name of a single space counts as empty. The mobile here is valid, so only the name
            // error is expected.
            Activity form = createBlock(bee, " ", "9876543210");
            assertEquals(form.getString(R.string.err_msg_name), error(form, R.id.input_layout_bigbee_create_block_name));
            // Six and thirteen digits are refused, and the twelve-digit mobile below passes,
            // leaving only the empty location to fail.
            for (String mobile : new String[]{"123456", "1234567890123"}) {
                form = createBlock(bee, "East", mobile);
                assertEquals(form.getString(R.string.err_msg_mobno_check), error(form, R.id.input_layout_bigbee_create_block_mobno));
            }
            form = createBlock(bee, "East", "123456789012", "");
            assertEquals(form.getString(R.string.err_msg_location), error(form, R.id.input_layout_bigbee_create_block_location));
            // None of the refused forms may have saved anything, so the block list stays empty.
            assertEquals(0, list(bee, 1).size());
        }
    }

    @Test
    public void boxesMadeInAPickedBlockShowInTheList() {
        for (Bee bee : BEES) {
            createBlock(bee, "North", "9876543210");
            createBlock(bee, "South", "9876543210");
            // Two blocks exist, so the box must go under the block picked in the spinner and not
            // just under the first one.
            createBox(bee, "South", "007");
            assertEquals("The box is saved", ShadowToast.getTextOfLatestToast());
            createBox(bee, "North", "012");
            List<String> boxes = list(bee, 3);
            assertShows(boxes, "South", "007", "box 007", "North", "012");
            // The small bee shows "Single Layer", which the form never sets. Big and Italian show
            // the colony and frame count typed in createBox.
            assertShows(boxes, bee.small ? new String[]{"Wooden", "Single Layer"} : new String[]{"Medium", "9"});
        }
    }

    @Test
    public void boxNumberMustHaveThreeCharacters() {
        for (Bee bee : BEES) {
            createBlock(bee, "North", "9876543210");
            for (String number : new String[]{"01", "0001"}) {
                // Two and four characters both give the same toast, so the rule is exactly three
                // characters.
                createBox(bee, "North", number);
                assertEquals("Box number must be in 3 digit. Eg: 001 or 100", ShadowToast.getTextOfLatestToast());
            }
            // Three spaces have the right length but are refused as blank with a field error
            // instead of the length toast.
            Activity form = createBox(bee, "North", "   ");
            assertEquals(form.getString(R.string.err_msg_box),
                    error(form, bee.small ? R.id.input_layout_smallbee_box_name : R.id.input_layout_bigbee_box_name));
            assertEquals(0, list(bee, 3).size());
        }
    }

    @Test
    public void aFailedRequestTellsTheUserWhy() {
        // With no blocks saved, opening the box form reports it. Opening the small division list
        // with no divisions does the same for divisions.
        open(BIG.screens[2]);
        assertEquals("No block found", ShadowToast.getTextOfLatestToast());
        open(SMALL.screens[5]);
        assertEquals("No division found", ShadowToast.getTextOfLatestToast());

        // The current port is saved so the finally block can put it back and later tests keep
        // their network.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there, so no request gets through
        try {
            open(BIG.screens[5]);
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
            // The feeding form is filled with a valid volume and date, so the only thing that can
            // fail is the request.
            Activity form = open(ITALIAN.screens[8]);
            type(form, R.id.ed_big_bee_feed_volume, "2");
            pickDate(form, R.id.ed_big_bee_feed_date);
            // Clears the toast from opening the form, so the assert below can only see the one
            // raised by the submit.
            ShadowToast.reset();
            click(form, R.id.btn_create_create_feeding);
            assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aScreenClosedWhileLoadingLeavesNoDialogBehind() {
        // These are the Big extraction list, the Italian division list and the Italian feeding
        // list.
        for (Class<? extends Activity> screen : new Class[]{BIG.screens[7], ITALIAN.screens[5], ITALIAN.screens[9]}) {
            List<Runnable> requests = new ArrayList<>();
            // Background tasks are queued in requests and not run, so each screen is still
            // loading, with its progress dialog up, when it is destroyed.
            ShadowPausedAsyncTask.overrideExecutor(requests::add);
            ActivityController<? extends Activity> loading = Robolectric.buildActivity(screen).setup();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            loading.pause().stop().destroy();
            assertFalse(screen.getSimpleName(), dialog.isShowing());
            // The held requests finish only after the screen is gone, and settle lets their
            // results arrive without the screen.
            requests.forEach(Runnable::run);
            settle();
        }
    }

    @Test
    public void qrCodeButtonSavesTheBoxNameAsAnImage() {
        createBlock(BIG, "North", "9876543210");
        createBox(BIG, "North", "042");
        // Tapping the only box row opens its dialog, and the neutral button writes a QR image
        // named after the box number.
        Activity boxes = open(BIG.screens[3]);
        ((ListView) boxes.findViewById(R.id.list_big_bee_view_box)).performItemClick(null, 0, 0);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        File image = new File(Environment.getExternalStorageDirectory(), "BeeKeepersDairy/IndianBee/042.jpg");
        assertTrue(image.length() > 0);
        assertEquals("QRCode saved to -> " + image.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // A directory now sits where the image goes, so the second save must fail and report it.
        assertTrue(image.delete() && image.mkdir()); // the image's place is taken, so it can't be written
        ((ListView) boxes.findViewById(R.id.list_big_bee_view_box)).performItemClick(null, 0, 0);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("QRCode not saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the division tests one block with two boxes, so a division can go from one box to the
     * other.
     */
    private static void northWithTwoBoxes(Bee bee) {
        createBlock(bee, "North", "9876543210");
        createBox(bee, "North", "001");
        createBox(bee, "North", "002");
    }

    /** The division form's block, box, new block, new box and alert spinners, then its button. */
    private static int[] divisionForm(Bee bee) {
        // Index 5 is a button id, not a spinner; callers click it to submit.
        return bee.small
                ? new int[]{R.id.spn_small_bee_division_block_name, R.id.spn_small_bee_division_box_name, R.id.spn_small_bee_division_new_block_name, R.id.spn_small_bee_division_new_box_name, R.id.spn_small_bee_division_alert_on, R.id.btn_small_create_division}
                : new int[]{R.id.spn_big_bee_division_block_name, R.id.spn_big_bee_division_box_name, R.id.spn_big_bee_division_new_block_name, R.id.spn_big_bee_division_new_box_name, R.id.spn_big_bee_division_alert_on, R.id.btn_big_create_division};
    }

    /**
     * Both the source and the target box are picked inside North. The alert is fixed at "4 days"
     * and the note is typed on every bee; the frame count is typed only where the form has it.
     */
    private static Activity divide(Bee bee, String fromBox, String toBox, String frames) {
        Activity form = open(bee.screens[4]);
        int[] spinners = divisionForm(bee);
        pick(form, spinners[0], "North");
        pick(form, spinners[1], fromBox);
        pick(form, spinners[2], "North");
        pick(form, spinners[3], toBox);
        pick(form, spinners[4], "4 days");
        type(form, R.id.ed__divsion_note, "split in spring");
        if (!bee.small) {
            type(form, R.id.ed__divsion_frame, frames);
        }
        click(form, spinners[5]);
        return form;
    }

    @Test
    public void divisionsBetweenTwoBoxesShowInTheList() {
        for (Bee bee : BEES) {
            northWithTwoBoxes(bee);
            divide(bee, "001", "002", "5");
            assertEquals("The division is saved", ShadowToast.getTextOfLatestToast());
            List<String> divisions = list(bee, 5);
            // "Yes" is not typed anywhere, so it comes from the alert being set.
            assertShows(divisions, "North", "001", "002", "Yes", "split in spring");
            if (!bee.small) {
                // A bare "5" could match inside other text, so the check wants the frame count as
                // a whole cell between the '|' separators of the row string.
                assertTrue(divisions.toString(), divisions.get(0).contains("|5|"));
            }
        }
    }

    @Test
    public void divisionRefusesTheSameBoxTwiceAnEmptyFrameCountAndNoBox() {
        for (Bee bee : BEES) {
            // With no blocks there are no boxes to pick, so submitting gives the pick-box toast
            // before any other check.
            Activity empty = open(bee.screens[4]); // no blocks yet, so nothing to pick
            click(empty, divisionForm(bee)[5]);
            assertEquals(empty.getString(R.string.err_msg_pick_box), ShadowToast.getTextOfLatestToast());
            northWithTwoBoxes(bee);
            Activity form = divide(bee, "001", "001", "5");
            assertEquals(form.getString(R.string.err_msg_same_box), ShadowToast.getTextOfLatestToast());
            if (!bee.small) {
                // Distinct boxes with an empty frame count fail on the frame field instead of the
                // same-box rule.
                form = divide(bee, "001", "002", "");
                assertEquals(form.getString(R.string.err_msg_frame_count), error(form, R.id.input_layout_divsion_frame));
            }
            createBlock(bee, "South", "9876543210");
            form = open(bee.screens[4]);
            pick(form, divisionForm(bee)[2], "South"); // a block with no boxes leaves no new box picked
            if (!bee.small) {
                type(form, R.id.ed__divsion_frame, "5");
            }
            click(form, divisionForm(bee)[5]);
            assertEquals(form.getString(R.string.err_msg_pick_box), ShadowToast.getTextOfLatestToast());
            // None of the refused divisions may have been saved.
            assertEquals(0, list(bee, 5).size());
        }
    }

    @Test
    public void extractionsShowInTheList() {
        for (Bee bee : BEES) {
            createBlock(bee, "North", "9876543210");
            createBlock(bee, "South", "9876543210");
            // For the small bee this form is opened before its box exists, so it is opened again
            // below to let the box spinner load the new box.
            Activity form = open(bee.screens[6]);
            if (bee.small) {
                createBox(bee, "South", "003");
                form = open(bee.screens[6]);
                pick(form, R.id.spn_smallbee_extraction_block, "South");
                pick(form, R.id.spn_smallbee_extraction_volume, "ltr/kg");
                type(form, R.id.ed_smallbee_create_block_quatity, "12");
                type(form, R.id.ed_smallbee_extraction_comment, "first honey");
                // Only the small bee's extraction form picks a box. Switching to North, which has
                // no boxes, clears the pick and gives the pick-box toast.
                pick(form, R.id.spn_smallbee_extraction_block, "North"); // a block with no boxes leaves no box picked
                click(form, R.id.btn_big_create_extract);
                assertEquals(form.getString(R.string.err_msg_pick_box), ShadowToast.getTextOfLatestToast());
                pick(form, R.id.spn_smallbee_extraction_block, "South");
                pick(form, R.id.spn_smallbee_extraction_box, "003");
                click(form, R.id.btn_big_create_extract);
                // Once the box is picked, the missing date is the next refusal, shown on the date
                // layout.
                assertEquals(form.getString(R.string.err_msg_location), error(form, R.id.input_layout_extraction_date));
                pickDate(form, R.id.ed_smallbee_extraction_date);
            } else {
                pick(form, R.id.spn_bigbee_extraction_block, "South");
                pick(form, R.id.spn_bigbee_extraction_volume, "ltr/kg");
                type(form, R.id.ed_bigbee_create_block_quatity, "12");
                type(form, R.id.ed_bigbee_extraction_comment, "first honey");
                pickDate(form, R.id.ed_bigbee_extraction_date);
            }
            click(form, R.id.btn_big_create_extract);
            assertEquals("The extraction is saved", ShadowToast.getTextOfLatestToast());
            List<String> extractions = list(bee, 7);
            // The quantity is listed with its unit in brackets, and the date in two-digit day,
            // month and year form.
            assertShows(extractions, "South", "12 (ltr/kg)", "first honey", "03/05/26");
            if (bee.small) {
                assertShows(extractions, "003");
            }
        }
    }

    @Test
    public void feedingsShowInTheList() {
        // Only BIG and ITALIAN have feeding screens; SMALL's screens array stops at extraction.
        for (Bee bee : new Bee[]{BIG, ITALIAN}) {
            createBlock(bee, "North", "9876543210");
            Activity form = open(bee.screens[8]);
            pick(form, R.id.spn_big_bee_feeding_type, "Others");
            pick(form, R.id.spn_big_bee_feed_alert, "6 days");
            type(form, R.id.ed_big_bee_feed_volume, "2");
            type(form, R.id.ed_big_bee_feed_comment, "pollen cake");
            click(form, R.id.btn_create_create_feeding);
            // Every other field is filled, so the missing date alone makes the first submit fail.
            assertEquals(form.getString(R.string.err_msg_dated), error(form, R.id.input_layout_feeding_date));
            pickDate(form, R.id.ed_big_bee_feed_date);
            click(form, R.id.btn_create_create_feeding);
            assertEquals("The feeding is saved", ShadowToast.getTextOfLatestToast());
            // The form closes itself after a successful save.
            assertTrue(form.isFinishing());
            // The alert picked as "6 days" is listed as "6 Days".
            assertShows(list(bee, 9), "North", "Others", "2", "6 Days", "pollen cake");
        }
    }
}
