/*
 * Grid adapter that binds each draft step to a thumbnail cell and lets a tap make that step the
 * cover. A cell shows its filter and cover icon overlays when its step id equals mCoverId. A tap
 * on another cell moves the overlays, writes the new id to the shared GuideDraft and sends it to
 * the server. previousIndex and mPreviousLayout remember the position and view of the current
 * cover, so the next tap can tell whether anything changed and which overlays to hide.
 */
package talnenix.howto.diy.crafts.create.cover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.datamodel.GuideUpdateForm;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateCoverAdapter extends BaseAdapter {

    private List<GuideStep> items;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Position of the current cover cell, or -1 until a bind or tap finds one; a tap on this
     * position does nothing.
     */
    private int previousIndex = -1;

    private DisplayImageOptions mOptions;
    private String mCoverId;
    /**
     * View last bound or tapped as the cover, kept so its overlays can be hidden when another cell
     * is tapped.
     */
    private View mPreviousLayout;

    public CreateCoverAdapter(Context context, List<GuideStep> steps) {
        super();

        items = steps;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();


        mCoverId = GuideDraft.getInstance().getCoverStepId();

        // Null becomes empty so getView can compare against it without a null check on this side.
        if (mCoverId == null) {
            mCoverId = "";
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GuideStep getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View currentView = convertView;

        // Only new cells are inflated; their three ImageViews are stored as tags keyed by their
        // own ids, so recycled cells skip the lookups.
        if (convertView == null) {

            currentView = inflater.inflate(R.layout.layout_step_cover_image, parent, false);

            // show the image itself
            currentView.setTag(R.id.image_step, currentView.findViewById(R.id.image_step));

            // the color filter
            currentView.setTag(R.id.image_filter, currentView.findViewById(R.id.image_filter));

            // the icon
            currentView.setTag(R.id.image_cover, currentView.findViewById(R.id.image_cover));

        }

        ImageView preview = (ImageView) currentView.getTag(R.id.image_step);
        final ImageView filter = (ImageView) currentView.getTag(R.id.image_filter);
        final ImageView coverIcon = (ImageView) currentView.getTag(R.id.image_cover);

        final GuideStep item =  getItem(position);
        String imageUrl;
        if (item.getStepImage() != null) {
            imageUrl = "file://" + item.getStepImage().getPath();
        } else {
            imageUrl = UrlHelper.getCoverPictureUrl(GuideDraft.getInstance(), item);
        }


        ThumbsImageLoader.getInstance().displayImage(imageUrl, preview, mOptions, new SimpleImageLoadingListener() {

            // Puts the placeholder in first so a recycled cell does not keep showing the previous
            // step's picture while this one loads.
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                ((ImageView) view).setImageDrawable(context.getResources().getDrawable(R.drawable.profile_pic_ph_1_square_bw));
            }

        });

        // Overlays are set on every bind, both shown and hidden, because views are recycled. Only
        // the first matching bind records previousIndex; each one records the cell now showing the
        // cover in mPreviousLayout.
        if (item != null && item.getId() != null && item.getId().equals(mCoverId)) {

            if (previousIndex == -1) {
                previousIndex = position;
            }

            mPreviousLayout = currentView;

            filter.setVisibility(View.VISIBLE);
            coverIcon.setVisibility(View.VISIBLE);

        } else {
            filter.setVisibility(View.INVISIBLE);
            coverIcon.setVisibility(View.INVISIBLE);
        }

        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current cover changes nothing; any other cell sends the update,
                // swaps the overlays and then records itself as the cover.
                if (position != previousIndex) {

                    final String id = item.getId();
                    handleUpdateCover(id);

                    // Null until some cover has been bound or tapped, for example on a new draft
                    // with no cover id.
                    if (mPreviousLayout != null) {
                        ((View) mPreviousLayout.getTag(R.id.image_filter)).setVisibility(View.INVISIBLE);
                        ((View) mPreviousLayout.getTag(R.id.image_cover)).setVisibility(View.INVISIBLE);
                    }

                    filter.setVisibility(View.VISIBLE);
                    coverIcon.setVisibility(View.VISIBLE);

                    GuideDraft.getInstance().setCoverStepId(id);
                    mCoverId = id;
                    previousIndex = position;
                    mPreviousLayout = v;
                }

            }
        });

        return currentView;
    }

    // Update the cover
    private void handleUpdateCover(final String coverId) {
        // The update list holds one 'add' operation that sets the draft's /coverStepId to the
        // chosen id, and it is sent with the shared draft's id.
        GuideUpdateForm form = new GuideUpdateForm("add", "/coverStepId", coverId);
        List<GuideUpdateForm> forms = new ArrayList<GuideUpdateForm>();
        forms.add(form);

        // The result is not acted on: the local GuideDraft and the grid have already been changed
        // by the click handler.
        RequestClient.getApiService().updateDraft(GuideDraft.getInstance().getId(), forms, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

            }

            @Override
            public void failure(RetrofitError error) {

            }

            // Reads the failed response body line by line and joins the lines without separators;
            // an IOException yields null.
            protected String getErrorMessage(RetrofitError error) {
                BufferedReader reader;
                StringBuilder sb = new StringBuilder();
                try {
                    reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    return null;
                }

                return sb.toString();
            }
        });
    }

}
