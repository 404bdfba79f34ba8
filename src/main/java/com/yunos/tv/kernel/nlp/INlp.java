/*
 * Engine contract: answer a text question per session id, or cancel that session.
 */
package com.yunos.tv.kernel.nlp;

public interface INlp {
    public void setListener(INlpListener listener);
    public void request(int sessionId, String question);
    public void cancel(int sessionId);
}
