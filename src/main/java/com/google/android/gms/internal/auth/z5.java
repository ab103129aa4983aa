/*
 * Declares an empty public final class with no members or behaviour.
 */
package com.google.android.gms.internal.auth;

public final class z5 {
}
