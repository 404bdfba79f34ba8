/*
 * Drives a paged list of voice search results on the main thread. createResultView asks the
 * subclass to build the view, splits the items into pages, shows the first page and schedules a
 * tips refresh 7 seconds later. onPretreatedResult turns voice commands into actions: pick an item
 * by number, open the selected item, or move between pages. When no command applies, it matches
 * the spoken text against titles on the current page. Opening an item records a custom hit and
 * closes the dialog. The paging fields mCurrentPage, mPageSize and mPageTotalCount are shared by
 * the page counting, the sublist and the index arithmetic.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yunos.tv.cachemanager.manager.AppManager;
import com.yunos.tv.cachemanager.manager.SceneTipsManager;
import com.yunos.tv.cachemanager.model.SceneInfo;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.CommUtils;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.FullSearchData;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.model.fullsearch.SearchAppItem;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.interfaces.IListSelectListener;
import com.yunos.tv.ui.xoneui.common.interfaces.OnDialogListener;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1ResultView;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.StrUtils;
import com.yunos.tv.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class X1ResultManager<T extends BaseResultItem> extends
		BaseMainResultManager implements IListSelectListener,
		WeakHandler.WeakHandlerCallback {
	public static final String TAG = "X1ResultManager";

	/**
	 * Message id whose handling refreshes the tips text on the result view.
	 */
	public static final int MSG_TIPS = 0x0000;
	/**
	 * In getFullSearchSceneId, a single list whose total is above this count gets scene 14 instead
	 * of 13.
	 */
	private static final int FULL_SEARCH_LIST_VISIBLE_COUNT = 7;
	private static final int LIST_ITEM_CENTER_INDEX = 3;

	/**
	 * Set to null in destroyManager, so sendMsg checks it and does nothing after destroy.
	 */
	private Handler mWeakHandler;
	protected FullSearchData mFullSearchData;
	// 结果视图
	private X1ResultView mResultView;
	protected ResultItemsList mResultItemsList;
	// 一行显示的列数
	protected int mOnelineSize = 6;
	// 每页行数
	protected int mlineCount = 1;
	/**
	 * Zero-based page index, reset to 0 in createResultView; absolute item index = mCurrentPage *
	 * mPageSize + position in page.
	 */
	protected int mCurrentPage;
	/**
	 * Computed in createResultView as columns times rows; the defaults give 6 * 1 = 6.
	 */
	protected int mPageSize;
	// 总页数
	protected int mPageTotalCount = 1;
	/**
	 * Chooses which set of keys onResultProcessEndWithSec records for an opened item.
	 */
	protected boolean mIsRecommend;
	protected String mSearchId;
	/**
	 * Kept so hits can record its written text; mSessionId is used to look up tips.
	 */
	private ProtocolData mProtocolData;
	private int mSessionId;

	public X1ResultManager(Context context) {
		super(context);
		// Bound to the main looper, so onHandleMessage and the view update it makes run on the UI
		// thread.
		mWeakHandler = new WeakHandler(Looper.getMainLooper(), this);
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MSG_TIPS:
				if (mResultView != null) {
					mResultView.updateTips(getTips());
				}
				break;

			default:
				break;
		}
	}

	/**
	 * With isClearQueue, pending messages with the same what are removed first, so only the newest
	 * is waiting; a delay of zero or less sends at once.
	 */
	protected void sendMsg(int what, int arg1, int arg2, Object obj, long delayMillis, boolean isClearQueue) {
		Handler handler = mWeakHandler;
		if (handler != null) {
			if (isClearQueue) {
				handler.removeMessages(what);
			}
			Message msg = Message.obtain(handler, what, arg1, arg2, obj);
			if (delayMillis <= 0) {
				handler.sendMessage(msg);
			} else {
				handler.sendMessageDelayed(msg, delayMillis);
			}
		}
	}

	@Override
	public View createResultView(int sessionId, ProtocolData protocolData, CacheConsants.UIStyle defaultUIStyle) {
		AppLog.d(TAG, "processFullSearchResult. protocolData = " + protocolData);
		// Stored even when null, which makes later hits skip the protocol properties.
		mProtocolData = protocolData;
		if (protocolData != null) {
			mCurrentPage = 0;
			mSessionId = sessionId;
			// createView must also leave mResultItemsList set, because its count is read a few
			// lines below.
			mResultView = createView(sessionId, protocolData);
			if (mResultView == null) {
				AppLog.e(TAG, "createView mResultView is null, sessionId = " + sessionId);
				return null;
			}
			// Any earlier pending tips message is removed, so only this one fires 7000 ms from
			// now.
			sendMsg(MSG_TIPS, 0, 0, null, 7000, true);
			mResultView.setResultManager(this);
			// Example: 14 items with page size 6 gives 14 / 6 = 2 pages, and the remainder of 2
			// adds a third.
			mPageSize = mOnelineSize * mlineCount;
			if (mResultItemsList.getCount() > mOnelineSize) {
				mPageTotalCount = mResultItemsList.getCount() / mPageSize;
				if (mResultItemsList.getCount() % mPageSize > 0) {
					mPageTotalCount++;
				}
			} else {
				mPageTotalCount = 1;
			}
			updateCurPageData(false);
			return mResultView;
		}
		return null;
	}

	@Override
	public View getResultView() {
		return mResultView;
	}

	@Override
	public int getViewType() {
		// The result is cached in mViewType; if the data is missing or the first list is empty,
		// the previous value is returned.
		if(mFullSearchData == null) {
			return mViewType;
		}
		ArrayList<ResultItemsList> allList = mFullSearchData.getSearchData();
		if (allList == null || allList.size() <= 0) {
			return mViewType;
		}
		int totalSize = allList.size();
		ResultItemsList itemsList = allList.get(0);
		if (itemsList == null || itemsList.items == null || itemsList.items.size() <= 0) {
			AppLog.d(TAG, "processFullSearchResult itemsList = null.");
			return mViewType;
		}
		// With a single list, the type string picks 2 to 5 and an unknown type keeps the old
		// value; 2, 3 or 4 lists map to 7, 8 or 9; any other count keeps the old value.
		switch (totalSize) {
			case 1:
				String itemType = itemsList.type;
				if (itemType.equals("video")) {
					mViewType = 2;
				} else if (itemType.equals("music")) {
					mViewType = 3;
				} else if (itemType.equals("item") || itemType.equals("taobao")) {
					mViewType = 4;
				} else if (itemType.equals("app")) {
					mViewType = 5;
				}
				break;
			case 2:
				mViewType = 7;
				break;
			case 3:
				mViewType = 8;
				break;
			case 4:
				mViewType = 9;
				break;
		}
		return mViewType;
	}

	@Override
	public ResultPropertyInfo getResultPropertyInfo() {
		ResultPropertyInfo resultPropertyInfo = new ResultPropertyInfo();
		resultPropertyInfo.setPropertyType(ResultPropertyInfo.ResultPropertyType.ONLY_TIPS);
		resultPropertyInfo.setTipsSceneId(getFullSearchSceneId(mFullSearchData));
		return resultPropertyInfo;
	}

	@Override
	public ReturnCode onPretreatedResult(int seesionId, ProtocolData data, String commandDomain,
			String command, JSONObject commandParams, String question) {
		AppLog.d(TAG, "onPretreatedResult commandDomain = " + commandDomain
				+ " ;command = " + command + ";question = " + question);
		ReturnCode returnCode = ReturnCode.CONTINUE;
		if(!TextUtils.isEmpty(commandDomain)) {
			if ("Select".equals(commandDomain)) {
				String quantifier = CommUtils.getIdstJSONString(commandParams, "quantifier");
				// An empty quantifier is accepted as well as "ge".
				if ((!TextUtils.isEmpty(quantifier) && "ge".equals(quantifier)) || TextUtils.isEmpty(quantifier)) {
					String index = CommUtils.getIdstJSONString(commandParams, "index");
					try {
						// Spoken numbers count from 1, so "3" becomes page position 2; a
						// non-numeric index is caught, leaving CONTINUE so text matching runs.
						int value = Integer.parseInt(index);
						int positon = value - 1;
						returnCode = openSelectListIndex(data, positon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if ("Multimedia".equals(commandDomain)) {
				if (!TextUtils.isEmpty(command) && command.contains("Play")) {
					returnCode = openCurrentSelectListIndex();
				}
			} else if ("Open".equals(commandDomain)) {
				returnCode = openCurrentSelectListIndex();
			} else if (("Next".equalsIgnoreCase(commandDomain) && "/Item".equalsIgnoreCase(command))
					|| "SwitchGroup".equalsIgnoreCase(commandDomain)) {
				// Tips are taken before the page changes, so they reflect the page being left.
				mResultView.updateTips(getTips());
				returnCode = selectListNextPart(data);
			} else if ("Previous".equalsIgnoreCase(commandDomain) && "/Item".equalsIgnoreCase(command)) {
				mResultView.updateTips(getTips());
				returnCode = selectListPreviouPart(data);
			} else if ("Retract".equalsIgnoreCase(commandDomain)) {
				// Retract ends handling here and also skips text matching.
				returnCode = ReturnCode.STOP;
			}
		}
		// Also reached when a command was recognised but failed, for example an item whose open
		// call threw.
		if (returnCode == ReturnCode.CONTINUE) {
			String keyword = null;
			ProtocolExtra extra = (ProtocolExtra) data.getExtraData();
			if (extra != null) {
				keyword = extra.getKeyword();
			}
			returnCode = matchSearchText(data, question, keyword);
		}
		return returnCode;
	}

	@Override
	public void destroyManager() {
		if (mResultView != null) {
			mResultView.destroyAllView();
			mResultView = null;
		}
		if (mWeakHandler != null) {
			mWeakHandler.removeCallbacksAndMessages(null);
			mWeakHandler = null;
		}
		mProtocolData = null;
		mFullSearchData = null;
		mResultItemsList = null;
	}

	@Override
	public void onListSelect(int positions) {
	}

	/**
	 * Every page but the last is full. Example: 14 items, size 6, page 2 gives 14 - 2 * 6 = 2. A
	 * list no longer than one row is counted whole.
	 */
	protected int getCurPageItemCount() {
		int count = 0;
		if (mResultItemsList.getCount() > mOnelineSize) {
			if (mCurrentPage < mPageTotalCount - 1) {
				count = mPageSize;
			} else {
				count = mResultItemsList.getCount() - mCurrentPage * mPageSize;
			}
		} else {
			count = mResultItemsList.getCount();
		}
		return count;
	}

	/**
	 * positon is zero-based within the current page. Past the page's count, the user gets a
	 * formatted message with the one-based number and the item count, and PAUSE is returned.
	 */
	protected ReturnCode openSelectListIndex(ProtocolData data, int positon) {
		AppLog.d(TAG, "openSelectListIndex positon = " + positon);
		if (mResultItemsList != null) {
			if (getCurPageItemCount() > positon) {
				try {
					int index = mCurrentPage * mPageSize + positon;
					T item = (T) mResultItemsList.getItem(index);
					//x1交互成功埋点
					onResultProcessEndWithSec(index);
					AppUtils.openURI(mContext, item.uri, false);
					return ReturnCode.STOP;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String str = String.format(ResUtils.getString(R.string.full_search_tip_item_index_error),
						positon + 1, getCurPageItemCount());
				return feedbackToUI(data, str, -1, str,
						-1, false);
			}
		}
		return ReturnCode.CONTINUE;
	}

	/**
	 * Only titles on the current page are compared. An exact case-insensitive match on question or
	 * keyword wins at once. A single substring match is taken, but a second one clears the choice,
	 * and later partial matches are ignored. Example: titles "A1" and "A2" with question "A" open
	 * nothing.
	 */
	private ReturnCode matchSearchText(ProtocolData data, String question,
			String keyword) {
		if (mResultItemsList != null) {
			int firstVisiblePosition = mCurrentPage * mPageSize;
			int lastVisiblePosition = firstVisiblePosition + getCurPageItemCount() - 1;
			T item = null;
			T selectItem = null;
			int selectPostion = -1;
			boolean noMatch = false;
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				if(i >= 0 && i < mResultItemsList.getCount()) {
					item = (T) mResultItemsList.getItem(i);
					String itemTitle = null;
					if (item != null) {
						itemTitle = item.title;
					}
					if(itemTitle != null) {
						if(StrUtils.equalsIgnoreCase(itemTitle, question)
								|| StrUtils.equalsIgnoreCase(itemTitle, keyword)) {
							// 完全匹配检索项跳转
							if(!AppLog.isOnline()) {
								AppLog.d(TAG, "full match = " + item.toString());
							}
							selectItem = item;
							selectPostion = i;
							break;
						} else if(!noMatch
								&& ((question != null && itemTitle.contains(question))
								|| (keyword != null && itemTitle.contains(keyword)))) {
							if(selectItem == null) {
								selectItem = item;
								selectPostion = i;
							} else {
								// 模糊匹配到多个检索项时不跳转
								noMatch = true;
								selectItem = null;
								selectPostion = -1;
							}
						}
					}
				}
			}
			if(selectItem != null && selectPostion >= 0 && selectPostion < mResultItemsList.getCount()) {
				try {
					// An item without a uri falls through to CONTINUE.
					if (!TextUtils.isEmpty(selectItem.uri)) {
						//x1交互成功埋点
						onResultProcessEndWithSec(selectPostion);
						AppUtils.openURI(mContext, selectItem.uri, false);
						return ReturnCode.STOP;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ReturnCode.CONTINUE;
	}

	/**
	 * The view's selection is page-relative, so it is shifted by the start of the current page.
	 */
	private ReturnCode openCurrentSelectListIndex() {
		int position = mResultView.getSelectPosition();
		int index = mCurrentPage * mPageSize + position;
		AppLog.d(TAG, "openCurrentSelectListIndex position = " + position
				+ ";index = " + index);
		if (mResultItemsList.getCount() > index) {
			T item = (T) mResultItemsList.getItem(index);
			try {
				//x1交互成功埋点
				onResultProcessEndWithSec(index);
				AppUtils.openURI(mContext, item.uri, false);
				return ReturnCode.STOP;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ReturnCode.CONTINUE;
	}

	protected void updateCurPageData(boolean startAnim) {
		int firstVisiblePosition = mCurrentPage * mPageSize;
		int lastVisiblePosition = firstVisiblePosition + getCurPageItemCount() - 1;
		// subList's end is exclusive, hence the +1. Example: page 1 with size 6 and 14 items uses
		// subList(6, 12).
		List<T> pageList = mResultItemsList.items.subList(firstVisiblePosition, lastVisiblePosition + 1);
		mResultView.updateView(pageList, startAnim, mResultItemsList.packageName);
	}

	/**
	 * At the last page nothing moves, and the feedback leaves the far mic closed; a successful
	 * move keeps it open.
	 */
	protected ReturnCode selectListNextPart(ProtocolData data) {
		ReturnCode returnCode = null;
		if (mCurrentPage < mPageTotalCount - 1) {
			mCurrentPage++;
			updateCurPageData(true);
			returnCode = feedbackToUI(data, null,
					R.string.next_page_success, null, R.string.x1_switch_page_sucess, true);
		} else {
			returnCode = feedbackToUI(data, null,
					R.string.last_page, null, R.string.last_page, false);
		}
		return returnCode;
	}

	protected ReturnCode selectListPreviouPart(ProtocolData data) {
		ReturnCode returnCode = null;
		if (mCurrentPage > 0) {
			mCurrentPage--;
			updateCurPageData(true);
			returnCode = feedbackToUI(data, null,
					R.string.previous_page_success, null, R.string.x1_switch_page_sucess, true);
		} else {
			returnCode = feedbackToUI(data, null,
					R.string.first_page, null, R.string.first_page, false);
		}
		return returnCode;
	}

	/**
	 * A resource id is used only when the matching text is empty and the id is 0 or more, so -1
	 * means none. The written text is also set as the data, and PAUSE is returned.
	 */
	protected ReturnCode feedbackToUI(ProtocolData data,
			String written, int writtenResId, String spoken, int spokenResId, boolean openFarMic) {
		data.setSpokenText(TextUtils.isEmpty(spoken) && spokenResId >= 0
				? mContext.getString(spokenResId) : spoken);
		if (TextUtils.isEmpty(written) && writtenResId >= 0) {
			written = mContext.getString(writtenResId);
		}
		data.setWrittenText(written);
		data.setData(written);
		data.setOpenFarMic(openFarMic);
		data.setType(4);
		return ReturnCode.PAUSE;
	}

	/**
	 * Returns -1 without data. One list gives 14 if its total is above 7, otherwise 13; any other
	 * number of lists gives 15.
	 */
	private int getFullSearchSceneId(FullSearchData mFullSearchData) {
		int sceneId = -1;
		if (mFullSearchData != null) {
			List<ResultItemsList> searchDataList = mFullSearchData.getSearchData();
			if (searchDataList.size() == 1) {
				ResultItemsList searchData = searchDataList.get(0);
				if (searchData != null) {
					if (searchData.total > FULL_SEARCH_LIST_VISIBLE_COUNT) {
						sceneId = 14;
					} else {
						sceneId = 13;
					}
				}
			} else {
				sceneId = 15;
			}
		}
		return sceneId;
	}

	/**
	 * x1结果页ut相关
	 * @param itemIndex x1该处itemIndex从0起始
	 */
	public void onResultProcessEndWithSec(int itemIndex) {
		onResultProcessEndWithSec(itemIndex, false);
	}

	/**
	 * x1结果页ut相关 <br>
	 * 点击调用时isClick=true，itemIndex为当前页内的位置，需要加上mCurrentPage*mPageSize
	 *
	 * @param itemIndex
	 * @param isClick
	 */
	public void onResultProcessEndWithSec(int itemIndex, boolean isClick) {
		if (isClick) {
			// Clicks report a page position. Example: page 2, size 6, position 1 becomes 13.
			itemIndex += mCurrentPage * mPageSize;
		}
		AppLog.d(TAG, "onFullSearchProcessEnd itemIndex:" + itemIndex);
		if (mResultItemsList != null) {
			T item = (T) mResultItemsList.getItem(itemIndex);
			AppLog.d(TAG, "onFullSearchProcessEnd, item:" + item);
			HashMap<String, String> customProperties = new HashMap<String, String>();
			// The protocol, search id and device keys are added only when protocol data was kept.
			if (mProtocolData != null) {
				String protocal = mProtocolData.getWrittenText();
				if (protocal == null) {
					protocal = "";
				}
				customProperties.put("protocal", protocal);
				customProperties.put("from_apk_name", "");
				customProperties.put("search_id", mSearchId == null ? "" : mSearchId);
				customProperties.put("is_sec", String.valueOf(isClick));
				if (isClick) {
					customProperties.put("call_device", "tvassist");
				} else {
					customProperties.put("call_device", "x1box");
				}
			}
			if (item != null) {
				if(!AppLog.isOnline()){
					AppLog.d(TAG, "item info = " + item.toString());
				}
				if (mIsRecommend) {
					// Positions are recorded from 1, for example "P3" for index 2.
					customProperties.put("controlname", "P" + String.valueOf(itemIndex + 1));
					String title = item.title == null ? "" : item.title;
					customProperties.put("app_name", title);
					if(item instanceof SearchAppItem){
						String pkgName = ((SearchAppItem)item).packageName;
						customProperties.put("apk_name", pkgName == null ? "" : pkgName);
					}
				} else {
					String title = item.title == null ? "" : item.title;
					customProperties.put("name", title);
					customProperties.put("p", String.valueOf(itemIndex + 1));
					customProperties.put("id", item.itemId == null ? "" : item.itemId);
				}
			} else {
				// When getItem gives no item, the hit is recorded as the "more" control with
				// morePkName.
				customProperties.put("after_apk_name", mResultItemsList.morePkName == null ? "" : mResultItemsList.morePkName);
				customProperties.put("controlname", "more");
			}
			CoreManager.getCoreManager().getAdapterManager()
					.customHit(mContext, mClickPageName, mPageName, customProperties);
		}
		// The dialog is asked to close even when there is no list to record.
		OnDialogListener listener = getOnDialogListener();
		if (listener != null) {
			listener.onDialogStateUpdate(OnDialogListener.DialogState.DIALOG_CLOSE);
		}
	}

	/**
	 * Scene 14 is used while pages remain after the current one, otherwise 13; the text comes from
	 * manager 1 for this session with the NORMAL style.
	 */
	protected String getTips() {
		int sceneId = 13;
		if (mCurrentPage < mPageTotalCount - 1) {
			sceneId = 14;
		}
		SceneTipsManager sceneTipsManager = (SceneTipsManager) AppManager
				.getManager(mContext, 1);
		SceneInfo sceneInfo = sceneTipsManager.getSceneInfo(sceneId, mSessionId, CacheConsants.UIStyle.NORMAL);
		String singleTip = sceneInfo.getString(mSessionId, CacheConsants.UIStyle.NORMAL);
		return singleTip;
	}

	/**
	 * Must return the view and set mResultItemsList, and mFullSearchData if view types or tips
	 * scene ids should come from the data; returning null makes createResultView return null.
	 */
	protected abstract X1ResultView createView(int sessionId, ProtocolData protocolData);

}
