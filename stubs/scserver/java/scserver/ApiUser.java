// Stand-in: account, friend and upload endpoints of the app's back-end (/scserver/user/...),
// part of the replacement started by SCServer (spec: api-G1.md §1/§4, api-G5.md).
package scserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brasarel.bean.SCAddFriendRetInfo;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCFriendBaseInfo;
import com.brasarel.bean.SCPhoneVerifyCodeRetInfo;
import com.brasarel.bean.SCRemoveFriendRetInfo;
import com.brasarel.bean.SCRoomBaseInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserLoginRetInfo;
import com.brasarel.util.GeneralUtil;
import com.soldafen.dayuan.utils.AndroidHashUtil;

public class ApiUser
{
	// 短信验证码的哈希键（与 DYPhoneNumberSetView 相同）
	public static final String VERIFY_CODE_HASH_KEY = "YOUR_VERIFY_CODE_HASH_KEY";
	// 房主姓名的哈希键（与 DYRoomOwnerAuthView 相同）
	public static final String OWNER_NAME_HASH_KEY = "HASH_SALT_PLACEHOLDER";

	// 用户ID -> 好友列表时间戳
	private static final Map<Long, Long> m_mapFriendStamp = new HashMap<Long, Long>();

	public static void register()
	{
		SCServer.route("GET", "user/login", ApiUser::login);
		SCServer.route("POST", "user/register", ApiUser::register);
		SCServer.route("GET", "user/register", ApiUser::register);
		SCServer.route("POST", "user/uploadheadimage", r -> upload(r, "imgs/thumbimgs/head/", ".sch", false));
		SCServer.route("POST", "user/uploadimage", r -> upload(r, "imgs/temp/", null, true));
		SCServer.route("PUT", "user/userhead", ApiUser::userHead);
		SCServer.route("PUT", "user/gender", ApiUser::gender);
		SCServer.route("PUT", "user/nickname", ApiUser::nickname);
		SCServer.route("GET", "user/phoneverifycode", ApiUser::verifyCode);
		SCServer.route("PUT", "user/phonenum", ApiUser::phoneNumber);
		SCServer.route("PUT", "user/phonenumber", ApiUser::phoneNumber);
		SCServer.route("PUT", "user/password", ApiUser::password);
		SCServer.route("GET", "user/password", ApiUser::password);
		SCServer.route("PUT", "user/passwordbyid", ApiUser::passwordByID);
		SCServer.route("GET", "user/logout", ApiUser::logout);
		SCServer.route("GET", "user/heartbeat", r -> Wire.code(1));
		SCServer.route("GET", "user/checkaccount", ApiUser::checkAccount);
		SCServer.route("GET", "user/verify", ApiUser::verifyUser);
		SCServer.route("PUT", "user/room", ApiUser::room);
		SCServer.route("GET", "user/roomownerverify", ApiUser::roomOwner);
		SCServer.route("GET", "user/friendstate", r -> Wire.val("bigint", friendStamp(r.argLong(0))));
		SCServer.route("GET", "user/friends", ApiUser::friends);
		SCServer.route("PUT", "user/friend", ApiUser::addFriend);
		SCServer.route("DELETE", "user/friend", ApiUser::removeFriend);
	}

