/*
 * Scans for duplicate files on a background thread while a non-cancelable progress dialog is
 * shown, then fills a RecyclerView with the results on the main thread. The delete button opens a
 * confirmation dialog; confirming deletes the files the adapter returns from
 * getGrayBackgroundFiles, rescans, and refills the same list the adapter was built with.
 * list_duplicate is modified only inside main-thread callbacks, and the adapter is notified after
 * each refill. updateNoDataView switches between the empty view and the delete button and needs
 * the adapter to exist, since it calls getItemCount.
 */
package usb.otg.file.manager.usb.file.transfer.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import usb.otg.file.manager.usb.file.transfer.Adpter.DuplicateFilesAdapter;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.AppCompany_const;
import usb.otg.file.manager.usb.file.transfer.AppcompanyCommon.PrefManager;
import usb.otg.file.manager.usb.file.transfer.Model.DuplicateModel;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.BaseActivity;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.FileScanner;
import usb.otg.file.manager.usb.file.transfer.R;

public class DuplicateFilelistActivity extends BaseActivity {
    Toolbar toolbar;
    PrefManager prefManager;
    RelativeLayout rel_ad_container;
    LinearLayout lin_no_data;
    private DuplicateFilesAdapter adpter_duplicates_files;
    private List<DuplicateModel> list_duplicate;
    private RecyclerView rcv_duplicate_file;
    AlertDialog progressDialog;
    ImageView img_back;
    RelativeLayout rel_delet;


