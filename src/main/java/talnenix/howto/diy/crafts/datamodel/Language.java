/*
 * Holds a content language as a code, an English name and a native name. The English name has a
 * setter but no getter here.
 */
package talnenix.howto.diy.crafts.datamodel;

/**
 * A content language: its code, English name and own name.
 */
public class Language {
    private String code;
    private String name;
    private String nativeName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }
}
