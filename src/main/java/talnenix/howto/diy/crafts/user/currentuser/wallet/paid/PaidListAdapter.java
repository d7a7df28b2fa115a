/*
 * Binds Cashout rows into layout_payment_item views and reuses each inflated view through a
 * PaymentHolder stored as its tag. getView turns the cashout's timestamp into month-day-year text
 * and shows the status view only for state 60. It prints the amount after a dollar sign with two
 * decimals. The total row built by CurrentUserPaidActivity is recognised by its label and printed
 * as is.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet.paid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Cashout;

import java.util.List;

/**
 * {@link android.widget.ArrayAdapter} to control the payment list layout
 */
public class PaidListAdapter extends ArrayAdapter<Cashout> {

    private LayoutInflater mInflater;

    private List<Cashout> mPaymentList;

    /**
     * Used only to fetch the total label that getView compares against.
     */
    private Context mContext;

    public PaidListAdapter(final Context context,
                           final List<Cashout> payments) {
        super(context, R.layout.layout_payment_item, payments);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPaymentList = payments;
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PaymentHolder holder;

        Cashout currentPayment = mPaymentList.get(position);

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // three TextViews are looked up once and cached in the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.layout_payment_item, parent, false);

            holder = new PaymentHolder();

            holder.paymentName = (TextView) convertView.findViewById(R.id.text_payment_name);
            holder.paymentAmount = (TextView) convertView.findViewById(R.id.text_payment_amount);
            holder.paymentStatus = (TextView) convertView.findViewById(R.id.textview_processing);

            convertView.setTag(holder);

        } else {
            holder = (PaymentHolder) convertView.getTag();
        }

        String date = currentPayment.getUpdatedAt();
        // A row whose updatedAt equals the total label keeps the label text. Other rows are
        // expected to look like YYYY-MM-DDThh..., which becomes MM-DD-YYYY. If the slicing throws,
        // e.g. for a date part shorter than ten characters, the raw part before 'T' is shown
        // instead.
        if (!date.equals(mContext.getString(R.string.balance_total))) {
            try {
                String updatedAt = date.substring(0, date.indexOf('T'));
                String month = updatedAt.substring(5, 7);
                String day = updatedAt.substring(8, 10);
                String year = updatedAt.substring(0, 4);
                date = month + "-" + day + "-" + year;
            } catch (Exception e) {
                date = date.substring(0, date.indexOf('T'));
            }
        }

        // The status view is set both ways because recycled rows keep the visibility left by their
        // previous cashout.
        if (currentPayment.getState() == 60) {
            holder.paymentStatus.setVisibility(View.VISIBLE);
        } else {
            holder.paymentStatus.setVisibility(View.GONE);
        }

        holder.paymentName.setText(date);
        // %.2f uses the default locale, so the decimal separator follows device settings; 12.5
        // prints as $12.50 in an English locale.
        holder.paymentAmount.setText("$" + String.format("%.2f", currentPayment.getAmount()));

        return convertView;
    }

    /**
     * Helper class for using the viewholder pattern
     */
    private static class PaymentHolder {

        TextView paymentName;

        TextView paymentAmount;

        TextView paymentStatus;
    }
}
