/*
 * Tags a value-object class with table metadata read at run time by DataBaseTable to create the
 * table and indexes, and by DataBaseFactory to write, trim and query rows.
 */
package com.hp.pfm.sauce2ylds.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description: The TableAnnotation .
 */
@Documented
@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableAnnotation {
  String name();
  String PrimaryKey();
  String orderby();
  String[] indexes();
}
