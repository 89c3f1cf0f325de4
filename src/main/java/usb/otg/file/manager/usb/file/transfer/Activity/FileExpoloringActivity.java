/*
 * Lists one folder and lets the user browse, search, sort, create folders, rename, delete, share
 * and copy or move a selection. The folder is either a local path from the "path" extra or a
 * document tree from the intent's data URI (OTG mode, kept in isOtgMode). Copy and Move store the
 * selection in Clipboard's static lists and open StorgelistActivity with a copy_time extra; a
 * screen launched with that extra and a filled clipboard shows the paste bar. Paste splits the
 * entries into four Clipboard queues by source and destination kind, and each queue is drained one
 * pair at a time. A processNext method polls a pair, asks rename-or-replace on a name clash, and
 * passes itself as the completion callback, so each finished copy triggers the next poll. When a
 * queue is empty the listing reloads, RESULT_OK is set and the screen finishes after PASTE_DONE.
 */
package usb.otg.file.manager.usb.file.transfer.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import usb.otg.file.manager.usb.file.transfer.Adpter.FileAdapter;
import usb.otg.file.manager.usb.file.transfer.Model.FileTypeModel;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.BaseActivity;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.Clipboard;
import usb.otg.file.manager.usb.file.transfer.R;

/**
 * Receives the adapter's callbacks for taps, long presses, selection counts and share visibility,
 * and uses them to navigate and to show or hide the action row.
 */
public class FileExpoloringActivity extends BaseActivity implements FileAdapter.OnFileClickListener {
    /**
     * Request code for the all-files-access settings screen; onActivityResult matches on it to
     * reload once access is granted.
     */
    private static final int REQUEST_MANAGE_ALL_FILES = 101;
    private RecyclerView rcv_file_explore;
    private FileAdapter adpter_file_explore;
    /**
     * The empty-folder label takes the list's place whenever updateAdapter gets an empty list.
     */
    private TextView txt_current_path, txt_Directory_empty;
    /**
     * rootDirectory is the local path taken at load time and is the floor for Back;
     * currentDirectory is rebuilt by loadLocalFiles from str_current_path and is the local paste
     * target.
     */
    private File rootDirectory, currentDirectory;
    /**
     * Source of truth for local loads: navigation changes this string first, and loadLocalFiles
     * and createLocalFolder read it.
     */
    private String str_current_path;
    private ImageView img_menu, img_move, img_copy, img_delet;
    private ImageView img_share;
    private ImageView img_info;
    private LinearLayout lin_extra_details;
    private AppCompatCheckBox Checkbox_Select_all;
    /**
     * Tree URI from the launching intent; it is assigned only in onCreate, and onResume reloads
     * from it.
     */
    private Uri otgUri;
    /**
     * True only when the intent carried a data URI; copy, move, share, delete, rename and sort all
     * branch on it.
     */
    private boolean isOtgMode = false;
    /**
     * Follows OTG navigation through loadOtgFiles; during paste, a non-null value sends items to
     * the OTG-destination queues when the local test fails.
     */
    private Uri currentOtgUri;
    private DocumentFile currentOtgDirectory; // For OTG navigation
    public static ImageView img_back;
    Toolbar toolbar;
    private RelativeLayout rel_paste;
    private ImageView img_edit;
    EditText edt_search;
    ImageView img_clear;

    // Sort options
    private enum SortType { NAME, SIZE, TIME }
    /**
     * Sort key and direction survive between menu picks, so choosing only a new direction re-sorts
     * by the last chosen key.
     */
    private SortType currentSort = SortType.NAME;
    private boolean isAscending = true;

    // Delay before finishing once pasting is done
    private static final long PASTE_DONE = 2000L; // 2 seconds

    // Drive folders of a move, deepest first: each goes when its queue is done, if emptied
    private final List<DocumentFile> movedOtgFolders = new ArrayList<>();
    /**
     * Only ever set to true, so each activity instance opens the settings screen at most once.
     */
    private boolean allFilesAccessAsked;

