// Stand-in for the video ad server: answers tag and event requests and serves VAST, media, tracker and bridge files from a folder, on this machine.
package videoadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnenor.proto.Events;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POST 1/native/tags answers with the tag response handed to {@link #tagResponse} and keeps the
 * request; POST 1/native/events keeps the event; every other GET is kept and answered with the
 * file of that path under the folder (404 when there is none). In tag responses and in .xml, .html
 * and .js files "{BASE}" stands for this server's base URL. Without a file of that path,
 * vpaid/bridge.html is the VPAID bridge page below.
 */
public final class VideoAdServer {
    public final File root;
    public final HttpServer server;
    public volatile Tags.GetNativeTagResponse tagResponse;
    public final List<Tags.GetNativeTagRequest> tagRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<Models.NativeEvent> events = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Loads a VPAID 2 creative (FAVPAID.load(url, "fab64:"+base64 ad parameters, timeout)),
     * drives it with FAVPAID.start/pause/setVolume and reports to the SDK's FAVpaidApi object.
     */
    public static final String BRIDGE_PAGE = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>\n"
            + "<body style=\"margin:0;background:#000\"><div id=\"slot\" style=\"position:absolute;top:0;left:0;right:0;bottom:0\"></div>\n"
            + "<script>(function () {\n"
            + "  var api = window.FAVpaidApi, ad = null, started = false;\n"
            + "  var state = {status: 'loaded', volume: 0, position: 0, duration: -1, playing: false};\n"
            + "  function send() { api.onState(JSON.stringify(state)); }\n"
            + "  function forward(name) { ad.subscribe(function (data) {\n"
            + "    api.onEvent(JSON.stringify({type: name, handlesSelf: false, payload: String(data || '')})); }, name); }\n"
            + "  window.FAVPAID = {\n"
            + "    load: function (url, params, timeout) {\n"
            + "      var script = document.createElement('script');\n"
            + "      script.src = url;\n"
            + "      script.onerror = function () { api.onError('VPAID creative did not load: ' + url); };\n"
            + "      script.onload = function () {\n"
            + "        ad = window.getVPAIDAd();\n"
            + "        ad.subscribe(function () { state.status = 'ready'; state.duration = Math.round(ad.getAdDuration() * 1000); send();\n"
            + "          state.status = 'playing'; }, 'AdLoaded');\n"
            + "        ad.subscribe(function () { state.playing = true; api.onPlaying(true); }, 'AdStarted');\n"
            + "        ad.subscribe(function () { api.onPlaying(false); }, 'AdPaused');\n"
            + "        ad.subscribe(function () { api.onPlaying(true); }, 'AdPlaying');\n"
            + "        ad.subscribe(function () { state.completed = true; state.stopped = true; state.playing = false;\n"
            + "          state.position = state.duration; send(); }, 'AdVideoComplete');\n"
            + "        ad.subscribe(function () { state.stopped = true; send(); }, 'AdStopped');\n"
            + "        ad.subscribe(function (message) { state.error = String(message || 'VPAID error'); state.stopped = true; send(); }, 'AdError');\n"
            + "        ad.subscribe(function (url, id, playerHandles) { api.onEvent(JSON.stringify(\n"
            + "          {type: 'AdClickThru', handlesSelf: !playerHandles, payload: String(url || '')})); }, 'AdClickThru');\n"
            + "        ['AdInteraction', 'AdUserAcceptInvitation', 'AdUserMinimize', 'AdUserClose', 'AdLog'].forEach(forward);\n"
            + "        var encoded = String(params);\n"
            + "        var adParameters = encoded.indexOf('fab64:') === 0 ? atob(encoded.substring(6)) : encoded;\n"
            + "        ad.initAd(window.innerWidth, window.innerHeight, 'normal', 0, {AdParameters: adParameters},\n"
            + "          {slot: document.getElementById('slot')});\n"
            + "      };\n"
            + "      document.head.appendChild(script);\n"
            + "    },\n"
            + "    start: function () { if (!ad) { return; } if (started) { ad.resumeAd(); } else { started = true; ad.startAd(); } },\n"
            + "    pause: function () { if (ad) { ad.pauseAd(); } },\n"
            + "    setVolume: function (volume) { state.volume = volume; if (ad) { ad.setAdVolume(volume); } send(); }\n"
            + "  };\n"
            + "  setInterval(function () {\n"
            + "    if (ad && state.playing && !state.stopped && state.duration > 0) {\n"
            + "      state.position = Math.max(0, state.duration - Math.round(ad.getAdRemainingTime() * 1000)); send(); }\n"
            + "  }, 250);\n"
            + "  send();\n"
            + "})();</script></body></html>\n";

    public VideoAdServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public VideoAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/1/native/tags")) {
                tagRequests.add(Tags.GetNativeTagRequest.parseFrom(body));
                Tags.GetNativeTagResponse response = tagResponse;
                if (response == null) {
                    answer(exchange, 404, new byte[0], "text/plain");
                    return;
                }
                Tags.GetNativeTagResponse filled = response.toBuilder()
                        .setVpaidBridgeUrl(withBase(response.getVpaidBridgeUrl()))
                        .setTag(response.getTag().toBuilder().setVastUrl(withBase(response.getTag().getVastUrl())))
                        .build();
                answer(exchange, 200, filled.toByteArray(), "application/x-protobuf");
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/1/native/events")) {
                events.add(Events.CreateNativeEventRequest.parseFrom(body).getEvent());
                answer(exchange, 200, new byte[0], "application/x-protobuf");
            } else {
                requests.add(exchange.getRequestURI().toString());
                File file = new File(root, path.substring(1));
                if (!file.isFile() && path.equals("/vpaid/bridge.html")) {
                    answer(exchange, 200, BRIDGE_PAGE.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                    return;
                }
                if (!file.isFile()) {
                    answer(exchange, 404, new byte[0], "text/plain");
                    return;
                }
                byte[] content = Files.readAllBytes(file.toPath());
                String type = contentType(file.getName());
                if (type.startsWith("text/") || type.endsWith("javascript")) {
                    content = withBase(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                answer(exchange, 200, content, type);
            }
        } catch (IOException | RuntimeException e) {
            answer(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private String withBase(String text) {
        return text.replace("{BASE}", baseUrl());
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) {
            return "text/xml";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".js")) {
            return "application/javascript";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream output = exchange.getResponseBody();
            output.write(body);
            output.close();
        }
        exchange.close();
    }
}
