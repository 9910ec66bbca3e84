/*
 * Shows a thread's attached images in a swipeable gallery, under a title bar that reads
 * "current/total". forceRefresh picks a list URL by attach type and queues an HTTP mission, whose
 * listener posts the response to mHandler. The handler parses the JSON list, stores it, and loads
 * the selected image plus its neighbours through getchildImgView. Each image address becomes a
 * DYBitmapInfo queued with DownloadImgHandler; pending ones sit in a mission-ID map that the
 * download listener drains to fill in bitmaps. Gallery index changes come back as messages that
 * add and drop images to keep a small window around the current one.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYBitmapInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYMulImgGallery;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCBitmapRelativeInfo;
import com.brasarel.bean.SCRealAttachBmp;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYAttachViews extends DYBaseModuleView {
	/**
	 * Built from the class object's hashCode, so every instance shares the same value for the life
	 * of the process; getModuleViewID returns it.
	 */
	public static final int ID_MODULE_VIEW = DYAttachViews.class.hashCode();
	private SGRelativeLayout m_attechtRoot = null;
	// 定义显示图片下标
	private int m_nCurImgIndex = 0;
	// 下载mission和图片View的映射关系
	private Map<Long, DYBitmapInfo> m_mapDownloadMissionToImgView = new HashMap<Long, DYBitmapInfo>();
	private ReentrantLock m_lockDownloadMissionToImgView = new ReentrantLock();
	// 主界面的titleBar
	private SGBarView m_titleBar = null;
	// 图片View
	private DYMulImgGallery m_AttachImgView = null;
	// 是否正在刷新附件列表
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	private SGBarView.SGBarItem m_backItem = null;
	// 主界面保存新的按钮
	private SGBarView.SGBarItem m_saveItem = null;
	// 显示正在刷新的Dialog
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	// 保存当前的附件信息
	private List<SCRealAttachBmp> m_listAttachData = null;
	private ReentrantLock m_lockAttachData = new ReentrantLock();
	private final int MSG_ATTACHPOSTVIEW_GETPOST_FINISHED = 1;
	private final int MSG_ATTACHPOSTVIEW_GETPOST_FAILED = 2;
	/** 当图片刷新的时候，通知页面去清理前一张url */
	private final int MSG_ATTACHVIEW_CHANGEIMG = 11;

	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener,
			int infoID) {
	}

	private void DoLoadLogoHide() {
	}

	// 获取附件
	private boolean DoGetAttachData(long lThreadID) {
		// Returns true only when SCHttpWorker accepts the mission. The list itself arrives later
		// as a message on mHandler, not through this return value.
		boolean bStarted = false;
		// 先清空等待集合
		ClearWaitingDownloadMission();
		String strHttpAddr = "";
		// Each listed attach type fills its own URL template with the thread ID. Any other type
		// leaves the address empty, so new URL throws, the catch swallows it, and false is
		// returned.
		switch (DYAttachInfoManager.get().getAttachType()) {
		case 1:// 论坛
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetForumThreadRealBmps(),
							lThreadID);
			break;
		case 3:// 公告
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetAnnounceRealBmpList(),
							lThreadID);
			break;
		case 4:// 用户参与的活动
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetUserActivityRealBmps(),
							lThreadID);
			break;
		case 5:// 附近商家
			strHttpAddr = String.format(
					SysConfigInfo.GetURLOfGetShopRealBmps(), lThreadID);
			break;
		case 6:// 物业活动
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetProertyActivityRealBmps(),
							lThreadID);
			break;
		case 8:// 二手市场
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetUsedMarketRealBmps(),
							lThreadID);
			break;
		case 9:// 物业热点
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetPropertyQARealBmpList(),
							lThreadID);
			break;
		case 11:
			strHttpAddr = String
					.format(SysConfigInfo.GetURLOfGetCheapRealBmpList(),
							lThreadID);
			break;
		default:
			break;
		}
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					// 任务开始
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					// 任务处理中
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					// 任务结束
					if (succesed) {
						// The body is decoded with the platform default charset and handed to the
						// handler as msg.obj, where the JSON is parsed.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_ATTACHPOSTVIEW_GETPOST_FINISHED;
						msg.obj = strInfo;
						mHandler.sendMessage(msg);
					} else {
						mHandler.obtainMessage(
								MSG_ATTACHPOSTVIEW_GETPOST_FAILED, null)
								.sendToTarget();
					}
				}

				// A cancelled request is reported to the handler exactly like a failed one.
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// 任务取消
					mHandler.obtainMessage(MSG_ATTACHPOSTVIEW_GETPOST_FAILED,
							null).sendToTarget();
				}

			});
			// When the worker does not accept the mission, false is returned and forceRefresh
			// clears the refreshing flag again.
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bStarted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bStarted;
	}

	/**
	 * Written from forceRefresh and the handler; read through IsRefreshing.
	 */
	private void setRefreshState(boolean bIsRefreshing) {
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}

	private boolean IsRefreshing() {
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}

	private void AddWaitingDownloadMission(long lMissionID, DYBitmapInfo imgView) {
		m_lockDownloadMissionToImgView.lock();
		m_mapDownloadMissionToImgView.put(lMissionID, imgView);
		m_lockDownloadMissionToImgView.unlock();
	}

	private void ClearWaitingDownloadMission() {
		m_lockDownloadMissionToImgView.lock();
		m_mapDownloadMissionToImgView.clear();
		m_lockDownloadMissionToImgView.unlock();
	}

	/**
	 * True while a DYBitmapInfo is still registered under that mission ID.
	 */
	private boolean IsMissionExisted(long lMissionID) {
		boolean bRet = false;
		m_lockDownloadMissionToImgView.lock();
		if (m_mapDownloadMissionToImgView.get(lMissionID) != null) {
			bRet = true;
		}
		m_lockDownloadMissionToImgView.unlock();
		return bRet;
	}

	/**
	 * Lookup and removal happen under one lock, so a given ID hands out its DYBitmapInfo at most
	 * once. Returns null when the ID was never registered or was cleared.
	 */
	private DYBitmapInfo GetAndRemoveListIndexByDownloadMissionID(long lMissionID) {
		m_lockDownloadMissionToImgView.lock();
		DYBitmapInfo imgView = m_mapDownloadMissionToImgView.get(lMissionID);
		m_mapDownloadMissionToImgView.remove(lMissionID);
		m_lockDownloadMissionToImgView.unlock();
		return imgView;
	}

	@Override
	public void createModuleView(Context context) {
		// 创建模块
		LayoutInflater layInflater = LayoutInflater.from(context);
		m_attechtRoot = (SGRelativeLayout) layInflater.inflate(
				R.layout.layout_moduleview_attach, null);
		m_AttachImgView = (DYMulImgGallery) m_attechtRoot
				.findViewById(R.id.attachview_child_imgview);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				0, 0);
		layoutParams.leftMargin = 0;
		// The title bar and the gallery split the screen 0.0833 / 0.9167. On a 1920-pixel-high
		// screen, the top margin is (int)(159.94+0.5)=160 and the height is
		// (int)(1760.06+0.5)=1760, which together fill exactly 1920.
		layoutParams.topMargin = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams.height = (int) (0.9167f * SGContextFactory
				.getScreenHeight() + 0.5f);
		layoutParams.width = (int) (SGContextFactory.getScreenWidth() + 0.5f);
		m_AttachImgView.setLayoutParams(layoutParams);

		// 设置监听
		m_AttachImgView.SetEventListener(new DYMulImgGallery.OnMulImgGalleryEventListener() {

			@Override
			public void onShowImageIndexChanged(int nNewIndex, int nAutoEnd) {
				Message msg = new Message();
				msg.what = MSG_ATTACHVIEW_CHANGEIMG;
				msg.arg1 = nNewIndex;
				msg.arg2 = nAutoEnd;
				mHandler.sendMessage(msg);
			}
		});
		// 创建标题栏
		m_titleBar = (SGBarView) m_attechtRoot
				.findViewById(R.id.attachview_titlebar);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_titleBar
				.getLayoutParams();
		layoutParams1.height = (int) (0.0833f * SGContextFactory
				.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(layoutParams1);
		m_titleBar.InitParams(3, m_BarItemListener);
		m_titleBar.SetTitle("0" + "/" + "0");
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(
				DYGeneralImageRes.get().getBackImage(),
				DYGeneralImageRes.get().getBackImage());
		// The back item goes in slot 1 and the save item in slot 3; m_BarItemListener tells them
		// apart by reference.
		m_titleBar.AddBarItem(m_backItem, 1);
		m_saveItem = new SGBarView.SGBarItem(context);
		m_saveItem.SetImageID(R.drawable.sc_save_tolocal,
				R.drawable.sc_save_tolocal);
		m_titleBar.AddBarItem(m_saveItem, 3);
		m_titleBar.SetPaddingRight(0.0217f);
	}

	// 得到模块试图ID
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	// 得到模块试图View对象
	@Override
	public View getModuleView() {
		return m_attechtRoot;
	}

	// 显示后
	@Override
	public void afterShowModuleView() {
		m_attechtRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		// The title stays 0/0 until a list response sets the real position and count.
		m_titleBar.SetTitle("0" + "/" + "0");
		m_titleBar.invalidate();

	}

	// 显示动画后
	@Override
	public void afterShowAnimation() {

	}

	// 消失后
	@Override
	public void afterHideModuleView() {
		m_attechtRoot.setShowing(false);
		m_titleBar.AfterHide();
		// Clearing on hide keeps the previous thread's images from showing when the view is next
		// shown.
		m_AttachImgView.clearImageView();
	}

	// 返回键
	@Override
	public boolean backBtnPressed() {
		// 清空元素
		m_lockAttachData.lock();
		// With the list null, any later CHANGEIMG message returns early instead of indexing the
		// old list.
		m_listAttachData = null;
		m_lockAttachData.unlock();
		return false;
	}

	// 用户要求刷新
	@Override
	public void forceRefresh() {
		// A refresh already in flight makes this a no-op, and a thread ID of 0 loads nothing.
		if (!IsRefreshing()) {
			long lthreadID = DYAttachInfoManager.get().getAttachThreadID();
			if (0 != lthreadID) {
				DoLoadLogoShow(m_waitingGetThreadsDlgListener, 0);
				setRefreshState(true);
				// This is only a provisional index; the handler rereads the selected index once
				// the list arrives.
				m_nCurImgIndex = DYAttachInfoManager.get().getAttachSelIndex();
				// If the request could not be queued, the flag is cleared at once so that a later
				// forceRefresh can try again.
				if (!DoGetAttachData(lthreadID)) {
					setRefreshState(false);
					DoLoadLogoHide();
				}
			}
		}
	}

	/**
	 * Adds the current image at m_nCurImgIndex and, when given, its neighbours one below and one
	 * above. Callers pass null for a neighbour that falls outside the list.
	 */
	public void getImgView(SCRealAttachBmp attechInfo,
			SCRealAttachBmp preAttachInfo, SCRealAttachBmp nextAttachInfo) {
		getchildImgView(attechInfo, m_nCurImgIndex);
		if (preAttachInfo != null) {
			getchildImgView(preAttachInfo, m_nCurImgIndex - 1);// 上一张
		}
		if (nextAttachInfo != null) {
			getchildImgView(nextAttachInfo, m_nCurImgIndex + 1);// 下一张
		}
	}

	public void getchildImgView(SCRealAttachBmp attechInfo, int nIndex) {
		String strAttaAddr = attechInfo.getAttaAddr();
		// 单个附件(可能存在多个附件地址拼接在一起)
		if (strAttaAddr != null) {
			// One attachment address may hold several URLs joined by the separator. Each becomes
			// its own DYBitmapInfo, added at the same gallery index.
			String[] attaAddrs = strAttaAddr
					.split(SCBitmapRelativeInfo.THUMB_ATTAINFO_SEPERATOR_SIGN);
			for (int nAttaIndex = 0; nAttaIndex < attaAddrs.length; nAttaIndex++) {
				String strTmpAttaAddr = attaAddrs[nAttaIndex];
				// The text after the last slash names the cached file. An address with no slash
				// gets the logo bitmap and no download.
				int nFileNameIndex = strTmpAttaAddr.lastIndexOf("/");
				DYBitmapInfo bitmapInfo = new DYBitmapInfo();
				if (nFileNameIndex >= 0) {
					String strFileName = strTmpAttaAddr
							.substring(nFileNameIndex + 1);
					String strLocalDir = String.format("%s/%s",
							DYCacheFactory.get().getRealImageCacheRoot(),
							"/general");
					DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
					// The mission ID is the address's String hashCode, so the same URL always maps
					// to the same ID. A repeated URL overwrites the earlier map entry, and only
					// the later DYBitmapInfo is filled in by onFinished.
					mission.setMissionID(strTmpAttaAddr.hashCode());
					mission.setHttpAddr(strTmpAttaAddr);
					mission.setLocalDir(strLocalDir);
					mission.setLocalName(strFileName);
					mission.setListener(m_thumbImgDownloadListener);
					int nDownloadRet = DownloadImgHandler.get()
							.AddMissionToAttachList(mission, bitmapInfo);
					// A return of 0 means the download is pending, so the info is registered for
					// onFinished to find. A return of 1 means the file is already local and gets
					// draw mode 1 at once. Any other value leaves the info unregistered and not
					// refreshing.
					if (nDownloadRet == 0) {
						AddWaitingDownloadMission(mission.getMissionID(),
								bitmapInfo);
						bitmapInfo.RefreshState(true);
						bitmapInfo.setDrawMode(4);
					} else if (1 == nDownloadRet) {// 已经存在于本地
						bitmapInfo.RefreshState(false);
						bitmapInfo.setDrawMode(1);
					} else {
						bitmapInfo.RefreshState(false);
						bitmapInfo.setDrawMode(4);
					}
					bitmapInfo.setResImageType(false);
				} else {
					bitmapInfo.setBitmap(DYGeneralImageRes.get()
							.getLogoImageBitmap());
					bitmapInfo
							.setDrawMode(4);
				}
				m_AttachImgView.addImage(nIndex, bitmapInfo);
			}
		}
	}

	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {

		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {

		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// The back item goes through DYSwitchViewManager's back handling; the save item asks
			// the gallery to save its current image.
			if (item == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			} else if (item == m_saveItem) {
				m_AttachImgView.saveImage();
			}

		}

		@Override
		public void onBarTitleTouched() {

		}

	};
	/**
	 * Handler(Callback) binds to the looper of the thread that creates this instance, so all three
	 * message kinds run there, one at a time.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ATTACHPOSTVIEW_GETPOST_FAILED: {
				// Failures that arrive when no refresh is pending are dropped.
				if (!IsRefreshing()) {
					return false;
				}
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_attach_fail);
			}
				break;
			case MSG_ATTACHPOSTVIEW_GETPOST_FINISHED: {
				// Results that arrive after the refreshing flag was cleared are discarded.
				if (!IsRefreshing()) {
					return false;
				}
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(
						(String) msg.obj);
				// A null parse result, an unsuccessful server status, or (below) a null or empty
				// list all end the refresh with a toast.
				if (null == retData || !retData.isSuccessfulReturn()) {
					ToastUtil.shortShow(R.string.str_attach_fail);
					DoLoadLogoHide();
					setRefreshState(false);
					return false;
				}

				List<SCRealAttachBmp> listPics = ((List<SCRealAttachBmp>) retData
						.getObjectData());
				if (null == listPics) {
					ToastUtil.shortShow(R.string.str_attach_fail);
					DoLoadLogoHide();
					setRefreshState(false);
					return false;
				}
				if (listPics.size() <= 0) {
					// 原来不是最后一页
					if (m_nCurImgIndex < msg.arg1) {
						ToastUtil.shortShow(R.string.str_last_page_now);
						DoLoadLogoHide();
						setRefreshState(false);
						return true;
					} else {
						ToastUtil.shortShow(R.string.str_attach_fail);
						DoLoadLogoHide();
						setRefreshState(false);
						return false;
					}
				}
				m_lockAttachData.lock();
				m_listAttachData = listPics;
				m_lockAttachData.unlock();
				// 得到下标点击位置
				m_nCurImgIndex = DYAttachInfoManager.get().getAttachSelIndex();
				SCRealAttachBmp Info = null;
				int nRet = m_listAttachData.size();
				Info = m_listAttachData.get(m_nCurImgIndex);
				// With one image only the current one is loaded. With 5 images and index 4, only
				// index 3 is added as the previous one. With index 2, both 1 and 3 are added.
				if (nRet == 1) {
					getImgView(Info, null, null);
				} else if (nRet == 2) {
					if (m_nCurImgIndex == 0) {
						SCRealAttachBmp nextInfo = m_listAttachData
								.get(m_nCurImgIndex + 1);
						getImgView(Info, null, nextInfo);
					}
					if (m_nCurImgIndex == 1) {
						SCRealAttachBmp preInfo = m_listAttachData
								.get(m_nCurImgIndex - 1);
						getImgView(Info, preInfo, null);
					}
				} else {
					if (m_nCurImgIndex == nRet - 1) {
						SCRealAttachBmp preInfo = m_listAttachData
								.get(m_nCurImgIndex - 1);
						getImgView(Info, preInfo, null);
					} else if (m_nCurImgIndex == 0) {
						SCRealAttachBmp nextInfo = m_listAttachData
								.get(m_nCurImgIndex + 1);
						getImgView(Info, null, nextInfo);
					} else {
						SCRealAttachBmp preInfo = m_listAttachData
								.get(m_nCurImgIndex - 1);
						SCRealAttachBmp nextInfo = m_listAttachData
								.get(m_nCurImgIndex + 1);
						getImgView(Info, preInfo, nextInfo);
					}
				}
				// The title shows a 1-based position: index 2 of 5 reads 3/5.
				int nIndex = m_nCurImgIndex + 1;
				m_titleBar.SetTitle(nIndex + "/" + nRet);
				m_titleBar.invalidate();
				m_AttachImgView.setDrawMode(10);
				m_AttachImgView
						.setBanScale(false);
				m_AttachImgView.setBanMoveY(false);
				m_AttachImgView.setBanPadX(false);
				// 设定加载的图片数量
				m_AttachImgView.SetLoadImgCount(nRet);
				// 设置当前默认加载的图片下标
				m_AttachImgView.SetCurImgIndex(m_nCurImgIndex);
				// 初始化图片
				m_AttachImgView.InitBitmap();
				// 重绘
				m_AttachImgView.invalidate();

				DoLoadLogoHide();
				setRefreshState(false);
			}
				break;
			case MSG_ATTACHVIEW_CHANGEIMG: {
				// The list is null after backBtnPressed or before any successful load; late
				// gallery events are ignored then.
				if (m_listAttachData == null)
					return false;
				int nRet = m_listAttachData.size();
				int nIndex = msg.arg1;
				// When arg2 is 1 the gallery moved by auto play. With 3 images, it drops gallery
				// index 2 and loads list[nIndex+1] at index nIndex. With 4 or more, it drops the
				// last two gallery slots and loads list[nIndex] and list[nIndex+1] at their own
				// indices.
				if (msg.arg2 == 1) {// 有自动播放
					if (nRet == 3) {
						m_AttachImgView.removeImageViewByIndex(nRet - 1);
						SCRealAttachBmp Info = m_listAttachData
								.get(nIndex + 1);
						getchildImgView(Info, nIndex);
					} else if (nRet >= 4) {
						m_AttachImgView.removeImageViewByIndex(nRet - 2);
						m_AttachImgView.removeImageViewByIndex(nRet - 1);
						SCRealAttachBmp Info = m_listAttachData.get(nIndex);
						getchildImgView(Info, nIndex);

						SCRealAttachBmp Info1 = m_listAttachData
								.get(nIndex + 1);
						getchildImgView(Info1, nIndex + 1);
					}
					m_nCurImgIndex = nIndex;
				} else {// 滑动
					// A swipe forward. With 5 images and current 1, a swipe to 2 drops gallery
					// index 0 and loads list[3], leaving 1..3 loaded. The current index moves by
					// exactly one, whatever nIndex is.
					if (nIndex > m_nCurImgIndex && nIndex < nRet) {
						if (m_nCurImgIndex != 0)
							m_AttachImgView
									.removeImageViewByIndex(m_nCurImgIndex - 1);
						if (nIndex + 1 <= nRet - 1) {
							SCRealAttachBmp Info = m_listAttachData
									.get(nIndex + 1);
							getchildImgView(Info, nIndex + 1);
						}
						m_nCurImgIndex = m_nCurImgIndex + 1;

					} else if (nIndex < m_nCurImgIndex && m_nCurImgIndex > 0) {
						if (m_nCurImgIndex != nRet - 1)
							m_AttachImgView
									.removeImageViewByIndex(m_nCurImgIndex + 1);
						if (nIndex - 1 >= 0) {
							SCRealAttachBmp Info = m_listAttachData
									.get(nIndex - 1);
							getchildImgView(Info, nIndex - 1);
						}
						m_nCurImgIndex = m_nCurImgIndex - 1;
					}
				}

				m_titleBar.SetTitle((m_nCurImgIndex + 1) + "/" + nRet);
				m_titleBar.invalidate();
				m_AttachImgView.operate(true);
				m_AttachImgView.RefreshState(false);
				setRefreshState(false);
			}
				break;
			}
			return true;
		}
	});

	private DYWaitingDialog.DYWaitingListener m_waitingGetThreadsDlgListener = new DYWaitingDialog.DYWaitingListener() {
		public void waitingFinished() {

		}

		public void waitingCanceled() {
			// Cancelling the waiting dialog navigates back, the same way the back bar item does.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {

		@Override
		public void onFailed(long lMissionID) {
			// A failed download only drops the map entry; the DYBitmapInfo keeps the state it was
			// given when it was queued.
			GetAndRemoveListIndexByDownloadMissionID(lMissionID);
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			// Null when the entry was cleared by a newer DoGetAttachData, so downloads belonging
			// to an earlier load are ignored.
			DYBitmapInfo bitmapInfo = GetAndRemoveListIndexByDownloadMissionID(lMissionID);
			if (null != bitmapInfo) {
				bitmapInfo.setBitmap(SGImageFactory.get()
						.decodeResourceBySafeMode(strImagePath,
								8, false));
				bitmapInfo.setstrPath(strImagePath);
				bitmapInfo.RefreshState(false);
				// Draw mode 1 is the same one getchildImgView sets when the file was already
				// local.
				bitmapInfo.setDrawMode(1);
				m_AttachImgView.operate(true);
				m_AttachImgView.invalidate();
			}
		}
	};

}
