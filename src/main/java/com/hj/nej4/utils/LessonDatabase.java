/*
 * SQLite helper for the books table, which holds one row per unit. Each row stores the level name,
 * a download state, the first lesson, the last lesson (in orderColumn) and the download URL. Rows
 * are built from AppConfig's unit tables: populateLessons runs inside onUpgrade and reloadLessons
 * runs on demand. Both build per-level LessonItem lists and insert rows or update the state of
 * existing ones. loadLessons reads rows back by level, ordered by last lesson, and updateStatus
 * writes one item's state keyed by level name and first lesson.
 */
package com.hj.nej4.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hj.nej4.lesson.LessonItem;
import com.hj.nej4.lesson.LessonLevel;

import java.io.File;
import java.util.LinkedList;

/**
 * 课程DB
 * 
 */
public final class LessonDatabase extends SQLiteOpenHelper {

	private static String databaseName = AppConfig.dbFileName;// 数据库
	private static String tableName = "books";// tab名
	private static String levelColumn = "ce";// 字段：级别
	private static String urlColumn = "url";// 字段：路径
	private static String statColumn = "stat";// 字段：状态
	private static String frontColumn = "fro";// 字段：章节起始
	private static String orderColumn = "t";// 字段：章节排序
	public static int databaseVersion = AppConfig.dbVersion;// 数据库版本

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public LessonDatabase(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	/**
	 * 课程列表
	 * 
	 * @param database
	 * @return
	 */
	private LinkedList[] populateLessons(SQLiteDatabase database) {
		// Holds one list per row of sectionStarts, in LessonLevel order. The level loop is
		// 1-based, so level - 1 indexes both the arrays and LessonLevel.values().
		LinkedList[] lessons = new LinkedList[AppConfig.sectionStarts.length];
		String insertSql = "insert into " + tableName + " ( "// 写数据库
				+ levelColumn + " , " + statColumn + " , " + frontColumn + " , "
				+ orderColumn + " , " + urlColumn + " ) values(?,?,?,?,?) ";
		int status = 0;// 进行标识

		// Holds up to 24 paths, matching four levels of six units; counter advances only after a
		// folder was listed.
		String[] lessonPaths = new String[24];// 课程路径
		int counter = 0;

		for (int level = 1; level <= AppConfig.sectionStarts.length; level++) {
			lessons[level - 1] = new LinkedList();
			for (int lesson = 0; lesson < AppConfig.sectionStarts[level - 1].length; lesson++) {
				// The folder is checked only while NetworkStatus reports a connection, and offline
				// every unit gets status 0. A folder with 13 or more entries counts as downloaded
				// (1). A missing folder makes listFiles return null, and the exception falls back
				// to 0.
				if (NetworkStatus.isConnected()) {
					try {
						lessonPaths[counter] = AppConfig.resDir + "/"
								+ LessonLevel.values()[level - 1].toString() + "_"
								+ AppConfig.sectionStarts[level - 1][lesson] + "_"
								+ AppConfig.sectionEnds[level - 1][lesson];
						if (new File(lessonPaths[counter]).listFiles().length >= 13)
							status = 1;// 已下载
						else
							status = 0;
						counter++;
					} catch (Exception e) {// 默认未下载
						status = 0;
					}
				} else
					// 未连接
					status = 0;

				// Here the item itself carries state 0 while the row receives the computed status.
				// The URL is the level's serverUrls entry plus "/" + level + "_" + first + "_" +
				// last + ".hj".
				LessonItem item = new LessonItem(
						LessonLevel.values()[level - 1], 0,
						AppConfig.sectionStarts[level - 1][lesson],
						AppConfig.sectionEnds[level - 1][lesson],
						AppConfig.serverUrls[level - 1] + "/"
								+ LessonLevel.values()[level - 1].toString() + "_"
								+ AppConfig.sectionStarts[level - 1][lesson] + "_"
								+ AppConfig.sectionEnds[level - 1][lesson]
								+ ".hj");

				Cursor cur = database.query(tableName, null, null, null,
						null, null, null);

				// The table is queried again for each unit. A row is inserted unless the table
				// already holds more than 24 rows, in which case updateStatus writes the item's
				// state.
				if (cur.getCount() > 24) {
					this.updateStatus(item);
				} else
					database.execSQL(insertSql,
							new String[] { item.getLevel().toString(),
									String.valueOf(status),
									String.valueOf(item.getFirstLesson()),
									String.valueOf(item.getLastLesson()), item.path });

				// The item joins its level's list whether it was inserted or updated.
				lessons[level - 1].add(item);

				cur.close();
			}
		}

		return lessons;
	}

	/**
	 * 更新状态
	 * 
	 * @param item
	 */
	public final void updateStatus(LessonItem item) {
		// Matches by level name and first lesson, so every row of that unit takes the item's
		// state; with no match nothing changes.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableName + " set " + statColumn + " = ? where "
				+ levelColumn + " = ? and " + frontColumn + " =?";
		db.execSQL(
				sql,
				new String[] { String.valueOf(item.getState()),
						item.getLevel().name(),
						String.valueOf(item.getFirstLesson()) });
		db.close();
	}

	/**
	 * 从数据库初始化课程列表
	 * 
	 * @return
	 */
	public final LinkedList[] loadLessons() {
		
		LinkedList[] lessons = new LinkedList[AppConfig.sectionStarts.length];

		SQLiteDatabase database = getWritableDatabase();
		String[] columns = new String[] { statColumn, frontColumn, orderColumn,
				urlColumn };

		for (int level = 1; level <= AppConfig.sectionStarts.length; level++) {
			
			lessons[level - 1] = new LinkedList();
			// Selects one level's rows by its enum string and sorts them by orderColumn. Each item
			// is built with its first lesson from frontColumn and its last from orderColumn.
			Cursor cursor = database.query(tableName, columns, levelColumn
					+ " = ?", new String[] { LessonLevel.values()[level - 1]
					.toString() }, null, null, orderColumn, null);

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int statIndex = cursor.getColumnIndex(statColumn);
				int frontIndex = cursor.getColumnIndex(frontColumn);
				int orderIndex = cursor.getColumnIndex(orderColumn);
				int urlIndex = cursor.getColumnIndex(urlColumn);
				LessonLevel lessonLevel = LessonLevel.values()[level - 1];
				LessonItem item = new LessonItem(lessonLevel,
						cursor.getInt(statIndex), cursor.getInt(frontIndex),
						cursor.getInt(orderIndex), cursor.getString(urlIndex));
				lessons[level - 1].add(item);
			}
			cursor.close();
		}
		database.close();

		return lessons;
	}

