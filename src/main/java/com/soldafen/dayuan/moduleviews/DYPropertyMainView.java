/*
 * Builds the property-services screen: a title bar above a list of five fixed entries, each row
 * showing an icon, a name and a right arrow. createModuleView fills m_listItemData, inflates the
 * layout, sizes the title bar and list area as fractions of the screen height, and precomputes the
 * row pixel sizes that the adapter applies to each new row. The adapter reads both the shared item
 * list and those sizes, so createModuleView must run before the list is drawn. Tapping a row
 * routes its item type through doClickItem to open the matching child module, and the payment
 * entry first requires a logged-in user.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYPropertyMainItem;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DYPropertyMainView extends DYBaseModuleView {
	/**
	 * Taken from the Class object's hashCode and returned by getModuleViewID; it is computed at
	 * class load, not fixed in source.
	 */
	public final static int ID_MODULE_VIEW = DYPropertyMainView.class.hashCode();
	
	private SGRelativeLayout m_propertyRoot = null;

	private final float m_fListItemHeightScale = 0.088f;			//列表项item的高度占屏幕高度百分比
	private final float m_fListItemImageWidthScale = 0.1111f;		//列表项item的icon图片高度占屏幕宽度百分比
	private final float m_fListItemTextLeftMarginScale = 0.1667f;	//列表项item的文字区域左边界位置占屏幕宽度百分比
	private final float m_fListItemTextWidthScale = 0.4817f;		//列表项item的文字区域宽度占屏幕宽度百分比
	private int m_nListItemHeight = 0;								//列表项item的高度
	private int m_nListItemImageWidth = 0;							//列表项item的icon图片高度
	/**
	 * Set in createModuleView to half the height left over after the icon, so the square icon sits
	 * vertically centred in its row.
	 */
	private int m_nListItemImageTopMargin = 0;						//列表项item的icon图片相对父布局上边界位置
	private int m_nListItemTextLeftMargin = 0;						//列表项item的文字区域相对父布局左边界位置
	private int m_nListItemTextWidth = 0;							//列表项item的文字区域宽度
	
	private RelativeLayout m_layoutListParent = null;
	private DYListView m_listItemView = null;
	/**
	 * Filled in item-type order 1 to 5; getView and getCount read it directly, so its order is the
	 * on-screen order.
	 */
	private List<DYPropertyMainItem> m_listItemData = new ArrayList<DYPropertyMainItem>();	//列表项数据
	private PropertyMainListAdapter m_listItemAdapter = null;
	
	private SGBarView m_titleBar = null;

	@Override
	public void createModuleView(Context context) {
		// Each call appends the five entries to m_listItemData, and the list is never cleared, so
		// this relies on createModuleView running once per instance.
		initItemData();
		
		m_propertyRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_moduleview_property_main, null);

		m_titleBar = (SGBarView)m_propertyRoot.findViewById(R.id.property_main_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. a 1920 px screen gives
		// 159.936 + 0.5 = 160.436, so 160.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property));
		
		m_layoutListParent = (RelativeLayout)m_propertyRoot.findViewById(R.id.property_main_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
		// The top margin uses the same 0.0833 factor as the title bar height, so the list starts
		// right below the bar; 0.0833 + 0.8121 leaves about 10.46% of the screen height below the
		// list.
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int) (SGContextFactory.getScreenHeight() * 0.8121f + 0.5f);
		m_layoutListParent.setLayoutParams(layoutParam);

		m_nListItemHeight = (int) (SGContextFactory.getScreenHeight() * m_fListItemHeightScale + 0.5f);
		m_nListItemImageWidth = (int) (SGContextFactory.getScreenWidth() * m_fListItemImageWidthScale + 0.5f);
		m_nListItemTextLeftMargin = (int) (SGContextFactory.getScreenWidth() * m_fListItemTextLeftMarginScale + 0.5f);
		m_nListItemTextWidth = (int) (SGContextFactory.getScreenWidth() * m_fListItemTextWidthScale + 0.5f);
		// Example on a 1080 x 1920 screen: row height 1920 * 0.088 = 168.96 rounds to 169, icon
		// width 1080 * 0.1111 = 119.988 rounds to 120, and top margin (169 - 120) / 2 + 0.5 = 25.
		m_nListItemImageTopMargin = (int) ((m_nListItemHeight - m_nListItemImageWidth) / 2.0f + 0.5f);
		m_listItemView = (DYListView)m_propertyRoot.findViewById(R.id.property_main_view_list);
		// The adapter is built with the main activity rather than the context argument; it only
		// uses it to get a LayoutInflater.
		m_listItemAdapter = new PropertyMainListAdapter(DYMainActivity.m_mainActivity);
		m_listItemView.setAdapter(m_listItemAdapter);
		// The list content is fixed, so fling-triggered refresh is turned off and the header and
		// footer are hidden.
		m_listItemView.setFlingTriggerRefresh(false);
		m_listItemView.ShowHeaderView(false);
		m_listItemView.HideFooterView();
	}

	private void initItemData(){
		// The first constructor argument is the item type that doClickItem switches on; a new
		// entry needs a matching case there or tapping it does nothing.
		m_listItemData.add(new DYPropertyMainItem(1, R.drawable.sc_property_announce, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_announce)));
		m_listItemData.add(new DYPropertyMainItem(2, R.drawable.sc_property_performance, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_performance)));
		m_listItemData.add(new DYPropertyMainItem(3, R.drawable.sc_property_payfee, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_payfee)));
		m_listItemData.add(new DYPropertyMainItem(4, R.drawable.sc_property_qa, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_qa)));
		m_listItemData.add(new DYPropertyMainItem(5, R.drawable.sc_neighbour_group_purchase, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_grouppurchase)));
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_propertyRoot;
	}

	@Override
	public void afterShowModuleView() {
		m_propertyRoot.setShowing(true);
		// Marks the bottom area as valid while this view is on screen; afterHideModuleView does
		// not reset it.
		DYSwitchViewManager.get().setBottomValid(true);
		
		m_titleBar.AfterShow();
	}

	@Override
	public void afterShowAnimation() {

	}

	@Override
	public void afterHideModuleView() {
		// Hide mirrors afterShowModuleView for the showing flag and the title bar.
		m_propertyRoot.setShowing(false);
		
		m_titleBar.AfterHide();
	}

	@Override
	public boolean backBtnPressed() {
		// Returns false with no other action, so this view never takes a back press for itself.
		return false;
	}

	@Override
	public void forceRefresh() {

	}
	
	/**
	 * Types outside 1 to 5 fall through the switch and nothing happens.
	 */
	private void doClickItem(int nItemType){
		switch(nItemType){
		case 1:		//物业公告
			DYSwitchViewManager.get().ShowChildModuleView(DYAnnounceView.ID_MODULE_VIEW, true);
			break;
		case 2:
			DYSwitchViewManager.get().ShowChildModuleView(DYPropertyPerformanceView.ID_MODULE_VIEW, true);
			break;
		case 3:		//物业缴费
			// A current user ID of zero or less counts as not logged in; the user gets a toast,
			// module 1 is recorded as the module to return to, and the login view opens instead of
			// the payment view.
			if(SysConfigInfo.get().GetCurUserID() <= 0){
				ToastUtil.shortShow(R.string.str_login_before_pay);
				/* 记录登录前的模块 */
				DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(1);
				// 显示登录模块视图
				DYSwitchViewManager.get().ShowNewModuleView(DYLoginView.ID_MODULE_VIEW, true);	
				return;
			}
			DYSwitchViewManager.get().ShowChildModuleView(DYPropertyChargeView.ID_MODULE_VIEW, true);
			break;
		case 4:		//小区问答
			DYSwitchViewManager.get().ShowChildModuleView(DYPropertyQAView.ID_MODULE_VIEW, true);
			break;
		case 5:		//物业活动
			DYSwitchViewManager.get().ShowChildModuleView(DYPropertyActivityView.ID_MODULE_VIEW, true);
			break;
		}
	}

	/**
	 * The callback has only a default case and returns true, so every message sent here is
	 * consumed without effect.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int nWhat = msg.what;
			switch(nWhat)
			{
			default:
				break;
			}
			return true;
		}
	});
	
	//标题栏按钮事件监听
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		// All four bar callbacks are empty, so touches on the title bar or its items trigger
		// nothing here.
		@Override
		public void onBarTitleTouched() {}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem barItem) {}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem barItem) {}
		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem barItem) {}
	};

	//ListView数据适配器
	private class PropertyMainListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PropertyMainListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows m_listItemData, which holds five entries after one
			// createModuleView call.
			return m_listItemData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows read m_listItemData by position inside getView, so getItem and getItemId are
			// not relied on here.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PropertyMainListViewHolder holder = null;
			// Sizing, the arrow bitmap and the holder tag are set only when a row is first
			// inflated; a recycled convertView keeps them and just gets its holder back from the
			// tag.
			if (convertView == null) {
				holder = new PropertyMainListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_property_main_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.propertymain_list_item_layout);
				holder.iconImage = (ImageView)convertView.findViewById(R.id.propertymain_list_item_image);
				holder.nameText = (TextView)convertView.findViewById(R.id.propertymain_list_item_name_text);
				holder.rightArrowImg = (ImageView)convertView.findViewById(R.id.propertymain_list_item_right_image);
				holder.itemDivider = (TextView)convertView.findViewById(R.id.propertymain_list_item_divider);
				holder.bottomDivider = (TextView)convertView.findViewById(R.id.propertymain_list_item_bottom_divider);
		
				// The cast assumes the item layout's parent in layout_property_main_list is a
				// LinearLayout, while the icon and name sit in a RelativeLayout.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.itemLayout.getLayoutParams();
				layoutParams.height = m_nListItemHeight;
				holder.itemLayout.setLayoutParams(layoutParams);
				
				RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams)holder.iconImage.getLayoutParams();
				headLayoutParams.topMargin = m_nListItemImageTopMargin;
				headLayoutParams.width = m_nListItemImageWidth;
				headLayoutParams.height = m_nListItemImageWidth;
				holder.iconImage.setLayoutParams(headLayoutParams);
				
				RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
				nameLayoutParams.leftMargin = m_nListItemTextLeftMargin;
				nameLayoutParams.width = m_nListItemTextWidth;
				holder.nameText.setLayoutParams(nameLayoutParams);
				
				holder.rightArrowImg.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
				
				convertView.setTag(holder);
			} else {
				holder = (PropertyMainListViewHolder) convertView.getTag();
			}
			
			// Both branches set visibility because a recycled row may have come from another
			// position; only the first row hides the divider above it.
			if(position == 0){
				holder.itemDivider.setVisibility(View.GONE);
			}else{										
				holder.itemDivider.setVisibility(View.VISIBLE);
			}
			
			// Only the last row shows the bottom divider, e.g. position 4 of five.
			if(position == m_listItemData.size() - 1){
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}else{
				holder.bottomDivider.setVisibility(View.GONE);
			}
			
			final DYPropertyMainItem itemData = m_listItemData.get(position);
			
			holder.iconImage.setImageResource(itemData.getItemIconID());
			holder.nameText.setText(itemData.getItemName());
			// A fresh listener is set on every bind so a recycled row clicks the item now at its
			// position, not the one it first showed.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClickItem(itemData.getItemType());
				}
			});
			return convertView;
		}
	}
	/**
	 * Caches the row's child views in the row's tag so getView skips findViewById on reuse.
	 */
	private final class PropertyMainListViewHolder {
		public RelativeLayout itemLayout;
		public ImageView iconImage;		
		public TextView nameText;
		public ImageView rightArrowImg;
		public TextView itemDivider;		
		public TextView bottomDivider;		
	}
}
