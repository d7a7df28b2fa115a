/*
 * Binds each Language to a row that shows its native name and a selector icon. The icon is checked
 * when the language's code equals LanguageHelper's secondary language. Tapping a row sets the
 * secondary language to that code, or to an empty string if it was already selected, then redraws
 * every row. As a result, at most one row is checked. The adapter itself holds no selection; the
 * activity decides whether it is saved or reverted.
 */
package talnenix.howto.diy.crafts.i18n;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Language;

import java.util.List;

/**
 * Adapter for the Language listview. It prints the given list of languages and the language set as secondary language by the user is checked in the list.
 */

public class SettingsLanguageSelectorAdapter extends BaseAdapter {

    private Context mContext;
    private List<Language> mLanguages;
    private LayoutInflater mInflater;


    public SettingsLanguageSelectorAdapter(Context context, List<Language> tags) {
        mContext = context;
        mLanguages = tags;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so row ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Language currentLanguage = (Language) getItem(position);

        LanguageHolder holder;

        // New rows are inflated with a holder cached in the tag; recycled rows reuse that holder
        // and skip the view lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_create_list_item, viewGroup, false);
            holder = new LanguageHolder();

            holder.languageName = (TextView) view.findViewById(R.id.textview_item);
            holder.languagesSelector = (ImageView) view.findViewById(R.id.image_selector);

            view.setTag(holder);
        }
        else {
            holder = (LanguageHolder) view.getTag();
        }

        holder.languageName.setText(currentLanguage.getNativeName());

        // Re-read on every bind so a recycled row shows the current selection, not that of the
        // language it held before.
        String language = LanguageHelper.getInstance().getSecondaryLanguage();
        if (language != null && language.equals(currentLanguage.getCode())) {
            holder.languagesSelector.setImageDrawable(mContext.getResources().getDrawable(R.drawable.connected_account_selector));
        }
        else {
            holder.languagesSelector.setImageDrawable(mContext.getResources().getDrawable(R.drawable.connect_account_selector));
        }

        // A new listener is set on each bind so a recycled row acts on the language it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLanguage.getCode().equals(LanguageHelper.getInstance().getSecondaryLanguage())) {
                    LanguageHelper.getInstance().setSecondaryLanguage("");
                }
                else {
                    LanguageHelper.getInstance().setSecondaryLanguage(currentLanguage.getCode());
                }
                // Rebinds all rows so the previously checked row loses its check.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    private static class LanguageHolder {
        TextView languageName;
        ImageView languagesSelector;
    }
}
