/* Stand-in of the Facebook SDK's FacebookOperationCanceledException (the person cancelled). */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
