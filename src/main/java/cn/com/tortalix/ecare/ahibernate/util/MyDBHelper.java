/*
 * SQLiteOpenHelper that builds its schema from the entity classes passed in. onCreate writes one
 * CREATE TABLE per class from its @Column fields. onUpgrade drops those tables and rebuilds them,
 * so stored rows are lost. getTableName and getColumnFields are shared with BaseDaoImpl, so the
 * schema and the data access agree on table names and column order.
 */
package cn.com.tortalix.ecare.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.tortalix.ecare.ahibernate.annotation.Column;
import cn.com.tortalix.ecare.ahibernate.annotation.Id;
import cn.com.tortalix.ecare.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates one table per entity class on first open; an upgrade drops and recreates them.
 */
public class MyDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
			int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz))
					.append(" (");
			List<Field> fields = getColumnFields(clazz);
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				Class<?> type = field.getType();
				// Columns appear in getColumnFields order, separated by commas after the first.
				sql.append(i > 0 ? ", " : "").append(field.getAnnotation(Column.class).name());
				if (field.isAnnotationPresent(Id.class)) {
					sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
					sql.append(" INTEGER");
				} else {
					sql.append(" TEXT");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** The @Column fields of the class and its superclasses, superclass fields first. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			int pos = 0;
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					// pos restarts at 0 for each class. Inserting there puts each superclass's
					// fields ahead of its subclass's while keeping declaration order within a
					// class. For B extends A, the list is A's fields, then B's.
					fields.add(pos++, field);
				}
			}
		}
		return fields;
	}
}
