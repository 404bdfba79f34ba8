/*
 * Maps a search type number to a new result manager for that kind of result; several numbers share
 * a manager class, such as 1 and 2 or 9 and 10. Any number not listed, such as 0, 4 to 8, 14 or
 * above 21, returns null, so callers have to handle a missing manager. Each call builds a new
 * instance and keeps nothing.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;

import com.yunos.tv.ui.xoneui.common.interfaces.IMainResultManager;
import com.yunos.tv.utils.AppLog;

public class X1ResultManagerFactory {

	private static final String TAG = "X1ResultManagerFactory";

	public IMainResultManager createResultManager(Context context, int searchType, int sessionId) {
		AppLog.d(TAG, "createResultManager. dataType = " + searchType);
		IMainResultManager mainSearchUIManager = null;
		switch (searchType) {
			case 1:
			case 2:
				mainSearchUIManager = new X1CommonResultManager<>(context);
				break;
			case 3:
				mainSearchUIManager = new X1WeatherResultManager(context);
				break;
			case 9:
			case 10:
				mainSearchUIManager = new X1HistoryFavorResultManager<>(context);
				break;
			case 11:
				mainSearchUIManager = new X1VedioSelectionResultManager<>(context);
				break;
			case 12:
				mainSearchUIManager = new X1VedioDefinitionResultManager<>(context);
				break;
			case 13:
				mainSearchUIManager = new X1VedioRatioResultManager<>(context);
				break;

			case 15:
				mainSearchUIManager = new X1FilmNewsResultManager<>(context);
				break;
			case 16:
				mainSearchUIManager = new X1MemoResultManager<>(context);
				break;
			case 17:
				mainSearchUIManager = new X1TakeoutDishResultManager<>(context);
				break;
			case 18:
				mainSearchUIManager = new X1TakeoutOrderResultManager<>(context);
				break;
			case 19:
				mainSearchUIManager = new X1TakeoutPayResultManager(context);
				break;
			case 20:
				mainSearchUIManager = new X1TakeoutPayStatusResultManger(context);
				break;
			case 21:
				mainSearchUIManager = new X1RecommendResultManger(context);
				break;
		}
		return mainSearchUIManager;
	}
}
