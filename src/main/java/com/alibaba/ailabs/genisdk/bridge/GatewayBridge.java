/*
 * Keeps a single WebSocket connection to the gateway server, sends JSON and binary frames over it,
 * and routes incoming frames. initBridge runs once: it installs a bind listener, sets the device
 * state according to whether a token and uuid are configured, binds the control service, and
 * starts a thread that runs loop forever. loop reconnects with a freshly signed URI whenever the
 * service is bound, the socket is missing or closed, and the network is up. Senders stamp events
 * with credentials through fulfill and send only when connected; otherwise connectToServer closes
 * the old socket and leaves reconnection to loop. Incoming commands go to the control service
 * binder, and binary attachments are queued.
 */
package com.alibaba.ailabs.genisdk.bridge;

import android.os.SystemClock;

import com.alibaba.ailabs.genisdk.R;
import com.alibaba.ailabs.genisdk.bridge.audio.MediaOutputBridge;
import com.alibaba.ailabs.genisdk.config.Config;
import com.alibaba.ailabs.genisdk.core.controll.DeviceState;
import com.alibaba.ailabs.genisdk.data.STSLogger;
import com.alibaba.ailabs.genisdk.data.command.CommandAttr;
import com.alibaba.ailabs.genisdk.data.command.CommandName;
import com.alibaba.ailabs.genisdk.data.command.WakeUpCommand;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.utils.DigestUtils;
import com.alibaba.ailabs.genisdk.utils.GatewayUtils;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.SystemInfo;
import com.alibaba.ailabs.genisdk.websocket.WebSocketWorker;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;

public class GatewayBridge extends ServiceBridge {
    /**
     * Fragment size for sendBinaryFrame is 4096 bytes.
     */
    private final int MAX_BIN_LENTH = 1024 * 4;
    private static GatewayBridge INSTANCE = null;
    /**
     * Accessed through synchronized add and get methods; the getter returns the live list, not a
     * copy.
     */
    private LinkedList<ByteBuffer> attachmentList;
    private boolean isInit = false;
    /**
     * Holds the request id of the last sendUserTextFrame call, recorded even when the frame was
     * not sent.
     */
    private String currentUserRequestId = null ;

    private GatewayBridge () {
        enable = true ;
        attachmentList = new LinkedList<ByteBuffer>();
        isInit = false;
    }

    public static GatewayBridge getInstance () {
        if ( INSTANCE == null ) {
            INSTANCE = new GatewayBridge() ;
        }
        return INSTANCE ;
    }

    @Override
    public void initBridge() {
        // isInit makes every later call a no-op, so only one loop thread is ever started.
        if ( enable && !isInit ) {
            isInit = true;
            LogUtils.d( "initBridge", GatewayBridge.class );
            // isServiceBinded, which this listener sets, is checked by loop, so no connection is
            // attempted until the control service is bound.
            mControlServiceBindListener = new ControlServiceBindListener() {

                @Override
                public void onServiceConnected() {
                    isServiceBinded = true;
                }

                @Override
                public void onServiceDisconnected() {
                    isServiceBinded = false;
                }
            };
            // State 1 when both the access token and the uuid are non-null, otherwise 0.
            if ( Config.getInstance().getParamConfig().getAccessToken() != null && Config.getInstance().getParamConfig().getUuid() != null ) {
                DeviceState.getInstance().setState( 1 );
            }
            else {
                DeviceState.getInstance().setState( 0 );
            }
            // Binds the control service; the listener above must already be set so that the
            // asynchronous connect callback reaches it.
            super.initBridge();

            new Thread () {
                public void run() {
                    loop () ;
                };
            }.start();
        }
    }

    public void resetWebSocket() {
        // Calls the worker's onClose handler directly with code -1, then closes with code 1000. It
        // sets mWs to null so loop treats the socket as absent and reconnects.
        if ( mWs != null ) {
            mWs.onClose( -1, "network unreachable", false );
            mWs.closeConnection( 1000, "" );
            mWs = null;
        }
    }

    public void sendSysTextFrame( GatewayEvent event ) {
        // fulfill runs first so the digest covers the credentials it sets.
        fulfill( event ) ;
        LogUtils.d( "SEND sys event:" + JSONObject.toJSONString( event ) ) ;
        // When not connected the event is not queued or retried; it is only logged, and a
        // reconnect is triggered.
        if ( !isConnected() ) {
            connectToServer();
        }
        else {
            mWs.send( JSONObject.toJSONString( event ) );
        }
        STSLogger.getInstance().uploadLogAsyncWithAsrLogId( "asr","GateWayRequest",JSONObject.toJSONString(event));
    }