    /**
     * Binds the views, reads the launch extras, loads the first listing (or asks for storage
     * access) and wires every button of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_expoloring);

        // The toolbar is stored and installed in one step, so getSupportActionBar below returns it
        // and is not null.
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Initialize Views
        rcv_file_explore = findViewById(R.id.rcv_file_explore);
        txt_current_path = findViewById(R.id.current_path);
        txt_Directory_empty = findViewById(R.id.txt_Directory_empty);
        lin_extra_details = findViewById(R.id.lin_extra_details);
        Checkbox_Select_all = findViewById(R.id.Checkbox_Select_all);
        img_menu = findViewById(R.id.Img_menu);
        img_share = findViewById(R.id.img_share);
        img_info = findViewById(R.id.img_info);
        img_clear = findViewById(R.id.img_clear);
        img_edit = findViewById(R.id.img_edit);
        img_delet = findViewById(R.id.img_delet);
        img_move = findViewById(R.id.img_move);
        img_copy = findViewById(R.id.img_copy);
        img_back = findViewById(R.id.img_back);
        rel_paste = findViewById(R.id.rel_paste);
        edt_search = findViewById(R.id.edt_search);
        // The layout manager is set before any adapter; updateAdapter later replaces only the
        // adapter.
        rcv_file_explore.setLayoutManager(new LinearLayoutManager(this));
        rel_paste.setVisibility(View.GONE);

        // Get input data
        str_current_path = getIntent().getStringExtra("path");
        otgUri = getIntent().getData();
        // -1 is the marker for a normal launch; any other value means this screen was opened as a
        // paste destination.
        long copyTime = getIntent().getLongExtra("copy_time", -1);
        // && binds tighter than ||, but the parentheses group both clipboard tests, so the bar
        // shows only for a paste launch with at least one local or one OTG entry waiting.
        if (copyTime != -1 && (Clipboard.filesToCopy != null && !Clipboard.filesToCopy.isEmpty()
                || Clipboard.otgFilesToCopy != null && !Clipboard.otgFilesToCopy.isEmpty())) {
            rel_paste.setVisibility(View.VISIBLE);
        } else {
            rel_paste.setVisibility(View.GONE);
        }

        // A data URI selects OTG mode for the whole screen; fromTreeUri gives the tree's root, and
        // loadOtgFiles returns early if it is null.
        if (otgUri != null) {
            isOtgMode = true;
            DocumentFile dir = DocumentFile.fromTreeUri(this, otgUri);
            loadOtgFiles(dir);
        } else {
            if (str_current_path == null) str_current_path = Environment.getExternalStorageDirectory().getPath();

            // On Android 11 and later without all-files access nothing is loaded here; the listing
            // comes from onActivityResult or onResume once access exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                requestAllFileAccessPermission();
            } else {
                // The starting folder becomes the Back floor, so Back finishes the screen instead
                // of climbing above where it opened.
                rootDirectory = new File(str_current_path);
                loadLocalFiles();
            }
        }

        // COPY
        img_copy.setOnClickListener(v -> {
            // The adapter is created by updateAdapter during a load, so this handler relies on a
            // listing having been loaded.
            List<FileTypeModel> selectedFiles = adpter_file_explore.getSelectedFiles();

            if (selectedFiles.isEmpty()) {
                Toast.makeText(this, "No file selected.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both lists are emptied so paste sees only this selection, and isMoveOperation is
            // reset so the copies keep their sources.
            Clipboard.filesToCopy.clear();
            Clipboard.otgFilesToCopy.clear();
            Clipboard.isMoveOperation = false;

            // isOtgMode does not change inside the loop, so every item lands in the same list and
            // isOtgSource ends up equal to isOtgMode.
            for (FileTypeModel file : selectedFiles) {
                if (isOtgMode) {
                    Clipboard.otgFilesToCopy.add(file.getDocumentFile());
                    Clipboard.isOtgSource = true;
                } else {
                    Clipboard.filesToCopy.add(file.getFile());
                    Clipboard.isOtgSource = false;
                }
            }

            // Navigate to the storage list to choose a destination
            Toast.makeText(this, "Files copied. Choose destination.", Toast.LENGTH_SHORT).show();
            // Only the difference from -1 is checked in this class, so any timestamp marks the
            // next screen as a paste launch.
            long currentTime = System.currentTimeMillis();
            Intent intent = new Intent(this, StorgelistActivity.class);
            intent.putExtra("copy_time", currentTime);
            startActivity(intent);
            // Selection mode ends once the selection has been stored in the clipboard.
            adpter_file_explore.exitSelectionModeIfActive();
        });

        // PASTE
        rel_paste.setOnClickListener(v -> {
            // Disabled while the background task builds the queues, so a second tap cannot enqueue
            // the same entries twice; onPostExecute enables it again.
            rel_paste.setEnabled(false);

            // Queue building runs in doInBackground; starting the copies waits for onPostExecute,
            // on the UI thread, because they show Toasts and dialogs.
            new AsyncTask<Void, Void, Void>() {
                // Set when at least one entry was skipped for being moved into the folder it
                // already sits in.
                boolean isSameLocationMove = false;

                @Override
                protected Void doInBackground(Void... voids) {
                    // Process local files (for both copy and move operations)
                    if (Clipboard.filesToCopy != null && !Clipboard.filesToCopy.isEmpty()) {
                        // Emptied before refilling, so this queue holds only this paste's
                        // local-to-local pairs.
                        Clipboard.pendingFiles.clear();
                        for (File srcFile : Clipboard.filesToCopy) {
                            // A null, missing or read-only currentDirectory fails this test and
                            // sends the pair to the OTG branch, which applies only when
                            // currentOtgUri is set.
                            if (isLocalDirectory(currentDirectory)) {
                                File destDir = currentDirectory;

                                // Prevent same location moves
                                if (srcFile.getParentFile().equals(destDir) && Clipboard.isMoveOperation) {
                                    isSameLocationMove = true;
                                    continue;
                                }

                                // Each pair is (source, destination folder); the destination is
                                // resolved now, so later navigation does not change where items
                                // land.
                                Clipboard.pendingFiles.add(new Pair<>(srcFile, destDir));
                            } else if (currentOtgUri != null) {
                                // Handle local to OTG paste
                                Clipboard.pendingOtgFiles.add(new Pair<>(srcFile, currentOtgDirectory));
                            }
                        }
                    }

                    // Process OTG files (for both copy and move operations)
                    if (Clipboard.otgFilesToCopy != null && !Clipboard.otgFilesToCopy.isEmpty()) {
                        // OTG sources follow the same split: a writable local folder first,
                        // otherwise the current OTG folder.
                        for (DocumentFile otgFile : Clipboard.otgFilesToCopy) {
                            if (isLocalDirectory(currentDirectory)) {
                                // OTG to Local
                                Clipboard.pendingOtgToLocalFiles.add(new Pair<>(otgFile, currentDirectory));
                            } else if (currentOtgUri != null) {
                                // OTG to OTG
                                if (otgFile.getParentFile() != null &&
                                        otgFile.getParentFile().getUri().equals(currentOtgDirectory.getUri()) &&
                                        Clipboard.isMoveOperation) {
                                    isSameLocationMove = true;
                                    continue;
                                }
                                Clipboard.pendingOtgToOtgFiles.add(new Pair<>(otgFile, currentOtgDirectory));
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    rel_paste.setEnabled(true);

                    // One same-folder item stops the whole paste here, before any queue starts and
                    // before the clipboard lists are cleared, so the paste bar stays visible.
                    if (isSameLocationMove && Clipboard.isMoveOperation) {
                        Toast.makeText(getApplicationContext(), "Cannot move to the same location", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Start processing operations based on move/copy
                    if (!Clipboard.pendingFiles.isEmpty()) {
                        processNextPendingFile();
                    } else if (!Clipboard.pendingOtgFiles.isEmpty()) {
                        processNextPendingOtgFile();
                    }

                    // OTG-source queues start their own chain, independent of the local-source
                    // chain above.
                    if (!Clipboard.pendingOtgToLocalFiles.isEmpty()) {
                        processNextPendingOtgToLocal();
                    } else if (!Clipboard.pendingOtgToOtgFiles.isEmpty()) {
                        processNextPendingOtgToOtg();
                    }

                    // Clear clipboard. A move keeps isMoveOperation set: each copy deletes its
                    // source once it has arrived, after a rename or replace answer if any.
                    Clipboard.filesToCopy.clear();
                    Clipboard.otgFilesToCopy.clear();

                    // Hidden once the chains have started; the queues carry the remaining work.
                    rel_paste.setVisibility(View.GONE);
                }
            }.execute();
        });

        // MOVE
        img_move.setOnClickListener(v -> {
            // Same as Copy except that the move flag is set and the storage list is opened with
            // CLEAR_TOP.
            List<FileTypeModel> selectedFiles = adpter_file_explore.getSelectedFiles();

            if (selectedFiles.isEmpty()) {
                Toast.makeText(this, "No file selected.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both lists are emptied so only this selection is moved.
            Clipboard.filesToCopy.clear();
            Clipboard.otgFilesToCopy.clear();
            // Set before navigating. The paste handler reads it to reject same-folder moves and
            // the copies read it to delete their sources; Copy resets it to false.
            Clipboard.isMoveOperation = true;

            for (FileTypeModel file : selectedFiles) {
                if (isOtgMode) {
                    Clipboard.otgFilesToCopy.add(file.getDocumentFile());
                    Clipboard.isOtgSource = true;
                } else {
                    Clipboard.filesToCopy.add(file.getFile());
                    Clipboard.isOtgSource = false;
                }
            }
            Toast.makeText(this, "Files ready to move. Choose destination.", Toast.LENGTH_SHORT).show();
            long currentTime = System.currentTimeMillis();
            Intent intent = new Intent(this, StorgelistActivity.class);
            intent.putExtra("copy_time", currentTime);
            // With CLEAR_TOP, if StorgelistActivity is already in the task, the activities above
            // it, this one included, are finished and that instance is brought to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            adpter_file_explore.exitSelectionModeIfActive();
        });

        // Menu Button
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        // Select All
        Checkbox_Select_all.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // selectAll and deselectAll act on the current adapter, which a reload or re-sort
                // replaces.
                adpter_file_explore.selectAll();
            } else {
                adpter_file_explore.deselectAll();
            }
        });

        // DELETE
        img_delet.setOnClickListener(v -> {
            List<FileTypeModel> selectedFiles = adpter_file_explore.getSelectedFiles();

            // The null check keeps this handler from failing if the adapter returns no list.
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                ShowDeletDiloge(selectedFiles);
            } else {
                Toast.makeText(this, "Please select a file or folder to delete", Toast.LENGTH_SHORT).show();
            }
        });

        // Share
        img_share.setOnClickListener(v -> {
            List<FileTypeModel> selectedFiles = adpter_file_explore.getSelectedFiles();

            if (selectedFiles == null || selectedFiles.isEmpty()) {
                Toast.makeText(this, "No file selected for sharing.", Toast.LENGTH_SHORT).show();
                return;
            }

            ArrayList<Uri> uris = new ArrayList<>();
            for (FileTypeModel fileModel : selectedFiles) {
                Uri uri = null;
                if (isOtgMode) {
                    // OTG entries are shared by their document URI as they are.
                    uri = fileModel.getDocumentFile().getUri();
                } else {
                    // Local files are shared through the FileProvider whose authority is the
                    // package name plus ".provider".
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", fileModel.getFile());
                }

                if (uri != null) {
                    uris.add(uri);
                }
            }

            if (uris.isEmpty()) {
                Toast.makeText(this, "No shareable files found.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // One generic application MIME type is used for every item, whatever the mix of file
            // types.
            shareIntent.setType("application/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            startActivity(Intent.createChooser(shareIntent, "Share Files"));
        });

        // Back Button
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Search filter
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter does not exist until the first load, for example while storage
                // access is still pending.
                if (adpter_file_explore != null) {
                    adpter_file_explore.filter(s.toString());
                }
                // The clear icon appears only while the box holds text.
                img_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Clear button
        img_clear.setOnClickListener(v -> {
            // Setting empty text fires onTextChanged, which resets the filter and hides this icon.
            edt_search.setText("");
        });
    }

    private void ShowDeletDiloge(List<FileTypeModel> selectedFiles) {
        // Confirmation dialog; it cannot be dismissed from outside, so only Delete or No closes
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_delet, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        LinearLayout lin_Delet = view.findViewById(R.id.lin_Delet);
        LinearLayout lin_no = view.findViewById(R.id.lin_no);

        lin_Delet.setOnClickListener(v -> {
            // Each successful delete reloads the listing and shows its own Toast, so N selected
            // items give N reloads.
            for (FileTypeModel select : selectedFiles) {
                deleteFile(select); // Delete each file
            }
            alertDialog.dismiss();
        });

        lin_no.setOnClickListener(v -> alertDialog.dismiss());

        // The window is sized after create and before show, and a transparent background lets the
        // inflated layout's shape show.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    // OTG TO OTG Queue Handler
    private void processNextPendingOtgToOtg() {
        // End of the OTG-to-OTG chain: emptied moved folders are removed, the current folder
        // reloads, RESULT_OK is set and the screen closes after PASTE_DONE. The no-argument
        // Handler posts to the looper of the calling thread, the main thread here.
        if (Clipboard.pendingOtgToOtgFiles.isEmpty()) {
            deleteMovedOtgFolders();
            loadOtgFiles(currentOtgDirectory);
            setResult(RESULT_OK);
            new Handler().postDelayed(() -> finish(), PASTE_DONE);
            return;
        }

        // poll removes the next pair; folder copies add their children to this same queue, so it
        // can grow while it drains.
        Pair<DocumentFile, DocumentFile> pair = Clipboard.pendingOtgToOtgFiles.poll();
        DocumentFile src = pair.first;
        DocumentFile destDir = pair.second;

        // Only an existing file counts as a clash; an existing folder of the same name is reused
        // by copyOtgToOtg and its contents merged.
        DocumentFile existing = destDir.findFile(src.getName());
        if (existing != null && existing.isFile()) {
            // The dialog receives this method as its callback, so the user's answer resumes the
            // queue.
            showRenameOrReplaceDialogOtgtootg(src, destDir, this::processNextPendingOtgToOtg);
        } else {
            copyOtgToOtg(src, destDir, this::processNextPendingOtgToOtg);
        }
    }

    // A folder still holding a skipped or failed child stays, and so do the folders above it.
    private void deleteMovedOtgFolders() {
        // Example: moving folder A that holds folder B records A, then B at index 0, giving [B,
        // A]. B is checked first, deleted if emptied, and then A may be empty too.
        for (DocumentFile dir : movedOtgFolders) if (dir.listFiles().length == 0) dir.delete();
        // Cleared after each chain so folders from this move are not checked again by a later one.
        movedOtgFolders.clear();
    }

    /**
     * Replace removes the clashing file and copies under the original name; Rename opens the
     * name-input dialog. Both pass on onComplete, so the queue resumes after either path.
     */
    private void showRenameOrReplaceDialogOtgtootg(DocumentFile srcFile, DocumentFile destDir, Runnable onComplete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename_replace, null);
        builder.setView(view);

