/*
 * Renders groups of duplicate files in a RecyclerView, one row per file, with each row's icon
 * chosen from the file's name suffix. Every file whose indexInGroup is not 0 counts as selected
 * and is drawn gray; the constructor collects these up front and binding adds any it meets later,
 * while the first file of each group stays white and unselected. getMimeType turns the suffix into
 * a category string and getImageResourceForMimeType maps that string to a drawable, except that
 * images load through Glide and videos get a frame and a duration read with
 * MediaMetadataRetriever. Nothing in the adapter ever removes a file from the selection.
 */
package usb.otg.file.manager.usb.file.transfer.Adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import usb.otg.file.manager.usb.file.transfer.Model.DuplicateModel;
import usb.otg.file.manager.usb.file.transfer.R;

public class DuplicateFilesAdapter extends RecyclerView.Adapter<DuplicateFilesAdapter.ViewHolder> {
    /**
     * Held by reference; getItemCount and every bind read it directly.
     */
    private List<DuplicateModel> list_duplicatefile;
    private Context context;
    /**
     * Files drawn gray. Bind checks contains first (File.equals compares paths), but the
     * constructor adds without checking.
     */
    private List<File> list_selectedfiles = new ArrayList<>();

    public DuplicateFilesAdapter(List<DuplicateModel> list, Context context) {
        this.list_duplicatefile = list;
        this.context = context;


        // Pre-selects before any row is bound, so getGrayBackgroundFiles also covers rows never
        // scrolled into view. Example: a group with indices 0, 1, 2 selects the files at 1 and 2.
        for (DuplicateModel model : list) {
            if (model.indexInGroup != 0) {
                list_selectedfiles.add(model.file);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.duplicate_file_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables", "CheckResult"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DuplicateModel model = list_duplicatefile.get(position);
        File file = model.file;
        // A load still pending from the item this recycled row showed before would overwrite its icon.
        Glide.with(context).clear(holder.img_file);

        // Set file name and path
        holder.txt_file_name.setText(file.getName());
        holder.txt_file_path.setText(file.getPath());

        // Load file type and set the image accordingly
        String mimeType = getMimeType(file);
        // getMimeType returns lowercase "image" and "video", so these literal comparisons must
        // match its spelling exactly.
        if ("image".equals(mimeType)) {
            Glide.with(context).load(file).placeholder(R.drawable.ic_images).error(R.drawable.ic_images).into(holder.img_file);
        } else if ("video".equals(mimeType)) {
            // The frame here and the duration below are read on the calling thread while binding,
            // each opening the file with its own retriever.
            Bitmap videoThumbnail = getVideoThumbnail(file.getPath());
            if (videoThumbnail != null) {
                holder.img_file.setImageBitmap(videoThumbnail);  // Load video thumbnail
            } else {
                holder.img_file.setImageResource(R.drawable.ic_video); // Default video icon if thumbnail fails
            }

            String duration = getVideoDuration(file.getPath());
            // Replaces the plain path set above, so a video row shows the path and then a second
            // line such as "Duration: 01:35".
            holder.txt_file_path.setText(file.getPath() + "\nDuration: " + duration);
        } else {
            // The remaining categories map to a fixed drawable; "unknown" falls through to the
            // default icon.
            holder.img_file.setImageResource(getImageResourceForMimeType(mimeType));
        }

        if (model.indexInGroup == 0) {
            // White background for the first file of a group
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(Color.LTGRAY); // Gray background for selected
            // Files present when the adapter was built are already in the list. This only adds
            // files that were not there then, and nothing here removes any.
            if (!list_selectedfiles.contains(file)) {
                list_selectedfiles.add(file); // Keep track of selected files
            }
        }
    }

    // Method to get gray-colored (selected) files
    public List<File> getGrayBackgroundFiles() {
        return new ArrayList<>(list_selectedfiles); // Return a copy of the selected files list
    }


    @Override
    public int getItemCount() {
        return list_duplicatefile.size();
    }

    // Helper method to get MIME type
    private String getMimeType(File file) {
        // Stays "unknown" when no suffix matches, including names with no extension at all.
        String mimeType = "unknown";
        // Lowercased so that "Clip.MKV" becomes "clip.mkv" and matches the video suffixes.
        String fileName = file.getName().toLowerCase();

        // Checks run from top to bottom and the first match wins. endsWith tests only the final
        // suffix, so "photo.jpg.bak" is not treated as an image.
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".tiff") || fileName.endsWith(".ico") || fileName.endsWith(".svg") || fileName.endsWith(".gif") || fileName.endsWith(".bmp") || fileName.endsWith(".webp")) {
            mimeType = "image";
        } else if (fileName.endsWith(".pdf")) {
            mimeType = "pdf";
        } else if (fileName.endsWith(".mp4") || fileName.endsWith(".mkv") || fileName.endsWith(".avi") || fileName.endsWith(".mov") || fileName.endsWith(".wmv") || fileName.endsWith(".webm") || fileName.endsWith(".3gp") || fileName.endsWith(".flv")) {
            mimeType = "video";
        } else if (fileName.endsWith(".pdf") || fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".txt") || fileName.endsWith(".rtf") || fileName.endsWith(".odt") || fileName.endsWith(".csv") || fileName.endsWith(".md")) {
            mimeType = "document";
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".7z") || fileName.endsWith(".tar") || fileName.endsWith(".gz") || fileName.endsWith(".xz") || fileName.endsWith(".bz2") || fileName.endsWith(".iso")) {
            mimeType = "archive";
        } else if (fileName.endsWith(".html") || fileName.endsWith(".css") || fileName.endsWith(".js") || fileName.endsWith(".java") || fileName.endsWith(".py") || fileName.endsWith(".c") || fileName.endsWith(".cpp") || fileName.endsWith(".kt") || fileName.endsWith(".xml") || fileName.endsWith(".json") || fileName.endsWith(".yaml") || fileName.endsWith(".yml") || fileName.endsWith(".php") || fileName.endsWith(".sh") || fileName.endsWith(".sql")) {
            mimeType = "code";
        } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".aac") || fileName.endsWith(".ogg") || fileName.endsWith(".flac") || fileName.endsWith(".amr") || fileName.endsWith(".m4a")) {
            // Capitalized, unlike the other categories; the switch in getImageResourceForMimeType
            // matches this exact spelling.
            mimeType = "Audio";
        }

        return mimeType;
    }

    // Helper method to get the image resource based on MIME type
    public int getImageResourceForMimeType(String mimeType) {
        // Null gets its own icon, separate from unmatched strings.
        if (mimeType == null) {
            return R.drawable.ic_launcher_background;
        }

        // A switch on a String is case-sensitive, so "audio" in lowercase would fall to the
        // default icon.
        switch (mimeType) {
            case "image": return R.drawable.ic_images;
            case "video": return R.drawable.ic_video;
            case "document": return R.drawable.ic_doc;
            case "archive": return R.drawable.ic_zip;
            case "code": return R.drawable.ic_code_file;
            case "pdf": return R.drawable.ic_pdf;
            case "Audio": return R.drawable.ic_mp3;
            case "unknown":
            default: return R.drawable.ic_unkownd;
        }
    }

    // Helper method to extract video thumbnail
    private Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // Any failure, from a missing file to an unreadable stream, is caught and leaves null,
            // and the caller then shows the plain video icon.
            retriever.setDataSource(videoPath);
            // The time is in microseconds, so 1L asks for the very start; OPTION_CLOSEST_SYNC
            // returns the sync frame nearest to it.
            bitmap = retriever.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether or not extraction succeeded. release is declared to throw
                // IOException, which is rethrown unchecked.
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return bitmap;
    }

    // Helper method to get video duration in HH:MM:SS or MM:SS format
    private String getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = "Unknown";
        try {
            retriever.setDataSource(videoPath);
            // The duration comes back as a string of milliseconds or as null. Long.parseLong(null)
            // throws NumberFormatException, which is caught below and leaves "Unknown".
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationInMillis = Long.parseLong(time);
            // Example: 3725000 ms is 3725 s, giving seconds 5, minutes 62 % 60 = 2 and hours 1,
            // formatted "01:02:05"; 95000 ms gives "01:35". Hours wrap at 24, so 25 hours shows as
            // 01.
            int durationInSeconds = (int) (durationInMillis / 1000) % 60;
            int durationInMinutes = (int) ((durationInMillis / (1000 * 60)) % 60);
            int durationInHours = (int) ((durationInMillis / (1000 * 60 * 60)) % 24);

            duration = durationInHours > 0 ? String.format("%02d:%02d:%02d", durationInHours, durationInMinutes, durationInSeconds) : String.format("%02d:%02d", durationInMinutes, durationInSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return duration;
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_file_name, txt_file_path;
        View container;
        ImageView img_file;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_file_name = itemView.findViewById(R.id.txt_file_name);
            txt_file_path = itemView.findViewById(R.id.txt_file_path);
            img_file = itemView.findViewById(R.id.img_file);
            container = itemView.findViewById(R.id.item_container);
        }
    }
}
