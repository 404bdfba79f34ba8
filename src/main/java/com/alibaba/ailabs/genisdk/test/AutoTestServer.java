/*
 * Listens on TCP port 40000 in a blocking loop and, for each client, logs the first line it sends
 * and then closes that client. run never returns unless the server socket fails, so it must run on
 * its own thread. getInstance creates one shared instance on first call.
 */
package com.alibaba.ailabs.genisdk.test;

import com.alibaba.ailabs.genisdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class AutoTestServer implements Runnable{
    private static AutoTestServer INSTANCE = null;

    private int AUTOTEST_SERVER_PORT = 40000;
    private int AUTOTEST_MAGIC_NUMBER = 1413829460;

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards.
     */
    public static AutoTestServer getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new AutoTestServer();
        }
        return INSTANCE;
    }

    public void stopTestServer() {
    }


    @Override
    public void run() {
        try {
            LogUtils.i("Server: Connecting...", AutoTestServer.class);
            // If binding fails, for example when the port is in use, the outer catch logs the
            // error and run ends.
            ServerSocket serverSocket = new ServerSocket(AUTOTEST_SERVER_PORT);
            while (true) {
                // Blocks until a client connects; clients are served one at a time, and the next
                // accept only starts after this one is closed.
                Socket clientSocket = serverSocket.accept();
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(clientSocket.getInputStream()));
                    // If the client closes without sending a full line, readLine returns null and
                    // the log shows 'null'.
                    String str = in.readLine();
                    LogUtils.i("Server: Received: '" + str + "'", AutoTestServer.class);
                } catch (Exception e) {
                    LogUtils.e("Server: Error", AutoTestServer.class);
                    e.printStackTrace();
                } finally {
                    // Closing in finally frees each client socket even when reading throws.
                    clientSocket.close();
                    LogUtils.i("Server: Close.", AutoTestServer.class);
                }
            }
        } catch (Exception e) {
            LogUtils.e("Server: Error", AutoTestServer.class);
            e.printStackTrace();
        }
    }
}
