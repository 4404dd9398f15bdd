/*
 * Runtime-retained type marker that PackageAnnotationEvents checks through reflection to list
 * input event classes.
 */
package com.melbevik.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InputEvent {

}
