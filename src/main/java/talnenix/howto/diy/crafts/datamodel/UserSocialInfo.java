package talnenix.howto.diy.crafts.datamodel;

import java.util.List;

/**
 * The ids of the guides a user likes and of the users they follow.
 */
public class UserSocialInfo {
    private List<String> guideLikes;
    private List<String> following;

    public List<String> getGuideLikes() {
        return guideLikes;
    }

    public List<String> getFollowing() {
        return following;
    }
}
