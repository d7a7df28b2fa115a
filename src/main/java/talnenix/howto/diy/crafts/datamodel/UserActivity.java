package talnenix.howto.diy.crafts.datamodel;

/**
 * One notification: the event, when it happened, who caused it, what it is about and the values
 * its template shows.
 */
public class UserActivity {
    private String event;
    private String createdAt;
    private User fromUser;
    private Target to;
    private Data data;

    public String getEvent() {
        return event;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getFromUser() {
        return fromUser;
    }

    public Target getTo() {
        return to;
    }

    public Data getData() {
        return data;
    }

    /**
     * The guide or user the event is about.
     */
    public static class Target {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static class Data {
        private String fullName;
        private String title;
        private String fromUserFullName;
        private String fromUsername;
        private double amount;

        public String getFullName() {
            return fullName;
        }

        public String getTitle() {
            return title;
        }

        public String getFromUserFullName() {
            return fromUserFullName;
        }

        public String getFromUsername() {
            return fromUsername;
        }

        public double getAmount() {
            return amount;
        }
    }
}
