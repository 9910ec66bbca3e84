/*
 * Shows a screen where the user edits their nickname and submits it to the server.
 * createModuleView inflates the layout and wires the title bar's back item and the save button to
 * doSave, which validates the text and then either leaves the view when nothing changed or shows
 * the waiting dialog and queues an HTTP mission. The mission listener posts its outcome to
 * mHandler, which parses the reply, stores the new nickname on success and navigates back. A
 * lock-guarded saving flag is shared by doSave, the handler and the dialog's cancel listener, so
 * extra taps are ignored and replies that arrive after a cancel are dropped.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGNicknameEditText;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 类名称：DYNicknameSetView 功能：保存、设置用户昵称的窗口.
 */
public class DYNicknameSetView extends DYBaseModuleView
{
	// 保存这个view的唯一的id，切换view时需要用到。

	public static final int ID_MODULE_VIEW = DYNicknameSetView.class.hashCode();

	// 昵称编辑控件
	private SGRelativeLayout m_nicknameRoot = null;
	private SGNicknameEditText m_editNickname = null;
	private Button m_btnSave = null;

	// 保存昵称的工作状态
	private boolean m_bSavingNewNickname = false;
	/**
	 * Guards m_bSavingNewNickname; setSaveState and isSavingNewNickname take it around their
	 * single write or read, so every access to the flag goes through these two methods.
	 */
	private ReentrantLock m_lockSaveState = new ReentrantLock();

	// 数据加载通用操作对象
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

	// 标题栏
	private SGBarView m_titleBar = null;

	// 返回按钮
	private SGBarView.SGBarItem m_backItem = null;

	public DYNicknameSetView()
	{
	}

	// 创建View
	@Override
	public void createModuleView(Context context)
	{
		m_nicknameRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_nickname_set,
				null);

