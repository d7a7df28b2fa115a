package talnenix.howto.diy.crafts.restclient;

import talnenix.howto.diy.crafts.i18n.LanguageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a helper that includes the query keys and the methods to build
 * the requests for the SmartQueries
 */
public class RequestHelper {

    private static final String USER_ID = "userId";
    private static final String INQ = "inq";
    private static final String WHERE = "where";
    private static final String USER = "user";
    private static final String GUIDE = "guideId";

    private static final String ORDER = "order";
    private static final String LIKE = "like";
    private static final String OPTIONS = "options";

    private static final String FULLNAME = "fullName";
    private static final String TAG = "tags";
    private static final String TITLE = "title";
    private static final String LANGUAGE = "language";
    private static final String AND = "and";
    private static final String CATEGORY = "category";
    private static final String TAGS = "tags";
    private static final String OR = "or";
    private static final String USERNAME = "username";
    private static final String SKIP = "skip";
    /**
     * skip and limit are passed through unchecked in every builder, so zero or negative values
     * reach the query unchanged.
     */
    private static final String LIMIT = "limit";
    private static final String INCLUDE = "include";

    /**
     * Creates a JSONArray with the user`s languages
     *
     * @return JSONArray with the user`s languages
     */
    public static JSONArray getLanguagesArray() {
        // The current language is always first. The secondary language is added only when it is
        // neither null nor empty, so the array holds one or two entries, e.g. ["en"] or ["en",
        // "es"].
        JSONArray languagesIds = new JSONArray();
        languagesIds.put(LanguageHelper.getInstance().getCurrentLanguage());

        if (LanguageHelper.getInstance().getSecondaryLanguage() != null && !LanguageHelper.getInstance().getSecondaryLanguage().equals("")) {
            languagesIds.put(LanguageHelper.getInstance().getSecondaryLanguage());
        }

        return languagesIds;
    }

