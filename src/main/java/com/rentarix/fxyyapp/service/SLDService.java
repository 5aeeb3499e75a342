/*
 * The service's own methods each fix a server path and a list of name/value pairs and pass them to
 * call, which queues a task on the shared thread pool. That task runs request to completion on the
 * pool thread and wraps the body together with the path in an SLDResponse, so one callback that
 * has started several calls can tell the replies apart by getMethod. An IOException from any step
 * of the connection is turned into onException. Both callback methods run on the pool thread, not
 * on the main thread.
 */
package com.rentarix.fxyyapp.service;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.thread.task.SLDResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server calls. Each is an HTTP POST of form-encoded parameters to server_url + method,
 * made off the main thread; the reply body reaches the callback as an SLDResponse, or onException
 * when the server cannot be reached.
 */
public class SLDService {
    /**
     * Lazily created by getInstance; the instance keeps no state of its own, and its methods only
     * forward to the static helpers.
     */
    public static SLDService mInstance;
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so concurrent
     * calls never wait behind each other; call and execute both submit here.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /**
     * Synchronized so that two threads meeting a null mInstance cannot each create an instance.
     */
    public static synchronized SLDService getInstance() {
        if (mInstance == null) {
            mInstance = new SLDService();
        }
        return mInstance;
    }

    /**
     * Posts the parameters (name, value, name, value, ...) to the method and returns the reply body.
     */
    public static String request(String method, String... params) throws IOException {
        // Pairs are read two at a time and joined by '&'. Only values are URL-encoded, and a null
        // value is sent as empty. An odd trailing name is dropped because the loop needs i + 1 <
        // length. Example: ("phone", "138", "name", "A B") gives "phone=138&name=A+B".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        // The path is appended as given, so server_url must end with '/' for the paths used below,
        // none of which starts with one.
        String base = SLDApplication.getInstance().getString(R.string.server_url);
        HttpURLConnection conn = (HttpURLConnection) new URL(base + method).openConnection();
        try {
            // A connect over 10 s or a read stall over 15 s raises SocketTimeoutException, an
            // IOException, which call reports through onException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // setDoOutput(true) above is needed before getOutputStream for the body to be sent
            // with the POST.
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws an IOException here for an error status (400 and above), so
            // such replies never arrive as a body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on any exception, so the connection is released either way.
            conn.disconnect();
        }
    }

    /**
     * Runs the task on a background thread.
     */
    public static void execute(Runnable task) {
        // Also used directly by activities for their own background work; the task runs on a pool
        // thread, so any UI change must be posted back by the task.
        sExecutor.execute(task);
    }

    /**
     * Posts the parameters to the method off the main thread; the reply goes to the callback.
     */
    public static void call(final String method, final SLDUICallback callback, final String... params) {
        execute(new Runnable() {
            @Override
            public void run() {
                SLDResponse response;
                try {
                    // The response is built only when request returns; the early return below
                    // keeps onResponse from running after a failure.
                    response = new SLDResponse(method, request(method, params));
                } catch (IOException e) {
                    // A null callback is allowed and makes the call fire-and-forget.
                    if (callback != null) {
                        callback.onException("网络连接失败，" + e.getMessage());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    public void doQueryMe(String phone, String userId, SLDUICallback callback) {
        // Its reply carries this path as its method, which PersonalUI uses to tell it from the
        // update reply.
        call("icallserver/app/user/getUserInfo", callback, "phone", phone);
    }

    public void isRegister(String phone, SLDUICallback callback) {
        call("icallserver/app/user/isRegister", callback, "phone", phone);
    }

    public void sendVerifyCode(String phone, SLDUICallback callback) {
        call("icallserver/app/user/sendVerifyCode", callback, "phone", phone);
    }

    public static void insertUserInfo(String phone, String name, SLDUICallback callback) {
        call("icallserver/app/user/insertUserInfo", callback, "phone", phone, "name", name);
    }

    public void updateUserInfo(String phone, String name, String sex, String address, SLDUICallback callback) {
        call("icallserver/app/user/updateUserInfo", callback, "phone", phone, "name", name, "sex", sex,
                "address", address);
    }

    public void queryUserByVoip(String userId, String identity, boolean isPatient, SLDUICallback callback) {
        // The boolean is sent as the text "true" or "false".
        call("icallserver/app/user/getOtherUserInfo", callback, "userId", userId, "identity", identity,
                "isPatient", String.valueOf(isPatient));
    }

    public void updateConnectionState(String userId, String otherUserId, String state, SLDUICallback callback) {
        call("icallserver/app/user/updateConnection", callback, "userId", userId, "otherUserId", otherUserId,
                "state", state);
    }

    public void submitReservation(String phone, String hospital, SLDUICallback callback) {
        call("icallserver/app/reservation/submit", callback, "phone", phone, "hospital", hospital);
    }

    public void querySites(String phone, SLDUICallback callback) {
        call("icallserver/app/dic/getSites", callback, "phone", phone);
    }
}
