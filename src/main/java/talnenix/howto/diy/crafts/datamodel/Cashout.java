/*
 * Holds a cash-out's amount, state code and last update time as the API returns them. The state
 * has a getter but no setter.
 */
package talnenix.howto.diy.crafts.datamodel;

/**
 * A cash-out request: 60 while it is processed, 80 once paid.
 */
public class Cashout {
    private float amount;
    private int state;
    private String updatedAt;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getState() {
        return state;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
