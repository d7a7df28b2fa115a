/*
 * Binds each earnings entry to a row that can expand. The header shows the title and combined
 * amount, and a hidden bottom section shows the upfront, social and campaign amounts from its
 * breakdown. Rows are recycled through a PaymentHolder kept as the view's tag, and the expanded
 * state lives as a Boolean tag on the arrow image. The row whose title matches the balance-total
 * string gets only the header, with no arrow, breakdown or click handling. Tapping the right-hand
 * layout of any other row animates the bottom section in or out and swaps the arrow image.
 */
package talnenix.howto.diy.crafts.user.currentuser.wallet.guides;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.howto.diy.crafts.R;
import talnenix.howto.diy.crafts.datamodel.Earnings;

import java.util.List;

public class GuidesEarningsListAdapter extends ArrayAdapter<Earnings>
{
    private LayoutInflater mInflater;
    /**
     * The same list handed to the superclass. getView reads entries from it by position.
     */
    private List<Earnings> mPaymentList;
    private Context mContext;

    public GuidesEarningsListAdapter(final Context context, final List<Earnings> payments)
    {
        super(context, R.layout.layout_guide_earnings, payments);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPaymentList = payments;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PaymentHolder holder;

        Earnings currentPayment = mPaymentList.get(position);


        // Child views are looked up only when a new row is inflated. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.layout_guide_earnings, parent, false);
            holder = new PaymentHolder();
            holder.paymentName = (TextView) convertView.findViewById(R.id.text_payment_name);
            holder.paymentAmount = (TextView) convertView.findViewById(R.id.text_payment_amount);
            holder.paymentSocial = (TextView) convertView.findViewById(R.id.text_social);
            holder.paymentCampaigns = (TextView) convertView.findViewById(R.id.text_campaign);
            holder.paymentUpfront = (TextView) convertView.findViewById(R.id.text_upfront);
            holder.paymentSocialAmount = (TextView) convertView.findViewById(R.id.text_social_amount);
            holder.paymentCampaignsAmount = (TextView) convertView.findViewById(R.id.text_campaign_amount);
            holder.paymentUpfrontAmount = (TextView) convertView.findViewById(R.id.text_upfront_amount);
            holder.paymentSelector = (ImageView) convertView.findViewById(R.id.textview_pending_arrow);
            // The selector's tag holds the expanded state as a Boolean.
            holder.paymentSelector.setTag(false);
            holder.paymentLayout = convertView.findViewById(R.id.layout_right);
            holder.paymentBottomLayout = convertView.findViewById(R.id.layout_bottom);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PaymentHolder) convertView.getTag();
        }

        holder.paymentName.setText(currentPayment.getTitle());
        // Shows pending plus paid to two decimals after a dollar sign. For example, pending 1.5
        // and paid 2 give $3.50.
        holder.paymentAmount.setText("$" + String.format("%.2f", (currentPayment.getEarnings().getPending()+currentPayment.getEarnings().getPaid() )));
        // The title is null-checked first, so entries without one take the normal branch. The
        // total row's click listener is cleared so a recycled view cannot keep the toggle of an
        // earlier row.
        if( currentPayment.getTitle()!=null&&currentPayment.getTitle().equals(mContext.getString(R.string.balance_total))) {
            holder.paymentSelector.setVisibility(View.GONE);
            holder.paymentBottomLayout.setVisibility(View.GONE);
            holder.paymentLayout.setOnClickListener(null);
        }else {

            boolean upfrontavailable = false;
            boolean campaignavailable = false;
            boolean socialavailable = false;

            holder.paymentUpfront.setText(mContext.getString(R.string.balance_upfront));
            holder.paymentSocial.setText(mContext.getString(R.string.balance_social));

            // Every source other than upfront and social counts as campaign. When several entries
            // share a slot, the last one's amount is what stays shown.
            for(Earnings.EarningsBreakdown breakdown : currentPayment.getBreakdown()){
                if(breakdown.getSource().equals("upfront")) {
                    upfrontavailable = true;
                    holder.paymentUpfrontAmount.setText("$" + String.format("%.2f", (breakdown.getPaid()+breakdown.getPending() ) ));
                }else if(breakdown.getSource().equals("social")){
                    socialavailable = true;
                    holder.paymentSocialAmount.setText("$" + String.format("%.2f",  (breakdown.getPaid()+ breakdown.getPending()) ));
                }else{
                    campaignavailable = true;
                    holder.paymentCampaigns.setText(mContext.getString(R.string.balance_campaign));
                    holder.paymentCampaignsAmount.setText("$" + String.format("%.2f",  (breakdown.getPaid()+ breakdown.getPending())) );
                }
            }

            // Without these resets a recycled view would keep the amount of the row it showed
            // before. For example, a guide with no social entry shows $0.00.
            if(!upfrontavailable)
                holder.paymentUpfrontAmount.setText("$" + String.format("%.2f",  0.0f ) );

            if(!socialavailable)
                holder.paymentSocialAmount.setText("$" + String.format("%.2f",  0.0f) );


            // Campaign label and amount are hidden, not zeroed, when no campaign source exists.
            if(campaignavailable) {
                holder.paymentCampaigns.setVisibility(View.VISIBLE);
                holder.paymentCampaignsAmount.setVisibility(View.VISIBLE);
            }else {
                holder.paymentCampaigns.setVisibility(View.GONE);
                holder.paymentCampaignsAmount.setVisibility(View.GONE);
            }

            // The selector is made visible again in case this view last showed the total row,
            // which hides it. Each bind starts collapsed, so a reused view keeps neither the
            // breakdown nor the state of the row it showed before.
            holder.paymentSelector.setVisibility(View.VISIBLE);
            holder.paymentSelector.setTag(false);
            holder.paymentSelector.setImageResource(R.drawable.arrow_gray_padding);
            holder.paymentBottomLayout.setVisibility(View.GONE);

            // The listener captures this bind's holder and reads the tag when clicked, so it acts
            // on the current state of this view.
            holder.paymentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When collapsing, the arrow flips back at once. The tag turns false and the
                    // section is hidden only when the out animation ends, so until then the row
                    // still counts as expanded.
                    if ((Boolean) holder.paymentSelector.getTag()) {

                        Animation graphicOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.stats_out);

                        graphicOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {
                                // animation has ended
                                holder.paymentSelector.setTag(false);
                                holder.paymentBottomLayout.setVisibility(View.GONE);

                            }

                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.paymentBottomLayout.startAnimation(graphicOutAnimation);
                        holder.paymentSelector.setImageResource(R.drawable.arrow_gray_padding);
                    } else {

                        // When expanding, the tag turns true and the section becomes visible at
                        // once while the in animation plays.
                        Animation graphicInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.stats_in);
                        holder.paymentBottomLayout.startAnimation(graphicInAnimation);
                        holder.paymentSelector.setTag(true);
                        holder.paymentSelector.setImageResource(R.drawable.arrow_gray_padding_rotated);
                        holder.paymentBottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    private static class PaymentHolder
    {
        TextView paymentName, paymentAmount, paymentSocial, paymentCampaigns, paymentUpfront, paymentSocialAmount,paymentCampaignsAmount,paymentUpfrontAmount;
        ImageView paymentSelector;
        View paymentLayout, paymentBottomLayout;
    }

}
