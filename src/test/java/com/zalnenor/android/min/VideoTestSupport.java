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
final class VideoTestSupport {

    static DeviceInfo device(Context context) {
        return new ConnectionStatus(new ConnectionTypeProvider(context,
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

    static VideoAdServer server(File root) throws IOException {
        VideoAdServer server = new VideoAdServer(root, 0).start();
        ApiUrls.baseUrl = server.baseUrl();
        return server;
    }

    static void write(File root, String name, String content) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static ResponseListener bus(Context context, String token) throws ClientTokenException {
        return new ResponseListener(token, new ClientTokenParser(token), device(context), FeedAdSdkOptions::new,
                new CustomParameterStore());
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it).
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
