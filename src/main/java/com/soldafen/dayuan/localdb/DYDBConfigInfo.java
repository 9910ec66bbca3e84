/*
 * Central names for the local SQLite store: the database file name and schema version handed to
 * DYDatabaseHelper's constructor, the table names, and the column names that DYDatabaseHelper
 * joins into its create-table statements and uses as ContentValues keys. Several column strings
 * repeat across tables, such as type_id, type_name, type_index and from_user_id, so one constant
 * can address the same-named column in more than one table. Changing any value here renames a
 * table or column on disk, and an existing install only sees the change through onUpgrade, which
 * SQLiteOpenHelper calls only when SC_DATABASE_VERSION is raised.
 */
package com.soldafen.dayuan.localdb;

/**
 * Holds only compile-time constants; DYDatabaseHelper re-exports many of them as shorter KEY_ and
 * _TABLE aliases.
 */
public class DYDBConfigInfo 
{
	/////////////
	//  基础参数
	////////////
	
	/**
	 * 数据库名称
	 */
	public static final String SC_DATABASE_NAME = "rkjh_dayuan";
	
	/**
	 * 数据库版本，
	 * 如果需要更新表的结构，可以通过增加这个版本的方式实现数据库的更新
	 */
	public static final int SC_DATABASE_VERSION = 8;
	
	
	//////////////
	//  表
	/////////////
	
	/**
	 * 小区信息表名称
	 * 该表用于存放小区的信息
	 */
	public static final String TABLE_COMMU_INFO = "sc_community";
	
	/**
	 * 小区信息版本号管理表
	 * 该表用于存放小区基础信息的版本号
	 */
	public static final String TABLE_COMMUINFO_VERSIONS = "sc_commu_info_versions";
	
	/**
	 *   一般信息版本号表，
	 *   该表用于存放一般信息的版本号
	 *   该表不需要小区ID，每种信息只存放一份。
	 */
	public static final String TABLE_GENERALINFO_VERSIONS = "sc_general_info_version";
	
	/**
	 *  系统（应用程序）配置信息表
	 *  可以通过增加该表的配置列（字段），进行应用程序的配置
	 */
	public static final String TABLE_SYS_CONFIG = "sc_sys_config";
	
	/**
	 *   朋友列表
	 *   该表用于保存当前用户的朋友信息列表
	 *   owner_id字段值保存的是一个用户的ID，非对应的小区ID（注意！！！）
	 */
	public static final String TABLE_FRIENDS = "sc_friends";
	
	/**
	 *  私信 正在聊天的信息
	 *  该表主要用来对私信聊天记录进行本地保存
	 */
	public static final String TABLE_PRIVATE_MSGS = "sc_private_messages";
	
	/**
	 *  未阅读的信息表
	 *  该表是用来对未阅读的私信信息进行保存
	 */
	public static final String TABLE_PRIVATE_UNREAD_MSG = "sc_private_unread_msgs";
	
	/**
	 *  用于保存好友状态信息的表。
	 */
	public static final String TABLE_FRIENDLIST_STATE = "sc_friend_state";
	
	/**
	 * 预览信息显示过的信息ID保存
	 */
	public static final String TABLE_PREVIEW_INFO_SHOW = "sc_previewinfo_show";
	
	/**
	 * 提示信息显示过的类型
	 */
	public static final String TABLE_TIP_INFO_SHOW = "sc_tipinfo_show";
	
	/**
	 * 二手市场的货物类型
	 * 该表主要用来保存二手市场的货物的分类
	 */
	public static final String TABLE_GOODS_TYPE = "sc_usedmarket_goodstype";
	
	/**
	 *  雅邻商铺类型表
	 */
	public static final String TABLE_SHOP_TYPE = "sc_shoptype";

	/**
	 * 黄页电话类型
	 */
	public static final String TABLE_YELLOWPAGE_TYPE = "sc_yellowpagetype";
	
	/////////////
	//  表字段
	////////////
	
