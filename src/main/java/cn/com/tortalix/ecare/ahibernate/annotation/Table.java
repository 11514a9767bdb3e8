/*
 * Runtime class annotation read by MyDBHelper.getTableName, which names both the table created and
 * the table BaseDaoImpl uses.
 */
package cn.com.tortalix.ecare.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table name of an entity; without it the simple class name is used.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
