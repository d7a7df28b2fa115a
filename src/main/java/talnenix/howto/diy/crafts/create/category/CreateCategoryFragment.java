/*
 * Shows the category picker by filling a list with the categories from the cached config. If no
 * config is cached, it asks the server for one. A fetched config is cached and used only if it has
 * at least one category. Otherwise, or if the request fails, the config JSON saved in preferences
 * is parsed as a fallback under the same rule. updateView is the only place that attaches an
 * adapter and makes the list visible, so if no source yields categories the list is left without
 * one.
 */
package talnenix.howto.diy.crafts.create.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Collection;
import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateCategoryFragment extends Fragment {
    ListView mCategoryListView;

    List<Collection> mCategoryList;

    public static CreateCategoryFragment newInstance() {
        return new CreateCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_category, container, false);

        TextView introText = (TextView) rootView.findViewById(R.id.create_tag_intro);
        introText.setVisibility(View.VISIBLE);

        mCategoryListView = (ListView) rootView.findViewById(R.id.create_tag_list);

        introText.setText(getString(R.string.create_select_category_intro));

        //we assume that config will already exist. If it doesn't, try reloading it once more
        if (SessionCache.getConfig() != null) {
            // With a cached config the list is filled at once, before the root view is returned.
            mCategoryList = SessionCache.getConfig().getCategories();
            updateView();
        } else {
            // This reply arrives after onCreateView has returned; updateView then uses
            // mCategoryListView, which was assigned above.
            RequestClient.getConfigurationService().getConfig(new Callback<Config>() {
                @Override
                public void success(Config config, Response response) {
                    // A null or empty category list is handled the same way as a failed request.
                    if(config.getCategories() != null && config.getCategories().size() > 0) {
                        SessionCache.addConfig(config);
                        mCategoryList = config.getCategories();
                        updateView();
                    } else {
                        handleEmptyList();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    handleEmptyList();
                }

                // Parses the stored config JSON, if one was stored. Its categories are cached and
                // shown only if there is at least one; otherwise the list is never filled.
                public void handleEmptyList() {
                    Gson gson = new Gson();
                    // If the stored string is null, Gson returns null, and the check below covers
                    // that case.
                    Config config = gson.fromJson(Preferences.getInstance().getConfig(), Config.class);
                    if(config != null && config.getCategories() != null && config.getCategories().size() > 0) {
                        SessionCache.addConfig(config);
                        mCategoryList = config.getCategories();
                        updateView();
                    }
                }
            });
        }
        return rootView;
    }

    private void updateView() {
        //create the adapter for the tag list.
        CreateCategoryAdapter categoryAdapter = new CreateCategoryAdapter(getActivity(), mCategoryList);
        mCategoryListView.setAdapter(categoryAdapter);
        mCategoryListView.setVisibility(View.VISIBLE);
    }
}
