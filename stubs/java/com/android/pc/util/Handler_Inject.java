// Replacement for android-pc-ioc's Handler_Inject: sets @InjectLayer layouts, fills @InjectAll/@InjectView fields by id name, wires @InjectMethod clicks and runs @InjectInit.
package com.android.pc.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Handler_Inject {

    public static void injectFragment(Object fragment, View root) {
        if (root != null) {
            inject(fragment, root);
        }
    }

    /** Layout (if annotated), then fields, then click methods, then each @InjectInit method once, superclass first. */
    public static void injectActivity(Activity activity) {
        InjectLayer layer = activity.getClass().getAnnotation(InjectLayer.class);
        InjectPLayer pLayer = activity.getClass().getAnnotation(InjectPLayer.class);
        if (layer != null) {
            if (layer.parent() != -1 && pLayer != null) {
                activity.setContentView(pLayer.value());
                ViewGroup parent = (ViewGroup) activity.findViewById(layer.parent());
                View body = LayoutInflater.from(activity).inflate(layer.value(), parent, false);
                parent.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                activity.setContentView(layer.value());
            }
        }
        inject(activity, activity.getWindow().getDecorView());
        List<Class<?>> classes = hierarchy(activity.getClass());
        for (int i = classes.size() - 1; i >= 0; i--) {
            for (Method method : classes.get(i).getDeclaredMethods()) {
                if (method.isAnnotationPresent(InjectInit.class)) {
                    invoke(method, activity);
                }
            }
        }
    }

    private static void inject(Object target, View root) {
        List<Class<?>> classes = hierarchy(target.getClass());
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(InjectView.class)
                        || field.isAnnotationPresent(InjectAll.class) && View.class.isAssignableFrom(field.getType())) {
                    injectView(target, field, root);
                } else if (field.isAnnotationPresent(InjectAll.class)) {
                    injectAll(target, field, root);
                }
            }
        }
        for (Class<?> c : classes) {
            for (Method method : c.getDeclaredMethods()) {
                InjectMethod injectMethod = method.getAnnotation(InjectMethod.class);
                if (injectMethod == null) {
                    continue;
                }
                for (InjectListener listener : injectMethod.value()) {
                    for (Class<?> kind : listener.listeners()) {
                        // Only OnClick is bound here; any other listener kind named in
                        // @InjectListener, such as android-pc-ioc's long-click or item-click
                        // listeners, is skipped without error.
                        if (kind != OnClick.class) {
                            continue;
                        }
                        for (int id : listener.ids()) {
                            View view = root.findViewById(id);
                            if (view != null) {
                                view.setOnClickListener(new OnClick(target, method));
                            }
                        }
                    }
                }
            }
        }
    }

    /** Builds the holder (an inner class gets the outer instance) and fills each of its fields. */
    private static void injectAll(Object target, Field field, View root) {
        try {
            Class<?> type = field.getType();
            Object holder;
            if (type.isMemberClass() && !Modifier.isStatic(type.getModifiers())) {
                Constructor<?> constructor = type.getDeclaredConstructor(type.getEnclosingClass());
                constructor.setAccessible(true);
                holder = constructor.newInstance(target);
            } else {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                holder = constructor.newInstance();
            }
            for (Field f : type.getDeclaredFields()) {
                if (!f.isSynthetic() && !Modifier.isStatic(f.getModifiers())) {
                    injectView(holder, f, root);
                }
            }
            field.setAccessible(true);
            field.set(target, holder);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void injectView(Object target, Field field, View root) {
        int id = root.getResources().getIdentifier(field.getName(), "id", root.getContext().getPackageName());
        if (id == 0) {
            return;
        }
        View view = root.findViewById(id);
        if (field.getType().isInstance(view)) {
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void invoke(Method method, Object target) {
        try {
            method.setAccessible(true);
            method.invoke(target);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The class and its superclasses, stopping at the framework's own classes. */
    private static List<Class<?>> hierarchy(Class<?> c) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            classes.add(c);
        }
        return classes;
    }
}
