package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdSdkOptions;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The event bus: tells its listeners of each event, then sends it to the ad server and calls its
 * trackers. It also holds the client token and custom parameters that ad requests are made with.
 */
public final class EventBus implements Callback<TrackingEvent2> {
    /**
     * Upper-case letters and underscores in square brackets; group 1 is the name. Example: in
     * a?x=[SOME_NAME], group 1 is SOME_NAME.
     */
    private static final Pattern MACRO = Pattern.compile("\\[([A-Z_]+)]");

    /**
     * Copy-on-write, so listeners can be added or removed while an event is being delivered.
     */
    public final List<Callback<TrackingEvent2>> listeners = new CopyOnWriteArrayList<>();
    public final String clientToken;
    public final ClientTokenParser clientTokenParser;
    public final DeviceInfo deviceInfo;
    public final Provider<FeedAdSdkOptions> options;
    public final CustomParameterStore customParameters;

    public EventBus(String clientToken, ClientTokenParser clientTokenParser, DeviceInfo deviceInfo, Provider<FeedAdSdkOptions> options, CustomParameterStore customParameters) {
        this.clientToken = clientToken;
        this.clientTokenParser = clientTokenParser;
        this.deviceInfo = deviceInfo;
        this.options = options;
        this.customParameters = customParameters;
    }

    @Override
    public final void accept(TrackingEvent2 event) {
        accept(event, null);
    }

    /**
     * done (may be null) gets true when the event and all its trackers went out.
     */
    public final void accept(TrackingEvent2 event, Callback<Boolean> done) {
        // Listeners hear the event on the caller's thread, before anything is sent.
        for (Callback<TrackingEvent2> listener : listeners) {
            listener.accept(event);
        }
        // An AsyncTask runs once, so each event gets its own sender.
        new NativeEventSender(() -> new AuthState(clientToken), deviceInfo, this::trackerRequest, done, this, options).accept(event);
    }

    /**
     * The request of one tracker URL with its macros filled; macros the SDK does not know are
     * handled as the event's encoding mode says.
     */
    public final BaseRequest trackerRequest(String url, TrackingEvent2 event) {
        // Built anew on each call, so every value is taken for this event.
        List<QueryParam> known = new ArrayList<>();
        known.add(new ErrorCodeParam(event.getErrorCode()));
        known.add(new CacheBuster());
        if (event.getTag() != null) {
            known.add(new AdServingIdParameter(event.getTag().getTagRequestId()));
        }
        known.add(new BundleIdParam(deviceInfo::getPackageName));
        known.add(new GdprRegulations(false));
        MacroMode mode = event.getEncodingMode();
        Matcher matcher = MACRO.matcher(url);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String replacement = null;
            for (QueryParam param : known) {
                // The loop does not stop at the first match, so when names repeat the later param
                // wins.
                if (param.getName().equals(matcher.group(1))) {
                    replacement = encode(param.getValue());
                }
            }
            if (replacement == null) {
                // Unknown macro: REMOVE drops it, KEEP leaves it raw, any other mode URL-encodes
                // it. Example: [X_Y] becomes %5BX_Y%5D.
                replacement = mode == MacroMode.REMOVE ? "" : mode == MacroMode.KEEP ? matcher.group() : encode(matcher.group());
            }
            // quoteReplacement keeps $ and \ in values from being read as group references.
            matcher.appendReplacement(filled, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(filled);
        // URI.create throws IllegalArgumentException when the filled text is not a valid URI.
        return new BaseRequest(URI.create(filled.toString()), new HeaderInjector(
                event.getExtraHeaders() == null ? Collections.emptyMap() : event.getExtraHeaders()));
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string. Java always supports UTF-8, so the catch is not
            // reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
