/*
 * Mirrors a user as the API sends it, with plain getters and setters for the profile fields,
 * roles, payment accounts and counters. It carries three separate ids, id, userId and _parseId,
 * and each is read on its own. The nested Stats keeps its counters as Integer, so a counter that
 * is absent stays null rather than zero.
 */
package talnenix.howto.diy.crafts.datamodel;

/**
 * A user as the API returns it: on its own, inside a guide or comment, or in a list. The links
 * object is always there, so callers read the website without a null check.
 */
public class User {
    private String id;
    private String userId;
    private String _parseId;
    private String profileImageId;
    private String username;
    private String fullName;
    private String email;
    private String bio;
    private String location;
    /**
     * Initialized here, so a User made with new has a links object from the start.
     */
    private UserLinks profileLinks = new UserLinks();
    /**
     * Has no default, so getRoles returns null when no roles were set. Callers must check before
     * looping over it.
     */
    private String[] roles;
    /**
     * Has no default, unlike profileLinks, so getPaymentProviders returns null until a value is
     * set.
     */
    private UserPaymentProvider paymentProviders;
    /**
     * Also null by default, so callers must check getStats before reading its counters.
     */
    private Stats stats;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id under which follower and following rows may name the user.
     */
    public String getUserId() {
        return userId;
    }

    public String getParseId() {
        return _parseId;
    }

    public void setParseId(String parseId) {
        this._parseId = parseId;
    }

    public String getProfileImageId() {
        return profileImageId;
    }

    public void setProfileImageId(String profileImageId) {
        this.profileImageId = profileImageId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the held object itself, so setting its website changes this user.
     */
    public UserLinks getProfileLinks() {
        return profileLinks;
    }

    /**
     * Roles such as "trusted" or "publisher".
     */
    public String[] getRoles() {
        // Returns the array itself, so changing an element changes this user's roles.
        return roles;
    }

    public UserPaymentProvider getPaymentProviders() {
        return paymentProviders;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * Counters of a user. Each stays null until the server sends it.
     */
    public static class Stats {
        /**
         * These are Integer rather than int, so a counter that is missing is null, not zero.
         * Unboxing one without a null check throws.
         */
        private Integer numberOfGuides;
        private Integer numberOfDrafts;
        private Integer numberOfLikes;
        private Integer numberOfFollowers;
        private Integer numberOfFollowings;

        public Integer getNumberOfGuides() {
            return numberOfGuides;
        }

        public void setNumberOfGuides(Integer numberOfGuides) {
            this.numberOfGuides = numberOfGuides;
        }

        public Integer getNumberOfDrafts() {
            return numberOfDrafts;
        }

        public void setNumberOfDrafts(Integer numberOfDrafts) {
            this.numberOfDrafts = numberOfDrafts;
        }

        public Integer getNumberOfLikes() {
            return numberOfLikes;
        }

        public void setNumberOfLikes(Integer numberOfLikes) {
            this.numberOfLikes = numberOfLikes;
        }

        public Integer getNumberOfFollowers() {
            return numberOfFollowers;
        }

        public void setNumberOfFollowers(Integer numberOfFollowers) {
            this.numberOfFollowers = numberOfFollowers;
        }

        public Integer getNumberOfFollowings() {
            return numberOfFollowings;
        }

        public void setNumberOfFollowings(Integer numberOfFollowings) {
            this.numberOfFollowings = numberOfFollowings;
        }
    }
}