    /**
     * Divides the screen width in pixels by density to get dp, e.g. 1440 px at density 3.5 gives
     * 411 dp, and asks for an anchored adaptive banner of that width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_filelist);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        prefManager = new PrefManager(this);

        // The banner is added only when prefManager.getvalue() is false and isActive_adMob is
        // true.
        rel_ad_container = findViewById(R.id.adView);
        if (!prefManager.getvalue()) {
            if (AppCompany_const.isActive_adMob) {
                AdView adView = new AdView(this);

                adView.setAdSize(getAdSize());
                adView.setAdUnitId(AppCompany_const.BANNER_AD_PUB_ID);
                rel_ad_container.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }

        rcv_duplicate_file = findViewById(R.id.rcv_duplicate_file);
        lin_no_data = findViewById(R.id.lin_no_data);
        rel_delet = findViewById(R.id.rel_delet);

        img_back = findViewById(R.id.img_back);

        rcv_duplicate_file.setLayoutManager(new LinearLayoutManager(this));
        // This one instance is passed to the adapter, and later refreshes clear and refill it in
        // place rather than assigning a new list.
        list_duplicate = new ArrayList<>();

        View progresdilog = LayoutInflater.from(this).inflate(R.layout.diloge_progress, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(progresdilog);
        builder.setCancelable(false);
        progressDialog = builder.create();
        // A transparent window background and full-width layout leave only the inflated progress
        // layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

// Show the progress dialog
        progressDialog.show();
        // The scan runs on its own single thread so the main thread isn't blocked. The dialog was
        // made non-cancelable so it stays up until the results are shown. The executor is shut down
        // once the scan is queued, so its thread ends after the scan.
        ExecutorService executor = Executors.newSingleThreadExecutor();

// Start the background task
        executor.execute(() -> {
            // Scan for duplicate files in the background
            FileScanner.scanForDuplicates();

            // Retrieve structured duplicate files
            List<DuplicateModel> structuredDuplicates = FileScanner.getStructuredDuplicateFiles();

            // Update the UI on the main thread
            runOnUiThread(() -> {
                // Clear and set new data
                list_duplicate.clear();
                // structuredDuplicates was built on the scan thread and is copied into the shared
                // list here, on the main thread.
                list_duplicate.addAll(structuredDuplicates);

                // Set up the adapter, notifying if it already exists
                if (adpter_duplicates_files == null) {
                    // On the first result the adapter is created around list_duplicate and
                    // attached; if one already exists it is only told that the refilled list
                    // changed.
                    adpter_duplicates_files = new DuplicateFilesAdapter(list_duplicate, this);
                    rcv_duplicate_file.setAdapter(adpter_duplicates_files);
                } else {
                    adpter_duplicates_files.notifyDataSetChanged();
                }

                // Update the no-data view
                updateNoDataView();

                // Dismiss the progress dialog
                if (progressDialog != null && progressDialog.isShowing()) {

                    // The isShowing check avoids dismissing a dialog that is no longer on screen.
                    progressDialog.dismiss();
                }
            });
        });
        executor.shutdown();

        // Each tap inflates a new confirmation dialog, so its listeners and views belong to that
        // tap alone.
        rel_delet.setOnClickListener(v -> {
            // Inflate the custom layout for the dialog
            View dialogView = LayoutInflater.from(this).inflate(R.layout.diloge_delet, null);


            // Create the AlertDialog
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();

            // Initialize UI elements from the custom layout
            LinearLayout linDelet = dialogView.findViewById(R.id.lin_Delet);
            // A fresh executor is made per confirmation dialog, so each confirmed deletion runs on
            // its own thread.
            LinearLayout lino = dialogView.findViewById(R.id.lin_no);
            // Initialize executor
            ExecutorService deleteExecutor = Executors.newSingleThreadExecutor();
            // Set up click listeners
            linDelet.setOnClickListener(view -> {
                alertDialog.dismiss();
                // This local Dialog shadows the progressDialog field; the delayed dismiss below
                // closes this one, not the scan dialog.
                Dialog progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.diloge_progress_delet);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                progressDialog.show();
                // Deletion and the rescan run off the main thread, on this dialog's executor,
                // whose thread ends with the task.
                deleteExecutor.execute(() -> {
                    // Perform deletion logic
                    List<File> filesToDelete = adpter_duplicates_files.getGrayBackgroundFiles();
                    // Logs how many files the adapter reported for deletion.
                    Log.d("ssssiiiii", "Files to delete: " + filesToDelete.size());
                    // Files already gone are skipped; the result of delete() is not checked, so a
                    // file that could not be removed is simply found again by the rescan.
                    for (File file : filesToDelete) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // A full new scan runs so refreshed reflects the files left after deletion
                    // rather than the old groups minus removed entries.
                    FileScanner.scanForDuplicates();
                    List<DuplicateModel> refreshed = FileScanner.getStructuredDuplicateFiles();

                    // Refresh data, notify adapter and update UI on the main thread, where the
                    // adapter reads the list
                    new  Handler(Looper.getMainLooper()).post(() -> {
                        // The same clear and refill as the first load, done on the main looper
                        // because the adapter reads this list.
                        list_duplicate.clear();
                        list_duplicate.addAll(refreshed);
                        adpter_duplicates_files.notifyDataSetChanged();
                        updateNoDataView();
                        // This Handler is created inside a main-looper callback, so it also posts
                        // to the main thread; the delay keeps the deletion dialog up for one
                        // second after the list is refreshed.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                },
                                1000);
                    });
                });
                deleteExecutor.shutdown();

            });

            // Cancelling closes the confirmation without deleting anything.
            lino.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
            // The same full-width, transparent-background styling as the progress dialogs, applied
            // before the dialog is shown.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        });

        // The back image uses the same back handling as the toolbar and system back.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the empty view and hides the delete button only when both the list and the adapter
     * report zero items, e.g. a scan with no duplicate groups; any entry brings the delete button
     * back.
     */
    private void updateNoDataView() {
        if (list_duplicate.size() == 0 && adpter_duplicates_files.getItemCount() == 0) {
            lin_no_data.setVisibility(View.VISIBLE);
            rel_delet.setVisibility(View.GONE);
        } else {
            lin_no_data.setVisibility(View.GONE);
            rel_delet.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sends the toolbar up button through onBackPressed.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * finish is called after the default back handling so the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
