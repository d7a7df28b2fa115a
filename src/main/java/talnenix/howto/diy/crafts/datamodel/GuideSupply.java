package talnenix.howto.diy.crafts.datamodel;

/**
 * A supply of a guide: its name, and optionally an amount and a unit code.
 */
public class GuideSupply {
    private String text;
    private String amount;
    private String unit;

    public GuideSupply() {}

    public GuideSupply(String text) {
        this.text = text;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The line shown for the supply: "2 cm Wire", or the name alone.
     */
    public String getSupplyText() {
        StringBuilder supplyText = new StringBuilder();
        if (amount != null) supplyText.append(amount).append(' ');
        if (unit != null) supplyText.append(unit).append(' ');
        return supplyText.append(text).toString();
    }
}
