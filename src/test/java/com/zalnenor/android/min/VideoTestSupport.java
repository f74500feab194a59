/*
 * device builds the device-info chain and overrides its app fields with fixed values. server
 * starts a VideoAdServer on a folder and points ApiUrls.baseUrl at it, and bus combines a client
 * token and that device into an EventBus. Tests write files into the server's folder with write,
 * wait on background results with await, and clear singletons left by an earlier test with
 * resetSdk.
 */
package com.zalnenor.android.min;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalnenor.android.FeedAdSdkOptions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import videoadserver.VideoAdServer;

/**
 * Test helpers: the device chain with app values, the ad server stand-in on this machine, waiting
 * for background work.
 */
public final class VideoTestSupport {

    public static DeviceInfo device(Context context) {
        // Connection type and language come from the chain built on the context. The subclass
        // fixes the app name, versions, install id and OS version so those request fields match in
        // each run, while the package name comes from the context.
        return new DelegatingDeviceInfo(new ConnectionTypeProvider(context,
                new DeviceInfo2(new FallbackDeviceInfo(), context, Locale::getLanguage))) {
            @Override
            public String getAppName() {
                return "test app";
            }

            @Override
            public String getAppVersionName() {
                return "1.0";
            }

            @Override
            public String getPackageName() {
                return context.getPackageName();
            }

            @Override
            public String getSdkVersion() {
                return "1";
            }

            @Override
            public String getInstallUuid() {
                return "install-1";
            }

            @Override
            public String getOsVersion() {
                return "15";
            }
        };
    }

    public static VideoAdServer server(File root) throws IOException {
        VideoAdServer server = new VideoAdServer(root, 0).start();
        // ApiUrls.baseUrl is static, so after this call SDK requests go to this server until it is
        // set again.
        ApiUrls.baseUrl = server.baseUrl();
        return server;
    }

    public static void write(File root, String name, String content) throws IOException {
        File file = new File(root, name);
        // Creates missing parent folders so that names with subfolders can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static EventBus bus(Context context, String token) throws ClientTokenException {
        return new EventBus(token, new ClientTokenParser(token), device(context), FeedAdSdkOptions::new,
                new CustomParameterStore());
    }

    /**
     * Forgets the SDK started by an earlier test (its singleton outlives the test's application).
     */
    public static void resetSdk() throws ReflectiveOperationException {
        // Nulls the static instance field by reflection and clears the current view in
        // ViewRegistry, so the next test builds both anew.
        java.lang.reflect.Field instance = com.zalnenor.android.core.FeedAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ViewRegistry.getInstance().current.set(null);
    }

    public static String token() {
        return ClientTokenParserTest.token("publisher-1", "secret");
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of wall-clock time. The condition is tested first, so one that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, then sleeps 10 ms so background threads
            // can progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
