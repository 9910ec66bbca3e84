/*
 * Keeps the target of a pending reply: a reply type, the key ID of the thread, Q&A item or
 * activity, and that item's object, all written together by setCurReplyData into one process-wide
 * instance. Later calls read the type and ID back and map the type to a posting URL. After a post
 * is made, updateCurKeyObj raises the held item's reply count and last-post date. One lock guards
 * all three fields, but each getter takes it on its own, so two separate getter calls are not read
 * as one unit.
 */
package com.soldafen.dayuan.envi;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.brasarel.bean.SCForumPostBaseInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCUserActivityPostInfo;

import java.util.concurrent.locks.ReentrantLock;

public class DYReplyManager {
	private static DYReplyManager replyManager=null;
	
	/**
	 * Each base type and its _INDETAIL variant select the same URL in getCurPostURL and the same
	 * update in updateCurKeyObj.
	 */
	public static final int REPLY_TYPE_FORUMTHREAD=1;
	public static final int REPLY_TYPE_FORUMTHREAD_INDETAIL=2;
	public static final int REPLY_TYPE_USERACTIVITY=3;
	public static final int REPLY_TYPE_USERACTIVITY_INDETAIL=4;
	public static final int REPLY_TYPE_PROPERTYQA=5;
	public static final int REPLY_TYPE_PROPERTYQA_INDETAIL=6;
	
	/**
	 * 0 until setCurReplyData is called, and 0 matches no type, so getCurPostURL returns "" and
	 * updateCurKeyObj changes nothing.
	 */
	private int m_nCurReplyType=0;
	private long m_lCurKeyID=0;
	private Object m_curKeyObj=null;
	private ReentrantLock m_lockData=new ReentrantLock();
	
	
	private DYReplyManager() {
		
	}
	
	public static DYReplyManager get() {
		if(replyManager!=null){
			return replyManager;
		}else{
			replyManager=new DYReplyManager();
			return replyManager;
		}
	}
	
	/**
	 * keyObj must be the base info object that matches nType (forum thread info for types 1 and 2,
	 * user activity info for 3 and 4, Q&A info for 5 and 6), because updateCurKeyObj casts it to
	 * that class.
	 */
	public void setCurReplyData(int nType,long nKeyID,Object keyObj) {
		m_lockData.lock();
		m_nCurReplyType=nType;
		m_lCurKeyID=nKeyID;
		m_curKeyObj=keyObj;
		m_lockData.unlock();
	}
	
	public int getCurReplyType() {
		int nRet=0;
		
		m_lockData.lock();
		
		nRet=m_nCurReplyType;
		
		m_lockData.unlock();
		
		return nRet;
	}
	
	public long getCurReplyKeyID() {
		long lRet=0;
		
		m_lockData.lock();
		
		lRet=m_lCurKeyID;
		
		m_lockData.unlock();
		
		return lRet;
	}
	
	public String getCurPostURL() {
		String strRet="";
		
		m_lockData.lock();
		
		// Example: type 2 falls through to the forum-thread case and returns that URL; any
		// unlisted type leaves "".
		switch(m_nCurReplyType) {
		case REPLY_TYPE_FORUMTHREAD:
		case REPLY_TYPE_FORUMTHREAD_INDETAIL:
		{
			strRet=SysConfigInfo.GetURLOfPostForumThread();
		}
		break;
		case REPLY_TYPE_PROPERTYQA:
		case REPLY_TYPE_PROPERTYQA_INDETAIL:
		{
			strRet=SysConfigInfo.GetURLOfPostPropertyQA();
		}
		break;
		case REPLY_TYPE_USERACTIVITY:
		case REPLY_TYPE_USERACTIVITY_INDETAIL:
		{
			strRet=SysConfigInfo.GetURLOfPostUserActivity();
		}
		break;
		default:
			break;
		}
		
		m_lockData.unlock();
		
		return strRet;
	}
	
	public void updateCurKeyObj(Object data) {
		if(data==null)
			return;
		
		m_lockData.lock();
		// The finally block releases the lock even on the early return below.
		try {
		if(m_curKeyObj==null)
			return;
		switch(m_nCurReplyType) {
		case REPLY_TYPE_FORUMTHREAD:
		case REPLY_TYPE_FORUMTHREAD_INDETAIL:
		{
			// The class must match exactly, so subclasses and posts of another kind leave the item
			// unchanged.
			if(data.getClass().equals(SCForumPostBaseInfo.class)){
				SCForumThreadBaseInfo orgInfo=(SCForumThreadBaseInfo)m_curKeyObj;
				SCForumPostBaseInfo postInfo=(SCForumPostBaseInfo)data;
				// Changes the held object in place, so every holder of that reference sees the
				// result; e.g. a count of 4 becomes 5 and the last-post date becomes the post's
				// date.
				orgInfo.setPostCount(orgInfo.getPostCount()+1);
				orgInfo.setLastPostDate(postInfo.getPubDate());
			}
		}
		break;
		case REPLY_TYPE_PROPERTYQA:
		case REPLY_TYPE_PROPERTYQA_INDETAIL:
		{
			if(data.getClass().equals(SCPropertyQAPostInfo.class)){
				SCPropertyQABaseInfo orgInfo=(SCPropertyQABaseInfo)m_curKeyObj;
				SCPropertyQAPostInfo postInfo=(SCPropertyQAPostInfo)data;
				orgInfo.setPostCount(orgInfo.getPostCount()+1);
				orgInfo.setLastPostDate(postInfo.getPubDate());
			}
		}
		break;
		case REPLY_TYPE_USERACTIVITY:
		case REPLY_TYPE_USERACTIVITY_INDETAIL:
		{
			if(data.getClass().equals(SCUserActivityPostInfo.class)){
				SCUserActivityBaseInfo orgInfo=(SCUserActivityBaseInfo)m_curKeyObj;
				SCUserActivityPostInfo postInfo=(SCUserActivityPostInfo)data;
				orgInfo.setPostCount(orgInfo.getPostCount()+1);
				orgInfo.setLastPostDate(postInfo.getPubDate());
			}
		}
		break;
		}
		} finally {
		m_lockData.unlock();
		}
	}
}
