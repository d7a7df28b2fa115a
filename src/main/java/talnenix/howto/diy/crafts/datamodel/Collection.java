package talnenix.howto.diy.crafts.datamodel;

/**
 * A category of guides.
 */
public class Collection {
    private Integer code;
    private String name;
    private String image;

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The name with its first letter upper-cased.
     */
    public String getCapitalizedName() {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Path of the category image, relative to the assets host.
     */
    public String getImage() {
        return image;
    }
}
