/*
 * Holds the number of unseen notifications, nested inside a Count object.
 */
package talnenix.howto.diy.crafts.datamodel;

/**
 * Counts of a user's notifications.
 */
public class UserActivityCount {
    /**
     * Null until set, so getUnseen().getTotal() needs a check.
     */
    private Count unseen;

    public Count getUnseen() {
        return unseen;
    }

    public static class Count {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
