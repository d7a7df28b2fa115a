/*
 * RecyclerView adapter that turns each GuideDraft into a row with its title, update date, cover
 * thumbnail, and either an in-review label or a remove button. Row and remove taps are handed back
 * to the hosting DraftsActivity by position, so the context given to the constructor must be that
 * activity. The list is held by reference, so changes the activity makes to it appear after it
 * calls notifyDataSetChanged.
 */
package talnenix.howto.diy.crafts.create.drafts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

import java.util.List;

public class DraftsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GuideDraft> mDraftsList;
    private DisplayImageOptions mOptions;

    /**
     * Caches the row's views once per inflated layout so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mDraftLayout;

        public TextView mDraftName;
        public TextView mDraftUpdate;
        public TextView mDraftStatus;

        public ImageView mDraftRemove;
        public ImageView mDraftCover;

        public ViewHolder(View v) {
            super(v);

            mDraftLayout = v;
            mDraftName = (TextView) v.findViewById(R.id.textview_draft_title);
            mDraftStatus = (TextView) v.findViewById(R.id.textview_reviewing);
            mDraftRemove = (ImageView) v.findViewById(R.id.image_remove);
            mDraftCover = (ImageView) v.findViewById(R.id.image_cover_picture);
            mDraftUpdate = (TextView) v.findViewById(R.id.textview_draft_update);
        }

    }

    public DraftsRecyclerViewAdapter(Context context, List<GuideDraft> drafts) {
        super();

        this.mContext = context;
        this.mDraftsList = drafts;
        this.mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_draft_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GuideDraft currentDraft = mDraftsList.get(position);
        final ViewHolder customHolder = (ViewHolder) holder;

        // Null or empty titles fall back to the default draft title string.
        if (currentDraft.getTitle() != null && !currentDraft.getTitle().equals("")) {
            customHolder.mDraftName.setText(currentDraft.getTitle());
        } else {
            customHolder.mDraftName.setText(mContext.getString(R.string.draft_title_default));
        }

        try {
            // Takes updatedAt up to the 'T', then builds month-day-year from characters 5-6, 8-9
            // and 0-3, so yyyy-MM-ddT... becomes MM-dd-yyyy.
            String unfDate = currentDraft.getUpdatedAt().substring(0, currentDraft.getUpdatedAt().indexOf('T'));
            String date = unfDate.substring(5, 7) + "-" + unfDate.substring(8, 10) + "-" + unfDate.substring(0, 4);
            customHolder.mDraftUpdate.setText("Updated on: " + date);
            customHolder.mDraftUpdate.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            customHolder.mDraftUpdate.setVisibility(View.GONE);
        }


        if (currentDraft.getCoverStepId() != null && !currentDraft.getCoverStepId().equals("")) {
            // Starts as an empty step so the URL helper gets a step even when no id matches; if
            // several steps match, the last one wins.
            GuideStep coverStep = new GuideStep();
            for (GuideStep step : currentDraft.getStepList()) {
                if (step.getId().equals(currentDraft.getCoverStepId())) {
                    coverStep = step;
                }
            }
            // The placeholder set when loading starts keeps a reused row from flashing the
            // previous draft's cover.
            ThumbsImageLoader.getInstance().displayImage(UrlHelper.getCoverPictureUrl(currentDraft, coverStep),
                    customHolder.mDraftCover, mOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_square_bw));
                        }
                    });
        } else {
            // Drafts with no cover id get the placeholder directly, which also clears any image
            // left by a recycled row.
            customHolder.mDraftCover.setImageResource(R.drawable.profile_pic_ph_1_square_bw);
        }

        // 80 is the "in review" state
        if (currentDraft.getState() == 80) {
            customHolder.mDraftStatus.setVisibility(View.VISIBLE);
            customHolder.mDraftRemove.setVisibility(View.GONE);
        } else {
            customHolder.mDraftStatus.setVisibility(View.GONE);
            customHolder.mDraftRemove.setVisibility(View.VISIBLE);

            // The listener is set only on drafts not in review; the remove button is hidden for
            // the others, so any listener left on it cannot be tapped.
            customHolder.mDraftRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DraftsActivity) mContext).onItemRemovePressed(position);
                }
            });
        }

        // position is captured at bind time; the activity's notifyDataSetChanged after a remove or
        // undo rebinds the rows so they point at current indices.
        customHolder.mDraftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DraftsActivity) mContext).onItemPressed(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDraftsList == null ? 0 : mDraftsList.size();
    }
}
