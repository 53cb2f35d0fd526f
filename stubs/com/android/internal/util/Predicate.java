package com.android.internal.util;

/**
 * Stand-in for the hidden platform interface that ACRA 4.9 filters its log and /proc reads with;
 * newer Android versions, such as the one Robolectric runs, no longer have it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
