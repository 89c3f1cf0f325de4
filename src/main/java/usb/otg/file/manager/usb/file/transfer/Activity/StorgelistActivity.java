package usb.otg.file.manager.usb.file.transfer.Activity;

import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import usb.otg.file.manager.usb.file.transfer.Adpter.StorageVolumeAdapter;
import usb.otg.file.manager.usb.file.transfer.Model.StorageVolumeModel;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.BaseActivity;
import usb.otg.file.manager.usb.file.transfer.R;

/**
 * Lists the device's storage volumes. A copy or move opens it with "copy_time" to choose where
 * the paste goes; once the explorer reports a finished paste, this screen closes.
 */
public class StorgelistActivity extends BaseActivity {

    Toolbar toolbar;
    ImageView img_back;
    RecyclerView rcv_storage;
    StorageManager storageManager;
    /**
     * The copy time of the drive whose folder tree the picker is asked for.
     */
    private long otgCopyTime = 0;

    public ActivityResultLauncher<Intent> pasteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    finish();
                }
            });

    private final ActivityResultLauncher<Intent> otgTreeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled picker brings no URI and opens nothing.
                Uri treeUri = result.getData() != null ? result.getData().getData() : null;
                if (result.getResultCode() != RESULT_OK || treeUri == null) return;
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                openOtgExplorer(treeUri, otgCopyTime);
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storgelist);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);

        long copyTime = getIntent().getLongExtra("copy_time", 0);
        rcv_storage = findViewById(R.id.rcv_storage);
        rcv_storage.setLayoutManager(new LinearLayoutManager(this));
        rcv_storage.setAdapter(new StorageVolumeAdapter(getStorageVolumes(), this, copyTime));

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> finish());
    }

    private List<StorageVolumeModel> getStorageVolumes() {
        List<StorageVolumeModel> list_volume = new ArrayList<>();
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            File directory = volume.getDirectory();
            // A volume that is not mounted has no directory to show.
            if (directory == null) continue;
            long total = directory.getTotalSpace();
            list_volume.add(new StorageVolumeModel(volume.getDescription(this), directory.getPath(),
                    volume.isRemovable(), total, total - directory.getFreeSpace()));
        }
        return list_volume;
    }

    /**
     * Opens the drive at path in the explorer through the folder tree the app was granted; the
     * first time, asks the system for that tree.
     */
    public void requestOtgAccessIfNeeded(String path, long copyTime) {
        StorageVolume volume = storageManager.getStorageVolume(new File(path));
        if (volume == null) return;

        for (UriPermission permission : getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            // A volume's tree names its UUID in the document id, as "<uuid>:".
            if (volume.getUuid() != null && DocumentsContract.isTreeUri(uri)
                    && DocumentsContract.getTreeDocumentId(uri).startsWith(volume.getUuid() + ":")) {
                openOtgExplorer(uri, copyTime);
                return;
            }
        }
        otgCopyTime = copyTime;
        otgTreeLauncher.launch(volume.createOpenDocumentTreeIntent());
    }

    private void openOtgExplorer(Uri treeUri, long copyTime) {
        Intent intent = new Intent(this, FileExpoloringActivity.class);
        intent.setData(treeUri);
        if (copyTime > 0) {
            intent.putExtra("copy_time", copyTime);
        }
        pasteResultLauncher.launch(intent);
    }
}
