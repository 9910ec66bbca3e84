package com.brasarel.bean;

import java.util.Date;

/**
 * Shop record. Its open, call and score counters drive the list orderings defined below.
 */
public class SCShopBaseInfo {
	//商户列表的排列顺序
	public final static int SHOP_ORDER_TYPE_CALL_HOT = 1;	/* 最热的商户（按照拨打电话温度算，即被拨打电话的次数最多的商户） */
	/**
	 * These order codes differ from the used-market ones: here 1 is call-hot, while in the used
	 * market 1 is latest published. Each list needs its own constants.
	 */
	public final static int SHOP_ORDER_TYPE_OPEN_HOT = 2;	/* 最热的商户（按照商户详情页面被点开次数温度算，即被点开详情页面的次数最多的商户） */
	/**
	 * Score ordering has two tiers. Shops with an average above zero come first, ranked by score;
	 * shops scored zero follow, ranked by visit count descending.
	 */
	public final static int SHOP_ORDER_TYPE_SCORE_HIGH = 3;	/* 最高分的商户（大于零记录，为零记录按被访问次数降序排列于后面，即Average Score高的商户） */
	
	//商户列表的基本分类
	public final static int SHOP_BASETYPE_HOUSEHOLD = 1;	/* 家政服务：如装修公司、搬家公司、家政公司、保姆月嫂、婚庆公司、营养餐配送、送水公司、心理医生等 */
	/**
	 * Base type codes 1 to 5 overlap the order codes 1 to 3 in value. They are separate code sets
	 * and must not be compared with each other.
	 */
	public final static int SHOP_BASETYPE_DISCOVERY = 2;	/* 发现业务：如瑜伽&舞蹈、宝宝日托、培训机构、美容美发、医院、洗衣、干洗店、送餐、家教、茶艺、按摩、搓澡、足疗等 */
	public final static int SHOP_BASETYPE_LOCK = 3;			/* 开锁 */
	public final static int SHOP_BASETYPE_WATERPIPE = 4;	/* 疏通：如通下水道 */
	public final static int SHOP_BASETYPE_APPLIANCE = 5;	/* 家电：如维修空调、洗衣机、冰箱、电视、热水器、电路、壁挂炉、太阳能、水泵 */
	
	//数据说明
	//1、商户ID
	private Long shopID;
	//2、发布日期
	private Date publishDate;
	//3、商户类型
	private String shopType;
	//4、商户名称
	private String shopName;
	//5、商户描述
	private String shopDesc;
	//6、商户概要
	private String shopSummary;
	//7、商户地址
	private String shopAddr;
	//8、商户地址纬度
	private Double shopLat;
	//9、商户地址经度
	private Double shopLng;
	//10、商户联系电话
	private String shopPhone;
	//11、商户图片地址
	private String shopIconAddr;
	//12、被点开详情页面的次数
	private Integer openCount;
	//13、被拨打电话的次数
	private Integer callCount;
	//14、被评分的次数
	private Integer scoreCount;
	//15、平均得分
	private Double averageScore;
	//16、评分最后更新日期
	private Date lastScoreDate;
	//17、发布者ID
	private Long pubAuthor;
	//18、商户信息是否被删除，1：是，0：否
	private Integer isDeleted;
	