		m_titleBar = (SGBarView) m_nicknameRoot.findViewById(R.id.nicknameset_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// Title bar height is 0.0833 of the screen height, rounded to nearest by adding 0.5 before
		// truncation; for a 1920 px screen, 159.936 + 0.5 truncates to 160.
		layoutParams.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_newnickname_set));

		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(
				DYGeneralImageRes.get().getBackImage(),
				DYGeneralImageRes.get().getBackImage()
				);
		m_titleBar.AddBarItem(m_backItem,1);

		LinearLayout layoutMain = (LinearLayout) m_nicknameRoot.findViewById(R.id.nicknameset_view_main_layout);
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) layoutMain.getLayoutParams();
		// Top margin uses the same fraction as the title bar height so the content starts just
		// below the bar, and 0.0833 + 0.9167 fills the screen; for 1920 px this gives 160 and
		// 1760, which add up to 1920.
		mainParams.topMargin = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		mainParams.height = (int) (0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutMain.setLayoutParams(mainParams);

		ScrollView mainScroll = (ScrollView) m_nicknameRoot.findViewById(R.id.nicknameset_view_scroll);
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);

		// 昵称相关操作控件
		m_editNickname = (SGNicknameEditText) m_nicknameRoot.findViewById(R.id.nicknameset_view_nickname_edittext);
		m_editNickname.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_nickname_background_text));


		m_btnSave = (Button) m_nicknameRoot.findViewById(R.id.nicknameset_view_btn_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				doSave();
			}
		});

	}

	// 加载动画显示操作实现函数
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener listener, int infoID)
	{
		// An infoID of 0 falls back to the generic loading text; doSave always passes a specific
		// string resource.
		if (infoID == 0)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, listener, DYMainActivity.m_mainActivity
					.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, listener, DYMainActivity.m_mainActivity
					.getResources().getString(infoID));
		}
	}

	// 加载动画隐藏操作实现函数
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}

	private void setSaveState(boolean bIsSaving)
	{
		m_lockSaveState.lock();
		m_bSavingNewNickname = bIsSaving;
		m_lockSaveState.unlock();
	}

	private boolean isSavingNewNickname()
	{
		boolean bIsSaving = false;
		m_lockSaveState.lock();
		bIsSaving = m_bSavingNewNickname;
		m_lockSaveState.unlock();
		return bIsSaving;
	}

	// view id的实现函数
	@Override
	public int getModuleViewID()
	{
		return ID_MODULE_VIEW;
	}

	// 获取主view
	@Override
	public View getModuleView()
	{
		return m_nicknameRoot;
	}

	// view动画结束事件
	@Override
	public void afterShowModuleView()
	{
		m_nicknameRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
	}

	// view动画结束事件
	@Override
	public void afterHideModuleView()
	{
		m_nicknameRoot.setShowing(false);
		DYUtils.collapseSoftInputMethod(null);
	}

	// 返回键事件处理函数，返回true表示已经处理，返回false表示未处理
	@Override
	public boolean backBtnPressed()
	{
		return false;
	}

	// 强刷本页面
	@Override
	public void forceRefresh()
	{
		String strCurNickname = SysConfigInfo.get().GetCurUserAlias();
		m_editNickname.setText(strCurNickname);
		DYUtils.SelectAndMoveToEndInEdit(m_editNickname);
	}

	// 处理保存用户昵称事件
	private void doSave()
	{
		// A save is already in flight, so repeated taps on the save button do nothing until the
		// flag is cleared.
		if (isSavingNewNickname())
		{
			return;
		}
		String strNickname = m_editNickname.getText().toString();
		// The empty check runs before the format check so an empty entry gets its own message;
		// both rejections reselect the text so the user can retype it.
		if (GeneralUtil.IsEmptyString(strNickname))
		{
			ToastUtil.shortShow(R.string.str_nickname_cannot_be_null);
			DYUtils.SelectAndMoveToEndInEdit(m_editNickname);
			return;
		}
		if(!GeneralUtil.isValidNickname(strNickname))
		{
			ToastUtil.shortShow(R.string.str_nickname_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_editNickname);
			return;
		}

		String strCurNickname = SysConfigInfo.get().GetCurUserAlias();

		// An unchanged nickname sends no request and just leaves the view.
		if (strCurNickname.equals(strNickname))
		{
			setSaveState(false);
			DYSwitchViewManager.get().DoBackBtnPressed();
			return;
		}

		// 准备向服务器提交新昵称
		setSaveState(true);
		// The flag was set just before this, ahead of the dialog and the request, so a second tap
		// while the request is pending returns at the guard.
		DoLoadLogoShow(m_waitingSaveDlgListener, R.string.str_sending_data);

		// False means the request could not be built or queued, so the dialog, toast and flag are
		// undone here because no handler message will arrive.
		if (!saveNewNicknameToServer(strNickname))
		{
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_failed_change_nickname);
			setSaveState(false);
		}
	}

	private final int MSG_NICKNAMESETVIEW_CHANGENICKNAME_FINISHED = 1;

	private final int MSG_NICKNAMESETVIEW_CHANGENICKNAME_FAILED = 2;

	/**
	 * The Handler binds to the Looper of the thread that constructs this view, so results posted
	 * from the mission listener are handled on that thread, whichever thread the listener runs on.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_NICKNAMESETVIEW_CHANGENICKNAME_FINISHED:
				// A cleared flag means the save was abandoned, for example through
				// waitingCanceled, so a late reply is ignored. Returning false lets the Handler's
				// own handleMessage run, which does nothing by default.
				if (!isSavingNewNickname())
				{
					return false;
				}

				// A reply that cannot be parsed and a reply that reports failure both take the
				// same failure path: hide the dialog, show a toast and clear the flag.
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null)
				{
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_change_nickname);
					setSaveState(false);
					return true;
				}
				else if (!retData.isSuccessfulReturn())
				{
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_change_nickname);
					setSaveState(false);
					return true;
				}
				DoLoadLogoHide();
				setSaveState(false);
				ToastUtil.shortShow(R.string.str_changenickname_finished);
				// The stored nickname is taken from the server's returned data, not from the text
				// the user typed.
				SysConfigInfo.get().UpdateNicknameToCurUser((String) retData.getObjectData());
				DYSwitchViewManager.get().DoBackBtnPressed(true);
				break;
			case MSG_NICKNAMESETVIEW_CHANGENICKNAME_FAILED:
				// Only acts while a save is pending, so a failure after a cancel changes nothing
				// on screen.
				if (isSavingNewNickname())
				{
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_change_nickname);
					setSaveState(false);
				}
				break;
			}
			return true;
		}
	});

	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item)
		{
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item)
		{
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item)
		{
			// Only the back item has an action; the other bar callbacks are left empty.
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched()
		{
		}

	};

	private DYWaitingDialog.DYWaitingListener m_waitingSaveDlgListener = new DYWaitingDialog.DYWaitingListener() {

		@Override
		public void waitingFinished()
		{
		}

		@Override
		public void waitingCanceled()
		{
			// Cancelling the waiting dialog abandons the pending save and leaves this view.
			setSaveState(false);
			DYSwitchViewManager.get().DoBackBtnPressed();
		}

	};

	public boolean saveNewNicknameToServer(String strNickname)
	{
		boolean bSubmitted = false;
		String strHttpAddr;
		try
		{
			// The update URL template from config is filled with the current user ID and the
			// URL-encoded nickname; for example "Tom Li" encodes as "Tom+Li".
			strHttpAddr = String.format(SysConfigInfo.GetURLOfUpdateUserNickname(), SysConfigInfo.get().GetCurUserID(),
					URLEncoder.encode(strNickname, "UTF-8"));
			SCHttpMission mission = new SCHttpMission();
			URL httpurl;
			httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize)
				{
				}

				@Override
				public void onHttpMissionStart(SCHttpMission mission)
				{
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed)
				{
					if (succesed)
					{
						// The raw response body is turned into a string and handed to the handler,
						// which does the JSON parsing.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_NICKNAMESETVIEW_CHANGENICKNAME_FINISHED, strInfo).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_NICKNAMESETVIEW_CHANGENICKNAME_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_NICKNAMESETVIEW_CHANGENICKNAME_FAILED, null).sendToTarget();
				}
			});

			if (SCHttpWorker.get().addMission(mission, 0))
			{
				bSubmitted = true;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// True only when the worker accepted the mission. Any exception while building the URL or
		// the mission is printed and leads to false, which makes doSave roll back its state.
		return bSubmitted;
	}

}
