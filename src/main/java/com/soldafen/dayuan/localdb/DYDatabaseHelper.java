/*
 * Builds and seeds the app's local SQLite database through Android's SQLiteOpenHelper, which opens
 * the file named in DYDBConfigInfo and calls onCreate on first open or onUpgrade when the stored
 * version is lower than SC_DATABASE_VERSION. onCreate creates thirteen tables and then inserts
 * fixed rows: one system-config row, three general-info versions, a shop-type tree, five
 * yellow-page types and four goods types. onUpgrade does no column migration: it drops the same
 * thirteen tables and reruns the create-and-seed steps, so every local row, messages and friends
 * included, is replaced by the initial data. The public constants give callers short aliases for
 * table and column names.
 */
package com.soldafen.dayuan.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DYDatabaseHelper extends SQLiteOpenHelper {

	//DYLocalDBHandler 使用的表名（取自DYDBConfigInfo）
	public static final String PRIVATEMESSAGE_TABLE			= DYDBConfigInfo.TABLE_PRIVATE_MSGS;
	public static final String PRIVATEUNREADMSG_TABLE		= DYDBConfigInfo.TABLE_PRIVATE_UNREAD_MSG;
	public static final String FRIEND_TABLE					= DYDBConfigInfo.TABLE_FRIENDS;
	public static final String FRIENDSTATE_TABLE			= DYDBConfigInfo.TABLE_FRIENDLIST_STATE;
	public static final String COMMUINFOVER_TABLE			= DYDBConfigInfo.TABLE_COMMUINFO_VERSIONS;
	public static final String GENERALINFOVER_TABLE			= DYDBConfigInfo.TABLE_GENERALINFO_VERSIONS;
	public static final String SYSCONFIG_TABLE				= DYDBConfigInfo.TABLE_SYS_CONFIG;
	public static final String PREVIEWINFOSHOW_TABLE		= DYDBConfigInfo.TABLE_PREVIEW_INFO_SHOW;
	public static final String TIPINFOSHOW_TABlE			= DYDBConfigInfo.TABLE_TIP_INFO_SHOW;
	public static final String SHOPTYPE_TABLE				= DYDBConfigInfo.TABLE_SHOP_TYPE;
	public static final String YELLOWPAGETYPE_TABLE			= DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE;
	public static final String USEDMARKET_GOODSTYPE_TABLE	= DYDBConfigInfo.TABLE_GOODS_TYPE;
	
	//DYLocalDBHandler 使用的字段名（取自DYDBConfigInfo）
	public static final String KEY_MSGID			= DYDBConfigInfo.FIELD_PRIVATEMSGS_MSG_ID;
	/**
	 * Taken from the private-message constants; since the unread table uses identical strings,
	 * KEY_FROMUSERID through KEY_TOUSERHEAD serve both tables.
	 */
	public static final String KEY_FROMUSERID		= DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_ID;
	public static final String KEY_FROMUSERALIAS	= DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_ALIAS;
	public static final String KEY_FROMUSERGENDER	= DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_GENDER;
	public static final String KEY_FROMUSERHEAD		= DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_HEAD;
	public static final String KEY_TOUSERID			= DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_ID;
	public static final String KEY_TOUSERALIAS		= DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_ALIAS;
	public static final String KEY_TOUSERGENDER		= DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_GENDER;
	public static final String KEY_TOUSERHEAD		= DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_HEAD;
	public static final String KEY_MSGCONTENT		= DYDBConfigInfo.FIELD_PRIVATEMSGS_CONTENT;
	public static final String KEY_SENDDATE			= DYDBConfigInfo.FIELD_PRIVATEMSGS_SENDDATE;
	public static final String KEY_MSGURI			= DYDBConfigInfo.FIELD_PRIVATEMSGS_URI;
	public static final String KEY_UNREADCOUNT		= DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_UNREADCOUNT;
	public static final String KEY_UPDATEDT			= DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_UPDATETIME;
	public static final String KEY_OWNERID			= DYDBConfigInfo.FIELD_FRIENDS_OWNERID;
	public static final String KEY_FRIENDID			= DYDBConfigInfo.FIELD_FRIENDS_FRIENDID;
	public static final String KEY_FRIENDALIAS		= DYDBConfigInfo.FIELD_FRIENDS_FRIENDALIAS;
	public static final String KEY_FRIENDGENDER		= DYDBConfigInfo.FIELD_FRIENDS_FRIENDGENDER;
	public static final String KEY_FRIENDHEADADDR	= DYDBConfigInfo.FIELD_FRIENDS_FRIENDHEADADDR;
	public static final String KEY_FRIENDROOM		= DYDBConfigInfo.FIELD_FRIENDS_FRIENDROOM;
	public static final String KEY_FRIENDTYPE		= DYDBConfigInfo.FIELD_FRIENDS_FRIENDTYPE;
	public static final String KEY_FRIENDADDDATE	= DYDBConfigInfo.FIELD_FRIENDS_ADDDATE;
	/**
	 * These name the friend-state table's columns: user_id as its primary key and last_time as
	 * text.
	 */
	public static final String KEY_USERID			= DYDBConfigInfo.FIELD_FRIENDTIMESTAMP_USERID;
	public static final String KEY_LASTTIME			= DYDBConfigInfo.FIELD_FRIENDTIMESTAMP_LASTTIME;
	/**
	 * commu_id is also the string of FIELD_COMMUINFO_ID, so KEY_COMMUID names the id column of
	 * both the community table and its version table.
	 */
	public static final String KEY_COMMUID			= DYDBConfigInfo.FIELD_COMMUINFOVERSION_COMMUID;
	public static final String KEY_VERTYPE			= DYDBConfigInfo.FIELD_COMMUINFOVERSION_VERTYPE;
	/**
	 * KEY_VERVAL is version_val from the community version table; the general-info table's value
	 * column is ver_val and its type column is info_type, which are different strings and have no
	 * alias here.
	 */
	public static final String KEY_VERVAL			= DYDBConfigInfo.FIELD_COMMUINFOVERSION_VERVAL;
	public static final String KEY_SETTINGVALUE		= DYDBConfigInfo.FIELD_SYSCONFIG_SETTING_VALUE;
	public static final String KEY_VERID			= DYDBConfigInfo.FIELD_PREVIEWSHOW_VERID;
	public static final String KEY_ISSHOWED			= DYDBConfigInfo.FIELD_PREVIEWSHOW_ISSHOWED;
	//type_id/type_name/type_index 在提示、商铺、黄页、二手货物类型表中同名
	public static final String KEY_TYPEID			= DYDBConfigInfo.FIELD_SHOPTPE_TYPEID;
	public static final String KEY_TYPENAME			= DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME;
	public static final String KEY_TYPEINDEX		= DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX;
	public static final String KEY_PARENTID			= DYDBConfigInfo.FIELD_SHOPTPE_PARENTID;

	/**
	 * Package-private, so only classes in this package can construct it; passing null selects the
	 * default cursor factory, and the file is not opened until getReadableDatabase or
	 * getWritableDatabase is first called.
	 */
	DYDatabaseHelper(Context context) {
		super(context, DYDBConfigInfo.SC_DATABASE_NAME, null, DYDBConfigInfo.SC_DATABASE_VERSION);
	}
	
	/**
	 * onCreate reaches the two-argument version through here with bIsUpdate false; onUpgrade calls
	 * it directly with true.
	 */
	private void CreateTables(SQLiteDatabase db)
	{
		CreateTables(db, false);
	}

	/**
	 * Runs one plain CREATE TABLE per table without IF NOT EXISTS, so execSQL throws SQLException
	 * if any table already exists; onUpgrade drops all of them first for that reason. A table
	 * added here also needs a matching DROP in onUpgrade, or the version bump after the one that
	 * adds it fails on the existing table.
	 */
	private void CreateTables(SQLiteDatabase db, boolean bIsUpdate) {
		
		String strSql;
		//小区信息版本表
		strSql = "create table " + DYDBConfigInfo.TABLE_COMMUINFO_VERSIONS + " ("
				+ DYDBConfigInfo.FIELD_COMMUINFOVERSION_COMMUID +" integer not null, "
				+ DYDBConfigInfo.FIELD_COMMUINFOVERSION_VERTYPE +" integer not null, "
				+ DYDBConfigInfo.FIELD_COMMUINFOVERSION_VERVAL +" integer default 0 not null"
				+ ");";
		// No key on this table, so duplicate community version rows are not rejected by SQLite.
		db.execSQL(strSql);
		
		//一般信息版本表
		strSql = "create table " + DYDBConfigInfo.TABLE_GENERALINFO_VERSIONS + " ("
				+DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERTYPE +" integer not null primary key, "
				+DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERVAL +" integer default 0 not null"
				+ ");";
		// info_type is the primary key, so inserting an existing type fails; the seed below relies
		// on the table being freshly created.
		db.execSQL(strSql);
		
		//私信信息表
		strSql = "create table " + DYDBConfigInfo.TABLE_PRIVATE_MSGS + " ("
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_MSG_ID + " text not null, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_ID +" integer not null, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_ALIAS +" text, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_GENDER + " integer, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_FROMUSER_HEAD + " text not null, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_ID + " integer not null, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_ALIAS +" text, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_GENDER + " integer, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_TOUSER_HEAD + " text, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_CONTENT + " text not null, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_SENDDATE + " integer not null, "
				+ DYDBConfigInfo.FIELD_PRIVATEMSGS_URI + " text"
				+ ");";
		// msg_id is text and not unique, and the sender's head is required while the receiver's
		// head is optional, so an insert missing from_user_head fails.
		db.execSQL(strSql);
		
		//私信未读信息表
		strSql = "create table " + DYDBConfigInfo.TABLE_PRIVATE_UNREAD_MSG + " ("
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_TOUSER_ID + " integer not null, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_TOUSER_ALIAS + " text not null, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_TOUSER_GENDER + " integer not null, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_TOUSER_HEAD + " text not null, "
				
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_FROMUSER_ID + " integer not null, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_FROMUSER_ALIAS + " text not null, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_FROMUSER_GENDER + " integer not null, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_FROMUSER_HEAD + " text not null, "
				
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_UNREADCOUNT + " integer, "
				+ DYDBConfigInfo.FIELD_UNREADPRIVATEMSGS_UPDATETIME + " integer"
				+ ");";
		// Both the receiver and sender columns are all not null here, stricter than in the message
		// table above, so an insert must carry alias, gender and head for both users.
		db.execSQL(strSql);
		
		//小区信息
		strSql = "create table " + DYDBConfigInfo.TABLE_COMMU_INFO + " ("
				+ DYDBConfigInfo.FIELD_COMMUINFO_ID +" integer not null, "
				+ DYDBConfigInfo.FIELD_COMMUINFO_NAME +" text not null, "
				+ DYDBConfigInfo.FIELD_COMMUINFO_LAT +" text null, "
				+ DYDBConfigInfo.FIELD_COMMUINFO_LNG +" text null, "
				+ DYDBConfigInfo.FIELD_COMMUINFO_TEL +" text null"
				+ ");";
		// Created after the message tables but dropped first in onUpgrade; with no foreign keys
		// anywhere, the order of creates and drops has no effect.
		db.execSQL(strSql);
		
		//应用程序系统配置
		strSql = "create table " + DYDBConfigInfo.TABLE_SYS_CONFIG + " ("
				+ DYDBConfigInfo.FIELD_SYSCONFIG_SETTING_VALUE +" integer not null"
				+ ");";
		// A single keyless integer column; InitSysConfigData writes the one row, and the schema
		// would accept a second.
		db.execSQL(strSql);
		
		//朋友
		strSql = "create table " + DYDBConfigInfo.TABLE_FRIENDS + " ("
				+ DYDBConfigInfo.FIELD_FRIENDS_OWNERID +" integer not null, "
				+ DYDBConfigInfo.FIELD_FRIENDS_FRIENDID + " integer not null, "
				+ DYDBConfigInfo.FIELD_FRIENDS_FRIENDALIAS + " text, "
				+ DYDBConfigInfo.FIELD_FRIENDS_FRIENDGENDER + " integer, "
				+ DYDBConfigInfo.FIELD_FRIENDS_FRIENDHEADADDR + " text, "
				+ DYDBConfigInfo.FIELD_FRIENDS_FRIENDROOM + " text, "
				+ DYDBConfigInfo.FIELD_FRIENDS_FRIENDTYPE + " integer, "
				+ DYDBConfigInfo.FIELD_FRIENDS_ADDDATE + " integer not null"
				+ ");";
		db.execSQL(strSql);
		
		//朋友状态表
		strSql = "create table " + DYDBConfigInfo.TABLE_FRIENDLIST_STATE + " ("
				+ DYDBConfigInfo.FIELD_FRIENDTIMESTAMP_USERID + " integer primary key, "
				+ DYDBConfigInfo.FIELD_FRIENDTIMESTAMP_LASTTIME + " text not null"
				+ ");";
		// An integer primary key is an alias of SQLite's rowid, so an explicit user_id becomes the
		// row's id and a repeated id is rejected.
		db.execSQL(strSql);
		
		//预览信息显示表
		strSql = "create table " + DYDBConfigInfo.TABLE_PREVIEW_INFO_SHOW + " ("
				+ DYDBConfigInfo.FIELD_PREVIEWSHOW_VERID + " integer primary key, "
				+ DYDBConfigInfo.FIELD_PREVIEWSHOW_ISSHOWED + " integer not null"
				+ ");";
		db.execSQL(strSql);
		
		//提示信息显示表
		strSql = "create table " + DYDBConfigInfo.TABLE_TIP_INFO_SHOW + " ("
				+ DYDBConfigInfo.FIELD_TIPINFOSHOW_TYPEID + " integer primary key"
				+ ");";
		// The table has only its key column, so the presence of a type_id row is the whole record.
		db.execSQL(strSql);
		
		//雅邻商铺类型
		strSql = "create table " + DYDBConfigInfo.TABLE_SHOP_TYPE + " ("
				+ DYDBConfigInfo.FIELD_SHOPTPE_TYPEID + " integer primary key, "
				+ DYDBConfigInfo.FIELD_SHOPTPE_PARENTID + " integer, "
				+ DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME + " text, "
				+ DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX + " integer default 0 not null" 
				+ ");";
		// type_index defaults to 0 and parent_id may be NULL, which lets the tree's root rows omit
		// it.
		db.execSQL(strSql);
		
		//黄页类型
		strSql = "create table " + DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE + " ("
				+ DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEID + " integer primary key, "
				+ DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPENAME + " text, "
				+ DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEINDEX + " integer default 0 not null" 
				+ ");";
		// The yellow-page and goods-type tables share this id, name and index layout but have no
		// parent column.
		db.execSQL(strSql);
		
		//二手市场商品类型
		strSql = "create table " + DYDBConfigInfo.TABLE_GOODS_TYPE + " ("
				+ DYDBConfigInfo.FIELD_GOODSTYPE_TYPEID + " integer primary key, "
				+ DYDBConfigInfo.FIELD_GOODSTYPE_TYPENAME + " text, "
				+ DYDBConfigInfo.FIELD_GOODSTYPE_TYPEINDEX + " integer default 0 not null" 
				+ ");";
		db.execSQL(strSql);
	}

	/**
	 * Used by onCreate; the boolean overload below runs the seed for both creation and upgrade.
	 */
	private void InsertInitData(SQLiteDatabase db) {
		InsertInitData(db, false);
	}
	
	/**
	 * Each Init method fills a different table, so their order among themselves does not matter,
	 * but all must run after CreateTables. SQLiteDatabase.insert returns -1 on a constraint error
	 * instead of throwing, so a failed seed row is skipped silently while the others are still
	 * inserted.
	 */
	private void InsertInitData(SQLiteDatabase db, boolean bIsUpdate)
	{
		InitSysConfigData(db);
		InitGeneralInfoVersionData(db);
		InitShopTypeData(db);
		InitYellowPageTypeData(db);
		InitUsedMarketGoodsTypeData(db);
	}
	
	private void InitSysConfigData(SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		// 0x01 | 0x04 | 0x08 gives 0x0D, which is 13 or binary 1101; by the bit layout documented
		// on setting_value, the first, third and fourth settings start enabled and the second
		// starts disabled.
		int nFlag = 0x01;
		nFlag |= 0x04;
		nFlag |= 0x08;
		initialValues.put(DYDBConfigInfo.FIELD_SYSCONFIG_SETTING_VALUE, nFlag);
		db.insert(DYDBConfigInfo.TABLE_SYS_CONFIG, null, initialValues);
	}
	
	/**
	 * Seeds info types 1, 2 and 3, each at version 1; because info_type is the primary key,
	 * running this again without dropping the table would make all three inserts return -1.
	 */
	private void InitGeneralInfoVersionData(SQLiteDatabase db)
	{
		//信息类型1，初始版本为1
		{
			ContentValues initialValues = new ContentValues();
			// nVal is reused: first as the info type, then reset to 1 as that type's initial
			// version.
			int nVal = 1;
			initialValues.put(DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERTYPE, nVal);
			nVal = 1;
			initialValues.put(DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERVAL, nVal);
			db.insert(DYDBConfigInfo.TABLE_GENERALINFO_VERSIONS, null, initialValues);
		}
		//信息类型2，初始版本为1
		{

			ContentValues initialValues = new ContentValues();
			int nVal = 2;
			initialValues.put(DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERTYPE, nVal);
			nVal = 1;
			initialValues.put(DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERVAL, nVal);
			db.insert(DYDBConfigInfo.TABLE_GENERALINFO_VERSIONS, null, initialValues);
		}
		//信息类型3，初始版本为1
		{

			ContentValues initialValues = new ContentValues();
			int nVal = 3;
			initialValues.put(DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERTYPE, nVal);
			nVal = 1;
			initialValues.put(DYDBConfigInfo.FIELD_GENERALINFOVERSION_VERVAL, nVal);
			db.insert(DYDBConfigInfo.TABLE_GENERALINFO_VERSIONS, null, initialValues);
		}
	}
	
	/**
	 * Builds a three-level tree through parent_id. Ids 1 and 2 are roots with no parent and
	 * type_index 0, 1001 to 1004 sit under 2 with index 1 to 4, 1005 to 1009 under 1001 with index
	 * 1 to 5, and 1010 to 1012 under 1 with index 1 to 3, so type_index counts from 1 within each
	 * parent.
	 */
	private void InitShopTypeData(SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "家政服务");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 0);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		// Each row gets a new ContentValues; reusing one would carry the previous row's parent_id
		// and other keys into rows that do not set them.
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "发现");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 0);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1001);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "美食");
		// No foreign key exists, so SQLite does not check that parent 2 is present; the seed
		// inserts parents before their children anyway.
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 1);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1002);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "电影");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 2);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1003);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "KTV");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 3);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1004);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "酒吧");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 4);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1005);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "中餐");
		// Pointing at 1001 rather than a root gives the third level, for example 2 then 1001 then
		// 1005.
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1001);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 1);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1006);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "西餐");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1001);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 2);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1007);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "甜点");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1001);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 3);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1008);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "日餐");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1001);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 4);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1009);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "海鲜");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1001);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 5);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1010);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "保姆");
		// This group hangs under root 1, the other root besides 2.
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 1);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1011);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "保洁");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 2);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEID, 1012);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPENAME, "钟点工");
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_PARENTID, 1);
		initialValues.put(DYDBConfigInfo.FIELD_SHOPTPE_TYPEINDEX, 3);
		db.insert(DYDBConfigInfo.TABLE_SHOP_TYPE, null, initialValues);
	}
	
	/**
	 * Five types with ids 1 to 5; each type_index equals its type_id.
	 */
	private void InitYellowPageTypeData(SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEID, 1);
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPENAME, "便民");
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEINDEX, 1);
		db.insert(DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPENAME, "宽带");
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEINDEX, 2);
		db.insert(DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEID, 3);
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPENAME, "水电气");
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEINDEX, 3);
		db.insert(DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEID, 4);
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPENAME, "有线电视");
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEINDEX, 4);
		db.insert(DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEID, 5);
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPENAME, "其他");
		initialValues.put(DYDBConfigInfo.FIELD_YELLOWPAGETYPE_TYPEINDEX, 5);
		db.insert(DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE, null, initialValues);
	}
	
	/**
	 * Four types with ids 1 to 4, again with type_index equal to type_id.
	 */
	private void InitUsedMarketGoodsTypeData(SQLiteDatabase db)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEID, 1);
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPENAME, "婴幼用品");
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEINDEX, 1);
		db.insert(DYDBConfigInfo.TABLE_GOODS_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEID, 2);
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPENAME, "交通工具");
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEINDEX, 2);
		db.insert(DYDBConfigInfo.TABLE_GOODS_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEID, 3);
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPENAME, "家居用品");
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEINDEX, 3);
		db.insert(DYDBConfigInfo.TABLE_GOODS_TYPE, null, initialValues);
		
		initialValues = new ContentValues();
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEID, 4);
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPENAME, "其他");
		initialValues.put(DYDBConfigInfo.FIELD_GOODSTYPE_TYPEINDEX, 4);
		db.insert(DYDBConfigInfo.TABLE_GOODS_TYPE, null, initialValues);
	}
	
	/**
	 * SQLiteOpenHelper runs this inside a transaction and stores the new version only after it
	 * returns, so if a create statement throws, the partly built schema is rolled back and
	 * onCreate runs again on the next open. Tables must exist before the seed inserts run.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateTables(db);
		InsertInitData(db);
	}

	/**
	 * Called for any stored version below the current one; neither oldVersion nor newVersion is
	 * read, so an upgrade from 1 and one from 7 behave the same, and all local data is discarded.
	 * IF EXISTS lets each drop succeed even when an older schema never had that table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/* 删除所有旧表，然后重建并写入初始数据 */
		//小区信息
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_COMMU_INFO);
		
		//小区信息版本表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_COMMUINFO_VERSIONS);
		
		//一般版本信息表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_GENERALINFO_VERSIONS);
		
		//私信信息表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_PRIVATE_MSGS);

		//私信未读信息表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_PRIVATE_UNREAD_MSG);
		
		//系统配置表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_SYS_CONFIG);
		
		//朋友表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_FRIENDS);
		
		//朋友状态表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_FRIENDLIST_STATE);
		
		//预览显示信息
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_PREVIEW_INFO_SHOW);
		
		//提示信息显示表
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_TIP_INFO_SHOW);
		
		//雅邻商铺类型
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_SHOP_TYPE);
		
		//黄页类型
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_YELLOWPAGE_TYPE);
		
		//二手市场商品类型
		db.execSQL("DROP TABLE IF EXISTS " + DYDBConfigInfo.TABLE_GOODS_TYPE);
		
		// Every table was dropped just above, so the plain CREATE TABLE statements cannot meet an
		// existing table.
		CreateTables(db, true);
		InsertInitData(db, true);
	}
}
