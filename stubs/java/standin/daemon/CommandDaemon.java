/*
 * Stand-in for the device's command daemon (the LED ring, the device uuid and the remote-assistance
 * switch) on a file-system UNIX socket. It reads commands "<number> <cmd> <args...>\0" and answers
 * each with "<code> <number> <message>\0": 200 done, 500 unknown command, 501 bad arguments.
 * LED commands take a colour and an index (0 = the whole ring, else LED index-1).
 */
package standin.daemon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommandDaemon implements Runnable {
    private final ServerSocketChannel mServer;
    private final int[] mLeds;
    private final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean mRasRunning;
    private volatile String mUuid;

    /** Listens on socketFile at once; run() serves the connections. */
    public CommandDaemon(File socketFile, int ledCount) throws IOException {
        socketFile.delete();
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(socketFile.getPath()));
        mLeds = new int[ledCount];
        Arrays.fill(mLeds, -1);
        Thread thread = new Thread(this, "CommandDaemon");
        thread.setDaemon(true);
        thread.start();
    }

    /** The commands received so far, without their numbers. */
    public List<String> getCommands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    /** The colour of each LED, -1 for off. */
    public synchronized int[] getLeds() {
        return mLeds.clone();
    }

    public boolean isRasRunning() {
        return mRasRunning;
    }

    public void stop() throws IOException {
        mServer.close();
    }

    @Override
    public void run() {
        while (mServer.isOpen()) {
            try (SocketChannel client = mServer.accept()) {
                serve(Channels.newInputStream(client), Channels.newOutputStream(client));
            } catch (IOException e) {
                // the client went away or the daemon stopped
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b != 0) {
                line.write(b);
                continue;
            }
            String[] words = line.toString("UTF-8").split(" ");
            line.reset();
            String result;
            try {
                mCommands.add(String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
                result = execute(Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException e) {
                result = "501 bad arguments";
            }
            // "<code> <message>" with the command's number put in between
            String reply = result.substring(0, 3) + " " + words[0] + result.substring(3);
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        }
    }

    /** Returns "<code> <message>". */
    private synchronized String execute(String[] c) {
        switch (c[0]) {
            case "ledgetcount":
                return "200 " + mLeds.length;
            case "ledon":
            case "ledonbystep":
            case "circleled":
            case "ledbreath":
                setLeds(Integer.parseInt(c[2]), Integer.parseInt(c[1]));
                return "200 ok";
            case "ledoff":
            case "ledoffbystep":
                setLeds(c.length > 2 ? Integer.parseInt(c[2]) : 0, -1);
                return "200 ok";
            case "setuuid":
                mUuid = c[1];
                return "200 " + mUuid;
            case "startras":
                mRasRunning = true;
                return "200 ok";
            case "stopras":
                mRasRunning = false;
                return "200 ok";
            default:
                return "500 Command not recognized";
        }
    }

    private void setLeds(int index, int color) {
        if (index == 0) {
            Arrays.fill(mLeds, color);
        } else {
            mLeds[index - 1] = color;
        }
    }
}
