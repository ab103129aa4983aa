// Stand-in for the Play services Result: the result type of the snapshot coordinator's waits.
package com.google.android.gms.common.api;

public interface Result {
}
