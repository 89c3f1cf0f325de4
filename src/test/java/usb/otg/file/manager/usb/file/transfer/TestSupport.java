/*
 * Helpers that act as the host system or the user would under Robolectric. They handle files under
 * the shadowed external storage, an all-files grant, and storage volumes registered with the
 * shadowed StorageManager. They also drive taps, dialogs and popup menus through shadows. Most
 * view helpers first run the main looper so that posted work is done before views are read or
 * clicked. rows also measures and lays out a RecyclerView so its children exist, and names, row
 * and select build on rows and text to work on the explorer's file list.
 */
package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import usb.otg.file.manager.usb.file.transfer.Activity.FileExpoloringActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;

/**
 * What the tests do as the host or the user would: storage, volumes, waiting, rows, dialogs, menus.
 */
public class TestSupport {

    /**
     * The external storage directory as the shadowed Environment reports it.
     */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    public static File write(File file, String text) throws IOException {
        // Parent folders are created first so a nested path such as Photos/2024/data.csv can be
        // written in one call; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    public static String read(File file) throws IOException {
        // getBytes in write and this String constructor both use the platform default charset, so
        // text written by write reads back unchanged.
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** The all-files access that the user grants in the system settings. */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an external directory named emulated with the shadowed environment and grants
        // the permission, so the app finds all-files access already given.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    public static StorageVolume addVolume(String description, File dir, boolean removable, String uuid) {
        // A null uuid gives the volume the id primary and no filesystem uuid; any other uuid
        // serves as both id and filesystem uuid.
        StorageVolume volume = new StorageVolumeBuilder(uuid != null ? uuid : "primary", dir, description,
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(removable).setFsUuid(uuid).build();
        // Registering with the shadowed StorageManager is what makes the app's volume queries
        // return this volume.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(volume);
        return volume;
    }

    /** Taps the internal row of the storage list and opens the explorer it asks for. */
    public static FileExpoloringActivity openInternal(StorgelistActivity list) {
        // Row 0 is the internal volume when it was added before any other, as the drive tests do.
        rows(list, R.id.rcv_storage).get(0).performClick();
        // peek leaves the started intent queued, unlike getNextStartedActivityForResult.
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileExpoloringActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for work handed to other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds; sleeping gives other threads time, and
        // idling delivers what they posted back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never held within those rounds.
        assertTrue(condition.getAsBoolean());
    }

    public static List<View> rows(Activity activity, int recyclerId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Idling first applies adapter updates posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 by 4000 pixel pass makes the RecyclerView create its children; only rows
        // that fit this height are returned, in screen order, not every adapter item.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(recycler.getChildAt(i));
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity, R.id.rcv_file_explore)) names.add(text(row, R.id.txt_file_name));
        return names;
    }

    public static View row(Activity activity, String name) {
        for (View row : rows(activity, R.id.rcv_file_explore)) {
            // The first row with exactly that name is returned.
            if (text(row, R.id.txt_file_name).equals(name)) return row;
        }
        // An AssertionError fails the test with the missing name in its message.
        throw new AssertionError("No row " + name);
    }

    /** Long-clicks the first row, then ticks the others. */
    public static void select(Activity explorer, String... names) {
        // The long click starts selection with the first name, so at least one name must be given.
        row(explorer, names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            ((View) row(explorer, names[i]).findViewById(R.id.checkBox)).performClick();
        }
    }

    public static Dialog dialog() {
        // Idling first shows any dialog still posted to the main thread before the latest one is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest dialog. */
    public static void click(int id) {
        dialog().findViewById(id).performClick();
        // Idling after the click lets a dialog it opens, or work it posts, come up before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; a later click that confirms the dialog is what reads it.
     */
    public static void enter(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    /** Picks an item of the explorer's popup menu. */
    public static void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.Img_menu).performClick();
        // The popup is not tapped; the listener it holds is invoked with the item of that id, then
        // the looper runs so the chosen action completes.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
