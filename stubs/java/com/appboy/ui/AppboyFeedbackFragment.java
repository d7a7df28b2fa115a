// Stand-in for the Appboy SDK's feedback form (not served; a messaging service): the form takes the
// text and reports SENT or CANCELLED to its listener; nothing is transmitted.
package com.appboy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AppboyFeedbackFragment extends Fragment {

    public enum FeedbackResult { SENT, CANCELLED }

    public interface FeedbackFinishedListener {
        void onFeedbackFinished(FeedbackResult feedbackResult);

        String beforeFeedbackSubmitted(String message);
    }

    private FeedbackFinishedListener mListener;

    public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText message = new EditText(getActivity());
        message.setHint("Your feedback");
        layout.addView(message);

        Button send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getText().length() == 0) return;
                // The string the listener returns is ignored here; in the Appboy SDK that returned
                // text is the message that gets submitted.
                mListener.beforeFeedbackSubmitted(message.getText().toString());
                mListener.onFeedbackFinished(FeedbackResult.SENT);
            }
        });
        layout.addView(send);

        Button cancel = new Button(getActivity());
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFeedbackFinished(FeedbackResult.CANCELLED);
            }
        });
        layout.addView(cancel);
        return layout;
    }
}
