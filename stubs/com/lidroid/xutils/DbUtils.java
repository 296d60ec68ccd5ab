// Stand-in for the xUtils library (not served): stores plain entity objects in an SQLite database,
// one table per class (named after the class), one column per instance field of a simple type; a
// field named "id" is the primary key, generated when it is 0 or null.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Each call opens the database and builds a new DbUtils, whereas xUtils keeps one instance per
	 * database name and hands that same instance back.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/** Inserts the entity, or replaces the row with the same id. */
	public void saveOrUpdate(Object entity) throws DbException {
		write(entity, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Inserts the entity; an existing id is an error. */
	public void save(Object entity) throws DbException {
		write(entity, SQLiteDatabase.CONFLICT_ABORT);
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			database.execSQL("DROP TABLE IF EXISTS " + tableName(entityType));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// The table is created here when it is missing, so a class that was never saved gives
			// an empty list, whereas xUtils's findAll returns null for a table that does not
			// exist.
			createTable(type);
			cursor = database.query(tableName(type), null, null, null, null, null, selector.getOrderBy());
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private void write(Object entity, int conflict) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTable(type);
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field field : columns(type)) {
				Object value = field.get(entity);
				if (field.getName().equals("id")) {
					idField = field;
					if (value == null || (value instanceof Number && ((Number) value).longValue() == 0)) {
						continue;
					}
				}
				putValue(values, field.getName(), value);
			}
			long rowId = database.insertWithOnConflict(tableName(type), null, values, conflict);
			if (rowId == -1) {
				throw new SQLException("insert failed for " + type.getName());
			}
			if (idField != null && !values.containsKey("id") && idField.getType() != String.class) {
				idField.set(entity, read(rowId, idField.getType()));
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (");
		boolean first = true;
		for (Field field : columns(type)) {
			sql.append(first ? "" : ", ").append('"').append(field.getName()).append("\" ");
			first = false;
			Class<?> t = field.getType();
			boolean text = t == String.class || t == char.class || t == Character.class;
			boolean real = t == float.class || t == double.class || t == Float.class || t == Double.class;
			sql.append(text ? "TEXT" : real ? "REAL" : "INTEGER");
			if (field.getName().equals("id")) {
				sql.append(text ? " PRIMARY KEY" : " PRIMARY KEY AUTOINCREMENT");
			}
		}
		database.execSQL(sql.append(")").toString());
	}

	private static String tableName(Class<?> type) {
		return "\"" + type.getName().replace('.', '_').replace('$', '_') + "\"";
	}

	/** The instance fields of simple types, of the class and its superclasses. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| !isSimple(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isSimple(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class
				|| t == Short.class || t == Byte.class || t == Boolean.class || t == Float.class
				|| t == Double.class || t == Character.class;
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, (Boolean) value ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, value.toString());
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		}
		if (t == char.class || t == Character.class) {
			return cursor.getString(index).charAt(0);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		return read(cursor.getLong(index), t);
	}

	private static Object read(long n, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return (int) n;
		}
		if (t == short.class || t == Short.class) {
			return (short) n;
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) n;
		}
		if (t == boolean.class || t == Boolean.class) {
			return n != 0;
		}
		return n;
	}
}
