/*
 * Keeps one row per user and platform in the thirdparty SQLite table, holding each platform's
 * access token, its save time and lifetime, binding and use flags, and account details. A single
 * shared instance, built by getInstance from the first context given, serves every call. Each
 * method builds its own DBHelper, opens the database, runs its queries or updates and closes
 * everything in a finally block, so no connection or cursor outlives a call. The update methods
 * only change rows matched by user_id and id, so those rows must first be created through
 * insertBasic or insertBasicToDB. The read methods map rows onto ThirdPartyShowObject or
 * ThirdPartySendObject lists, and getSendPartyList also demotes expired entries in the table while
 * reading them.
 */
package com.welnetro.androidbaike.thirdparty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * @description 第三方微博实体管理类
 *
 */
public class ThirdPartyDBManager {
/**
 * Lazily created single instance; it stays null until the first getInstance call.
 */
private static ThirdPartyDBManager DBManager=null;
	
	/**
	 * Context from the first getInstance call, reused to build a new DBHelper in every method.
	 */
	private Context context;

	private ThirdPartyDBManager(Context context) {
		this.context=context;
	}

	/**
	 * Returns the shared manager, creating it once under a class lock; the second null check
	 * inside the lock stops two threads that both saw null from each building an instance.
	 * Contexts passed after the first call are ignored.
	 */
	public static ThirdPartyDBManager getInstance(Context context){
		if(DBManager==null){
			synchronized (ThirdPartyDBManager.class) {
				if(DBManager==null){
					DBManager=new ThirdPartyDBManager(context);
				}
			}
			
		}
		
		return DBManager;
	}

	/** 将全部的list信息数组返回 */
	public List<ThirdPartyShowObject> getInforDBList(String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		List<ThirdPartyShowObject> DBlist = new ArrayList<ThirdPartyShowObject>();
		SQLiteDatabase db = helper_third_Party.getReadableDatabase();
		Cursor cursor = null ;
		try {
			
			// The column order here fixes the cursor indexes read below, so any change to this
			// select list must be mirrored in the getInt, getLong and getString calls.
			String sql = "select " + "id" + ","
					+ "name" + "," + "access_token" + ","
					+ "access_token_time" + "," + "access_token_life" + ","
					+ "binding_state"+","+"be_used"+","+"uid"+","+"username"+","+"userurl"+" from thirdparty where "+"user_id"+"=? order by "+"id"+" asc";
			cursor=db.rawQuery(sql, new String[]{String.valueOf(user_id)});
			while(cursor.moveToNext())
			{
				ThirdPartyShowObject result=new ThirdPartyShowObject();
				// user_id is not selected, so the caller's value is copied onto each object.
				result.setUser_id(user_id);
				result.setId(cursor.getInt(0));
				result.setName(cursor.getString(1));
				result.setAccess_token(cursor.getString(2));
				result.setAccess_token_time(cursor.getLong(3));
				result.setAccess_token_life(cursor.getLong(4));
				result.setBinding_state(cursor.getInt(5));
				result.setBe_used(cursor.getInt(6));
				result.setUid(cursor.getString(7));
				result.setUsername(cursor.getString(8));
				result.setUserurl(cursor.getString(9));
				
				DBlist.add(result);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			//释放资源
			db.close();
		}
		
		return DBlist;
	}

	
	

	/** 获取已绑定项的分享数据列表 */
	public List<ThirdPartySendObject> getSendDBList(String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		List<ThirdPartySendObject> DBlist = new ArrayList<ThirdPartySendObject>();
		SQLiteDatabase db = helper_third_Party.getReadableDatabase();
		Cursor cursor = null ;
		try {
			
			// Only rows with binding_state 1 are returned; unlike getInforDBList, lifetime comes
			// before save time here (indexes 3 and 4), and userurl is not selected.
			String sql = "select " + "id" + "," + "name" + ","
					+ "access_token" + "," + "access_token_life" + ","
					+ "access_token_time" + "," + "username" + ","
					+ "binding_state" + "," + "be_used" + ","+ "uid"+" from thirdparty where "+"user_id"+"=? and "+"binding_state"+"='1' order by "+"id"+" asc";
			cursor=db.rawQuery(sql, new String[]{String.valueOf(user_id)});
			while(cursor.moveToNext())
			{
				ThirdPartySendObject result=new ThirdPartySendObject();
				
				result.setId(cursor.getInt(0));
				result.setName(cursor.getString(1));
				result.setAccess_token(cursor.getString(2));
				result.setAccess_token_life(cursor.getLong(3));
				result.setAccess_token_time(cursor.getLong(4));
				result.setUsername(cursor.getString(5));
				result.setBinding_state(cursor.getInt(6));
				result.setBe_used(cursor.getInt(7));
				result.setUid(cursor.getString(8));
				
				
				DBlist.add(result);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			//释放资源
			db.close();
		}
		
		return DBlist;
	}

	/** 更新数据库中 登陆后的 可用于第三方登录的数据信息更新 */
	public void updateLoginDBItem(ThirdPartyLoginObject result, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		try {
			// Marks the row bound (binding_state 1) and replaces token, lifetime, save time and
			// uid, leaving be_used, username and userurl as they were.
			String sql = "update thirdparty set " + "access_token"
					+ "=?, " + "access_token_life" + "=?, "
					+ "access_token_time" + "=?, " + "binding_state"
					+ "='1', " + "uid" + "=? where " + "user_id" + "=? and "
					+ "id" + "=?";

			// String.valueOf turns every argument into text, so a null token or uid is bound as
			// the four letters null and the numbers are bound as decimal text.
			db.execSQL(sql, new Object[] { String.valueOf(result.getAccess_token()),
					String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()),
					String.valueOf(result.getUid()), String.valueOf(user_id),
					String.valueOf(result.getId()) });
		} finally {
			db.close();
		}
	}

	/** 更新QQ 认证信息 */
	public void updateQQDBItem(ThirdPartyLoginObject result, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();

		try {
			// Same write as updateLoginDBItem except that binding_state becomes 0, so the row
			// keeps its token but getSendDBList and getSendPartyList do not list it.
			String sql = "update thirdparty set " + "access_token"
					+ "=?, " + "access_token_life" + "=?, "
					+ "access_token_time" + "=?, " + "binding_state"
					+ "='0', " + "uid" + "=? where " + "user_id" + "=? and "
					+ "id" + "=?";
			db.execSQL(sql, new Object[] { String.valueOf(result.getAccess_token()),
					String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()),
					String.valueOf(result.getUid()), String.valueOf(user_id),
					String.valueOf(result.getId()) });
		} finally {

			db.close();
		}
	}

