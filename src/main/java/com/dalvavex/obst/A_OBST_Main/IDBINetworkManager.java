/*
 * Sends one JSON body by HTTP POST and returns the whole reply body as a UTF-8 string. It blocks
 * the calling thread until the reply has been read, or until a 30-second connect or read timeout
 * throws.
 */
package com.dalvavex.obst.A_OBST_Main;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the JSON requests to the bank's gateway and returns its replies. The setting obst.server
 * (such as http://127.0.0.1:8089), when set, replaces the scheme and host of every URL.
 */
public class IDBINetworkManager {

    Context context;

    public IDBINetworkManager(Context context) {
        this.context = context;
    }

    public String sendPostRequest(String url, String body) throws IOException {
        String server = System.getProperty("obst.server");
        if (server != null && !server.isEmpty()) {
            // getFile keeps the path and query and drops the scheme, host and port. A server value
            // given with no trailing slash therefore joins onto the path's leading '/'.
            url = server + new URL(url).getFile();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();

        // An HTTP error status makes getInputStream throw an IOException, so an error page reaches
        // the caller as an exception rather than as reply text.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            reply.write(buffer, 0, read);
        }
        in.close();
        connection.disconnect();
        return reply.toString("UTF-8");
    }
}
