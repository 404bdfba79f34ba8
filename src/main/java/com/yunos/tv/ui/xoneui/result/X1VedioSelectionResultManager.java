/*
 * Drives the video selection result, shown three rows per page. createView sizes the pages from
 * the item count and layoutType, moves mCurrentPage to the page holding the list's curIndex item,
 * records a page hit, and returns an X1ThreeLineSelectionView. openSelectListIndex maps a position
 * on the current page to an item in the whole list and forwards its itemId to the ASR callback of
 * the foreground package. That mapping relies on the inherited paging fields that createView sets.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.resultview.X1ResultView;
import com.yunos.tv.ui.xoneui.resultview.X1ThreeLineSelectionView;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;

import java.util.List;

/**
 * 精选结构, 每页三行
 *
 */
public class X1VedioSelectionResultManager<T extends BaseResultItem> extends X1ResultManager<T> {

    public static final String TAG = "X1VedioSelectionResultManager";
    
    public X1VedioSelectionResultManager(Context context) {
        super(context);
    }

    /**
     * 构建ThreeLineSelectionView。
     */
    @Override
    protected X1ResultView createView(int sessionId, ProtocolData data) {
        X1ThreeLineSelectionView threeLineSelectionView = null;
        int dataType = data.getType();
        AppLog.d(TAG, "createView,dataType = " + dataType);
        Object object = data.getData();
        if (null == object) {
            AppLog.e(TAG, "object == null");
        } else if (!(object instanceof ResultItemsList)) {
            AppLog.e(TAG, "object is not ResultItemsList");
        } else {
            mDomain = data.getDomain();
            mResultItemsList = (ResultItemsList)data.getData();
            
            if ((null == mResultItemsList) || (null == mResultItemsList.items) || (mResultItemsList.items.size() == 0)) {
                AppLog.d(TAG, "processFullSearchResult itemsList = null.");
            } else {
            	AppLog.d(TAG, "Selection ,mResultItemsList.items.size = " + mResultItemsList.items.size());
            	
            	// 显示行数
            	mlineCount = 3;

            	//根据layoutType 确定每行个数
            	if(mResultItemsList.layoutType == Layout_Type_Title
            			|| mResultItemsList.layoutType == Layout_Type_No_Title_Shows
            			){
            		// Layouts 1 and 3 get three items per row; layout 2 keeps whatever
            		// mOnelineSize already holds.
            		mOnelineSize = 3;
            	}
            	mPageSize = mlineCount*mOnelineSize;
            	//count > mOnelineSize算pageCount
            	if(mResultItemsList.getCount() > mOnelineSize){
            		mPageTotalCount = mResultItemsList.getCount() / mPageSize;
                	if(mResultItemsList.getCount() % mPageSize != 0){
                		++mPageTotalCount;
                	}
            	}else{
            		mPageTotalCount = 1;
            	}

            	// 根据curIndex切换当前页
            	changeCurrentPage();
            	
            	handleUT(data);
            	
                threeLineSelectionView = new X1ThreeLineSelectionView(mContext, mResultItemsList.layoutType);
                AppLog.d(TAG, "createView,end. ");
            }
        }	
        
        return threeLineSelectionView;
    }
    
    /**
     * index is zero-based within the current page. An index at or past the page's item count gets
     * a tip built from index + 1 and that count. Otherwise the index becomes absolute: page 1 with
     * a page size of 9 and index 2 gives 11.
     */
    @Override
    protected ReturnCode openSelectListIndex(ProtocolData data, int index) {
    	if(null == mResultItemsList){
    		return ReturnCode.CONTINUE;
    	}
    	
        if(getCurPageItemCount() <= index){
            String tts = String.format(ResUtils.getString(R.string.full_search_tip_item_index_error), (index+1), getCurPageItemCount());
            return feedbackToUI(data, tts, -1, tts, -1, false);
        }
    	
		try{
			index = mCurrentPage*mPageSize+index;
			T prorocol = (T) mResultItemsList.getItem(index);
		
			onResultProcessEndWithSec(index);
        
        CoreManager coreManager = CoreManager.getCoreManager();
		String topPkgName = AppUtils.getTopPackageName(mContext);
		IAliTVASRCallback callback = coreManager.getASRListenner(topPkgName);
		// The callback receives the item's itemId under the key index, not the numeric position.
		// With no callback for the top package, nothing is sent but STOP is still returned.
		if(null != callback){
			Bundle bundle = new Bundle();
			bundle.putString("type", "general");
			bundle.putString("index", prorocol.itemId);
			callback.handleASRCommand(bundle);
		}
		
		return ReturnCode.STOP;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ReturnCode.CONTINUE;
    }
    
    
    /**
     * 查找curIndex所在的页, 更改选中的页
     */
    private void changeCurrentPage(){
    	// Starting at mCurrentPage, scans each page's slice for an item whose itemId equals
    	// curIndex and stays on the page where one matches. If the last page has no match,
    	// mCurrentPage goes back to 0. An empty curIndex leaves the page as it is. For example,
    	// with 9 items per page and the match at item 11, page 0 misses and page 1 is kept.
    	String currentId = mResultItemsList.curIndex;
    	
		if(!TextUtils.isEmpty(currentId)){
			while(mCurrentPage <= (mPageTotalCount-1)){
				List<T> curItems = (List<T>)mResultItemsList.items.subList(mCurrentPage*mPageSize, mCurrentPage*mPageSize+getCurPageItemCount()-1+1);
				for(int i=0; i<curItems.size(); ++i){
					T itemData = curItems.get(i);
					if(TextUtils.equals(itemData.itemId, currentId)){
						return;
					}
				}
				
				// 循环到最后回到第一页
				if(mCurrentPage == (mPageTotalCount-1)){
					mCurrentPage = 0;
					return;
				}
				
				++mCurrentPage;
			}
		}
    }
        
    /**
     * 有标题布局放到layoutType == Layout_Type_Title 
     * 无标题布局放到layoutType == Layout_Type_No_Title_Serial 或 Layout_Type_No_Title_Shows
     */
    public static final int Layout_Type_Title = 1;
    /**
     * Layout 2 is the only one for which createView leaves mOnelineSize unchanged.
     */
    public static final int Layout_Type_No_Title_Serial = 2;
    public static final int Layout_Type_No_Title_Shows = 3;
	
    /**
     * Reports under voice_video_selection and also sets mClickPageName. show_id comes from the
     * session's client business data and stays empty without it.
     */
    private void handleUT(ProtocolData protocolData) {
    	
    	if(null == protocolData){
    		return;
    	}
    	
        String clientBusinessData = CoreManager.getIController().getSessionManager().getClientBusinessData();
        
        String showId = "";
        
        if(!TextUtils.isEmpty(clientBusinessData)){
        	showId = X1Utils.getVideoIdFromClientBusinessData(clientBusinessData);
        }
        
    	mProperties.clear();

		mPageName = "voice_video_selection";
		mClickPageName = "click_voice_video_selection";
		
		ProtocolUIData protocolUIData = protocolData.getUiData();
		
		mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
        mProperties.put("show_id", showId);
        mProperties.put("call_device", "x1box");
		
        customPageHit();
    }
}
