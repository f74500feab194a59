/*
 * Turns a tag response into an AdResult by resolving its VAST chain. apply fetches the tag's VAST
 * URL and parses each document for trackers and a further wrapper URL, collecting all trackers by
 * event type across the chain. The first document without a wrapper URL goes to inline, which
 * reads the media files and picks the first usable one with chooseAsset. Wrapper targets are
 * checked against the tag's URL filter, and sampled tags send diagnostic events through the
 * reporting callback. Failures end as error results carrying the collected error tracker URLs
 * rather than as thrown exceptions.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Resolves the VAST ad of a tag: fetches the tag's VAST URL, follows wrappers while they allow it
 * and the tag's URL lists pass them, reads the InLine ad and chooses its media asset.
 */
public final class VastResolver implements BiMapper<Tags.GetNativeTagResponse, AdRequestTask.RequestParams, AdResult> {
    /**
     * The most documents read in one resolution, counting the first. A document at that count that
     * is still a wrapper fails with code 302.
     */
    public static final int MAX_WRAPPERS = 5;

    /**
     * Receives diagnostic events. Every call in this class is guarded by the tag's sampling flag.
     */
    public final Callback<TrackingEvent2> reporting;
    /**
     * Applied to each fetched URL. Its result goes into the request diagnostic event.
     */
    public final Mapper<String, Map> queryParser;

    public VastResolver(Callback<TrackingEvent2> reporting, Mapper<String, Map> queryParser) {
        this.reporting = reporting;
        this.queryParser = queryParser;
    }

    @Override
    public final AdResult apply(Tags.GetNativeTagResponse tag, AdRequestTask.RequestParams params) {
        String placementId = params.placementId;
        String key = tag.getTagRequestId();
        boolean sampled = tag.getReportingShouldSample();
        // Holds the trackers from every document in the chain, keyed by event type, so wrapper
        // trackers stay with the final ad and with error results.
        Map<AdEventType, List<TrackingEvent>> events = new HashMap<>();
        // Holds the URL being fetched, so each catch block names the one that failed.
        String url = tag.getTag().getVastUrl();
        // Holds the previous wrapper's active flag. Once a wrapper is not active, the next wrapper
        // found fails with 302.
        boolean mayFollow = true;
        try {
            if (url.length() == 0) {
                throw new AdMessageException("no VAST URL in the tag");
            }
            for (int depth = 0; ; depth++) {
                URI uri = new URI(url);
                // The first URL comes from the tag itself and is not filtered. Only the wrapper
                // targets at depth 1 and above are checked.
                if (depth > 0 && !VastUrlFilter.isAllowed(uri, tag)) {
                    if (sampled) {
                        reporting.accept(new BlockedVastAd(placementId, key, tag, uri));
                    }
                    // A blocked URL ends resolution with a set of the error trackers collected so
                    // far, so duplicates are dropped.
                    return new AdResult(new VastRequestError(new AdMessageException("VAST URL blocked by the tag: " + url),
                            placementId, key, tag, new HashSet<>(errorUrls(events, null))));
                }
                Document document = fetch(uri, tag, placementId, key);
                AdTrackingState state = new VastDocumentParser().parse(document);
                // Merges this document's trackers into the running map, creating a list for a type
                // the first time it appears. Each list keeps document order, outer wrapper first.
                for (Map.Entry<AdEventType, Collection<TrackingEvent>> entry : state.eventListeners.entrySet()) {
                    List<TrackingEvent> list = events.get(entry.getKey());
                    if (list == null) {
                        list = new ArrayList<>();
                        events.put(entry.getKey(), list);
                    }
                    list.addAll(entry.getValue());
                }
                // A document with no wrapper URL is the InLine ad.
                if (state.vastUrl == null) {
                    return inline(document, state, events, tag, placementId, key);
                }
                // Checked before following. With MAX_WRAPPERS 5, a wrapper at depth 4 gives 4 + 1
                // >= 5 and throws, so at most four wrappers are followed.
                if (!mayFollow || depth + 1 >= MAX_WRAPPERS) {
                    throw new InvalidVastException("wrapper limit reached at " + url, 302);
                }
                mayFollow = state.active;
                url = state.vastUrl;
            }
        } catch (VastException e) {
            // VAST errors, including those thrown above, become a NativeAdError. It carries the
            // exception's code, its own error URLs and the collected error trackers.
            if (sampled) {
                reporting.accept(new VastTagFailedEvent(placementId, key, tag, e, ErrorReason.ErrorReasonUnknown, url));
            }
            return new AdResult(new NativeAdError(e.getMessage(), e, placementId, key, tag, errorUrls(events, e), e.getErrorCode()));
        } catch (RequestException e) {
            // The request failure is wrapped in a VastException naming the URL, so the reported
            // event and the result carry one. initCause keeps the request error as its cause.
            VastException cause = new AdMessageException("error requesting " + url);
            cause.initCause(e);
            if (sampled) {
                reporting.accept(new VastTagFailedEvent(placementId, key, tag, cause, e.getErrorReason(), url));
            }
            // No connectivity gets its own result, without the tag or error trackers.
            if (e.getErrorReason() == ErrorReason.ErrorReasonNoConnectivity) {
                return new AdResult(new NoConnectivityError(e, placementId, key));
            }
            return new AdResult(new VastRequestError(cause, placementId, key, tag, new HashSet<>(errorUrls(events, null))));
        } catch (URISyntaxException e) {
            // A malformed URL, whether from the tag or from a wrapper, ends with code 900.
            return new AdResult(new NativeAdError("invalid VAST URL " + url, e, placementId, key, tag, errorUrls(events, null), 900));
        }
    }

