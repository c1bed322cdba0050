/*
 * Marks a field with a key string that stays readable through reflection at run time.
 */
package com.hp.pfm.sauce2ylds.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkAnnotation {
	// Has no default, so every use must supply a key.
	public String key();
}