	/**
	 * @return the 1、商户ID
	 */
	public Long getShopID() {
		return shopID;
	}
	/**
	 * @param 1、商户ID the shopID to set
	 */
	public void setShopID(Long shopID) {
		this.shopID = shopID;
	}
	/**
	 * @return the 2、发布日期
	 */
	public Date getPublishDate() {
		return publishDate;
	}
	/**
	 * @param 2、发布日期 the publishDate to set
	 */
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	/**
	 * @return the 3、商户类型
	 */
	public String getShopType() {
		return shopType;
	}
	/**
	 * @param 3、商户类型 the shopType to set
	 */
	public void setShopType(String shopType) {
		this.shopType = shopType;
	}
	/**
	 * @return the 4、商户名称
	 */
	public String getShopName() {
		return shopName;
	}
	/**
	 * @param 4、商户名称 the shopName to set
	 */
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	/**
	 * @return the 5、商户描述
	 */
	public String getShopDesc() {
		return shopDesc;
	}
	/**
	 * @param 5、商户描述 the shopDesc to set
	 */
	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}
	/**
	 * @return the 6、商户概要
	 */
	public String getShopSummary() {
		return shopSummary;
	}
	/**
	 * @param 6、商户概要 the shopSummary to set
	 */
	public void setShopSummary(String shopSummary) {
		this.shopSummary = shopSummary;
	}
	/**
	 * @return the 7、商户地址
	 */
	public String getShopAddr() {
		return shopAddr;
	}
	/**
	 * @param 7、商户地址 the shopAddr to set
	 */
	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}
	/**
	 * @return the 8、商户地址纬度
	 */
	public Double getShopLat() {
		return shopLat;
	}
	/**
	 * @param 8、商户地址纬度 the shopLat to set
	 */
	public void setShopLat(Double shopLat) {
		// Latitude and longitude are Doubles and are null when no position has been set.
		this.shopLat = shopLat;
	}
	/**
	 * @return the 9、商户地址经度
	 */
	public Double getShopLng() {
		return shopLng;
	}
	/**
	 * @param 9、商户地址经度 the shopLng to set
	 */
	public void setShopLng(Double shopLng) {
		this.shopLng = shopLng;
	}
	/**
	 * @return the 10、商户联系电话
	 */
	public String getShopPhone() {
		return shopPhone;
	}
	/**
	 * @param 10、商户联系电话 the shopPhone to set
	 */
	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}
	/**
	 * @return the 11、商户图片地址
	 */
	public String getShopIconAddr() {
		return shopIconAddr;
	}
	/**
	 * @param 11、商户图片地址 the shopIconAddr to set
	 */
	public void setShopIconAddr(String shopIconAddr) {
		this.shopIconAddr = shopIconAddr;
	}
	/**
	 * @return the 12、被点开详情页面的次数
	 */
	public Integer getOpenCount() {
		return openCount;
	}
	/**
	 * @param 12、被点开详情页面的次数 the openCount to set
	 */
	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
	}
	/**
	 * @return the 13、被拨打电话的次数
	 */
	public Integer getCallCount() {
		return callCount;
	}
	/**
	 * @param 13、被拨打电话的次数 the callCount to set
	 */
	public void setCallCount(Integer callCount) {
		this.callCount = callCount;
	}
	/**
	 * @return the 14、被评分的次数
	 */
	public Integer getScoreCount() {
		return scoreCount;
	}
	/**
	 * @param 14、被评分的次数 the scoreCount to set
	 */
	public void setScoreCount(Integer scoreCount) {
		// scoreCount, averageScore and lastScoreDate describe one scoring state. Set them together
		// so the average always matches the count.
		this.scoreCount = scoreCount;
	}
	/**
	 * @return the 15、平均得分
	 */
	public Double getAverageScore() {
		return averageScore;
	}
	/**
	 * @param 15、平均得分 the averageScore to set
	 */
	public void setAverageScore(Double averageScore) {
		this.averageScore = averageScore;
	}
	/**
	 * @return the 16、评分最后更新日期
	 */
	public Date getLastScoreDate() {
		return lastScoreDate;
	}
	/**
	 * @param 16、评分最后更新日期 the lastScoreDate to set
	 */
	public void setLastScoreDate(Date lastScoreDate) {
		this.lastScoreDate = lastScoreDate;
	}
	/**
	 * @return the 17、发布者ID
	 */
	public Long getPubAuthor() {
		return pubAuthor;
	}
	/**
	 * @param 17、发布者ID the pubAuthor to set
	 */
	public void setPubAuthor(Long pubAuthor) {
		this.pubAuthor = pubAuthor;
	}
	/**
	 * @return the 18、商户信息是否被删除，1：是，0：否
	 */
	public Integer getIsDeleted() {
		return isDeleted;
	}
	/**
	 * @param 18、商户信息是否被删除，1：是，0：否 the isDeleted to set
	 */
	public void setIsDeleted(Integer isDeleted) {
		// 1 means deleted and 0 means not deleted, the same meaning as the delete flags in the
		// other beans.
		this.isDeleted = isDeleted;
	}
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		return "shop";
	}
	/*
	 * 取得本对象列表对应的JSON对象名
	 */
	public static String GetListJsonName() {
		return "shops";
	}
	/*
	 * 取得本对象唯一识别字段的属性名
	 */
	public static String GetUniqueFiledName() {
		// Keep this string equal to the shopID field name.
		return "shopID";
	}
}
