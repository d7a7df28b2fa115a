/*
 * Binds Earnings rows, including the total row added by CurrentUserPendingActivity, into
 * layout_payment_item views, with a cached PaymentHolder per view. Each row shows a title and its
 * pending amount in dollars with two decimals.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet.pending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Earnings;

import java.util.List;
import java.util.Random;

/**
 * {@link android.widget.ArrayAdapter} to control the pending earnings list layout
 */
public class PendingListAdapter extends ArrayAdapter<Earnings> {

    private LayoutInflater mInflater;

    private List<Earnings> mPaymentList;

    public PendingListAdapter(final Context context,
                                final List<Earnings> payments) {
        super(context, R.layout.layout_payment_item, payments);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPaymentList = payments;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PaymentHolder holder;

        Earnings currentPayment = mPaymentList.get(position);

        // Only the name and amount views are cached; the status view that PaidListAdapter toggles
        // is not touched here.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.layout_payment_item, parent, false);

            holder = new PaymentHolder();

            holder.paymentName = (TextView) convertView.findViewById(R.id.text_payment_name);
            holder.paymentAmount = (TextView) convertView.findViewById(R.id.text_payment_amount);

            convertView.setTag(holder);

        } else {
            holder = (PaymentHolder) convertView.getTag();
        }

        String name;

        // A new number from 0 to 99 is drawn on every bind, so an untitled row can show a
        // different name, such as Guide42, each time it is redrawn.
        int randomInt = new Random().nextInt(100);

        // Rows with a title, the total row among them, show that title unchanged.
        if (currentPayment.getTitle() == null) {
            name = "Guide"+randomInt;
        } else {
            name = currentPayment.getTitle();
        }

        holder.paymentName.setText(name);
        // The pending amount prints with two decimals in the default locale, so 110 becomes
        // $110.00.
        holder.paymentAmount.setText("$"+String.format("%.2f", currentPayment.getEarnings().getPending()));

        return convertView;
    }

    /**
     * Helper class for using the viewholder pattern
     */
    private static class PaymentHolder {

        TextView paymentName;

        TextView paymentAmount;

    }
}
