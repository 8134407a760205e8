// Replacement for android-pc-ioc's @InjectListener: the view ids and the listener kinds (OnClick) that call an @InjectMethod.
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InjectListener {
    int[] ids();

    Class<?>[] listeners();
}
