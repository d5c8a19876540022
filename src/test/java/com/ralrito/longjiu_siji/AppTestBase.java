/*
 * Gives each Robolectric screen test a MockWebServer in place of the driver server. Before each
 * test it seeds the two type-list replies, installs a dispatcher over the replies map and points
 * api.url and img.url at the server. App reads those properties, so screens built afterwards talk
 * to it. Retrofit callbacks are posted to the main looper, so the helpers keep idling that looper
 * until a condition holds. Other helpers read recorded form requests, write a picture for the
 * image picker and drive the picker back to the screen.
 */
package com.ralrito.longjiu_siji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A MockWebServer as the driver server, and the waits that a screen's replies need. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Must match the path of App's base address. The dispatcher strips exactly this prefix, and
     * server.url(API) builds the base with it.
     */
    protected static final String API = "/index.php/Api/";
    /** A 1x1 PNG: the pictures on the device, and every stored image that the server answers. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNg+M8AAAICAQB7CYF4AAAAAElFTkSuQmCC");
    /**
     * JUnit makes a new instance for each test, so the server, replies and upload counter start
     * fresh every time.
     */
    protected final MockWebServer server = new MockWebServer();
    /** Reply body by call path, HTTP 404 where none or null is set; Upload/img answers uploads/1.png, … unless set. */
    protected final Map<String, String> replies = new HashMap<>();
    /**
     * Numbers the default upload replies in the order they arrive. fillForm's nine uploads get
     * uploads/1.png to uploads/9.png.
     */
    private int uploads;
    protected Activity activity;

    @Before
    public void startServer() throws IOException {
        // Seeded with three entries each, the count that open waits for. A test may replace them.
        replies.put("Driver/carType", reply(200, "{\"1\":\"A1\",\"2\":\"B1\",\"3\":\"C1\"}"));
        replies.put("Driver/drivingType", reply(200, "[{\"id\":1,\"type\":\"出租车\"},{\"id\":2,\"type\":\"网约车\"},{\"id\":3,\"type\":\"顺风车\"}]"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Image loads from the img.url host ask for paths under /uploads/, and each gets
                // the PNG whatever the name.
                if (request.getPath().startsWith("/uploads/")) {
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                // For example, "/index.php/Api/Driver/enroll" becomes "Driver/enroll". A query
                // string would stay part of the key.
                String path = request.getPath().substring(API.length());
                String body = replies.get(path);
                // containsKey separates an absent key from a null one: replies.put("Upload/img",
                // null) turns off the numbered default and gives 404.
                if (!replies.containsKey(path) && path.equals("Upload/img")) {
                    body = reply(200, "[\"uploads/" + (++uploads) + ".png\"]");
                }
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // Set before any screen is built, because App reads api.url only when it first creates the
        // engine.
        System.setProperty("api.url", server.url(API).toString());
        System.setProperty("img.url", server.url("/").toString());
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
        // Cleared so later runs fall back to App's default addresses.
        System.clearProperty("api.url");
        System.clearProperty("img.url");
    }

    /** Starts the screen and waits until both type lists have come from the server. */
    protected void open(Class<? extends Activity> screen) {
        activity = Robolectric.buildActivity(screen).setup().get();
        // Both spinners fill from server replies that arrive on other threads, so open waits until
        // each holds the three seeded entries.
        await(() -> spinner(R.id.enroll_spn_cartype).getCount() == 3 && spinner(R.id.enroll_spn_yingyunype).getCount() == 3);
    }

    protected Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the main-thread work that the click posted. Work that waits on a server reply needs
        // await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String reply(int status, String result) {
        // reply(200, "null") gives {"status":200,"msg":"m200","result":null}.
        return "{\"status\":" + status + ",\"msg\":\"m" + status + "\",\"result\":" + result + "}";
    }

    /** Runs the main looper until the condition holds, as replies arrive on OkHttp's threads. */
    protected static void await(BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 s. Each pass idles the main looper so that posted
        // Retrofit callbacks run before the check.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next request to the given call, skipping others: its form fields, and its raw body under "". */
    protected Map<String, String> request(String path) throws InterruptedException {
        while (true) {
            // Each wait lasts up to 10 s. Requests to other paths, such as the type lists or image
            // loads, are taken and dropped, so a later call cannot find them.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            if (request == null) {
                throw new AssertionError("no request to " + path);
            }
            if (request.getPath().equals(API + path)) {
                Map<String, String> fields = new HashMap<>();
                // The raw body is kept for multipart checks. For such a body the split below only
                // yields meaningless keys.
                fields.put("", request.getBody().readUtf8());
                for (String pair : fields.get("").split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        // Decodes percent escapes as UTF-8 and '+' as a space:
                        // "service_type=1%2C2" gives "1,2".
                        fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                    }
                }
                return fields;
            }
        }
    }

    protected static void grantPermissions(String... permissions) {
        // Granted on the application, so checkSelfPermission in any activity sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A small PNG in the device's pictures folder, where the picker lists it. */
    protected static void picture(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored, which is harmless when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), PNG);
    }

    /** Opens the picker that the screen started, taps its first file and hands the result back. */
    protected static void pickFirstPicture(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Fails unless the screen started the library's picker for a result.
        assertEquals(ImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();
        // Takes the first child of the picker's content view as its file list. Item 0 is the first
        // file listed, and tapping it sets the picker's result.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        // Hands the result to the screen with the request code that started the picker.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
