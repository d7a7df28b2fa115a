package talnenix.howto.diy.crafts.datamodel;

import java.util.Hashtable;
import java.util.List;

/**
 * The app configuration: categories, content languages, supply units and the notification
 * templates of each event.
 */
public class Config {
    private List<Collection> categories;
    private List<Language> languages;
    private List<Unit> supplyUnits;
    private Hashtable<String, ActivityTemplate> activities;

    public List<Collection> getCategories() {
        return categories;
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public List<Unit> getSupplyUnits() {
        return supplyUnits;
    }

    public Hashtable<String, ActivityTemplate> getActivities() {
        return activities;
    }

    /**
     * A measurement unit for supplies.
     */
    public static class Unit {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The texts of one notification event, such as "{{username}} liked {{title}}".
     */
    public static class ActivityTemplate {
        private List<Template> templates;

        public List<Template> getTemplates() {
            return templates;
        }
    }

    public static class Template {
        private String internal;

        public String getInternal() {
            return internal;
        }
    }
}
