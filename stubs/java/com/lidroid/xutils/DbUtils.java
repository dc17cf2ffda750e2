// Stand-in for xUtils 2 (not served by any registry): keeps entities in Android's SQLite, one table
// per class, a column per public field of a simple type, the field "id" the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static SQLiteDatabase database;
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
			if (database != null) database.close();
			database = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
		return new DbUtils(database);
	}

	/**
	 * Ignored in this stub, unlike xUtils, where it decides whether writes run in a transaction.
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		return this;
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		try {
			createTableIfNotExist(entityType);
			Cursor cursor = db.query(tableName(entityType), null, null, null, null, null, null, "1");
			try {
				if (!cursor.moveToFirst()) return null;
				T entity = entityType.newInstance();
				for (Field field : columns(entityType)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) continue;
					Class<?> type = field.getType();
					if (type == String.class) field.set(entity, cursor.getString(index));
					else if (type == int.class || type == Integer.class) field.set(entity, cursor.getInt(index));
					else if (type == long.class || type == Long.class) field.set(entity, cursor.getLong(index));
					else if (type == boolean.class || type == Boolean.class) field.set(entity, cursor.getInt(index) != 0);
					else field.set(entity, cursor.getDouble(index));
				}
				return entity;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			createTableIfNotExist(entity.getClass());
			ContentValues values = new ContentValues();
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				if (value == null) values.putNull(field.getName());
				else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
				else values.put(field.getName(), value.toString());
			}
			db.replaceOrThrow(tableName(entity.getClass()), null, values);
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTableIfNotExist(entityType);
			db.delete(tableName(entityType), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> entityType) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (");
		List<Field> fields = columns(entityType);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Class<?> type = field.getType();
			if (i > 0) sql.append(", ");
			sql.append('"').append(field.getName()).append("\" ").append(type == String.class ? "TEXT" : "NUMERIC");
			// A numeric id is neither autoincremented nor written back into the entity in this
			// stub, unlike xUtils, which does both for int and long ids.
			if ("id".equals(field.getName())) sql.append(" PRIMARY KEY");
		}
		db.execSQL(sql.append(')').toString());
	}

	private static String tableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}

	/**
	 * Only public fields become columns in this stub, whereas xUtils also maps declared private
	 * fields.
	 */
	private static List<Field> columns(Class<?> entityType) {
		List<Field> result = new ArrayList<Field>();
		for (Field field : entityType.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
			Class<?> type = field.getType();
			if (type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type)
					|| type == Boolean.class) {
				result.add(field);
			}
		}
		return result;
	}
}
