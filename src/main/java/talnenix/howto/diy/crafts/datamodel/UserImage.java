package talnenix.howto.diy.crafts.datamodel;

/**
 * Answer to a profile picture upload: the id of the stored image.
 */
public class UserImage {
    private String id;

    public String getId() {
        return id;
    }
}
