/*
 * Robolectric tests of the duplicate finder. Each test writes files under test storage, starts the
 * activity, then checks the rows, their colours and what a delete leaves behind.
 */
package usb.otg.file.manager.usb.file.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static usb.otg.file.manager.usb.file.transfer.TestSupport.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import usb.otg.file.manager.usb.file.transfer.Activity.DuplicateFilelistActivity;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFilelistActivityTest {

    /**
     * Waits until the activity shows either the empty view or the delete button; one of them
     * appears once the scan has produced its result.
     */
    private DuplicateFilelistActivity start() throws InterruptedException {
        DuplicateFilelistActivity activity = Robolectric.buildActivity(DuplicateFilelistActivity.class).setup().get();
        View noData = activity.findViewById(R.id.lin_no_data);
        View delete = activity.findViewById(R.id.rel_delet);
        idleUntil(() -> noData.getVisibility() == View.VISIBLE || delete.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void findsGroupsOfEqualContentsAndDeletesTheGrayCopies() throws Exception {
        // a1, a2 and a3 share 8 bytes of content, and c.txt is also 8 bytes but differs, so it
        // lands in their size bucket and is split off by its digest as a group of one. b1 and b2
        // form a second group of 12 bytes, while u.txt has a size of its own and is never read.
        File a1 = write(new File(storage(), "a.txt"), "same one");
        File a2 = write(new File(storage(), "Docs/a copy.txt"), "same one");
        File a3 = write(new File(storage(), "Old/a.txt"), "same one");
        File b1 = write(new File(storage(), "b.bin"), "second group");
        File b2 = write(new File(storage(), "Docs/b.bin"), "second group");
        File sameSize = write(new File(storage(), "c.txt"), "same two");
        File unique = write(new File(storage(), "u.txt"), "unique");

        DuplicateFilelistActivity activity = start();
        assertTrue(((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertTrue(activity.findViewById(R.id.rcv_duplicate_file).getHeight() > 0);
        List<String> paths = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (View row : rows(activity, R.id.rcv_duplicate_file)) {
            paths.add(text(row, R.id.txt_file_path));
            colors.add(((ColorDrawable) row.getBackground()).getColor());
        }
        // Members and groups are ordered by path, with uppercase before lowercase: Docs/a
        // copy.txt, Old/a.txt, a.txt, then Docs/b.bin, b.bin. The first group leads because
        // "Docs/a" sorts before "Docs/b".
        assertEquals(Arrays.asList(a2.getPath(), a3.getPath(), a1.getPath(), b2.getPath(), b1.getPath()), paths);
        // White marks indexInGroup 0, the copy that is kept, so the colours follow the indices 0,
        // 1, 2, 0, 1.
        assertEquals(Arrays.asList(Color.WHITE, Color.LTGRAY, Color.LTGRAY, Color.WHITE, Color.LTGRAY), colors);

        activity.findViewById(R.id.rel_delet).performClick();
        dialog().findViewById(R.id.lin_Delet).performClick();
        // The shown list changes only on the main thread, once the rescan is done.
        for (int i = 0; i < 500 && (a1.exists() || a3.exists() || b1.exists()); i++) Thread.sleep(20);
        Thread.sleep(100);
        // Right after the files are gone, the adapter still counts the five rows found before the
        // delete.
        assertEquals(paths.size(), ((RecyclerView) activity.findViewById(R.id.rcv_duplicate_file)).getAdapter().getItemCount());
        // Each group kept one file, so the rescan finds no groups and the empty view appears.
        idleUntil(() -> activity.findViewById(R.id.lin_no_data).getVisibility() == View.VISIBLE);
        assertTrue(a2.exists() && b2.exists() && sameSize.exists() && unique.exists());
        assertFalse(a1.exists() || a3.exists() || b1.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_delet).getVisibility());
    }

    @Test
    public void noDuplicatesShowsTheEmptyView() throws Exception {
        // "one" and "two" are both 3 bytes, so both files are read, and their digests differ.
        write(new File(storage(), "a.txt"), "one");
        write(new File(storage(), "b.txt"), "two");
        DuplicateFilelistActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_no_data).getVisibility());
        assertEquals(0, rows(activity, R.id.rcv_duplicate_file).size());
    }
}
