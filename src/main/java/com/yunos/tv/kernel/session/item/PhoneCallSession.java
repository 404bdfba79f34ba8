/*
 * Session item for a phone call that stores a number and a nickname set by callers, and can fill
 * mNickNumberMap from the video-chat contacts provider. execute returns CONTINUE without using its
 * arguments.
 */
package com.yunos.tv.kernel.session.item;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolExtra;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.kernel.session.SessionManager;
import com.yunos.tv.utils.AppLog;

import java.util.HashMap;

public class PhoneCallSession extends AbstractSession {
    private String mPhoneNumber;
    private String mPhoneNick;

    /**
     * Maps nickname to number and is filled by updateContacts; a repeated nickname keeps the last
     * number read, and a null number is stored as an empty string.
     */
    private HashMap<String, String> mNickNumberMap = new HashMap<String, String>();

    public PhoneCallSession(Context context, SessionManager mgr) {
        super(context, mgr);
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNick() {
        return mPhoneNick;
    }

    public void setPhoneNick(String phoneNick) {
        mPhoneNick = phoneNick;
    }

    private String getNumberByNickName(String phoneNick) {
        return null;
    }

    /**
     * Queries the provider's contacts table, retrying with a slash-prefixed path when the first
     * query returns no cursor; it returns false only when both queries give null, and true
     * otherwise, even with zero rows.
     */
    private boolean updateContacts() {
        boolean updated = false;
        ContentResolver cr = mContext.getContentResolver();
        final String sourceUri = "content://com.yunos.tv.videochat.VideoChatProvider";
        Uri uri = Uri.withAppendedPath(Uri.parse(sourceUri),"contacts");
        Cursor c = cr.query(uri, null, null, null, null);
        AppLog.d(TAG, "checkVideoChatContacts: cursor=" + c);
        if (c == null) {
            uri = Uri.withAppendedPath(Uri.parse("content://com.yunos.tv.videochat.VideoChatProvider"), "/contacts");
            c = cr.query(uri, null, null, null, null);
            AppLog.d(TAG, "checkVideoChatContacts: cursor2=" + c);

            if (c == null) {
                return updated;
            }
        }

        int count = c.getCount();
        AppLog.d(TAG, "checkVideoChatState: cursor count=" + count);
        String nickname;

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; the
        // catch stops reading there, keeps the entries already added, and the cursor is still
        // closed below.
        if (count > 0) {
            try {
                while(c.moveToNext()) {
                    nickname = c.getString(c.getColumnIndexOrThrow("nickname"));
                    if (!TextUtils.isEmpty(nickname)) {
                        String number = c.getString(c.getColumnIndexOrThrow("number"));
                        mNickNumberMap.put(nickname, number != null ? number : "");
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        c.close();
        AppLog.d(TAG, "mNickNumberMap: " + mNickNumberMap);
        return true;
    }

    public ReturnCode execute(ProtocolData result, ProtocolExtra params) {
        return ReturnCode.CONTINUE;
    }
}
