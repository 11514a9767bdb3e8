/*
 * Runtime field annotation naming the table column; BaseDaoImpl and MyDBHelper read and write only
 * the fields that carry it.
 */
package cn.com.tortalix.ecare.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity field to a table column; only fields carrying it are stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();
}
