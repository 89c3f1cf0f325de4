/*
 * Lists folder entries, backed by either java.io.File or DocumentFile, with a text filter and a
 * multi-select mode. The constructor copies the full list into filtered_list, and only that copy
 * drives the row count and binding; filter rebuilds it. A long press, selectAll or
 * enterSelectionMode sets showCheckboxes. After that, checkbox changes add models to or remove
 * them from list_selected_files, and the listener is told the new count and whether sharing is
 * allowed. Row clicks go to onOtgFileClicked or onFileClicked, depending on the isOtg flag fixed
 * at construction.
 */
package usb.otg.file.manager.usb.file.transfer.Adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import usb.otg.file.manager.usb.file.transfer.Model.FileTypeModel;
import usb.otg.file.manager.usb.file.transfer.R;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    /**
     * The unfiltered source; selectAll draws from this list, not from the rows shown.
     */
    private final List<FileTypeModel> list_file;
    /**
     * The rows actually shown. It is a copy taken at construction, so later changes to list_file
     * appear only after filter runs.
     */
    private final List<FileTypeModel> filtered_list;
    /**
     * Selection kept in the order items were picked; contains and remove find members through
     * FileTypeModel.equals.
     */
    private final List<FileTypeModel> list_selected_files = new ArrayList<>();
    private final OnFileClickListener listener;
    /**
     * True while in selection mode; decides checkbox visibility for every row on its next bind.
     */
    private boolean showCheckboxes = false;
    /**
     * Chooses which click callback fires, regardless of whether the row itself holds a File or a
     * DocumentFile.
     */
    private final boolean isOtg;
    private final Uri otgUri;
    Context context;


    public interface OnFileClickListener {
        void onFileClicked(File file);

        void onOtgFileClicked(DocumentFile documentFile);

        void onLongPress();

        void onSelectionChanged(int selectedCount);

        void onShareVisibilityChanged(boolean isVisible);
    }

    public FileAdapter(List<FileTypeModel> list_file, OnFileClickListener listener, boolean isotg, Uri otgUri, Context context) {
        this.list_file = list_file;
        this.filtered_list = new ArrayList<>(list_file);
        this.listener = listener;
        this.isOtg = isotg;
        this.otgUri = otgUri;
        this.context = context;
    }

    /**
     * Matches names by case-insensitive substring, using the default locale. Example: "IMG" keeps
     * "holiday_img.png". An empty string restores every item. The selection is left untouched, so
     * hidden items can stay selected.
     */
    public void filter(String text) {
        filtered_list.clear();
        if (text.isEmpty()) {
            filtered_list.addAll(list_file);
        } else {
            text = text.toLowerCase(Locale.getDefault());
            for (FileTypeModel model : list_file) {
                if (model.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    filtered_list.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new FileViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        FileTypeModel fileTypeModel = filtered_list.get(position);
        String fileName = fileTypeModel.getName();
        // A load still pending from the item this recycled row showed before would overwrite its icon.
        Glide.with(context).clear(holder.img_file);
        holder.txt_file_name.setText(fileName);

        boolean isDirectory = fileTypeModel.isDirectory();
        boolean isDocumentFile = fileTypeModel.isDocumentFile();

        // DocumentFile rows and File rows fill the same views but read dates and child counts
        // through different APIs.
        if (isDocumentFile) {
            DocumentFile documentFile = fileTypeModel.getDocumentFile();
            if (documentFile != null) {
                Uri uri = documentFile.getUri();
                String modifiedDate;
                long lastModified = documentFile.lastModified();
                // lastModified returns 0 when the time is unknown; the date is then left blank
                // rather than showing the epoch.
                modifiedDate = lastModified > 0 ? new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(new Date(lastModified)) : "";

                if (isDirectory) {
                    // Counts children on every bind, querying the document provider each time the
                    // row appears.
                    int itemCount = documentFile.listFiles().length;
                    holder.txt_details.setText(itemCount + " Items | " + modifiedDate);
                    holder.img_file.setImageResource(R.drawable.icfolder);
                } else {
                    setFileIconAndText(holder, fileName, modifiedDate, uri);
                }
            }
        } else {
            File file = fileTypeModel.getFile();
            // A file that has vanished shows no details rather than the recycled holder's.
            if (file != null && file.exists()) {
                Uri uri = Uri.fromFile(file);
                String modifiedDate = new SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(new Date(file.lastModified()));

                if (isDirectory) {
                    // listFiles returns null on an I/O error or when the path cannot be listed,
                    // and that case is shown as 0 items.
                    File[] children = file.listFiles();
                    int itemCount = children != null ? children.length : 0;
                    holder.txt_details.setText(itemCount + " Items | " + modifiedDate);
                    holder.img_file.setImageResource(R.drawable.icfolder);
                } else {
                    setFileIconAndText(holder, fileName, modifiedDate, uri);
                }
            } else {
                holder.txt_details.setText("");
                holder.img_file.setImageResource(isDirectory ? R.drawable.icfolder : R.drawable.ic_file);
            }
        }

        // The model is captured at each bind, so a recycled holder's listener always refers to its
        // current item.
        holder.itemView.setOnClickListener(view -> {
            if (isOtg) {
                listener.onOtgFileClicked(fileTypeModel.getDocumentFile());
            } else {
                listener.onFileClicked(fileTypeModel.getFile());
            }
        });

        holder.checkBox.setVisibility(showCheckboxes ? View.VISIBLE : View.GONE);

        // Detach the old listener first. Otherwise setChecked on a recycled holder would fire the
        // previous item's listener and add or remove the wrong model.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(list_selected_files.contains(fileTypeModel));
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Prevents a duplicate entry, since a long press may already have added this
                // model.
                if (!list_selected_files.contains(fileTypeModel)) {
                    list_selected_files.add(fileTypeModel);
                }
            } else {
                list_selected_files.remove(fileTypeModel);
            }
            listener.onSelectionChanged(list_selected_files.size());
            updateShareVisibility();
        });

        // A long press enters selection mode and selects the pressed item. Returning true consumes
        // the event, so the click listener does not fire as well.
        holder.itemView.setOnLongClickListener(v -> {
            showCheckboxes = true;

            if (!list_selected_files.contains(fileTypeModel)) {
                list_selected_files.add(fileTypeModel);
            }
            // Rebinds every row so that all checkboxes appear and this row shows as checked.
            notifyDataSetChanged();
            // The callbacks fire in this order: onLongPress, then the new count, then share
            // visibility.
            listener.onLongPress();
            listener.onSelectionChanged(list_selected_files.size());
            updateShareVisibility();
            return true;
        });


    }

    /**
     * Sharing is offered only when no selected item is a directory; an empty selection counts as
     * shareable.
     */
    private void updateShareVisibility() {
        boolean containsFolder = false;
        for (FileTypeModel file : list_selected_files) {
            if (file.isDirectory()) {
                containsFolder = true;
                break;
            }
        }
        listener.onShareVisibilityChanged(!containsFolder);
    }

    // Ensure all files are selected
    public void selectAll() {
        // Selects from list_file, so items hidden by the current filter are selected too.
        list_selected_files.clear();
        list_selected_files.addAll(list_file);

        showCheckboxes = true;
        notifyDataSetChanged();

        listener.onSelectionChanged(list_selected_files.size());
        updateShareVisibility();
    }

    // Ensure all selections are removed
    public void deselectAll() {
        // Checkboxes stay visible, and onShareVisibilityChanged is not called here; the listener
        // only hears a count of 0.
        list_selected_files.clear();

        notifyDataSetChanged();
        listener.onSelectionChanged(0);
    }

    public List<FileTypeModel> getSelectedFiles() {
        // Returns the live list rather than a copy, so changes made by the caller alter the
        // adapter's selection.
        return list_selected_files;
    }


    private void setFileIconAndText(FileViewHolder holder, String fileName, String modifiedDate, Uri uri) {
        // Lowercased with the default locale so that the suffix checks ignore case.
        String name = fileName.toLowerCase();

        // Branches are tried in order, and the first match sets both the label and the icon.
        // String.matches must match the whole name, which is why each pattern starts with ".*".
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
            holder.txt_details.setText("Image | " + modifiedDate);
            Glide.with(context).load(uri).placeholder(R.drawable.ic_images).into(holder.img_file);
        } else if (name.matches(".*\\.(mp4|mkv|avi|3gp)$")) {
            holder.txt_details.setText("Video | " + modifiedDate);
            // frame takes microseconds, so 1000000L asks Glide for the frame at one second.
            Glide.with(context).asBitmap().load(uri).frame(1000000L).placeholder(R.drawable.ic_video).into(holder.img_file);
        } else if (name.matches(".*\\.(mp3|wav|m4a)$")) {
            holder.txt_details.setText("Audio | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_mp3);
        } else if (name.endsWith(".pdf")) {
            holder.txt_details.setText("PDF | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_pdf);
        } else if (name.matches(".*\\.(doc|docx)$")) {
            holder.txt_details.setText("Word Document | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_doc);
        } else if (name.matches(".*\\.(xls|xlsx)$")) {
            holder.txt_details.setText("Excel Sheet | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_xlsx);
        } else if (name.matches(".*\\.(ppt|pptx)$")) {
            holder.txt_details.setText("PowerPoint | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_ppt);
        } else if (name.matches(".*\\.(txt|rtf)$")) {
            holder.txt_details.setText("Text File | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_txt);
        } else if (name.matches(".*\\.(zip|rar|7z)$")) {
            holder.txt_details.setText("Archive | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_zip);
        } else if (name.endsWith(".obb")) {
            holder.txt_details.setText("OBB File | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_obb_file);
        } else if (name.matches(".*\\.(html|xml|java|css|js|json)$")) {
            holder.txt_details.setText("Code File | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_code_file);
        } else {
            // Builds the label from the last extension. Example: "backup.tar.lz" gives "LZ File",
            // while "notes" and "draft." have no usable extension and give "Unknown File".
            int dotIndex = name.lastIndexOf(".");
            String extension = (dotIndex != -1 && dotIndex < name.length() - 1) ? name.substring(dotIndex + 1).toUpperCase() : "Unknown";
            holder.txt_details.setText(extension + " File | " + modifiedDate);
            holder.img_file.setImageResource(R.drawable.ic_file);
        }
    }


    /**
     * Static, so it holds no reference to the adapter; views are looked up once per inflated row.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {

        TextView txt_file_name, txt_details;
        ImageView img_file;
        AppCompatCheckBox checkBox;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_file_name = itemView.findViewById(R.id.txt_file_name);
            txt_details = itemView.findViewById(R.id.txt_details);
            img_file = itemView.findViewById(R.id.img_file);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Leaves selection mode and clears the selection. The return value tells the caller whether
     * there was a mode to leave. No listener callback is made.
     */
    @SuppressLint("NotifyDataSetChanged")
    public boolean exitSelectionModeIfActive() {
        if (showCheckboxes) {
            showCheckboxes = false;
            list_selected_files.clear();
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Starts selection mode with an empty selection; unlike a long press, it reports nothing to
     * the listener.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void enterSelectionMode() {
        showCheckboxes = true;
        list_selected_files.clear();
        notifyDataSetChanged();
    }


    /**
     * Counts the filtered rows, not the full list.
     */
    @Override
    public int getItemCount() {
        return filtered_list.size();
    }
}
