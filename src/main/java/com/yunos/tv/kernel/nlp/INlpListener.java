/*
 * Receives each NLP result together with the session id it answers.
 */
package com.yunos.tv.kernel.nlp;

import com.yunos.tv.kernel.protocol.ProtocolData;

public interface INlpListener {
    public void onNLPResult(int sessionId, ProtocolData data);
}
