/*
 * Maps a layout type code to the top margin, in pixels, that leaves room for that layout inside
 * the dialog's full height. Each case reads the full dialog height from the application's
 * resources, then subtracts the title bar height and, for result types, the height of that
 * result's area, so the margin is the space left above the content. Codes with no case,
 * LAYOUT_TYPE_UNCHANGE among them, return -1.
 */
package com.yunos.tv.ui.xoneui.utils;

import com.yunos.tv.cachemanager.utils.MainApplication;
import com.yunos.tv.ui.xoneui.R;

public class ResultViewUtils {
    /**
     * Codes 0 through 9 each have a case in parseMarginTopFromLayoutType. LAYOUT_TYPE_UNCHANGE
     * (100) has no case there and yields -1.
     */
    public static final int LAYOUT_TYPE_NONE = 0;
    public static final int LAYOUT_TYPE_UNCHANGE = 100;
    public static final int LAYOUT_TYPE_NOLY_TITLE = 1;
    public static final int LAYOUT_TYPE_RESULT_MOVIE = 2;
    public static final int LAYOUT_TYPE_RESULT_MUSIC = 3;
    public static final int LAYOUT_TYPE_RESULT_SHOPPING = 4;
    public static final int LAYOUT_TYPE_RESULT_APP = 5;
    public static final int LAYOUT_TYPE_RESULT_WEATHER = 6;
    public static final int LAYOUT_TYPE_RESULT_SEARCH_TWO = 7;
    public static final int LAYOUT_TYPE_RESULT_SEARCH_THREE = 8;
    public static final int LAYOUT_TYPE_RESULT_SEARCH_FOUR = 9;

    /**
     * Looks up every dimension through MainApplication's resources on each call, so the
     * application object must exist first. getDimensionPixelSize rounds each value to whole pixels
     * before the subtraction.
     */
    public static int parseMarginTopFromLayoutType(int layoutTagType) {
        // -1 is returned as is when no case matches the code.
        int marginTop = -1;
        switch(layoutTagType) {
            // No title and no result, so the margin is the whole dialog height.
            case LAYOUT_TYPE_NONE:{
               marginTop = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
               break;
            }
            // Title only: for example, a full height of 600 px and a title bar of 80 px give a
            // margin of 600 - 80 = 520 px.
            case LAYOUT_TYPE_NOLY_TITLE:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                marginTop = all - titleHeight;
                break;
            }
            // Title plus movie result: with a full height of 600, a title of 80 and a movie area
            // of 300, the margin is 600 - 80 - 300 = 220. The result goes negative if the two
            // parts are taller than the whole.
            case LAYOUT_TYPE_RESULT_MOVIE:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_movie_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            case LAYOUT_TYPE_RESULT_MUSIC:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_music_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            // Shopping reads the movie result height, so its margin equals the movie margin.
            case LAYOUT_TYPE_RESULT_SHOPPING:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_movie_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            // App results also subtract the movie result height, which gives the same margin as
            // movie and shopping.
            case LAYOUT_TYPE_RESULT_APP:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_movie_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            // Weather subtracts its own result height dimension.
            case LAYOUT_TYPE_RESULT_WEATHER:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_weather_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            // Each search variant (two, three and four) subtracts its own height dimension. Only
            // the selected dimension differs between them.
            case LAYOUT_TYPE_RESULT_SEARCH_TWO:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_search_two_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            case LAYOUT_TYPE_RESULT_SEARCH_THREE:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_search_three_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            case LAYOUT_TYPE_RESULT_SEARCH_FOUR:{
                int all = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_all_height);
                int titleHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_title_bar_height);
                int movieHeight = MainApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.main_dialog_layout_result_search_four_height);
                marginTop = all - titleHeight - movieHeight;
                break;
            }
            // Unmatched codes, 100 among them, leave marginTop at -1.
            default:{
                break;
            }
        }
        return marginTop;
    }


}