	/** 更新解除数据库中认证数据 , 解除后将使用状态置1 */
	public void updateUnBindingDBItem(int id, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		
		try {
			// Clears token, lifetime, save time, username and userurl to empty text, sets
			// binding_state 0 and be_used 1, and leaves uid untouched; with the token empty,
			// isHaveData then returns false for this row.
			String sql = "update thirdparty set " + "access_token"
					+ "=" + "''" + ", " + "access_token_life" + "=" + "''"
					+ ", " + "access_token_time" + "=" + "''" + ", "
					+ "binding_state" + "=" + "'0'" + ", " + "be_used" + "="
					+ "'1'" + ", " + "username" + "=" + "''" + ", "
					+ "userurl" + "=" + "''" + " where " + "user_id" + "=? and "
					+ "id" + "=?";
			db.execSQL(sql, new Object[] { String.valueOf(user_id), String.valueOf(id) });
		} finally {
			
			db.close();
		}
	}

	/** 更新数据库中认证数据 */
	public void updateBindingDBItem(ThirdPartyBindingObject result,
			String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		
		try {
			// Full bind: stores the token data plus username, userurl and uid and sets both
			// binding_state and be_used to 1, which makes the row eligible for getSendPartyList.
			String sql = "update thirdparty set " + "access_token"
					+ "=?, " + "access_token_life" + "=?, "
					+ "access_token_time" + "=?, "
					+ "binding_state" + "='1', " + "be_used"
					+ "='1', " + "username" + "=?, " + "userurl" + "=?, "
					+ "uid" + "=? where " + "user_id"
					+ "=? and " + "id" + "=?";
			db.execSQL(sql, new Object[] { String.valueOf(result.getAccess_token()),
					String.valueOf(result.getAccess_token_life()),
					String.valueOf(result.getAccess_token_time()),
					String.valueOf(result.getUsername()),
					String.valueOf(result.getUserurl()),
					String.valueOf(result.getUid()), String.valueOf(user_id),
					String.valueOf(result.getId()) });
		} finally {
			
			db.close();
		}

	}

	/** 更新分享项中 使用状态 */
	public boolean updateBe_UsedState(int id, int be_usedState,
			String user_id) {
		L.d("测试","更新启用状态");
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		try {
			
			String sql = "update thirdparty set " + "be_used" + "=?"
					+ " where " + "user_id" + "=? and " + "id" + "=?";
			db.execSQL(sql, new Object[] { String.valueOf(be_usedState),
					String.valueOf(user_id), String.valueOf(id) });
		} finally {
			db.close();
		}
		// The result is true whenever execSQL returned; a failing update surfaces as an exception
		// instead.
		return true;
	}

