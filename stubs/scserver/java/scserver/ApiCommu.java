// Stand-in: community endpoints of the app's back-end (/scserver/commu/...): communities, buildings,
// units, rooms, banners, app version, type lists, yellow pages, attachment lists; part of the
// replacement started by SCServer (spec: api-G1.md §2/§3/§6, api-G5.md, api-G2.md §18-19).
package scserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.brasarel.bean.SCAppVerInfo;
import com.brasarel.bean.SCBannerInfo;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCGeneralInfoVersion;
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.bean.SCRealAttachBmp;
import com.brasarel.bean.SCRoomBaseInfo;
import com.brasarel.bean.SCShopTypeInfo;
import com.brasarel.bean.SCYellowPageInfo;

public class ApiCommu
{
	// 楼栋/单元/房间每页条数（选择界面满 30 条才请求下一页）
	public static final int ROOM_PERPAGE = 30;

	public static void register()
	{
		SCServer.route("GET", "commu/communities", ApiCommu::communities);
		SCServer.route("GET", "commu/baseinfo", ApiCommu::baseInfo);
		SCServer.route("GET", "commu/buildinfos", r -> Wire.strs("buildinfos", distinct(r, "buildDesc", null, null)));
		SCServer.route("GET", "commu/unitinfos", r -> Wire.strs("unitinfos", distinct(r, "unitDesc", r.arg(1), null)));
		SCServer.route("GET", "commu/roominfos", ApiCommu::rooms);
		SCServer.route("GET", "commu/banners", ApiCommu::banners);
		SCServer.route("GET", "commu/applastver", ApiCommu::appVer);
		SCServer.route("GET", "commu/generalinfovers", r -> Wire.list(SCGeneralInfoVersion.class, Store.all(SCGeneralInfoVersion.class)));
		SCServer.route("GET", "commu/allshoptypes", r -> Wire.list(SCShopTypeInfo.class, Store.all(SCShopTypeInfo.class)));
		SCServer.route("GET", "commu/allyellowpagetypes", r -> Wire.list(SCGeneralTypeInfo.class, Store.rows("SCGeneralTypeInfo:yellowpage")));
		SCServer.route("GET", "commu/allusedmarketgoodstypes", r -> Wire.list(SCGeneralTypeInfo.class, Store.rows("SCGeneralTypeInfo:goods")));
		SCServer.route("GET", "commu/yellowpages", ApiCommu::yellowPages);
		// 测试用：发布一个新版本号（安卓），使版本检查提示升级
		SCServer.route("GET", "test/appver", ApiCommu::publishAppVer);
		SCServer.route("PUT", "commu/increaseyellowpagecall", ApiCommu::yellowPageCall);
		// 附件列表（DYAttachViews）
		attachRoute("user/forumthreadrealbmps", "forum");
		attachRoute("property/annourealbmps", "annou");
		attachRoute("user/activityrealbmps", "activity");
		attachRoute("commu/shoprealbmps", "shop");
		attachRoute("property/propactivityrealbmps", "propactivity");
		attachRoute("user/marketrealbmps", "market");
		attachRoute("property/propqarealbmps", "qa");
		attachRoute("commu/cheaprealbmps", "cheap");
	}

	private static void attachRoute(String strPath, String strKind)
	{
		SCServer.route("GET", strPath, r -> Wire.list(SCRealAttachBmp.class, Store.attachs(strKind, r.argLong(0))));
	}

	// commu/communities/{page}
	static String communities(Req r)
	{
		return Wire.list(SCCommunityBaseInfo.class, Store.page(Store.all(SCCommunityBaseInfo.class), r.argInt(0),
				SCCommonParam.COMMON_PARAM_COMMUNITYCOUNT_PERPAGE));
	}

