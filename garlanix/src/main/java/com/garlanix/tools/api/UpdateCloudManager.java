/*
 * Uploads a firmware image to a device's /cgi-bin/upload.cgi by writing a hand-built multipart
 * HTTP POST straight onto a socket to port 80, and reports each stage as a broadcast. updata sends
 * READY_UPDATE, then one UPDATE_PROGRESS per chunk sent, then UPDATE_COMPLETED or UPDATE_FAILED.
 * The device's HTTP response is never read, so completion means all bytes were written. Callers
 * share one instance from getInstance.
 */
package com.garlanix.tools.api;

import android.content.Intent;
import android.util.Log;

import com.garlanix.tools.AppContext;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class UpdateCloudManager {

    /**
     * Status codes carried in the "status" extra of the BROADCAST_UPDATE_CLOUD_FIREWARE intent.
     */
    public static final int DOWNLOAD_ING_FIREWARE = 0x1001;
    public static final int DOWNLOAD_COMPLETED_FIREWARE = 0x1002;
    public static final int DOWNLOAD_FAILED_FIREWARE = 0x1003;
    public static final int READY_UPDATE = 0x1004;
    public static final int UPDATE_PROGRESS = 0x1005;
    public static final int UPDATE_COMPLETED = 0x1006;
    public static final int UPDATE_FAILED = 0x1007;
    public static final int NOT_CONNECT_CLOUD = 0x1008;

    private static UpdateCloudManager mInstance = null;

    /**
     * Format arguments are %1$s for Host, %2$d for Content-Length, and %3$s and %4$s for the
     * Origin and Referer host. The boundary must match the part headers below exactly.
     */
    private String requestHeader = "POST /cgi-bin/upload.cgi HTTP/1.1\r\n"
            + "Host: %1$s\r\n"
            + "Connection: keep-alive\r\n"
            + "Content-Length: %2$d\r\n"
            + "Cache-Control: max-age=0\r\n"
            + "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8\r\n"
            + "Origin: http://%3$s\r\n"
            + "User-Agent: Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1700.107 Safari/537.36\r\n"
            + "Content-Type: multipart/form-data; boundary=----WebKitFormBoundaryIErAiqJfIDGHDJZe\r\n"
            + "Referer: http://%4$s/adm/upload_firmware.asp\r\n"
            + "Accept-Encoding: gzip,deflate,sdch\r\n"
            + "Accept-Language: zh-CN,zh;q=0.8,en;q=0.6\r\n"
            + "Cookie: tmpre=; language=zhcn; redirect=upload_firmware\r\n\r\n";
    private String filePartHeader = "------WebKitFormBoundaryIErAiqJfIDGHDJZe\r\n"
            + "Content-Disposition: form-data; name=\"filename\"; filename=\"%1$s\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n";
    private String submitPartHeader = "\r\n------WebKitFormBoundaryIErAiqJfIDGHDJZe\r\n"
            + "Content-Disposition: form-data; name=\"UploadFirmwareSubmit\"\r\n\r\n";
    /**
     * Value of the UploadFirmwareSubmit field, kept as chars so writeBytes writes each as a single
     * byte.
     */
    private char[] submitValue = {231, 161, 174, 229, 174, 154};
    private String closingBoundary = "\r\n------WebKitFormBoundaryIErAiqJfIDGHDJZe--\r\n";

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static UpdateCloudManager getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateCloudManager();
        }
        return mInstance;
    }

    /**
     * The "progress" extra is attached only for UPDATE_PROGRESS; for every other status, value is
     * ignored.
     */
    public void notifyUpdateStatus(int status, String value) {
        Intent intent = new Intent();
        intent.setAction(AppContext.BROADCAST_UPDATE_CLOUD_FIREWARE);
        intent.putExtra("status", status);
        if (status == UPDATE_PROGRESS) {
            intent.putExtra("progress", value);
        }
        AppContext.sendHameBroadcast(intent);
    }

    /**
     * Formats the progress fraction with Const.DEC_FORMAT, broadcasts it, and returns the same
     * text.
     */
    public String getProgressTxt(double progress) {
        String resStr = Const.DEC_FORMAT.format(progress);
        notifyUpdateStatus(UPDATE_PROGRESS, resStr);
        return resStr;
    }

    public void updata(String ip, String filePath) {
        String addr = ip;

        if (addr.indexOf("http") != -1) {
            addr = ip.substring(ip.lastIndexOf(":") + 3);
        }
        File file = new File(filePath);
        // A missing file fails at once, before READY_UPDATE is broadcast.
        if (!file.exists()) {
            notifyUpdateStatus(UPDATE_FAILED, "");
            return;
        }
        Socket sock = null;
        DataInputStream dis = null;
        long fileSize = file.length();
        String fileName = file.getName();
        String buffer = String.format(filePartHeader, fileName);
        notifyUpdateStatus(READY_UPDATE, "");
        // Content-Length covers only the body: the file part header, the file bytes, the submit
        // part header, the six submitValue bytes and the closing boundary. String lengths count
        // chars, which equal bytes only for ASCII text such as an ASCII file name.
        long realFielSize = buffer.length() + fileSize + submitPartHeader.length() + closingBoundary.length() + submitValue.length;
        buffer = String.format(requestHeader, addr, realFielSize, addr, addr, filePath);
        try {
            sock = new Socket(addr, 80);
            DataOutputStream oos = new DataOutputStream(sock.getOutputStream());
            oos.write(buffer.getBytes());
            oos.write(String.format(filePartHeader, fileName).getBytes());
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // 128 KiB chunks; each pass of the loop sends one chunk, flushes it and broadcasts
            // progress.
            byte[] bufToSend = new byte[128 * 1024];
            long total = 0;
            int read = 0;
            // Stops when fileSize bytes have been sent or the file ends early. A zero-byte file
            // skips the loop, so the progress division never sees a zero fileSize.
            while (total < fileSize) {
                if (dis != null) {
                    read = dis.read(bufToSend);
                    if (read == -1) {
                        break;
                    }
                }
                total += read;
                Log.d("debug","read_update_fireware:" + read + "   alreadySize" + total + "   fileSize:" + fileSize);
                // Example: after two full chunks of a 1 MiB file, total is 262144 and progress is
                // 0.25.
                double progress = (total * 1.0 / fileSize);
                getProgressTxt(progress);
                oos.write(bufToSend, 0, read);
                oos.flush();
            }
            Log.d("debug", "read_update_fireware send complete");
            oos.write(submitPartHeader.getBytes());
            // one byte per char, matching submitValue.length in the Content-Length
            oos.writeBytes(new String(submitValue));
            oos.write(closingBoundary.getBytes());
            Log.d("debug", "read_update_fireware send ok");
            oos.close();
            dis.close();
            sock.close();
            // The source file is deleted only after a full send.
            file.delete();
            notifyUpdateStatus(UPDATE_COMPLETED, "");
        } catch (Exception e) {
            notifyUpdateStatus(UPDATE_FAILED, "");
            Log.d("error", e.toString());
        } finally {
            // Closes the stream and the socket again on every path; closing an already closed
            // socket or file stream has no effect.
            if (sock != null) {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