        // Not cancelable: the queue advances only from one of the buttons, so dismissing the
        // dialog otherwise would leave the remaining pairs unprocessed.
        AlertDialog dialog = builder.setCancelable(false).create();

        LinearLayout linRename = view.findViewById(R.id.lin_rename);
        LinearLayout linReplace = view.findViewById(R.id.lin_Replace);

        linReplace.setOnClickListener(replaceView -> {
            // The clash is looked up again at click time and deleted only if it is still a file.
            DocumentFile existingFile = destDir.findFile(srcFile.getName());
            if (existingFile != null && existingFile.isFile()) {
                existingFile.delete();
            }
            dialog.dismiss();
            copyOtgToOtg(srcFile, destDir, onComplete);
        });

        linRename.setOnClickListener(renameView -> {
            dialog.dismiss();
            showRenameInputDialogOtg(srcFile, destDir, onComplete);
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // OTG TO LOCAL Queue Handler
    private void processNextPendingOtgToLocal() {
        // End of the OTG-to-local chain: emptied moved folders on the drive are removed, the local
        // folder reloads, and the screen finishes after PASTE_DONE.
        if (Clipboard.pendingOtgToLocalFiles.isEmpty()) {
            deleteMovedOtgFolders();
            loadLocalFiles();
            setResult(RESULT_OK);
            new Handler().postDelayed(() -> finish(), PASTE_DONE);
            return;
        }

        Pair<DocumentFile, File> pair = Clipboard.pendingOtgToLocalFiles.poll();
        DocumentFile src = pair.first;
        File destDir = pair.second;

        // File.exists matches folders too, so here an existing local folder of the same name also
        // opens the dialog, unlike the OTG-to-OTG check.
        File existing = new File(destDir, src.getName());
        if (existing.exists()) {
            // The dialog continues the queue itself through processNextPendingOtgToLocal, so no
            // callback is passed.
            showRenameOrReplaceDialogOtgQueue(src, destDir);
        } else {
            copyOtgToLocal(src, destDir, this::processNextPendingOtgToLocal);
        }
    }

    // LOCAL TO OTG Queue Handler
    private void processNextPendingOtgFile() {
        // Local sources are removed inside copyLocalToOtg as they are copied, so this chain has no
        // moved-folder cleanup.
        if (Clipboard.pendingOtgFiles.isEmpty()) {
            loadOtgFiles(currentOtgDirectory);
            setResult(RESULT_OK);
            new Handler().postDelayed(() -> finish(), PASTE_DONE);
            return;
        }

        Pair<File, DocumentFile> pair = Clipboard.pendingOtgFiles.poll();
        File src = pair.first;
        DocumentFile destDir = pair.second;

        // As in the OTG-to-OTG queue, only an existing file triggers the dialog.
        DocumentFile existing = destDir.findFile(src.getName());
        if (existing != null && existing.isFile()) {
            showRenameOrOverrideDialogOtg(src, destDir);
        } else {
            copyLocalToOtg(src, destDir, this::processNextPendingOtgFile);
        }
    }

    /**
     * Rename-or-replace for local-to-OTG clashes; Replace deletes whatever holds the name, then
     * resumes the queue through copyLocalToOtg.
     */
    private void showRenameOrOverrideDialogOtg(File src, DocumentFile destDir) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename_replace, null);
        builder.setView(view);

        LinearLayout linReplace = view.findViewById(R.id.lin_Replace);
        LinearLayout linRename = view.findViewById(R.id.lin_rename);

        AlertDialog dialog = builder.setCancelable(false).create();

        linReplace.setOnClickListener(v -> {
            DocumentFile existing = destDir.findFile(src.getName());
            if (existing != null && existing.exists()) existing.delete();
            dialog.dismiss();
            // The copy is posted 300 ms later on the main looper, so it starts after the deletion
            // and the dismissal have run.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    copyLocalToOtg(src, destDir, this::processNextPendingOtgFile), 300);
        });

        linRename.setOnClickListener(v -> {
            dialog.dismiss();
            // Rename hands over to the input dialog, which copies under the new name and advances
            // this queue.
            showRenameInputDialogLocalQueue(src,destDir);
        });

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // LOCAL TO LOCAL Queue Handler
    private void processNextPendingFile() {
        // End of the local-to-local chain: the current folder reloads and the screen finishes
        // after PASTE_DONE.
        if (Clipboard.pendingFiles.isEmpty()) {
            loadLocalFiles();
            setResult(RESULT_OK);
            new Handler().postDelayed(() -> finish(), PASTE_DONE);
            return;
        }

        Pair<File, File> pair = Clipboard.pendingFiles.poll();
        // The pair is also kept in Clipboard.currentCopyFile and currentDestDir; the calls below
        // read these shared fields.
        Clipboard.currentCopyFile = pair.first;
        Clipboard.currentDestDir = pair.second;

        // Any existing entry with the same name, file or folder, opens the dialog. Example:
        // pasting folder Pics into a folder that already holds Pics asks before merging.
        File existing = new File(Clipboard.currentDestDir, Clipboard.currentCopyFile.getName());
        if (existing.exists()) {
            showRenameOrOverrideDialog(Clipboard.currentCopyFile, Clipboard.currentDestDir);
        } else {
            copyLocalToLocal(Clipboard.currentCopyFile, Clipboard.currentDestDir, this::processNextPendingFile);
        }
    }

    /**
     * Builds a display path by walking up through getParentDocumentFile and collecting names until
     * a parent or a name is null. The names are reversed so the top comes first; a chain c under b
     * under a gives "External: a / b / c". Any exception gives the fixed fallback text.
     */
    private String buildReadableOtgPath(DocumentFile file) {
        List<String> paths = new ArrayList<>();
        try {
            DocumentFile current = file;
            while (current != null && current.getName() != null) {
                paths.add(current.getName());
                current = getParentDocumentFile(current);
            }
            Collections.reverse(paths);
            return "External: " + String.join(" / ", paths);
        } catch (Exception e) {
            return "External: Unknown Path";
        }
    }

    /**
     * Derives a parent by cutting the decoded URI path at its last slash and wrapping the rest as
     * a single-document URI. Example: ".../document/x/y" becomes ".../document/x"; a path without
     * "/document/" returns null, which ends the walk above.
     */
    private DocumentFile getParentDocumentFile(DocumentFile file) {
        Uri uri = file.getUri();
        String path = uri.getPath();
        if (path != null && path.contains("/document/")) {
            int lastSlash = path.lastIndexOf("/");
            String parentPath = path.substring(0, lastSlash);
            return DocumentFile.fromSingleUri(this, uri.buildUpon().encodedPath(parentPath).build());
        }
        return null;
    }

    /**
     * Fills the details layout from precomputed values; the inside count is shown only for
     * folders.
     */
    private void showFileDetailsDialog(FileTypeModel file, String name, String path, String lastModified, long sizeInBytes, int totalFiles) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.diloge_info_detials, null);
        builder.setView(view);