	/**
	 * 小区信息表字段
	 */
	public static final String FIELD_COMMUINFO_ID = "commu_id";
	/**
	 * In the schema commu_name is not null, while latitude, longitude and the property phone are
	 * nullable text columns, so coordinates are kept as strings, not numbers.
	 */
	public static final String FIELD_COMMUINFO_NAME = "commu_name";
	public static final String FIELD_COMMUINFO_LAT = "commu_lat";
	public static final String FIELD_COMMUINFO_LNG = "commu_lng";
	public static final String FIELD_COMMUINFO_TEL = "property_tel";
	
	/**
	 * 小区信息版本号管理表
	 */
	public static final String FIELD_COMMUINFOVERSION_COMMUID	= "commu_id";
	/**
	 * The version table has no primary key or unique constraint, so the same commu_id and
	 * version_type pair can be stored more than once; version_val defaults to 0 when an insert
	 * omits it.
	 */
	public static final String FIELD_COMMUINFOVERSION_VERTYPE	= "version_type";
	public static final String FIELD_COMMUINFOVERSION_VERVAL	= "version_val";
	
	/**
	 *   一般信息版本号表，
	 */
	public static final String FIELD_GENERALINFOVERSION_VERTYPE = "info_type";
	/**
	 * info_type is the primary key of its table, so each type holds one row; ver_val defaults to
	 * 0, and fresh installs seed types 1 to 3 with value 1.
	 */
	public static final String FIELD_GENERALINFOVERSION_VERVAL = "ver_val";
	
	/**
	 *  系统（应用程序）配置信息表
	 *  
	 *  这里只有一条数据，该数据会有一个字段，每个位代表一种配置，后续可以增加其他的字段
	 *  
	 *  setting_value：每个位代表一个配置，如：
	 *  	0xX1（0b00000001）：表示第一个配置是开启的，0：表示禁用
	 *  	0xX2（0b00000010）：表示第二个配置是开启的，0：表示禁用
	 *  	0xX4（0b00000100）：表示第三个配置是开启的，0：表示禁用
	 *  	以此类推
	 */
	public static final String FIELD_SYSCONFIG_SETTING_VALUE = "setting_value";
	
	/**
	 *   朋友列表
	 */
	public static final String FIELD_FRIENDS_OWNERID = "owner_id";
	/**
	 * Nothing in the schema makes an owner_id and friend_id pair unique, and friend_adddate is the
	 * only required column besides the two ids.
	 */
	public static final String FIELD_FRIENDS_FRIENDID = "friend_id";
	public static final String FIELD_FRIENDS_FRIENDALIAS = "friend_alias";
	public static final String FIELD_FRIENDS_FRIENDGENDER = "friend_gender";
	public static final String FIELD_FRIENDS_FRIENDHEADADDR = "friend_headaddr";
	public static final String FIELD_FRIENDS_FRIENDROOM = "friend_room";
	public static final String FIELD_FRIENDS_FRIENDTYPE = "friend_type";
	public static final String FIELD_FRIENDS_ADDDATE = "friend_adddate";
	
	/**
	 *  私信 正在聊天的信息
	 */
	public static final String FIELD_PRIVATEMSGS_MSG_ID = "msg_id";
	/**
	 * The unread-messages table reuses these same column strings, so a key built from either set
	 * of constants names the matching column in both tables.
	 */
	public static final String FIELD_PRIVATEMSGS_FROMUSER_ID = "from_user_id";
	public static final String FIELD_PRIVATEMSGS_FROMUSER_ALIAS = "from_user_alias";
	public static final String FIELD_PRIVATEMSGS_FROMUSER_GENDER = "from_user_gender";
	public static final String FIELD_PRIVATEMSGS_FROMUSER_HEAD = "from_user_head";
	public static final String FIELD_PRIVATEMSGS_TOUSER_ID = "to_user_id";
	public static final String FIELD_PRIVATEMSGS_TOUSER_ALIAS = "to_user_alias";
	public static final String FIELD_PRIVATEMSGS_TOUSER_GENDER = "to_user_gender";
	public static final String FIELD_PRIVATEMSGS_TOUSER_HEAD = "to_user_head";
	/**
	 * msg_content and msg_date are declared not null, so a message row cannot be stored without
	 * text and a send time.
	 */
	public static final String FIELD_PRIVATEMSGS_CONTENT = "msg_content";
	public static final String FIELD_PRIVATEMSGS_SENDDATE = "msg_date";
	/**
	 * msg_uri is the only optional message column besides the aliases, genders and the receiver's
	 * head.
	 */
	public static final String FIELD_PRIVATEMSGS_URI = "msg_uri";
	
