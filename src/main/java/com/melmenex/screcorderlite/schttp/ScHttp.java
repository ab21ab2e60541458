/*
 * Sends a JSON body over HTTP on a worker thread and hands the reply to one listener on the
 * handler's thread. getVersion starts a thread that runs getLoad. getLoad writes the body, reads a
 * 200 response into a string and posts a Message through load_handler. LoadHandler turns that
 * Message into a JSONObject, or null, for the listener. The listener must be registered with
 * setOnHttpLoadListener before any Message is handled, because LoadHandler calls it without a null
 * check.
 */
package com.melmenex.screcorderlite.schttp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ScHttp {
    public String send_url;
    private Thread thread_send;
    private OnHttpLoadListener onHttpLoadListener = null;
    /**
     * Created with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * builds this ScHttp. Every listener call runs on that thread, which therefore needs a Looper.
     */
    final LoadHandler load_handler = new LoadHandler();
    private JSONObject sendJson = null;
    public String requestMethod = "POST";


    public void setURL(){

    }

    /**
     * Blocking; run it off the main thread. On HTTP 200 it posts msg with arg1 1 and the body in
     * obj. Any other status code, or any exception, posts arg1 2 and throws.
     */
    public void getLoad(String send_url, final JSONObject json, final String request_method, Message msg) throws Exception {

        this.send_url = send_url;
        OutputStream os = null;
        InputStream is = null;
        HttpURLConnection con = null;
        try {

            URL url = new URL(send_url);
            con = (HttpURLConnection) url.openConnection();
            if (con == null) {
                Log.i("ScHttp", "84");
                throw new Exception("url.openConnection() == null");

            }
            // Both timeouts are 5000 ms. A slow connect or read raises SocketTimeoutException, an
            // IOException, which the IOException branch below reports as a failure.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod(request_method);
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setUseCaches(false);
            // Output must be enabled before getOutputStream, or writing the request body is
            // refused.
            con.setDoOutput(true);
            con.setDoInput(true);
            os = con.getOutputStream();
            // The body is encoded with the platform default charset.
            os.write(json.toString().getBytes());
            os.flush();

            // getResponseCode sends the request and reads the status. Any code other than 200,
            // including 201 or 204, takes the else branch.
            if (con.getResponseCode() == 200) {
                is = con.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;
                byte[] byteBuffer = new byte[1024];
                byte[] byteData;

                // Copies up to 1024 bytes per read into bos until read returns -1 at end of
                // stream.
                while ((read = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    bos.write(byteBuffer, 0, read);
                }
                byteData = bos.toByteArray();
                String re = new String(byteData);
                msg.arg1 = 1;
                msg.obj = re;
                load_handler.sendMessage(msg);

            } else {
                // This IOException is caught by the IOException branch below, so a bad status code
                // is reported the same way as a network error.
                throw new IOException("HTTP " + con.getResponseCode());
            }


        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this branch must come before
            // that one or it could not be reached. Every branch posts arg1 2 and rethrows a plain
            // Exception that keeps only the message.
            msg.arg1 = 2;
            load_handler.sendMessage(msg);
            Log.i("ScHttp", "MalformedURLException");
            e.printStackTrace();
            throw new Exception(e.getMessage());

        } catch (IOException e) {
            msg.arg1 = 2;
            load_handler.sendMessage(msg);
            Log.i("ScHttp", "IOException");
            e.printStackTrace();
            throw new Exception(e.getMessage());

        } catch (Exception e) {
            // Catches everything else, including the exception thrown when openConnection returns
            // null.
            msg.arg1 = 2;
            load_handler.sendMessage(msg);

            Log.i("ScHttp", "Exception");
            throw new Exception(e.getMessage());

        } finally {
            // Runs on success and on failure alike, closing the streams before the connection is
            // disconnected. A close failure propagates out of getLoad.
            Log.i("ScHttp", "disconnect");
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (con != null) {
                con.disconnect();
            }
        }

    }

    /**
     * arg1 1 means msg.obj holds the response body, which is parsed here. Any other value gives
     * the listener null.
     */
    public class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.arg1 == 1) {
                    onHttpLoadListener.onHttpLoadListener(new JSONObject(msg.obj.toString()));
                }else {
                    onHttpLoadListener.onHttpLoadListener(null);
                }
            } catch (JSONException e) {
                Log.i("ScHttp","handleMessage");
                onHttpLoadListener.onHttpLoadListener(null);
                e.printStackTrace();

            }


        }

    }

    /**
     * Stores the arguments in fields, then runs getLoad with them on a new thread and returns at
     * once.
     */
    public void getVersion(String _url, JSONObject json, String request_method) {
        send_url = _url;
        sendJson = json;
        requestMethod = request_method;
        thread_send = new Thread(new Runnable() {
            @Override
            public void run() {
                // obtainMessage takes a Message from the pool with load_handler as its target, and
                // getLoad posts that same Message.
                Message msg = load_handler.obtainMessage();
                try {
                    getLoad(_url, json, request_method, msg);
                } catch (Exception e) {
                    // Nothing is posted from here. The listener has already received null through
                    // the arg1 2 post inside getLoad.
                    msg.arg1 = 3;
                    Log.i("getLoad(url, sendJson, requestMethod);", "error");
                }

            }
        });
        thread_send.start();
    }
    public void setOnHttpLoadListener(OnHttpLoadListener on) {
        onHttpLoadListener = on;
    }

}