        TextView txt_file_name = view.findViewById(R.id.txt_file_name);
        TextView txt_file_path = view.findViewById(R.id.txt_file_path);
        TextView txt_last_modified = view.findViewById(R.id.txt_last_modified);
        TextView txt_file_size = view.findViewById(R.id.txt_file_size);
        TextView tv_total_files = view.findViewById(R.id.tv_total_files);
        LinearLayout lin_okay = view.findViewById(R.id.lin_okay);

        txt_file_name.setText("File Name: " + name);
        txt_file_path.setText("Path: " + path);
        txt_last_modified.setText("Last Modified: " + lastModified);
        txt_file_size.setText("Size: " + humanReadableByteCount(sizeInBytes));

        if (file.isDirectory()) {
            tv_total_files.setVisibility(View.VISIBLE);
            tv_total_files.setText("Total Files Inside: " + totalFiles);
        } else {
            tv_total_files.setVisibility(View.GONE);
        }

        AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The listener is attached after show; the view already exists, so the button works.
        lin_okay.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Counts direct children only, subfolders included, without recursing.
     */
    private int getTotalFilesInOtgFolder(DocumentFile folder) {
        int count = 0;
        if (folder != null && folder.isDirectory()) {
            DocumentFile[] files = folder.listFiles();
            for (DocumentFile file : files) count++;
        }
        return count;
    }

