/*
 * Extends the user head-image record with two more index lists, one for each applicant head slot,
 * alongside the slot type codes 0, 1 and 2. Callers register holder indices through the two add
 * methods, which skip duplicates. They read the same live lists back through the getters.
 */
package com.soldafen.dayuan.basedata;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName:	DYApplicantHeadBmpInfo
 * @Description:	报名用户头像信息
 *
 */
public class DYApplicantHeadBmpInfo extends DYUserHeadBmpInfo
{
	public static final int APPLICANT_HEAD_TYPE_AUTHOR = 0;	//旅行创建者
	public static final int APPLICANT_HEAD_TYPE_APPLICANT1 = 1;	//第一张报名用户头像
	public static final int APPLICANT_HEAD_TYPE_APPLICANT2 = 2;	//第二章报名用户头像
	
	/**
	 * Each list starts empty at construction, so the getters never return null.
	 */
	private List<Integer> m_listApplicant1Index = new ArrayList<Integer>();//第一张报名用户头像在每个绑定该bean的holder中的index值存在该list中
	private List<Integer> m_listApplicant2Index = new ArrayList<Integer>();//第二章报名用户头像在每个绑定该bean的holder中的index值存在该list中
	
	public DYApplicantHeadBmpInfo() 
	{
		super();
	}
	
	/**
	 * The linear scan keeps each index at most once: adding 3 to [1, 3] leaves it unchanged, while
	 * adding 4 gives [1, 3, 4].
	 */
	public void addApplicant1IndexToList(int nIndex)
	{
		for(Integer nTmp : m_listApplicant1Index)
		{
			if(nTmp.intValue() == nIndex)
				return;
		}
		m_listApplicant1Index.add(nIndex);
	}
	
	/**
	 * Returns the list itself rather than a copy, so changes made by a caller alter this object's
	 * state.
	 */
	public List<Integer> getApplicant1IndexList()
	{
		return m_listApplicant1Index;
	}
	
	public void addApplicant2IndexToList(int nIndex)
	{
		for(Integer nTmp : m_listApplicant2Index)
		{
			if(nTmp.intValue() == nIndex)
				return;
		}
		m_listApplicant2Index.add(nIndex);
	}
	
	public List<Integer> getApplicant2IndexList()
	{
		return m_listApplicant2Index;
	}
}