	// user/login/{phone}/{pswhash}
	static String login(Req r)
	{
		SCUserBaseInfo user = Store.userByPhone(r.arg(0));
		if (user == null || !isActive(user) || !Store.same(user.getPsw(), r.arg(1)))
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER_INVALIDPSW);
		return loginRet(user);
	}

	private static boolean isActive(SCUserBaseInfo user)
	{
		return user.getIsDeleted() == null || user.getIsDeleted() == 0;
	}

	private static String loginRet(SCUserBaseInfo user)
	{
		SCUserLoginRetInfo ret = new SCUserLoginRetInfo();
		ret.setUser(user);
		ret.setCurDateTime(System.currentTimeMillis());
		ret.setSessionID(Store.newSession(user.getUserid()));
		return Wire.ok(ret);
	}

	// 表单：nickname phonenum psw dev room gender [headaddr]
	static String register(Req r)
	{
		String strPhone = r.str("phonenum");
		String strNickname = r.text("nickname");
		String strPsw = r.str("psw");
		if (strPhone == null || strPhone.isEmpty() || strPsw == null || strPsw.isEmpty() || strNickname == null)
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		if (Store.userByPhone(strPhone) != null)
			return Wire.code(SCErrorCode.SC_ERROR_NUMBER_OCCUPIED);
		if (!GeneralUtil.isValidNickname(strNickname))
			return Wire.code(SCErrorCode.SC_ERROR_NICKNAME_INVALID);
		if (Store.find(SCUserBaseInfo.class, "alias", strNickname) != null)
			return Wire.code(SCErrorCode.SC_ERROR_NICKNAME_OCCUPIED);

		SCUserBaseInfo user = new SCUserBaseInfo();
		user.setUserid(Store.nextId());
		user.setAlias(strNickname);
		user.setPhone(strPhone);
		user.setPsw(strPsw);
		user.setRegdt(new Date());
		user.setDevice(r.str("dev"));
		int nGender = r.num("gender", SCUserBaseInfo.USER_GENDER_SECRET);
		user.setGender(nGender >= 1 && nGender <= 3 ? nGender : SCUserBaseInfo.USER_GENDER_SECRET);
		user.setType(SCUserBaseInfo.USER_TYPE_OWNER);
		user.setIsDeleted(0);
		user.setRemainChange("0.00");
		user.setHaveWithdrawPsw(0);
		String strHead = r.str("headaddr");
		if (strHead != null && !strHead.isEmpty())
			user.setHeadPath("imgs/thumbimgs/head/" + strHead);
		SCRoomBaseInfo room = Store.find(SCRoomBaseInfo.class, "roomID", r.lng("room", 0));
		if (room != null)
			setRoom(user, room);
		Store.add(user);
		SCServer.xmppRegister(user.getUserid(), strPsw);
		return loginRet(user);
	}

	static void setRoom(SCUserBaseInfo user, SCRoomBaseInfo room)
	{
		user.setUserRoomID(room.getRoomID());
		user.setUserRoomDesc(room.getBuildDesc() + room.getUnitDesc() + room.getRoomDesc());
		user.setCommuID(room.getOwnCommuID());
		user.setCommuName(room.getOwnCommuName());
	}

	// 上传图片（multipart，字段 pic），回复 {"picurl":...}：头像只回文件名，附件回相对路径
	static String upload(Req r, String strFolder, String strExt, boolean bFullPath) throws Exception
	{
		byte[] data = r.file("pic");
		if (data == null || data.length == 0)
			return Wire.bare("picurl", "");
		if (strExt == null)
		{
			String strName = r.m_mapFileNames.get("pic");
			int nPos = strName == null ? -1 : strName.lastIndexOf('.');
			strExt = nPos < 0 ? ".jpg" : strName.substring(nPos).toLowerCase();
			if (!strExt.matches("\\.[a-z0-9]{1,4}"))
				strExt = ".jpg";
		}
		String strName = Long.toString(Store.nextId()) + Long.toHexString(System.nanoTime() & 0xFFFFFF) + strExt;
		File f = new File(Store.filesDir(), strFolder + strName);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return Wire.bare("picurl", bFullPath ? strFolder + strName : strName);
	}

	private static SCUserBaseInfo argUser(Req r)
	{
		return Store.user(r.argLong(0));
	}

	// user/userhead/{userid}/{name}
	static String userHead(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strName = r.arg(1);
		if (strName == null || strName.isEmpty() || strName.contains("/") || !new File(Store.filesDir(), "imgs/thumbimgs/head/" + strName).isFile())
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_UPDATE_USERINFO);
		user.setHeadPath("imgs/thumbimgs/head/" + strName);
		return Wire.val("headaddr", user.getHeadPath());
	}

	// user/gender/{userid}/{gender}：返回码即新性别
	static String gender(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		int nGender = r.argInt(1);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (nGender < 1 || nGender > 3)
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		user.setGender(nGender);
		return Wire.code(nGender);
	}

	// user/nickname/{userid}/{nickname}
	static String nickname(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		String strNickname = r.arg(1);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (!GeneralUtil.isValidNickname(strNickname) || strNickname.matches(".*[\\s\"#].*"))
			return Wire.code(SCErrorCode.SC_ERROR_NICKNAME_INVALID);
		SCUserBaseInfo other = Store.find(SCUserBaseInfo.class, "alias", strNickname);
		if (other != null && other != user)
			return Wire.code(SCErrorCode.SC_ERROR_NICKNAME_OCCUPIED);
		user.setAlias(strNickname);
		return Wire.val("nickname", strNickname);
	}

	// user/phoneverifycode/{phone}/{isNew}：造一个验证码（“短信”只记在 Store 里），回复其哈希
	static String verifyCode(Req r)
	{
		String strPhone = r.arg(0);
		boolean bNew = r.argInt(1) == 1;
		if (!GeneralUtil.isPhoneNumberValid(strPhone))
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		SCUserBaseInfo user = Store.userByPhone(strPhone);
		if (bNew && user != null)
			return Wire.code(SCErrorCode.SC_ERROR_NUMBER_OCCUPIED);
		if (!bNew && user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strCode = GeneralUtil.CreateRandomNumberCode(6);
		Store.setVerifyCode(strPhone, strCode);
		System.out.println("scserver: SMS to " + strPhone + ": verify code " + strCode);
		SCPhoneVerifyCodeRetInfo ret = new SCPhoneVerifyCodeRetInfo();
		ret.setPhoneNumber(strPhone);
		ret.setVerifyCode(AndroidHashUtil.quickCreateHash(strCode, VERIFY_CODE_HASH_KEY));
		return Wire.ok(ret);
	}

	// user/phonenum/{userid}/{phone}
	static String phoneNumber(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		String strPhone = r.arg(1);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (!GeneralUtil.isPhoneNumberValid(strPhone))
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		SCUserBaseInfo other = Store.userByPhone(strPhone);
		if (other != null && other != user)
			return Wire.code(SCErrorCode.SC_ERROR_NUMBER_OCCUPIED);
		user.setPhone(strPhone);
		return Wire.code(1);
	}

	// user/password/{phone}/{pswhash}
	static String password(Req r)
	{
		return setPassword(Store.userByPhone(r.arg(0)), r.arg(1));
	}

	// user/passwordbyid/{userid}/{pswhash}
	static String passwordByID(Req r)
	{
		return setPassword(argUser(r), r.arg(1));
	}

	private static String setPassword(SCUserBaseInfo user, String strPsw)
	{
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (strPsw == null || strPsw.isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CHANGEPSW);
		user.setPsw(strPsw);
		SCServer.xmppRegister(user.getUserid(), strPsw);
		return Wire.code(1);
	}

	static String logout(Req r)
	{
		Store.endSession(r.sessionID());
		return Wire.code(1);
	}

	// user/checkaccount/{userid}/{phone}/{pswhash}
	static String checkAccount(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		if (user == null || !isActive(user) || !Store.same(user.getPhone(), r.arg(1)) || !Store.same(user.getPsw(), r.arg(2)))
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER_INVALIDPSW);
		return Wire.code(1);
	}

	// user/verify/{userid}/{pswhash}
	static String verifyUser(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		if (user == null || !Store.same(user.getPsw(), r.arg(1)))
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER_INVALIDPSW);
		return Wire.code(1);
	}

	// user/room/{userid}/{commuID}/{roomID}
	static String room(Req r)
	{
		SCUserBaseInfo user = argUser(r);
		SCRoomBaseInfo room = Store.find(SCRoomBaseInfo.class, "roomID", r.argLong(2));
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (room == null || !Store.same(room.getOwnCommuID(), r.argLong(1)))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETROOMINFO);
		setRoom(user, room);
		return Wire.code(1);
	}

	// user/roomownerverify/{roomID}/{ownerNameHash}：种子表 roomowner|roomID=..|name=..
	static String roomOwner(Req r)
	{
		for (Object o : Store.rows("roomowner"))
			if (Store.same(Store.get(o, "roomID"), r.argLong(0)))
				if (AndroidHashUtil.quickCreateHashByBytes((String)Store.get(o, "name"), OWNER_NAME_HASH_KEY).equals(r.arg(1)))
					return Wire.code(1);
		return Wire.code(SCErrorCode.SC_ERROR_FAIL_VERIFYROOM);
	}

	// 好友列表时间戳：最后一次增删的时间，未变动过则为最近一个好友的加入时间
	static long friendStamp(long nUserID)
	{
		Long nStamp = m_mapFriendStamp.get(nUserID);
		if (nStamp != null)
			return nStamp;
		long n = 0;
		for (SCFriendBaseInfo f : Store.where(SCFriendBaseInfo.class, "ownerID", nUserID))
			if (f.getAddDate() != null)
				n = Math.max(n, f.getAddDate().getTime());
		return n;
	}

	// 好友信息取自好友当前的用户资料
	private static SCFriendBaseInfo fill(SCFriendBaseInfo f)
	{
		SCUserBaseInfo user = Store.user(f.getFriendID());
		if (user != null)
		{
			f.setFriendAlias(user.getAlias());
			f.setFriendGender(user.getGender());
			f.setFriendHeadAddr(user.getHeadPath());
			f.setFriendRoom(user.getUserRoomDesc());
		}
		if (f.getFriendType() == null)
			f.setFriendType(0);
		if (f.getAddDate() == null)
			f.setAddDate(new Date());
		return f;
	}

	// user/friends/{userid}
	static String friends(Req r)
	{
		List<SCFriendBaseInfo> list = new ArrayList<SCFriendBaseInfo>();
		for (SCFriendBaseInfo f : Store.where(SCFriendBaseInfo.class, "ownerID", r.argLong(0)))
			list.add(fill(f));
		return Wire.list(SCFriendBaseInfo.class, list);
	}

	private static SCFriendBaseInfo findFriend(long nOwner, long nFriend)
	{
		for (SCFriendBaseInfo f : Store.where(SCFriendBaseInfo.class, "ownerID", nOwner))
			if (Store.same(f.getFriendID(), nFriend))
				return f;
		return null;
	}

	// PUT user/friend/{me}/{other}
	static String addFriend(Req r)
	{
		long nMe = r.argLong(0), nOther = r.argLong(1);
		if (Store.user(nMe) == null || Store.user(nOther) == null || nMe == nOther)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (findFriend(nMe, nOther) != null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_EXISTEDFRIEND);
		if (Store.where(SCFriendBaseInfo.class, "ownerID", nMe).size() >= SCFriendBaseInfo.MAX_FRIEND_COUNT)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_HAVEMAXFRIENDCOUNT);
		SCFriendBaseInfo f = new SCFriendBaseInfo();
		f.setOwnerID(nMe);
		f.setFriendID(nOther);
		f.setAddDate(new Date());
		f.setFriendType(0);
		Store.add(fill(f));
		long nStamp = Math.max(System.currentTimeMillis(), friendStamp(nMe) + 1);
		m_mapFriendStamp.put(nMe, nStamp);
		SCAddFriendRetInfo ret = new SCAddFriendRetInfo();
		ret.setLastTimestamp(nStamp);
		ret.setFriend(f);
		return Wire.ok(ret);
	}

	// DELETE user/friend/{me}/{friend}
	static String removeFriend(Req r)
	{
		long nMe = r.argLong(0), nOther = r.argLong(1);
		SCFriendBaseInfo f = findFriend(nMe, nOther);
		if (f == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_DELETEINFO);
		Store.all(SCFriendBaseInfo.class).remove(f);
		long nStamp = Math.max(System.currentTimeMillis(), friendStamp(nMe) + 1);
		m_mapFriendStamp.put(nMe, nStamp);
		SCRemoveFriendRetInfo ret = new SCRemoveFriendRetInfo();
		ret.setUser(nMe);
		ret.setFriend(nOther);
		ret.setLastTimestamp(nStamp);
		return Wire.ok(ret);
	}
}