    private int getTotalFilesInLocalFolder(File folder) {
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // listFiles returns null on an I/O error or without access, and that case reports 0.
            if (files != null) return files.length;
        }
        return 0;
    }

    /**
     * Picks the largest 1024-based unit that keeps the value at least 1. Example: 1536 bytes gives
     * log10(1536)/log10(1024) ≈ 1.06, truncated to 1, and 1536/1024 = 1.5, shown as "1.5 KB". 1023
     * gives group 0 and "1,023 B"; zero or negative gives "0 B".
     */
    private String humanReadableByteCount(long bytes) {
        if (bytes <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        // The pattern keeps at most one decimal and groups thousands, using the default locale's
        // separators.
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private void deleteFile(FileTypeModel fileType) {
        // The branch follows the screen's mode, not the item's own flag.
        if (isOtgMode) {
            deleteOtgFile(fileType);
        } else {
            deleteLocalFile(fileType);
        }
    }

    private void deleteLocalFile(FileTypeModel fileType) {
        File file = fileType.getFile();

        if (file.exists()) {
            // Folders go to the recursive delete, which shows its own Toast and reloads.
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                if (file.delete()) {
                    Toast.makeText(this, "File deleted", Toast.LENGTH_SHORT).show();
                    loadLocalFiles();
                } else {
                    Toast.makeText(this, "Delete failed", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "File does not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes depth first: files are removed silently and each subfolder goes through this method,
     * so every nested folder shows its own Toast and reload. A child that fails to delete leaves
     * its folder non-empty, and that folder's delete then fails.
     */
    private void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }

        // A folder can be removed only once empty, which is why the children go first.
        if (dir.delete()) {
            Toast.makeText(this, "Directory deleted", Toast.LENGTH_SHORT).show();
            loadLocalFiles();
        } else {
            Toast.makeText(this, "Delete directory failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the local delete, through the document provider; a null document reports "does
     * not exist".
     */
    private void deleteOtgFile(FileTypeModel fileType) {
        DocumentFile docFile = fileType.getDocumentFile();

        if (docFile != null) {
            if (docFile.isDirectory()) {
                deleteOtgDirectory(docFile);
            } else {
                if (docFile.delete()) {
                    Toast.makeText(this, "File deleted", Toast.LENGTH_SHORT).show();
                    loadOtgFiles(currentOtgDirectory);
                } else {
                    Toast.makeText(this, "Delete failed", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "File does not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recursive like deleteDirectory: nested folders report and reload on their own, and the
     * current OTG folder is listed again after each one.
     */
    private void deleteOtgDirectory(DocumentFile dir) {
        DocumentFile[] files = dir.listFiles();
        if (files != null) {
            for (DocumentFile file : files) {
                if (file.isDirectory()) {
                    deleteOtgDirectory(file);
                } else {
                    file.delete();
                }
            }
        }

        if (dir.delete()) {
            Toast.makeText(this, "Directory deleted", Toast.LENGTH_SHORT).show();
            loadOtgFiles(currentOtgDirectory);
        } else {
            Toast.makeText(this, "Delete directory failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Menu choices: new folder, selection mode, sort key or sort direction. Each sort pick stores
     * its value and calls sortFiles, which re-lists the folder with the stored key and direction.
     * Example: Size, then Reverse, lists the largest items first.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.new_folder) {
                    CreateNewFolder();
                    return true;
                } else if (itemId == R.id.edit) {
                    // Only the select-all box is shown here; the action row appears through
                    // onLongPress or onSelectionChanged.
                    adpter_file_explore.enterSelectionMode();
                    Checkbox_Select_all.setVisibility(View.VISIBLE);
                    return true;
                } else if (itemId == R.id.filter_name) {
                    currentSort = SortType.NAME;
                    sortFiles();
                    return true;
                } else if (itemId == R.id.filter_size) {
                    currentSort = SortType.SIZE;
                    sortFiles();
                    return true;
                } else if (itemId == R.id.filter_time) {
                    currentSort = SortType.TIME;
                    sortFiles();
                    return true;
                } else if (itemId == R.id.order_forward) {
                    isAscending = true;
                    sortFiles();
                    return true;
                } else if (itemId == R.id.order_reverse) {
                    isAscending = false;
                    sortFiles();
                    return true;
                }
                // false leaves unknown items to other handlers.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Dispatches on mode and key; each variant re-reads the current folder instead of reordering
     * the adapter's list.
     */
    private void sortFiles() {
        if (isOtgMode) {
            if (currentSort == SortType.NAME) {
                sortOtgFilesByName();
            } else if (currentSort == SortType.SIZE) {
                sortOtgFilesBySize();
            } else if (currentSort == SortType.TIME) {
                sortOtgFilesByTime();
            }
        } else {
            if (currentSort == SortType.NAME) {
                sortLocalFilesByName();
            } else if (currentSort == SortType.SIZE) {
                sortLocalFilesBySize();
            } else if (currentSort == SortType.TIME) {
                sortLocalFilesByTime();
            }
        }
    }

    /**
     * String.compareTo compares UTF-16 code units, so it is case-sensitive: "Zeta" sorts before
     * "alpha" in ascending order.
     */
    private void sortOtgFilesByOrder(List<DocumentFile> otgList) {
        if (isAscending) {
            Collections.sort(otgList, new Comparator<DocumentFile>() {
                @Override
                public int compare(DocumentFile f1, DocumentFile f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
        } else {
            Collections.sort(otgList, new Comparator<DocumentFile>() {
                @Override
                public int compare(DocumentFile f1, DocumentFile f2) {
                    return f2.getName().compareTo(f1.getName());
                }
            });
        }
    }

    /**
     * Same name order for local files, reversed by swapping the operands.
     */
    private void sortLocalFilesByOrder(File[] files) {
        if (isAscending) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
        } else {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f2.getName().compareTo(f1.getName());
                }
            });
        }
    }

  private void sortOtgFilesByTime() {
    try {
        // Without a loaded OTG folder there is nothing to sort.
        if (currentOtgDirectory == null) return;

        // Collect the valid files of the current directory
        List<DocumentFile> filteredList = new ArrayList<>();
        for (DocumentFile file : currentOtgDirectory.listFiles()) {
            if (isValidDocumentFile(file)) {
                filteredList.add(file);
            }
        }

        // Sort the filtered list
        Collections.sort(filteredList, new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile f1, DocumentFile f2) {
                long time1 = f1.lastModified();
                long time2 = f2.lastModified();
                // Ascending puts the oldest first; swapping the operands flips the order without a
                // second comparator.
                return isAscending ? Long.compare(time1, time2) : Long.compare(time2, time1);
            }
        });

        // Convert to FileTypeModel and update adapter with the filtered list
        List<FileTypeModel> fileTypeModels = new ArrayList<>();
        for (DocumentFile file : filteredList) {
            fileTypeModels.add(new FileTypeModel(file));
        }
        updateAdapter(fileTypeModels, true, currentOtgUri);

    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Error sorting OTG files by time", Toast.LENGTH_SHORT).show();
    }
}

private void sortLocalFilesByTime() {
    try {
        if (currentDirectory == null) return;

        // The folder is read again from disk, so entries added or removed since the last load show
        // up.
        File[] files = currentDirectory.listFiles();
        if (files == null) return;

        // Sort the files array based on last modified time
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long time1 = f1.lastModified();
                long time2 = f2.lastModified();
                return isAscending ? Long.compare(time1, time2) : Long.compare(time2, time1);
            }
        });

        // Keep only the valid files
        List<FileTypeModel> fileTypeModels = new ArrayList<>();
        // Filtering after sorting keeps the sorted order and gives the same result as filtering
        // first.
        for (File file : files) {
            if (isValidFile(file)) {
                fileTypeModels.add(new FileTypeModel(file));
            }
        }

        updateAdapter(fileTypeModels, false, null);

    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Error sorting local files by time", Toast.LENGTH_SHORT).show();
    }
}

private void sortLocalFilesBySize() {
    try {
        if (currentDirectory == null) return;

        File[] files = currentDirectory.listFiles();
        if (files == null) return;

        // Sort the files array based on file size
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // File.length is unspecified for folders, so folders sit where that value places
                // them among the files.
                long size1 = f1.length();
                long size2 = f2.length();
                return isAscending ? Long.compare(size1, size2) : Long.compare(size2, size1);
            }
        });

        // Keep only the valid files
        List<FileTypeModel> fileTypeModels = new ArrayList<>();
        for (File file : files) {
            if (isValidFile(file)) {
                fileTypeModels.add(new FileTypeModel(file));
            }
        }

        updateAdapter(fileTypeModels, false, null);

    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Error sorting local files by size", Toast.LENGTH_SHORT).show();
    }
}

private void sortOtgFilesBySize() {
    try {
        if (currentOtgDirectory == null) return;

        // Collect the valid files of the current directory
        List<DocumentFile> filteredList = new ArrayList<>();
        for (DocumentFile file : currentOtgDirectory.listFiles()) {
            if (isValidDocumentFile(file)) {
                filteredList.add(file);
            }
        }

        // Sort the filtered list by size
        Collections.sort(filteredList, new Comparator<DocumentFile>() {
            @Override
            public int compare(DocumentFile f1, DocumentFile f2) {
                // Sizes come from the document provider's reported lengths.
                long size1 = f1.length();
                long size2 = f2.length();
                return isAscending ? Long.compare(size1, size2) : Long.compare(size2, size1);
            }
        });

        // Convert to FileTypeModel and update adapter with the filtered list
        List<FileTypeModel> fileTypeModels = new ArrayList<>();
        for (DocumentFile file : filteredList) {
            fileTypeModels.add(new FileTypeModel(file));
        }
        updateAdapter(fileTypeModels, true, currentOtgUri);

    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Error sorting OTG files by size", Toast.LENGTH_SHORT).show();
    }
}

private void sortOtgFilesByName() {
    try {
        if (currentOtgDirectory == null) return;

        List<DocumentFile> otgList = new ArrayList<>();
        for (DocumentFile file : currentOtgDirectory.listFiles()) {
            if (isValidDocumentFile(file)) {
                otgList.add(file);
            }
        }
        // Sorting happens in place on the already filtered list.
        sortOtgFilesByOrder(otgList);

        // Convert to FileTypeModel
        List<FileTypeModel> fileTypeModels = new ArrayList<>();
        for (DocumentFile file : otgList) {
            fileTypeModels.add(new FileTypeModel(file));
        }

        // Update adapter with filtered list
        updateAdapter(fileTypeModels, true, currentOtgUri);

    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, "Error sorting OTG files by name", Toast.LENGTH_SHORT).show();
    }
}


    private void sortLocalFilesByName() {
        try {
            if (currentDirectory == null) return;

            File[] files = currentDirectory.listFiles();
            if (files == null) return;

            // The array is sorted in place by name, in the stored direction, before filtering.
            sortLocalFilesByOrder(files);

            // Convert to FileTypeModel, keeping only the valid files
            List<FileTypeModel> fileTypeModels = new ArrayList<>();
            for (File file : files) {
                if (isValidFile(file)) {
                    fileTypeModels.add(new FileTypeModel(file));
                }
            }

            // Update adapter with filtered list
            updateAdapter(fileTypeModels, false, null);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error sorting local files by name", Toast.LENGTH_SHORT).show();
        }
    }

    private void CreateNewFolder() {
        // Dialog for a new folder name; it cannot be cancelled from outside.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_create_new_folder, null);
        builder.setView(view);

        EditText edt_new_name = view.findViewById(R.id.edt_new_name);
        TextView txt_Cancel = view.findViewById(R.id.txt_Cancel);
        TextView txt_create = view.findViewById(R.id.txt_create);

        AlertDialog dialog = builder.create();

        txt_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txt_create.setOnClickListener(v -> {
            String folderName = edt_new_name.getText().toString().trim();
            // An empty name sets an error on the field and keeps the dialog open.
            if (folderName.isEmpty()) {
                edt_new_name.setError("Folder name cannot be empty");
                edt_new_name.requestFocus();
                return;
            }

            if (isOtgMode) {
                // The folder goes into the folder being shown, local or OTG according to the
                // screen's mode.
                createOtgFolder(folderName);
            } else {
                createLocalFolder(folderName);
            }

            dialog.dismiss();
        });

        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void createOtgFolder(String folderName) {
        try {
            // createDirectory returns null on failure; with no current OTG folder the call throws,
            // and the catch reports the error.
            DocumentFile newFolder = currentOtgDirectory.createDirectory(folderName);
            if (newFolder != null) {
                Toast.makeText(this, "Folder created: " + folderName, Toast.LENGTH_SHORT).show();
                loadOtgFiles(currentOtgDirectory);
            } else {
                Toast.makeText(this, "Failed to create folder", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating folder", Toast.LENGTH_SHORT).show();
        }
    }

    private void createLocalFolder(String folderName) {
        try {
            // Built from str_current_path; mkdir returns false when the name already exists or the
            // parent is missing, which shows "Failed to create folder".
            File newFolder = new File(str_current_path, folderName);
            if (newFolder.mkdir()) {
                Toast.makeText(this, "Folder created: " + folderName, Toast.LENGTH_SHORT).show();
                loadLocalFiles();
            } else {
                Toast.makeText(this, "Failed to create folder", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating folder", Toast.LENGTH_SHORT).show();
        }
    }


    //LOCAL TO LOCAL COPY
    private void copyLocalToLocal(File src, File destDir, Runnable onComplete) {
        // Copies one entry and runs onComplete once the whole entry is done, even after a failure,
        // so the queue always advances. Folders recurse with a null callback, so only the
        // top-level item moves the queue on.
        try {
            File destFile = new File(destDir, src.getName());

            if (src.isDirectory()) {
                File newDir = new File(destDir, src.getName());
                // An existing folder of the same name is reused, so its contents are merged.
                if (!newDir.exists()) newDir.mkdirs();
                for (File child : src.listFiles()) {
                    copyLocalToLocal(child, newDir, null); // children are copied without UI callback
                }
                // A moved child deletes itself once copied, so a moved folder is empty by now.
                if (Clipboard.isMoveOperation) src.delete();
                if (onComplete != null) onComplete.run();
            } else {
                try (InputStream in = new FileInputStream(src);
                     OutputStream out = new FileOutputStream(destFile)) {
                    // Bytes are copied in 1 KB chunks; read returns -1 at the end of the stream,
                    // which ends the loop.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    // Shown for each file, nested children included.
                    Toast.makeText(this, "Copied: " + src.getName(), Toast.LENGTH_SHORT).show();
                    if (Clipboard.isMoveOperation) src.delete();

                    // Continue to next file
                    if (onComplete != null) onComplete.run();
                }
            }
        } catch (Exception e) {
            // Any failure, nested ones included, shows a Toast and still calls onComplete, so the
            // chain continues past a bad item.
            e.printStackTrace();
            Toast.makeText(this, "Failed to copy: " + src.getName(), Toast.LENGTH_SHORT).show();
            if (onComplete != null) onComplete.run();
        }
    }


    private void showRenameOrOverrideDialog(File srcFile, File destDir) {
        // Rename-or-replace for local-to-local clashes; both answers resume the queue through
        // processNextPendingFile.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename_replace, null);
        builder.setView(view);

        LinearLayout linReplace = view.findViewById(R.id.lin_Replace);
        LinearLayout linRename = view.findViewById(R.id.lin_rename);

        AlertDialog dialog = builder.setCancelable(false).create();

        linReplace.setOnClickListener(v -> {
            File existing = new File(destDir, srcFile.getName());
            if (existing.exists()) dialog.dismiss();

            // The copy overwrites the existing file
            copyLocalToLocal(srcFile, destDir, this::processNextPendingFile);
        });

        linRename.setOnClickListener(v -> {
            dialog.dismiss();
            showRenameInputDialog(srcFile, destDir);
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Asks for a new name, pre-filled with the source's name, and copies there. The new name is
     * not checked against existing entries, so an existing file of that name is overwritten.
     * Cancel skips this item and moves on.
     */
    private void showRenameInputDialog(File srcFile, File destDir) {
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename, null);
        EditText edtRename = view.findViewById(R.id.edt_rename_txt);
        edtRename.setText(srcFile.getName());

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

        LinearLayout linRename = view.findViewById(R.id.lin_rename);
        LinearLayout linCancel = view.findViewById(R.id.lin_cancel);

        linRename.setOnClickListener(v -> {
            String newName = edtRename.getText().toString().trim();
            // An empty name keeps the dialog open with a Toast; any other outcome dismisses it and
            // advances the queue.
            if (!newName.isEmpty()) {
                File destFile = new File(destDir, newName);
                // A folder is copied whole under the new name, as copyLocalToLocal copies it.
                if (srcFile.isDirectory()) {
                    // mkdirs creates the renamed folder before its children are copied into it.
                    destFile.mkdirs();
                    for (File child : srcFile.listFiles()) copyLocalToLocal(child, destFile, null);
                    if (Clipboard.isMoveOperation) srcFile.delete();
                } else {
                    try (InputStream in = new FileInputStream(srcFile);
                         OutputStream out = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                        out.flush();
                        Toast.makeText(this, "Copied as " + newName, Toast.LENGTH_SHORT).show();
                        if (Clipboard.isMoveOperation) srcFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Rename failed", Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
                // Runs even when the copy failed, so one bad item does not stop the queue.
                processNextPendingFile();
            } else {
                Toast.makeText(this, "Filename cannot be empty", Toast.LENGTH_SHORT).show();
            }
        });

        linCancel.setOnClickListener(v -> {
            dialog.dismiss();
            processNextPendingFile();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Folders are not copied recursively here: the destination folder is found or created, the
     * children are queued as new pairs, and onComplete advances at once. Example: folder A holding
     * a.txt and folder B adds (a.txt, A') and (B, A') to the queue.
     */
    private void copyOtgToOtg(DocumentFile src, DocumentFile destDir, Runnable onComplete) {
        try {
            if (src.isDirectory()) {
                DocumentFile newDir = destDir.findFile(src.getName());
                // A same-named entry that is not a folder is not reused; a new folder is created
                // instead.
                if (newDir == null || !newDir.isDirectory()) {
                    newDir = destDir.createDirectory(src.getName());
                }

                if (newDir != null) {
                    for (DocumentFile child : src.listFiles()) {
                        Clipboard.pendingOtgToOtgFiles.add(new Pair<>(child, newDir));
                    }
                    // Index 0 keeps later, deeper folders ahead of their parents for the cleanup.
                    if (Clipboard.isMoveOperation) movedOtgFolders.add(0, src);
                    onComplete.run();
                } else {
                    Toast.makeText(this, "Failed to create destination directory", Toast.LENGTH_SHORT).show();
                    onComplete.run();
                }
                return;
            }

            // The resolver's MIME type is reused for the new file, with octet-stream when it is
            // unknown.
            String mimeType = getContentResolver().getType(src.getUri());
            DocumentFile newFile = destDir.createFile(mimeType != null ? mimeType : "application/octet-stream", src.getName());

            // When createFile returns null nothing is copied, yet the queue still advances.
            if (newFile != null) {
                try (InputStream in = getContentResolver().openInputStream(src.getUri());
                     OutputStream out = getContentResolver().openOutputStream(newFile.getUri())) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
                // The source is deleted only after the try block has closed both streams.
                if (Clipboard.isMoveOperation) src.delete();
            }

            onComplete.run();

        } catch (Exception e) {
            Log.e("CopyOtgToOtgQueued", "Exception: " + e.getMessage());
            Toast.makeText(this, "OTG to OTG Copy Failed", Toast.LENGTH_SHORT).show();
            onComplete.run();
        }
    }

    /**
     * Rename path for OTG-to-OTG clashes: creates a file with the typed name, copies the bytes
     * into it, removes the source when moving, and calls onComplete after the attempt whatever its
     * outcome.
     */
    private void showRenameInputDialogOtg(DocumentFile srcFile, DocumentFile destDir, Runnable onComplete) {
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename, null);
        EditText edtRename = view.findViewById(R.id.edt_rename_txt);
        edtRename.setText(srcFile.getName());

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

        LinearLayout linRename = view.findViewById(R.id.lin_rename);
        LinearLayout linCancel = view.findViewById(R.id.lin_cancel);

        linRename.setOnClickListener(v -> {
            String newName = edtRename.getText().toString().trim();
            if (!newName.isEmpty()) {
                String mimeType = getContentResolver().getType(srcFile.getUri());
                DocumentFile newFile = destDir.createFile(mimeType != null ? mimeType : "application/octet-stream", newName);

                if (newFile != null) {
                    try (InputStream in = getContentResolver().openInputStream(srcFile.getUri());
                         OutputStream out = getContentResolver().openOutputStream(newFile.getUri())) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                        out.flush();
                        if (Clipboard.isMoveOperation) srcFile.delete();
                    } catch (Exception e) {
                        Toast.makeText(this, "Failed to copy renamed file", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Failed to create renamed file", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                onComplete.run();
            } else {
                // An empty name keeps the dialog open; the queue waits for a valid name or Cancel.
                Toast.makeText(this, "Filename can't be empty", Toast.LENGTH_SHORT).show();
            }
        });

        linCancel.setOnClickListener(v -> {
            dialog.dismiss();
            onComplete.run();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // LOCAL TO OTG COPY
    private void copyLocalToOtg(File src, DocumentFile destDir, Runnable onComplete) {
        try {
            if (src.isDirectory()) {
                // Create the corresponding DocumentFile inside destination
                DocumentFile newDir = destDir.createDirectory(src.getName());
                if (newDir != null) {
                    for (File child : src.listFiles()) {
                        copyLocalToOtg(child, newDir, null); // inner files don't trigger UI callbacks
                    }
                    // A moved child deletes itself once copied, so a moved folder is empty by now.
                    if (Clipboard.isMoveOperation) src.delete();
                }
                if (onComplete != null) onComplete.run();
                return;
            }

            // If file
            DocumentFile newFile = destDir.createFile("application/octet-stream", src.getName());
            if (newFile != null) {
                try (InputStream in = new FileInputStream(src);
                     OutputStream out = getContentResolver().openOutputStream(newFile.getUri())) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    Toast.makeText(this, "Copied to OTG: " + src.getName(), Toast.LENGTH_SHORT).show();
                    if (Clipboard.isMoveOperation) src.delete();
                }
            }

            if (onComplete != null) onComplete.run();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to copy: " + src.getName(), Toast.LENGTH_SHORT).show();
            if (onComplete != null) onComplete.run();
        }
    }

    /**
     * Rename path for local-to-OTG clashes: copies the file under the typed name into the captured
     * OTG folder, then advances the local-to-OTG queue whether or not the copy worked.
     */
    private void showRenameInputDialogLocalQueue(File src, DocumentFile destDir) {
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename, null);
        EditText edtRename = view.findViewById(R.id.edt_rename_txt);
        edtRename.setText(src.getName());

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

        LinearLayout linRename = view.findViewById(R.id.lin_rename);
        LinearLayout linCancel = view.findViewById(R.id.lin_cancel);

        linRename.setOnClickListener(v -> {
            String newName = edtRename.getText().toString().trim();
            if (!newName.isEmpty()) {
                // A null result from createFile skips the copy with a Toast; the queue still
                // advances.
                DocumentFile newFile = destDir.createFile("application/octet-stream", newName);
                if (newFile != null) {
                    try (InputStream in = new FileInputStream(src);
                         OutputStream out = getContentResolver().openOutputStream(newFile.getUri())) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                        Toast.makeText(this, "Renamed & copied: " + newName, Toast.LENGTH_SHORT).show();
                        if (Clipboard.isMoveOperation) src.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Rename copy failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Failed to create renamed file", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
                processNextPendingOtgFile();
            } else {
                Toast.makeText(this, "Name cannot be empty", Toast.LENGTH_SHORT).show();
            }
        });

        linCancel.setOnClickListener(v -> {
            dialog.dismiss();
            processNextPendingOtgFile();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // OTG TO LOCAL COPY
    private void copyOtgToLocal(DocumentFile src, File destDir, Runnable allDoneCallback) {
        try {
            if (src.isDirectory()) {
                File newFolder = new File(destDir, src.getName());
                // An existing local folder is reused, so its contents are merged.
                if (!newFolder.exists()) newFolder.mkdirs();

                for (DocumentFile child : src.listFiles()) {
                    Clipboard.pendingOtgToLocalFiles.add(new Pair<>(child, newFolder));
                }
                // Recorded deepest first so deleteMovedOtgFolders removes emptied children before
                // their parents.
                if (Clipboard.isMoveOperation) movedOtgFolders.add(0, src);

                allDoneCallback.run();
            } else {
                File newFile = new File(destDir, src.getName());

                try (InputStream in = getContentResolver().openInputStream(src.getUri());
                     OutputStream out = new FileOutputStream(newFile)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }

                    out.flush();
                    Toast.makeText(this, "OTG file copied to Local Storage", Toast.LENGTH_SHORT).show();
                    // The source is deleted after the full copy, while the streams are still open
                    // inside the try block.
                    if (Clipboard.isMoveOperation) src.delete();
                    allDoneCallback.run();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Paste failed", Toast.LENGTH_SHORT).show();
            allDoneCallback.run();
        }
    }

    // OTG TO LOCAL rename dialog
    private void showRenameOrReplaceDialogOtgQueue(DocumentFile src, File destDir) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename_replace, null);
        builder.setView(view);

        AlertDialog dialog = builder.setCancelable(false).create();

        LinearLayout linReplace = view.findViewById(R.id.lin_Replace);
        LinearLayout linRename = view.findViewById(R.id.lin_rename);

        linReplace.setOnClickListener(v -> {
            File existing = new File(destDir, src.getName());
            if (existing.exists()) existing.delete();

            dialog.dismiss();
            copyOtgToLocal(src, destDir, this::processNextPendingOtgToLocal);
        });

        linRename.setOnClickListener(v -> {
            dialog.dismiss();
            showRenameInputDialogOtgQueue(src, destDir);
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Rename path for OTG-to-local clashes. A folder gets a new local folder under the typed name
     * and its children queued into it; a file is streamed to the new name. Every path, Cancel
     * included, advances through processNextPendingOtgToLocal.
     */
    private void showRenameInputDialogOtgQueue(DocumentFile src, File destDir) {
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename, null);
        EditText edtRename = view.findViewById(R.id.edt_rename_txt);
        edtRename.setText(src.getName());

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

        LinearLayout linRename = view.findViewById(R.id.lin_rename);
        LinearLayout linCancel = view.findViewById(R.id.lin_cancel);

        linRename.setOnClickListener(v -> {
            String newName = edtRename.getText().toString().trim();
            if (!newName.isEmpty()) {
                File newFile = new File(destDir, newName);
                // A folder's children are queued under the new name, as copyOtgToLocal queues them.
                if (src.isDirectory()) {
                    // The renamed folder is created first so the queued children have a
                    // destination.
                    newFile.mkdirs();
                    for (DocumentFile child : src.listFiles()) Clipboard.pendingOtgToLocalFiles.add(new Pair<>(child, newFile));
                    if (Clipboard.isMoveOperation) movedOtgFolders.add(0, src);
                    dialog.dismiss();
                    processNextPendingOtgToLocal();
                    return;
                }

                try (InputStream in = getContentResolver().openInputStream(src.getUri());
                     OutputStream out = new FileOutputStream(newFile)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    Toast.makeText(this, "Renamed and copied successfully", Toast.LENGTH_SHORT).show();
                    if (Clipboard.isMoveOperation) src.delete();
                    dialog.dismiss();
                    processNextPendingOtgToLocal(); // Continue processing queue

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed to copy renamed file", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // A failed copy still advances, so the rest of the queue is processed.
                    processNextPendingOtgToLocal(); // Still proceed to next
                }
            } else {
                Toast.makeText(this, "Filename can't be empty", Toast.LENGTH_SHORT).show();
            }
        });

        linCancel.setOnClickListener(v -> {
            dialog.dismiss();
            processNextPendingOtgToLocal(); // Proceed on Cancel too
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Counts as a local paste target only when the folder exists and is writable; a null argument
     * gives false.
     */
    private boolean isLocalDirectory(File dir) {
        return dir != null && dir.exists() && dir.canWrite();
    }

    /**
     * Rebuilds the listing from str_current_path and sets currentDirectory and the path label.
     * Arrays.sort on File uses pathname order, so a reload lists by name whatever sort was chosen
     * last. A missing folder gives an empty list and the empty label.
     */
    private void loadLocalFiles() {
        File dir = new File(str_current_path);
        currentDirectory = dir;
        txt_current_path.setText(str_current_path);
        List<FileTypeModel> allFiles = new ArrayList<>();

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (isValidFile(file)) {
                        allFiles.add(new FileTypeModel(file));
                    }
                }
            }
        }
        updateAdapter(allFiles, false, null);
    }

    /**
     * A null folder leaves everything unchanged; otherwise it becomes the current OTG folder and
     * its entries are listed in the provider's order, unsorted.
     */
    private void loadOtgFiles(DocumentFile otgDir) {
        if (otgDir == null) return;

        currentOtgUri = otgDir.getUri();
        currentOtgDirectory = otgDir;
        txt_current_path.setText(otgDir.getName());

        List<FileTypeModel> allOtgFiles = new ArrayList<>();
        for (DocumentFile file : otgDir.listFiles()) {
            if (isValidDocumentFile(file)) {
                allOtgFiles.add(new FileTypeModel(file));
            }
        }
        updateAdapter(allOtgFiles, true, otgDir.getUri());
    }

    /**
     * A new adapter is created each time, so any selection and any search filter applied to the
     * old one are gone; later getSelectedFiles calls reach the new adapter.
     */
    private void updateAdapter(List<FileTypeModel> files, boolean isOtgMode, Uri uri) {
        if (files.isEmpty()) {
            txt_Directory_empty.setVisibility(View.VISIBLE);
            rcv_file_explore.setVisibility(View.GONE);
        } else {
            txt_Directory_empty.setVisibility(View.GONE);
            rcv_file_explore.setVisibility(View.VISIBLE);
        }

        // The isOtgMode parameter shadows the field; each caller states the mode explicitly.
        adpter_file_explore = new FileAdapter(files, this, isOtgMode, uri, this);
        rcv_file_explore.setAdapter(adpter_file_explore);
        adpter_file_explore.notifyDataSetChanged();
    }

    /**
     * Hides entries by lower-cased name and by path. Example: "Temperature.pdf" contains "temp"
     * and is hidden. The Android folder itself is shown because its path has no trailing slash
     * after "Android", but everything inside it contains "/Android/" and is hidden.
     */
    private boolean isValidFile(File file) {
        String name = file.getName().toLowerCase();
        return !name.startsWith(".") &&
                !file.getAbsolutePath().contains("/Android/") &&
                !name.contains("cache") &&
                !name.contains("temp") &&
                !name.contains("thumbnail") &&
                !name.endsWith(".tmp");
    }

    /**
     * Same name rules as local files minus the path and .tmp tests, plus virtual and unreadable
     * documents excluded; a null name becomes empty text and passes the name tests.
     */
    private boolean isValidDocumentFile(DocumentFile file) {
        String name = file.getName() != null ? file.getName().toLowerCase() : "";
        return (!file.isVirtual()) &&
                !name.startsWith(".") &&
                !name.contains("cache") &&
                !name.contains("temp") &&
                !name.contains("thumbnail") &&
                file.canRead();
    }

    /**
     * Opens the all-files-access settings page for this package; the result comes back through
     * onActivityResult with REQUEST_MANAGE_ALL_FILES.
     */
    private void requestAllFileAccessPermission() {
        // Asked once per screen: onResume and a refusal do not open the settings again.
        if (allFilesAccessAsked) return;
        allFilesAccessAsked = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_MANAGE_ALL_FILES);
    }

    @Override
    public void onFileClicked(File file) {
        // Local navigation changes the path string and reloads; loadLocalFiles derives
        // currentDirectory from it.
        if (file.isDirectory()) {
            str_current_path = file.getPath();
            loadLocalFiles();
        } else {
            openFileWithChooser(file);
        }
    }

    @Override
    public void onOtgFileClicked(DocumentFile file) {
        if (file == null) return;

       // Folders are entered by loading them, which also makes them the current OTG folder; only
       // real files go to the chooser.
       if (file.isDirectory()) {
            loadOtgFiles(file);
        } else if (file.isFile()) {
           openOtgFileWithChooser(file);
       }

    }

    @Override
    public void onLongPress() {
        // A long press shows the action row and the select-all box together.
        lin_extra_details.setVisibility(View.VISIBLE);
        Checkbox_Select_all.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // The action row stays visible while at least one item is selected.
        if(selectedCount == 0) {
            lin_extra_details.setVisibility(View.GONE);
        } else {
            lin_extra_details.setVisibility(View.VISIBLE);
        }

        // Rename and Info apply only to a single selection; their listeners are set again each
        // time the count becomes 1.
        if(selectedCount == 1) {
            img_edit.setVisibility(View.VISIBLE);
            img_info.setVisibility(View.VISIBLE);

           // The listeners below capture the list returned at the moment the count became 1.
           List<FileTypeModel> selectedFiles = adpter_file_explore.getSelectedFiles();

            img_edit.setOnClickListener(v -> {
                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    Toast.makeText(this, "Please select a file to rename", Toast.LENGTH_SHORT).show();
                    return;
                }

                showRenameDialog(selectedFiles.get(0)); // Rename only one at a time
            });

            img_info.setOnClickListener(v -> {
                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    Toast.makeText(this, "No file selected for details.", Toast.LENGTH_SHORT).show();
                    return;
                }

                FileTypeModel file = selectedFiles.get(0);
                String name = file.getName();
                String path;
                String lastModified;
                long size;
                int totalFiles = 0;

                // The branch follows the item's own origin flag, not the screen's mode.
                if (file.isFromOtg()) {
                    DocumentFile docFile = file.getDocumentFile();
                    path = buildReadableOtgPath(docFile);
                    // The date uses a fixed "yyyy-MM-dd HH:mm:ss" pattern in the default locale.
                    lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(docFile.lastModified()));
                    size = docFile.length();
                    if (file.isDirectory()) {
                        totalFiles = getTotalFilesInOtgFolder(docFile);
                    }
                } else {
                    File normalFile = file.getFile();
                    path = normalFile.getAbsolutePath();
                    lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(normalFile.lastModified()));
                    size = normalFile.length();
                    if (file.isDirectory()) {
                        totalFiles = getTotalFilesInLocalFolder(normalFile);
                    }
                }

                // For folders the count covers direct children only.
                showFileDetailsDialog(file, name, path, lastModified, size, totalFiles);
            });

        } else {
            img_edit.setVisibility(View.GONE);
            img_info.setVisibility(View.GONE);
        }
    }


    @Override
    public void onShareVisibilityChanged(boolean shouldShowShare) {
        // The adapter decides when sharing applies; this only shows or hides the button.
        img_share.setVisibility(shouldShowShare ? View.VISIBLE : View.GONE);
    }

    /**
     * Rename dialog for one item: the name is checked for emptiness and path characters, gets the
     * old extension when it has none, and is applied in the mode's own way. Unlike the queue
     * dialogs, this one can be dismissed from outside.
     */
    private void showRenameDialog(FileTypeModel file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.diloge_rename, null);
        builder.setView(view);

        EditText edt_rename_txt = view.findViewById(R.id.edt_rename_txt);
        LinearLayout lin_rename = view.findViewById(R.id.lin_rename);
        LinearLayout lin_cancel = view.findViewById(R.id.lin_cancel);

        edt_rename_txt.setMaxLines(1);
        edt_rename_txt.setText(file.getName());
        // The cursor is placed after the current name.
        edt_rename_txt.setSelection(edt_rename_txt.getText().length());

        AlertDialog dialog = builder.create();

        lin_rename.setOnClickListener(v -> {
            String newName = edt_rename_txt.getText().toString().trim();

            if (newName.isEmpty()) {
                Toast.makeText(this, "Filename cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }

            if (containsInvalidChars(newName)) {
                Toast.makeText(this, "Invalid filename", Toast.LENGTH_SHORT).show();
                return;
            }

            // Applied after validation, so an added extension is never checked again.
            newName = preserveExtension(file.getName(), newName);

            if (isOtgMode) {
                renameOtgFile(file, newName);
            } else {
                renameLocalFile(file, newName);
            }
            dialog.dismiss();
        });

        lin_cancel.setOnClickListener(v -> dialog.dismiss());

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Adds the old extension only when the new name has no dot. Example: "report.pdf" renamed to
     * "summary" becomes "summary.pdf"; "summary.txt" stays as typed. Folders go through it too, so
     * a folder "v1.2" renamed to "v2" becomes "v2.2".
     */
    private String preserveExtension(String originalName, String newName) {
        if (!newName.contains(".")) {
            int dotIndex = originalName.lastIndexOf(".");
            if (dotIndex != -1) {
                return newName + originalName.substring(dotIndex);
            }
        }
        return newName;
    }

    private boolean containsInvalidChars(String name) {
        // Matches any name that holds one of \ / : * ? " < > |, for example "a/b".
        return name.matches(".*[\\\\/:*?\"<>|].*"); // block illegal path characters
    }

    private void renameLocalFile(FileTypeModel file, String newName) {
        File originalFile = file.getFile();
        // The new name stays in the same parent folder; renameTo returns false on failure and the
        // listing is left as it was.
        File renamedFile = new File(originalFile.getParent(), newName);

        if (originalFile.renameTo(renamedFile)) {
            Toast.makeText(this, "File renamed", Toast.LENGTH_SHORT).show();
            loadLocalFiles();
        } else {
            Toast.makeText(this, "Rename failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void renameOtgFile(FileTypeModel file, String newName) {
        DocumentFile docFile = file.getDocumentFile();

        // DocumentFile.renameTo renames through the document provider; a null document or a false
        // result shows "Rename failed".
        if (docFile != null && docFile.renameTo(newName)) {
            Toast.makeText(this, "File renamed", Toast.LENGTH_SHORT).show();
            loadOtgFiles(currentOtgDirectory);
        } else {
            Toast.makeText(this, "Rename failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openOtgFileWithChooser(DocumentFile file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The provider's MIME type guides the chooser, and the read grant lets the chosen app
            // open the content URI.
            intent.setDataAndType(file.getUri(), file.getType());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Open with"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app found to open this file.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open OTG file.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void openFileWithChooser(File file) {
        try {
            // Uses a fixed provider authority string here, while Share builds its authority from
            // getPackageName().
            Uri uri = FileProvider.getUriForFile(
                    this,
                    "usb.otg.file.manager.usb.file.transfer.provider",
                    file
            );

            String mimeType = getContentResolver().getType(uri);
            // When the resolver reports no type, the wildcard type leaves the choice to the
            // chooser.
            if (mimeType == null) mimeType = "*/*";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // setFlags replaces all flags, leaving only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Open with"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app found to open this file.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("sssss", "openFileWithChooser: " + e.getMessage());
            Toast.makeText(this, "Error opening file: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        // Already initialized inside onCreate
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate load, so the listing is refreshed whenever the screen returns to
        // the foreground, including after the settings screen (which is not asked for again).
        if (otgUri != null) {
            isOtgMode = true;
            DocumentFile dir = DocumentFile.fromTreeUri(this, otgUri);
            loadOtgFiles(dir);
        } else {
            if (str_current_path == null)
                str_current_path = Environment.getExternalStorageDirectory().getPath();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                requestAllFileAccessPermission();
            } else {
                rootDirectory = new File(str_current_path);
                loadLocalFiles();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first Back only leaves selection mode, when the adapter reports it was active, and
        // hides the action row and select-all box.
        if (adpter_file_explore != null && adpter_file_explore.exitSelectionModeIfActive()) {
            lin_extra_details.setVisibility(View.GONE);
            Checkbox_Select_all.setVisibility(View.GONE);
            return; // Exit the selection mode and don't go back fully
        }

        if (isOtgMode) {
            // OTG Back climbs through getParentFile and finishes the screen when there is no
            // parent; with no current OTG folder nothing happens.
            if (currentOtgDirectory != null) {
                DocumentFile parent = currentOtgDirectory.getParentFile();
                if (parent != null) {
                    currentOtgDirectory = parent;
                    loadOtgFiles(currentOtgDirectory);
                } else {
                    finish();
                }
            }
        } else {
            // Example: opened at /storage/emulated/0 and now in /storage/emulated/0/DCIM/Camera,
            // Back goes to DCIM, then to the start folder, and the next Back finishes.
            if (currentDirectory != null && !currentDirectory.getPath().equals(rootDirectory.getPath())) {
                currentDirectory = currentDirectory.getParentFile();
                str_current_path = currentDirectory.getPath();
                txt_current_path.setText(str_current_path);
                loadLocalFiles();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Access is read from the system, not from resultCode, since the settings screen does not
        // report the user's choice through it.
        if (requestCode == REQUEST_MANAGE_ALL_FILES) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                // loadLocalFiles uses the path that onCreate already filled in.
                loadLocalFiles();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }

        // When the same request returns RESULT_OK with a data URI, read and write access to it is
        // persisted and it becomes currentOtgUri.
        if (requestCode == REQUEST_MANAGE_ALL_FILES && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                currentOtgUri = uri;
            }
        }
    }
}
