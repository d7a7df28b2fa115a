package talnenix.howto.diy.crafts.datamodel;

import java.util.List;

/**
 * A published guide with its steps, supplies and author. A new Guide is also the body that
 * creates a draft, so every field stays unset until given.
 */
public class Guide {
    private String id;
    private String userId;
    private String title;
    private String slug;
    private String language;
    private List<Integer> category;
    private String coverStepId;
    private List<GuideStep> stepList;
    private List<GuideSupply> supplyList;
    private User user;
    private Stats stats;
    private Integer numLikes;

    public String getId() {
        return id;
    }

    /**
     * The id of the author.
     */
    public String getUid() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<Integer> getCategory() {
        return category;
    }

    public String getCoverStepId() {
        return coverStepId;
    }

    public List<GuideStep> getStepList() {
        return stepList;
    }

    public List<GuideSupply> getSupplyList() {
        return supplyList;
    }

    public User getUser() {
        return user;
    }

    public Stats getStats() {
        return stats;
    }

    /**
     * The like count of older guides, which have no stats.
     */
    public Integer getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(Integer numLikes) {
        this.numLikes = numLikes;
    }

    public static class Stats {
        private Integer numberOfLikes;

        public Integer getNumberOfLikes() {
            return numberOfLikes;
        }

        public void setNumberOfLikes(Integer numberOfLikes) {
            this.numberOfLikes = numberOfLikes;
        }
    }
}
