package talnenix.howto.diy.crafts.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.drafts.DraftsRecyclerViewDecorator;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.user.list.UserRecyclerViewAdapter;

import java.util.List;

/**
 * Search fragment that shows a list of users.
 */
public class SearchUsersFragment extends Fragment {

    // list of users
    private RecyclerView mUsersListView;
    private UserRecyclerViewAdapter mUsersAdapter;
    /**
     * This is the same list object the caller passed in. A null update clears it in place.
     */
    private List<User> mUsersList;

    /**
     * Creates a new instance of Search Users Fragment.
     *
     * @return a new instance of SearchUsersFragment
     */
    public static SearchUsersFragment create() {

        return new SearchUsersFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_users, container, false);

        // With a span count of 1, the grid works as a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

        mUsersListView = (RecyclerView) rootView.findViewById(R.id.list_users);
        mUsersListView.setHasFixedSize(true);
        mUsersListView.setLayoutManager(layoutManager);
        mUsersListView.addItemDecoration(new DraftsRecyclerViewDecorator(getActivity()));
        // A rebuilt view shows the users already loaded.
        if (mUsersAdapter != null) mUsersListView.setAdapter(mUsersAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mUsersAdapter != null) {
            mUsersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set the users data list on the adapter/views of the search list grid view.
     *
     * @param users
     */
    public void addUsers(List<User> users) {
        // Updates that arrive before the view exists are ignored.
        if (mUsersListView != null) {
            // Null means clear: the current list is emptied in place and redrawn. If no list has
            // been set yet, nothing changes.
            if (users == null && mUsersList != null) {
                mUsersList.clear();
                mUsersAdapter.notifyDataSetChanged();
            } else if (users != null) {
                // A non-null list, even an empty one, replaces both the list and the adapter.
                mUsersList = users;
                mUsersAdapter = new UserRecyclerViewAdapter(getActivity(), mUsersList);
                mUsersListView.setAdapter(mUsersAdapter);
            }
        }
    }
}
