package com.brasarel.bean;

/**
 * 版本更新基础信息
 */
public class SCGeneralInfoVersion {
	/**
	 * 店铺分类
	 */
	public static final int GENERAL_INFO_VERTYPE_SHOPTYPE = 1;
	/**
	 * 黄页分类
	 */
	public static final int GENERAL_INFO_VERTYPE_YELLOWPAGETYPE = 2;
	/**
	 * 二手物品分类
	 */
	public static final int GENERAL_INFO_VERTYPE_USEDMARKETGOODSTYPE = 3;
	/**
	 * 版本分类
	 */
	private Integer verType;

	/**
	 * 版本数值
	 */
	private Long verVal;

	/**
	 * 获取版本类型
	 * 
	 * @return 返回版本更新的类型
	 */
	public Integer getVerType() {
		return verType;
	}

	/**
	 * 设置版本类型
	 * 
	 * @param verType
	 *            设定版本更新的类型
	 */
	public void setVerType(Integer verType) {
		this.verType = verType;
	}

	/**
	 * 获取版本信息
	 * 
	 * @return 返回版本的具体数值
	 */
	public Long getVerVal() {
		return verVal;
	}

	/**
	 * 设置版本值
	 * 
	 * @param verVal
	 *            设定版本的具体数值
	 */
	public void setVerVal(Long verVal) {
		// Boxed Long, so it may be null. Unboxing a null for comparison throws
		// NullPointerException.
		this.verVal = verVal;
	}

	public static String GetJsonName() {
		return "generalver";
	}

	public static String GetListJsonName() {
		return "generalvers";
	}

	public static String GetUniqueFiledName() {
		// With verType as the unique field, at most one version value exists per category (1 shop,
		// 2 yellow pages, 3 used goods).
		return "verType";
	}
}
