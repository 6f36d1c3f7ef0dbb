/*
 * Replacement for the afinal library's FinalDb, written for this project: keeps beans in the app's
 * SQLite database "afinal.db", one table per bean class. The table is named by @Table; its
 * columns are the bean's fields of a plain type (String, numbers, boolean), named by @Property or
 * else by the field; the int field "id" is the autoincrement key. Tables are made on first use.
 * Where-clauses are raw SQL from the callers and are used as given.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private static final String ID = "id";

	private final SQLiteDatabase db;
	private final Set<Class<?>> created = Collections.synchronizedSet(new HashSet<Class<?>>());

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	/** Inserts the non-null fields; a bean with none inserts no row. The id is not written back. */
	public void save(Object entity) {
		ContentValues values = toValues(entity);
		if (values.size() > 0) {
			db.insert(table(entity.getClass()), null, values);
		}
	}

	/** Sets the non-null fields on the rows matching strWhere (every row if it is empty). */
	public void update(Object entity, String strWhere) {
		db.update(table(entity.getClass()), toValues(entity),
				TextUtils.isEmpty(strWhere) ? null : strWhere, null);
	}

	/** Every row, in the order saved. */
	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	/** The rows matching strWhere (all if it is empty) in the order saved; never null. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		String sql = "SELECT * FROM " + table(clazz);
		if (!TextUtils.isEmpty(strWhere)) {
			sql += " WHERE " + strWhere;
		}
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				list.add(fromCursor(clazz, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Deletes the rows matching strWhere, or every row if it is empty. */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz), TextUtils.isEmpty(strWhere) ? null : strWhere, null);
	}

	/** The table name, after making the table if this is the first use of the class. */
	private String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String name = t != null ? t.name() : clazz.getName().replace('.', '_');
		if (created.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (\""
					+ ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(clazz)) {
				if (ID.equals(column(f))) {
					continue;
				}
				sql.append(", \"").append(column(f)).append("\" ").append(sqlType(f.getType()));
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	/** The fields kept as columns, the id field among them. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
					|| sqlType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String column(Field f) {
		Property p = f.getAnnotation(Property.class);
		return p != null && p.column().length() > 0 ? p.column() : f.getName();
	}

	/** The SQLite type of a field type, or null for a type that is not kept. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class || type == float.class
				|| type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (v == null || ID.equals(column(f))) {
					continue;
				}
				String col = column(f);
				if (v instanceof Integer) {
					values.put(col, (Integer) v);
				} else if (v instanceof Long) {
					values.put(col, (Long) v);
				} else if (v instanceof Boolean) {
					values.put(col, (Boolean) v);
				} else if (v instanceof Double) {
					values.put(col, (Double) v);
				} else if (v instanceof Float) {
					values.put(col, (Float) v);
				} else {
					values.put(col, (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** A new bean filled from the cursor's row; NULL columns leave the field as it is. */
	private static <T> T fromCursor(Class<T> clazz, Cursor c) {
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			T bean = ctor.newInstance();
			for (Field f : columns(clazz)) {
				int i = c.getColumnIndex(column(f));
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> type = f.getType();
				if (type == String.class) {
					f.set(bean, c.getString(i));
				} else if (type == int.class || type == Integer.class) {
					f.set(bean, c.getInt(i));
				} else if (type == long.class || type == Long.class) {
					f.set(bean, c.getLong(i));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(bean, c.getInt(i) != 0);
				} else if (type == double.class || type == Double.class) {
					f.set(bean, c.getDouble(i));
				} else if (type == float.class || type == Float.class) {
					f.set(bean, c.getFloat(i));
				}
			}
			return bean;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
