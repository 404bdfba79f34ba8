package com.yunos.tv.remoteassistant.daemon.connector;

/**
 * Packaged copy loaded when the framework class is absent: one coded line from the daemon. A
 * response to a command reads "<code> <command number> <message>"; an unsolicited event (code 600
 * and up) reads "<code> <message>" and carries no number (-1).
 */
public class NativeDaemonEvent {
    private final int mCmdNumber;
    private final int mCode;
    private final String mMessage;
    private final String mRawEvent;

    private NativeDaemonEvent(int cmdNumber, int code, String message, String rawEvent) {
        mCmdNumber = cmdNumber;
        mCode = code;
        mMessage = message;
        mRawEvent = rawEvent;
    }

    /**
     * Throws IllegalArgumentException for a line that does not start with a numeric code (and,
     * for a response, a command number).
     */
    public static NativeDaemonEvent parse(String rawEvent) {
        String[] parts = rawEvent.split(" ", 3);
        try {
            int code = Integer.parseInt(parts[0]);
            if (code >= 600) {
                String message = rawEvent.length() > parts[0].length() ? rawEvent.substring(parts[0].length() + 1) : "";
                return new NativeDaemonEvent(-1, code, message, rawEvent);
            }
            return new NativeDaemonEvent(Integer.parseInt(parts[1]), code, parts.length > 2 ? parts[2] : "", rawEvent);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad daemon event: " + rawEvent);
        }
    }

    public int getCmdNumber() {
        return mCmdNumber;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getRawEvent() {
        return mRawEvent;
    }

    /** 1xx codes announce that more lines follow for the same command. */
    public boolean isFinal() {
        return mCode >= 200 && mCode < 600;
    }

    public boolean isUnsolicited() {
        return mCode >= 600;
    }

    /** The message split on spaces, as handed to the callbacks with an unsolicited event. */
    public String[] getCooked() {
        return mMessage.isEmpty() ? new String[0] : mMessage.split(" ");
    }
}
