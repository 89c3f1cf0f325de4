/*
 * Drives the storage list and file explorer against a removable volume whose files sit in a
 * temporary directory and are served by a UsbDriveProvider. setUp writes a fixed tree on both
 * sides and registers the internal volume before the drive, so the drive is row 1 of the storage
 * list. It also mounts the provider under the same uuid as the volume. openDrive answers the
 * system folder picker with the provider's tree uri the first time it is asked. copyFrom and
 * putAside select entries and follow the intent to a storage list, paste drops them into an
 * explorer opened from that list, and tests then check files on disk and rows on screen.
 */
package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usb.otg.file.manager.usb.file.transfer.TestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

import usb.otg.file.manager.usb.file.transfer.Activity.FileExpoloringActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;
import usbdrive.ShadowDocumentsProvider;
import usbdrive.UsbDriveProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class UsbDriveTest {

    /**
     * Shared by the volume's filesystem uuid and the provider mount, so both name the same drive.
     */
    private static final String UUID = "1234-ABCD";
    /**
     * drive is the temporary drive root, photos its Photos folder, local the internal storage
     * root.
     */
    private File drive, photos, local;
    private Uri treeUri;

    @Before
    public void setUp() throws Exception {
        grantAllFilesAccess();
        // AsyncTasks then run on the calling thread, so a click's background work has finished
        // when performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        local = storage();
        write(new File(local, "Docs/local.txt"), "local bytes");
        drive = RuntimeEnvironment.getTempDirectory().create("usb-drive").toFile();
        photos = new File(drive, "Photos");
        // These contents set the sizes used by the size sort: p.jpg 10 bytes, notes.txt 11, a.bin
        // 18.
        write(new File(photos, "p.jpg"), "jpeg bytes");
        write(new File(drive, "notes.txt"), "drive notes");
        write(new File(drive, "a.bin"), "a much longer file");
        // The internal volume goes first so that the drive lands on row 1.
        addVolume("Internal shared storage", local, false, null);
        addVolume("USB drive", drive, true, UUID);

        ProviderInfo info = new ProviderInfo();
        // This authority must match the one the tree uri is built from.
        info.authority = "usbdrive.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        // Both permissions are MANAGE_DOCUMENTS, as the system requires of a documents provider.
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        UsbDriveProvider provider = Robolectric.buildContentProvider(UsbDriveProvider.class).create(info).get();
        provider.mount(UUID, drive);
        // This tree uri is what the picker returns and what the explorer is expected to receive as
        // data.
        treeUri = DocumentsContract.buildTreeDocumentUri(info.authority, provider.getRootId());
    }

    private StorgelistActivity storageList(Intent intent) {
        return Robolectric.buildActivity(StorgelistActivity.class, intent).setup().get();
    }

    /** Taps the drive's row; the first time, answers the system's folder picker with the drive's tree. */
    private FileExpoloringActivity openDrive(StorgelistActivity list) {
        // Row 1 is the drive, given the order in which the volumes were added.
        rows(list, R.id.rcv_storage).get(1).performClick();
        IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        // Only a tap without a stored grant starts the folder picker; answering it with RESULT_OK
        // and the tree uri makes the list start the explorer next.
        if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.intent.getAction())) {
            shadowOf(list).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(treeUri));
            next = shadowOf(list).getNextStartedActivityForResult();
        }
        return Robolectric.buildActivity(FileExpoloringActivity.class, next.intent).setup().get();
    }

    private FileExpoloringActivity openDrive() {
        return openDrive(storageList(new Intent()));
    }

    @Test
    public void firstTapAsksForTheDriveThenLaterTapsOpenItStraightAway() {
        StorgelistActivity list = storageList(new Intent());
        // The second row is labelled as a removable volume.
        assertEquals("Removable (OTG/SD)", text(rows(list, R.id.rcv_storage).get(1), R.id.txt_type));
        rows(list, R.id.rcv_storage).get(1).performClick();
        IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // A cancelled picker must not lead on to the explorer.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        FileExpoloringActivity explorer = openDrive(list);
        assertEquals(treeUri, explorer.getIntent().getData());
        assertEquals(Arrays.asList("Photos", "a.bin", "notes.txt"), names(explorer));

        // A later tap skips the picker: the very next request already carries the tree uri, so the
        // grant was kept.
        rows(list, R.id.rcv_storage).get(1).performClick();
        assertEquals(treeUri, shadowOf(list).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void browseSortAndBackOnTheDrive() {
        FileExpoloringActivity explorer = openDrive();
        row(explorer, "Photos").performClick();
        assertEquals(Arrays.asList("p.jpg"), names(explorer));
        explorer.onBackPressed();
        // Back from Photos returns to the drive root with its three entries instead of closing.
        assertEquals(3, names(explorer).size());

        menu(explorer, R.id.filter_size);
        // Size order, smallest first: notes.txt at 11 bytes precedes a.bin at 18, with Photos
        // ahead of both.
        assertEquals(Arrays.asList("Photos", "notes.txt", "a.bin"), names(explorer));
        menu(explorer, R.id.order_reverse);
        assertEquals(Arrays.asList("a.bin", "notes.txt", "Photos"), names(explorer));
        menu(explorer, R.id.filter_name);
        // The reversal stays on after switching to name order, so the result is the opening name
        // order read backwards.
        assertEquals(Arrays.asList("notes.txt", "a.bin", "Photos"), names(explorer));
        explorer.onBackPressed();
        // At the drive root, back closes the explorer.
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void newFolderDeleteRenameAndDetailsOnTheDrive() {
        FileExpoloringActivity explorer = openDrive();
        menu(explorer, R.id.new_folder);
        enter(R.id.edt_new_name, "Music");
        click(R.id.txt_create);
        assertTrue(new File(drive, "Music").isDirectory());

        row(explorer, "notes.txt").performLongClick();
        explorer.findViewById(R.id.img_edit).performClick();
        enter(R.id.edt_rename_txt, "memo");
        click(R.id.lin_rename);
        // Renaming to memo keeps the .txt extension, giving memo.txt.
        assertTrue(new File(drive, "memo.txt").exists());

        row(explorer, "Photos").performLongClick();
        explorer.findViewById(R.id.img_info).performClick();
        View details = dialog().getWindow().getDecorView();
        // Photos holds one file, p.jpg, so the count is 1.
        assertEquals("Total Files Inside: 1", text(details, R.id.tv_total_files));
        click(R.id.lin_okay);

        // Photos is still selected after the details dialog closes, so delete acts on it.
        explorer.findViewById(R.id.img_delet).performClick();
        click(R.id.lin_Delet);
        assertFalse(photos.exists());
        assertEquals(Arrays.asList("Music", "a.bin", "memo.txt"), names(explorer));
    }

    /** Copies the named entry from an explorer and opens the storage list it asks for. */
    private StorgelistActivity copyFrom(FileExpoloringActivity source, String name) {
        return putAside(source, R.id.img_copy, name);
    }

    /**
     * Shared by copy and move, with button choosing which; the storage list is built from the
     * plain started intent so whatever it passes along reaches the list.
     */
    private StorgelistActivity putAside(FileExpoloringActivity source, int button, String... names) {
        select(source, names);
        source.findViewById(button).performClick();
        return storageList(shadowOf(source).getNextStartedActivity());
    }


    private void paste(FileExpoloringActivity target) {
        // Idling afterwards lets the paste work, and any clash dialog it raises, reach the main
        // thread.
        target.findViewById(R.id.rel_paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pasteAcrossLocalAndDrive() throws Exception {
        FileExpoloringActivity localDocs = Robolectric.buildActivity(FileExpoloringActivity.class,
                new Intent().putExtra("path", new File(local, "Docs").getPath())).setup().get();
        paste(openDrive(copyFrom(localDocs, "local.txt")));
        assertEquals("local bytes", read(new File(drive, "local.txt")));

        // Drive to local: the explorer opens at the internal root, so Docs is entered before
        // pasting.
        FileExpoloringActivity localRoot = openInternal(copyFrom(openDrive(), "notes.txt"));
        row(localRoot, "Docs").performClick();
        paste(localRoot);
        assertEquals("drive notes", read(new File(local, "Docs/notes.txt")));

        // A local Photos folder makes the copy clash; lin_rename first picks rename in the clash
        // dialog, then confirms the new name in the rename dialog.
        new File(local, "Photos").mkdirs();
        paste(openInternal(copyFrom(openDrive(), "Photos")));
        click(R.id.lin_rename);
        enter(R.id.edt_rename_txt, "Photos2");
        click(R.id.lin_rename);
        assertEquals("jpeg bytes", read(new File(local, "Photos2/p.jpg")));

        // Drive to drive, into a subfolder of the same drive.
        FileExpoloringActivity driveTarget = openDrive(copyFrom(openDrive(), "notes.txt"));
        row(driveTarget, "Photos").performClick();
        paste(driveTarget);
        assertEquals("drive notes", read(new File(photos, "notes.txt")));
    }

    @Test
    public void nameClashOnTheDriveRenamesOrReplaces() throws Exception {
        write(new File(photos, "notes.txt"), "old");
        FileExpoloringActivity target = openDrive(copyFrom(openDrive(), "notes.txt"));
        row(target, "Photos").performClick();
        paste(target);
        // Back does not dismiss the clash dialog, so the paste waits for a real answer.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        click(R.id.lin_rename);
        enter(R.id.edt_rename_txt, "notes2.txt");
        click(R.id.lin_rename);
        assertEquals("drive notes", read(new File(photos, "notes2.txt")));
        // Choosing rename leaves the existing file untouched.
        assertEquals("old", read(new File(photos, "notes.txt")));

        target = openDrive(copyFrom(openDrive(), "notes.txt"));
        row(target, "Photos").performClick();
        paste(target);
        // Replace overwrites old with the copied bytes.
        click(R.id.lin_Replace);
        assertEquals("drive notes", read(new File(photos, "notes.txt")));
    }

    @Test
    public void moveFromTheDriveTakesEachSourceAwayOnlyOnceItHasArrived() throws Exception {
        // notes.txt clashes in Docs; the Photos folder, with its nested 2024 folder, does not.
        write(new File(local, "Docs/notes.txt"), "old");
        write(new File(photos, "2024/data.csv"), "csv bytes");
        FileExpoloringActivity localRoot = openInternal(putAside(openDrive(), R.id.img_move, "Photos", "notes.txt"));
        row(localRoot, "Docs").performClick();
        paste(localRoot);
        // While the clash is unanswered, neither source has been removed from the drive.
        assertTrue(new File(drive, "notes.txt").exists());
        assertTrue(new File(photos, "2024/data.csv").exists());
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        // Replace completes the move: both sources leave the drive and their contents, nested
        // files included, land in Docs.
        click(R.id.lin_Replace);
        assertEquals("drive notes", read(new File(local, "Docs/notes.txt")));
        assertEquals("csv bytes", read(new File(local, "Docs/Photos/2024/data.csv")));
        assertEquals("jpeg bytes", read(new File(local, "Docs/Photos/p.jpg")));
        assertFalse(new File(drive, "notes.txt").exists());
        assertFalse(photos.exists());

        // Drive to drive: the folder waits for the answer on a.bin; one of Trip's files is skipped.
        write(new File(drive, "DCIM/img1.jpg"), "one");
        write(new File(drive, "DCIM/img2.jpg"), "two");
        write(new File(drive, "Incoming/a.bin"), "old");
        write(new File(drive, "Trip/x.jpg"), "x");
        write(new File(drive, "Trip/y.jpg"), "y");
        write(new File(drive, "Incoming/Trip/x.jpg"), "old");
        // DCIM has no clash, a.bin clashes with Incoming/a.bin, and Trip merges into
        // Incoming/Trip, where x.jpg already exists.
        FileExpoloringActivity target = openDrive(putAside(openDrive(), R.id.img_move, "DCIM", "a.bin", "Trip"));
        row(target, "Incoming").performClick();
        paste(target);
        // DCIM is still on the drive before any answer is given.
        assertTrue(new File(drive, "DCIM/img2.jpg").exists());
        click(R.id.lin_Replace);
        // Rename followed by cancel in the name prompt leaves x.jpg where it was.
        click(R.id.lin_rename);
        click(R.id.lin_cancel);
        // a.bin was replaced: Incoming now holds the 18-byte copy from the drive root.
        assertEquals("a much longer file", read(new File(drive, "Incoming/a.bin")));
        assertEquals("one", read(new File(drive, "Incoming/DCIM/img1.jpg")));
        assertEquals("two", read(new File(drive, "Incoming/DCIM/img2.jpg")));
        assertFalse(new File(drive, "DCIM").exists());
        assertFalse(new File(drive, "a.bin").exists());
        assertEquals("y", read(new File(drive, "Incoming/Trip/y.jpg")));
        // Only x.jpg is left in Trip, so y.jpg was moved while the source folder itself remains.
        assertEquals(Arrays.asList("x.jpg"), Arrays.asList(new File(drive, "Trip").list()));
    }
}
