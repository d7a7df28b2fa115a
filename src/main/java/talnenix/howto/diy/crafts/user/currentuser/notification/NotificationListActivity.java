/*
 * Shows the current user's activity feed as a one-column list. onCreate requests the feed at once
 * when a session user is cached, or passes ids stored in preferences to CurrentUserHelpers, or
 * goes back to the home screen when no user id is stored. The feed callback dismisses open
 * dialogs. For a non-empty list it makes sure a Config is in SessionCache before building the
 * adapter, because the adapter reads its message templates from that config. It fetches the config
 * from the server and falls back to the copy in preferences. Failures with nothing loaded show a
 * retryable error dialog, and row taps come back through onActivityPressed.
 */
package talnenix.howto.diy.crafts.user.currentuser.notification;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;

import talnenix.howto.diy.crafts.TalnenixToolbarActivity;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.create.drafts.DraftsRecyclerViewDecorator;
import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.datamodel.SignUpResponse;
import talnenix.howto.diy.crafts.datamodel.UserActivity;
import talnenix.howto.diy.crafts.home.HomeActivity;
import talnenix.howto.diy.crafts.restclient.RequestClient;
import talnenix.howto.diy.crafts.user.currentuser.CurrentUserHelpers;
import talnenix.howto.diy.crafts.util.IntentManager;
import talnenix.howto.diy.crafts.util.Preferences;
import talnenix.howto.diy.crafts.util.SessionCache;
import talnenix.howto.diy.crafts.util.view.CustomProgressDialog;
import talnenix.howto.diy.crafts.util.view.ErrorDialog;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_notifications)
public class NotificationListActivity extends TalnenixToolbarActivity {

    @InjectView(R.id.list_notifications)
    private RecyclerView mActivityGrid;

    /**
     * Built on the first handleNotificationsView call only; later calls leave it, and the list it
     * was given, as they are.
     */
    private NotificationRecyclerViewAdapter mActivityAdapter;

    /**
     * Set from each successful response; the adapter keeps this same list reference, and
     * onActivityPressed indexes into it by row position.
     */
    private List<UserActivity> mActivityList;

    private Dialog mLoadingDialog;

