/*
 * Extends the user head-image record with two more index lists, one for each praise-user head
 * slot, alongside the slot type codes 0, 1 and 2. The add methods register holder indices and skip
 * duplicates. The getters hand back the same live lists.
 */
package com.soldafen.dayuan.basedata;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName:	DYPraiseUserHeadBmpInfo
 * @Description:	赞用户头像信息
 *
 */
public class DYPraiseUserHeadBmpInfo extends DYUserHeadBmpInfo
{
	public static final int PRAISE_USER_HEAD_TYPE_AUTHOR = 0;	//旅行创建者
	public static final int PRAISE_USER_HEAD_TYPE_PRAISEUSER1 = 1;//第一张赞的用户头像
	public static final int PRAISE_USER_HEAD_TYPE_PRAISEUSER2 = 2;//第二章赞的用户头像
	
	private List<Integer> m_listPraiseUser1Index;//第一张赞的用户头像在每个绑定该bean的holder中的index值存在该list中
	private List<Integer> m_listPraiseUser2Index;//第二章赞的用户头像在每个绑定该bean的holder中的index值存在该list中
	
	public DYPraiseUserHeadBmpInfo() 
	{
		super();
		// Both lists are created here, so neither getter returns null.
		m_listPraiseUser1Index = new ArrayList<Integer>();
		m_listPraiseUser2Index = new ArrayList<Integer>();
	}
	
	/**
	 * The linear scan keeps each index at most once: adding 2 to [2, 5] leaves it unchanged, while
	 * adding 7 gives [2, 5, 7].
	 */
	public void addPraiseUser1IndexToList(int nIndex)
	{
		for(Integer nTmp : m_listPraiseUser1Index)
		{
			if(nTmp.intValue() == nIndex)
				return;
		}
		m_listPraiseUser1Index.add(nIndex);
	}
	
	/**
	 * Returns the list itself rather than a copy, so changes made by a caller alter this object's
	 * state.
	 */
	public List<Integer> getPraiseUser1IndexList()
	{
		return m_listPraiseUser1Index;
	}
	
	public void addPraiseUser2IndexToList(int nIndex)
	{
		for(Integer nTmp : m_listPraiseUser2Index)
		{
			if(nTmp.intValue() == nIndex)
				return;
		}
		m_listPraiseUser2Index.add(nIndex);
	}
	
	public List<Integer> getPraiseUser2IndexList()
	{
		return m_listPraiseUser2Index;
	}

}
