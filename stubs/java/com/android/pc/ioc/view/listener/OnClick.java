// Replacement for android-pc-ioc's OnClick listener kind: a click listener that calls an @InjectMethod method with the clicked View.
package com.android.pc.ioc.view.listener;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OnClick implements View.OnClickListener {
    private final Object target;
    private final Method method;

    public OnClick(Object target, Method method) {
        this.target = target;
        this.method = method;
        method.setAccessible(true);
    }

    @Override
    public void onClick(View v) {
        try {
            method.invoke(target, v);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