    /**
     * Requests the URI with the tag's header overrides and parses the body as XML. When sampling,
     * a request event goes out before the call and a response event after it.
     */
    private Document fetch(URI uri, Tags.GetNativeTagResponse tag, String placementId, String key) throws RequestException, NotVastException {
        if (tag.getReportingShouldSample()) {
            reporting.accept(new VastTagRequestEvent(placementId, key, tag, uri.toString(), key, queryParser.apply(uri.toString())));
        }
        // A failed request propagates as RequestException to apply.
        HttpResponse response = new BaseRequest(uri, new HeaderInjector(tag.getTag().getConfig().getHeaderOverridesMap())).execute(null);
        if (tag.getReportingShouldSample()) {
            reporting.accept(new VerboseVastTagEvent(placementId, key, tag, response.headers, response.url, response.reason, response.statusCode, response.body));
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // parse errors are thrown, not printed
            builder.setErrorHandler(new DefaultHandler());
            // A null or empty body fails here too and lands in the catch below.
            return builder.parse(new ByteArrayInputStream(response.body));
        } catch (Exception e) {
            // Any failure, including building the parser, becomes NotVastException with the URI in
            // its message.
            throw new NotVastException("invalid XML from " + uri, e);
        }
    }

    /**
     * Builds the ad from the InLine document: media files, verifications, ad id, duration, skip
     * offset, click-through and ad parameters. It adds the trackers merged from the whole chain.
     */
    private static AdResult inline(Document document, AdTrackingState state, Map<AdEventType, List<TrackingEvent>> events,
                                   Tags.GetNativeTagResponse tag, String placementId, String key) throws VastException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            List<VastMediaFile> mediaFiles = InlineParser.readMediaFiles(document, xpath);
            List<TrackingKey> kinds = new ArrayList<>();
            for (VastMediaFile file : mediaFiles) {
                // Splits each MIME type into type and subtype, e.g. video/mp4 gives video and mp4.
                // A value without a slash gives the whole text and null, and a null mimeType
                // becomes "null".
                String[] type = String.valueOf(file.mimeType).split("/", 2);
                kinds.add(new TrackingKey(type[0], type.length > 1 ? type[1] : null));
            }
            // XPath returns an empty string when the first Ad has no id attribute. In that case
            // the parsed creative id is used.
            String adId = xpath.evaluate("//VAST/Ad[1]/@id", document);
            AdData ad = new AdData(events, mediaFiles, InlineParser.readVerifications(document, xpath),
                    adId.length() > 0 ? adId : state.creativeId, state.durationMillis,
                    InlineParser.readSkipOffset(document, xpath, state.durationMillis),
                    InlineParser.readClickThrough(document, xpath), kinds, state.mediaUrl);
            ad.adParameters = InlineParser.readAdParameters(document, xpath);
            AssetValidation.ValidationResult result = chooseAsset(mediaFiles);
            if (result.asset == null) {
                // No usable media file gives code 403, with the validation errors in the message.
                return new AdResult(new NativeAdError("no supported media file: " + result.errors, null, placementId, key, tag,
                        errorUrls(events, null), 403));
            }
            return new AdResult(new LoadedAd(tag, ad, result.asset));
        } catch (javax.xml.xpath.XPathExpressionException e) {
            throw new InvalidXPathException(e);
        }
    }

    /**
     * The first media file that passes validation; the errors of the ones before it.
     */
    public static AssetValidation.ValidationResult chooseAsset(List<VastMediaFile> mediaFiles) {
        ArrayList<AssetValidation.ValidationError> errors = new ArrayList<>();
        for (VastMediaFile file : mediaFiles) {
            URI uri;
            try {
                // An unparsable URL is recorded and the next file is tried.
                uri = new URI(file.url);
            } catch (URISyntaxException e) {
                errors.add(new AssetValidation.ValidationError(AssetValidation.ValidationReason.URI_SYNTAX, file, file.url));
                continue;
            }
            String mimeType = String.valueOf(file.mimeType);
            // Matches VPAID in any letter case.
            boolean vpaid = "VPAID".equalsIgnoreCase(file.apiFramework);
            // Each failing file records only the first reason, checked in this order: an
            // apiFramework other than VPAID, a URL without a scheme, a MIME type outside video/,
            // image/ and text/html, then a size not above zero. VPAID files skip the type and size
            // checks, and text/html skips the size check. E.g. video/mp4 at 0x360 fails with
            // INVALID_SIZE, while text/html at 0x0 passes.
            if (file.apiFramework != null && !vpaid) {
                errors.add(new AssetValidation.ValidationError(AssetValidation.ValidationReason.VPAID_INVALID, file, file.apiFramework));
            } else if (uri.getScheme() == null) {
                errors.add(new AssetValidation.ValidationError(AssetValidation.ValidationReason.URI_SYNTAX, file, file.url));
            } else if (!vpaid && !mimeType.startsWith("video/") && !mimeType.startsWith("image/") && !mimeType.equals("text/html")) {
                errors.add(new AssetValidation.ValidationError(AssetValidation.ValidationReason.NOT_SUPPORTED, file, mimeType));
            } else if (!vpaid && !mimeType.equals("text/html") && (file.width <= 0 || file.height <= 0)) {
                errors.add(new AssetValidation.ValidationError(AssetValidation.ValidationReason.INVALID_SIZE, file, null));
            } else {
                return new AssetValidation.ValidationResult(new ImmutableAsset(uri, file.url, mimeType, file.width, file.height,
                        file.bitrate, file.scalable, file.maintainAspectRatio, file.responsive, file.apiFramework), errors);
            }
        }
        // No file passed, so the result has a null asset and every file's error.
        return new AssetValidation.ValidationResult(null, errors);
    }

    /**
     * Puts the exception's own error URLs first, then the error trackers of the whole chain,
     * dropping duplicates but keeping first-seen order. With a null exception, only the trackers
     * count.
     */
    private static List<String> errorUrls(Map<AdEventType, List<TrackingEvent>> events, VastException e) {
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        if (e != null) {
            urls.addAll(e.errors);
        }
        List<TrackingEvent> errors = events.get(AdEventType.error);
        if (errors != null) {
            for (TrackingEvent event : errors) {
                urls.add(event.getUrl());
            }
        }
        return new ArrayList<>(urls);
    }
}
