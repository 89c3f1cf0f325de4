/*
 * Shows a single-choice list of languages, each row with a flag, a name and a checkbox.
 * selectedPosition is the only selection state. Tapping a row or its checkbox sets it, applies
 * that language's code through LocaleHelper.setLocale and rebinds every row, so only that row
 * stays checked. getSelectedLanguageCode reads the code back from the same position.
 */
package usb.otg.file.manager.usb.file.transfer.Adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import usb.otg.file.manager.usb.file.transfer.Model.LangugeModel;
import usb.otg.file.manager.usb.file.transfer.OtherClasses.LocaleHelper;
import usb.otg.file.manager.usb.file.transfer.R;

public class LangugesAdapter extends RecyclerView.Adapter<LangugesAdapter.LanguageViewHolder> {
    private final ArrayList<LangugeModel> languageList;
    private final Context context;
    /**
     * Index into languageList, kept in range by the constructor and by getSelectedLanguageCode.
     */
    private int selectedPosition = 0;

    public LangugesAdapter(Context context, ArrayList<LangugeModel> languageList, String selectedLanguageCode) {
        this.context = context;
        this.languageList = languageList;
        // An unmatched code falls back to the first entry. Example: with codes en, fr, de, "fr"
        // gives 1 and "xx" gives 0.
        selectedPosition = getSelectedPosition(selectedLanguageCode);
        if (selectedPosition < 0 || selectedPosition >= languageList.size()) {
            selectedPosition = 0;
        }
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, @SuppressLint("RecyclerView") int position) {
        LangugeModel model = languageList.get(position);
        holder.txt_languges_name.setText(model.getLanguageName());
        holder.imgFlag.setImageResource(model.getLanguageImage());


        boolean isSelected = selectedPosition == position;
        holder.chkSelectLanguage.setChecked(isSelected);

        // The position is captured at bind time; the lint warning suppressed on the parameter
        // concerns this capture. It stays correct only while the list is not reordered without a
        // rebind.
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            LocaleHelper.setLocale(context, model.getLanguageCode());
            // The full rebind clears the checkbox on the previously selected row.
            notifyDataSetChanged();
        });
        // A tap on an already checked box cannot clear it, because the rebind sets it back to
        // checked.
        holder.chkSelectLanguage.setOnClickListener(v -> {
            selectedPosition = position;
            LocaleHelper.setLocale(context, model.getLanguageCode());
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return languageList.size();
    }

    public String getSelectedLanguageCode() {
        // With an empty list the reset still yields 0, and get(0) throws
        // IndexOutOfBoundsException, so the list must hold at least one entry.
        if (selectedPosition < 0 || selectedPosition >= languageList.size()) {
            selectedPosition = 0;
        }
        return languageList.get(selectedPosition).getLanguageCode();
    }

    private int getSelectedPosition(String languageCode) {
        for (int i = 0; i < languageList.size(); i++) {
            // A null languageCode never matches, so it falls back to 0.
            if (languageList.get(i).getLanguageCode().equals(languageCode)) {
                return i;
            }
        }
        return 0;
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView txt_languges_name;
        ImageView imgFlag;
        CheckBox chkSelectLanguage;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_languges_name = itemView.findViewById(R.id.txt_languges_name);
            imgFlag = itemView.findViewById(R.id.img_flag);
            chkSelectLanguage = itemView.findViewById(R.id.chkSelectLanguage);
        }
    }
}
