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
public @interface TableColumnAnnotation {
  String name();
  // A length of 0 omits the size suffix; an empty jdbcType makes CreateTable use "varchar".
  int length() default 0; 
  String jdbcType() default ""; 
}
