/*
 * Lists the given languages by native name and marks the row whose code equals GuideDraft's
 * language. Tapping a row writes that language's code into GuideDraft and rebinds every row, so
 * the mark moves to the tapped row. The selection is held only in GuideDraft, which
 * CreateTranslationActivity reads when the user presses Next.
 */
package talnenix.howto.diy.crafts.create.translation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.Language;

import java.util.List;

public class CreateTranslationAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Language> mLanguages;

    public CreateTranslationAdapter(Context context, List<Language> languages) {
        super();
        this.mContext = context;
        this.mLanguages = languages;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder holder = null;
        final Language currentLanguage = mLanguages.get(position);

        // Row views are recycled, and the holder kept in the tag saves the child lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_create_list_item, parent, false);
            holder = new LanguageHolder();
            holder.languageName = (TextView) convertView.findViewById(R.id.textview_item);
            holder.languagesSelector = (ImageView) convertView.findViewById(R.id.image_selector);
            convertView.setTag(holder);
        }
        else {
            holder = (LanguageHolder) convertView.getTag();
        }

        holder.languageName.setText(currentLanguage.getNativeName());

        //Check if it is selected
        if (GuideDraft.getInstance().getLanguage().equals(currentLanguage.getCode())) {
           holder.languagesSelector.setImageDrawable(mContext.getResources().getDrawable(R.drawable.connected_account_selector));
        }else {
           holder.languagesSelector.setImageDrawable(mContext.getResources().getDrawable(R.drawable.connect_account_selector));
        }

        // The whole row is clickable. The listener captures this bind's language, so it is set
        // again on each bind.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuideDraft.getInstance().setLanguage(currentLanguage.getCode());
                // Rebinds all rows so the previously selected row loses its mark.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return mLanguages.size();
    }

    @Override
    public Object getItem(int position) {
        return mLanguages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the name label and the selection image of one row.
     */
    private static class LanguageHolder {
        TextView languageName;
        ImageView languagesSelector;

    }
}
