/*
 * Implements an image picker with three pages: a list of storage folders that contain images, a
 * three-column thumbnail grid for one folder, and a bottom strip of chosen images beside a finish
 * button that shows count/max. After the show animation, a delayed handler message scans storage
 * into m_listDirectoryData. Tapping a folder installs a fresh grid adapter and starts a worker
 * thread. The grid's getView queues a mission for each image that has no cached thumbnail; the
 * worker decodes it and posts it back to the handler, which draws it into the view m_mapItemView
 * holds for that position. The selection lives in m_listSeledImage, kept in step with the strip's
 * view and bitmap maps, and is seeded from and written back to DYImageSelectManager; separate
 * locks guard the directory list, image list, item-view map and mission queue.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYExternalImageDir;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYImageSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DYScanSDHandler;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYThumbImageView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectImagePathView extends DYBaseModuleView
{
	/**
	 * Taken from the identity hash of the Class object, so it stays fixed for the life of the
	 * process; getModuleViewID returns it.
	 */
	public static final int ID_MODULE_VIEW = DYSelectImagePathView.class.hashCode();
	
	private SGRelativeLayout m_selImagePathRoot = null; 
	private Context m_context = null;
	/**
	 * Fraction of screen height given to the bottom bar; createModuleView also subtracts it when
	 * sizing the grid area, so the grid and the bar meet without overlapping.
	 */
	private float m_fBottomBarHeightScale = (float)0.136;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	//GridView
	private final float m_fThumbImageWidthScale = (float)0.1667;						// 缩略图宽度占屏幕比
	private final float m_fTxtLayoutWidthScale = (float)0.5972;						// 文字说明栏宽度占屏幕比
	private final float m_fChooseMarkWidthScale = (float)0.0694;						// 选择标志宽度占屏幕比
	private final float m_fImageVerDiffScale = (float)0.012;							// 图像垂直间距占屏幕比
	private final float m_fImageHorDiffScale = (float)0.0208;							// 图像水平间距占屏幕比
	/**
	 * Together with the four horizontal gaps (two outer margins and two inner spacings), this
	 * column count sets m_nImageShowWidth.
	 */
	private final int m_nImageCountPerRow = 3;											// 每行图像个数
	private final int m_nChooseMarkEdge = 3;
	/**
	 * The pixel sizes below stay 0 until createModuleView derives them from the screen size; both
	 * adapters read them when they build rows.
	 */
	private int m_nChooseMarkShowWidth = 0;
	private int m_nImageShowWidth = 0;
	private int m_nImageHorDiff = 0;
	private int m_nImageVerDiff = 0;
	private int m_nScrollViewHeight = 0;
	/**
	 * Images of the folder open in the grid; null while the directory list is shown. The grid
	 * adapter reads it under m_lockImageData.
	 */
	private List<DYExternalImageDir.DYExternalImage> m_listImageData = null;				// 多媒体数据
	private ReentrantLock m_lockImageData = new ReentrantLock();
	/**
	 * Maps each grid position to the thumbnail view bound to it; the SHOWIMAGE handler uses it to
	 * find where a finished thumbnail belongs.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>(); 
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	private LinearLayout m_bottomBar = null;
	private HorizontalScrollView m_bottomScrollView = null;
	private RelativeLayout m_bottomSeledImgLayout = null;
	private ImageView m_bottomNewImageView = null;
	private Button m_bottomFinishBtn = null;
	
	/**
	 * Image ID to its strip ImageView. m_mapSeledImageBitmap holds the bitmap each strip view
	 * shows, and that bitmap is recycled when the view leaves the strip.
	 */
	private Map<Long, ImageView> m_bottomSeledImageViews = new HashMap<Long, ImageView>();
	private Map<ImageView, Bitmap> m_mapSeledImageBitmap = new HashMap<ImageView, Bitmap>();
	/**
	 * Chosen image IDs in strip order; an image's index here equals its slot in the bottom strip.
	 */
	private List<Long> m_listSeledImage = new LinkedList<Long>();							// 多媒体数据
	private GetThumbImageThread m_hGetThumbImageThread = null;
	
	private final float m_fBottomScrollLeftMarginScale = (float)0.0278;						// 横向滚动区域启始点占屏幕比
	private final float m_fBottomScrollWidthScale = (float)0.7500;							// 横向滚动区域占屏幕比
	private final float m_fBottomBtnWidthScale = (float)0.1528;								// 完成按钮占屏幕比
	private final float m_fBottomBtnRightMarginScale = (float)0.0278;						// 完成按钮占屏幕比
	private final float m_fBottomImageViewWidthScale = (float)0.1667;						// 横向滚动区域图像占屏幕比
	private final float m_fBottomImageViewHorDiffScale = (float)0.0556;
	private int m_nBottomImageViewWidth = 0;
	private int m_nBottomImageHorDiffWidth = 0;
	
	private RelativeLayout m_layoutListParent = null;
	private GridView m_gridView = null;
	private ImageGridAdapter m_gridAdapter = null;
	/**
	 * Image ID to the check-mark view of the grid cell last bound to it, so a tap on the strip can
	 * flip the grid's mark; it is cleared whenever the grid is left.
	 */
	private Map<Long, ImageView> m_mapChooseMarkView = new HashMap<Long, ImageView>();
	
	/**
	 * FIFO of thumbnail loads: grid getView appends to it and the worker thread takes from the
	 * head, both under m_lockMissions.
	 */
	private List<SelectImageMission> m_arrMissions = new LinkedList<SelectImageMission>();
	private ReentrantLock m_lockMissions = new ReentrantLock();
	
	/**
	 * True while a folder's grid is shown rather than the directory list; backBtnPressed and strip
	 * taps branch on it.
	 */
	private boolean m_bShowingImageView = false;
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	private DYListView m_listDirectoryView = null;
	private List<DYExternalImageDir> m_listDirectoryData = null;							// 多媒体目录数据
	private ImagePathListAdapter m_listItemAdapter = null;									// 多媒体目录适配器
	private ReentrantLock m_lockDirectoryData = new ReentrantLock();
	
	/**
	 * Delay in milliseconds between the end of the show animation and the storage scan.
	 */
	private final int TIMEINTERVAL_SELECTIMAGEVIEW_RESETLIST = 260;
	private final int MSG_SELECTIMAGEVIEW_RESETLIST = 1;
	private final int MSG_SELECTIMAGEVIEW_SHOWIMAGE = 2;
	private final int MSG_SELECTIMAGEVIEW_MOVETOEND = 3;
	private final int MSG_SELECTIMAGEVIEW_RESETIMGGRID = 4;
	
	/**
	 * The callback runs on the looper of the thread that constructed this object; the worker
	 * thread posts results here instead of touching views itself.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() 
	{	
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case MSG_SELECTIMAGEVIEW_RESETLIST:
				{
					// The list is replaced while the directory lock is held, so GetDirectoryCount
					// and the list adapter wait until the scan result is assigned.
					m_lockDirectoryData.lock();
					int nMinImageWidth = DYImageSelectManager.get().getMinImageWidth();
					int nMinImageHeight = DYImageSelectManager.get().getMinImageHeight();
					// A zero minimum width or height means no size filter, so the unfiltered scan
					// overload is used.
					if (nMinImageWidth != 0 && nMinImageHeight != 0)
					{
						m_listDirectoryData = DYScanSDHandler.GetSDPathsIncludeImage(DYImageSelectManager.m_mapImagIDToPath, nMinImageWidth, nMinImageHeight);	
					}
					else
					{
						m_listDirectoryData = DYScanSDHandler.GetSDPathsIncludeImage(DYImageSelectManager.m_mapImagIDToPath);						
					}
					m_lockDirectoryData.unlock();
					
					if (m_listDirectoryData != null && m_listDirectoryData.size() > 0)
					{
						m_listItemAdapter.notifyDataSetChanged();
					}
					// The waiting dialog opened by afterShowAnimation is hidden whatever the scan
					// found, including an empty or null result.
					DoLoadLogoHide();
				}
				break;
				
				case MSG_SELECTIMAGEVIEW_SHOWIMAGE:
				{
					SelectImageMission mission = (SelectImageMission)msg.obj;
					
					if (mission != null)
					{
						int nIndex = mission.getIndex();
						DYExternalImageDir.DYExternalImage externalImg = mission.getExternalImage();
						
						// The thumbnail is already cached on the image, so if no view is
						// registered for this position nothing is drawn now and a later bind shows
						// the cached bitmap.
						DYThumbImageView imgView = (DYThumbImageView)m_mapItemView.get(nIndex);
						if (imgView != null && externalImg != null)
						{
							Bitmap testBitmap = externalImg.getThumbBitmap();
							imgView.setImageBitmap(testBitmap);
							imgView.invalidate();
						}
					}					
				}
				break;
				
				case MSG_SELECTIMAGEVIEW_MOVETOEND:
				{
					// 滚动到末尾
					int nWidth = m_bottomSeledImgLayout.getWidth();
					// HorizontalScrollView clamps scrollTo, so scrolling by the layout's full
					// width lands on the right end and shows the last slot.
					m_bottomScrollView.scrollTo(nWidth, 0); 
				}
				break;
				
				case MSG_SELECTIMAGEVIEW_RESETIMGGRID:
				{
					// A new adapter, not just a notify, rebinds the grid from scratch for the
					// newly chosen folder before it is scrolled to the top and shown.
					m_gridAdapter = new ImageGridAdapter(m_context);					
					m_gridView.setAdapter(m_gridAdapter);
					m_gridView.scrollTo(0, 0);
					m_gridView.setVisibility(View.VISIBLE);
					m_listDirectoryView.setVisibility(View.GONE);
					// The worker starts only after the new adapter is set; until getView queues
					// missions, it polls an empty queue.
					StartGetThumbImageThread();
					
					DoLoadLogoHide();
				}
				break;
			}
			
			return true;
		}
	});
	
	/**
	 * One pending thumbnail load: the grid position that asked for it and the image to decode.
	 */
	private static class SelectImageMission
	{
		private int index;
		private DYExternalImageDir.DYExternalImage externalImage;
		
		public int getIndex() 
		{
			return index;
		}
		public void setIndex(int index) 
		{
			this.index = index;
		}
		public DYExternalImageDir.DYExternalImage getExternalImage() 
		{
			return externalImage;
		}
		public void setExternalImage(
				DYExternalImageDir.DYExternalImage externalImage) 
		{
			this.externalImage = externalImage;
		}		
	}
	
	/************************************ ImageGridAdapter Begin *******************************************/
	public class ImageGridAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		/**
		 * getItem and getItemId return placeholders; cells read m_listImageData by position
		 * directly.
		 */
		public ImageGridAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the count under the image-data lock; 0 when no folder is open.
			return getCurImageCount();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageGridViewHolder holder;
			// The first use of a cell inflates it and makes the thumbnail square at
			// m_nImageShowWidth, e.g. 220 px on a 720 px wide screen; recycled cells reuse the
			// holder from the tag.
			if (convertView == null) 
			{
				holder = new ImageGridViewHolder();
				convertView = mInflater.inflate(R.layout.layout_image_select_grid, null);
				
				// 控件
				holder.imgThumb = (DYThumbImageView)convertView.findViewById(R.id.image_select_grid_thumbimage);
				holder.imgChooseSign = (ImageView)convertView.findViewById(R.id.image_select_grid_chooseImage);
				
				// 重新设置布局参数
				holder.imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(m_nImageShowWidth, m_nImageShowWidth));
				holder.imgChooseSign.setLayoutParams(new RelativeLayout.LayoutParams(m_nChooseMarkShowWidth, m_nChooseMarkShowWidth));
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ImageGridViewHolder)convertView.getTag();
			}

			// The image-data lock is held for the whole bind, with the item-view lock nested
			// inside, so m_listImageData cannot be replaced mid-bind.
			m_lockImageData.lock();
			
			m_lockItemView.lock();
			// DYUtils.removeOtherPositions receives the map, this possibly recycled view and its
			// new position; the view is then stored under that position for the SHOWIMAGE handler.
			DYUtils.removeOtherPositions(m_mapItemView, holder.imgThumb, position);
			m_mapItemView.put(position, holder.imgThumb);
			m_lockItemView.unlock();
			
			// 设置Image
			DYExternalImageDir.DYExternalImage image = m_listImageData.get(position);
			Bitmap bitmap = image.getThumbBitmap(); 
			// With no cached thumbnail, the logo is shown as a placeholder and a load is queued; a
			// cell rebound before its load finishes queues another mission for the same image.
			if (bitmap == null)
			{
				holder.imgThumb.setExternalImage(image);
				// 显示Logo图像
				bitmap = DYGeneralImageRes.get().getLogoImageBitmap();
				
				
				SelectImageMission mission = new SelectImageMission();
				mission.setIndex(position);
				mission.setExternalImage(image);
				
				AddMissionToList(mission);
			}
			// 显示缩图
			holder.imgThumb.setImageBitmap(bitmap);
			
			// 设置选择标志
			int nSeledIndex = m_listSeledImage.indexOf(image.getImageID());
			// Check state is read from m_listSeledImage on every bind, so marks stay correct after
			// scrolling and folder changes.
			if (nSeledIndex >= 0)
			{
				holder.imgChooseSign.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
			}
			else
			{
				holder.imgChooseSign.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
			}
			
			// 设置监听
			final ImageView markImageView = holder.imgChooseSign;
			long lCurImageID = image.getImageID();
			// The mark and the thumbnail both toggle the same image; listeners are set again on
			// every bind, so a recycled cell acts on the image it now shows.
			holder.imgChooseSign.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{					
					DoSelOneImage(lCurImageID, markImageView);
				}
			});
			holder.imgThumb.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{					
					DoSelOneImage(lCurImageID, markImageView);
				}
			});
			
			// 保存关联
			m_mapChooseMarkView.put(image.getImageID(), holder.imgChooseSign);
			m_lockImageData.unlock();
			
			return convertView;
		}	
	}
	
	/**
	 * Cached child views of one grid cell, stored as the cell's tag.
	 */
	private final class ImageGridViewHolder 
    { 
		public DYThumbImageView imgThumb;
		public ImageView imgChooseSign;
    }	
	/**************************************** ImageGridAdapter End ******************************************/

	/********************************** 创建模块View与销毁模块View Begin ***********************************/	
	@Override
	public void createModuleView(Context context)
	{
		// All sizes are derived here before the adapters are attached, because both adapters'
		// getView read them.
		m_context = context;
		
		m_selImagePathRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_selectimagepath, null);
		
		// Width of one cell after the four gaps: on a 720 px screen, 720 × 0.9168 / 3 = 220.03,
		// rounded to 220; the gap rounds to 15, and 3 × 220 + 4 × 15 = 720.
		m_nImageShowWidth = (int)((SGContextFactory.getScreenWidth() * (1.0F - 4 * m_fImageHorDiffScale) / m_nImageCountPerRow) + 0.5F);
		// Grid area height is the screen minus the title bar (0.0833) and the bottom bar; at 1280
		// px, 1280 × 0.7807 ≈ 999.3 gives 999, so the title's 107 plus 999 meets the bottom bar's
		// top margin of 1106.
		m_nScrollViewHeight = (int)((SGContextFactory.getScreenHeight() * (0.9167F - m_fBottomBarHeightScale)) + 0.5F);
		m_nImageHorDiff = (int)((SGContextFactory.getScreenWidth() * m_fImageHorDiffScale) + 0.5F);
		m_nImageVerDiff = (int)((SGContextFactory.getScreenHeight() * m_fImageVerDiffScale) + 0.5F);
		m_nChooseMarkShowWidth = (int)((SGContextFactory.getScreenWidth() * m_fChooseMarkWidthScale) + 0.5F);
		// Strip slot width and gap: 120 and 40 px on a 720 px screen, so slot i starts at 160 × i.
		m_nBottomImageViewWidth = (int)((SGContextFactory.getScreenWidth() * m_fBottomImageViewWidthScale) + 0.5F);
		m_nBottomImageHorDiffWidth = (int)((SGContextFactory.getScreenWidth() * m_fBottomImageViewHorDiffScale) + 0.5F);
		
		// 标题栏
		m_titleBar = (SGBarView)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833F + 0.5F);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_imagegallery));
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		// 底部栏
		m_bottomBar = (LinearLayout)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_bottombar);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		// The bottom bar is pinned by its top margin to the lowest 13.6% of the screen.
		layoutParams1.topMargin = (int) (SGContextFactory.getScreenHeight() * (1.0F - m_fBottomBarHeightScale) + 0.5F);
		layoutParams1.height = (int) (SGContextFactory.getScreenHeight() * m_fBottomBarHeightScale + 0.5F);
		m_bottomBar.setLayoutParams(layoutParams1);
		
		m_bottomScrollView = (HorizontalScrollView)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_bottom_scroll);
		RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) m_bottomScrollView.getLayoutParams();
		scrollLayoutParams.leftMargin = (int) (SGContextFactory.getScreenWidth() * m_fBottomScrollLeftMarginScale + 0.5F);
		scrollLayoutParams.width = (int) (SGContextFactory.getScreenWidth() * m_fBottomScrollWidthScale + 0.5F);
		m_bottomScrollView.setLayoutParams(scrollLayoutParams);
		
		m_bottomSeledImgLayout = (RelativeLayout)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_bottom_image_layout);
		
		m_bottomNewImageView = (ImageView)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_bottom_imageview_new);
		m_bottomNewImageView.setImageBitmap(DYGeneralImageRes.get().getNoneSelImageBitmap());
		
		m_bottomFinishBtn = (Button)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_bottom_finish_btn);
		RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) m_bottomFinishBtn.getLayoutParams();
		btnLayoutParams.width = (int) (SGContextFactory.getScreenWidth() * m_fBottomBtnWidthScale + 0.5F);
		btnLayoutParams.rightMargin = (int) (SGContextFactory.getScreenWidth() * m_fBottomBtnRightMarginScale + 0.5F);
		// Square finish button: height copies width, 110 px on a 720 px screen.
		btnLayoutParams.height = btnLayoutParams.width;
		m_bottomFinishBtn.setLayoutParams(btnLayoutParams);
		m_bottomFinishBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				DoFinishSel();
			}
		});
			
		// Needs the strip layout, the new-image view and the finish button, all found above.
		initSeledImageLayout();
		
		//GridView
		m_layoutListParent = (RelativeLayout) m_selImagePathRoot.findViewById(R.id.select_imgpath_view_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833F + 0.5F);
		layoutParam.height = m_nScrollViewHeight;
		m_layoutListParent.setLayoutParams(layoutParam);
		
		m_gridView = (GridView)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_image_grid);
		// Starts hidden; the directory list is the first page shown.
		m_gridView.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams)m_gridView.getLayoutParams();
		gridParams.leftMargin = m_nImageHorDiff;
		gridParams.rightMargin = m_nImageHorDiff;
		gridParams.topMargin = m_nImageVerDiff;
		m_gridView.setLayoutParams(gridParams);
		m_gridView.setNumColumns(m_nImageCountPerRow);
		m_gridView.setHorizontalSpacing(m_nImageHorDiff);
		m_gridView.setVerticalSpacing(m_nImageVerDiff);
		
		m_gridView.setSelector(R.layout.image_select_grid_bk_selector);
		
		m_gridAdapter = new ImageGridAdapter(context);					
		m_gridView.setAdapter(m_gridAdapter);
		
		m_listDirectoryView = (DYListView)m_selImagePathRoot.findViewById(R.id.select_imgpath_view_list);
		m_listItemAdapter = new ImagePathListAdapter(DYMainActivity.m_mainActivity);
		m_listDirectoryView.setAdapter(m_listItemAdapter);
		m_listDirectoryView.ShowHeaderView(false);
		m_listDirectoryView.HideFooterView();
	}
	
	/**
	 * Directory count under the directory lock; 0 before the first scan and after backBtnPressed
	 * drops the list.
	 */
	private int GetDirectoryCount()
	{
		int nRet = 0;
		m_lockDirectoryData.lock();		
		if (m_listDirectoryData != null)
		{
			nRet = m_listDirectoryData.size();			
		}
		m_lockDirectoryData.unlock();
		
		return nRet;
	}

	@Override
	public int getModuleViewID() 
	{		
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView() 
	{		
		return m_selImagePathRoot;
	}	

	@Override
	public void afterShowModuleView()
	{
		m_selImagePathRoot.setShowing(true);
		m_titleBar.AfterShow();
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_imagegallery));
		
		// The strip is rebuilt from DYImageSelectManager each time the view is shown, so it
		// reflects the selection held there.
		initSeledImageLayout();
	}

	@Override
	public void afterShowAnimation() 
	{
		// The waiting dialog appears first, then the scan is deferred by the handler for 260 ms.
		DoLoadLogoShow();
		mHandler.sendEmptyMessageDelayed(MSG_SELECTIMAGEVIEW_RESETLIST, TIMEINTERVAL_SELECTIMAGEVIEW_RESETLIST);
	}

	@Override
	public void afterHideModuleView() 
	{
		m_selImagePathRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	@Override
	public boolean backBtnPressed() 
	{
		// On the directory list, this recycles the strip bitmaps, clears the selection and folder
		// data, and returns false; in the grid it only steps back to the list and returns true.
		if (!m_bShowingImageView)
		{
			// Each strip bitmap is detached from its view before being recycled.
			for (Long lImageID : m_bottomSeledImageViews.keySet())
			{
				ImageView seledImageView = m_bottomSeledImageViews.get(lImageID);
				if (seledImageView != null)
				{				
					Bitmap bitmap = m_mapSeledImageBitmap.get(seledImageView);
					m_mapSeledImageBitmap.remove(seledImageView);
					seledImageView.setImageBitmap(null);
					if (bitmap != null)
					{
						bitmap.recycle();			
					}
				}
			}
			m_bottomSeledImageViews.clear();
			m_mapSeledImageBitmap.clear();
			
			m_listSeledImage.clear();
			
			m_lockDirectoryData.lock();
			if (m_listDirectoryData != null && m_listDirectoryData.size() > 0)
			{
				for (DYExternalImageDir dir : m_listDirectoryData)
				{
					if (dir != null)
					{
						// clearSelf is called on every folder before the list itself is dropped.
						dir.clearSelf();
					}
				}
				
				m_listDirectoryData.clear();
				m_listDirectoryData = null;
			}
			m_lockDirectoryData.unlock();
			
			clearItemViews();
			m_listItemAdapter.notifyDataSetChanged();
			
			m_lockImageData.lock();
			m_listImageData = null;
			m_lockImageData.unlock();
			m_gridAdapter.notifyDataSetChanged();
			
			return false;						
		}
		else
		{
			// 显示标题
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_imagegallery));
			m_titleBar.invalidate();
			// 返回目录列表
			m_bShowingImageView = false;
			m_listDirectoryView.setVisibility(View.VISIBLE);
			m_gridView.setVisibility(View.GONE);
			
			// The worker is stopped before the queue and the position map are cleared, so the next
			// folder starts with no stale missions or cell mappings.
			StopGetThumbImageThread();
			ClearAllTask();
			clearItemView();
			m_mapChooseMarkView.clear();
			
			return true;
		}		
	}
	
	/**
	 * Empties the position-to-view map under its lock; it does the same as clearItemView.
	 */
	private void clearItemViews() 
	{
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}

	@Override
	public void forceRefresh()
	{
	}

	/********************************** 创建模块View与销毁模块View End *************************************/	

	/********************************** ImagePathListAdapter Begin ********************************************/
	private class ImagePathListAdapter extends BaseAdapter    
    {  
        private LayoutInflater mInflater;    
             
        public ImagePathListAdapter(Context context)    
        {    
            this.mInflater = LayoutInflater.from(context);    
        }    
        
        /**
         * Row count comes from GetDirectoryCount, under the directory lock.
         */
        public int getCount() 
        {    
        	return GetDirectoryCount();   	
        }    
     
        public Object getItem(int arg0) 
        {    
            return null;    
        }    
     
        public long getItemId(int arg0) 
        {    
            return 0;    
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImagePathListViewHolder holder;
			// The first use of a row inflates it, then sets the text column to 0.5972 of the width
			// (430 px at 720) and the thumbnail to a 120 px square.
			if (convertView == null) 
			{
				holder = new ImagePathListViewHolder(); 
	            convertView = this.mInflater.inflate(R.layout.layout_select_image_path_list, null);
	            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.select_imgpath_item_layout);
	            holder.imgThumb = (SGCustomLoadImageView) convertView.findViewById(R.id.select_imgpath_item_img);
	            holder.txtLayout = (LinearLayout) convertView.findViewById(R.id.select_imgpath_item_text_layout);
	            holder.txtDirName = (TextView) convertView.findViewById(R.id.select_imgpath_item_name_text);
	            holder.txtCount = (TextView) convertView.findViewById(R.id.select_imgpath_item_count_text);
	            holder.imgSign = (ImageView) convertView.findViewById(R.id.select_imgpath_item_sign_img);
	            
	            LinearLayout.LayoutParams txtLayoutParams = (LinearLayout.LayoutParams) holder.txtLayout.getLayoutParams();
	            txtLayoutParams.width = (int) (SGContextFactory.getScreenWidth() * m_fTxtLayoutWidthScale + 0.5F);
	            
	            holder.txtLayout.setLayoutParams(txtLayoutParams);

	            LinearLayout.LayoutParams signLayoutParams = (LinearLayout.LayoutParams) holder.imgThumb.getLayoutParams();
	            signLayoutParams.width = (int) (SGContextFactory.getScreenWidth() * m_fThumbImageWidthScale + 0.5F);
	            signLayoutParams.height =  signLayoutParams.width;
	            
	            holder.imgThumb.setLayoutParams(signLayoutParams);
	            
	            holder.imgThumb.setRoundedImage();
                holder.imgSign.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());

	            convertView.setTag(holder); 
			}
			else
			{
				holder = (ImagePathListViewHolder)convertView.getTag();
			}

			// Rows are filled only when directory data exists; otherwise the row is returned
			// unchanged.
			if (DYSelectImagePathView.this.m_listDirectoryData != null && DYSelectImagePathView.this.m_listDirectoryData.size() > 0)
			{
				m_lockDirectoryData.lock();	
				DYExternalImageDir dirInfo = DYSelectImagePathView.this.m_listDirectoryData.get(position);
				
				final DYExternalImageDir curDirInfo = dirInfo;
				// Tapping a row opens that folder in the grid.
				holder.itemLayout.setOnClickListener(new View.OnClickListener() 
				{	
					@Override
					public void onClick(View v) 
					{						
						DoSelImageDir(curDirInfo);
					}
				});
				
				holder.imgThumb.setImage(dirInfo.getThumbBitmap());
                holder.txtDirName.setText(dirInfo.getDirName());
                // The image count is formatted into the str_photo_count resource string.
                holder.txtCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_photo_count), dirInfo.getImageCount()));
				m_lockDirectoryData.unlock();
			}
			
			return convertView;
		}   
    } 
	
	/**
	 * Cached child views of one directory row, stored as the row's tag.
	 */
	private final class ImagePathListViewHolder 
    {  
        public SGCustomLoadImageView imgThumb;
        public RelativeLayout itemLayout;
        public LinearLayout txtLayout; 
        public TextView txtDirName;
        public TextView txtCount;
        public ImageView imgSign;
    }  
	/********************************** ImagePathListAdapter End ********************************************/		

	private void DoSelImageDir(DYExternalImageDir dirInfo)
	{
		// Null or empty folders are ignored, so the grid never opens with zero images.
		if (dirInfo != null && dirInfo.getImageCount() > 0)
		{
			DoLoadLogoShow();
			
			// Tears down whatever the previous folder left: stops the worker, drops queued
			// missions, and forgets cell mappings and check marks.
			StopGetThumbImageThread();
			ClearAllTask();
			clearItemView();		
			m_mapChooseMarkView.clear();
			
			// 显示标题
			m_titleBar.SetTitle(dirInfo.getDirName());
			m_titleBar.invalidate();
			// 显示图片
			m_bShowingImageView = true;
			
			// The image list is set before RESETIMGGRID is posted, because the handler's new
			// adapter reads it as soon as it is installed.
			m_listImageData = dirInfo.getImageList();
			mHandler.sendEmptyMessage(MSG_SELECTIMAGEVIEW_RESETIMGGRID);
		}
	}
	
	
	/**
	 * Image count under the image-data lock; 0 when no folder is open.
	 */
	private int getCurImageCount()
	{
		int nRet = 0;
		m_lockImageData.lock();
		
		if (m_listImageData != null)
		{
			nRet = m_listImageData.size();
		}
		
		m_lockImageData.unlock();
		
		return nRet;
	}
	
	/**
	 * Empties the position-to-view map under its lock; it does the same as clearItemViews.
	 */
	private void clearItemView() 
	{
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();	
	}
	
	/**
	 * The dialog's listener decides what cancelling does; see m_waitingInitWndDlgListener.
	 */
	private void DoLoadLogoShow()
	{
		m_waitingDlg.start(DYMainActivity.m_mainActivity, true, m_waitingInitWndDlgListener, 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));		
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	
	private DYWaitingDialog.DYWaitingListener m_waitingInitWndDlgListener = new DYWaitingDialog.DYWaitingListener() 
	{		
		@Override
		public void waitingFinished() 
		{
		}
		
		@Override
		public void waitingCanceled() 
		{
			// Cancelling the waiting dialog is handled like a back press, through
			// DYSwitchViewManager.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/************************************* BarView Begin **********************************************/
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() 
	{	
		@Override
		public void onBarTitleTouched() 
		{						
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem touchedItem) 
		{
			// Only the back item reacts to a touch; the other callbacks do nothing.
			if (touchedItem == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem touchedItem) 
		{				
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem touchedItem) 
		{
		}
		
	};
	
	/************************************* BarView End **********************************************/
	
	/*************************************内部逻辑代码 Begin *********************************************/
	private void initSeledImageLayout()
	{
		// 先清除以前的
		m_bottomSeledImgLayout.removeAllViews();		
		m_listSeledImage.clear();
		m_bottomSeledImageViews.clear();
		
		// 再添加新的
		m_listSeledImage.addAll(DYImageSelectManager.get().getCurSeledImageList());
		
		// nIndex outlives the loop, so afterwards it equals the selection count and gives the
		// placeholder's slot.
		int nIndex = 0;
		for (; nIndex<m_listSeledImage.size(); ++nIndex)
		{
			final long lCurImageID = m_listSeledImage.get(nIndex);
			
			ImageView selImageView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nBottomImageViewWidth, m_nBottomImageViewWidth);
			imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Slot i sits at (gap + width) × i; with 120 px views and 40 px gaps, the third image
			// (i = 2) starts at 320.
			imageLayoutParams.leftMargin = (m_nBottomImageHorDiffWidth + m_nBottomImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = 0;
			selImageView.setLayoutParams(imageLayoutParams);
			
			// Each strip view gets its own gallery thumbnail, recorded in m_mapSeledImageBitmap so
			// it can be recycled when the view is removed.
			Bitmap bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lCurImageID);
			selImageView.setImageBitmap(bitmap);
			m_mapSeledImageBitmap.put(selImageView, bitmap);
			m_bottomSeledImgLayout.addView(selImageView);
			
			m_bottomSeledImageViews.put(lCurImageID, selImageView);
			selImageView.setOnClickListener(new View.OnClickListener() 
			{					
				@Override
				public void onClick(View arg0) 
				{
					DoClickBottomImageView(arg0, lCurImageID);
					
				}
			});
		}
		// The add-image placeholder takes the next slot only while the count is below the maximum;
		// with a maximum of 9 and 9 chosen, none is shown.
		if (nIndex < DYImageSelectManager.get().getCurMaxAttachCount())
		{
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nBottomImageViewWidth, m_nBottomImageViewWidth);
			imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imageLayoutParams.leftMargin = (m_nBottomImageHorDiffWidth + m_nBottomImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = 0;
			m_bottomNewImageView.setLayoutParams(imageLayoutParams);
			
			m_bottomSeledImgLayout.addView(m_bottomNewImageView);
		}
		m_bottomSeledImgLayout.requestLayout();
		// Button text is the finish label, a line break, then count/max, e.g. 3/9.
		m_bottomFinishBtn.setText(String.format("%s\n%d/%d", 
				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_finish),
				m_listSeledImage.size() ,DYImageSelectManager.get().getCurMaxAttachCount()));
		
		// Deferred to the handler so that the scroll to the newest slot runs when the message is
		// handled.
		mHandler.sendEmptyMessage(MSG_SELECTIMAGEVIEW_MOVETOEND);
	}
	
	// 选中或者反选一张图像
	public void DoSelOneImage(long lImageID, ImageView imageView)
	{
		// Non-positive IDs are ignored, so nothing changes for them.
		if (lImageID > 0)
		{
			// indexOf boxes the ID to a Long and compares by value; a result of 0 or more means
			// the image is already chosen.
			int nSeledIndex = m_listSeledImage.indexOf(lImageID);
			
			int nIndex = 0;
			if (nSeledIndex >= 0)
			{
				// 已经选择,反选，删除
				ImageView needDelImageView = m_bottomSeledImageViews.get(lImageID);
				// The strip view is removed from the map and the layout, and its bitmap is
				// recycled.
				m_bottomSeledImageViews.remove(lImageID);
				m_bottomSeledImgLayout.removeView(needDelImageView);

				Bitmap tmpBitmap = m_mapSeledImageBitmap.get(needDelImageView);
				m_mapSeledImageBitmap.remove(needDelImageView);
				needDelImageView.setImageBitmap(null);
				if (tmpBitmap != null)
				{
					tmpBitmap.recycle();
				}
				
				// 重新设置位置
				for (nIndex=nSeledIndex+1; nIndex<m_listSeledImage.size(); ++nIndex)
				{
					// Every later strip view moves one slot left; deselecting A from [A, B, C]
					// moves B to 0 and C to 160 (with a 160 px step).
					long lTmpImageID = m_listSeledImage.get(nIndex);
					ImageView needMoveImageView = m_bottomSeledImageViews.get(lTmpImageID);
					
					RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nBottomImageViewWidth, m_nBottomImageViewWidth);
					imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					imageLayoutParams.leftMargin = (nIndex - 1) * (m_nBottomImageHorDiffWidth + m_nBottomImageViewWidth);
					imageLayoutParams.topMargin = 0;
					needMoveImageView.setLayoutParams(imageLayoutParams);
					
					// The scroll follows the view that moved into the freed slot.
					if (nIndex == nSeledIndex + 1)
					{
						m_bottomScrollView.scrollTo(imageLayoutParams.leftMargin, 0);
					}
				}
				// The int argument picks remove(int), which removes by position; it runs after the
				// shift loop, which still needs the old indices.
				m_listSeledImage.remove(nSeledIndex);
				
				if (imageView != null)
				{
					imageView.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
				}
			}
			else
			{
				// 没选择,选中，增加
				nIndex = m_listSeledImage.size();
				
				// At the limit, a toast shows the maximum and nothing changes.
				if (nIndex >= DYImageSelectManager.get().getCurMaxAttachCount())
				{
					// 添加提示
					ToastUtil.shortShow(String.format(DYMainActivity.m_mainActivity.getResources().getString
							(R.string.str_choose_max_count), DYImageSelectManager.get().getCurMaxAttachCount()));
					return;
				}		 

				ImageView selImageView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nBottomImageViewWidth, m_nBottomImageViewWidth);
				imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				imageLayoutParams.leftMargin = (m_nBottomImageHorDiffWidth + m_nBottomImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = 0;
				selImageView.setLayoutParams(imageLayoutParams);
				
				final long lCurImageID = lImageID;
				Bitmap bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lCurImageID);
				selImageView.setImageBitmap(bitmap);
				m_mapSeledImageBitmap.put(selImageView, bitmap);
				m_bottomSeledImgLayout.addView(selImageView);
				
				m_bottomSeledImageViews.put(lCurImageID, selImageView);
				// Appended at the end, so the new image's slot equals the old count used for its
				// margin.
				m_listSeledImage.add(lCurImageID);
				
				selImageView.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View arg0) 
					{
						DoClickBottomImageView(arg0, lCurImageID);						
					}
				});
				
				if (imageView != null)
				{
					imageView.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
				}
			}
			
			// 重新设置NewImageView位置(该位置重点是移走,防止错位)
			m_bottomSeledImgLayout.removeView(m_bottomNewImageView);
			// The placeholder is added back at the slot equal to the new count; removing it first
			// keeps a single copy in the layout.
			nIndex = m_listSeledImage.size();
			if (nIndex < DYImageSelectManager.get().getCurMaxAttachCount())
			{
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nBottomImageViewWidth, m_nBottomImageViewWidth);
				imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				imageLayoutParams.leftMargin = (m_nBottomImageHorDiffWidth + m_nBottomImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = 0;
				m_bottomNewImageView.setLayoutParams(imageLayoutParams);
				m_bottomSeledImgLayout.addView(m_bottomNewImageView);
			}
			
			// 滚动到末尾(只有前面不存在时滚动，存在时说明不是新添加的)
			if (nSeledIndex < 0)
			{
				mHandler.sendEmptyMessage(MSG_SELECTIMAGEVIEW_MOVETOEND);
			}			
			
			// Refreshes the count/max text after either path.
			m_bottomFinishBtn.setText(String.format("%s\n%d/%d", 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_finish),
					m_listSeledImage.size(), DYImageSelectManager.get().getCurMaxAttachCount()));
		}			
	}	
	
	
	/**
	 * The tapped image's ID is in the selection, so DoSelOneImage deselects it; the grid's check
	 * mark is passed only while the grid is shown, otherwise null and only the strip changes.
	 */
	private void DoClickBottomImageView(View clkView, long lImageID)
	{
		ImageView markView = null;
		if (m_bShowingImageView)
		{
			markView = m_mapChooseMarkView.get(lImageID);
		}
		DoSelOneImage(lImageID, markView);
	}
	
	/**
	 * Publishes m_listSeledImage to DYImageSelectManager before any local state is cleared, then
	 * recycles the strip bitmaps, tears down the grid, returns to the list and calls
	 * DoBackBtnPressed(true).
	 */
	private void DoFinishSel()
	{	
		// 设置资源
		DYImageSelectManager.get().setCurSeledImageList(m_listSeledImage);
		
		for (Long lImageID : m_bottomSeledImageViews.keySet())
		{
			ImageView seledImageView = m_bottomSeledImageViews.get(lImageID);
			if (seledImageView != null)
			{				
				Bitmap bitmap = m_mapSeledImageBitmap.get(seledImageView);
				m_mapSeledImageBitmap.remove(seledImageView);
				seledImageView.setImageBitmap(null);
				if (bitmap != null)
				{
					bitmap.recycle();	
				}		
			}
		}
		m_bottomSeledImageViews.clear();
		m_mapSeledImageBitmap.clear();
		
		StopGetThumbImageThread();
		ClearAllTask();
		clearItemView();
		m_listSeledImage.clear();
		m_mapChooseMarkView.clear();
		m_bShowingImageView = false;
		m_listDirectoryView.setVisibility(View.VISIBLE);
		m_gridView.setVisibility(View.GONE);
		DYSwitchViewManager.get().DoBackBtnPressed(true);
	}
	
	/**
	 * Keeps at most one worker; a call while one is running does nothing.
	 */
	public void StartGetThumbImageThread()
	{
		if (m_hGetThumbImageThread == null)
		{
			m_hGetThumbImageThread = new GetThumbImageThread();
			m_hGetThumbImageThread.start();
		}		
	}
	
	/**
	 * Blocks the caller, polling every 10 ms until the worker is TERMINATED. The worker checks the
	 * interrupt only between queue drains and in its sleep, so the wait can last until its queued
	 * missions are done.
	 */
	public void StopGetThumbImageThread() 
	{
		if (m_hGetThumbImageThread != null)
		{
			m_hGetThumbImageThread.interrupt();
			
			while (Thread.State.TERMINATED != m_hGetThumbImageThread.getState())
			{
				try
				{
					Thread.sleep(10);
				}  
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}				
			}
			m_hGetThumbImageThread = null;
		}			
	}
	
	/**
	 * Returns 0 when queued, -1 for a null mission.
	 */
	public int AddMissionToList(SelectImageMission mission)
	{
		int nRet = -1;
		
		if (mission != null)
		{
			m_lockMissions.lock();		
			m_arrMissions.add(mission);
			m_lockMissions.unlock();	
			
			nRet = 0;
		}
		
		return nRet;
	}
	
	/**
	 * Takes the head of the queue under the lock; null when the queue is empty.
	 */
	private SelectImageMission GetAndRemoveFirstTask()
	{
		SelectImageMission ret = null;
		
		m_lockMissions.lock();		
		if (m_arrMissions.size() > 0)
		{
			ret = m_arrMissions.get(0);
			m_arrMissions.remove(0);
		}		
		m_lockMissions.unlock();	
		
		return ret;
	}
	
	private void ClearAllTask()
	{		 
		m_lockMissions.lock();
		m_arrMissions.clear();
		m_lockMissions.unlock();		
	}
	
	/**
	 * Background loader that turns queued missions into cached thumbnails and hands each one back
	 * to the handler.
	 */
	public class GetThumbImageThread extends Thread 
	{
		@Override
		public void run() 
		{
			try 
			{
				// Drains the queue, then sleeps 10 ms and repeats until interrupted; an interrupt
				// during the sleep throws and is caught below, which ends run.
				while (!Thread.currentThread().isInterrupted()) 
				{					
					SelectImageMission mission = GetAndRemoveFirstTask();

					while (mission != null)
					{
						DYExternalImageDir.DYExternalImage tmpImage = mission.getExternalImage();
						if (tmpImage != null)
						{
							// The decoded thumbnail is cached on the image, so later binds use it
							// without queuing another mission.
							Bitmap testBitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(tmpImage.getImageID());
							tmpImage.setThumbBitmap(testBitmap);
							// Only the handler touches the view; the worker just posts the
							// finished mission.
							mHandler.obtainMessage(MSG_SELECTIMAGEVIEW_SHOWIMAGE, mission).sendToTarget();
						}
						
						mission = GetAndRemoveFirstTask();
						if (Thread.State.TERMINATED == m_hGetThumbImageThread.getState())
						{
							break;
						}
					}
					
			        Thread.sleep(10);
				}				
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}	
	/************************************* 内部逻辑代码 End ***********************************************/
}
