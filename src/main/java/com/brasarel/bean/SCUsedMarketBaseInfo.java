package com.brasarel.bean;

import java.util.Date;

/**
 * Used-goods listing. Fields 1 to 22 are read from the database; attaAddrs and attaSizes are not,
 * and must be filled from other tables.
 */
public class SCUsedMarketBaseInfo {
	//二手商品列表的排列顺序
	public final static int USEDMARKET_ORDER_TYPE_LATEST_PUBLISH = 1;	/* 最新发布（发布时间逆排列） */
	/**
	 * Call-hot is 2 here but 1 for shops, so shop order codes cannot be passed to this list.
	 */
	public final static int USEDMARKET_ORDER_TYPE_CALL_HOT = 2;			/* 最热的二手信息（按照拨打电话温度算，即被拨打电话的次数最多的二手信息） */
	public final static int USEDMARKET_ORDER_TYPE_OPEN_HOT = 3;			/* 最热的二手信息（按照商户详情页面被点开次数温度算，即被点开详情页面的次数最多的二手信息） */
	
	//数据说明
	//1、信息ID
	private Long infoID;
	//2、信息来自小区
	private Long commuID;
	//3、发布者ID
	private Long authorID;
	//4、发布者昵称
	private String authorAlias;
	//5、发布者性别
	private Integer authorGender;
	//6、发布者图像地址
	private String authorHeadAddr;
	//7、发布日期
	private Date pubDate;
	//8、商品描述（就是标题）
	private String goodsDesc;
	//9、商品价格
	private String goodsPrice;
	//10、联系电话
	private String contactPhone;
	//11、商品分类
	private Integer goodsType;
	//12、商品分类名称
	private String goodsTypeDesc;
	//13、二手商品图片的数量
	private Integer picCount;
	//14、二手商品图片的网址（也就是最后一条id为1的图片地址）
	private String picAddr;
	//15、图片排列顺序（从1开始）
	private Integer picIndex;
	//16、图片的宽度
	private Integer picWidth;
	//17、图片的高度
	private Integer picHeight;
	//18、信息是否关闭，0：否，1：是
	private Integer isClosed;
	//19、信息是否被删除，0：否，1：是
	private Integer isDeleted;
	//20、被点开详情页面的次数
	private Integer openCount;
	//21、被拨打电话的次数
	private Integer callCount;
	//22、Level值（值越大，排优先等级越高）
	private Integer level;
	//下面的属性不从数据库取，是自己根据数据库表计算或取得的
	//23、所属附件图片地址的字符串（通过，逗号或竖线等分割），格式为，num[,num]*|string，其中num为字符串长度（用来校验string的切分是否合法），string为地址字符串（无“file://”前缀，就是从根目录开始的全路径，切分后结果和num一样多）
	private String attaAddrs;
	//24、所属附件图片的大小字符串（通过，逗号或竖线等分割），和地址字符串的个数一致，前后一一对应
	private String attaSizes;
	
