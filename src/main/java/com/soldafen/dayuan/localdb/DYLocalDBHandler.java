package com.soldafen.dayuan.localdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.basedata.DYLocalFriendData;
import com.soldafen.dayuan.basedata.DYPrivateMessage;
import com.soldafen.dayuan.basedata.DYPrivateMsgUserInfo;
import com.soldafen.dayuan.basedata.DYSysConfigInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.brasarel.bean.SCFriendBaseInfo;
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.bean.SCShopTypeInfo;
import com.brasarel.bean.SCUserBaseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYLocalDBHandler
{
    private DYDatabaseHelper m_dbHelper;
    private SQLiteDatabase m_db;
    private ReentrantLock m_lockShopType;
    private ReentrantLock m_lockYelloPageType;
    private ReentrantLock m_lockGoodsType;

    /**
     * Upper limit on stored messages per conversation, counting both directions. It is applied in
     * InsertPrivateMsg.
     */
    private final int MAX_PRIVATE_MSG_COUNT = 500;
    /**
     * Page size for the two paged message queries.
     */
    public static final int SHOW_MSGCOUNT_PERPAGE = 20;

    private DYLocalDBHandler()
    {
        m_dbHelper = null;
        m_db = null;

        m_lockShopType = new ReentrantLock();
        m_lockYelloPageType = new ReentrantLock();
        m_lockGoodsType = new ReentrantLock();

        // Needs DYMainActivity.m_mainActivity to be set before the first call to get(), because it
        // supplies the context for the database helper.
        m_dbHelper = new DYDatabaseHelper(DYMainActivity.m_mainActivity);
        m_db = m_dbHelper.getWritableDatabase();
    }

    private static DYLocalDBHandler m_dbHandler = null;
    /**
     * The instance is created on the first call and reused after that. The database is opened in
     * the constructor.
     */
    public static DYLocalDBHandler get()
    {
        if (null != m_dbHandler)
        {
            return m_dbHandler;
        }
        else
        {
            m_dbHandler = new DYLocalDBHandler();
            return m_dbHandler;
        }
    }

    // Quotes and escapes a value for use as an SQL string literal
    private static String sqlText(Object value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void CloseDB()
    {
        if (null != m_db)
            m_db.close();
    }

    /**
     * True only when the constructor managed to open the writable database.
     */
    public boolean InitLocalDBData()
    {
        return (null != m_db);
    }

    public boolean InsertPrivateMsg(DYPrivateMessage privateMsg)
    {
        if (null == m_db || null == privateMsg)
            return false;

        boolean bExisted = false;

        try
        {
            // A message ID that is already stored returns true without inserting or trimming.
            // Delivering the same message again is therefore harmless, and it cannot push an older
            // message out.
            String strSql = String.format("Select count(*) From %s Where %s = %s", DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    DYDatabaseHelper.KEY_MSGID, sqlText(privateMsg.getMsgID()));
            Cursor c = m_db.rawQuery(strSql, null);
            c.moveToFirst();
            if(c.getLong(0) > 0)
            {
                bExisted = true;
            }
            c.close();

            if (bExisted)
                return true;

            long lFromUserID = privateMsg.getFromUserID();
            long lToUserID = privateMsg.getToUserID();
            // drop the oldest message once the conversation reaches the limit
            strSql = String.format("Select count(*) From %s where " +
                    "(%s = %d and %s = %d) or (%s = %d and %s = %d)",
                    DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    DYDatabaseHelper.KEY_FROMUSERID, lFromUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lToUserID,
                    DYDatabaseHelper.KEY_FROMUSERID, lToUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lFromUserID);
            c = m_db.rawQuery(strSql, null);
            boolean bBeyondMax = false;
            c.moveToFirst();
            if(c.getLong(0) >= MAX_PRIVATE_MSG_COUNT)
            {
                bBeyondMax = true;
            }
            c.close();
            // At 500 or more messages in this conversation (either direction), rows are deleted
            // before the insert. These are the rows whose send date equals the conversation's
            // earliest send date. If several messages share that date, all of them go.
            if (bBeyondMax)
            {
                strSql = String.format("Delete From %s Where %s = " +
                        "(Select min(%s) From %s where " +
                        "(%s = %d and %s = %d) or (%s = %d and %s = %d))",
                        DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                        DYDatabaseHelper.KEY_SENDDATE,
                        DYDatabaseHelper.KEY_SENDDATE,
                        DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                        DYDatabaseHelper.KEY_FROMUSERID, lFromUserID,
                        DYDatabaseHelper.KEY_TOUSERID, lToUserID,
                        DYDatabaseHelper.KEY_FROMUSERID, lToUserID,
                        DYDatabaseHelper.KEY_TOUSERID, lFromUserID);
                m_db.execSQL(strSql);
            }

            // The insert lists values by position with no column names. The 12 values must match
            // the table's column order: message ID, sender id/nickname/gender/head, recipient
            // id/nickname/gender/head, content, send date, URI.
            strSql = String.format("Insert into %s values(%s, %d, %s, %d, %s, %d, %s, %d, %s, %s, %d, %s)",
                    DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    sqlText(privateMsg.getMsgID()), privateMsg.getFromUserID(), sqlText(privateMsg.getFromUserNickname()), privateMsg.getFromUserGender(), sqlText(privateMsg.getFromUserHeadAddr()),
                    privateMsg.getToUserID(), sqlText(privateMsg.getToUserNickname()), privateMsg.getToUserGender(), sqlText(privateMsg.getToUserHeadAddr()),
                    sqlText(privateMsg.getMsgContent()), privateMsg.getSendDate(), sqlText(privateMsg.getMsgURI()));
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean IncreaseUnreadMsgCount(long lFromUserID, String strFromUserAlias, int nFromUserGender,
                                          String strFromUserHeadAddr, int nCount, long lSendTime)
    {
        // Sender IDs of 0 or below, and a missing current user, are rejected before any query
        // runs.
        if (null == m_db || lFromUserID <= 0)
            return false;

        String strSqlCur;
        SCUserBaseInfo curUserInfo = SysConfigInfo.get().GetCurUserData();
        if(null == curUserInfo)
            return false;

        try
        {
            boolean bExisted = false;
            // The unread row is keyed by (sender, current user). It is found first so the code
            // knows whether to insert or update.
            strSqlCur = String.format("Select count(*) From %s Where %s = %d and %s = %d",
                    DYDatabaseHelper.PRIVATEUNREADMSG_TABLE, DYDatabaseHelper.KEY_FROMUSERID,
                    lFromUserID, DYDatabaseHelper.KEY_TOUSERID, curUserInfo.getUserid());
            Cursor c = m_db.rawQuery(strSqlCur, null);
            c.moveToFirst();
            if(c.getLong(0) > 0)
            {
                bExisted = true;
            }
            c.close();

            if (!bExisted)
            {
                // Values go in by position: the four recipient columns (the current user) come
                // first, then the four sender columns, then the unread count and the update time.
                // UpdateToUserUnreadMsgInfo uses the same order with the roles swapped, so both
                // must follow the table's column order.
                strSqlCur = String.format("Insert into %s values(%d, %s, %d, %s, %d, %s, %d, %s, %d, %d)",
                        DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                        curUserInfo.getUserid(), sqlText(curUserInfo.getAlias()), curUserInfo.getGender(), sqlText(curUserInfo.getHeadPath()),
                        lFromUserID, sqlText(strFromUserAlias), nFromUserGender, sqlText(strFromUserHeadAddr), nCount, lSendTime);
            }
            else
            {
                // The new count is added to the stored one, not written over it. For example, 3
                // stored plus nCount 2 gives 5. Both users' profile fields are refreshed from the
                // latest values.
                strSqlCur = String.format("Update %s Set %s = %s, %s = %d, %s = %s, %s = %s, %s = %d, %s = %s, %s = %s + %d, %s = %d Where %s = %d and %s = %d",
                        DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                        DYDatabaseHelper.KEY_FROMUSERALIAS, sqlText(strFromUserAlias),
                        DYDatabaseHelper.KEY_FROMUSERGENDER, nFromUserGender,
                        DYDatabaseHelper.KEY_FROMUSERHEAD, sqlText(strFromUserHeadAddr),
                        DYDatabaseHelper.KEY_TOUSERALIAS, sqlText(curUserInfo.getAlias()),
                        DYDatabaseHelper.KEY_TOUSERGENDER, curUserInfo.getGender(),
                        DYDatabaseHelper.KEY_TOUSERHEAD, sqlText(curUserInfo.getHeadPath()),
                        DYDatabaseHelper.KEY_UNREADCOUNT, DYDatabaseHelper.KEY_UNREADCOUNT, nCount,
                        DYDatabaseHelper.KEY_UPDATEDT, lSendTime,
                        DYDatabaseHelper.KEY_FROMUSERID, lFromUserID,
                        DYDatabaseHelper.KEY_TOUSERID, curUserInfo.getUserid());
            }
            m_db.execSQL(strSqlCur);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean UpdateToUserUnreadMsgInfo(long lToUserID, String strToUserAlias, int nToUserGender,
                                          String strToUserHeadAddr, long lSendDate)
    {
        if (null == m_db || lToUserID <= 0)
            return false;

        String strSqlCur;
        SCUserBaseInfo curUserInfo = SysConfigInfo.get().GetCurUserData();
        if(null == curUserInfo)
            return false;

        try
        {
            boolean bExisted = false;
            // Key for outgoing conversations: the current user as sender and lToUserID as
            // recipient.
            strSqlCur = String.format("Select count(*) From %s Where %s = %d and %s = %d",
                    DYDatabaseHelper.PRIVATEUNREADMSG_TABLE, DYDatabaseHelper.KEY_FROMUSERID,
                    curUserInfo.getUserid(), DYDatabaseHelper.KEY_TOUSERID, lToUserID);
            Cursor c = m_db.rawQuery(strSqlCur, null);
            c.moveToFirst();
            if(c.getLong(0) > 0)
            {
                bExisted = true;
            }
            c.close();

            if (!bExisted)
            {
                // A new row for an outgoing conversation starts with an unread count of 0. The
                // existing-row branch below never touches the count, so the recipient's unread
                // total is left as it is.
                strSqlCur = String.format("Insert into %s values(%d, %s, %d, %s, %d, %s, %d, %s, %d, %d)",
                        DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                        lToUserID, sqlText(strToUserAlias), nToUserGender, sqlText(strToUserHeadAddr),
                        curUserInfo.getUserid(), sqlText(curUserInfo.getAlias()), curUserInfo.getGender(), sqlText(curUserInfo.getHeadPath()),
                        0, lSendDate);
            }
            else
            {
                strSqlCur = String.format("Update %s Set %s = %s, %s = %d, %s = %s, %s = %s, %s = %d, %s = %s, %s = %d Where %s = %d and %s = %d",
                        DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                        DYDatabaseHelper.KEY_FROMUSERALIAS, sqlText(curUserInfo.getAlias()),
                        DYDatabaseHelper.KEY_FROMUSERGENDER, curUserInfo.getGender(),
                        DYDatabaseHelper.KEY_FROMUSERHEAD, sqlText(curUserInfo.getHeadPath()),
                        DYDatabaseHelper.KEY_TOUSERALIAS, sqlText(strToUserAlias),
                        DYDatabaseHelper.KEY_TOUSERGENDER, nToUserGender,
                        DYDatabaseHelper.KEY_TOUSERHEAD, sqlText(strToUserHeadAddr),
                        DYDatabaseHelper.KEY_UPDATEDT, lSendDate,
                        DYDatabaseHelper.KEY_FROMUSERID, curUserInfo.getUserid(),
                        DYDatabaseHelper.KEY_TOUSERID, lToUserID);
            }
            m_db.execSQL(strSqlCur);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean ClearUnreadMsgCount(long lFromUserID)
    {
        if (null == m_db || lFromUserID <= 0)
            return false;

        long lCurUserID = SysConfigInfo.get().GetCurUserID();
        if(lCurUserID <= 0)
            return false;

        try
        {
            // Only resets the count. The row and its profile data stay, so the conversation still
            // appears in GetAllMsgUserList through its zero-unread branch.
            String strSql = String.format("Update %s Set %s = 0 Where %s = %d and %s = %d",
                    DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                    DYDatabaseHelper.KEY_UNREADCOUNT,
                    DYDatabaseHelper.KEY_FROMUSERID, lFromUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lCurUserID);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public int GetUnreadMsgCount()
    {
        if (null == m_db)
            return 0;

        if(SysConfigInfo.get().IsCurGuestUser())
            return 0;

        int ret = 0;
        try
        {
            // Adds up unread counts from every sender to the current user. Guests always get 0,
            // and so does a failed query.
            String strSql = String.format("select sum(%s) From %s Where %s = %d",
                    DYDatabaseHelper.KEY_UNREADCOUNT, DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                    DYDatabaseHelper.KEY_TOUSERID, SysConfigInfo.get().GetCurUserID());
            Cursor cursor = m_db.rawQuery(strSql, null);
            cursor.moveToFirst();
            ret = (int) cursor.getLong(0);
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ret = 0;
        }

        return ret;
    }

    public List<DYPrivateMsgUserInfo> GetAllMsgUserList()
    {
        if (null == m_db)
            return null;

        if(SysConfigInfo.get().IsCurGuestUser())
            return null;
        SCUserBaseInfo curUserInfo = SysConfigInfo.get().GetCurUserData();
        if(null == curUserInfo)
            return null;

        // Stays null when neither query finds a user. Guests, a missing current user and failures
        // also return null.
        List<DYPrivateMsgUserInfo> listRet = null;
        try
        {
            // Records every user id already added, so each user appears once in the result.
            Map<Long, Integer> mapUsers = new HashMap<Long, Integer>();
            // First pass: senders with unread messages for the current user, newest update first.
            // Their unread count is used as the message count.
            String strSql = String.format("select * From %s Where %s = %d and %s > 0 Order By %s desc",
                    DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                    DYDatabaseHelper.KEY_TOUSERID, curUserInfo.getUserid(),
                    DYDatabaseHelper.KEY_UNREADCOUNT, DYDatabaseHelper.KEY_UPDATEDT);

            Cursor cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // get data
                    long lFromUserID = cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERID));
                    String strFromUserAlias = cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERALIAS));
                    int nFromUserGender = (int) cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERGENDER));
                    String strFromUserHeadAddr = cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERHEAD));
                    int nUnReadCount = (int) cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_UNREADCOUNT));
                    long lLastSendTime = cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_UPDATEDT));
                    // save data
                    DYPrivateMsgUserInfo userInfo = new DYPrivateMsgUserInfo();
                    userInfo.setUserID(lFromUserID);
                    userInfo.setUserAlias(strFromUserAlias);
                    userInfo.setUserGender(nFromUserGender);
                    userInfo.setUserHeadAddr(strFromUserHeadAddr);
                    userInfo.setMsgCount(nUnReadCount);
                    userInfo.setLastSendDate(new Date(lLastSendTime));

                    if(null == listRet)
                        listRet = new ArrayList<DYPrivateMsgUserInfo>();
                    mapUsers.put(lFromUserID, 1);
                    listRet.add(userInfo);
                }
                while (cursor.moveToNext());
            }
            cursor.close();

            // Second pass: conversations with no unread messages. The first half gives senders
            // whose count is zero. The second half gives the users the current user has written
            // to. UNION only drops rows that are identical in every column, so one user can still
            // come back more than once with different profile data.
            strSql = String.format("SELECT %s AS user_id, %s AS user_alias, %s AS user_gender, %s AS user_head, %s AS update_date " +
                    "FROM %s WHERE %s = %d and %s = 0 " +
                    "UNION " +
                    "SELECT %s AS user_id, %s AS user_alias, %s AS user_gender, %s AS user_head, %s AS update_date " +
                    "FROM %s WHERE %s = %d " +
                    "Order By update_date desc",
                    DYDatabaseHelper.KEY_FROMUSERID, DYDatabaseHelper.KEY_FROMUSERALIAS, DYDatabaseHelper.KEY_FROMUSERGENDER, DYDatabaseHelper.KEY_FROMUSERHEAD, DYDatabaseHelper.KEY_UPDATEDT,
                    DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                    DYDatabaseHelper.KEY_TOUSERID, curUserInfo.getUserid(),
                    DYDatabaseHelper.KEY_UNREADCOUNT,
                    DYDatabaseHelper.KEY_TOUSERID, DYDatabaseHelper.KEY_TOUSERALIAS, DYDatabaseHelper.KEY_TOUSERGENDER, DYDatabaseHelper.KEY_TOUSERHEAD, DYDatabaseHelper.KEY_UPDATEDT,
                    DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                    DYDatabaseHelper.KEY_FROMUSERID, curUserInfo.getUserid());

            long lPrevUserID = 0;
            DYPrivateMsgUserInfo prevUserInfo = null;
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // get data
                    long lUserID = cursor.getLong(0);
                    String strUserAlias = cursor.getString(1);
                    int nUserGender = (int)cursor.getLong(2);
                    String strUserHead = cursor.getString(3);
                    long lLastSendTime = cursor.getLong(4);
                    // Continue inside a do-while jumps to the while condition, so the cursor still
                    // advances past the skipped row. Users already listed from the first query are
                    // skipped here, so their unread counts are kept.
                    if (lUserID == lPrevUserID)
                    {
                        // same user as the previous row: keep the newer profile data
                        if (lLastSendTime > prevUserInfo.getLastSendDate().getTime())
                        {
                            prevUserInfo.setUserAlias(strUserAlias);
                            prevUserInfo.setUserGender(nUserGender);
                            prevUserInfo.setUserHeadAddr(strUserHead);
                        }
                    }
                    else
                    {
                        if (null != mapUsers.get(lUserID))
                        {
                            continue;
                        }

                        // save data
                        DYPrivateMsgUserInfo userInfo = new DYPrivateMsgUserInfo();
                        userInfo.setUserID(lUserID);
                        userInfo.setUserAlias(strUserAlias);
                        userInfo.setUserGender(nUserGender);
                        userInfo.setUserHeadAddr(strUserHead);
                        userInfo.setMsgCount(0);
                        userInfo.setLastSendDate(new Date(lLastSendTime));

                        lPrevUserID = lUserID;
                        prevUserInfo = userInfo;

                        if (null == listRet)
                            listRet = new ArrayList<DYPrivateMsgUserInfo>();
                        listRet.add(userInfo);
                        mapUsers.put(lUserID, 1);
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            listRet = null;
        }
        return listRet;
    }

    public List<DYPrivateMessage> GetPrivateMsgsByUserID(long lUserID, int nPageIndex)
    {
        if (null == m_db)
            return null;

        // A current user ID of 0 returns null without querying.
        long lCurUserID = SysConfigInfo.get().GetCurUserID();
        if(0 == lCurUserID)
            return null;

        List<DYPrivateMessage> retMsgs = null;
        String strSql;
        Cursor cursor;

        try
        {
            // Pages are counted from 0 in the oldest-first order. For example, nPageIndex 2 skips
            // 40 rows (20 × 2) and returns rows 41 to 60.
            strSql = String.format("Select * From %s Where " +
                    "(%s = %d and %s = %d) or (%s = %d and %s = %d) " +
                    "Order by %s Limit %d, %d",
                    DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    DYDatabaseHelper.KEY_FROMUSERID, lUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lCurUserID,
                    DYDatabaseHelper.KEY_FROMUSERID, lCurUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lUserID,
                    DYDatabaseHelper.KEY_SENDDATE, SHOW_MSGCOUNT_PERPAGE * nPageIndex, SHOW_MSGCOUNT_PERPAGE);

            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // save data
                    DYPrivateMessage msg = new DYPrivateMessage();
                    msg.setFromUserID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERID)));
                    msg.setFromUserNickname(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERALIAS)));
                    msg.setFromUserGender((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERGENDER)));
                    msg.setFromUserHeadAddr(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERHEAD)));
                    msg.setToUserID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERID)));
                    msg.setToUserNickname(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERALIAS)));
                    msg.setToUserGender((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERGENDER)));
                    msg.setToUserHeadAddr(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERHEAD)));
                    msg.setMsgContent(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_MSGCONTENT)));
                    msg.setSendDate(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_SENDDATE)));
                    msg.setMsgURI(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_MSGURI)));

                    if(null == retMsgs)
                        retMsgs = new ArrayList<DYPrivateMessage>();
                    retMsgs.add(msg);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retMsgs = null;
        }

        return retMsgs;
    }

    public List<DYPrivateMessage> ReverseGetPrivateMsgsByUserID(long lUserID, int nPageIndex)
    {
        if (null == m_db)
            return null;

        long lCurUserID = SysConfigInfo.get().GetCurUserID();
        if(0 == lCurUserID)
            return null;

        List<DYPrivateMessage> retMsgs = null;
        String strSql;
        Cursor cursor;

        try
        {
            // Newest-first paging. Page 0 holds the 20 most recent messages of the conversation,
            // and page 1 holds the 20 before those.
            strSql = String.format("Select * From %s Where " +
                    "(%s = %d and %s = %d) or (%s = %d and %s = %d) " +
                    "Order by %s desc Limit %d, %d",
                    DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    DYDatabaseHelper.KEY_FROMUSERID, lUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lCurUserID,
                    DYDatabaseHelper.KEY_FROMUSERID, lCurUserID,
                    DYDatabaseHelper.KEY_TOUSERID, lUserID,
                    DYDatabaseHelper.KEY_SENDDATE, SHOW_MSGCOUNT_PERPAGE * nPageIndex, SHOW_MSGCOUNT_PERPAGE,
                    DYDatabaseHelper.KEY_SENDDATE);

            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // save data
                    DYPrivateMessage msg = new DYPrivateMessage();
                    msg.setFromUserID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERID)));
                    msg.setFromUserNickname(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERALIAS)));
                    msg.setFromUserGender((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERGENDER)));
                    msg.setFromUserHeadAddr(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FROMUSERHEAD)));
                    msg.setToUserID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERID)));
                    msg.setToUserNickname(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERALIAS)));
                    msg.setToUserGender((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERGENDER)));
                    msg.setToUserHeadAddr(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TOUSERHEAD)));
                    msg.setMsgContent(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_MSGCONTENT)));
                    msg.setSendDate(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_SENDDATE)));
                    msg.setMsgURI(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_MSGURI)));

                    if(null == retMsgs)
                        retMsgs = new ArrayList<DYPrivateMessage>();
                    retMsgs.add(msg);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retMsgs = null;
        }

        return retMsgs;
    }

    public SparseArray<Long> GetCommuAllTypeMaxVerVal(long lCommuID)
    {
        if (null == m_db)
            return null;

        SparseArray<Long> retMap = null;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Grouping by version type gives one entry per type. Returns null when the community
            // has no rows or the query fails.
            strSql = String.format("Select %s, %s From %s Where %s = %d Group by %s",
                    DYDatabaseHelper.KEY_VERTYPE, DYDatabaseHelper.KEY_VERVAL, DYDatabaseHelper.COMMUINFOVER_TABLE,
                    DYDatabaseHelper.KEY_COMMUID, lCommuID,
                    DYDatabaseHelper.KEY_VERTYPE);
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    int nVerType = (int) cursor.getLong(0);
                    long lVerVal = cursor.getLong(1);
                    if (null == retMap)
                        retMap = new SparseArray<Long>();
                    retMap.put(nVerType, lVerVal);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retMap = null;
        }
        return retMap;
    }

    /**
     * Update-or-insert keyed by (community, version type). There is no try block, so a query
     * failure throws to the caller. Otherwise the result is always true.
     */
    public boolean UpdateCommuVerValByVerType(long lCommuID, int nVerType, long lVerVal)
    {
        if(null == m_db)
            return false;

        String strSql;

        boolean bExisted = false;
        strSql = String.format("Select count(*) From %s Where %s = %d AND %s = %d",
                DYDatabaseHelper.COMMUINFOVER_TABLE, DYDatabaseHelper.KEY_COMMUID, lCommuID,
                DYDatabaseHelper.KEY_VERTYPE, nVerType);
        Cursor c = m_db.rawQuery(strSql, null);
        c.moveToFirst();
        if(c.getLong(0) > 0)
        {
            bExisted = true;
        }
        c.close();

        if (bExisted)
        {
            strSql = String.format("Update %s Set %s = %d Where %s = %d AND %s = %d",
                    DYDatabaseHelper.COMMUINFOVER_TABLE, DYDatabaseHelper.KEY_VERVAL, lVerVal,
                    DYDatabaseHelper.KEY_COMMUID, lCommuID,
                    DYDatabaseHelper.KEY_VERTYPE, nVerType);
            m_db.execSQL(strSql);
        }
        else
        {
            ContentValues initialValues = new ContentValues();
            initialValues.put(DYDatabaseHelper.KEY_COMMUID, lCommuID);
            initialValues.put(DYDatabaseHelper.KEY_VERTYPE, nVerType);
            initialValues.put(DYDatabaseHelper.KEY_VERVAL, lVerVal);
            m_db.insert(DYDatabaseHelper.COMMUINFOVER_TABLE, null, initialValues);
        }

        return true;
    }

    public SparseArray<Long> GetAllGeneralInfoVerVal()
    {
        if (null == m_db)
            return null;

        SparseArray<Long> retMap = null;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Reads by position: column 0 is taken as the info type and column 1 as the version
            // value.
            strSql = String.format("Select * From %s", DYDatabaseHelper.GENERALINFOVER_TABLE);
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    int nVerType = (int) cursor.getLong(0);
                    long lVerVal = cursor.getLong(1);
                    if (null == retMap)
                        retMap = new SparseArray<Long>();
                    retMap.put(nVerType, lVerVal);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            retMap = null;
        }
        return retMap;
    }

    public boolean UpdateGeneralInfoVerValByVerType(int nVerType, long lVerVal)
    {
        if (null == m_db)
            return false;

        try
        {
            // Replace Into inserts the row, or replaces an existing row that clashes with it on a
            // unique key. The column names here must match the table.
            String strSql = String.format("Replace Into %s(%s, %s) values(%d, %d)",
                    DYDatabaseHelper.GENERALINFOVER_TABLE, "info_type", "ver_val",
                    nVerType, lVerVal);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public DYSysConfigInfo getCurSysConfigInfo()
    {
        if (null == m_db)
            return null;

        DYSysConfigInfo info = null;

        try
        {
            String strSql = String.format("select * From %s", DYDatabaseHelper.SYSCONFIG_TABLE);
            Cursor cursor = m_db.rawQuery(strSql, null);
            // An empty table still returns an object with default settings. Only an exception
            // returns null.
            info = new DYSysConfigInfo();
            if (cursor.moveToFirst())
            {
                // Only the first row is read. Column 0 holds bit flags: bit 0 shows urgent
                // announcements, bit 1 limits pictures to Wi-Fi, bit 2 turns on vibration, bit 3
                // turns on sound. For example, 5 (binary 0101) turns on urgent announcements and
                // vibration only.
                int nValue = (int) cursor.getLong(0);
                info.setShowUrgentAnnounce(nValue & 1);
                info.setOnlyWifiHasPic((nValue >> 1) & 1);
                info.setVibrateTip((nValue >> 2) & 1);
                info.setSoundTip((nValue >> 3) & 1);
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            info = null;
        }
        return info;
    }

    public boolean updateSysConfigInfo(int configValue)
    {
        if (null == m_db)
            return false;

        try
        {
            // There is no Where clause, so every row is set to the new flags. If the table is
            // empty, nothing is stored.
            String strSql = String.format("Update %s Set %s = %d",
                    DYDatabaseHelper.SYSCONFIG_TABLE, DYDatabaseHelper.KEY_SETTINGVALUE, configValue);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public long getFriendListTimestamp(long lUserID)
    {
        if (null == m_db)
            return 0;

        long timestamp = 0;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            strSql = String.format("select %s From %s Where %s = %d",
                    DYDatabaseHelper.KEY_LASTTIME, DYDatabaseHelper.FRIENDSTATE_TABLE,
                    DYDatabaseHelper.KEY_USERID, lUserID);
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                // A user with no stored row gets 0. A failure also gives 0.
                timestamp = cursor.getLong(0);
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            timestamp = 0;
        }
        return timestamp;
    }

    public boolean updateFriendListTimestamp(long lUserID, long lTimestamp)
    {
        if (null == m_db)
            return false;

        try
        {
            // Replace Into keeps one timestamp per user when the user id is the table's unique
            // key.
            String strSql = String.format("Replace Into %s(%s, %s) values(%d, %d)",
                    DYDatabaseHelper.FRIENDSTATE_TABLE, DYDatabaseHelper.KEY_USERID, DYDatabaseHelper.KEY_LASTTIME,
                    lUserID, lTimestamp);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public List<DYLocalFriendData> getFriendList(long lUserID)
    {
        if (null == m_db)
            return null;

        List<DYLocalFriendData> list = null;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            list = new ArrayList<DYLocalFriendData>();
            // Each friend row gets three extra columns. lastchatdate is the newest send date in
            // either direction between owner and friend. lastmessage is the content of that newest
            // message. unreadCount is the unread total the friend has sent to the owner. The
            // format arguments below must follow the order of the %s markers exactly.
            strSql = "select *, " +
                    "(select max(%s) From %s Where (%s = A.%s AND %s = A.%s) OR (%s = A.%s AND %s = A.%s)) AS lastchatdate, " +
                    "(select %s From %s Where (%s = A.%s AND %s = A.%s) OR (%s = A.%s AND %s = A.%s) Order By %s Desc Limit 0, 1) AS lastmessage, " +
                    "(select sum(%s) From %s Where %s = A.%s AND %s = A.%s) AS unreadCount " +
                    "From %s A Where A.%s = %d Order by lastchatdate desc";
            strSql = String.format(strSql,
                    DYDatabaseHelper.KEY_SENDDATE, DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    DYDatabaseHelper.KEY_FROMUSERID, DYDatabaseHelper.KEY_OWNERID,
                    DYDatabaseHelper.KEY_TOUSERID, DYDatabaseHelper.KEY_FRIENDID,
                    DYDatabaseHelper.KEY_TOUSERID, DYDatabaseHelper.KEY_OWNERID,
                    DYDatabaseHelper.KEY_FROMUSERID, DYDatabaseHelper.KEY_FRIENDID,
                    DYDatabaseHelper.KEY_MSGCONTENT, DYDatabaseHelper.PRIVATEMESSAGE_TABLE,
                    DYDatabaseHelper.KEY_FROMUSERID, DYDatabaseHelper.KEY_OWNERID,
                    DYDatabaseHelper.KEY_TOUSERID, DYDatabaseHelper.KEY_FRIENDID,
                    DYDatabaseHelper.KEY_TOUSERID, DYDatabaseHelper.KEY_OWNERID,
                    DYDatabaseHelper.KEY_FROMUSERID, DYDatabaseHelper.KEY_FRIENDID,
                    DYDatabaseHelper.KEY_SENDDATE, DYDatabaseHelper.KEY_UNREADCOUNT, DYDatabaseHelper.PRIVATEUNREADMSG_TABLE,
                    DYDatabaseHelper.KEY_TOUSERID, DYDatabaseHelper.KEY_OWNERID,
                    DYDatabaseHelper.KEY_FROMUSERID, DYDatabaseHelper.KEY_FRIENDID,
                    DYDatabaseHelper.FRIEND_TABLE,
                    DYDatabaseHelper.KEY_OWNERID, lUserID);

            System.out.println(strSql);

            cursor = m_db.rawQuery(strSql, null);
            // A friend with no messages gets a NULL lastchatdate. SQLite sorts NULL below every
            // value, so those friends come last in the descending order. An empty friend list
            // returns an empty list; a failure returns null.
            if (cursor.moveToFirst())
            {
                do
                {
                    DYLocalFriendData friend = new DYLocalFriendData();
                    friend.setOwnerID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_OWNERID)));
                    friend.setFriendID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDID)));
                    friend.setFriendAlias(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDALIAS)));
                    friend.setFriendGender((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDGENDER)));
                    friend.setFriendHeadAddr(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDHEADADDR)));
                    friend.setFriendRoom(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDROOM)));
                    friend.setFriendType((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDTYPE)));
                    friend.setAddDate(new Date(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_FRIENDADDDATE))));
                    friend.setLastChatDate(cursor.getLong(cursor.getColumnIndex("lastchatdate")));
                    friend.setLastChatContent(cursor.getString(cursor.getColumnIndex("lastmessage")));
                    friend.setUnreadCount((int)cursor.getLong(cursor.getColumnIndex("unreadCount")));
                    list.add(friend);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns 1 when the friend was inserted, 0 when the owner/friend pair already exists, and -1
     * for a null friend or a failure. A null add date throws and gives -1.
     */
    public int InsertNewFriend(SCFriendBaseInfo friend)
    {
        if (null == m_db || null == friend)
            return -1;

        int nRet = 0;
        String strSql = null;
        Cursor c = null;

        try
        {
            boolean bExisted = false;
            strSql = String.format("Select count(*) From %s Where %s = %d AND %s = %d",
                    DYDatabaseHelper.FRIEND_TABLE, DYDatabaseHelper.KEY_OWNERID, friend.getOwnerID(),
                    DYDatabaseHelper.KEY_FRIENDID, friend.getFriendID());
            c = m_db.rawQuery(strSql, null);
            c.moveToFirst();
            if (c.getLong(0) > 0)
            {
                bExisted = true;
            }
            c.close();

            if (!bExisted)
            {
                ContentValues initialValues = new ContentValues();
                initialValues.put(DYDatabaseHelper.KEY_OWNERID, friend.getOwnerID());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDID, friend.getFriendID());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDALIAS, friend.getFriendAlias());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDGENDER, friend.getFriendGender());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDHEADADDR, friend.getFriendHeadAddr());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDROOM, friend.getFriendRoom());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDTYPE, friend.getFriendType());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDADDDATE, friend.getAddDate().getTime());
                m_db.insert(DYDatabaseHelper.FRIEND_TABLE, null, initialValues);
                nRet = 1;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            nRet = -1;
        }
        return nRet;
    }

    public boolean removeFriend(long lUserID, long lFriendID)
    {
        if (null == m_db)
            return false;

        try
        {
            // Removes the friendship in both directions: the owner's row for the friend and the
            // friend's row for the owner.
            String strSql = String.format("Delete From %s Where (%s = %d AND %s = %d) OR (%s = %d AND %s = %d)",
                    DYDatabaseHelper.FRIEND_TABLE,
                    DYDatabaseHelper.KEY_OWNERID, lUserID, DYDatabaseHelper.KEY_FRIENDID, lFriendID,
                    DYDatabaseHelper.KEY_OWNERID, lFriendID, DYDatabaseHelper.KEY_FRIENDID, lUserID);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean updateAllFriends(long lOwnerID, List<SCFriendBaseInfo> listFriends)
    {
        if (null == m_db || null == listFriends)
            return false;

        try
        {
            // The owner's whole friend list is replaced. This is not a transaction, so if a later
            // row throws (for example a null add date), the rows already deleted and inserted stay
            // as they are and false is returned.
            String strSql = String.format("Delete From %s Where %s = %d",
                    DYDatabaseHelper.FRIEND_TABLE, DYDatabaseHelper.KEY_OWNERID, lOwnerID);
            m_db.execSQL(strSql);

            for(SCFriendBaseInfo friend : listFriends)
            {
                ContentValues initialValues = new ContentValues();
                initialValues.put(DYDatabaseHelper.KEY_OWNERID, lOwnerID);
                initialValues.put(DYDatabaseHelper.KEY_FRIENDID, friend.getFriendID());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDALIAS, friend.getFriendAlias());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDGENDER, friend.getFriendGender());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDHEADADDR, friend.getFriendHeadAddr());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDROOM, friend.getFriendRoom());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDTYPE, friend.getFriendType());
                initialValues.put(DYDatabaseHelper.KEY_FRIENDADDDATE, friend.getAddDate().getTime());
                m_db.insert(DYDatabaseHelper.FRIEND_TABLE, null, initialValues);
            }
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean updateOneFriend(SCFriendBaseInfo friend)
    {
        if (null == m_db || null == friend)
            return false;

        try
        {
            String strSql = String.format("Update %s Set %s = %s, %s = %d, %s = %s, %s = %s, %s = %d, %s = %d " +
                    "Where %s = %d and %s = %d",
                    DYDatabaseHelper.FRIEND_TABLE, DYDatabaseHelper.KEY_FRIENDALIAS, sqlText(friend.getFriendAlias()),
                    DYDatabaseHelper.KEY_FRIENDGENDER, friend.getFriendGender(),
                    DYDatabaseHelper.KEY_FRIENDHEADADDR, sqlText(friend.getFriendHeadAddr()),
                    DYDatabaseHelper.KEY_FRIENDROOM, sqlText(friend.getFriendRoom()),
                    DYDatabaseHelper.KEY_FRIENDTYPE, friend.getFriendType(),
                    DYDatabaseHelper.KEY_FRIENDADDDATE, friend.getAddDate().getTime(),
                    DYDatabaseHelper.KEY_OWNERID, friend.getOwnerID(),
                    DYDatabaseHelper.KEY_FRIENDID, friend.getFriendID());
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isFriend(long lUserID, long lFriendID)
    {
        if (null == m_db || 0 == lUserID || 0 == lFriendID)
            return false;

        boolean bRet = false;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Checks only the owner-to-friend direction. An id of 0 for either user returns false
            // before any query.
            strSql = String.format("select count(*) From %s Where %s = %d AND %s = %d",
                    DYDatabaseHelper.FRIEND_TABLE, DYDatabaseHelper.KEY_OWNERID, lUserID, DYDatabaseHelper.KEY_FRIENDID, lFriendID);
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                int nCount = (int) cursor.getLong(0);
                if (nCount > 0)
                    bRet = true;
            }
            cursor.close();
            return bRet;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isShowedPreviewPage()
    {
        if (null == m_db)
            return false;

        boolean bRet = false;
        int nVal = 0;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            strSql = String.format("select %s From %s Where %s = %d",
                    DYDatabaseHelper.KEY_ISSHOWED, DYDatabaseHelper.PREVIEWINFOSHOW_TABLE, DYDatabaseHelper.KEY_VERID, 1004);
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                nVal = (int) cursor.getLong(0);
                if (nVal > 0)
                    bRet = true;
            }
            cursor.close();
            return bRet;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean updatePreviewPageToShowed()
    {
        if (null == m_db)
            return false;

        try
        {
            // Stores 1 under the fixed key 1004. isShowedPreviewPage reads that same key.
            String strSql = String.format("Replace Into %s(%s, %s) values(%d, 1)",
                    DYDatabaseHelper.PREVIEWINFOSHOW_TABLE, DYDatabaseHelper.KEY_VERID, DYDatabaseHelper.KEY_ISSHOWED, 1004);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean isShowedTipInfo(int nTypeID)
    {
        if (null == m_db)
            return false;

        boolean bRet = false;
        int nVal = 0;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Any row for the type ID counts as shown. No value is stored beside the ID.
            strSql = String.format("select count(*) From %s Where %s = %d",
                    DYDatabaseHelper.TIPINFOSHOW_TABlE, DYDatabaseHelper.KEY_TYPEID, nTypeID);
            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                nVal = (int) cursor.getLong(0);
                if (nVal > 0)
                    bRet = true;
            }
            cursor.close();
            return bRet;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean updateTipInfoToShowed(int nTypeID)
    {
        if (null == m_db)
            return false;

        try
        {
            // Replace Into replaces an existing row instead of failing when it clashes with one on
            // a unique key.
            String strSql = String.format("Replace Into %s(%s) values(%d)",
                    DYDatabaseHelper.TIPINFOSHOW_TABlE, DYDatabaseHelper.KEY_TYPEID, nTypeID);
            m_db.execSQL(strSql);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public List<SCShopTypeInfo> getShopTypes(Long lParentID)
    {
        if (null == m_db)
            return null;

        List<SCShopTypeInfo> listType = null;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Shares its lock with updateAllShopType, so a read never sees the table halfway
            // through the delete-and-reload.
            m_lockShopType.lock();
            listType = new ArrayList<SCShopTypeInfo>();
            // A null or 0 parent means top-level types. Their parent column is matched with IS
            // NULL, because "= NULL" never matches in SQL.
            if(null == lParentID || 0 == lParentID)
            {
                strSql = String.format("select * From %s Where %s IS NULL Order by %s",
                        DYDatabaseHelper.SHOPTYPE_TABLE,
                        DYDatabaseHelper.KEY_PARENTID,
                        DYDatabaseHelper.KEY_TYPEINDEX);
            }
            else
            {
                strSql = String.format("select * From %s Where %s = %d Order by %s",
                        DYDatabaseHelper.SHOPTYPE_TABLE,
                        DYDatabaseHelper.KEY_PARENTID, lParentID,
                        DYDatabaseHelper.KEY_TYPEINDEX);
            }

            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // Each row becomes one type entry in type-index order. An empty result returns
                    // an empty list; a failure returns null.
                    SCShopTypeInfo typeInfo = new SCShopTypeInfo();
                    typeInfo.setTypeID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPEID)));
                    typeInfo.setParentID(cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_PARENTID)));
                    typeInfo.setTypeName(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPENAME)));
                    typeInfo.setTypeIndex((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPEINDEX)));
                    listType.add(typeInfo);
                }
                while(cursor.moveToNext());
            }
            cursor.close();
            m_lockShopType.unlock();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            m_lockShopType.unlock();
            listType = null;
        }
        return listType;
    }

    public boolean updateAllShopType(List<SCShopTypeInfo> listShopType)
    {
        if(null == m_db || null == listShopType)
            return false;

        try
        {
            // Holds the same lock as getShopTypes while the whole table is emptied and refilled
            // from the list. An empty list leaves the table empty.
            m_lockShopType.lock();
            String strSql = String.format("Delete From %s",
                    DYDatabaseHelper.SHOPTYPE_TABLE);
            m_db.execSQL(strSql);

            for(SCShopTypeInfo shopType : listShopType)
            {
                strSql = String.format("Insert Into %s(%s, %s, %s, %s) Values (%d, %d, %s, %d)",
                        DYDatabaseHelper.SHOPTYPE_TABLE, DYDatabaseHelper.KEY_TYPEID, DYDatabaseHelper.KEY_PARENTID,
                        DYDatabaseHelper.KEY_TYPENAME, DYDatabaseHelper.KEY_TYPEINDEX,
                        shopType.getTypeID(), shopType.getParentID(), sqlText(shopType.getTypeName()), shopType.getTypeIndex());
                m_db.execSQL(strSql);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            m_lockShopType.unlock();
            return false;
        }
        m_lockShopType.unlock();
        return true;
    }

    public List<SCGeneralTypeInfo> getYellowPageTypes()
    {
        if (null == m_db)
            return null;

        List<SCGeneralTypeInfo> list = null;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Held while reading so the read cannot interleave with updateAllYellowPageType's
            // delete-and-reload.
            m_lockYelloPageType.lock();
            list = new ArrayList<SCGeneralTypeInfo>();
            strSql = String.format("select * From %s Order by %s",
                    DYDatabaseHelper.YELLOWPAGETYPE_TABLE,
                    DYDatabaseHelper.KEY_TYPEINDEX);

            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    SCGeneralTypeInfo typeInfo = new SCGeneralTypeInfo();
                    typeInfo.setTypeID((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPEID)));
                    typeInfo.setTypeName(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPENAME)));
                    typeInfo.setTypeIndex((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPEINDEX)));
                    list.add(typeInfo);
                }
                while(cursor.moveToNext());
            }
            cursor.close();
            m_lockYelloPageType.unlock();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            m_lockYelloPageType.unlock();
            list = null;
        }
        return list;
    }

    public boolean updateAllYellowPageType(List<SCGeneralTypeInfo> listYellowPageType)
    {
        if(null == m_db || null == listYellowPageType)
            return false;

        try
        {
            // Shares its lock with getYellowPageTypes. The table is emptied and refilled from the
            // list while the lock is held.
            m_lockYelloPageType.lock();
            String strSql = String.format("Delete From %s",
                    DYDatabaseHelper.YELLOWPAGETYPE_TABLE);
            m_db.execSQL(strSql);

            for(SCGeneralTypeInfo yellowPageType : listYellowPageType)
            {
                strSql = String.format("Insert Into %s(%s, %s, %s) Values (%d, %s, %d)",
                        DYDatabaseHelper.YELLOWPAGETYPE_TABLE, DYDatabaseHelper.KEY_TYPEID,
                        DYDatabaseHelper.KEY_TYPENAME, DYDatabaseHelper.KEY_TYPEINDEX,
                        yellowPageType.getTypeID(), sqlText(yellowPageType.getTypeName()), yellowPageType.getTypeIndex());
                m_db.execSQL(strSql);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            m_lockYelloPageType.unlock();
            return false;
        }
        m_lockYelloPageType.unlock();
        return true;
    }

    public List<SCGeneralTypeInfo> getUsedMarketGoodsTypes()
    {
        if (null == m_db)
            return null;

        List<SCGeneralTypeInfo> list = null;
        String strSql = null;
        Cursor cursor = null;

        try
        {
            // Held while reading so the read cannot interleave with updateAllUsedMarketGoodsType's
            // delete-and-reload.
            m_lockGoodsType.lock();
            list = new ArrayList<SCGeneralTypeInfo>();
            strSql = String.format("select * From %s Order by %s",
                    DYDatabaseHelper.USEDMARKET_GOODSTYPE_TABLE,
                    DYDatabaseHelper.KEY_TYPEINDEX);

            cursor = m_db.rawQuery(strSql, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    SCGeneralTypeInfo typeInfo = new SCGeneralTypeInfo();
                    typeInfo.setTypeID((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPEID)));
                    typeInfo.setTypeName(cursor.getString(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPENAME)));
                    typeInfo.setTypeIndex((int)cursor.getLong(cursor.getColumnIndex(DYDatabaseHelper.KEY_TYPEINDEX)));
                    list.add(typeInfo);
                }
                while(cursor.moveToNext());
            }
            cursor.close();
            m_lockGoodsType.unlock();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            m_lockGoodsType.unlock();
            list = null;
        }
        return list;
    }

    public boolean updateAllUsedMarketGoodsType(List<SCGeneralTypeInfo> listGoodsType)
    {
        if(null == m_db || null == listGoodsType)
            return false;

        try
        {
            // Shares its lock with getUsedMarketGoodsTypes. The table is emptied and refilled from
            // the list while the lock is held.
            m_lockGoodsType.lock();
            String strSql = String.format("Delete From %s",
                    DYDatabaseHelper.USEDMARKET_GOODSTYPE_TABLE);
            m_db.execSQL(strSql);

            for(SCGeneralTypeInfo goodsType : listGoodsType)
            {
                strSql = String.format("Insert Into %s(%s, %s, %s) Values (%d, %s, %d)",
                        DYDatabaseHelper.USEDMARKET_GOODSTYPE_TABLE, DYDatabaseHelper.KEY_TYPEID,
                        DYDatabaseHelper.KEY_TYPENAME, DYDatabaseHelper.KEY_TYPEINDEX,
                        goodsType.getTypeID(), sqlText(goodsType.getTypeName()), goodsType.getTypeIndex());
                m_db.execSQL(strSql);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            m_lockGoodsType.unlock();
            return false;
        }
        m_lockGoodsType.unlock();
        return true;
    }
}
