// Stand-in for Twitter Kit's session manager (not served): the session of the last login.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T mActiveSession;

    public T getActiveSession() {
        return mActiveSession;
    }

    public void setActiveSession(T session) {
        mActiveSession = session;
    }
}
