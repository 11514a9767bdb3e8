/*
 * Generic SQLite access for one entity class. The constructor resolves the table name and the
 * @Column fields once, through MyDBHelper. insert turns the fields into ContentValues. rawQuery
 * rebuilds entities from cursor rows, matching columns by name. query2MapList returns each row as
 * raw strings.
 */
package cn.com.tortalix.ecare.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.tortalix.ecare.ahibernate.annotation.Column;
import cn.com.tortalix.ecare.ahibernate.annotation.Id;
import cn.com.tortalix.ecare.ahibernate.dao.BaseDao;
import cn.com.tortalix.ecare.ahibernate.util.MyDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the entity class to its table by reflection. Each call opens the database and closes it
 * when done.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	/**
	 * The column fields in table order, already made accessible by getColumnFields.
	 */
	private List<Field> fields;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = MyDBHelper.getTableName(clazz);
		this.fields = MyDBHelper.getColumnFields(clazz);
	}

	@Override
	public long insert(T entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field field : fields) {
				// The key column is skipped so that SQLite assigns it.
				if (field.isAnnotationPresent(Id.class)) {
					continue;
				}
				String column = field.getAnnotation(Column.class).name();
				Object value = field.get(entity);
				if (value == null) {
					cv.putNull(column);
				} else if (value instanceof Number) {
					cv.put(column, ((Number) value).longValue());
				} else {
					cv.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// SQLiteDatabase.insert reports failure as -1 rather than throwing; the finally block
			// closes the database either way.
			return db.insert(tableName, null, cv);
		} finally {
			db.close();
		}
	}

	@Override
	public void execSql(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(sql, selectionArgs);
		} finally {
			db.close();
		}
	}

	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				// Each row needs a no-argument constructor; without one the reflection error is
				// rethrown as RuntimeException.
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					// Columns absent from the result, or NULL in it, keep the field's default, so
					// a query may select only some of the columns.
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(i));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(i));
					} else {
						// All other field types are set from the column's text.
						field.set(entity, cursor.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	@Override
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Keys are the result's column names, for example the alias num in "count(*)
					// as num".
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}
}
