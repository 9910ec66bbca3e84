/*
 * One entry of a menu: type, icon resource and name, set once in the constructor and read through
 * getters only, with no setters.
 */
package com.soldafen.dayuan.basedata;

/**
 * 
 * @ClassName:	DYPropertyMainItem
 * @Description:物业主页菜单的一项（类型：1 公告、2 物业表现、3 缴费、4 问答、5 物业活动）
 *
 */
public class DYPropertyMainItem
{
	private int itemType;//菜单类型
	private int itemIconID;//图标资源ID
	private String itemName;//菜单名称
	
	public DYPropertyMainItem(int nItemType, int nIconResID, String strName)
	{
		this.itemType = nItemType;
		this.itemIconID = nIconResID;
		this.itemName = strName;
	}
	
	public int getItemType()
	{
		return this.itemType;
	}
	
	public int getItemIconID()
	{
		return this.itemIconID;
	}
	
	public String getItemName()
	{
		return this.itemName;
	}
}
