/*
 * Binds categories to grid cells. Each cell shows the capitalized name and a thumbnail loaded from
 * the discovery assets host, or from the static host when discovery is not cached. Tapping a cell
 * sends an analytics event and opens the guide list for that category. The context, list and image
 * options are fixed at construction.
 */
package talnenix.howto.diy.crafts.home.spotlight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Collection;
import talnenix.howto.diy.crafts.datamodel.Discovery;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoriesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private DisplayImageOptions mOptions;
    private List<Collection> mCollection;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mCategoryLayout;
        public TextView mCategoryName;
        public ImageView mCategoryImage;

        public ViewHolder(View v) {
            super(v);
            mCategoryLayout = v;

            mCategoryName = (TextView) v.findViewById(R.id.textview_item);
            mCategoryImage = (ImageView) v.findViewById(R.id.image_item);
        }
    }

    public CategoriesRecyclerViewAdapter(Context context, List<Collection> collection) {
        mContext = context;
        mCollection = collection;

        // Cells whose image uri is empty show the launcher icon. Thumbnails are cached in memory
        // and on disk and decoded at a reduced sample size.
        mOptions = new DisplayImageOptions.Builder()

                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Every cell uses the same layout; viewType is not used.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_grid_topic_item, parent, false);

        return new CategoriesRecyclerViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Collection currentItem = mCollection.get(position);
        ViewHolder customHolder = (ViewHolder) holder;
        customHolder.mCategoryName.setText(currentItem.getCapitalizedName());

        String url;
        try {

            // Any null along the discovery, services and assets chain throws NullPointerException,
            // which selects the fallback below.
            url = SessionCache.getDiscovery().getServices().getAssets().getUrl()
                    + currentItem.getImage();

        } catch (NullPointerException e) {

            // Fetches discovery again so later binds can use the assets host. Each bind that
            // reaches here sends its own request until one result is stored, and failures are
            // ignored.
            RequestClient.getConfigurationService().getDiscovery(new Callback<Discovery>() {
                @Override
                public void success(Discovery discovery, Response response) {
                    if (discovery != null) {
                        SessionCache.setDiscovery(discovery);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

            // For this bind the image comes from the static host instead. For example, with image
            // x.png the url is static_host followed by x.png.
            url = mContext.getString(R.string.static_host) + currentItem.getImage();
        }

        ThumbsImageLoader.getInstance().displayImage(url, customHolder.mCategoryImage,
                mOptions);

        customHolder.mCategoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Track event here
                TalneNixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("Android_Categories_" + currentItem.getName())
                        .build());
                IntentManager.guideCategoryListIntent(mContext, currentItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero cells instead of throwing.
        return mCollection == null ? 0 : mCollection.size();
    }
}