	/**
	 * 重新加载课程
	 * 
	 * @return
	 */
	public final LinkedList[] reloadLessons() {
		// Works like populateLessons, but uses this helper's own database, items carry the
		// computed status, and rows are updated once the table holds 24 or more.
		LinkedList[] lessons = new LinkedList[AppConfig.sectionStarts.length];
		String sql = "insert into "
				+ tableName
				+ " ( "
				+ levelColumn
				+ " , "
				+ statColumn
				+ " , "
				+ frontColumn
				+ " , "
				+ orderColumn
				+ " , "
				+ urlColumn
				+ " ) values(?,?,?,?,?) ";

		int status = 0;

		SQLiteDatabase db = getWritableDatabase();
		int counter = 0;
		String[] bookslist = new String[24];
		for (int levelNum = 1; levelNum <= AppConfig.sectionStarts.length; levelNum++) {

			lessons[levelNum - 1] = new LinkedList();

			for (int lessonNum = 0; lessonNum < AppConfig.sectionStarts[levelNum - 1].length; lessonNum++) {
				if (NetworkStatus.isConnected()) {
					try {
						bookslist[counter] = AppConfig.resDir + "/"
								+ LessonLevel.values()[levelNum - 1].toString() + "_"
								+ AppConfig.sectionStarts[levelNum - 1][lessonNum] + "_"
								+ AppConfig.sectionEnds[levelNum - 1][lessonNum];
						if (new File(bookslist[counter]).listFiles().length >= 13)
							status = 1;
						else
							status = 0;
						counter++;
					} catch (Exception e) {// 默认未下载
						status = 0;
					}
				} else
					status = 0;

				LessonItem item = new LessonItem(
						LessonLevel.values()[levelNum - 1], status,
						AppConfig.sectionStarts[levelNum - 1][lessonNum],
						AppConfig.sectionEnds[levelNum - 1][lessonNum],
						AppConfig.serverUrls[levelNum - 1]
								+ "/"
								+ LessonLevel.values()[levelNum - 1].toString()
								+ "_"
								+ AppConfig.sectionStarts[levelNum - 1][lessonNum]
								+ "_"
								+ AppConfig.sectionEnds[levelNum - 1][lessonNum]
								+ ".hj");

				db = getWritableDatabase();

				Cursor cur = db.query(tableName, null, null, null, null, null,
						null);

				// A table that already holds its 24 units gets its rows updated, not inserted again.
				if (cur.getCount() >= 24) {
					this.updateStatus(item);
				} else
					db.execSQL(
							sql,
							new String[] { item.getLevel().toString(),
									String.valueOf(status),
									String.valueOf(item.getFirstLesson()),
									String.valueOf(item.getLastLesson()), item.path });

				// The item joins its level's list on both the insert and the update path.
				lessons[levelNum - 1].add(item);

				cur.close();
			}
		}
		db.close();
		return lessons;
	}

	/**
	 * 创建DB
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Column order matches the insert statements; level and url are not null, and the three
		// integer columns may be null.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ tableName
				+ " ("
				+ levelColumn
				+ " text not null , "
				+ statColumn
				+ " integer ,"
				+ frontColumn
				+ " integer, "
				+ orderColumn
				+ " integer,"
				+ urlColumn + " text not null );";

		Logger.log("BookDB-onCreate");

		try {
			// An SQLException here is swallowed, so a failed create leaves no table and no error.
			db.execSQL(sql);
		} catch (SQLException sqlexcept) {
		}
	}

	/**
	 * 升级处理
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		Logger.log("onUpgrade");
		// Stored states are not carried over: the rows are rebuilt from AppConfig's tables and
		// each folder's file count, and any SQLException ends the upgrade silently.
		String sql = "DELETE FROM " + tableName + ";";
		// 清空books表后重新创建并写入课程
		try {
			db.execSQL(sql);
			onCreate(db);
			populateLessons(db);
		} catch (SQLException sqlexcept) {
		}
	}
}
