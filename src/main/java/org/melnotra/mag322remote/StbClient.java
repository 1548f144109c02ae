/*
 * Writes each key as one text line to the set-top box, opening a new TCP connection for every key.
 * sendKey only queues the work, so connect and write failures never reach the caller and are only
 * logged.
 */
package org.melnotra.mag322remote;

import android.util.Log;

import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Sends each key to the STB at ip:port as one line "stb key,modifiers,code"
public class StbClient
{
    // One background thread for all clients keeps the keys in the order they were pressed
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private final String ip, stb, port;

    public StbClient(String ip, String stb, String port)
    {
        this.ip = ip;
        this.stb = stb;
        this.port = port;
    }

    public void sendKey(int key, int modifiers, int code)
    {
        // For stb "box1", key 0, modifiers 0 and code 97 the line is "box1 0,0,97" plus a newline,
        // so a reader can split keys with readLine.
        final String message = stb + " " + key + "," + modifiers + "," + code + "\n";
        SENDER.execute(new Runnable()
        {
            public void run()
            {
                // The port is parsed here on the sender thread, so a blank or non-numeric port
                // ends up as a logged exception, not a crash.
                try (Socket socket = new Socket(ip, Integer.parseInt(port)))
                {
                    OutputStream out = socket.getOutputStream();
                    out.write(message.getBytes("UTF-8"));
                    out.flush();
                }
                catch (Exception e)
                {
                    Log.e("StbClient", "sending " + message.trim() + " to " + ip + ":" + port + " failed", e);
                }
            }
        });
    }
}
