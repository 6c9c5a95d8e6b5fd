/*
 * Stand-in for the Facebook SDK 3.x com.facebook.FacebookException (unchecked, as in the SDK).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
