/*
 * Groups four enums for a foreground app's context: page, pay and scene types, each parsed from
 * the decimal string a client sends, plus the panel's sound pages. Each parser walks values() and
 * compares every code's text form with the input. So "3" matches code 3, while " 3", "03" or null
 * match nothing. Unmatched input gives PAGE_TYPE_DEFAULT for page types but null for pay and scene
 * types, so callers of those two must check for null.
 */
package com.yunos.tv.cachemanager.utils;

/**
 * The context types a foreground app reports (Bundle "sceneType" / "pageType" / "payType", or the
 * pageType of AppContextData), each sent as its decimal code, and the sound page shown by the panel.
 */
public class AppContextType {

    public enum PageType {
        PAGE_TYPE_DEFAULT(0),
        PAGE_TYPE_MOVIE_DETAIL_PLAY(1),
        PAGE_TYPE_MOVIE_FULL_PLAY(2),
        PAGE_TYPE_SERIES_DETAIL_PLAY(3),
        PAGE_TYPE_SERIES_FULL_PLAY(4),
        PAGE_TYPE_VERIETY_SHOW_DETAIL_PLAY(5),
        PAGE_TYPE_VERIETY_SHOW_FULL_PLAY(6);

        /**
         * Codes equal each constant's declaration order, 0 upward, but the parsers go by code, not
         * ordinal.
         */
        public final int code;

        PageType(int code) {
            this.code = code;
        }

        /** Unknown or unparsable codes give PAGE_TYPE_DEFAULT, never null. */
        public static PageType valueOfPageType(String value) {
            for (PageType type : values()) {
                if (String.valueOf(type.code).equals(value)) {
                    return type;
                }
            }
            return PAGE_TYPE_DEFAULT;
        }
    }

    public enum PayType {
        WATCH_BY_FREE(0),
        WATCH_BY_VIP(1),
        BUY_VIP(2),
        BUY_SINGLE(3),
        BUY_VIP_SINGLE(4),
        BUY_TICKET_SINGLE(5),
        BUY_VIP_TICKET_SINGLE(6);

        public final int code;

        PayType(int code) {
            this.code = code;
        }

        /** Null for an unknown code. */
        public static PayType valueOfPayType(String value) {
            for (PayType type : values()) {
                if (String.valueOf(type.code).equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum SceneType {
        ENTER_DETAIL(0),
        EXIT_DETAIL(1),
        POPUP_BUY_DIALOG_PAUSE(2),
        POPUP_BUY_DIALOG_TAIL(3);

        public final int code;

        SceneType(int code) {
            this.code = code;
        }

        /** Null for an unknown code. */
        public static SceneType valueOfSceneType(String value) {
            for (SceneType type : values()) {
                if (String.valueOf(type.code).equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Unlike the other three, it carries no code and has no parser.
     */
    public enum SoundPageType {
        SOUND_PAGE_TYPE_NONE,
        SOUND_PAGE_TYPE_RESULT_COMMAND,
        SOUND_PAGE_TYPE_RESULT_YINGSHI,
        SOUND_PAGE_TYPE_RESULT_WEATHER,
        SOUND_PAGE_TYPE_RESULT_HISTORY,
        SOUND_PAGE_TYPE_RESULT_FAVOR,
        SOUND_PAGE_TYPE_RESULT_SELECTION,
        SOUND_PAGE_TYPE_RESULT_DEFINITION,
        SOUND_PAGE_TYPE_RESULT_RATIO,
        SOUND_PAGE_TYPE_RESULT_FILM_NEWS,
        SOUND_PAGE_TYPE_RESULT_MEMO,
        SOUND_PAGE_TYPE_RESULT_TAKEOUT_DISH,
        SOUND_PAGE_TYPE_RESULT_TAKEOUT_ORDER,
        SOUND_PAGE_TYPE_RESULT_TAKEOUT_PAY,
        SOUND_PAGE_TYPE_RESULT_TAKEOUT_PAY_RESULT
    }
}
