/*
 * Shows one step of the shared draft for captioning. The fragment arguments hold the step's index,
 * and that index picks the step from GuideDraft's step list. The step's photo is shown as a
 * thumbnail, and each edit of the caption field is written straight into that step object. The
 * step is looked up every time the view is built, so the index must still point into the draft's
 * current step list.
 */
package talnenix.howto.diy.crafts.create.caption;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;

/**
 * One step of the draft: its photo and the caption, written into the step as it is typed.
 */
public class CreateCaptionFragment extends Fragment {

    private static final String ARG_STEP = "step";

    /**
     * The index goes into the arguments bundle rather than a field, so a fragment the system
     * recreates still finds its step.
     */
    public static Fragment create(int stepIndex) {
        CreateCaptionFragment fragment = new CreateCaptionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, stepIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_caption, container, false);
        // An index outside the current step list throws here. The step is the same object the
        // draft holds, so the edits below change the draft itself.
        final GuideStep step = GuideDraft.getInstance().getStepList().get(getArguments().getInt(ARG_STEP));

        String url = step.getStepImage() != null ? "file://" + step.getStepImage().getPath()
                : UrlHelper.getCoverPictureUrl(GuideDraft.getInstance(), step);
        ThumbsImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.image_step),
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());

        EditText caption = (EditText) view.findViewById(R.id.edit_caption);
        // The text is filled in before the watcher is added, so setting it does not write the same
        // content back into the step.
        caption.setText(step.getContent());
        caption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, so the step always holds the field's full current
                // text.
                step.setContent(s.toString());
            }
        });
        return view;
    }
}