	/**
	 *  用于保存好友状态信息 的表。
	 */
	public static final String FIELD_FRIENDTIMESTAMP_USERID = "user_id";
	/**
	 * user_id is the table's integer primary key, giving one state row per user, and last_time is
	 * stored as not-null text.
	 */
	public static final String FIELD_FRIENDTIMESTAMP_LASTTIME = "last_time";
	
	/**
	 *  私信 未阅读的信息
	 */
	public static final String FIELD_UNREADPRIVATEMSGS_FROMUSER_ID = "from_user_id";
	public static final String FIELD_UNREADPRIVATEMSGS_FROMUSER_ALIAS = "from_user_alias";
	public static final String FIELD_UNREADPRIVATEMSGS_FROMUSER_GENDER = "from_user_gender";
	public static final String FIELD_UNREADPRIVATEMSGS_FROMUSER_HEAD = "from_user_head";
	public static final String FIELD_UNREADPRIVATEMSGS_TOUSER_ID = "to_user_id";
	public static final String FIELD_UNREADPRIVATEMSGS_TOUSER_ALIAS = "to_user_alias";
	public static final String FIELD_UNREADPRIVATEMSGS_TOUSER_GENDER = "to_user_gender";
	public static final String FIELD_UNREADPRIVATEMSGS_TOUSER_HEAD = "to_user_head";
	/**
	 * These two are the only nullable columns of the unread table; every sender and receiver
	 * column must be supplied.
	 */
	public static final String FIELD_UNREADPRIVATEMSGS_UNREADCOUNT = "unread_count";
	public static final String FIELD_UNREADPRIVATEMSGS_UPDATETIME = "update_dt";
	
	/**
	 * 预览信息显示过的信息ID保存
	 */
	public static final String FIELD_PREVIEWSHOW_VERID = "ver_id";
	/**
	 * ver_id is the primary key, so each id can be marked once, and is_showed must be given on
	 * insert.
	 */
	public static final String FIELD_PREVIEWSHOW_ISSHOWED = "is_showed";
	
	/**
	 * 提示信息显示过的类型
	 */
	public static final String FIELD_TIPINFOSHOW_TYPEID = "type_id";
	
	/**
	 * 二手市场的货物类型
	 */
	public static final String FIELD_GOODSTYPE_TYPEID = "type_id";
	/**
	 * type_name and type_index use the same strings as the shop and yellow-page tables; type_index
	 * defaults to 0.
	 */
	public static final String FIELD_GOODSTYPE_TYPENAME = "type_name";
	public static final String FIELD_GOODSTYPE_TYPEINDEX = "type_index";
	
	/**
	 * 雅邻商铺类型表
	 */
	public static final String FIELD_SHOPTPE_TYPEID = "type_id";
	/**
	 * parent_id is nullable: the seeded root types omit it and are stored with NULL.
	 */
	public static final String FIELD_SHOPTPE_PARENTID = "parent_id";
	public static final String FIELD_SHOPTPE_TYPENAME = "type_name";
	public static final String FIELD_SHOPTPE_TYPEINDEX = "type_index";
	
	/**
	 * 黄页电话类型
	 */
	public static final String FIELD_YELLOWPAGETYPE_TYPEID = "type_id";
	/**
	 * The seeded yellow-page rows give type_index the same value as type_id, 1 to 5.
	 */
	public static final String FIELD_YELLOWPAGETYPE_TYPENAME = "type_name";
	public static final String FIELD_YELLOWPAGETYPE_TYPEINDEX = "type_index";
}
