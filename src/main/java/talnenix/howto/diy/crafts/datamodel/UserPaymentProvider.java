package talnenix.howto.diy.crafts.datamodel;

/**
 * The payment accounts of a user. A new instance holds an empty PayPal account to fill in.
 */
public class UserPaymentProvider {
    private PayPal paypal = new PayPal();

    public PayPal getPaypal() {
        return paypal;
    }

    public static class PayPal {
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
