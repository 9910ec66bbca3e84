/*
 * Holds the app's process-wide session state in one lazily created instance: the signed-in user,
 * the chosen community, the session cookie text, the location, the clock offset from the server
 * and the user's settings, with each group behind its own ReentrantLock. Changes to the user and
 * community are written to DYCacheFactory under fixed keys, and settings toggles are saved through
 * DYLocalDBHandler, so init can restore them on the next start. init runs inside get(): it loads
 * settings, then the last community, and restores the last user only when a community was found.
 * Static methods build request URL templates from an http or https base address with format
 * placeholders, and return request parameter names.
 */
package com.soldafen.dayuan.config;

import com.soldafen.dayuan.basedata.DYSysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYConfigFactory;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.UserChatHandler;
import com.soldafen.dayuan.handler.UserChatStatusHandler;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCUserBaseInfo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class SysConfigInfo {
    public static final String APK_DOWNLAOD_FILE_NAME = "dayuan.apk";
    // 客户端固定的盐值
    public static final String CLIENT_FIX_SALTVALUE = "CLIENT_SALT_PLACEHOLDER";
    public static final String DY_PACKAGE_NAME = "com.soldafen.dayuan";

    // 我的提示信息状态中各项所在的位
    public static final int MYTIPSINFO_STATUS_BITPOS_MYAPPLIEDACTIVITY = 3;
    /**
     * Positions 0 through 5 are each used once across these six constants, so a status value with
     * every flag set is binary 111111 (63); as a mask, MYORDER at position 5 is 1 << 5 = 32.
     */
    public static final int MYTIPSINFO_STATUS_BITPOS_MYHOSTACTIVITY = 2;
    public static final int MYTIPSINFO_STATUS_BITPOS_MYORDER = 5;
    public static final int MYTIPSINFO_STATUS_BITPOS_MYPOST = 1;
    public static final int MYTIPSINFO_STATUS_BITPOS_PRIVATEFIX = 0;
    public static final int MYTIPSINFO_STATUS_BITPOS_PRIVATEMSG = 4;

    // 系统启动时的http/https服务地址
    private static String m_httpServerAddr = null;
    private static String m_httpsServerAddr = null;

    /**
     * Cache keys for DYCacheFactory. Values are written and read back with the same constant, so
     * renaming a string makes anything stored under the old one unreachable.
     */
    private static final String LAST_LOGIN_NUMBER = "LAST_LOGIN_NUMBER";
    private static final String LAST_USED_USER = "LAST_USER";
    /**
     * Holds the last chosen community; init reads it back through GetLastCommuInfo to restore the
     * community before the user.
     */
    private static final String LAST_VISIT_COMMUNITY = "LAST_SELECT_COMMUNITY_1";

    // 当前使用中的，外观预览页版本号
    public static final int CUR_PREVIEWPAGE_VERSION = 1004;

    // 当前用户信息
    private SCUserBaseInfo m_curUserInfo = null;

    // 是否处于连网状态
    private boolean m_bConnectedToServer = false;
    /**
     * Shared by the user object, m_bConnectedToServer, m_strSessionID and m_strCurUserPsw, so any
     * method that touches one of them takes this lock.
     */
    private ReentrantLock m_lockCurUserData = new ReentrantLock();
    // 当前SessionID
    private String m_strSessionID = "";
    /**
     * A value of 0.0 in either coordinate makes isLocated report false.
     */
    private double m_dCurLatitude = 0.0;
    private double m_dCurLongitude = 0.0;

    // 当前用户的地理位置是否GPS定位获取的
    private boolean m_bIsGPSLocated = false;

    /**
     * Guards latitude, longitude and the GPS flag; each getter and setter takes it for a single
     * field.
     */
    private ReentrantLock m_lockGPSInfo = new ReentrantLock();

    // 当前的系统配置信息
    private DYSysConfigInfo m_curSysSetting = null;
    private ReentrantLock m_lockSysSetting = new ReentrantLock();

    // 本地和服务器时间差
    private long m_lLocalServerTimeDiff = 0;
    private ReentrantLock m_lockTimeDiff = new ReentrantLock();

    // 当前使用过的用户的密码
    private String m_strCurUserPsw = "";

    // 当前所用小区的信息
    private ReentrantLock m_lockCommuInfo = new ReentrantLock();
    /**
     * Guarded by m_lockCommuInfo; null until setCurCommuInfo or init sets it, and every community
     * getter falls back to 0 or an empty string while it is null.
     */
    private SCCommunityBaseInfo m_curCommuBaseInfo = null;

    // 当前城市的ID
    private ReentrantLock m_lockCurCityData = new ReentrantLock();
    /**
     * Starts with a fixed ID; nothing in this class assigns it afterwards, and GetCurCityID only
     * reads it under its lock.
     */
    private long m_lCurCityID = 101270101;

    private static SysConfigInfo m_configInfo = null;
    /**
     * Private so that get() is the only way to obtain the instance; all loading happens in init,
     * not here.
     */
    private SysConfigInfo() {

    }

    /**
     * The first call builds the instance and runs init, which reads the local database and the
     * cache; each later call returns the same object without reloading.
     */
    public static SysConfigInfo get() {
        if(m_configInfo != null)
            return m_configInfo;

        m_configInfo = new SysConfigInfo();
        m_configInfo.init();
        return m_configInfo;
    }

    // 当前所在小区信息的接口
    public void setCurCommuInfo(SCCommunityBaseInfo commuInfo) {
        String strCommuName = commuInfo.getCommuName();
        String strCommuAddr = commuInfo.getCommuAddr();

        m_lockCommuInfo.lock();
        m_curCommuBaseInfo = commuInfo;

        // Caching inside the lock keeps the stored community and the cached copy the same object
        // when two threads set the community at once.
        DYCacheFactory.get().updateObject(LAST_VISIT_COMMUNITY, 1, m_curCommuBaseInfo);
        m_lockCommuInfo.unlock();

        // A null or empty name or address leaves the home view's text unchanged, and nothing is
        // shown when the home view does not exist yet.
        if(strCommuName != null && ! strCommuName.isEmpty()) {
            DYHomeView homeView = DYSwitchViewManager.get().getHomeView();
            if(homeView != null) {
                homeView.setCommunityName(strCommuName);
            }
        }
        if(strCommuAddr != null && ! strCommuAddr.isEmpty()) {
            DYHomeView homeView = DYSwitchViewManager.get().getHomeView();
            if(homeView != null) {
                homeView.setCommunityAddr(strCommuAddr);
            }
        }
    }
    /**
     * Returns 0 when no community is set; otherwise it returns the community's own ID.
     */
    public long getCurCommuID() {
        long lRet = 0;
        m_lockCommuInfo.lock();
        if(m_curCommuBaseInfo != null)
            lRet = m_curCommuBaseInfo.getCommuID();
        m_lockCommuInfo.unlock();

        return lRet;
    }
    /**
     * The empty-string default applies only when no community is set; otherwise the bean's value
     * is returned as it is. The phone, address and logo getters below follow the same pattern.
     */
    public String getCurCommuName() {
        String strRet = "";
        m_lockCommuInfo.lock();
        if(m_curCommuBaseInfo != null)
            strRet = m_curCommuBaseInfo.getCommuName();
        m_lockCommuInfo.unlock();
        return strRet;
    }
    public String getCurCommuPhoneNumber() {
        String strRet = "";
        m_lockCommuInfo.lock();
        if(m_curCommuBaseInfo != null)
            strRet = m_curCommuBaseInfo.getPropertyTel();
        m_lockCommuInfo.unlock();
        return strRet;
    }
    public String getCurCommuAddr() {
        String strRet = "";
        m_lockCommuInfo.lock();
        if(m_curCommuBaseInfo != null)
            strRet = m_curCommuBaseInfo.getCommuAddr();
        m_lockCommuInfo.unlock();
        return strRet;
    }
    public String getCurCommuLogo() {
        String strRet = "";
        m_lockCommuInfo.lock();
        if(m_curCommuBaseInfo != null)
            strRet = m_curCommuBaseInfo.getCommuLogo();
        m_lockCommuInfo.unlock();
        return strRet;
    }

    // 当前用户数据的接口
    public long GetCurCityID() {
        m_lockCurCityData.lock();
        long lRet = m_lCurCityID;
        m_lockCurCityData.unlock();

        return lRet;
    }
    /**
     * Returns the very instance held here, not a copy, so changes made through it skip both the
     * lock and the cache write that the Update methods perform.
     */
    public SCUserBaseInfo GetCurUserData() {
        m_lockCurUserData.lock();
        SCUserBaseInfo curUser = m_curUserInfo;
        m_lockCurUserData.unlock();

        return curUser;
    }
    /**
     * Holds whatever SetCurUserPsw or UpdatePswToCurUser last stored; SetCurUser copies this value
     * into a non-guest user.
     */
    public String GetCurUserPsw() {
        m_lockCurUserData.lock();
        String strRet = m_strCurUserPsw;
        m_lockCurUserData.unlock();

        return strRet;
    }
    /**
     * getUserRoomID returns a boxed value that may be null; the result is 0 when either the user
     * or its room ID is missing.
     */
    public long GetCurUserRoomID() {
        long lRet = 0;
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            if(m_curUserInfo.getUserRoomID() != null)
                lRet = m_curUserInfo.getUserRoomID();
        }
        m_lockCurUserData.unlock();
        return lRet;
    }
    public String GetCurUserRoomDesc() {
        String strRet = "";
        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            strRet = m_curUserInfo.getUserRoomDesc();
        m_lockCurUserData.unlock();
        return strRet;
    }
    public String GetCurUserRemainChange() {
        String strRet = "";
        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            strRet = m_curUserInfo.getRemainChange();
        m_lockCurUserData.unlock();

        return strRet;
    }
    /**
     * Only a stored value of exactly 1 counts as having a withdraw password. A null value, any
     * other number or no user at all gives false.
     */
    public boolean isCurUserHaveWithdrawPsw() {
        boolean bRet = false;
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            if(m_curUserInfo.getHaveWithdrawPsw() != null) {
                if(1 == m_curUserInfo.getHaveWithdrawPsw())
                    bRet = true;
            }
        }
        m_lockCurUserData.unlock();

        return bRet;
    }
    /**
     * Type 1 marks a guest, as IsCurGuestUser also shows. Only non-guest users are flagged as
     * having a withdraw password, and the changed user is written back to the cache.
     */
    public void UpdateCurUserHaveWithdrawPsw() {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            // 只对非游客用户记录为已设置提现密码
            if(1 != m_curUserInfo.getType()) {
                m_curUserInfo.setHaveWithdrawPsw(1);
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            }
        }
        m_lockCurUserData.unlock();
    }

    /**
     * Starts from true, so having no user counts as a guest. With a user, only type 1 counts; for
     * example type 101 gives false.
     */
    public boolean IsCurGuestUser() {
        boolean bRet = true;

        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            if(1 == m_curUserInfo.getType())
                bRet = true;
            else
                bRet = false;
        }
        m_lockCurUserData.unlock();

        return bRet;
    }

    /**
     * Shares the user lock rather than having its own, because SetCurUser and init change the flag
     * together with the user.
     */
    public boolean IsConnectedToServer() {
        m_lockCurUserData.lock();
        boolean bRet = m_bConnectedToServer;
        m_lockCurUserData.unlock();

        return bRet;
    }
    public void SetConnectedToServer(boolean bConnected) {
        m_lockCurUserData.lock();
        m_bConnectedToServer = bConnected;
        m_lockCurUserData.unlock();
    }

    public void setLocalAndServerTimeDiff(long lDiff) {
        m_lockTimeDiff.lock();
        m_lLocalServerTimeDiff = lDiff;
        m_lockTimeDiff.unlock();
    }
    public long getLocalAndServerTimeDiff() {
        long lRet = 0;

        m_lockTimeDiff.lock();
        lRet = m_lLocalServerTimeDiff;
        m_lockTimeDiff.unlock();

        return lRet;
    }
    /**
     * Shifts the local clock by the stored offset. For example, a local time of 1,000,000 ms with
     * an offset of 5,000 gives a server time of 995,000 ms.
     */
    public Date getServerNowDate() {
        Date dateNow = new Date();
        long lCurMilliseconds = dateNow.getTime();

        lCurMilliseconds -= getLocalAndServerTimeDiff();
        return new Date(lCurMilliseconds);
    }

    // 系统配置信息的接口
    public int GetCurUrgentAnnouNotifySetting() {
        int nRet = 0;

        m_lockSysSetting.lock();
        if(m_curSysSetting != null)
            nRet = m_curSysSetting.getShowUrgentAnnounce();
        m_lockSysSetting.unlock();

        return nRet;
    }
    public int getOnlyWifiHasPicSetting() {
        int nRet = 0;

        m_lockSysSetting.lock();
        if(m_curSysSetting != null)
            nRet = m_curSysSetting.getOnlyWifiHasPic();
        m_lockSysSetting.unlock();

        return nRet;
    }
    public int GetVibrateTipSetting() {
        int nRet = 0;

        m_lockSysSetting.lock();
        if(m_curSysSetting != null)
            nRet = m_curSysSetting.getVibrateTip();
        m_lockSysSetting.unlock();

        return nRet;
    }
    public int GetSoundTipSetting() {
        int nRet = 0;

        m_lockSysSetting.lock();
        if(m_curSysSetting != null)
            nRet = m_curSysSetting.getSoundTip();
        m_lockSysSetting.unlock();

        return nRet;
    }
    /**
     * Flips the setting: 1 becomes 0, and any other value becomes 1, so a stored 2 also becomes 1.
     * The full composed value is then saved to the local database while the lock is still held, so
     * two toggles cannot interleave. The three change methods below work the same way on their own
     * field.
     */
    public void ChangeUrgentAnnouNotifySetting() {
        m_lockSysSetting.lock();
        if(m_curSysSetting != null) {
            int nSetting = m_curSysSetting.getShowUrgentAnnounce();
            if(1 == nSetting)
                nSetting = 0;
            else
                nSetting = 1;

            m_curSysSetting.setShowUrgentAnnounce(nSetting);

            // 更新到数据库里面
            DYLocalDBHandler.get().updateSysConfigInfo(m_curSysSetting.getComposeValue());
        }
        m_lockSysSetting.unlock();
    }
    public void changeOnlyWifiHasPicSetting() {
        m_lockSysSetting.lock();
        if(m_curSysSetting != null) {
            int nSetting = m_curSysSetting.getOnlyWifiHasPic();
            if(1 == nSetting)
                nSetting = 0;
            else
                nSetting = 1;

            m_curSysSetting.setOnlyWifiHasPic(nSetting);
            // 更新到数据库里面
            DYLocalDBHandler.get().updateSysConfigInfo(m_curSysSetting.getComposeValue());
        }
        m_lockSysSetting.unlock();
    }
    public void ChangeVibrateTipSetting() {
        m_lockSysSetting.lock();
        if(m_curSysSetting != null) {
            int nSetting = m_curSysSetting.getVibrateTip();
            if(1 == nSetting)
                nSetting = 0;
            else
                nSetting = 1;

            m_curSysSetting.setVibrateTip(nSetting);
            // 更新到数据库里面
            DYLocalDBHandler.get().updateSysConfigInfo(m_curSysSetting.getComposeValue());
        }
        m_lockSysSetting.unlock();
    }
    public void ChangeSoundTipSetting() {
        m_lockSysSetting.lock();
        if(m_curSysSetting != null) {
            int nSetting = m_curSysSetting.getSoundTip();
            if(1 == nSetting)
                nSetting = 0;
            else
                nSetting = 1;

            m_curSysSetting.setSoundTip(nSetting);
            // 更新到数据库里面
            DYLocalDBHandler.get().updateSysConfigInfo(m_curSysSetting.getComposeValue());
        }
        m_lockSysSetting.unlock();
    }

    /**
     * The last login number is stored apart from the user object, so it stays in the cache after
     * SetCurUser(null) deletes the cached user.
     */
    public void UpdateLastLoginNumberToCache(String strNumber) {
        DYCacheFactory.get().updateObject(LAST_LOGIN_NUMBER, 1, strNumber);
    }
    /**
     * The cached value is cast to String, so only strings may be stored under this key.
     */
    public String GetLastLoginNumberFromCache() {
        return (String) DYCacheFactory.get().getObjectData(LAST_LOGIN_NUMBER);
    }

    /**
     * Only records the password. SetCurUser later copies it into a non-guest user, so it has to be
     * called before SetCurUser for the new user to carry it.
     */
    public void SetCurUserPsw(String strPsw) {
        m_lockCurUserData.lock();
        m_strCurUserPsw = strPsw;
        m_lockCurUserData.unlock();
    }

    /**
     * Unlike SetCurUserPsw, this updates both the stored password and the current user's copy and
     * recaches the user; it has no effect for a guest or when there is no user.
     */
    public void UpdatePswToCurUser(String strPsw) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            // 目前不是非登录用户
            if(1 != m_curUserInfo.getType()) {
                m_strCurUserPsw = strPsw;
                m_curUserInfo.setPsw(strPsw);
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            }
        }
        m_lockCurUserData.unlock();
    }

    public void UpdatePhoneNumToCurUser(String strPhoneNum) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            // 目前不是非登录用户
            if (1 != m_curUserInfo.getType()) {
                m_curUserInfo.setPhone(strPhoneNum);
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            }
        }
        m_lockCurUserData.unlock();
    }

    /**
     * A current community is required here, because its ID and name are copied into the user along
     * with the new room. For a guest or when there is no user, nothing changes.
     */
    public void UpdateRoomInfoToCurUser(long lRoomID, String strRoomDesc) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            // 目前不是guest用户
            if (1 != m_curUserInfo.getType()) {
                m_curUserInfo.setCommuID(m_curCommuBaseInfo.getCommuID());
                m_curUserInfo.setCommuName(m_curCommuBaseInfo.getCommuName());
                m_curUserInfo.setUserRoomID(lRoomID);
                m_curUserInfo.setUserRoomDesc(strRoomDesc);
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            }
        }
        m_lockCurUserData.unlock();
    }

    public void UpdateNicknameToCurUser(String strNickname) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            // 目前不是非登录用户
            if(1 != m_curUserInfo.getType()) {
                m_curUserInfo.setAlias(strNickname);
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            }
        }
        m_lockCurUserData.unlock();
    }

    /**
     * Replaces the user object but keeps the password of the old one, because newUser gets the
     * previous password before it is cached. This has no effect when no user is set, so SetCurUser
     * is the way to install the first user. newUser must not be null.
     */
    public void UpdateCurUserInfo(SCUserBaseInfo newUser) {
        m_lockCurUserData.lock();

        if(m_curUserInfo != null) {
            String strPsw = m_curUserInfo.getPsw();
            m_curUserInfo = newUser;
            m_curUserInfo.setPsw(strPsw);
            DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
        }

        m_lockCurUserData.unlock();
    }

    /**
     * Unlike the password, phone, room and nickname updates, this and UpdateCurUserRemainChange do
     * not skip guests: any current user is changed and recached.
     */
    public void UpdateCurUserHead(String strHeadAddr) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            m_curUserInfo.setHeadPath(strHeadAddr);
            DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
        }
        m_lockCurUserData.unlock();
    }

    public void UpdateCurUserRemainChange(String strRemainChange) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            m_curUserInfo.setRemainChange(strRemainChange);
            DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
        }
        m_lockCurUserData.unlock();
    }
    /**
     * Needs a current user whose remaining balance parses as a decimal. The amount is subtracted,
     * a negative result is clamped to zero, and the value is rounded to two places half-up:
     * "10.50" minus "3.256" gives 7.244, stored as "7.24"; "5" minus "8" becomes "0.00". A null
     * amount does nothing. A value that cannot be parsed makes BigDecimal throw, and finally still
     * releases the lock.
     */
    public void DecreaseCurUserRemainChange(String decreaseValue) {
        BigDecimal remainChange;
        BigDecimal decrease;

        if(decreaseValue != null) {
            m_lockCurUserData.lock();
            try {
                remainChange = new BigDecimal(m_curUserInfo.getRemainChange());
                decrease = new BigDecimal(decreaseValue);

                remainChange = remainChange.subtract(decrease);

                if(remainChange.compareTo(new BigDecimal(0)) < 0)
                    remainChange = new BigDecimal(0);

                // Scaling after clamping means a clamped zero is also stored with two decimals, as
                // "0.00".
                remainChange = remainChange.setScale(2, BigDecimal.ROUND_HALF_UP);

                m_curUserInfo.setRemainChange(remainChange.toString());
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            } finally {
                m_lockCurUserData.unlock();
            }
        }
    }

    /**
     * Works like DecreaseCurUserRemainChange but adds the amount. A negative amount can still push
     * the result below zero, which is clamped to 0. Rounding is half-up to two places, so "2.005"
     * plus "1" is stored as "3.01".
     */
    public void IncreaseCurUserRemainChange(String increaseValue) {
        BigDecimal remainChange;
        BigDecimal increase;

        if(increaseValue != null) {
            m_lockCurUserData.lock();
            try {
                remainChange = new BigDecimal(m_curUserInfo.getRemainChange());
                increase = new BigDecimal(increaseValue);

                remainChange = remainChange.add(increase);

                if(remainChange.compareTo(new BigDecimal(0)) < 0)
                    remainChange = new BigDecimal(0);

                remainChange = remainChange.setScale(2, BigDecimal.ROUND_HALF_UP);

                m_curUserInfo.setRemainChange(remainChange.toString());
                DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
            } finally {
                m_lockCurUserData.unlock();
            }
        }
    }
    /**
     * Stores the ID already formatted as cookie text: "abc" is kept as "JSESSIONID=abc; Path=/",
     * and getCurSessionID returns that full string, not the raw ID.
     */
    public void setCurSessionID(String strSessionID) {
        m_lockCurUserData.lock();
        m_strSessionID = String.format("JSESSIONID=%s; Path=/", strSessionID);
        m_lockCurUserData.unlock();
    }
    public String getCurSessionID() {
        m_lockCurUserData.lock();
        String strRet = m_strSessionID;
        m_lockCurUserData.unlock();

        return strRet;
    }

    /**
     * The cached value is cast to SCCommunityBaseInfo, so only that type may be stored under
     * LAST_VISIT_COMMUNITY.
     */
    private SCCommunityBaseInfo GetLastCommuInfo() {
        return (SCCommunityBaseInfo) DYCacheFactory.get().getObjectData(LAST_VISIT_COMMUNITY);
    }


    /**
     * Setting the same instance again returns early before the lock, so it causes no cache write
     * and no chat handling. A non-null user marks the app as connected, gets the password from
     * SetCurUserPsw when it is not a guest, and is cached. null acts as a logout: the chat
     * connection is closed, the flag is cleared and the cached user is removed.
     */
    public void SetCurUser(SCUserBaseInfo curUser) {
        if(curUser == m_curUserInfo)
            return;

        m_lockCurUserData.lock();

        m_curUserInfo = curUser;
        if(m_curUserInfo != null) {
            m_bConnectedToServer = true;

            if (1 != m_curUserInfo.getType()) {
                // 登录用户，就包含有用户密码
                m_curUserInfo.setPsw(m_strCurUserPsw);
            } else {
                // 游客用户，清除上次检查聊天状态的时间
                UserChatStatusHandler.get().ClearLastCheckStatusTime();
            }

            // 记录到缓存里面
            DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
        }
        else {
            UserChatHandler.getHandler().disconnect();

            m_bConnectedToServer = false;

            DYCacheFactory.get().deleteObject(LAST_USED_USER);
        }

        m_lockCurUserData.unlock();
    }
    /**
     * Reads the user cached by SetCurUser or the Update methods; init uses it to restore the
     * previous user.
     */
    public SCUserBaseInfo GetLastLoginUser() {
        return (SCUserBaseInfo) DYCacheFactory.get().getObjectData(LAST_USED_USER);
    }

    public long GetCurUserID() {
        long lUserID = 0;

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            lUserID = m_curUserInfo.getUserid();
        m_lockCurUserData.unlock();

        return lUserID;
    }

    public String GetCurUserAlias() {
        String strAlias = "";

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            strAlias = m_curUserInfo.getAlias();
        m_lockCurUserData.unlock();

        return strAlias;
    }

    /**
     * Defaults to 1 when there is no user, the same value GetCurUserType uses to mean guest.
     */
    public int GetCurUserGender() {
        int nGender = 1;

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            nGender = m_curUserInfo.getGender();
        m_lockCurUserData.unlock();

        return nGender;
    }
    public void setCurUserGender(int nGender) {
        m_lockCurUserData.lock();
        if(m_curUserInfo != null) {
            m_curUserInfo.setGender(nGender);
            DYCacheFactory.get().updateObject(LAST_USED_USER, 1, m_curUserInfo);
        }
        m_lockCurUserData.unlock();
    }
    /**
     * Returns 1, the guest type, when no user is set, so this matches IsCurGuestUser.
     */
    public int GetCurUserType() {
        int nUserType = 1;

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            nUserType = m_curUserInfo.getType();
        m_lockCurUserData.unlock();

        return nUserType;
    }

    public String GetCurUserHeadThumbAddr() {
        String strHeadAddr = "";

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            strHeadAddr = m_curUserInfo.getHeadPath();
        m_lockCurUserData.unlock();

        return strHeadAddr;
    }

    public String GetCurUserPhoneNumber() {
        String strRet = "";
        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            strRet = m_curUserInfo.getPhone();
        m_lockCurUserData.unlock();

        return strRet;
    }

    /**
     * Types from 101 up count as admin and from 301 up as super admin, so every super admin is
     * also an admin; for example type 150 is an admin but not a super admin.
     */
    public boolean IsCurUserAdmin() {
        boolean bRet = false;

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            if(m_curUserInfo.getType() >= 101)
                bRet = true;
        m_lockCurUserData.unlock();

        return bRet;
    }

    public boolean IsCurUserSuperAdmin() {
        boolean bRet = false;

        m_lockCurUserData.lock();
        if(m_curUserInfo != null)
            if(m_curUserInfo.getType() >= 301)
                bRet = true;
        m_lockCurUserData.unlock();

        return bRet;
    }

    // GPS定位信息的接口
    public double GetCurLatitude() {
        m_lockGPSInfo.lock();
        double dRet = m_dCurLatitude;
        m_lockGPSInfo.unlock();

        return dRet;
    }
    public double GetCurLongitude() {
        m_lockGPSInfo.lock();
        double dRet = m_dCurLongitude;
        m_lockGPSInfo.unlock();

        return dRet;
    }
    public void SetCurLatitude(double dLatitude) {
        m_lockGPSInfo.lock();
        m_dCurLatitude = dLatitude;
        m_lockGPSInfo.unlock();
    }
    public void SetCurLongitude(double dLongitude) {
        m_lockGPSInfo.lock();
        m_dCurLongitude = dLongitude;
        m_lockGPSInfo.unlock();
    }
    /**
     * Records whether the current coordinates came from GPS; isGPSLocated reads it back, and
     * isLocated does not look at it.
     */
    public void SetCurLocateStyle(boolean bIsGPS) {
        m_lockGPSInfo.lock();
        m_bIsGPSLocated = bIsGPS;
        m_lockGPSInfo.unlock();
    }
    // 是否定位上了
    public boolean isLocated() {
        boolean bRet = false;

        m_lockGPSInfo.lock();
        if(0.0 != m_dCurLatitude && 0.0 != m_dCurLongitude)
            bRet = true;
        m_lockGPSInfo.unlock();

        return bRet;
    }
    public boolean isGPSLocated() {
        m_lockGPSInfo.lock();
        boolean bRet = m_bIsGPSLocated;
        m_lockGPSInfo.unlock();

        return bRet;
    }

    /**
     * Static and usable before get(): it fills the address from the default with a trailing slash
     * the first time, the same value init assigns.
     */
    public static String GetHttpServerAddr() {
        if(m_httpServerAddr == null)
            m_httpServerAddr = DYConfigFactory.DY_SERVER_ADDRESS_DEFAULT + "/";
        return m_httpServerAddr;
    }

    public static String GetHttpsServerAddr() {
        if(m_httpsServerAddr == null)
            m_httpsServerAddr = DYConfigFactory.DY_SERVER_SSL_ADDRESS_DEFAULT + "/";
        return m_httpsServerAddr;
    }

    /**
     * The order matters. Addresses come first so the URL builders work, then settings, then the
     * community; the last user is restored only when a cached community exists, and it starts with
     * the connection flag false until SetCurUser or SetConnectedToServer runs.
     */
    private void init() {
        // 设置http request时候使用的server地址
        m_httpServerAddr = DYConfigFactory.DY_SERVER_ADDRESS_DEFAULT + "/";
        m_httpsServerAddr = DYConfigFactory.DY_SERVER_SSL_ADDRESS_DEFAULT + "/";

        // 获取一些配置信息
        m_curSysSetting = DYLocalDBHandler.get().getCurSysConfigInfo();

        // 获取上一次访问用户使用小区
        SCCommunityBaseInfo lastCommu = GetLastCommuInfo();
        if(lastCommu != null) {
            m_lockCommuInfo.lock();
            m_curCommuBaseInfo = lastCommu;
            m_lockCommuInfo.unlock();

            // 获取上一次登录用户预设信息
            SCUserBaseInfo lastUser = GetLastLoginUser();
            if (lastUser != null) {
                m_lockCurUserData.lock();
                m_curUserInfo = lastUser;
                m_bConnectedToServer = false;
                m_lockCurUserData.unlock();
            }
        }
    }

    /**
     * The only URL here that is a fixed absolute address instead of being built on the server
     * base. Like the others, its %d is meant to be filled in with String.format.
     */
    public static String GetURLOfGetWeatherInfo() {
        return "http://m.weather.com.cn/data/%d.html";
    }
    /**
     * Every template below adds a path to the base address that ends in a slash. %d takes an
     * integer argument and %s a string, in the order they appear, so for example
     * "commu/applastver/%d.scdo" with 7 becomes the base plus "commu/applastver/7.scdo".
     */
    public static String GetURLOfGetLastVerInfo() {
        return m_httpServerAddr + "commu/applastver/%d.scdo";
    }

    public static String GetURLOfGetGeneralInfoVersion() {
        return m_httpServerAddr + "commu/generalinfovers.scdo";
    }
    public static String GetURLOfUploadImage() {
        return m_httpServerAddr + "user/uploadimage.scdo";
    }

    public static String GetURLOfVerifyRoomOwner() {
        return m_httpServerAddr + "user/roomownerverify/%d/%s.scdo";
    }

    /**
     * Password changes, user verification, login and registration are built on the https base;
     * most other requests use the http base.
     */
    public static String GetURLOfChangePassword() {
        return m_httpsServerAddr + "user/password/%s/%s.scdo";
    }

    public static String GetURLOfGetPhoneVerifyCode() {
        return m_httpServerAddr + "user/phoneverifycode/%s/%d.scdo";
    }
    public static String GetURLOfChangePhoneNumber() {
        return m_httpServerAddr + "user/phonenumber/%d/%s.scdo";
    }

    public static String GetURLOfUpdateUserInfo() {
        return m_httpServerAddr + "user/userinfo.scdo";
    }

    /**
     * Request parameter names, returned as fixed strings that callers use as keys.
     */
    public static String GetCommuIDParamName() {
        return "commuid";
    }
    public static String GetUserIDParamName() {
        return "userid";
    }
    public static String GetNicknameParamName() {
        return "nickname";
    }
    public static String GetGenderParamName() {
        return "gender";
    }
    public static String GetNumberParamName() {
        return "number";
    }
    public static String GetSubjectParamName() {
        return "subject";
    }
    public static String GetContentParamName() {
        return "content";
    }

    /**
     * The attachment names carry an index placeholder: formatting with 0 gives "atta0addr", and
     * with 2 gives "atta2addr"; the width and height names follow the same scheme.
     */
    public static String getAttaAddrParamName() {
        return "atta%daddr";
    }
    public static String getAttaWidthParamName() {
        return "atta%dwidth";
    }
    public static String getAttaHeightParamName() {
        return "atta%dheight";
    }

    public static String GetURLOfVerifyUser() {
        return m_httpsServerAddr + "user/verify/%d/%s.scdo";
    }

    public static String GetURLOfCheckAccount() {
        // Takes three arguments in order: a number, then two strings.
        return m_httpServerAddr + "user/checkaccount/%d/%s/%s.scdo";
    }

    public static String GetURLOfLogin() {
        return m_httpsServerAddr + "user/login/%s/%s.scdo";
    }
    public static String GetURLOfLogout() {
        return m_httpServerAddr + "user/logout.scdo";
    }

    public static String GetURLOfRegister() {
        return m_httpsServerAddr + "user/register.scdo";
    }

    public static String GetPhoneNumberParamName() {
        return "phonenum";
    }
    public static String GetPasswordParamName() {
        return "psw";
    }
    public static String GetDeviceNumParamName() {
        return "dev";
    }

    public static String GetRoomParamName() {
        return "room";
    }
    public static String GetHeadAddrParamName() { return "headaddr"; }

    public static String GetURLOfChangePasswordByID() {
        return m_httpsServerAddr + "user/passwordbyid/%d/%s.scdo";
    }
    public static String GetURLOfHeartbeat() {
        return m_httpServerAddr + "user/heartbeat.scdo";
    }

    public static String GetURLOfGetBanners() {
        return m_httpServerAddr + "commu/banners/%d.scdo";
    }

    public static String GetURLOfGetCommuBaseInfo() {
        return m_httpServerAddr + "commu/baseinfo/%d.scdo";
    }

    public static String GetURLOfGetCommunityList() {
        return m_httpServerAddr + "commu/communities/%d.scdo";
    }
    public static String GetURLOfGetBuildingList() {
        return m_httpServerAddr + "commu/buildinfos/%d/%d.scdo";
    }
    public static String GetURLOfGetUnitList() {
        return m_httpServerAddr + "commu/unitinfos/%d/%s/%d.scdo";
    }
    /**
     * Takes four arguments: a number, two strings and a number, the unit list's parameters plus
     * one more string.
     */
    public static String GetURLOfGetRoomList() {
        return m_httpServerAddr + "commu/roominfos/%d/%s/%s/%d.scdo";
    }

    public static String GetURLOfGetAnnounceList() {
        // Takes four integer arguments in order.
        return m_httpServerAddr + "property/announces/%d/%d/%d/%d.scdo";
    }

    public static String GetURLOfGetAnnounceRealBmpList() {
        return m_httpServerAddr + "property/annourealbmps/%d.scdo";
    }
    public static String GetURLOfPraiseAnnounce() {
        return m_httpServerAddr + "property/praiseannou/%d/%d.scdo";
    }
    public static String GetURLOfGetAnnouPraiseUserList() {
        return m_httpServerAddr + "property/annoupariseusers/%d/%d.scdo";
    }

    public static String GetURLOfIncreaseAnnounceOpenCount() {
        return m_httpServerAddr + "property/openannounce/%d.scdo";
    }

    public static String GetURLOfGetChargeList() {
        return m_httpServerAddr + "property/topayfees/%d/%d.scdo";
    }

    /**
     * Builds the same path as GetURLOfVerifyRoomOwner, and GetURLOfGetVerifyCode below matches
     * GetURLOfGetPhoneVerifyCode.
     */
    public static String GetURLOfAuthRoomOwner() {
        return m_httpServerAddr + "user/roomownerverify/%d/%s.scdo";
    }
    public static String GetURLOfGetVerifyCode() {
        return m_httpServerAddr + "user/phoneverifycode/%s/%d.scdo";
    }

    public static String GetURLOfUploadUserHead() {
        return m_httpServerAddr + "user/uploadheadimage.scdo";
    }

    public static String GetURLOfPayPropertyFee() {
        return m_httpServerAddr + "property/paypre.scdo";
    }

    public static String GetPropFeeIdsParamName() {
        return "feeids";
    }
    public static String GetPropFeeTotalParamName() {
        return "total";
    }
    public static String GetPropFeeUserParamName() {
        return "user";
    }

    public static String GetURLOfAdminPay() {
        return m_httpServerAddr + "property/adminpay.scdo";
    }

    /**
     * Returns the same key as GetOrderIDParamName further down, so both name the same request
     * parameter.
     */
    public static String GetPropFeeOrderIDParamName() {
        return "orderid";
    }

    public static String GetURLOfCancelOrder() {
        return m_httpServerAddr + "property/order/%s.scdo";
    }
    public static String GetURLOfGetOrderStatus() {
        return m_httpServerAddr + "property/orderstatus/%s.scdo";
    }
    public static String GetURLOfGetPropRecordList() {
        return m_httpServerAddr + "property/payrecords/%d/%d.scdo";
    }

    public static String GetURLOfGetShopType() {
        return m_httpServerAddr + "commu/allshoptypes.scdo";
    }

    public static String GetURLOfGetYellowPageType() {
        return m_httpServerAddr + "commu/allyellowpagetypes.scdo";
    }

    public static String GetURLOfGetUsedMarketGoodsType() {
        return m_httpServerAddr + "commu/allusedmarketgoodstypes.scdo";
    }
    public static String GetURLOfGetShopList() {
        // Takes five arguments: two numbers, a string, then two numbers.
        return m_httpServerAddr + "commu/shops/%d/%d/%s/%d/%d.scdo";
    }
    public static String GetURLOfIncreaseShopCallCount() {
        return m_httpServerAddr + "commu/increaseshopcall/%d.scdo";
    }

    public static String GetURLOfGetShopDetail() {
        return m_httpServerAddr + "commu/shopdetail/%d.scdo";
    }

    public static String GetURLOfGetShopRealBmps() {
        return m_httpServerAddr + "commu/shoprealbmps/%d.scdo";
    }

    public static String GetURLOfGetScoreShop() {
        return m_httpServerAddr + "commu/scoreshop/%d/%d/%d.scdo";
    }

    public static String GetURLOfNewFix() {
        return m_httpServerAddr + "property/fix.scdo";
    }

    public static String GetFixTypeParamName() {
        return "fixtype";
    }

    public static String GetURLOfGetYellowPageList() {
        return m_httpServerAddr + "commu/yellowpages/%d/%d/%d.scdo";
    }
    public static String GetURLOfIncreaseYellowPageCallCount() {
        return m_httpServerAddr + "commu/increaseyellowpagecall/%d.scdo";
    }

    public static String GetURLOfGetForumThreadList() {
        return m_httpServerAddr + "user/forumthreads/%d/%d/%d.scdo";
    }
    public static String GetURLOfGetForumThreadInfo() {
        return m_httpServerAddr + "user/forumthread/%d/%d.scdo";
    }
    public static String GetURLOfNewForumThread() {
        return m_httpServerAddr + "user/forumthread.scdo";
    }
    public static String GetURLOfPraiseForumThread() {
        return m_httpServerAddr + "user/praiseforum/%d/%d.scdo";
    }
    public static String GetURLOfPostForumThread() {
        return m_httpServerAddr + "user/forumpost.scdo";
    }
    public static String GetKeyIDParamName() {
        return "keyid";
    }
    public static String GetURLOfGetForumPostList() {
        return m_httpServerAddr + "user/forumposts/%d/%d.scdo";
    }
    public static String GetURLOfGetForumPraiseUserList() {
        return m_httpServerAddr + "user/forumpraiseusers/%d/%d.scdo";
    }
    public static String GetURLOfGetForumThreadRealBmps() {
        return m_httpServerAddr + "user/forumthreadrealbmps/%d.scdo";
    }
    public static String GetURLOfGetNeighbourLatestInfo() {
        return m_httpServerAddr + "user/neighbourlatest/%d.scdo";
    }

    public static String GetURLOfGetPropertyActivityInfo() {
        return m_httpServerAddr + "property/propactivities/%d/%d/%d.scdo";
    }
    public static String GetURLOfGetPropertyActivityDetailInfo() {
        return m_httpServerAddr + "property/propactivitydetail/%d.scdo";
    }
    public static String GetURLOfPraisePropertyActivity() {
        return m_httpServerAddr + "property/praisepropactivity/%d/%d.scdo";
    }
    public static String GetURLOfApplyPropertyActivity() {
        return m_httpServerAddr + "property/applypropactivity/%d/%d.scdo";
    }
    public static String GetURLOfGetProertyActivityRealBmps() {
        return m_httpServerAddr + "property/propactivityrealbmps/%d.scdo";
    }
    public static String GetURLOfNewUsedMarketInfo() {
        return m_httpServerAddr + "user/market.scdo";
    }
    public static String GetGoodsTypeParamName() {
        return "goodstype";
    }
    public static String GetGoodsPriceParamName() {
        return "goodsprice";
    }
    public static String GetGoodsDescParamName() {
        return "goodsdesc";
    }
    public static String GetContactPhoneParamName() {
        return "contactphone";
    }

    public static String GetURLOfGetUsedMarketList() {
        return m_httpServerAddr + "user/markets/%d/%d/%d/%d.scdo";
    }
    public static String GetURLOfGetUsedMarketInfo() {
        return m_httpServerAddr + "user/market/%d.scdo";
    }
    public static String GetURLOfGetUsedMarketRealBmps() {
        return m_httpServerAddr + "user/marketrealbmps/%d.scdo";
    }
    public static String GetURLOfIncreaseUsedMarketOpenCount() {
        return m_httpServerAddr + "user/increasemarketopen/%d.scdo";
    }
    public static String GetURLOfIncreaseUsedMarketCallCount() {
        return m_httpServerAddr + "user/increasemarketcall/%d.scdo";
    }

    public static String GetURLOfNewUserActivityInfo() {
        return m_httpServerAddr + "user/activity.scdo";
    }
    public static String GetActivityDateParamName() {
        return "activitydate";
    }
    public static String GetActivityAddrParamName() {
        return "activityaddr";
    }
    /**
     * The activity cost and forum keys are in camel case, unlike most lowercase names here; they
     * are returned exactly as written.
     */
    public static String GetActivityCostParamName() {
        return "activityCost";
    }
    public static String GetOwnForumParamName() {
        return "ownForum";
    }

    public static String GetURLOfGetUserActivityList() {
        return m_httpServerAddr + "user/activities/%d/%d/%d/%d.scdo";
    }
    public static String GetURLOfGetUserActivityInfo() {
        return m_httpServerAddr + "user/activity/%d/%d.scdo";
    }
    public static String GetURLOfPostUserActivity() {
        return m_httpServerAddr + "user/activitypost.scdo";
    }
    public static String GetURLOfGetUserActivityRealBmps() {
        return m_httpServerAddr + "user/activityrealbmps/%d.scdo";
    }
    public static String GetURLOfApplyUserActivity() {
        return m_httpServerAddr + "user/applyactivity/%d/%d.scdo";
    }
    public static String GetURLOfGetUserActivityApplicantList() {
        return m_httpServerAddr + "user/activityapplicants/%d/%d.scdo";
    }
    public static String GetURLOfGetUserActivityPostList() {
        return m_httpServerAddr + "user/activityposts/%d/%d.scdo";
    }

    public static String GetURLOfNewPropertyQA() {
        return m_httpServerAddr + "property/propqa.scdo";
    }
    public static String GetURLOfGetPropertyQAList() {
        return m_httpServerAddr + "property/propqas/%d/%d.scdo";
    }
    public static String GetURLOfGetPropertyQARealBmpList() {
        return m_httpServerAddr + "property/propqarealbmps/%d.scdo";
    }
    public static String GetURLOfPostPropertyQA() {
        return m_httpServerAddr + "property/propqapost.scdo";
    }
    public static String GetURLOfGetPropertyQAPostList() {
        return m_httpServerAddr + "property/propqaposts/%d/%d.scdo";
    }

    public static String GetURLOfUpdateUserGender() { return m_httpServerAddr + "user/gender/%d/%d.scdo"; }
    public static String GetURLOfUpdateUserHead() { return m_httpServerAddr + "user/userhead/%d/%s.scdo"; }
    public static String GetURLOfUpdateUserPhoneNumber() { return m_httpServerAddr + "user/phonenum/%d/%s.scdo"; }
    public static String GetURLOfUpdateUserNickname() { return m_httpServerAddr + "user/nickname/%d/%s.scdo"; }
    public static String GetURLOfUpdateUserRoom() { return m_httpServerAddr + "user/room/%d/%d/%d.scdo"; }
    public static String GetURLOfGetMyForumThreadsURL() { return m_httpServerAddr + "user/myforumthreads/%d/%d/%d.scdo"; }
    public static String GetURLOfGetMyActivitiesURL() { return m_httpServerAddr + "user/myactivities/%d/%d/%d.scdo"; }
    /**
     * Takes five integer arguments, one more than the other "my" list templates above it.
     */
    public static String GetURLOfGetMyUsedMarketsURL() { return m_httpServerAddr + "user/mymarkets/%d/%d/%d/%d/%d.scdo"; }
    public static String GetURLOfAddRemoveFriend() { return m_httpServerAddr + "user/friend/%d/%d.scdo"; }
    public static String GetURLOfCloseUsedMarket() { return m_httpServerAddr + "user/closemarket/%d.scdo"; }
    public static String GetURLOfGetFriendDataTimestamp() { return m_httpServerAddr + "user/friendstate/%d.scdo"; }
    public static String GetURLOfGetFriendList() { return m_httpServerAddr + "user/friends/%d.scdo"; }

    /**
     * The recharge, cancel and confirm requests, and the withdraw-password and withdraw requests
     * below, are all built on the https base.
     */
    public static String GetURLOfRecharge() { return m_httpsServerAddr + "finance/dorecharge.scdo"; }
    public static String GetAmountParamName() { return "amount"; }
    public static String GetSignParamName() { return "sign"; }
    public static String GetURLOfCancelRecharge() { return m_httpsServerAddr + "finance/cancelrecharge.scdo"; }
    public static String GetOrderIDParamName() { return "orderid"; }
    public static String GetURLOfRechargeMakeSure() { return m_httpsServerAddr + "finance/rechargemakesure.scdo"; }

    public static String GetURLOfGetAllBanks() { return m_httpServerAddr + "finance/allbanks/%d.scdo"; }
    public static String GetURLOfGetAllBankCards() { return m_httpServerAddr + "finance/allbankcards/%d/%d.scdo"; }
    public static String GetURLOfNewCard() { return m_httpServerAddr + "finance/bankcard.scdo"; }
    /**
     * Bank card parameter names in camel case, returned exactly as written.
     */
    public static String GetOwnUserParamName() { return "ownUser"; }
    public static String getCardTypeParamName() { return "cardType"; }
    public static String GetAccountNumberParamName() { return "accountNumber"; }
    public static String GetAccountNameParamName() { return "accountName"; }
    public static String GetAccountPhoneParamName() { return "accountPhone"; }
    public static String GetBankIDParamName() { return "bankID"; }
    public static String GetURLOfDeleteBankCard() { return m_httpServerAddr + "finance/bankcard/%d.scdo"; }
    public static String GetURLOfGetDefaultBankCard() { return m_httpServerAddr + "finance/defaultbankcard/%d.scdo"; }
    /**
     * Same path as GetURLOfGetDefaultBankCard plus a second integer segment.
     */
    public static String GetURLOfSetDefaultBankCard() { return m_httpServerAddr + "finance/defaultbankcard/%d/%d.scdo"; }
    public static String GetURLOfSetWithdrawPsw() { return m_httpsServerAddr + "user/withdrawpassword/%d/%s.scdo"; }
    /**
     * Takes a number followed by two strings.
     */
    public static String GetURLOfChangeWithdrawPsw() { return m_httpsServerAddr + "user/changewithdrawpassword/%d/%s/%s.scdo"; }
    public static String GetURLOfVerifyWithdrawPsw() { return m_httpsServerAddr + "user/checkwithdrawpsw/%d/%s.scdo"; }
    public static String GetURLOfRequestWithdraw() { return m_httpsServerAddr + "finance/requestwithdraw.scdo"; }
    public static String GetCardIDParamName() { return "cardid"; }

    public static String GetURLOfGetMoneyChangeRecords() { return m_httpServerAddr + "finance/remainchanges/%d/%d.scdo"; }

    public static String GetURLOfGetCheapList() { return m_httpServerAddr + "commu/cheaps/%d/%d.scdo"; }
    public static String GetURLOfGetCheapInfo() { return m_httpServerAddr + "commu/cheap/%d/%d.scdo"; }
    public static String GetURLOfGetCheapDetailInfo() { return m_httpServerAddr + "commu/cheapdetail/%d.scdo"; }
    public static String GetURLOfGetCheapRealBmpList() { return m_httpServerAddr + "commu/cheaprealbmps/%d.scdo"; }

    /**
     * Cheap-order payment, creation, confirmation and status-change requests are built on the
     * https base, while the cheap-order list requests use the http base.
     */
    public static String GetURLOfRepayCheapOrder() { return m_httpsServerAddr + "commu/repayCheapOrder.scdo"; }
    public static String getWalletPayParamName() { return "walletpay"; }
    public static String GetURLOfCreateCheapOrder() { return m_httpsServerAddr + "commu/makeCheapOrder.scdo"; }
    public static String GetAddrParamName() { return "addr"; }
    public static String GetBuyCountParamName() { return "buycount"; }
    public static String GetCheapIDParamName() { return "cheapid"; }
    public static String GetNameParamName() { return "name"; }
    public static String GetURLOfGetCheapOrderList() { return m_httpServerAddr + "commu/cheaporders/%d/%d.scdo"; }
    public static String GetURLOfGetCheapNormalOrderList() { return m_httpServerAddr + "commu/cheapnormalorders/%d/%d.scdo"; }
    public static String GetURLOfGetCheapReturnOrderList() { return m_httpServerAddr + "commu/cheapreturnorders/%d/%d.scdo"; }

    public static String GetURLOfMakeSureCheapOrder() { return m_httpsServerAddr + "commu/cheapmakesure.scdo"; }
    public static String GetURLOfChangeCheapOrderStatus() { return m_httpsServerAddr + "commu/changecheaporderstatus.scdo"; }
    public static String GetStatusParamName() { return "status"; }
    public static String GetReasonParamName() { return "reason"; }
    public static String GetURLOfGetOrderStatusChangeList() { return m_httpServerAddr + "commu/cheaporderstatusrecords/%d.scdo"; }

    public static String GetURLOfGetConsigneeList() { return m_httpServerAddr + "user/consignees/%d.scdo"; }
    /**
     * Takes six arguments in order: two numbers, three strings and a number, each placed as its
     * own path segment.
     */
    public static String GetURLOfUpdateConsigneeInfo() { return m_httpServerAddr + "user/consignee/%d/%d/%s/%s/%s/%d.scdo"; }
    public static String GetURLOfUpdateConsigneeToBeDefault() { return m_httpServerAddr + "user/defaultconsignee/%d/%d.scdo"; }
    /**
     * Same path prefix as GetURLOfUpdateConsigneeInfo but with only two integer segments.
     */
    public static String GetURLOfRemoveConsignee() { return m_httpServerAddr + "user/consignee/%d/%d.scdo"; }

    /**
     * Takes a single integer argument, like most per-user lookups here.
     */
    public static String GetURLOfGetRemainChange() { return m_httpServerAddr + "user/userremainchange/%d.scdo"; }
}
