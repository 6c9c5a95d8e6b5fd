/*
 * Stand-in for the Facebook SDK 3.x com.facebook.FacebookOperationCanceledException.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