	// commu/baseinfo/{commuID}
	static String baseInfo(Req r)
	{
		SCCommunityBaseInfo commu = Store.find(SCCommunityBaseInfo.class, "commuID", r.argLong(0));
		return commu == null ? Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO) : Wire.ok(commu);
	}

	// 小区内房间的楼栋/单元（去重，按出现顺序），最后一个参数为页号
	private static List<String> distinct(Req r, String strField, String strBuild, String strUnit)
	{
		Set<String> set = new LinkedHashSet<String>();
		for (SCRoomBaseInfo room : roomsOf(r.argLong(0), strBuild, strUnit))
			set.add((String)Store.get(room, strField));
		return Store.page(new ArrayList<String>(set), r.argInt(r.argCount() - 1), ROOM_PERPAGE);
	}

	private static List<SCRoomBaseInfo> roomsOf(long nCommuID, String strBuild, String strUnit)
	{
		List<SCRoomBaseInfo> list = new ArrayList<SCRoomBaseInfo>();
		for (SCRoomBaseInfo room : Store.where(SCRoomBaseInfo.class, "ownCommuID", nCommuID))
			if ((strBuild == null || strBuild.equals(room.getBuildDesc())) && (strUnit == null || strUnit.equals(room.getUnitDesc())))
				list.add(room);
		return list;
	}

	// commu/roominfos/{commuID}/{build}/{unit}/{page}
	static String rooms(Req r)
	{
		return Wire.list("rooms", Store.page(roomsOf(r.argLong(0), r.arg(1), r.arg(2)), r.argInt(3), ROOM_PERPAGE));
	}

	// commu/banners/{commuID}
	static String banners(Req r)
	{
		List<SCBannerInfo> list = Store.where(SCBannerInfo.class, "commuID", r.argLong(0));
		list.sort(Comparator.comparing(b -> b.getIndex() == null ? 0 : b.getIndex()));
		return Wire.list(SCBannerInfo.class, list);
	}

	// 该类型最后发布的版本，无则 null
	private static SCAppVerInfo lastVer(int nVerType)
	{
		List<SCAppVerInfo> list = Store.where(SCAppVerInfo.class, "verType", nVerType);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	// commu/applastver/{verType}：取该类型最后发布的一条；以 / 开头的下载地址补上本服务器
	static String appVer(Req r)
	{
		SCAppVerInfo last = lastVer(r.argInt(0));
		if (last == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		SCAppVerInfo ret = new SCAppVerInfo();
		ret.setVerVal(last.getVerVal());
		ret.setVerType(last.getVerType());
		ret.setVerDesc(last.getVerDesc());
		ret.setUploadDate(last.getUploadDate());
		String strURL = last.getDownloadURL();
		ret.setDownloadURL(strURL != null && strURL.startsWith("/") ? "http://" + SCServer.host() + strURL : strURL);
		return Wire.ok(ret);
	}

	// test/appver/{verVal}：以最后发布的安卓版本记录为底，发布版本号 verVal
	static String publishAppVer(Req r)
	{
		SCAppVerInfo last = lastVer(SCAppVerInfo.APP_VERINFO_TYPE_ANDROID);
		SCAppVerInfo ver = new SCAppVerInfo();
		ver.setVerType(SCAppVerInfo.APP_VERINFO_TYPE_ANDROID);
		ver.setVerVal(r.argInt(0));
		ver.setVerDesc(last == null ? "" : last.getVerDesc());
		ver.setDownloadURL(last == null ? "/scserver/apk/dayuan.apk" : last.getDownloadURL());
		ver.setUploadDate(new java.util.Date());
		Store.add(ver);
		return Wire.code(1);
	}

	// commu/yellowpages/{commuID}/{typeID}/{page}，typeID 0 为全部
	static String yellowPages(Req r)
	{
		int nType = r.argInt(1);
		List<SCYellowPageInfo> list = new ArrayList<SCYellowPageInfo>();
		for (SCYellowPageInfo item : Store.where(SCYellowPageInfo.class, "commuID", r.argLong(0)))
			if (nType == 0 || Store.same(item.getTypeID(), nType))
			{
				if (item.getCallCount() == null)
					item.setCallCount(0);
				list.add(item);
			}
		list.sort(Comparator.comparing(i -> i.getItemIndex() == null ? 0 : i.getItemIndex()));
		return Wire.list(SCYellowPageInfo.class, Store.page(list, r.argInt(2), SCCommonParam.COMMON_PARAM_POSTCOUNT_PERPAGE));
	}

	// commu/increaseyellowpagecall/{itemID}
	static String yellowPageCall(Req r)
	{
		SCYellowPageInfo item = Store.find(SCYellowPageInfo.class, "itemID", r.argLong(0));
		if (item == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		item.setCallCount((item.getCallCount() == null ? 0 : item.getCallCount()) + 1);
		return Wire.code(1);
	}
}