    /**
     * Created on the first failure and reused, so a retry that fails again finds the same dialog.
     */
    private ErrorDialog mErrorDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbarWithTitle(getString(R.string.screen_title_user_notifications));
        sendAnalyticsScreen(getString(R.string.analytics_me_notifications));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }
        // A cached user means the feed can be requested right away.
        if(SessionCache.getCurrentUser() != null){
            handleNotificationsRequest();
        }else {
            if(!"".equals(Preferences.getInstance().getUserId())){
                // The stored user id and access token are packed into a SignUpResponse, the token
                // going into its id field, for CurrentUserHelpers.getUser.
                SignUpResponse currentUserLite = new SignUpResponse();
                currentUserLite.setUserId(Preferences.getInstance().getUserId());
                currentUserLite.setId(Preferences.getInstance().getAccessToken());
                CurrentUserHelpers.getUser(this, mLoadingDialog, currentUserLite);
            }else {
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP brings an existing HomeActivity to the front and removes the
                // activities above it in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // No request is sent, so no loading dialog either.
                return;
            }
        }
        // Reached on both request paths; the feed callbacks dismiss it when it is showing.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    /**
     * Also called by the error dialog's retry button; each call sends a fresh request keyed by the
     * cached user's id.
     */
    public void handleNotificationsRequest() {
        RequestClient.getApiService().getUserActivity(SessionCache.getCurrentUser().getId(), new Callback<List<UserActivity>>() {
            @Override
            public void success(List<UserActivity> userActivity, Response response) {
                // A response that arrives after the activity began finishing is ignored, so no
                // dialog or view is touched on a closing screen.
                if(!isFinishing()){
                    if(mLoadingDialog != null){
                        if(mLoadingDialog.isShowing()){
                            mLoadingDialog.dismiss();
                        }
                    }

                    // A successful retry closes the error dialog left by an earlier failure.
                    if(mErrorDialog != null){
                        if(mErrorDialog.isShowing()){
                            mErrorDialog.dismiss();
                        }
                    }

                    mActivityList = userActivity;
                    if(mActivityList != null && !mActivityList.isEmpty()){
                        // Templates come from the cached config, so the list is built only once a
                        // config is in hand.
                        if(SessionCache.getConfig() != null){
                            handleNotificationsView();
                        }else {
                            RequestClient.getConfigurationService().getConfig(new Callback<Config>() {
                                @Override
                                public void success(Config config, Response response) {
                                    // A fetched config is kept only if it has at least one
                                    // activity template; otherwise the stored copy is tried.
                                    if(config.getActivities() != null && config.getActivities().size() > 0){
                                        SessionCache.addConfig(config);
                                        handleNotificationsView();
                                    }else {
                                        handleEmptyList();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    handleEmptyList();
                                }

                                // Falls back to the config saved in preferences. It is used when
                                // one was saved and its category list is non-empty; otherwise no
                                // list is shown.
                                public void handleEmptyList(){
                                    Gson gson = new Gson();
                                    Config config = gson.fromJson(Preferences.getInstance().getConfig(), Config.class);
                                    if(config != null && config.getCategories() != null && config.getCategories().size() > 0){
                                        SessionCache.addConfig(config);
                                        handleNotificationsView();
                                    }
                                }

                            });
                        }

                    }else {
                        // A null or empty list shows the empty-state view instead of the grid.
                        handleNoNotificationsView();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    if(!isFinishing()){
                        if(mLoadingDialog != null){
                            if(mLoadingDialog.isShowing()){
                                mLoadingDialog.dismiss();
                            }
                        }

                        // The error dialog appears only when nothing has loaded yet; a failed
                        // retry after a successful load keeps the current list without a dialog.
                        if(mActivityList == null || mActivityList.isEmpty()){
                            if(mErrorDialog == null){
                                mErrorDialog = new ErrorDialog(NotificationListActivity.this) {
                                    @Override
                                    public void onRetryPressed(ErrorDialog dialog) {
                                        handleNotificationsRequest();
                                    }
                                };
                            }


                            // When the dialog is already up, for example after a failed retry, it
                            // is not shown again and only its animation is cleared.
                            if(mErrorDialog.isShowing()){
                                mErrorDialog.clearAnimation();
                            }else {
                                mErrorDialog.show();
                            }
                        }

                    }
                }catch (WindowManager.BadTokenException bte){
                    bte.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reveals the empty-state view 250 ms later with the grow-and-fade-in animation.
     */
    private void handleNoNotificationsView(){
        final View noNotifications = findViewById(R.id.layout_empty_collection);
        noNotifications.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation loadAnimation = AnimationUtils.loadAnimation(NotificationListActivity.this, R.anim.grow_and_fade_in);
                noNotifications.setVisibility(View.VISIBLE);
                noNotifications.startAnimation(loadAnimation);
            }
        }, 250);
    }

    private void handleNotificationsView(){
        if (mActivityAdapter == null) {
            // A span count of 1 makes the grid a single column.
            final GridLayoutManager gridLayout = new GridLayoutManager(this, 1);
            // setHasFixedSize tells RecyclerView that adapter changes do not resize the list
            // itself.
            mActivityGrid.setHasFixedSize(true);
            mActivityGrid.setLayoutManager(gridLayout);
            mActivityGrid.addItemDecoration(new DraftsRecyclerViewDecorator(this));
            mActivityAdapter = new NotificationRecyclerViewAdapter(this, mActivityList);
            mActivityGrid.setAdapter(mActivityAdapter);
            mActivityGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the target by substring match on the event name, checked in order. Any event
     * containing follow opens the target user's profile. Money events do nothing: cashoutRequest,
     * for example, stops at the second branch. Like, comment, publish and featured open the guide
     * with the target's id, and any other event, such as welcome, falls through with no action.
     */
    public void onActivityPressed(int position) {
        UserActivity currentNotification = mActivityList.get(position);

        if(currentNotification.getEvent().contains("follow")){
            IntentManager.userProfileIntent(this, currentNotification.getTo().getId());
        } else if(currentNotification.getEvent().contains("payment") || currentNotification.getEvent().contains("cashoutRequest") ||currentNotification.getEvent().contains("payout") || currentNotification.getEvent().contains("cashout")){
            return;
        } else if(currentNotification.getEvent().contains("like") || currentNotification.getEvent().contains("comment") || currentNotification.getEvent().contains("publish") || currentNotification.getEvent().contains("featured")){
            IntentManager.detailGuideIntent(this, currentNotification.getTo().getId());
        }
    }


}
