package talnenix.howto.diy.crafts.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * What one guide earned, paid and pending, with the sources of it.
 */
public class Earnings {
    private String id;
    private String title;
    private int state;
    private Amount earnings = new Amount();
    private List<EarningsBreakdown> breakdown = new ArrayList<>();

    /**
     * The id of the guide.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public Amount getEarnings() {
        return earnings;
    }

    public List<EarningsBreakdown> getBreakdown() {
        return breakdown;
    }

    public static class Amount {
        private float paid;
        private float pending;

        public float getPaid() {
            return paid;
        }

        public float getPending() {
            return pending;
        }

        public void setPending(float pending) {
            this.pending = pending;
        }
    }

    /**
     * The part of the earnings from one source: "upfront", "social" or a campaign.
     */
    public static class EarningsBreakdown {
        private String source;
        private float paid;
        private float pending;

        public String getSource() {
            return source;
        }

        public float getPaid() {
            return paid;
        }

        public float getPending() {
            return pending;
        }
    }
}
