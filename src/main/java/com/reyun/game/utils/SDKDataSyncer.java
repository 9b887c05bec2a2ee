/*
 * Sends tracking data over one shared TCP socket, framed with a length-prefixed binary header, and
 * reads back a length-prefixed reply. getInstance keeps a single instance whose host and port come
 * from the call that created it. getRunnable returns a task that connects on demand, writes the
 * frame, and reports success only when the reply ends in CR LF. Connection and send failures both
 * close the socket and raise errorCounter; at five, Tracking.setUseTcp(false) is called. release
 * stops reconnection and drops the instance, so the next getInstance builds a new one with a zero
 * counter.
 */
package com.reyun.game.utils;

import com.reyun.game.common.CommonUtil;
import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.Tracking;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * @file 通过Socket方式发送数据实现类<br/>
 */
public class SDKDataSyncer {
    /**
     * Process-wide instance; host and port passed to later getInstance calls are ignored while it
     * exists.
     */
    private static SDKDataSyncer instance = null;

    private Socket socket;

    private InputStream inputStream;

    private OutputStream outputStream;

    private String host;

    private int port;

    /**
     * Cleared only by release; once false, neither a task nor a failed connect will start a new
     * connection.
     */
    private boolean isReconnect = true;

    /**
     * Counts connect and send failures together across all tasks; only a new instance starts it
     * again at zero.
     */
    private int errorCounter = 0;

    /**
     * The last URL given to getRunnable; it is used only in the connect-failure log, so it may
     * name a later request than the one that failed.
     */
    private String url;

    // ---------------------- 单例实现

    /**
     * 获取指定节点的链接实例<br/>
     */
    public static SDKDataSyncer getInstance(String host, int port) {
        if (instance == null) {
            instance = new SDKDataSyncer(host, port);
            instance.isReconnect = true;
            instance.errorCounter = 0;
        }
        return instance;
    }

    private SDKDataSyncer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    // ---------------------- 核心方法

    /**
     * 获取发送数据到TCP服务器的Runnable<br/>
     */
    public Runnable getRunnable(String url, final String jsonData,
                                final SDKHttp.ISDKHttpListener responseHandler) {
        this.url = url;
        // The API byte is worked out now and captured by the task, while the url field is
        // overwritten by later calls.
        final byte api = mapUrl2ApiByte(url);

        CommonUtil.logi(SDKConst.TAG, "=======> Begin send data to api: " + url);
        CommonUtil.logi(SDKConst.TAG, "=======> " + jsonData);

        return new Runnable() {
            @Override
            public void run() {
                // The connection is made lazily on the worker thread. After release, no connect is
                // tried and the task falls through to onFailure.
                if (connected() == false && isReconnect == true) {
                    initial(responseHandler);
                }

                if (connected() == true) {
                    try {
                        OutputStream os = socket.getOutputStream();

                        byte[] handledData = null;
                        if (jsonData != null) {
                            if (SDKConst.encryptData) {
                                // With encryption on, the body is the AES output; otherwise it is
                                // the JSON as UTF-8 bytes.
                                handledData = AESEncryptor.getInstance().encrypt(jsonData);
                            } else {
                                handledData = jsonData.getBytes("UTF-8");
                            }
                        }
                        // A null body, as from a GET, gives a zero data size and no payload bytes.
                        int handledDataSize = (handledData == null ? 0 : handledData.length);

                        // Counts every byte after the 4-byte size field: 3 version and API bytes,
                        // 2 zero bytes, a byte 1, 4 zero bytes and 4 size bytes make 14. A 32-byte
                        // payload gives 46, so the frame is 50 bytes in all.
                        int postDataSize =  2 + 2 + 2 + 4 + 4 + handledDataSize;

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        // Written big-endian, most significant byte first.
                        byte[] packageSize = intToByteHighToLow(postDataSize);
                        baos.write(packageSize);

                        baos.write(SDKConst.TCP_MAIN_VERSION);
                        baos.write(SDKConst.TCP_SECONDARY_VERSION);

                        baos.write(api);
                        baos.write(new byte[2]);

                        baos.write(1);

                        baos.write(new byte[4]);

                        byte[] dataSize = intToByteHighToLow(handledDataSize);
                        baos.write(dataSize);

                        if (handledData != null) {
                            baos.write(handledData);
                        }

                        byte[] buffer = baos.toByteArray();

                        os.write(buffer);
                        os.flush();

                        InputStream is = socket.getInputStream();

                        // Reads the 2-byte big-endian reply length. The 3000 ms read timeout set
                        // in initial makes a silent server end in the catch block below.
                        short length = readShort(is);

                        byte[] body = readBytes(is, length);

                        if (body.length < 2) {
                            throw new RuntimeException("\u8fd4\u56de\u6570\u636e\u957f\u5ea6\u9519\u8bef");
                        }
                        // The reply counts as success only when it ends in bytes 13 and 10, that
                        // is CR LF; the whole body, including those bytes, is passed on.
                        if (body[body.length - 1] == 10 && body[body.length - 2] == 13) {
                            //成功;
                            responseHandler.onSuccess(0, body);
                        } else {
                            throw new RuntimeException("\u6570\u636e\u683c\u5f0f\u7ed3\u5c3e\u9519\u8bef");
                        }
                    } catch (Exception e) {
                        // Any send or reply error drops the socket, so the next task reconnects if
                        // reconnection is still allowed.
                        errorCounter++;
                        e.printStackTrace();
                        close();
                        responseHandler.onFailure(e, e.getMessage());

                        // Once the count reaches five, this failure and every later one disables
                        // TCP again.
                        if (errorCounter >= 5) {
                            Tracking.setUseTcp(false);
                        }

                    }
                } else {
                    // Reached after a failed connect or after release; the caller is told through
                    // onFailure.
                    responseHandler.onFailure(new Exception("\u8fde\u63a5\u5df2\u91ca\u653e"), "\u8fde\u63a5\u5df2\u91ca\u653e");
                }
            }
        };
    }

