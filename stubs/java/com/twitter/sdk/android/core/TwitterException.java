// Stand-in for Twitter Kit's error (not served).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
