package talnenix.howto.diy.crafts.i18n;

import talnenix.howto.diy.crafts.datamodel.Language;
import talnenix.howto.diy.crafts.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton that holds the primary and secondary language and the list of supported languages.
 */
public class LanguageHelper {

    /** The current (primary) language. */
    private String currentLanguage = "en";

    /** 2 letter code of the secondary language, initialized from Preferences or the device locale. */
    private String secondaryLanguage;

    /** The default language code */
    private static final String DEFAULT_LANG = "en";

    /** Instance of the language helper. */
    protected static LanguageHelper instance;

    /** List of languages currently supported for localizations */
    protected static List<Language> languageList;

    /** Singleton LanguageHelper constructor. */
    public LanguageHelper() {

        // When nothing is stored yet, the device language is adopted only if it is in the
        // supported list, and it is saved right away so later launches take the else branch.
        if (Preferences.getInstance().getSecondaryLanguage().equals("")) {
            String locale = Locale.getDefault().getLanguage();
            for (Language language : getLanguageList()) {
                if (language.getCode().equals(locale)) {
                    secondaryLanguage = Locale.getDefault().getLanguage();
                    Preferences.getInstance().setSecondaryLanguage(secondaryLanguage);
                    break;
                }
            }

            //Set to Preferences otherwise
            if(secondaryLanguage == null) {
                // The device language is not supported, so the stored empty value is kept and the
                // field is not left null.
                secondaryLanguage = Preferences.getInstance().getSecondaryLanguage();
            }

        } else {
            secondaryLanguage = Preferences.getInstance().getSecondaryLanguage();
        }
    }

    /**
     * Gets the singleton instance of the LanguageHelper.
     * 
     * @return the instance
     */
    public static LanguageHelper getInstance() {
        // Created lazily on first use. The constructor reads Preferences, so Preferences must be
        // usable before the first call.
        if (instance == null) {
            instance = new LanguageHelper();
        }
        return instance;

    }

    /**
     * Returns the current language being used (primary).
     * 
     * @return the current language
     */
    public String getCurrentLanguage() {
        // No setter exists in this class, so this stays "en".
        return currentLanguage;
    }

    /**
     * Returns the secondary language being used.
     */
    public String getSecondaryLanguage() {
        return secondaryLanguage;
    }

    /**
     * Updates the secondary language being used.
     */
    public void setSecondaryLanguage(String language) {
        // Only the in-memory value changes; Preferences is written separately, for example when
        // the settings screen saves.
        secondaryLanguage = language;
    }

    /**
     * Get a static list of all supported languages
     */
    public List<Language> getLanguageList() {

        // The seven default languages are built once, on the first call. After updateLanguageList
        // they are rebuilt only if the list was set to null.
        if (languageList == null) {
            languageList = new ArrayList<Language>();

            Language l = new Language();
            l.setCode("en");
            l.setName("English");
            l.setNativeName("English");
            languageList.add(l);

            l = new Language();
            l.setCode("es");
            l.setName("Español");
            l.setNativeName("Español");
            languageList.add(l);

            l = new Language();
            l.setCode("fr");
            l.setName("Français");
            l.setNativeName("Français");
            languageList.add(l);

            l = new Language();
            l.setCode("it");
            l.setName("Italiano");
            l.setNativeName("Italiano");
            languageList.add(l);

            l = new Language();
            l.setCode("ru");
            l.setName("русский");
            l.setNativeName("русский");
            languageList.add(l);

            l = new Language();
            l.setCode("pt");
            l.setName("Português");
            l.setNativeName("Português");
            languageList.add(l);

            l = new Language();
            l.setCode("de");
            l.setName("Deutsch");
            l.setNativeName("Deutsch");
            languageList.add(l);
        }

        return languageList;

    }

    /**
     * Update the list of supported languages
     */
    public static void updateLanguageList(List<Language> languages) {
        // Replaces the shared list by reference. The secondary language already chosen is not
        // checked against the new list.
        languageList = languages;
    }

}