    /**
     * Builds the query for the new guides SmartQuery
     *
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getRecentQuery(int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            // On a fresh object accumulate acts like put. Calling it twice with the same key would
            // turn the value into an array, so each key is added exactly once.
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            // The resulting shape is {"where":{"language":{"inq":[...]}},"order":"updatedAt
            // DESC","skip":skip,"limit":limit,"include":"user"}. Key order in the output string is
            // not fixed.
            object.accumulate(WHERE, languageObject);
            object.accumulate(ORDER, "updatedAt DESC");
            // skip is an item offset, not a page number. The third page of 20 items uses skip 40
            // with limit 20.
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        // If a JSONException is thrown, the keys added before it are still returned, down to an
        // empty "{}".
        return object.toString();
    }

    /**
     * Builds the query for the trending list SmartQuery
     *
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getTrendingQuery(int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            object.accumulate(WHERE, languageObject);
            // Same filter as getRecentQuery, ordered by like count instead of update time.
            object.accumulate(ORDER, "stats.numberOfLikes DESC");
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the category new guides SmartQuery
     *
     * @param category The category id to retrieve
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getCategoryRecentQuery(int category, int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            // The single category id is wrapped in a one-element array so it uses the same inq
            // operator as the language filter.
            JSONArray categories = new JSONArray();
            categories.put(category);

            JSONObject inqInner = new JSONObject();
            inqInner.accumulate(INQ, categories);

            JSONObject categoryObject = new JSONObject();
            categoryObject.accumulate(CATEGORY, inqInner);

            // Both conditions go in an and list, so a guide must match one of the listed languages
            // and the category.
            JSONArray andArray = new JSONArray();
            andArray.put(languageObject);
            andArray.put(categoryObject);

            JSONObject andObject = new JSONObject();
            andObject.accumulate(AND, andArray);

            object.accumulate(WHERE, andObject);
            object.accumulate(ORDER, "updatedAt DESC");
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for category trending guides SmartQuery
     *
     * @param category The category id to retrieve
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getCategoryTrendingQuery(int category, int skip, int limit) {

        // Same filter as getCategoryRecentQuery, ordered by like count instead of update time.
        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            JSONArray categories = new JSONArray();
            categories.put(category);

            JSONObject inqInner = new JSONObject();
            inqInner.accumulate(INQ, categories);

            JSONObject categoryObject = new JSONObject();
            categoryObject.accumulate(CATEGORY, inqInner);

            JSONArray andArray = new JSONArray();
            andArray.put(languageObject);
            andArray.put(categoryObject);

            JSONObject andObject = new JSONObject();
            andObject.accumulate(AND, andArray);

            object.accumulate(WHERE, andObject);
            object.accumulate(ORDER, "stats.numberOfLikes DESC");
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the tag new guides SmartQuery
     *
     * @param tag The tag to retrieve
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getTagRecentQuery(String tag, int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            // The tag string goes under the tags key instead of category. Everything else mirrors
            // getCategoryRecentQuery.
            JSONArray tags = new JSONArray();
            tags.put(tag);

            JSONObject inqInner = new JSONObject();
            inqInner.accumulate(INQ, tags);

            JSONObject tagObject = new JSONObject();
            tagObject.accumulate(TAGS, inqInner);

            JSONArray andArray = new JSONArray();
            andArray.put(languageObject);
            andArray.put(tagObject);

            JSONObject andObject = new JSONObject();
            andObject.accumulate(AND, andArray);

            object.accumulate(WHERE, andObject);
            object.accumulate(ORDER, "updatedAt DESC");
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the tag trending guides SmartQuery
     *
     * @param tag The tag to retrieve
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getTagTrendingQuery(String tag, int skip, int limit) {

        // Same filter as getTagRecentQuery, ordered by like count.
        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            JSONArray tags = new JSONArray();
            tags.put(tag);

            JSONObject inqInner = new JSONObject();
            inqInner.accumulate(INQ, tags);

            JSONObject tagObject = new JSONObject();
            tagObject.accumulate(TAGS, inqInner);

            JSONArray andArray = new JSONArray();
            andArray.put(languageObject);
            andArray.put(tagObject);

            JSONObject andObject = new JSONObject();
            andObject.accumulate(AND, andArray);

            object.accumulate(WHERE, andObject);
            object.accumulate(ORDER, "stats.numberOfLikes DESC");
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for guide search SmartQuery. This search up to 100 guides
     *
     * @param text The text to search
     * @return The query embedded in a string
     */
    public static String getSearchGuideQuery(String text) {

        JSONObject object = new JSONObject();

        try {
            JSONObject inqObject = new JSONObject();
            inqObject.accumulate(INQ, getLanguagesArray());

            JSONObject languageObject = new JSONObject();
            languageObject.accumulate(LANGUAGE, inqObject);

            JSONObject titleObject = new JSONObject();
            // text is sent as the like pattern exactly as given, without escaping.
            titleObject.accumulate(LIKE, text);
            titleObject.accumulate(OPTIONS, "i");

            JSONObject aux = new JSONObject();
            aux.accumulate(TITLE, titleObject);

            JSONArray andArray = new JSONArray();
            andArray.put(languageObject);
            andArray.put(aux);

            JSONObject andObject = new JSONObject();
            andObject.accumulate(AND, andArray);

            object.accumulate(WHERE, andObject);
            // Search results are ranked by like count, not by how closely the title matches.
            object.accumulate(ORDER, "stats.numberOfLikes DESC");
            object.accumulate(INCLUDE, USER);
            // The limit is fixed at 100 and there is no skip, so only the first 100 matches can
            // ever be reached.
            object.accumulate(LIMIT, 100);


        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the user search SmartQuery. This may return up to 100 results
     *
     * @param text The text to search
     * @return The query embedded in a string
     */
    public static String getSearchUserQuery(String text) {

        JSONObject object = new JSONObject();

        try {
            JSONObject fullNameObject = new JSONObject();
            fullNameObject.accumulate(LIKE, text);
            fullNameObject.accumulate(OPTIONS, "i");

            JSONObject aux = new JSONObject();
            aux.accumulate(FULLNAME, fullNameObject);


            // User search has no language filter and sorts by fullName ascending.
            object.accumulate(WHERE, aux);
            object.accumulate(LIMIT, 100);
            object.accumulate(ORDER, FULLNAME + " ASC");


        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the user guides SmartQuery
     *
     * @param userId The user id to retrieve
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getUserGuidesQuery(String userId, int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            JSONObject userIdObject = new JSONObject();
            // Matches guides by exact userId. The id is sent as given, with no check.
            userIdObject.accumulate(USER_ID, userId);

            object.accumulate(WHERE, userIdObject);
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);
            object.accumulate(ORDER, "updatedAt DESC");

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the user likes SmartQuery
     *
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getUserLikesQuery(int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            // There is no where clause and no order, only paging and the user include.
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds the query for the user drafts SmartQuery
     *
     * @param skip   starting position
     * @param limit  number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getDraftsQuery(int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            // Drafts are ordered by update time but do not include the user.
            object.accumulate(ORDER, "updatedAt DESC");
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }


    /**
     * Builds the query for the guide comments SmartQuery
     *
     * @param idGuide   The guide id which comments we want to retrieve
     * @return The query embedded in a string
     */
    public static String getGuideCommentsQuery(String idGuide) {

        JSONObject object = new JSONObject();

        try {
            JSONObject guideIdObject = new JSONObject();
            // There is no skip, limit or order, so all comments of the guide are requested at
            // once.
            guideIdObject.accumulate(GUIDE, idGuide);

            object.accumulate(WHERE, guideIdObject);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }

    /**
     * Builds a paginated query that includes the user
     *
     * @param skip starting position
     * @param limit number of items o retrieve
     * @return The query embedded in a string
     */
    public static String getPaginatedQuery(int skip, int limit) {

        JSONObject object = new JSONObject();

        try {
            // Same keys as getUserLikesQuery.
            object.accumulate(SKIP, skip);
            object.accumulate(LIMIT, limit);
            object.accumulate(INCLUDE, USER);

        } catch (JSONException e) {
            // Nothing
        }

        return object.toString();
    }
}