    /**
     * 释放连接<br/>
     */
    public static void release() {
        if (instance != null) {
            // Cleared before closing, so that initial and the tasks no longer try to connect.
            instance.isReconnect = false;
            instance.close();
            // The next getInstance builds a new instance with the host and port it is then given.
            instance = null;
        }
    }

    // ---------------------- Private 方法

    private void close() {
        // Each resource is closed on its own, with errors ignored, and its field is nulled so
        // connected() returns false.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
            }
            outputStream = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    private void reconnect(SDKHttp.ISDKHttpListener responseHandler) {
        CommonUtil.logi(SDKConst.TAG, "\u91cd\u65b0\u8fde\u63a5");

        close();

        try {
            // Waits a fixed 6 s on the calling thread, which is the worker thread, so tasks queued
            // behind this one also wait.
            Thread.sleep(6000);
        } catch (InterruptedException e) {
        }

        // Recursion through initial stops at five failures. Starting from zero, that is five
        // attempts, four 6 s waits and up to 3 s connect time per attempt.
        initial(responseHandler);
    }

    private void initial(SDKHttp.ISDKHttpListener responseHandler) {
        CommonUtil.logi(SDKConst.TAG, "\u521d\u59cb\u5316\u8fde\u63a5");

        // A new socket is made for each attempt.
        socket = new Socket();

        try {
            // The connect attempt gives up after 3000 ms, and reads are later limited to 3000 ms
            // too.
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(3000);


            if (socket.isConnected() == false) {
                throw new Exception("\u6ca1\u8fde\u63a5\u4e0a");
            } else {
                this.inputStream = socket.getInputStream();
                this.outputStream = socket.getOutputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.logi("Test", "request url:" + this.url + "   errorCounter=" + errorCounter);

            errorCounter++;

            if (errorCounter >= 5) {
                Tracking.setUseTcp(false);
            } else {
                if (isReconnect == true) {
                    reconnect(responseHandler);
                }
            }
        }
    }

    private boolean connected() {
        // A peer that drops the connection is not detected here; only a failed write or read in a
        // task closes and nulls the socket.
        return socket != null && socket.isConnected();
    }

    private byte mapUrl2ApiByte(String url) {
        return Tracking.mapApi2Byte(url);
    }

    private short readShort(InputStream is) throws IOException {
        byte[] bytes = readBytes(is, 2);

        short num = 0;

        // Builds the value big-endian: bytes 0x01, 0x2C give 300. Bytes 0x80, 0x00 give -32768,
        // which readBytes rejects as a negative length.
        for (int i = 0; i < bytes.length; i++) {
            num <<= 8;
            num = (short) (num | (bytes[i] & 0xFF));
        }

        return num;
    }

    private byte[] readBytes(InputStream is, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid length: " + length);
        }
        byte[] bytes = new byte[length];
        int size = 0;
        while (size < length) {
            // read may return fewer bytes than asked, so the loop keeps going until the array is
            // full; -1 means the stream ended early.
            int nred = is.read(bytes, size, length - size);
            if (nred < 0) {
                throw new EOFException();
            }
            size += nred;
        }
        return bytes;
    }

    /**
     * 整型转byte数组，4个Byte组成一个整型；低位放在字节数组的低位，即倒序<br/>
     * 字节高位低位意思是右边二进制的32位按照每八位一组分为四组.每8位Bit转化为一个byte字节，左边第一个字节为高位，最右边的是最低位
     */
    public static byte[] intToByteLowToHigh(int i) {
        // Least significant byte first: 0x01020304 becomes 04 03 02 01.
        byte[] targets = new byte[4];
        targets[0] = (byte) (i & 0xFF);
        targets[1] = (byte) (i >> 8 & 0xFF);
        targets[2] = (byte) (i >> 16 & 0xFF);
        targets[3] = (byte) (i >> 24 & 0xFF);
        return targets;
    }
    
    /**
     * 将Int转换成byte[]数组<br/>
     * 原因：
     * <ul>
     * <li>java默认是大端的
     * <li>Tracking服务器统一使用的是网络字节序（高位在前,低位在后,正序排列）
     * <li>所以从sdk提交到服务器的数据必须要符合网络字节序
     * </ul>
     *
     * @param i int.
     * @return byte[].
     * */
    public static byte[] intToByteHighToLow(int i) {
        // Most significant byte first, the order the frame header uses: 46 becomes 00 00 00 2E.
        byte[] targets = new byte[4];
        targets[3] = (byte) (i & 0xFF);
        targets[2] = (byte) (i >> 8 & 0xFF);
        targets[1] = (byte) (i >> 16 & 0xFF);
        targets[0] = (byte) (i >> 24 & 0xFF);
        return targets;
    }
}
