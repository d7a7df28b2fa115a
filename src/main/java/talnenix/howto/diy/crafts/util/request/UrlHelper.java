/*
 * Builds image and page URLs for users, guide steps, drafts and guides. Each image URL starts with
 * a resizing prefix from getCloudImagePath for a square width, then a host path and a file name.
 * Hosts come from the discovery data in SessionCache when present and fall back to string
 * resources otherwise. Items with a file or profile image id use the CDN layout with a .jpg name,
 * and those without one use the static-host layout keyed by the parse id with a .png name.
 */
package talnenix.howto.diy.crafts.util.request;

import android.net.Uri;

import talnenix.howto.diy.crafts.TalneNixApplication;
import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Discovery;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.GuideDraft;
import talnenix.howto.diy.crafts.datamodel.GuideStep;
import talnenix.howto.diy.crafts.datamodel.User;
import talnenix.howto.diy.crafts.util.SessionCache;

public class UrlHelper {

	private static String STATIC_USER_PATH = "/users/user_";
	private static String STATIC_GUIDES_PATH = "/steps/step_";
	
	private static String CDN_USER_PATH = "/images/users/";
	private static String CDN_GUIDES_PATH = "/images/guides/";
	
	private static String URL_SEPARATOR = "/";
	private static String SIZE_SEPARATOR = "x";
	private static String LEGACY_FILE_EXTENSION = ".png";
	private static String FILE_EXTENSION = ".jpg";

	/**
	 * Each width fills both sides of the size segment, so 300 gives "300x300/".
	 */
	private static final int DEFAULT_GUIDE_THUMB_WIDTH = 300;
	private static final int DEFAULT_GUIDE_DETAIL_WIDTH = 600;
	private static final int DEFAULT_USER_THUMB_WIDTH = 100;
	private static final int DEFAULT_USER_DETAIL_WIDTH = 180;
	
	/**
	 * Gets the base api url.
	 * 
	 * @return the api url
	 */
	public final static String getAPIURL() {
		
		// Taken from the api_host string resource, never from discovery data.
		return TalneNixApplication.getInstance().
				getApplicationContext().
				getResources().
				getString(R.string.api_host);
	}

	public static String getUserPictureUrl(User user) {
		return getUserPictureUrl(user, false);
	}
	
	public static String getUserPictureUrl(User user, boolean isProfile) {
		String url = null;
		
		// Thumbnails use width 100, profile views 180.
		int size = DEFAULT_USER_THUMB_WIDTH;
		if (isProfile) {
			size = DEFAULT_USER_DETAIL_WIDTH;
		}
		
		// check whether it is legacy user png
		if (user != null && user.getProfileImageId() == null) {
			url = getCloudImagePath(size) + getUserStaticPath() + user.getParseId() + LEGACY_FILE_EXTENSION;
		} else if (user == null) {
			// With no user, a fixed default image is used: prefix + CDN user path +
			// "default/profile/default.jpg".
			url = getCloudImagePath(size) + getUserCdnPath() + "default" + "/profile/" + "default" + FILE_EXTENSION;
		} else {
			// getId() is preferred and getUserId() is used when it is null; id "u1" with profile
			// image "abc" gives the CDN user path + "u1/profile/abc.jpg".
			String id = "";
			if (user.getId() != null) {
				id = user.getId();
			} else {
				id = user.getUserId();
			}
			url = getCloudImagePath(size) + getUserCdnPath() + id + "/profile/" + user.getProfileImageId() + FILE_EXTENSION;
		}
		return url;
	}
	
	public static String getGuidePictureUrl(String guideId, GuideStep guideStep) {
		String url = null;
		// Steps without a file id are PNGs named by the parse id; the rest sit under guide id,
		// step id and file id, at detail width 600.
		if (guideStep.getFileId() == null) {
			url = getCloudImagePath(DEFAULT_GUIDE_DETAIL_WIDTH) + getStepStaticPath() + guideStep.getParseId() + LEGACY_FILE_EXTENSION;
		} else {
			url = getCloudImagePath(DEFAULT_GUIDE_DETAIL_WIDTH) + getStepCdnPath() + guideId + URL_SEPARATOR + guideStep.getId() + URL_SEPARATOR + guideStep.getFileId()  + FILE_EXTENSION;
		}
		return url;
	}

	
	/**
	 * Same layout as getGuidePictureUrl at thumbnail width 300, with the draft's id as the guide
	 * folder.
	 */
	public static String getCoverPictureUrl(GuideDraft guideDraft, GuideStep guideStep) {
		String url = null;
		if (guideStep.getFileId() == null) {		
			url = getCloudImagePath(DEFAULT_GUIDE_THUMB_WIDTH) + getStepStaticPath() + guideStep.getParseId() + LEGACY_FILE_EXTENSION;
		} else {
			url = getCloudImagePath(DEFAULT_GUIDE_THUMB_WIDTH) + getStepCdnPath() + guideDraft.getId() + URL_SEPARATOR + guideStep.getId() + URL_SEPARATOR + guideStep.getFileId() + FILE_EXTENSION;
		}
		return url;
	}
	
	
	public static String getListCoverPictureUrl(Guide guide) {
		
		GuideStep coverStep = null;
		
		// The loop does not break, so if several steps share the cover id, the last match wins.
		if (guide.getCoverStepId() != null && guide.getStepList() != null) {
			for (GuideStep guideStep : guide.getStepList()) {
				if (guide.getCoverStepId().equals(guideStep.getId())) {
					coverStep = guideStep;
				}
			}
		}
		
		if (coverStep == null) {	
		
			// Returns null when no step matches the cover id and the list is null or empty;
			// otherwise the last step is used as the cover.
			if (guide.getStepList() == null || guide.getStepList().isEmpty()) {
				return null;
			}
			
			coverStep = guide.getStepList().get(guide.getStepList().size() - 1);
		}
		
		return coverStep.getFileId() != null ?
				getCloudImagePath(DEFAULT_GUIDE_THUMB_WIDTH) + getStepCdnPath() + guide.getId() + URL_SEPARATOR + coverStep.getId() + URL_SEPARATOR + coverStep.getFileId() + FILE_EXTENSION
				: getCloudImagePath(DEFAULT_GUIDE_THUMB_WIDTH) + getStepStaticPath() + coverStep.getParseId() + LEGACY_FILE_EXTENSION;
		
	}
	
