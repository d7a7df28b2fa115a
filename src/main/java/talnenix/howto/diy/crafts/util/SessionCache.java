/*
 * An in-memory, static, process-wide cache. It holds guides and related-guide lists keyed by guide
 * id, users keyed by user id, and single slots for the current user, config and discovery data.
 * Nothing here removes or expires entries, so values last until the process ends. Adding under an
 * existing id replaces the old value.
 */
package talnenix.howto.diy.crafts.util;

import talnenix.howto.diy.crafts.datamodel.Config;
import talnenix.howto.diy.crafts.datamodel.Discovery;
import talnenix.howto.diy.crafts.datamodel.Guide;
import talnenix.howto.diy.crafts.datamodel.User;

import java.util.Hashtable;
import java.util.List;

public class SessionCache {

    /**
     * Hashtable synchronises each call but rejects null: get or add with a null id, or add with a
     * null value, throws NullPointerException.
     */
    private static Hashtable<String, Guide> guides = new Hashtable<String, Guide>();
    private static Hashtable<String, List<Guide>> relatedGuides = new Hashtable<String, List<Guide>>();
    private static Hashtable<String, User> users = new Hashtable<String, User>();
    private static User currentUser;
    private static Config config;
    private static Discovery discovery;

    public static boolean hasGuide(String guideId) {
        // The has methods return false for a null id instead of throwing, so checking first avoids
        // the exception from get.
        return guideId != null ? guides.containsKey(guideId) : false;
    }

    public static Guide getGuide(String guideId) {
        return guides.get(guideId);
    }

    public static void addGuide(String guideId, Guide guide) {
        guides.put(guideId, guide);
    }


    public static boolean hasRelatedGuides(String guideId) {
        return guideId != null ? relatedGuides.containsKey(guideId) : false;
    }

    public static List<Guide> getRelatedGuides(String guideId) {
        return relatedGuides.get(guideId);
    }

    public static void addRelatedGuides(String guideId, List<Guide> guides) {
        relatedGuides.put(guideId, guides);
    }

    public static boolean hasUser(String userId) {
        return userId != null ? users.containsKey(userId) : false;
    }

    public static User getUser(String userId) {
        return users.get(userId);
    }

    public static void addUser(String userId, User user) {
        users.put(userId, user);
    }

    /**
     * These slots are plain static fields, null until their setter runs.
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User currentUser) {
        SessionCache.currentUser = currentUser;
    }

    public static void addConfig(Config config) {
        SessionCache.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    public static Discovery getDiscovery() {
        return discovery;
    }

    public static void setDiscovery(Discovery discovery) {
        SessionCache.discovery = discovery;
    }

}