	/**
	 * @return the 1、信息ID
	 */
	public Long getInfoID() {
		return infoID;
	}
	/**
	 * @param 1、信息ID the infoID to set
	 */
	public void setInfoID(Long infoID) {
		this.infoID = infoID;
	}
	/**
	 * @return the 2、信息来自小区
	 */
	public Long getCommuID() {
		return commuID;
	}
	/**
	 * @param 2、信息来自小区 the commuID to set
	 */
	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	/**
	 * @return the 3、发布者ID
	 */
	public Long getAuthorID() {
		return authorID;
	}
	/**
	 * @param 3、发布者ID the authorID to set
	 */
	public void setAuthorID(Long authorID) {
		this.authorID = authorID;
	}
	/**
	 * @return the 4、发布者昵称
	 */
	public String getAuthorAlias() {
		return authorAlias;
	}
	/**
	 * @param 4、发布者昵称 the authorAlias to set
	 */
	public void setAuthorAlias(String authorAlias) {
		this.authorAlias = authorAlias;
	}
	/**
	 * @return the 5、发布者性别
	 */
	public Integer getAuthorGender() {
		return authorGender;
	}
	/**
	 * @param 5、发布者性别 the authorGender to set
	 */
	public void setAuthorGender(Integer authorGender) {
		this.authorGender = authorGender;
	}
	/**
	 * @return the 6、发布者图像地址
	 */
	public String getAuthorHeadAddr() {
		return authorHeadAddr;
	}
	/**
	 * @param 6、发布者图像地址 the authorHeadAddr to set
	 */
	public void setAuthorHeadAddr(String authorHeadAddr) {
		this.authorHeadAddr = authorHeadAddr;
	}
	/**
	 * @return the 7、发布日期
	 */
	public Date getPubDate() {
		return pubDate;
	}
	/**
	 * @param 7、发布日期 the pubDate to set
	 */
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	/**
	 * @return the 8、商品描述（就是标题）
	 */
	public String getGoodsDesc() {
		return goodsDesc;
	}
	/**
	 * @param 8、商品描述（就是标题） the goodsDesc to set
	 */
	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}
	/**
	 * @return the 9、商品价格
	 */
	public String getGoodsPrice() {
		return goodsPrice;
	}
	/**
	 * @param 9、商品价格 the goodsPrice to set
	 */
	public void setGoodsPrice(String goodsPrice) {
		// The price is a String and is kept exactly as given; no numeric parsing or checking
		// happens here.
		this.goodsPrice = goodsPrice;
	}
	/**
	 * @return the 10、联系电话
	 */
	public String getContactPhone() {
		return contactPhone;
	}
	/**
	 * @param 10、联系电话 the contactPhone to set
	 */
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	/**
	 * @return the 11、商品分类
	 */
	public Integer getGoodsType() {
		return goodsType;
	}
	/**
	 * @param 11、商品分类 the goodsType to set
	 */
	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}
	/**
	 * @return the 12、商品分类名称
	 */
	public String getGoodsTypeDesc() {
		return goodsTypeDesc;
	}
	/**
	 * @param 12、商品分类名称 the goodsTypeDesc to set
	 */
	public void setGoodsTypeDesc(String goodsTypeDesc) {
		this.goodsTypeDesc = goodsTypeDesc;
	}
	/**
	 * @return the 13、二手商品图片的数量
	 */
	public Integer getPicCount() {
		return picCount;
	}
	/**
	 * @param 13、二手商品图片的数量 the picCount to set
	 */
	public void setPicCount(Integer picCount) {
		// picCount counts all of the listing's pictures. picAddr, picIndex, picWidth and picHeight
		// describe only one of them.
		this.picCount = picCount;
	}
	/**
	 * @return the 14、二手商品图片的网址（也就是最后一条id为1的图片地址）
	 */
	public String getPicAddr() {
		return picAddr;
	}
	/**
	 * @param 14、二手商品图片的网址（也就是最后一条id为1的图片地址） the picAddr to set
	 */
	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}
	/**
	 * @return the 15、图片排列顺序（从1开始）
	 */
	public Integer getPicIndex() {
		return picIndex;
	}
	/**
	 * @param 15、图片排列顺序（从1开始） the picIndex to set
	 */
	public void setPicIndex(Integer picIndex) {
		this.picIndex = picIndex;
	}
	/**
	 * @return the 16、图片的宽度
	 */
	public Integer getPicWidth() {
		return picWidth;
	}
	/**
	 * @param 16、图片的宽度 the picWidth to set
	 */
	public void setPicWidth(Integer picWidth) {
		this.picWidth = picWidth;
	}
	/**
	 * @return the 17、图片的高度
	 */
	public Integer getPicHeight() {
		return picHeight;
	}
	/**
	 * @param 17、图片的高度 the picHeight to set
	 */
	public void setPicHeight(Integer picHeight) {
		this.picHeight = picHeight;
	}
	/**
	 * @return the 18、信息是否关闭，0：否，1：是
	 */
	public Integer getIsClosed() {
		return isClosed;
	}
	/**
	 * @param 18、信息是否关闭，0：否，1：是 the isClosed to set
	 */
	public void setIsClosed(Integer isClosed) {
		// Closed and deleted are separate flags; a listing can be closed without being deleted.
		this.isClosed = isClosed;
	}
	/**
	 * @return the 19、信息是否被删除，0：否，1：是
	 */
	public Integer getIsDeleted() {
		return isDeleted;
	}
	/**
	 * @param 19、信息是否被删除，0：否，1：是 the isDeleted to set
	 */
	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}
	/**
	 * @return the 20、被点开详情页面的次数
	 */
	public Integer getOpenCount() {
		return openCount;
	}
	/**
	 * @param 20、被点开详情页面的次数 the openCount to set
	 */
	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
	}
	/**
	 * @return the 21、被拨打电话的次数
	 */
	public Integer getCallCount() {
		return callCount;
	}
	/**
	 * @param 21、被拨打电话的次数 the callCount to set
	 */
	public void setCallCount(Integer callCount) {
		this.callCount = callCount;
	}
	/**
	 * @return the 22、Level值（值越大，排优先等级越高）
	 */
	public Integer getLevel() {
		return level;
	}
	/**
	 * @param 22、Level值（值越大，排优先等级越高） the level to set
	 */
	public void setLevel(Integer level) {
		// A larger level ranks the listing earlier.
		this.level = level;
	}
	/**
	 * @return the 23、所属附件图片地址的字符串（通过，逗号或竖线等分割），格式为，num[,num]*|string，其中num为字符串长度（用来校验string的切分是否合法），string为地址字符串（无“file://”前缀，就是从根目录开始的全路径，切分后结果和num一样多）
	 */
	public String getAttaAddrs() {
		return attaAddrs;
	}
	/**
	 * @param 23、所属附件图片地址的字符串（通过，逗号或竖线等分割），格式为，num[,num]*|string，其中num为字符串长度（用来校验string的切分是否合法），string为地址字符串（无“file://”前缀，就是从根目录开始的全路径，切分后结果和num一样多） the attaAddrs to set
	 */
	public void setAttaAddrs(String attaAddrs) {
		// Lengths come first, then the joined paths. For example, "/a/b" (4 characters) and
		// "/c.png" (6 characters) give "4,6|/a/b/c.png". The lengths must add up to the path
		// part's length, and there must be one length per path.
		this.attaAddrs = attaAddrs;
	}
	/**
	 * @return the 24、所属附件图片的大小字符串（通过，逗号或竖线等分割），和地址字符串的个数一致，前后一一对应
	 */
	public String getAttaSizes() {
		return attaSizes;
	}
	
	/**
	 * @param 24、所属附件图片的大小字符串（通过，逗号或竖线等分割），和地址字符串的个数一致，前后一一对应 the attaSizes to set
	 */
	public void setAttaSizes(String attaSizes) {
		// Must hold as many entries as attaAddrs holds paths, in the same order, so the nth size
		// belongs to the nth path.
		this.attaSizes = attaSizes;
	}
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		return "usedmarket";
	}
	/*
	 * 取得本对象列表对应的JSON对象名
	 */
	public static String GetListJsonName() {
		return "usedmarkets";
	}
	/*
	 * 取得本对象唯一识别字段的属性名
	 */
	public static String GetUniqueFiledName() {
		// Keep this string equal to the infoID field name.
		return "infoID";
	}
}
