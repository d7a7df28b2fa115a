/*
 * Shows the category grid from the config. Categories come from the session cache first, then from
 * a fresh config request, and finally from the JSON config stored in Preferences. A fresh or
 * stored config with categories is also written back to SessionCache, so later views skip the
 * request. The list is shuffled each time the grid is filled, and scrollUp jumps to the top once
 * the grid exists.
 */
package talnenix.howto.diy.crafts.home.spotlight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Collection;
import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewDecorator;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoriesFragment extends Fragment {
    private List<Collection> mCollectionList;

    GridLayoutManager mLayoutManager;

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.fragment_collections, container, false);

        final RecyclerView collectionGridView = (RecyclerView) rootView.findViewById(R.id.grid_collections);

        if (SessionCache.getConfig() != null) {
            mCollectionList = SessionCache.getConfig().getCategories();
        }

        // An empty cached list counts as missing and triggers a request.
        if (mCollectionList != null && !mCollectionList.isEmpty()) {
            showCategories(collectionGridView);
        } else {
            RequestClient.getConfigurationService().getConfig(new Callback<Config>() {
                @Override
                public void success(Config config, Response response) {

                    // A response without categories is handled like a failure and uses the stored
                    // copy. If that has no categories either, the grid stays empty.
                    if (config.getCategories() != null && config.getCategories().size() > 0) {
                        SessionCache.addConfig(config);
                        mCollectionList = config.getCategories();
                        showCategories(collectionGridView);
                    } else {
                        handleEmptyView();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    handleEmptyView();
                }

                // Falls back to the config stored from an earlier session
                public void handleEmptyView() {
                    Gson gson = new Gson();
                    Config config = gson.fromJson(Preferences.getInstance().getConfig(), Config.class);
                    if (config != null && config.getCategories() != null && config.getCategories().size() > 0) {
                        SessionCache.addConfig(config);
                        mCollectionList = config.getCategories();
                        showCategories(collectionGridView);
                    }
                }
            });
        }

        return rootView;
    }

    private void showCategories(RecyclerView collectionGridView) {
        try {
            Context context = getActivity();
            // Shuffles the list in place, so the order changes each time the grid is filled.
            Collections.shuffle(mCollectionList);
            // The column count comes from the num_colums integer resource, so it can differ by
            // screen configuration.
            mLayoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.num_colums));
            collectionGridView.setHasFixedSize(true);
            collectionGridView.setLayoutManager(mLayoutManager);

            collectionGridView.addItemDecoration(new GuideRecyclerViewDecorator(context));
            collectionGridView.setAdapter(
                    new CategoriesRecyclerViewAdapter(context,
                            mCollectionList));
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void scrollUp() {
        // mLayoutManager is set only in showCategories, so this does nothing before categories are
        // shown.
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }
}