	private static String getUserStaticPath() {
		String url = "";
		
		// A NullPointerException anywhere in the discovery chain, such as no discovery or no
		// services, leads to the same static_host fallback as a missing assets URL; the other host
		// helpers follow this pattern.
		try {
			Discovery.Service assets = SessionCache.getDiscovery().getServices().getAssets();
			
			if (assets != null && assets.getUrl() != null) {
				url = assets.getUrl() + STATIC_USER_PATH;
			} else {
				url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.static_host) + STATIC_USER_PATH;
			}
		} catch (NullPointerException e) {
			url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.static_host) + STATIC_USER_PATH;
		}
		return url;
	}
	
	private static String getStepStaticPath() {
		String url = "";
		
		try {
			Discovery.Service assets = SessionCache.getDiscovery().getServices().getAssets();
			
			if (assets != null && assets.getUrl() != null) {
				url = assets.getUrl() + STATIC_GUIDES_PATH;
			} else {
				url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.static_host) + STATIC_GUIDES_PATH;
			}
		} catch (NullPointerException e) {
			url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.static_host) + STATIC_GUIDES_PATH;
		}
		return url;
	}
		
	private static String getUserCdnPath() {
		String url = "";
		
		try {
			Discovery.Service cdn = SessionCache.getDiscovery().getServices().getCdn();
			
			if (cdn != null && cdn.getUrl() != null) {
				url = cdn.getUrl() + CDN_USER_PATH;
			} else {
				url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.cdn_host) + CDN_USER_PATH;
			}
		} catch (NullPointerException e) {
			url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.cdn_host) + CDN_USER_PATH;
		}
		return url;
	}
	
	private static String getStepCdnPath() {
		String url = "";
		
		try {
			Discovery.Service cdn = SessionCache.getDiscovery().getServices().getCdn();
			
			if (cdn != null && cdn.getUrl() != null) {
				url = cdn.getUrl() + CDN_GUIDES_PATH;
			} else {
				url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.cdn_host) + CDN_GUIDES_PATH;
			}
		} catch (NullPointerException e) {
			url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.cdn_host) + CDN_GUIDES_PATH;
		}
		return url;
	}
	
	private static String getCloudImagePath(int width) {
		String url = "";
		
		try {
			// With discovery the prefix is url + base path + "/300x300/" for width 300; the
			// fallback appends "300x300/" directly to cloud_image_host, with no base path or
			// separator.
			Discovery.Service cloudImage = SessionCache.getDiscovery().getServices().getCloudimage();
			
			if (cloudImage != null && cloudImage.getUrl() != null) {
				url = cloudImage.getUrl() + cloudImage.getBasePath() + URL_SEPARATOR + width + SIZE_SEPARATOR + width + URL_SEPARATOR;
			} else {
				url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.cloud_image_host) + width + SIZE_SEPARATOR + width + URL_SEPARATOR;
			}
		} catch (NullPointerException e) {
			url = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.cloud_image_host) + width + SIZE_SEPARATOR + width + URL_SEPARATOR;
		}
		return url;
	}

	public static String getGuideUrl(Guide guide) {
		String guideUrl = "";
		
		String baseUrl;
		// The discovered website URL gets a trailing "/" added, while the url_host fallback is
		// used as stored; any NullPointerException in the chain, including a missing website
		// service, selects the fallback.
		try {
			baseUrl = SessionCache.getDiscovery().getServices().getWebsite().getUrl() + "/";
		} catch (NullPointerException e) {
			baseUrl = TalneNixApplication.getInstance().getApplicationContext().getResources().getString(R.string.url_host);
		}
		
		if (guide.getSlug() != null) {
			guideUrl = baseUrl + guide.getSlug();
		} else {
			// The slug is preferred when present. Without one, spaces in the title become dashes
			// and the rest is encoded: title "Paper Fan" and id "42" give base + "Paper-Fan/42".
			String title = Uri.encode(guide.getTitle().replace(" ", "-"));
			guideUrl = baseUrl + title + URL_SEPARATOR + guide.getId();
		}
		
		return guideUrl;
	}
}
