package talnenix.howto.diy.crafts.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewAdapter;
import talnenix.howto.diy.crafts.guide.list.GuideRecyclerViewDecorator;

import java.util.List;

/**
 * Search fragment that holds guide results in a grid view.
 * Loaded within a search activity.
 */
public class SearchGuidesFragment extends Fragment {

    // guides grid view
    private RecyclerView mGuidesGridView;
    /**
     * This stays null until the first addGuides, and each call replaces it.
     */
    private GuideRecyclerViewAdapter mGuidesAdapter;

    /**
     * Creates a new instance of Search Guides Fragment.
     *
     * @return a new instance of SearchGuidesFragment
     */
    public static SearchGuidesFragment create() {

        SearchGuidesFragment fragment = new SearchGuidesFragment();

        // Supply params for the fragment.
        Bundle args = new Bundle();
        // The arguments bundle is empty.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_guides, container, false);

        mGuidesGridView = (RecyclerView) rootView.findViewById(R.id.grid_guides);
        // The column count comes from resources, so it can differ by device configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.num_colums));
        mGuidesGridView.setHasFixedSize(true);
        mGuidesGridView.setLayoutManager(layoutManager);
        mGuidesGridView.addItemDecoration(new GuideRecyclerViewDecorator(getActivity()));
        // A rebuilt view shows the guides already loaded.
        if (mGuidesAdapter != null) mGuidesGridView.setAdapter(mGuidesAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mGuidesAdapter != null) {
            // The grid is redrawn on return, once results exist.
            mGuidesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Image loading stops while the fragment is not visible. Before the first results there is
        // no adapter to stop.
        if (mGuidesAdapter != null) {
            mGuidesAdapter.stopImageLoader();
        }
    }

    /**
     * Adds guides to the grid arrangement of this fragment.
     *
     * @param guideList
     */
    public void addGuides(List<Guide> guideList) {
        // Every call replaces the whole adapter instead of appending. SearchActivity passes null
        // to clear. This needs onCreateView to have run, because the grid view is used without a
        // check.
        mGuidesAdapter = new GuideRecyclerViewAdapter(getActivity(), guideList);
        mGuidesGridView.setAdapter(mGuidesAdapter);
    }
}
