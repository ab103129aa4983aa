// Stand-in for protobuf-lite's MessageInfo, the type z4 gives out.
package com.google.android.gms.internal.auth;

interface y4 {
}