    /**
     * Same flow as sendSysTextFrame, but it records the request id and uploads the log as a parsed
     * JSONObject instead of a string.
     */
    public void sendUserTextFrame( GatewayEvent event ) throws WebsocketNotConnectedException {
        fulfill( event ) ;
        LogUtils.d( "SEND user event:" + JSONObject.toJSONString( event ) ) ;
        currentUserRequestId = event.getRequestId() ;
        LogUtils.d( ">>>>>>Current RequestId:" + currentUserRequestId );
        if ( !isConnected() ) {
            connectToServer();
        }
        else {
            mWs.send( JSONObject.toJSONString( event ) );
        }
        STSLogger.getInstance().uploadLogAsyncWithAsrLogId( "asr","GateWayRequest",JSONObject.parseObject(JSONObject.toJSONString(event)));
    }

    public void sendBinaryFrame( String filePath ) throws WebsocketNotConnectedException {
        byte[] buffer = new byte[ MAX_BIN_LENTH ] ;

        if ( !isConnected() ) {
            connectToServer();
        }
        else {
            LogUtils.d( "start sendBinaryFrame:" + filePath );
            try ( FileInputStream in = new FileInputStream( filePath ) ) {
                // Opens the fragmented message with the two-byte "01" marker as a non-final
                // fragment, before any file data.
                mWs.sendFragmentedFrame( Framedata.Opcode.BINARY, ByteBuffer.wrap( "01".getBytes() ), false );
                int len = -1 ;
                boolean finished = false ;

                // a short read marks the last fragment; a file that ends on a full fragment (or is
                // empty) gets an empty last fragment
                while( ( len = in.read( buffer ) ) != -1 ) {
                    LogUtils.d( "Send " + len );
                    // For example, a 10000-byte file goes out as 4096, 4096 and then 1808 bytes as
                    // the final fragment. An 8192-byte file goes out as two full fragments
                    // followed by the empty final one.
                    if ( len == MAX_BIN_LENTH ) {
                        mWs.sendFragmentedFrame( Framedata.Opcode.BINARY, ByteBuffer.wrap( buffer, 0, len ), false );
                    }
                    else {
                        mWs.sendFragmentedFrame(Framedata.Opcode.BINARY, ByteBuffer.wrap(buffer, 0, len), true);
                        finished = true ;
                    }
                }
                if ( !finished ) {
                    mWs.sendFragmentedFrame( Framedata.Opcode.BINARY, ByteBuffer.allocate( 0 ), true );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    // 收到文本信息
    public void onReceivedCommand( String commandString ) {
        LogUtils.d( "receive command from gateway:" + commandString );
        // Hands the raw command string to the control service binder, then uploads it as a
        // GateWayResult log.
        getLocalBinder().setDeviceCommand( commandString );
        STSLogger.getInstance().uploadLogAsyncWithAsrLogId( "asr","GateWayResult",commandString);
    }

    // 收到二进制信息
    public void onReceivedAttachment( ByteBuffer buffer ) {
        LogUtils.d( "receive Attachment from gateway!" );
        // Attachments accumulate here until a consumer reads them through getAttachmentList.
        addAttachmentList( buffer );
    }

    /**
     * Written by the loop thread and resetWebSocket, and read by the senders and isConnected.
     */
    private WebSocketWorker mWs = null ;
    private boolean isServiceBinded = false;

    public synchronized void addAttachmentList( ByteBuffer buffer ) {
        attachmentList.add( buffer );
    }

    public synchronized LinkedList<ByteBuffer> getAttachmentList() {
        return attachmentList;
    }

    private void loop () {
        while ( true ) {
            // Continues to a connection attempt only when the service is bound, the socket is null
            // or not open, and the network is available; any other case sleeps one second.
            if( !isServiceBinded || !( ( mWs == null || !mWs.isOpen() ) && SystemInfo.isNetworkAvailable() ) ) {
                SystemClock.sleep( 1000 );
                continue;
            }
            try {
                URI uri = createUri() ;
                mWs = new WebSocketWorker( uri, new Draft_6455() );
                // Holds the loop until the handshake finishes. On an exception the next pass
                // starts without the one-second sleep, and each attempt builds a fresh URI. A
                // refused or failed handshake waits a second, like the other polls.
                if ( mWs.connectBlocking() ) {
                    LogUtils.e( "web socket connected" );
                } else {
                    SystemClock.sleep( 1000 );
                }
            } catch ( Exception e ) {
                LogUtils.e( e.toString(), GatewayBridge.class );
                continue;
            }
        }
    }

    /**
     * Does not open a connection itself. It closes an existing socket with code 0 so that loop
     * sees it closed and reconnects; with a null socket it does nothing and loop handles the
     * connection.
     */
    public void connectToServer() {
        synchronized ( INSTANCE ) {
            try {
                LogUtils.d( "try to connect to gateway!" );
                if ( mWs != null ) {
                    mWs.closeConnection( 0, "reconnect" );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    public String getCurrentUserRequestId() {
        return currentUserRequestId;
    }

    /**
     * Copies biz type, group, secret, access token and uuid from the config. generateDigest must
     * come last so it sees those values.
     */
    private void fulfill( GatewayEvent event ) {
        event.setBizType( Config.getInstance().getSystemConfig().getBizType() ) ;
        event.setBizGroup( Config.getInstance().getSystemConfig().getBizGroup() );
        event.setBizSecret( Config.getInstance().getSystemConfig().getDevSecret() );
        event.setAccessToken( Config.getInstance().getParamConfig().getAccessToken() );
        event.setUuid( Config.getInstance().getParamConfig().getUuid() );
        event.generateDigest() ;
    }

    /**
     * Returns null only if the charset is unsupported, and every Java runtime must support UTF-8.
     */
    private String urlEncode( String str ) {
        String encodeStr = null ;
        try {
            encodeStr = URLEncoder.encode( str, "UTF-8" );
        } catch ( UnsupportedEncodingException e ) {
        }
        return encodeStr ;
    }

    /**
     * With SSL on and port 443, or SSL off and port 80, the port is omitted; port 8080 adds
     * ":8080". The result is
     * <scheme><server>[:port]/ws/<bizType>/<bizGroup>?requestId=…&timestamp=…&digest=…
     */
    private URI createUri () {
        StringBuilder uriStrBuilder = new StringBuilder() ;
        if ( Config.getInstance().getServerConfig().isUseSsl() ) {
            uriStrBuilder.append( "wss://" );
        }
        else {
            uriStrBuilder.append( "ws://" );
        }
        uriStrBuilder.append( Config.getInstance().getServerConfig().getServer() );

        boolean isDefaultPort = false ;
        if ( ( Config.getInstance().getServerConfig().isUseSsl() && Config.getInstance().getServerConfig().getPort() == 443 )
                || ( !Config.getInstance().getServerConfig().isUseSsl() && Config.getInstance().getServerConfig().getPort() == 80 ) ) {
            isDefaultPort = true ;
        }
        if ( !isDefaultPort ) {
            uriStrBuilder.append( ":" ).append( Config.getInstance().getServerConfig().getPort() );
        }
        uriStrBuilder.append( "/ws/" );

        String bizType = Config.getInstance().getSystemConfig().getBizType() ;
        String bizGroup = Config.getInstance().getSystemConfig().getBizGroup() ;
        String bizSecret = Config.getInstance().getSystemConfig().getDevSecret() ;

        // A new requestId and timestamp are made for every URI, and they go into the digest
        // together with the secret. The secret itself never appears in the URI; requestId is
        // appended without encoding.
        String requestId = GatewayUtils.genRequestId() ;
        String timestamp = GatewayUtils.genTimestamp() ;

        uriStrBuilder.append( urlEncode( bizType ) ).append( "/" ).append( urlEncode( bizGroup ) ).append( "?" );
        uriStrBuilder.append( "requestId=" ).append( requestId );
        uriStrBuilder.append( "&timestamp=" ).append( urlEncode( timestamp ) );
        // The digest is computed over the raw values and only its output is URL-encoded.
        uriStrBuilder.append( "&digest=" ).append( urlEncode( DigestUtils.connectionDigest( bizType, bizGroup, bizSecret, requestId, timestamp ) ) );

        LogUtils.d( "URI=" + uriStrBuilder.toString() );
        return URI.create( uriStrBuilder.toString() );
    }

    public boolean isConnected() {
        synchronized ( INSTANCE ) {
            // Also requires network availability, so an open socket with no network counts as
            // disconnected and makes the senders call connectToServer, which closes it.
            return mWs != null && mWs.isOpen() && SystemInfo.isNetworkAvailable();
        }
    }

    /**
     * With no network it plays the network-error prompt and returns false. Otherwise it starts the
     * speech display and injects a system wakeup command (isLast true, zero attachments) into the
     * control service binder as if the gateway had sent it, then returns true. No gateway traffic
     * is involved.
     */
    public static boolean fakeWakeup() {
        boolean shouldPickUp = false ;
        if ( !SystemInfo.isNetworkAvailable() ) {
            LogUtils.d( "NetWork error, return!", WakeUpCommand.class );
            MediaOutputBridge.getInstance().startPromptPlaying( R.raw.network_error ) ;
        }
        else {
            DisplayBridge.getInstance().screenStartSpeech();
            JSONObject commandObj = new JSONObject() ;
            commandObj.put( CommandAttr.commandDomain.name(), "system" ) ;
            commandObj.put( CommandAttr.commandName.name(), CommandName.wakeup.name() ) ;
            commandObj.put( CommandAttr.isLast.name(), true ) ;
            commandObj.put( CommandAttr.attachmentCount.name(), 0 ) ;
            GatewayBridge.getInstance().getLocalBinder().setDeviceCommand( commandObj.toJSONString() );
            shouldPickUp = true;
        }
        return shouldPickUp;
    }
}
