// Stand-in: Android's internal Predicate, which ACRA 4.9.2 uses and SDK 35's framework no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
