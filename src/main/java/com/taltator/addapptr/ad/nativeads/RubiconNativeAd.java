/*
 * Turns a colon-separated ad id, keyword targeting, device data and consent state into one JSON
 * bid request for a single native impression, and posts it to a fixed exchange URL. load first
 * checks the id, then fills a tree of nested JSONObjects inside one try block, and finally sends
 * the body with PostRequest, returning before any answer arrives. getApplicationName supplies the
 * app name for the request. The remaining overrides return fixed values.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.networkhelpers.RubiconHelper;
import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.http.PostRequest;
import com.taltator.addapptr.module.AdvertisingIdHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.NativeAdViewImpressionTracker;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RubiconNativeAd extends NativeAd implements NativeAdViewImpressionTracker.NativeAdViewImpressionListener {

    private static final String URL = "https://staged-by-eu.rubiconproject.com/a/api/exchange.json?tk_xint=YOUR_ACCOUNT";

    @Override
    public boolean load(Activity activity, String adId,
                        final BannerSize requestedSize, final TargetingInformation targetingInformation) {
        // The base class load runs first, before the id is checked, so its setup happens even when
        // the id is rejected.
        super.load(activity, adId, requestedSize, targetingInformation);

        // At least four parts are needed, but only the first three are read: for "a1:s1:z1:x" the
        // account is "a1", the site "s1" and the zone "z1".
        final String[] adIdParts = adId.split(":");
        if (adIdParts.length < 4) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(RubiconHelper.class, "not enough arguments for Rubicon config! " +
                        "Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have the four required parts");
            return false;
        }

        final String accountId = adIdParts[0];
        final String siteId = adIdParts[1];
        final String zoneId = adIdParts[2];

        // The finished body has the shape {id, imp:[{id "1", native:{ver, requestobj:{layout,
        // assets}}, ext:{rp:{zone_id, target}}}], app:{name, bundle,
        // publisher:{ext:{rp:{account_id}}}, ext:{rp:{site_id}}}, device:{dnt, lmt, ua, ip, geo,
        // os}, regs:{gdpr}}.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonRequestImp = new JSONObject();
        JSONArray jsonRequestImpNativeArray = new JSONArray();
        JSONObject jsonRequestImpNative = new JSONObject();
        JSONObject jsonRequestImpNativeRequest = new JSONObject();
        JSONArray assetsArray = new JSONArray();
        JSONObject titleAsset = new JSONObject();
        JSONObject descriptionAsset = new JSONObject();
        JSONObject imageAsset = new JSONObject();
        JSONObject ctaAsset = new JSONObject();
        JSONObject impressionExt = new JSONObject();
        JSONObject rpImpressionExt = new JSONObject();
        JSONObject jsonRequestApp = new JSONObject();
        JSONObject jsonRequestAppPublisher = new JSONObject();
        JSONObject jsonRequestAppPublisherExt = new JSONObject();
        JSONObject jsonRequestAppPublisherExtRp = new JSONObject();
        JSONObject jsonRequestAppExt = new JSONObject();
        JSONObject jsonRequestAppExtRp = new JSONObject();
        JSONObject jsonRequestDevice = new JSONObject();
        JSONObject jsonRequestDeviceGeo = new JSONObject();
        JSONObject jsonRequestUserExt = new JSONObject();
        JSONObject jsonRequestRegs = new JSONObject();


        try {

            // Four assets with ids 1 to 4 in the order they are added to the array: title and
            // image have required 1, description and cta have required 0; lengths are 30, 5 and
            // 10, and the image is 64 by 64 PNG.
            titleAsset.put("id", 1);
            titleAsset.put("required", 1);
            JSONObject title = new JSONObject();
            title.put("len", 30);
            titleAsset.put("title", title);

            descriptionAsset.put("id", 2);
            descriptionAsset.put("required", 0);
            JSONObject description = new JSONObject();
            description.put("type", 3);
            description.put("len", 5);
            descriptionAsset.put("data", description);

            imageAsset.put("id", 3);
            imageAsset.put("required", 1);
            JSONObject image = new JSONObject();
            image.put("type", 1);
            image.put("w", 64);
            image.put("h", 64);
            JSONArray imageMimesArray = new JSONArray();
            imageMimesArray.put("image/png");
            image.put("mimes", imageMimesArray);
            imageAsset.put("img", image);

            ctaAsset.put("id", 4);
            ctaAsset.put("required", 0);
            JSONObject cta = new JSONObject();
            cta.put("type", 12);
            cta.put("len", 10);
            ctaAsset.put("data", cta);

            assetsArray.put(titleAsset);
            assetsArray.put(descriptionAsset);
            assetsArray.put(imageAsset);
            assetsArray.put(ctaAsset);
            jsonRequestImpNativeRequest.put("layout", 2);
            jsonRequestImpNativeRequest.put("assets", assetsArray);
            jsonRequestImpNative.put("ver", "1.0.0");
            jsonRequestImpNative.put("requestobj", jsonRequestImpNativeRequest);
            jsonRequestImp.put("native", jsonRequestImpNative);
            jsonRequestImp.put("id", "1");
            rpImpressionExt.put("zone_id", zoneId);

            // Each targeting key becomes an array of its values, so a map {"genre": ["news",
            // "sport"]} gives "target":{"genre":["news","sport"]}; without keyword targeting the
            // target key is left out.
            if (targetingInformation.hasKeywordTargeting()) {
                JSONObject rpTarget = new JSONObject();
                for (Map.Entry<String, List<String>> entry : targetingInformation.getKeywordTargetingMap().entrySet()) {
                    rpTarget.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
                rpImpressionExt.put("target", rpTarget);
            }

            impressionExt.put("rp", rpImpressionExt);
            jsonRequestImp.put("ext", impressionExt);
            jsonRequestImpNativeArray.put(jsonRequestImp);

            jsonRequestApp.put("name", getApplicationName(activity.getApplicationContext()));
            jsonRequestApp.put("bundle", activity.getApplicationContext().getPackageName());

            jsonRequestAppPublisherExtRp.put("account_id", accountId);
            jsonRequestAppPublisherExt.put("rp", jsonRequestAppPublisherExtRp);
            jsonRequestAppPublisher.put("ext", jsonRequestAppPublisherExt);
            jsonRequestApp.put("publisher", jsonRequestAppPublisher);

            jsonRequestAppExtRp.put("site_id", siteId);
            jsonRequestAppExt.put("rp", jsonRequestAppExtRp);
            jsonRequestApp.put("ext", jsonRequestAppExt);

            // One string serves both dnt and lmt: "1" when limit ad tracking is on, otherwise "0";
            // both are sent as strings, not numbers.
            String lmtTrackingValue = "0";
            if (AdvertisingIdHelper.isLimitAdTrackingEnabled()) {
                lmtTrackingValue = "1";
            }

            jsonRequestDevice.put("dnt", lmtTrackingValue);
            jsonRequestDevice.put("lmt", lmtTrackingValue);
            // If the http.agent property is null, JSONObject.put removes the key, so no ua is
            // sent.
            jsonRequestDevice.put("ua", System.getProperty("http.agent"));
            jsonRequestDevice.put("ip", AdRequestParams.getIP());

            // geo is added only when a location is known; the coordinates go in as decimal
            // strings, so a latitude of 52.5 is sent as "52.5".
            final Location location = LocationUtils.getLocation();
            if (location != null) {
                jsonRequestDeviceGeo.put("lat", Double.toString(location.getLatitude()));
                jsonRequestDeviceGeo.put("lon", Double.toString(location.getLongitude()));
                jsonRequestDeviceGeo.put("type", "GPS");
                jsonRequestDevice.put("geo", jsonRequestDeviceGeo);
            }

            jsonRequestDevice.put("os", "Android");

            // gdpr is "1" when consent is required, otherwise "0"; a consent string wins,
            // "opt-out" is used only when this network's consent is WITHHELD, and any other state
            // adds no consent value.
            if (ConsentHelper.isConsentRequired()) {
                jsonRequestRegs.put("gdpr", "1");
                if (ConsentHelper.getConsentString() != null) {
                    jsonRequestUserExt.put("consent", ConsentHelper.getConsentString());
                }
                else if (ConsentHelper.getConsentForNetwork(getConfig().getNetwork()) == AATKit.Consent.WITHHELD) {
                    jsonRequestUserExt.put("consent", "opt-out");
                }
            }
            else {
                jsonRequestRegs.put("gdpr", "0");
            }

            // A fresh random id is made on every load call.
            jsonRequest.put("id", UUID.randomUUID());
            jsonRequest.put("imp", jsonRequestImpNativeArray);
            jsonRequest.put("app", jsonRequestApp);
            jsonRequest.put("device", jsonRequestDevice);
            jsonRequest.put("regs", jsonRequestRegs);
        }
        catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(RubiconHelper.class, "Error preparing JSON for Rubicon request.", e);
            }
            return false;
        }

        // The response is only logged; no ad is created from it yet.
        new PostRequest(URL, jsonRequest.toString(), new PostRequest.RequestListener() {
            @Override
            public void onRequestSuccessful(String response) {
                Log.w("tab", response);
            }

            @Override
            public void onRequestFailed(int statusCode) {
                Log.w("tab", String.valueOf(statusCode));
            }
        }, "YOUR_ACCOUNT", "YOUR_PASSWORD");

        // True means the request was sent, not that an ad is available.
        return true;
    }

    private RubiconHelper.LoadListener createListener() {
        return new RubiconHelper.LoadListener() {
            @Override
            public void onSucceeded(String creativeId) {
            }

            @Override
            public void onFailed(String errorMessage) {
                notifyListenerThatAdFailedToLoad(errorMessage);
            }
        };
    }

    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // Uses the non-localised label when the app has no label resource, and otherwise resolves
        // the label through the context. An app with no label at all gives null, so no name is sent.
        return labelRes == 0 ? (applicationInfo.nonLocalizedLabel == null ? null : applicationInfo.nonLocalizedLabel.toString()) : context.getString(labelRes);
    }

    @Override
    public View getBrandingLogo() {
        // No branding view is supplied.
        return null;
    }

    @Override
    public boolean isExpired() {
        // The ad never reports itself expired.
        return false;
    }

    @Override
    public void onImpressionDetected() {

    }

    @Override
    public boolean isReady() {
        // This ad always reports false for ready.
        return false;
    }
}
