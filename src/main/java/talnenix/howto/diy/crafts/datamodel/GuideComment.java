/*
 * Holds a comment's id, text and author. The guide id has a setter but no getter, so the code here
 * only ever writes it.
 */
package talnenix.howto.diy.crafts.datamodel;

/**
 * A comment on a guide with its author.
 */
public class GuideComment {
    private String id;
    private String guideId;
    private String content;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
