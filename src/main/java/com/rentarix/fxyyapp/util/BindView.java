package com.rentarix.fxyyapp.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that AnnotateUtil.initBindView fills from its layout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    /**
     * The layout id given to findViewById. RUNTIME retention is what lets initBindView read it by
     * reflection.
     */
    int id();
}
