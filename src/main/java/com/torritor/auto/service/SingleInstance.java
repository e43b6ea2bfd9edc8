/*
 * Annotation with four required strings; without @Retention, runtime reflection cannot read it.
 */
package com.torritor.auto.service;

public @interface SingleInstance {
    String packageName();

    String implPackageName();

    String implSimpleName();

    String name();
}
