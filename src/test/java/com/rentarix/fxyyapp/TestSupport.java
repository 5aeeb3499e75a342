/*
 * Starts the stubs/AppServer.java server on port 18080 unless something already listens there,
 * then clears static state before each test. The helpers create accounts through
 * SLDService.request, read the SMS codes the server prints to its log, run the main looper until a
 * condition holds, and find shown dialogs by a view inside them.
 */
package com.rentarix.fxyyapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.pluge.enterprise.EnterpriseConfig;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.util.SiteUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server (stubs/AppServer.java, its output in target/appserver.log) and resets
 * the app's singletons, which outlive a Robolectric test.
 */
public final class TestSupport {
    private static final File LOG = new File("target/appserver.log");
    /**
     * Seeded from the clock so each run starts from a different counter, keeping new phone numbers
     * apart from ones an already running server has seen.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    public static void setUp() throws Exception {
        // A server still listening from an earlier test or run is reused as it is.
        if (!serverUp()) {
            // Runs the single-file source with this JVM's java launcher; stdout and stderr both go
            // to the log that smsCode reads.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AppServer.java",
                    "18080").redirectErrorStream(true).redirectOutput(LOG).start();
            // Kills the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls every 100 ms, for up to 60 s, until the port accepts a connection.
            long end = System.currentTimeMillis() + 60000;
            while (!serverUp()) {
                if (System.currentTimeMillis() > end) {
                    fail("stand-in server did not start");
                }
                Thread.sleep(100);
            }
        }
        // Cleared so the previous test's database, voice helper, credentials and sites do not
        // carry over.
        SQLManager.mInstance = null;
        RLVoiceHelper.mInstance = null;
        EnterpriseConfig.DATA_YDCF_USER = null;
        EnterpriseConfig.DATA_YDCF_WORD = null;
        SiteUtil.getInstance().setSites(null, null);
    }

    private static boolean serverUp() {
        // A completed TCP connect counts as up; any exception counts as down.
        try (Socket socket = new Socket("127.0.0.1", 18080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs tasks posted to the main looper first, so posted callbacks can change state
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static String newPhone() {
        // Multiplying by 7919 and keeping eight digits spreads counters apart: 1 gives
        // 13700007919, 2 gives 13700015838.
        return String.format("137%08d", COUNTER.incrementAndGet() * 7919L % 100000000L);
    }

    public static String call(String method, String... params) throws Exception {
        return SLDService.request("icallserver/" + method, params);
    }

    /** A new account on the stand-in; with a name, its profile too. */
    public static String account(String password, String name) throws Exception {
        String phone = newPhone();
        call("app/user/register", "phone", phone, "password", password, "type", "0");
        if (name != null) {
            call("app/user/insertUserInfo", "phone", phone, "name", name);
        }
        return phone;
    }

    /** The last code the stand-in's SMS gateway sent to the phone. */
    public static String smsCode(String phone) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
        // Keeps the last match, so the newest code wins; null when none was sent. The space after
        // the phone stops one number matching a longer one.
        for (String line : lines) {
            if (line.startsWith("SMS " + phone + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** The newest showing dialog that has a view with this id. */
    private static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    public static String dialogText(int id) {
        Dialog dialog = dialogWith(id);
        // Null when no showing dialog has the view, which lets tests wait for a dialog to close.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    public static void clickInDialog(int id) {
        // Throws NullPointerException when no showing dialog holds the id.
        dialogWith(id).findViewById(id).performClick();
    }
}
