/*
 * Robolectric tests of the storage list and the file explorer over a small tree under test
 * storage. setUp writes Docs/a.txt, an Empty folder, b.txt and a set of entries the explorer must
 * hide. Tests open the explorer from the storage list; for a paste, they carry a copy or move
 * through putAside and pasteInto, which rebuild the storage list from the explorer's own intent
 * and paste into a folder. Paths and contents are checked on disk after each action.
 */
package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usb.otg.file.manager.usb.file.transfer.TestSupport.*;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import usb.otg.file.manager.usb.file.transfer.Activity.FileExpoloringActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

    private File root, docs, empty, b;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the explorer does not first send the user to the all-files access
        // settings, as the refusal test shows it does otherwise.
        grantAllFilesAccess();
        // AsyncTask work runs inline on the calling thread, so anything the explorer hands to it
        // has finished when the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = storage();
        docs = new File(root, "Docs");
        write(new File(docs, "a.txt"), "aaa");
        empty = new File(root, "Empty");
        empty.mkdirs();
        b = write(new File(root, "b.txt"), "bytes of b");
        // None of these may appear: the root lists only Android, Docs, Empty and b.txt, and
        // Android opens as empty although it holds data.txt.
        for (String hidden : Arrays.asList(".hidden", "my cache", "Temp.txt", "Thumbnails", "old.tmp", "Android/data.txt")) {
            write(new File(root, hidden), "x");
        }
    }

    private StorgelistActivity storageList(Intent intent) {
        // The volume has to exist before the activity is built, since StorgelistActivity reads the
        // volumes once in onCreate.
        addVolume("Internal shared storage", root, false, null);
        return Robolectric.buildActivity(StorgelistActivity.class, intent).setup().get();
    }

    private FileExpoloringActivity explorer() {
        return openInternal(storageList(new Intent()));
    }

    @Test
    public void storageListShowsEachVolumeWithItsFigures() {
        StorgelistActivity list = storageList(new Intent());
        View row = rows(list, R.id.rcv_storage).get(0);
        // Expected percentage: used bytes (total minus free, as StorgelistActivity stores them)
        // over total.
        double percent = (root.getTotalSpace() - root.getFreeSpace()) * 100.0 / root.getTotalSpace();
        assertEquals("Internal shared storage", text(row, R.id.txt_title));
        assertEquals(root.getPath(), text(row, R.id.txt_path));
        assertEquals("Internal", text(row, R.id.txt_type));
        assertTrue(text(row, R.id.txt_used).endsWith(" Used"));
        assertTrue(text(row, R.id.txt_remining).endsWith(" Remaining"));
        assertEquals(String.format(Locale.getDefault(), "%.1f%%", percent), text(row, R.id.txt_percentange));
        // The bar takes the percentage truncated, so 47.8 % gives progress 47.
        assertEquals((int) percent, ((ProgressBar) row.findViewById(R.id.pr_storge)).getProgress());
    }

    @Test
    public void tappingAnInternalVolumeOpensTheExplorerAtItsPath() {
        // Added before explorer() adds root; the explorer is expected at this volume's path,
        // listing only a.txt.
        addVolume("Second storage", docs, false, "0000-0002");
        FileExpoloringActivity explorer = explorer();
        assertEquals(docs.getPath(), text(explorer.getWindow().getDecorView(), R.id.current_path));
        assertEquals(Arrays.asList("a.txt"), names(explorer));
    }

    @Test
    public void browsingListsVisibleEntriesAndBackGoesUpThenCloses() {
        FileExpoloringActivity explorer = explorer();
        // Android is listed even though everything inside it is hidden.
        assertEquals(Arrays.asList("Android", "Docs", "Empty", "b.txt"), names(explorer));

        row(explorer, "Android").performClick();
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.txt_Directory_empty).getVisibility());
        explorer.onBackPressed();
        row(explorer, "Docs").performClick();
        assertEquals(Arrays.asList("a.txt"), names(explorer));
        assertEquals(docs.getPath(), text(explorer.getWindow().getDecorView(), R.id.current_path));

        explorer.onBackPressed();
        assertEquals(Arrays.asList("Android", "Docs", "Empty", "b.txt"), names(explorer));
        assertFalse(explorer.isFinishing());
        // At the root the explorer was opened on, back finishes it instead of going up.
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void allFilesAccessIsAskedOnceAndNotAgainAfterARefusal() {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_IGNORED leaves all-files access ungranted, so building the explorer launches the
        // settings screen for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<FileExpoloringActivity> controller = Robolectric.buildActivity(FileExpoloringActivity.class).setup();
        ShadowActivity explorer = shadowOf(controller.get());
        IntentForResult settings = explorer.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertNull(explorer.getNextStartedActivityForResult());

        // The refusal arrives while the activity is paused, as it would on coming back from
        // settings, and resume then runs.
        controller.pause();
        explorer.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(explorer.getNextStartedActivityForResult());
    }

    @Test
    public void aRowRecycledFromAnImageKeepsItsOwnIcon() throws Exception {
        write(new File(root, "p.jpg"), "not a picture");
        FileExpoloringActivity explorer = explorer();
        EditText search = explorer.findViewById(R.id.edt_search);
        RequestManager glide = Glide.with(explorer);
        // With Glide paused, the image load for p.jpg stays pending while its row is bound.
        glide.pauseRequests();
        search.setText("p.jpg");
        rows(explorer, R.id.rcv_file_explore);
        // Filtering to b.txt lets the same row view be reused; once Glide resumes, the late p.jpg
        // load must not replace the text icon.
        search.setText("b.txt");
        ImageView icon = row(explorer, "b.txt").findViewById(R.id.img_file);
        glide.resumeRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_txt, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyFolderShowsItsMessage() {
        FileExpoloringActivity explorer = explorer();
        row(explorer, "Empty").performClick();
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.txt_Directory_empty).getVisibility());
        // The list itself is hidden, not just emptied.
        assertEquals(View.GONE, explorer.findViewById(R.id.rcv_file_explore).getVisibility());
    }

    @Test
    public void openingAFileOffersAppsForItsContentUri() {
        FileExpoloringActivity explorer = explorer();
        row(explorer, "b.txt").performClick();
        Intent chooser = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file reaches the chosen app as a content URI from the app's own provider authority,
        // wrapped in a chooser.
        Uri uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getData();
        assertEquals("content", uri.getScheme());
        assertEquals("usb.otg.file.manager.usb.file.transfer.provider", uri.getAuthority());
    }

    @Test
    public void searchFiltersByNameAndClearEmptiesTheField() {
        FileExpoloringActivity explorer = explorer();
        EditText search = explorer.findViewById(R.id.edt_search);
        // Upper-case "DO" still matches "Docs", so the filter ignores case; no other root name
        // contains "do".
        search.setText("DO");
        assertEquals(Arrays.asList("Docs"), names(explorer));
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.img_clear).getVisibility());

        explorer.findViewById(R.id.img_clear).performClick();
        // Clearing empties the field, which brings back all four visible root entries.
        assertEquals("", search.getText().toString());
        assertEquals(4, names(explorer).size());
    }

    @Test
    public void sortsByNameSizeAndTimeInBothOrders() throws Exception {
        // c.txt holds 21 bytes against b.txt's 10, so the two files differ in size order.
        File c = write(new File(root, "c.txt"), "a much longer content");
        List<File> oldestFirst = Arrays.asList(c, docs, b, empty, new File(root, "Android"));
        // Gives each entry a distinct time, 1,000,000 ms apart, oldest first in this list: c.txt,
        // Docs, b.txt, Empty, Android.
        for (int i = 0; i < oldestFirst.size(); i++) oldestFirst.get(i).setLastModified((i + 1) * 1_000_000L);
        FileExpoloringActivity explorer = explorer();

        menu(explorer, R.id.order_reverse);
        // Reverse order on names is the default listing read backwards, so the two files come
        // first.
        assertEquals(Arrays.asList("c.txt", "b.txt", "Empty", "Docs", "Android"), names(explorer));
        menu(explorer, R.id.filter_time);
        // Switching to time keeps the reverse order, so the newest entry, Android at 5,000,000 ms,
        // comes first.
        assertEquals(Arrays.asList("Android", "Empty", "b.txt", "Docs", "c.txt"), names(explorer));
        menu(explorer, R.id.order_forward);
        assertEquals(Arrays.asList("c.txt", "Docs", "b.txt", "Empty", "Android"), names(explorer));
        menu(explorer, R.id.filter_size);
        // files() drops the folders, so only b.txt (10 bytes) and c.txt (21 bytes) are checked in
        // size order.
        assertEquals(Arrays.asList("b.txt", "c.txt"), files(names(explorer)));
        menu(explorer, R.id.order_reverse);
        assertEquals(Arrays.asList("c.txt", "b.txt"), files(names(explorer)));
        menu(explorer, R.id.filter_name);
        // Going back to names keeps the reverse order chosen last.
        assertEquals(Arrays.asList("c.txt", "b.txt", "Empty", "Docs", "Android"), names(explorer));
    }

    private static List<String> files(List<String> names) {
        // Keeps the names ending in .txt, in the order given.
        return names.stream().filter(name -> name.endsWith(".txt")).collect(Collectors.toList());
    }

    @Test
    public void newFolderIsCreatedAndAnEmptyNameRefused() {
        FileExpoloringActivity explorer = explorer();
        menu(explorer, R.id.new_folder);
        // A name of only spaces counts as empty: the field gets an error and the dialog stays
        // open.
        enter(R.id.edt_new_name, "   ");
        click(R.id.txt_create);
        assertNotNull(((EditText) dialog().findViewById(R.id.edt_new_name)).getError());
        assertTrue(dialog().isShowing());

        enter(R.id.edt_new_name, "Music");
        click(R.id.txt_create);
        assertTrue(new File(root, "Music").isDirectory());
        assertTrue(names(explorer).contains("Music"));
    }

    @Test
    public void longPressSelectAllEditModeAndBackLeavesSelection() {
        FileExpoloringActivity explorer = explorer();
        // A long press turns on selection mode, showing the extra details bar and the Rename icon.
        row(explorer, "b.txt").performLongClick();
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.lin_extra_details).getVisibility());
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.img_edit).getVisibility());

        explorer.findViewById(R.id.Checkbox_Select_all).performClick();
        for (View row : rows(explorer, R.id.rcv_file_explore)) {
            assertTrue(((android.widget.CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        }
        // With every row selected, Rename and Share are hidden.
        assertEquals(View.GONE, explorer.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.GONE, explorer.findViewById(R.id.img_share).getVisibility());

        // Back first leaves selection mode, hiding the checkboxes, and keeps the explorer open.
        explorer.onBackPressed();
        assertFalse(explorer.isFinishing());
        assertEquals(View.GONE, explorer.findViewById(R.id.lin_extra_details).getVisibility());
        assertEquals(View.GONE, rows(explorer, R.id.rcv_file_explore).get(0).findViewById(R.id.checkBox).getVisibility());

        // The Edit menu item shows the checkboxes and Select all without a long press.
        menu(explorer, R.id.edit);
        assertEquals(View.VISIBLE, rows(explorer, R.id.rcv_file_explore).get(0).findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.Checkbox_Select_all).getVisibility());
    }

    @Test
    public void deleteRemovesSelectedFilesAndFoldersAfterConfirming() {
        FileExpoloringActivity explorer = explorer();
        select(explorer, "Docs", "b.txt");
        explorer.findViewById(R.id.img_delet).performClick();
        // Answering No deletes nothing, and the same selection stays active for the second delete.
        click(R.id.lin_no);
        assertTrue(b.exists());

        explorer.findViewById(R.id.img_delet).performClick();
        click(R.id.lin_Delet);
        assertFalse(b.exists());
        // The folder goes together with its contents, Docs/a.txt included.
        assertFalse(docs.exists());
        assertEquals(Arrays.asList("Android", "Empty"), names(explorer));
    }

    @Test
    public void renameRefusesBadCharactersAndKeepsTheExtension() {
        FileExpoloringActivity explorer = explorer();
        select(explorer, "b.txt");
        explorer.findViewById(R.id.img_edit).performClick();
        // A colon makes the name invalid; a toast says so and the file keeps its name.
        enter(R.id.edt_rename_txt, "a:b");
        click(R.id.lin_rename);
        assertEquals("Invalid filename", ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());

        // The new name is typed without an extension and the old ".txt" is added, so "notes" gives
        // notes.txt.
        enter(R.id.edt_rename_txt, "notes");
        click(R.id.lin_rename);
        assertFalse(b.exists());
        assertTrue(new File(root, "notes.txt").exists());
    }

    /** Whether the view is laid out within the width of the screen. */
    private static boolean onScreen(View view) {
        // Runs pending layout on the main looper first so the view has its size and place.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // True only when the view has width and lies between the left edge and widthPixels; a 100
        // px view at x 1000 on a 1080 px screen ends at 1100 and fails.
        return view.getWidth() > 0 && at[0] >= 0
                && at[0] + view.getWidth() <= view.getResources().getDisplayMetrics().widthPixels;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void detailsShowNamePathSizeAndItemsInside() {
        FileExpoloringActivity explorer = explorer();
        select(explorer, "Docs");
        // On a 360 dp wide screen, both icons must still fit fully on screen.
        assertTrue(onScreen(explorer.findViewById(R.id.img_info)));
        assertTrue(onScreen(explorer.findViewById(R.id.img_edit)));
        explorer.findViewById(R.id.img_info).performClick();
        View details = dialog().getWindow().getDecorView();
        assertEquals("File Name: Docs", text(details, R.id.txt_file_name));
        assertEquals("Path: " + docs.getAbsolutePath(), text(details, R.id.txt_file_path));
        assertTrue(text(details, R.id.txt_last_modified).startsWith("Last Modified: "));
        // Docs holds only a.txt, so the count is 1.
        assertEquals("Total Files Inside: 1", text(details, R.id.tv_total_files));

        explorer.onBackPressed();
        select(explorer, "b.txt");
        explorer.findViewById(R.id.img_info).performClick();
        // "bytes of b" is 10 bytes, shown as 10 B.
        assertEquals("Size: 10 B", text(dialog().getWindow().getDecorView(), R.id.txt_file_size));
    }

    @Test
    public void shareSendsSelectedFilesAndHidesWithAFolder() {
        FileExpoloringActivity explorer = explorer();
        select(explorer, "b.txt");
        explorer.findViewById(R.id.img_share).performClick();
        Intent send = shadowOf(explorer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Even a single file is sent with ACTION_SEND_MULTIPLE, as a content URI from the app's
        // provider.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri uri = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).get(0);
        assertEquals("usb.otg.file.manager.usb.file.transfer.provider", uri.getAuthority());

        ((View) row(explorer, "Docs").findViewById(R.id.checkBox)).performClick();
        // Adding a folder to the selection hides Share.
        assertEquals(View.GONE, explorer.findViewById(R.id.img_share).getVisibility());
    }

    /** Copies or moves the named entries from an explorer, and opens the storage list it asks for. */
    private StorgelistActivity putAside(FileExpoloringActivity source, int button, String... names) {
        select(source, names);
        source.findViewById(button).performClick();
        Intent intent = shadowOf(source).getNextStartedActivity();
        // A copy_time above 0 is what makes the storage list open for a paste, and the same intent
        // is then used to build it.
        assertTrue(intent.getLongExtra("copy_time", 0) > 0);
        return Robolectric.buildActivity(StorgelistActivity.class, intent).setup().get();
    }

    /**
     * Opens the root volume from that list, enters the folder and pastes, then idles the main
     * looper so posted work runs.
     */
    private FileExpoloringActivity pasteInto(StorgelistActivity list, String folder) {
        FileExpoloringActivity target = openInternal(list);
        row(target, folder).performClick();
        target.findViewById(R.id.rel_paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return target;
    }

    @Test
    public void copyAndPasteThenTheStorageListCloses() throws Exception {
        FileExpoloringActivity source = explorer();
        StorgelistActivity list = putAside(source, R.id.img_copy, "b.txt", "Empty");
        // A file and a folder are copied together; the folder arrives as an empty directory.
        FileExpoloringActivity target = pasteInto(list, "Docs");
        assertEquals("bytes of b", read(new File(docs, "b.txt")));
        // A copy leaves its sources in place.
        assertTrue(b.exists() && new File(docs, "Empty").isDirectory());

        // The explorer where the copy began keeps its own Rename and Details.
        select(source, "b.txt");
        assertEquals(View.VISIBLE, source.findViewById(R.id.img_info).getVisibility());
        source.findViewById(R.id.img_edit).performClick();
        enter(R.id.edt_rename_txt, "renamed");
        click(R.id.lin_rename);
        // The rename in the source explorer acts on its own folder, not on the paste target.
        assertTrue(new File(root, "renamed.txt").exists());

        // The target explorer reports RESULT_OK at once and finishes itself within the next 2
        // seconds of main-looper time.
        assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(target.isFinishing());
        // Delivering that RESULT_OK to the storage list's paste launcher makes the list finish
        // too.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void pasteOntoAnExistingNameRenamesOrReplaces() throws Exception {
        // Docs/b.txt already exists, so pasting b.txt there opens the conflict dialog.
        write(new File(docs, "b.txt"), "old");
        pasteInto(putAside(explorer(), R.id.img_copy, "b.txt"), "Docs");
        // lin_rename is both the conflict dialog's Rename choice and the rename dialog's confirm
        // button, hence the two clicks.
        click(R.id.lin_rename);
        enter(R.id.edt_rename_txt, "b2.txt");
        click(R.id.lin_rename);
        assertEquals("bytes of b", read(new File(docs, "b2.txt")));
        // Renaming leaves the existing file untouched.
        assertEquals("old", read(new File(docs, "b.txt")));

        pasteInto(putAside(explorer(), R.id.img_copy, "b.txt"), "Docs");
        // Replace overwrites the existing Docs/b.txt with the new copy.
        click(R.id.lin_Replace);
        assertEquals("bytes of b", read(new File(docs, "b.txt")));

        // Empty/Docs makes the folder Docs conflict too; renamed to Docs2, it is copied with its
        // contents.
        new File(empty, "Docs").mkdirs();
        pasteInto(putAside(explorer(), R.id.img_copy, "Docs"), "Empty");
        click(R.id.lin_rename);
        enter(R.id.edt_rename_txt, "Docs2");
        click(R.id.lin_rename);
        assertEquals("aaa", read(new File(empty, "Docs2/a.txt")));
    }

    @Test
    public void moveTakesTheSourceAwayButNotIntoItsOwnFolder() throws Exception {
        // Opening the root straight from the list pastes into the folder b.txt already sits in.
        FileExpoloringActivity sameFolder = openInternal(putAside(explorer(), R.id.img_move, "b.txt"));
        sameFolder.findViewById(R.id.rel_paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A move into the source's own folder is refused with a toast, and the file stays.
        assertEquals("Cannot move to the same location", ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());

        // A copy after the refused move leaves the source where it is.
        pasteInto(putAside(explorer(), R.id.img_copy, "b.txt"), "Docs");
        assertTrue(b.exists());

        pasteInto(putAside(explorer(), R.id.img_move, "b.txt"), "Empty");
        // A move to another folder brings the bytes over and the source is gone.
        assertEquals("bytes of b", read(new File(empty, "b.txt")));
        assertFalse(b.exists());
    }

    @Test
    public void moveKeepsEachSourceUntilItsCopyArrivesAndTakesFoldersWhole() throws Exception {
        File c = write(new File(root, "c.txt"), "bytes of c");
        write(new File(docs, "b.txt"), "old");
        pasteInto(putAside(explorer(), R.id.img_move, "b.txt", "c.txt"), "Docs");
        // While the conflict on b.txt is unanswered, neither source has been deleted, c.txt
        // included.
        assertTrue(b.exists() && c.exists());
        click(R.id.lin_rename);
        enter(R.id.edt_rename_txt, "b2.txt");
        click(R.id.lin_rename);
        assertEquals("bytes of b", read(new File(docs, "b2.txt")));
        assertEquals("bytes of c", read(new File(docs, "c.txt")));
        // Each source is deleted once its copy has arrived, b.txt under its new name.
        assertFalse(b.exists() || c.exists());

        write(b, "new b");
        write(c, "new c");
        pasteInto(putAside(explorer(), R.id.img_move, "b.txt", "c.txt"), "Docs");
        click(R.id.lin_Replace);
        // There are two conflicts, so two Replace answers.
        click(R.id.lin_Replace);
        assertEquals("new b", read(new File(docs, "b.txt")));
        assertEquals("new c", read(new File(docs, "c.txt")));
        assertFalse(b.exists() || c.exists());

        pasteInto(putAside(explorer(), R.id.img_move, "Docs"), "Empty");
        assertEquals("aaa", read(new File(empty, "Docs/a.txt")));
        // A folder moves whole: its contents arrive under Empty/Docs and the original folder is
        // gone.
        assertFalse(docs.exists());
    }
}
