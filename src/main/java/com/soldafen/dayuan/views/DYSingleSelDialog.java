/*
 * Shows a single-choice list dialog with a title and optional radio images beside each item.
 * setSingleChoiceItems turns the given strings into SimpleAdapter rows keyed "Title" and, when
 * radios are shown, "Value", which holds the drawable id for the checked or unchecked image. Rows
 * built before onCreate are bound when the dialog is created, and rows set later rebuild the
 * adapter on the existing list view. Tapping an item updates the radio images, dismisses the
 * dialog and reports the position to a DialogInterface.OnClickListener.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldafen.dayuan.R;
import com.cyrovan.generalhandler.SGContextFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DYSingleSelDialog extends Dialog {

	private final float m_fDlgWidthScale = 0.95f;
	
	private String m_strTitle = "Dialog";
	private Context m_context = null;
	private OnClickListener m_clkListener = null;
	
	private SimpleAdapter m_listItemAdapter = null;
	private ListView m_listView =  null;
	/**
	 * Position drawn as checked when the rows were built. The item click handler unchecks this
	 * row.
	 */
	private int m_nCurSelItem = 0;
	/**
	 * Must be set before setSingleChoiceItems, because it decides whether rows get a "Value"
	 * entry. It must also be set before onCreate, because it picks the adapter's column mapping.
	 */
	private boolean m_bShowRadio = true;
	private ArrayList<HashMap<String, Object>> m_listData = null;
	
	public DYSingleSelDialog(Context context) {
		super(context);
		init(context);
	}

	public DYSingleSelDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public DYSingleSelDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		m_context = context;
	}
	
	public void setRadioVisible(boolean bVisible){
		m_bShowRadio = bVisible;
	}
	
	/**
	 * String overload that stores text for the layout's own title view. It is read only in
	 * onCreate.
	 */
	public void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}
	
	/**
	 * A null item list is ignored, leaving the earlier rows, selection and listener in place. A
	 * selection index outside the list leaves every row unchecked.
	 */
	public void setSingleChoiceItems(List<String> arrItems, int nSelItem, DialogInterface.OnClickListener clkListener){
		if(arrItems != null){
			m_nCurSelItem = nSelItem;
			m_clkListener = clkListener;
			
			m_listData = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < arrItems.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Title", arrItems.get(i));
				if(m_bShowRadio){
					if(i == nSelItem){
						map.put("Value", R.drawable.radio_checked);
					}
					else{
						map.put("Value", R.drawable.radio_unchecked);
					}
				}
				m_listData.add(map);
			}
			
			// m_listView stays null until onCreate, so before then the rows are only stored and
			// onCreate binds them.
			if(m_listView != null){
				if(m_bShowRadio){
					// In radio mode "Value" maps to the row's image view. Otherwise only the title
					// is bound.
					m_listItemAdapter = new SimpleAdapter(m_context, m_listData,
							R.layout.singlesellist_layout, new String[] { "Title", "Value" },
							new int[] { R.id.SingleSelListItem_Title, R.id.SingleSelListItem_Img });
				}
				else{
					m_listItemAdapter = new SimpleAdapter(m_context, m_listData,
							R.layout.singlesellist_layout, new String[] { "Title"},
							new int[] { R.id.SingleSelListItem_Title});
				}
			
				m_listView.setAdapter(m_listItemAdapter);
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlesel_dialog);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = (int)(SGContextFactory.getScreenWidth()*m_fDlgWidthScale+0.5f); 
		dialogWindow.setAttributes(lp);
				
		Button backBtn = (Button) findViewById(R.id.sdlg_btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView txtTiltle = (TextView) findViewById(R.id.sdlg_TxtTitle);
		txtTiltle.setText(m_strTitle);
		
		m_listView = (ListView) findViewById(R.id.sdlg_ListView);
		
		// Same mapping choice as in setSingleChoiceItems, applied to whatever rows were stored
		// before creation.
		if(m_bShowRadio){
			m_listItemAdapter = new SimpleAdapter(m_context, m_listData,
					R.layout.singlesellist_layout, new String[] { "Title", "Value" },
					new int[] { R.id.SingleSelListItem_Title, R.id.SingleSelListItem_Img });
		}
		else{
			m_listItemAdapter = new SimpleAdapter(m_context, m_listData,
					R.layout.singlesellist_layout, new String[] { "Title"},
					new int[] { R.id.SingleSelListItem_Title});
		}
	
		m_listView.setAdapter(m_listItemAdapter);
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int nSelItem, long id) {
				if (nSelItem >= 0) {
					if(m_bShowRadio){
						// SimpleAdapter.getItem returns the map held in m_listData, so changing
						// "Value" here changes the row drawn after notifyDataSetChanged.
						HashMap<String, Object> map = (HashMap<String, Object>) m_listItemAdapter.getItem(nSelItem);
						map.put("Value", R.drawable.radio_checked);
						
						// The bounds check keeps getItem from being called with a stored index
						// outside the list.
						if(m_nCurSelItem >= 0 && m_nCurSelItem < m_listItemAdapter.getCount()){
							map = (HashMap<String, Object>) m_listItemAdapter.getItem(m_nCurSelItem);
							map.put("Value", R.drawable.radio_unchecked);
						}
						m_listItemAdapter.notifyDataSetChanged();
					}
					
					// The dialog is dismissed before the listener runs. The listener receives a
					// null dialog argument and the tapped position.
					dismiss();
					
					if(m_clkListener != null){
						m_clkListener.onClick(null, nSelItem);
					}
				}
			}
		});
	}
}
