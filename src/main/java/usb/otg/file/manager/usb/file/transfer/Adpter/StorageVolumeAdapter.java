/*
 * Shows each storage volume in a RecyclerView row with its description, path, a removable or
 * internal label, used and remaining size, used percentage and a progress bar. Tapping a removable
 * volume passes its path and copyTime to the hosting StorgelistActivity's
 * requestOtgAccessIfNeeded. Tapping a non-removable volume opens FileExpoloringActivity through
 * that activity's pasteResultLauncher, so the result comes back to it. Only the three-argument
 * constructor sets copyTime. With the two-argument one it stays 0, and no copy_time extra is ever
 * sent.
 */
package usb.otg.file.manager.usb.file.transfer.Adpter;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import usb.otg.file.manager.usb.file.transfer.Activity.FileExpoloringActivity;
import usb.otg.file.manager.usb.file.transfer.Activity.StorgelistActivity;
import usb.otg.file.manager.usb.file.transfer.Model.StorageVolumeModel;
import usb.otg.file.manager.usb.file.transfer.R;

public class StorageVolumeAdapter extends RecyclerView.Adapter<StorageVolumeAdapter.VolumeViewHolder> {

    Context context;
    /**
     * Forwarded unchanged on every tap; the explorer gets a copy_time extra only when this is
     * above zero.
     */
    private long copyTime = 0;

    List<StorageVolumeModel> list_storge_volume;

    public StorageVolumeAdapter(List<StorageVolumeModel> list_storge_volume, Context context) {
        this.list_storge_volume = list_storge_volume;
        this.context = context;
    }

    /**
     * The removable-tap path casts context to StorgelistActivity, so rows that hold removable
     * volumes need a StorgelistActivity as context.
     */
    public StorageVolumeAdapter(List<StorageVolumeModel> list_storge_volume, StorgelistActivity context, long copyTime) {
        this.list_storge_volume = list_storge_volume;
        this.context = context;
        this.copyTime = copyTime;
    }

    @NonNull
    @Override
    public VolumeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_storage_volume, parent, false);
        return new VolumeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VolumeViewHolder holder, int position) {

        // The model is captured by the click listener below, so a tap always acts on the volume
        // bound at this position.
        StorageVolumeModel model = list_storge_volume.get(position);

        holder.txt_title.setText(model.getDescription());

        String path = model.getPath();

        holder.txt_path.setText(model.getPath());

        holder.txt_type.setText(
                model.isRemovable()
                        ? "Removable (OTG/SD)"
                        : "Internal"
        );

        long total = model.getTotalSize();
        long used = model.getUsedSize();
        // Not clamped, so if used ever exceeds total the remaining text shows a negative size.
        long remaining = total - used;

        double usedPercent = 0;

        // Skips the division when total is zero, for example for an unreadable volume, so the row
        // shows 0.0% instead of NaN.
        if (total > 0) {
            usedPercent = ((double) used / total) * 100.0;
        }

        holder.txt_used.setText(Formatter.formatFileSize(context, used) + " Used");
        holder.txt_remining.setText(Formatter.formatFileSize(context, remaining) + " Remaining");
        // Example: 3 GiB used of 4 GiB gives 75.0, shown as "75.0%".
        holder.txt_percentange.setText(String.format(Locale.getDefault(), "%.1f%%", usedPercent));

        // The cast truncates, so 42.9% sets progress 42.
        holder.pr_storge.setProgress((int) usedPercent);

        holder.itemView.setOnClickListener(v -> {
            if (model.isRemovable()) {
                ((StorgelistActivity) context)
                        .requestOtgAccessIfNeeded(path, copyTime);
                // Returning here keeps removable volumes out of the direct explorer launch below;
                // access is handled by the activity first.
                return;
            }

            // non-removable storage: open it directly in the explorer
            if (context instanceof StorgelistActivity) {
                Intent intent = new Intent(context, FileExpoloringActivity.class);
                intent.putExtra("path", path);

                if (copyTime > 0) {
                    intent.putExtra("copy_time", copyTime);
                }

                ((StorgelistActivity) context)
                        .pasteResultLauncher
                        .launch(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list_storge_volume.size();
    }

    public class VolumeViewHolder extends RecyclerView.ViewHolder {

        TextView txt_title, txt_path, txt_type, txt_used, txt_remining, txt_percentange;
        ProgressBar pr_storge;

        public VolumeViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_title);
            txt_path = itemView.findViewById(R.id.txt_path);
            txt_type = itemView.findViewById(R.id.txt_type);
            txt_remining = itemView.findViewById(R.id.txt_remining);
            txt_percentange = itemView.findViewById(R.id.txt_percentange);
            pr_storge = itemView.findViewById(R.id.pr_storge);
            txt_used = itemView.findViewById(R.id.txt_used);

        }
    }

    /**
     * Divides by 1024^3, so 2147483648 bytes gives 2.0.
     */
    private double bytesToGb(long bytes) {
        return bytes / (1024.0 * 1024.0 * 1024.0);
    }

}
