// Stand-in (stubs/): the hidden Android framework interface that Fresco 1.2.0 needs at run time.
package com.android.internal.util;

/**
 * Fresco 1.2.0 (fbcore, imagepipeline-base, imagepipeline) is compiled against this hidden
 * framework interface, which later Android versions (and so Robolectric's android-all 15) no longer
 * have: without it Fresco.initialize() fails with NoClassDefFoundError. Same shape as the old one.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
