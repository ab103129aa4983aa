package com.google.android.gms.internal.auth;

/**
 * Declares a lookup from a Class to a y4 and a boolean test on a Class.
 */
interface z4 {
    y4 a(Class cls);

    boolean b(Class cls);
}
