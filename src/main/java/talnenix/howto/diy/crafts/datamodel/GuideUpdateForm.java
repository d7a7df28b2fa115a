package talnenix.howto.diy.crafts.datamodel;

/**
 * One JSON Patch operation on a guide, such as add "/tags" or remove "/stepList/3".
 */
public class GuideUpdateForm {
    private String op;
    private String path;
    private Object value;

    public GuideUpdateForm(String op, String path, Object value) {
        this.op = op;
        this.path = path;
        this.value = value;
    }

    /**
     * Removes what stands at the path.
     */
    public GuideUpdateForm(String path) {
        this("remove", path, null);
    }
}
