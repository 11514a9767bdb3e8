package cn.com.tortalix.ecare.ahibernate.dao;

import java.util.List;
import java.util.Map;

/**
 * Generic DAO bound to one entity class and its table.
 */
public interface BaseDao<T> {

	/** Inserts the entity (the @Id column is left to autoincrement); returns the row id, -1 on error. */
	public long insert(T entity);

	/** Runs a statement that returns no rows, binding selectionArgs to its ? placeholders. */
	public void execSql(String sql, String[] selectionArgs);

	/** One entity per result row; columns are matched to the entity's @Column names. */
	public List<T> rawQuery(String sql, String[] selectionArgs);

	/** One HashMap per result row: column name to its value as a String (null for NULL). */
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);
}
