/*
 * Keeps the guide being created as a process-wide singleton that the create screens read and
 * change in place. getInstance makes an empty draft on first use. resetInstance swaps in a fresh
 * empty draft, and loadInstance swaps in a draft from the server and flags it. The lists start
 * empty rather than null, so callers can add to them straight away.
 */
package talnenix.howto.diy.crafts.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide being created. One instance is shared by the create screens; a draft from the server
 * is loaded into it to go on editing.
 */
public class GuideDraft {

    /**
     * The instance is replaced, never cleared. Code that kept a reference to the old draft or its
     * lists still sees the old one after a reset or load.
     */
    private static GuideDraft sInstance;

    private String id;
    private String title = "";
    private String language = "";
    private List<Integer> category = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private List<GuideSupply> supplyList = new ArrayList<>();
    private List<GuideStep> stepList = new ArrayList<>();
    private String coverStepId;
    private int state;
    private String updatedAt;
    /**
     * transient keeps the flag out of serialized data, so a draft read from the server arrives as
     * false and only loadInstance sets it.
     */
    private transient boolean isDraft = false;

    private GuideDraft() {}

    public static GuideDraft getInstance() {
        if (sInstance == null) {
            sInstance = new GuideDraft();
        }
        return sInstance;
    }

    /**
     * Starts a new, empty guide.
     */
    public static void resetInstance() {
        sInstance = new GuideDraft();
    }

    /**
     * Goes on editing a draft from the server.
     */
    public static void loadInstance(GuideDraft draft) {
        // The flag is set before the draft is installed, so any screen that reads the loaded draft
        // already sees it as true.
        draft.isDraft = true;
        sInstance = draft;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setCategory(List<Integer> category) {
        this.category = category;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<GuideSupply> getSupplyList() {
        return supplyList;
    }

    public List<GuideStep> getStepList() {
        return stepList;
    }

    public void setStepList(List<GuideStep> stepList) {
        this.stepList = stepList;
    }

    public String getCoverStepId() {
        return coverStepId;
    }

    public void setCoverStepId(String coverStepId) {
        this.coverStepId = coverStepId;
    }

    public int getState() {
        return state;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
