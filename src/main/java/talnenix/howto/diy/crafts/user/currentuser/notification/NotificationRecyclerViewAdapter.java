/*
 * Binds each UserActivity to a row with a filled-in message, an event icon, a relative date and a
 * round avatar. The message comes from the activity templates of the Config cached when the
 * adapter is built. The event name picks both the template and which placeholders are replaced
 * from the activity's data. The avatar shows the signed-in user's picture, except for like,
 * comment and follow, which show the sender's picture. Row clicks go back to the hosting
 * NotificationListActivity by position, so the adapter's context must be that activity.
 */
package talnenix.howto.diy.crafts.user.currentuser.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.datamodel.UserActivity;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.request.UrlHelper;
import talnenix.howto.diy.crafts.util.view.image.RoundAvatarDrawable;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.joda.time.DateTime;
import org.ocpsoft.prettytime.PrettyTime;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<UserActivity> mNotificationList;
    /**
     * Read once at construction and used for the avatar of every event that does not show the
     * sender.
     */
    private User mSignedUser;
    private UsersImageLoader mUsersImageLoader;
    /**
     * Shared by all rows: launcher icon for an empty URI, disk and memory caching, and downscaling
     * by an integer sample size.
     */
    private DisplayImageOptions mOptions;

    /**
     * Keyed by event name; empty when no config was cached at construction, in which case every
     * row gets an empty template.
     */
    private Hashtable<String, Config.ActivityTemplate> templates;

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mNotificationLayout;
        public TextView mNotificationTitle;
        public TextView mNotificationDate;
        public ImageView mNotificationUserImage;
        public ImageView mNotificationStatus;

        public ViewHolder(View v) {
            super(v);
            mNotificationLayout = v;
            mNotificationTitle = (TextView) v.findViewById(R.id.text_notification_title);
            mNotificationDate = (TextView) v.findViewById(R.id.text_notification_date);
            mNotificationUserImage = (ImageView) v.findViewById(R.id.image_user_profile_picture);
            mNotificationStatus = (ImageView) v.findViewById(R.id.image_action);
        }
    }

    public NotificationRecyclerViewAdapter(Context context, List<UserActivity> notifications) {
        mContext = context;
        mNotificationList = notifications;
        mSignedUser = SessionCache.getCurrentUser();
        mUsersImageLoader = UsersImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        if(SessionCache.getConfig() != null){
            this.templates = SessionCache.getConfig().getActivities();
        }else {
            this.templates = new Hashtable<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies its layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_notification_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final UserActivity currentNotification = mNotificationList.get(position);
        final ViewHolder customHolder = (ViewHolder) holder;
        String event = currentNotification.getEvent();
        // The first template of the event's entry is used, or none when the event has no entry.
        // Its placeholders are filled below, per event.
        String template = templates.containsKey(event) ? templates.get(event).getTemplates().get(0).getInternal() : "";

        // Each case replaces only the placeholders it knows, and String.replace swaps every
        // occurrence; any other {{...}} text stays as written. For example, "{{username}} liked
        // {{title}}" with Ann and Lamp gives "Ann liked Lamp".
        switch (event){
            case "comment":{
                template = template.replace("{{username}}", currentNotification.getData().getFullName());
                template = template.replace("{{title}}", currentNotification.getData().getTitle());
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comments_pink));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            case "submitted":
            case "publish":
            case "featured":
            case "reject":{
                template = template.replace("{{title}}", currentNotification.getData().getTitle());
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tick_sm_icon));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            case "like":{
                template = template.replace("{{username}}", currentNotification.getData().getFullName());
                template = template.replace("{{title}}", currentNotification.getData().getTitle());
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collection_like));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            case "follow":{
                // The sender's full name is preferred over the username; when both are null the
                // placeholder is left in the text.
                if(currentNotification.getData().getFromUserFullName() != null){
                    template = template.replace("{{fromUsername}}", currentNotification.getData().getFromUserFullName());
                } else if(currentNotification.getData().getFromUsername() != null){
                    template = template.replace("{{fromUsername}}", currentNotification.getData().getFromUsername());
                }
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.following_user_blue));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            case "payment":{
                template = template.replace("{{title}}", currentNotification.getData().getTitle());
                // The amount gets two decimals in the default locale, e.g. 12.5 becomes 12.50, and
                // the currency placeholder is always filled with a dollar sign.
                template = template.replace("{{amount}}", String.format("%.2f", currentNotification.getData().getAmount())).replace("{{currency}}", "$");
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dollar_sm_icon));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            case "payout":
            case "cashoutRequest": {
                template = template.replace("{{amount}}", String.format("%.2f", currentNotification.getData().getAmount())).replace("{{currency}}", "$");
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dollar_sm_icon));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            case "welcome":{
                customHolder.mNotificationTitle.setText(template);
                customHolder.mNotificationStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tick_sm_icon));
                customHolder.mNotificationStatus.setVisibility(View.VISIBLE);
            }
            break;
            // Events without a case hide the status icon and show no title.
            default:
                // Title and icon are reset here because a recycled holder may still show a
                // previous row's values.
                customHolder.mNotificationTitle.setText("");
                customHolder.mNotificationStatus.setVisibility(View.GONE);
            break;
        }

        // Formatted as relative time by getDateAgo.
        customHolder.mNotificationDate.setText(getDateAgo(currentNotification.getCreatedAt()));

        String url;

        // For like, comment and follow, the sender's id, image id and parse id are copied into a
        // new User so UrlHelper builds the sender's picture URL.
        if (!event.equals("like") && !event.equals("comment") && !event.equals("follow")) {
            url = UrlHelper.getUserPictureUrl(mSignedUser);
        }else{
            try {
                User user = new User();
                user.setId(currentNotification.getFromUser().getId());
                user.setProfileImageId(currentNotification.getFromUser().getProfileImageId());
                user.setParseId(currentNotification.getFromUser().getParseId());
                url = UrlHelper.getUserPictureUrl(user);
            } catch (NullPointerException e){
                url = UrlHelper.getUserPictureUrl(new User());
            }
        }

        // The placeholder is shown while loading; the result, or the decoded placeholder when no
        // bitmap came back, is then wrapped in a RoundAvatarDrawable.
        mUsersImageLoader.displayImage(url, customHolder.mNotificationUserImage, mOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if(loadedImage != null){
                    ((ImageView) view).setImageDrawable(new RoundAvatarDrawable(loadedImage));
                }else {
                    Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_pic_ph_1_circle_bw);
                    ((ImageView) view).setImageDrawable(new RoundAvatarDrawable(defaultIcon));
                }
            }
        });


        // The position captured at bind time is passed to the activity, and the cast needs the
        // adapter's context to be a NotificationListActivity.
        customHolder.mNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NotificationListActivity)mContext).onActivityPressed(position);
            }
        });
    }

    /**
     * Parses the timestamp with Joda DateTime and formats it against the current time with a new
     * PrettyTime, giving text such as "2 hours ago" for a time two hours back.
     */
    public String getDateAgo(String createdAt) {
        DateTime date = new DateTime(createdAt);
        long createdDateMillis = date.getMillis();

        PrettyTime p = new PrettyTime();
        return p.format(new Date(createdDateMillis));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mNotificationList == null ? 0 : mNotificationList.size();
    }
}
