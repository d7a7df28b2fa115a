/*
 * Holds a nested configuration tree of plain fields with getters and setters and no logic of its
 * own. A Discovery carries a Services group and a Storage. Services names seven Service slots, and
 * each Service pairs a Headers and a Pages with a base path and a url. Storage holds a single
 * Bucket with a filesystem string. Every nested type is an inner, non-static class, so creating
 * one with new needs an enclosing Discovery instance, and any part never set reads back as null.
 */
package talnenix.howto.diy.crafts.datamodel;

public class Discovery {

    /**
     * Both start null; the getters return whatever the setters last stored, with no defaults.
     */
    private Services services;
    private Storage storage;

    public Storage getStorage() {
        return storage;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public Services getServices() {
        return services;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    /**
     * Five independent string entries; none is checked or required, so callers must handle null
     * for each.
     */
    public class Pages {
        private String acceptable;
        private String faq;
        private String guidelines;
        private String privacy;
        private String terms;
        public String getFaq() {
            return faq;
        }
        public void setFaq(String faq) {
            this.faq = faq;
        }
        public String getAcceptable() {
            return acceptable;
        }
        public void setAcceptable(String acceptable) {
            this.acceptable = acceptable;
        }
        public String getGuidelines() {
            return guidelines;
        }
        public void setGuidelines(String guidelines) {
            this.guidelines = guidelines;
        }
        public String getPrivacy() {
            return privacy;
        }
        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }
        public String getTerms() {
            return terms;
        }
        public void setTerms(String terms) {
            this.terms = terms;
        }
    }

    /**
     * The field is spelled Version with a capital letter, so the setter can assign it without
     * this; the lowercase parameter does not shadow it.
     */
    public class Headers {
        private String Version;

        public String getVersion() {
            return Version;
        }

        public void setVersion(String version) {
            Version = version;
        }
    }

    /**
     * One endpoint description whose two nested groups are held by reference, so a Headers or
     * Pages shared between services changes for all of them.
     */
    public class Service {

        private Headers headers;
        private Pages pages;
        private String basePath;
        private String url;

        public Headers getHeaders() {
            return headers;
        }

        public void setHeaders(Headers headers) {
            this.headers = headers;
        }

        public Pages getPages() {
            return pages;
        }

        public void setPages(Pages pages) {
            this.pages = pages;
        }

        public String getBasePath() {
            return basePath;
        }

        public void setBasePath(String basePath) {
            this.basePath = basePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Seven separate Service slots rather than a map; its storage slot holds a Service and is
     * unrelated to the Storage type held by Discovery.
     */
    public class Services {
        private Service api;
        private Service assets;
        private Service authentication;
        private Service cdn;
        private Service cloudimage;
        private Service storage;
        private Service website;

        public Service getApi() {
            return api;
        }

        public void setApi(Service api) {
            this.api = api;
        }

        public Service getCdn() {
            return cdn;
        }

        public void setCdn(Service cdn) {
            this.cdn = cdn;
        }

        public Service getCloudimage() {
            return cloudimage;
        }

        public void setCloudimage(Service cloudimage) {
            this.cloudimage = cloudimage;
        }

        public Service getStorage() {
            return storage;
        }

        public void setStorage(Service storage) {
            this.storage = storage;
        }

        public Service getAuthentication() {
            return authentication;
        }

        public void setAuthentication(Service authentication) {
            this.authentication = authentication;
        }

        public Service getWebsite() {
            return website;
        }

        public void setWebsite(Service website) {
            this.website = website;
        }

        public Service getAssets() {
            return assets;
        }

        public void setAssets(Service assets) {
            this.assets = assets;
        }
    }

    public class Bucket {
        private String filesystem;

        public String getFilesystem() {
            return filesystem;
        }

        public void setFilesystem(String filesystem) {
            this.filesystem = filesystem;
        }
    }

    /**
     * Despite the plural name, buckets holds one Bucket, not a collection.
     */
    public class Storage {
        private Bucket buckets;

        public Bucket getBuckets() {
            return buckets;
        }

        public void setBuckets(Bucket buckets) {
            this.buckets = buckets;
        }
    }
}
