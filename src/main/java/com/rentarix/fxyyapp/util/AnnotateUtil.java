/*
 * Fills @BindView fields by reflection from a view tree, walking the target's class chain from the
 * concrete class upward.
 */
package com.rentarix.fxyyapp.util;

import android.view.View;

import java.lang.reflect.Field;

public class AnnotateUtil {

    /**
     * Sets each @BindView field of target, its own and its superclasses', to root.findViewById(id).
     */
    public static void initBindView(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id missing from root leaves the field null; a field whose type does not
                    // fit the view makes Field.set throw IllegalArgumentException, which is not
                    // caught.
                    field.set(target, root.findViewById(bind.id()));
                } catch (IllegalAccessException e) {
                    LogUtil.e(LogUtil.getLogUtilsTag(AnnotateUtil.class), "bind " + field.getName() + ": " + e);
                }
            }
        }
    }
}
