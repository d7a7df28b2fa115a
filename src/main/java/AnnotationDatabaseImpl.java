/*
 * Supplies, as plain strings, the injection data asked for by the fill methods this class
 * overrides from the Guice AnnotationDatabase base class. Each fill method receives a collection
 * the caller owns and only adds to it. The field fill files per-activity field names under the
 * RoboGuice InjectView annotation key. Another fill lists every class that holds injection points,
 * and a third lists the view and fragment-manager types that may be bound. No state is kept
 * between calls, so the methods can run in any order, and the field fill is the only one that
 * reads existing content before adding.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Declares no fields, so every call rebuilds its entries from the literals below. Calling a fill
 * method twice adds the same strings again, and the sets and the replace-by-class-name puts absorb
 * the repeats without growing.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

  /**
   * Fills the map with annotation class name/classes couples.
   * 
   * @param mapAnnotationToMapClassWithInjectionNameToFieldSet
   *        the map to fill.
   */
  @Override
  public void fillAnnotationClassesAndFieldsNames(
          HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet
  ){

    // Every field entry from this method is filed under this one key, the fully qualified name of
    // RoboGuice's InjectView annotation. The lookup and the store below both use this variable, so
    // they always agree on the key.
    String annotationClassName = "roboguice.inject.InjectView";

    // creating a new entry in the map for annotation @roboguice.inject.InjectView if there is none yet.
    Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
    // Reuses an inner map already stored under the key, so entries added earlier for other classes
    // survive this call. A key mapped to null also lands here and gets replaced. A null outer map
    // fails with NullPointerException at the get above, before anything is added.
    if(mapClassWithInjectionNameToFieldSet == null){
      mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
      // The new inner map is stored before it is filled; the puts below go into this same object,
      // so the outer map sees them without a second store.
      mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
    }

    // injection names and field names for class talnenix.howto.diy.crafts.user.profile.UserProfileActivity.
    Set<String> userProfileactivityUserProfileActivityFieldNames = new HashSet<String>();
    // Field names of UserProfileActivity. A HashSet keeps no order, so the add order carries no
    // meaning, and a repeated name would be kept once.
    userProfileactivityUserProfileActivityFieldNames.add("mFollowButton");
    userProfileactivityUserProfileActivityFieldNames.add("mUserBio");
    userProfileactivityUserProfileActivityFieldNames.add("mFollowingStatus");
    userProfileactivityUserProfileActivityFieldNames.add("mViewPager");
    userProfileactivityUserProfileActivityFieldNames.add("mUserWebsite");
    userProfileactivityUserProfileActivityFieldNames.add("mFollowersLayout");
    userProfileactivityUserProfileActivityFieldNames.add("mFollowingButton");
    userProfileactivityUserProfileActivityFieldNames.add("mFollowingLayout");
    userProfileactivityUserProfileActivityFieldNames.add("mUserLocation");
    userProfileactivityUserProfileActivityFieldNames.add("mFollowersStatus");
    userProfileactivityUserProfileActivityFieldNames.add("mUserImage");
    userProfileactivityUserProfileActivityFieldNames.add("mTabLayout");
    userProfileactivityUserProfileActivityFieldNames.add("mUserProfileName");

    // put replaces any set already stored for this class rather than merging with it, so after the
    // call the class maps to exactly these 13 names.
    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.profile.UserProfileActivity", userProfileactivityUserProfileActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.guide.list.GuideListActivity.
    Set<String> guidelistactivityGuideListActivityFieldNames = new HashSet<String>();
    // Like every class here, GuideListActivity gets its own new set. A name shared by two classes,
    // such as mCreateButton here and in HomeActivity, therefore lives in two independent sets, and
    // changing one leaves the other alone.
    guidelistactivityGuideListActivityFieldNames.add("mSpinner");
    guidelistactivityGuideListActivityFieldNames.add("mGuidesGridView");
    guidelistactivityGuideListActivityFieldNames.add("mCreateButton");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.guide.list.GuideListActivity", guidelistactivityGuideListActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.wallet.guides.CurrentUserGuidesEarningsActivity.
    Set<String> currentusergidesearningsactivityCurrentUserGuidesEarningsActivityFieldNames = new HashSet<String>();
    // A single field still gets a full HashSet, because every value in the inner map is a set of
    // names.
    currentusergidesearningsactivityCurrentUserGuidesEarningsActivityFieldNames.add("mPaymentListView");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.wallet.guides.CurrentUserGuidesEarningsActivity", currentusergidesearningsactivityCurrentUserGuidesEarningsActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.create.completeprofile.CompleteProfileActivity.
    Set<String> completeprofileactivityCompleteProfileActivityFieldNames = new HashSet<String>();
    // CompleteProfileActivity lists 15 names, pairing edit fields with their input layouts.
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEditWebsite");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEditLocation");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEditBio");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEditEmail");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mBioInputLayout");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEditUsername");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mInstructionsButton");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mWebsiteInputLayout");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEditFullname");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mFullnameInputLayout");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mUsernameInputLayout");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mErrorText");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mProfilePicture");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mLocationInputLayout");
    completeprofileactivityCompleteProfileActivityFieldNames.add("mEmailInputLayout");

    // Worked example: for a caller that passed an empty map, after this put the map has one outer
    // key whose inner map holds four classes, the fourth mapping to these 15 names.
    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.create.completeprofile.CompleteProfileActivity", completeprofileactivityCompleteProfileActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.signup.SignUpEmailActivity.
    Set<String> signupemailactivitySignUpEmailActivityFieldNames = new HashSet<String>();
    // SignUpEmailActivity has 11 names, including two password edits and their layouts.
    // mUsernameInputLayout and mErrorText also appear in other classes' sets, which is harmless
    // since each set is separate.
    signupemailactivitySignUpEmailActivityFieldNames.add("mUsernameInputLayout");
    signupemailactivitySignUpEmailActivityFieldNames.add("mErrorText");
    signupemailactivitySignUpEmailActivityFieldNames.add("mEditPassword");
    signupemailactivitySignUpEmailActivityFieldNames.add("mPasswordConfirmationInputLayout");
    signupemailactivitySignUpEmailActivityFieldNames.add("mPasswordInputLayout");
    signupemailactivitySignUpEmailActivityFieldNames.add("mEditEmail");
    signupemailactivitySignUpEmailActivityFieldNames.add("mEditUsername");
    signupemailactivitySignUpEmailActivityFieldNames.add("mEditConfirmPassword");
    signupemailactivitySignUpEmailActivityFieldNames.add("mEmailInputLayout");
    signupemailactivitySignUpEmailActivityFieldNames.add("mEditFullname");
    signupemailactivitySignUpEmailActivityFieldNames.add("mFullnameInputLayout");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.signup.SignUpEmailActivity", signupemailactivitySignUpEmailActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.search.SearchActivity.
    Set<String> searchactivitySearchActivityFieldNames = new HashSet<String>();
    // SearchActivity gets five names; three of them, mCreateButton, mViewPager and mTabLayout,
    // recur in GuideCategoryListActivity and HomeActivity below.
    searchactivitySearchActivityFieldNames.add("mSearchEditText");
    searchactivitySearchActivityFieldNames.add("mNoResultsText");
    searchactivitySearchActivityFieldNames.add("mCreateButton");
    searchactivitySearchActivityFieldNames.add("mViewPager");
    searchactivitySearchActivityFieldNames.add("mTabLayout");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.search.SearchActivity", searchactivitySearchActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.create.translation.CreateTranslationActivity.
    Set<String> createtranslationactivityCreateTranslationActivityFieldNames = new HashSet<String>();
    // CreateTranslationActivity registers a single field, mTitleEdit.
    createtranslationactivityCreateTranslationActivityFieldNames.add("mTitleEdit");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.create.translation.CreateTranslationActivity", createtranslationactivityCreateTranslationActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.wallet.pending.CurrentUserPendingActivity.
    Set<String> currentuserpendingactivityCurrentUserPendingActivityFieldNames = new HashSet<String>();
    // mErrorText recurs in six classes' sets. Each copy is a separate string entry, so removing it
    // from one class here does not affect the others.
    currentuserpendingactivityCurrentUserPendingActivityFieldNames.add("mErrorText");
    currentuserpendingactivityCurrentUserPendingActivityFieldNames.add("mPaymentListView");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.wallet.pending.CurrentUserPendingActivity", currentuserpendingactivityCurrentUserPendingActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.notification.NotificationListActivity.
    Set<String> notificationlistactivityNotificationListActivityFieldNames = new HashSet<String>();
    notificationlistactivityNotificationListActivityFieldNames.add("mActivityGrid");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.notification.NotificationListActivity", notificationlistactivityNotificationListActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.signup.SignUpLogInActivity.
    Set<String> signuploginactivitySignUpLogInActivityFieldNames = new HashSet<String>();
    // SignUpLogInActivity has six names, a subset of the field kinds used by SignUpEmailActivity
    // plus mRememberPassword.
    signuploginactivitySignUpLogInActivityFieldNames.add("mRememberPassword");
    signuploginactivitySignUpLogInActivityFieldNames.add("mErrorText");
    signuploginactivitySignUpLogInActivityFieldNames.add("mEditPassword");
    signuploginactivitySignUpLogInActivityFieldNames.add("mPasswordInputLayout");
    signuploginactivitySignUpLogInActivityFieldNames.add("mEditEmail");
    signuploginactivitySignUpLogInActivityFieldNames.add("mEmailInputLayout");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.signup.SignUpLogInActivity", signuploginactivitySignUpLogInActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.create.cover.CreateCoverActivity.
    Set<String> createcoveractivityCreateCoverActivityFieldNames = new HashSet<String>();
    createcoveractivityCreateCoverActivityFieldNames.add("mCovers");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.create.cover.CreateCoverActivity", createcoveractivityCreateCoverActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.wallet.paid.CurrentUserPaidActivity.
    Set<String> currentuserpaidactivityCurrentUserPaidActivityFieldNames = new HashSet<String>();
    currentuserpaidactivityCurrentUserPaidActivityFieldNames.add("mPaymentListView");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.wallet.paid.CurrentUserPaidActivity", currentuserpaidactivityCurrentUserPaidActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.guide.list.categories.GuideCategoryListActivity.
    Set<String> guidecategorylistactivityGuideCategoryListActivityFieldNames = new HashSet<String>();
    // Same three names as HomeActivity below, held in a different set object.
    guidecategorylistactivityGuideCategoryListActivityFieldNames.add("mCreateButton");
    guidecategorylistactivityGuideCategoryListActivityFieldNames.add("mViewPager");
    guidecategorylistactivityGuideCategoryListActivityFieldNames.add("mTabLayout");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.guide.list.categories.GuideCategoryListActivity", guidecategorylistactivityGuideCategoryListActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.create.drafts.DraftsActivity.
    Set<String> draftsactivityDraftsActivityFieldNames = new HashSet<String>();
    draftsactivityDraftsActivityFieldNames.add("mDraftsGrid");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.create.drafts.DraftsActivity", draftsactivityDraftsActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.guide.comment.GuideCommentsActivity.
    Set<String> guidecommentsactivityGuideCommentsActivityFieldNames = new HashSet<String>();
    // GuideCommentsActivity lists five comment-related names.
    guidecommentsactivityGuideCommentsActivityFieldNames.add("mCommentButton");
    guidecommentsactivityGuideCommentsActivityFieldNames.add("mCommentsList");
    guidecommentsactivityGuideCommentsActivityFieldNames.add("mCommentEdit");
    guidecommentsactivityGuideCommentsActivityFieldNames.add("mNoCommentsText");
    guidecommentsactivityGuideCommentsActivityFieldNames.add("mCommentEditLayout");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.guide.comment.GuideCommentsActivity", guidecommentsactivityGuideCommentsActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.home.HomeActivity.
    Set<String> homeactivityHomeActivityFieldNames = new HashSet<String>();
    homeactivityHomeActivityFieldNames.add("mCreateButton");
    homeactivityHomeActivityFieldNames.add("mViewPager");
    homeactivityHomeActivityFieldNames.add("mTabLayout");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.home.HomeActivity", homeactivityHomeActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditPasswordActivity.
    Set<String> currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames = new HashSet<String>();
    // CurrentUserEditPasswordActivity has five names, using mConfirmationInputLayout where
    // SignUpEmailActivity uses mPasswordConfirmationInputLayout.
    currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames.add("mConfirmationInputLayout");
    currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames.add("mErrorText");
    currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames.add("mEditPassword");
    currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames.add("mPasswordInputLayout");
    currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames.add("mEditConfirmPassword");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditPasswordActivity", currentusereditpasswordactivityCurrentUserEditPasswordActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.more.MoreActivity.
    Set<String> moreactivityMoreActivityFieldNames = new HashSet<String>();
    // MoreActivity registers only mFragmentContainer.
    moreactivityMoreActivityFieldNames.add("mFragmentContainer");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.more.MoreActivity", moreactivityMoreActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditProfileActivity.
    Set<String> currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames = new HashSet<String>();
    // The largest set, with 18 names. It shares 14 with CompleteProfileActivity, lacks
    // mInstructionsButton, and adds four others.
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditWebsite");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditLocation");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditBio");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditEmail");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mBioInputLayout");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditUsername");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mPayPalEmailInputLayout");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mPasswordButton");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mRemoveAccountButton");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mWebsiteInputLayout");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditFullname");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mFullnameInputLayout");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mUsernameInputLayout");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mErrorText");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEditPayPalEmail");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mProfilePicture");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mLocationInputLayout");
    currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames.add("mEmailInputLayout");

    // Starting from an empty map, the inner map holds 19 classes after this put.
    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditProfileActivity", currentusereditprofileactivityCurrentUserEditProfileActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity.
    Set<String> currentuserprofileactivityCurrentUserProfileActivityFieldNames = new HashSet<String>();
    // CurrentUserProfileActivity has 14 names. Nine of them also appear in UserProfileActivity's
    // set, and the other five are its own.
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mDraftsStatus");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mActivityStatus");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mUserBio");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mFollowingStatus");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mUserWebsite");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mFollowersLayout");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mFollowingLayout");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mUserLocation");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mGuidesStatus");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mEditButton");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mFollowersStatus");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mUserImage");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mLikesStatus");
    currentuserprofileactivityCurrentUserProfileActivityFieldNames.add("mUserProfileName");

    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity", currentuserprofileactivityCurrentUserProfileActivityFieldNames);

    // injection names and field names for class talnenix.howto.diy.crafts.user.list.UserListActivity.
    Set<String> userlistactivityUserListActivityFieldNames = new HashSet<String>();
    // UserListActivity needs only the pager and tab names.
    userlistactivityUserListActivityFieldNames.add("mViewPager");
    userlistactivityUserListActivityFieldNames.add("mTabLayout");

    // This is the last put, so a call that began with an empty map ends with 21 class keys under
    // the single InjectView key. No field entry is written under any other annotation key.
    mapClassWithInjectionNameToFieldSet.put("talnenix.howto.diy.crafts.user.list.UserListActivity", userlistactivityUserListActivityFieldNames);

  }

  /**
   * Fills the map with annotation class name/classes couples.
   * 
   * @param mapAnnotationToMapClassWithInjectionNameToMethodsSet
   *        the map to fill.
   */
  @Override
  public void fillAnnotationClassesAndMethods(
          HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet
  ){

  }

  /**
   * Fills the map with annotation class name/classes couples.
   * 
   * @param mapAnnotationToMapClassWithInjectionNameToConstructorsSet
   *        the map to fill.
   */
  @Override
  public void fillAnnotationClassesAndConstructors(
          HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet
  ){

  }

  /**
   * Fills the set with the names of classes containing injection points.
   * 
   * @param classesContainingInjectionPointsSet
   *        the set to fill.
   */
  @Override
  public void fillClassesContainingInjectionPointSet(
          HashSet<String> classesContainingInjectionPointsSet
  ){
    // Adds 26 class names. HashSet.add ignores a name already present, so a pre-filled set or a
    // second call creates no duplicates. The list covers all 21 classes given field names above
    // plus five more.
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.profile.UserProfileActivity");
    // One of the five classes listed here with no InjectView field entry in the map filled above.
    // The other four are WebActivity, CurrentUserBalanceActivity, SignUpActivity and
    // CreateSubmitActivity.
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.i18n.SettingsLanguageSelectorActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.guide.list.GuideListActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.create.completeprofile.CompleteProfileActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.search.SearchActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.create.translation.CreateTranslationActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.wallet.pending.CurrentUserPendingActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.create.drafts.DraftsActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.guide.comment.GuideCommentsActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditPasswordActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.edit.CurrentUserEditProfileActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.CurrentUserProfileActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.list.UserListActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.more.WebActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.wallet.guides.CurrentUserGuidesEarningsActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.wallet.CurrentUserBalanceActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.signup.SignUpEmailActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.signup.SignUpActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.notification.NotificationListActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.signup.SignUpLogInActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.create.cover.CreateCoverActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.user.currentuser.wallet.paid.CurrentUserPaidActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.guide.list.categories.GuideCategoryListActivity");
    // This list and the field map are kept in step by hand: adding a class to the field map alone
    // does not add it here.
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.create.submit.CreateSubmitActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.home.HomeActivity");
    classesContainingInjectionPointsSet.add("talnenix.howto.diy.crafts.more.MoreActivity");

  }

  /**
   * Fills the set with bindable class names.
   * 
   * @param injectedClasses
   *        the set to fill.
   */
  @Override
  public void fillBindableClasses(HashSet<String> injectedClasses){
    // Fourteen view and widget types are added on every call as fully qualified names. Only
    // strings are stored, so no class is loaded here.
    injectedClasses.add("android.widget.GridView");
    // Support-library types like this one are named only as strings, so this line runs whether or
    // not that library is on the classpath.
    injectedClasses.add("android.support.design.widget.FloatingActionButton");
    injectedClasses.add("android.widget.ProgressBar");
    injectedClasses.add("android.widget.ImageView");
    injectedClasses.add("android.widget.FrameLayout");
    injectedClasses.add("android.support.v4.view.ViewPager");
    injectedClasses.add("android.support.design.widget.TextInputLayout");
    injectedClasses.add("android.support.design.widget.TabLayout");
    injectedClasses.add("android.support.v7.widget.RecyclerView");
    injectedClasses.add("android.widget.TextView");
    // The base View type is listed alongside its subclasses. Set membership is by exact string, so
    // a subclass name never stands in for it.
    injectedClasses.add("android.view.View");
    injectedClasses.add("android.widget.RelativeLayout");
    injectedClasses.add("android.widget.ListView");
    injectedClasses.add("android.widget.EditText");

    // The two FragmentManager names are the only conditional entries. This one is added only when
    // FragmentUtil.hasNative is true at the time of the call, so the resulting set depends on that
    // flag.
    if(roboguice.fragment.FragmentUtil.hasNative){
      injectedClasses.add("android.app.FragmentManager");
    }
    // Checked independently of the flag above, so both manager types, either one, or neither may
    // end up in the set. Worked example: with hasNative false and hasSupport true, a set that
    // started empty ends with 15 names.
    if(roboguice.fragment.FragmentUtil.hasSupport){
      injectedClasses.add("android.support.v4.app.FragmentManager");
    }

  }

}