	/** 更新绑定与使用状态 */
	public void updateBindingStateAndBe_UsedState(int id, int bindingState,
			int be_usedState, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		
		try {
			// Both flags come from the caller, so the caller picks the pairing, for example
			// binding_state 0 with be_used 2 as getSendPartyList writes for expired rows.
			String sql = "update thirdparty set " + "binding_state"
					+ "=?, " + "be_used" + "=? where " + "user_id"
					+ "=? and " + "id" + "=?";
			db.execSQL(sql, new Object[] { String.valueOf(bindingState),
					String.valueOf(be_usedState), String.valueOf(user_id),
					String.valueOf(id) });
		} finally {
			
			db.close();
		}
	}

	/** 在创建数据库时建数据项 */
	public boolean insertBasicToDB(ThirdBasicInsertObject result,
			String user_id) {

		SQLiteOpenHelper helper_Third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_Third_Party.getWritableDatabase();
		Cursor cursor=null;
		try {
			// Existence check keyed on user_id and id: a repeated call for the same pair returns
			// false and inserts nothing, which lets insertBasic run again without adding duplicate
			// rows.
			String sql = "select * from thirdparty where "
					+ "user_id" + "=? and " + "id" + "=?";
			cursor = db.rawQuery(sql,
					new String[] { String.valueOf(user_id), String.valueOf(result.getId()) });
			if (cursor.getCount() != 0) {
				
				// Returning from inside try still runs the finally block, so cursor and database
				// are closed on this path too.
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("user_id", user_id);
			values.put("id", result.getId());
			values.put("name", result.getName());
			values.put("be_used", result.getBe_used());
			values.put("binding_state", result.getBinding_state());

			// Only these five columns are set; token, times, uid, username and userurl are left to
			// the table's defaults until a bind or login update fills them.
			db.insert("thirdparty", null, values);

			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}

	}

	/** 初始化5个数据项 */
	public void insertBasic(String user_id) {
		// 建新浪项
		insertBasicToDB(new ThirdBasicInsertObject(0, "新浪微博", 0, 0), user_id);
		// 建QQ项
		insertBasicToDB(new ThirdBasicInsertObject(1, "QQ", 0, 0), user_id);
		// Platform ids 0 to 4 are fixed here and every other method addresses a platform by this
		// id; ThreePartyLoginThread, for instance, sends id 1 to updateQQDBItem.
		insertBasicToDB(new ThirdBasicInsertObject(2, "人人开放社区", 0, 0), user_id);
		insertBasicToDB(new ThirdBasicInsertObject(3, "腾讯微博", 0, 0), user_id);
		insertBasicToDB(new ThirdBasicInsertObject(4, "网易微博", 0, 0), user_id);
	}

	/** 获取数据库内该用户存储数据条数 */
	public int getDBSize(String user_id) {
		int count=0;
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		Cursor cursor=null;
		try {
			String sql = "select * from thirdparty where "
					+ "user_id" + "=?";
			cursor = db.rawQuery(sql,
					new String[] { String.valueOf(user_id) });
			// Counts every row for the user; once insertBasic has run this is at least five.
			count = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		return count;
	}

	/** 判断数据库中该项是否存在过信息,即 access_token不为空 */
	public boolean isHaveData(int id, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		Cursor cursor=null;
		try {
			String sql = "select " + "access_token" + " from thirdparty where "
					+ "user_id" + "=? and " + "id" + "=?";
			//游标处理
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			
			// Only the first matching row is checked; no row, a null token or an empty token all
			// give false.
			if(cursor.moveToNext()){
				if (!TextUtils.isEmpty(cursor.getString(0))) {
					return true;
				}
			}	
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		return false;
	}

	/** 判断数据项对应 授权信息是否过期 */
	public boolean isPastDue(int id, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		Cursor cursor =null;
		try {
			String sql = "select " + "access_token_life" + ","
					+ "access_token_time" + " from thirdparty where "
					+ "user_id" + "=? and " + "id" + "=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			while (cursor.moveToNext()) {
				long life = cursor.getLong(0); // 有效时长 单位为秒 s
				long time = cursor.getLong(1); // 授权信息保存时的系统时间 单位为毫秒ms
				// Example: a life of 7200 with a save time three hours back gives elapsedSeconds
				// 10800, which exceeds 7200, so the token has expired; exactly 7200 elapsed
				// seconds, including truncated fractions, still counts as valid.
				long elapsedSeconds = (System.currentTimeMillis() - time) / 1000; // 已经过的 秒数
				if (elapsedSeconds > life) {
					return true;
				} else {
					return false;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		// Reached only when no row matches, so a missing row counts as not expired.
		return false;
	}

	/**
	 * 判断是否需要执行 授权及获取用户信息操作
	 */
	public boolean isShouldShouquanAndGetUserInfor(int id, String user_id) {
		// Short-circuit: isPastDue, which opens its own connection, runs only when a token exists;
		// the result is true when there is no token or the token has expired.
		if (!isHaveData(id, user_id) || isPastDue(id, user_id)) {

			return true;
		}
		return false;
	}

	/** 根据id 返回 对应项的 uid */
	public String getUid(int id, String user_id) {
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		Cursor cursor =null;
		try {
			String sql = "select " + "uid" + " from thirdparty where "
					+ "user_id" + "=? and " + "id" + "=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			while (cursor.moveToNext()) {
				// Returns the first match's uid; with no match the loop is skipped and null is
				// returned once finally has closed the resources.
				return cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		return null;
	}

	/** 获取可用且分享所用的列表 */
	public List<ThirdPartySendObject> getSendPartyList(String user_id) {
		SQLiteOpenHelper helper_Third_Party = new DBHelper(context);
		List<ThirdPartySendObject> DBlist = new ArrayList<ThirdPartySendObject>();
		SQLiteDatabase db = helper_Third_Party.getReadableDatabase();
		Cursor cursor=null;
		try {
			// Rows must be both bound and in use, binding_state 1 and be_used 1.
			String sql = "select " + "id" + ","
					+ "name" + "," + "access_token"
					+ "," + "access_token_life" + ","
					+ "access_token_time" + ","
					+ "username" + ","
					+ "binding_state" + ","
					+ "be_used" + "," + "uid" + " from thirdparty where "
					+ "user_id" + "=? and "
					+ "binding_state" + "='1'" + " and "
					+ "be_used" + "='1'" + " order by "
					+ "id" + " asc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			DebugLog.out("搜索结果=="+cursor.getCount());
			while (cursor.moveToNext()) {
				ThirdPartySendObject result = new ThirdPartySendObject();
				result.setId(cursor.getInt(0));
				result.setName(cursor.getString(1));
				result.setAccess_token(cursor.getString(2));
				result.setAccess_token_life(cursor.getLong(3));
				result.setAccess_token_time(cursor.getLong(4));
				result.setUsername(cursor.getString(5));
				result.setBinding_state(cursor.getInt(6));
				result.setBe_used(cursor.getInt(7));
				result.setUid(cursor.getString(8));
				
				

				DBlist.add(result);
			}
			
			DebugLog.out("个数=="+DBlist.size());
			// Expired entries are dropped through the iterator, since removing from DBlist
			// directly while iterating it would throw ConcurrentModificationException.
			Iterator<ThirdPartySendObject> iterator = DBlist.iterator();
			while (iterator.hasNext()) {
				ThirdPartySendObject thirdPartySendObject = iterator.next();
				
				long life=thirdPartySendObject.getAccess_token_life();
				long time=thirdPartySendObject.getAccess_token_time();
				
				boolean isPastDue=false;
				// Same test as isPastDue: with a life of 3600 and a save time two hours back,
				// elapsed is 7200, which exceeds 3600, so the entry is removed.
				long elapsedSeconds=(System.currentTimeMillis()-time)/1000;  //已经过的 秒数
				if (elapsedSeconds>life){
					isPastDue=true;
				}
				
				DebugLog.out("过期状态==="+isPastDue);
				if (isPastDue) {
					//在使用列表中移除过期
					iterator.remove();
					// The expired row is also written back as be_used 2 and binding_state 0, so
					// later reads, getSendDBList included, skip it; this runs on the connection
					// still open from the query above.
					String sql_update="update thirdparty set "
							+ "be_used" + "='2', " + "binding_state"+"='0'"
							+ " where " + "user_id" + "=? and " + "id" + "=?";
					db.execSQL(sql_update, new Object[] { String.valueOf(user_id),
							String.valueOf(thirdPartySendObject.getId()) });
				}
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		DebugLog.out("最终个数=="+DBlist.size());
		return DBlist;
	}

	/**
	 * 获取使用状态为1的项的个数
	 */
	public int getBe_Used_Count(String user_id) {
		int result = 0;
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		Cursor cursor=null;

		try {
			// Counts rows with be_used 1 regardless of binding_state.
			String sql = "select " + "be_used" + " from thirdparty where "
					+ "user_id" + "=? and " + "be_used" + "='1'";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
			result = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		return result;

	}

	/** 获取对应项的使用状态值 */
	public int getBe_Used(String user_id,int id) {
		int result = 0;
		SQLiteOpenHelper helper_third_Party = new DBHelper(context);
		SQLiteDatabase db = helper_third_Party.getWritableDatabase();
		Cursor cursor=null;
		try {
			String sql = "select " + "be_used" + " from thirdparty where "
					+ "user_id" + "=? and " + "id" + "=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id), String.valueOf(id) });
			// If several rows matched, the last one's value wins; with none, 0 is returned.
			while (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			db.close();
		}
		return result;

	}
}
