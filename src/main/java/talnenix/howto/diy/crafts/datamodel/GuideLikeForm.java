package talnenix.howto.diy.crafts.datamodel;

/**
 * Body that adds a guide to the likes of a user.
 */
public class GuideLikeForm {
    private String id;

    public GuideLikeForm(String guideId) {
        this.id = guideId;
    }
}
