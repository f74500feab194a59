/*
 * MRAID for creatives shown by the rich-media SDK. Each mraid.x(...) call is handed to the native
 * bridge registered on the ad view as window.JavaScriptBridge; the SDK calls back through the
 * functions at the end (native -> creative).
 */
(function (window) {
  'use strict';
  if (window.mraid) { return; }
  var bridge = function () { return window.JavaScriptBridge; };
  var listeners = {};
  var state = 'loading';
  var viewable = false;
  var exposure = 0;
  var effect = 'banner';
  var volume = -1;
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var resizeProperties = null;
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var placement = { width: 0, height: 0, viewportWidth: 0, viewportHeight: 0 };

  var str = function (v) { return v === undefined || v === null ? null : String(v); };
  var call = function (name, args) {
    var b = bridge();
    if (!b || typeof b[name] !== 'function') { return undefined; }
    return b[name].apply(b, Array.prototype.map.call(args || [], str));
  };
  var json = function (text) {
    try { return text ? JSON.parse(text) : null; } catch (e) { return null; }
  };
  var forward = function (name) { return function () { return call(name, arguments); }; };

  var mraid = {
    getVersion: function () { return '3.0'; },
    getState: function () { return state; },
    isViewable: function () { return viewable; },
    getExposure: function () { return exposure; },
    getEffect: function () { return effect; },
    getAudioVolume: function () { return volume; },
    getPlacementDimensions: function () { return placement; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      listeners[event] = listener ? list.filter(function (l) { return l !== listener; }) : [];
    },

    /* creative -> native */
    close: forward('close'),
    unload: forward('unload'),
    expand: forward('expand'),
    resize: forward('resize'),
    open: forward('open'),
    openInAppView: forward('openInAppView'),
    openInBrowser: forward('openInBrowser'),
    playVideo: forward('playVideo'),
    storePicture: forward('storePicture'),
    useCustomClose: forward('useCustomClose'),
    logMessage: forward('logMessage'),
    initAudioVolumeChange: forward('initAudioVolumeChange'),
    setAdPosition: forward('setAdPosition'),
    setCloseButtonPosition: forward('setCloseButtonPosition'),
    setLandingPageURLs: forward('setLandingPageURLs'),
    setExitApplicationAlertData: forward('setExitApplicationAlertData'),
    visxClearPlacement: forward('visxClearPlacement'),
    visxClosePlacement: forward('visxClosePlacement'),
    visxEnableOnScrollEvent: forward('visxEnableOnScrollEvent'),
    visxOnAdViewable: forward('visxOnAdViewable'),
    visxRefreshPlacement: forward('visxRefreshPlacement'),
    visxSetPlacementDimension: forward('visxSetPlacementDimension'),
    visxSetPlacementEffect: forward('visxSetPlacementEffect'),
    visxShowAdvertisementMessageAbove: forward('visxShowAdvertisementMessageAbove'),
    visxShowAdvertisementMessageBelow: forward('visxShowAdvertisementMessageBelow'),
    visxShowBrandedTakeoverSticky: forward('visxShowBrandedTakeoverSticky'),
    visxHideBrandedTakeoverSticky: forward('visxHideBrandedTakeoverSticky'),
    visxVideoFinished: forward('visxVideoFinished'),
    visxVideoWasCanceled: forward('visxVideoWasCanceled'),
    visxVideoWasMuted: forward('visxVideoWasMuted'),
    visxVideoWasUnmuted: forward('visxVideoWasUnmuted'),
    /* (id, description, location, summary, start, end, status, transparency, recurrence, reminder),
       or one MRAID calendar object with those fields */
    createCalendarEvent: function () {
      var a = arguments;
      if (a.length === 1 && typeof a[0] === 'object' && a[0] !== null) {
        var e = a[0];
        var text = function (v) { return typeof v === 'object' && v !== null ? JSON.stringify(v) : v; };
        a = [e.id, e.description, e.location, e.summary, e.start, e.end, e.status, e.transparency,
          text(e.recurrence), e.reminder];
      }
      return call('createCalendarEvent', a);
    },
    setExpandProperties: function (p) {
      expandProperties = p || expandProperties;
      call('setExpandProperties', [expandProperties.width, expandProperties.height, expandProperties.useCustomClose]);
    },
    getExpandProperties: function () { return expandProperties; },
    setResizeProperties: function (p) {
      resizeProperties = p;
      call('setResizeProperties', [p.width, p.height, p.customClosePosition, p.offsetX, p.offsetY, p.allowOffscreen]);
    },
    getResizeProperties: function () { return resizeProperties; },
    /* (lock "true"/"false", "portrait"/"landscape"), or an MRAID orientation object */
    setOrientationProperties: function (lock, orientation) {
      if (typeof lock === 'object' && lock !== null) {
        orientationProperties = lock;
        orientation = lock.forceOrientation;
        lock = lock.allowOrientationChange === false;
      }
      call('setOrientationProperties', [lock, orientation]);
    },
    getOrientationProperties: function () { return orientationProperties; },
    getMaxSize: function () { return json(call('getMaxSize')); },
    getScreenSize: function () { return json(call('getScreenSize')); },
    getCurrentPosition: function () { return json(call('getCurrentPosition')); },
    getDefaultPosition: function () { return json(call('getCurrentPosition')); },
    getAbsoluteScreenSize: function (value) { return json(call('getAbsoluteScreenSize', [value])); },
    getLocation: function () { var l = json(call('getLocation')); return l === -1 ? null : l; },
    getCurrentAppOrientation: function () {
      var o = json(call('getCurrentAppOrientation'));
      if (o && typeof o.orientation === 'string') { o.orientation = o.orientation.trim(); }
      return o;
    },

    /* native -> creative */
    audioVolumeChange: function (v) { volume = v; fire('audioVolumeChange', [v]); },
    setCurrentAppOrientation: function (o, lock) { fire('orientationChange', [o, lock === true || lock === 'true']); },
    initPlacementDimensions: function (w, h, vw, vh) {
      placement = { width: w, height: h, viewportWidth: vw, viewportHeight: vh };
      fire('sizeChange', [w, h]);
    },
    visxOnScroll: function (rangeY, rangeX, position, delta) { fire('visxOnScroll', [rangeY, rangeX, position, delta]); },
    _fireEvent: function (name) { fire(name, Array.prototype.slice.call(arguments, 1)); },
    _setState: function (s) {
      var wasLoading = state === 'loading';
      state = s;
      if (wasLoading && s !== 'loading') { fire('ready', []); }
      fire('stateChange', [s]);
    },
    _setViewable: function (v) { viewable = v; fire('viewableChange', [v]); },
    _setExposure: function (pct) { exposure = pct; fire('exposureChange', [pct]); },
    _setEffect: function (e) { effect = e; fire('effectChange', [e]); }
  };

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (l) {
      try { l.apply(window, args); } catch (e) { if (window.console) { console.log(e); } }
    });
  }

  window.mraid = mraid;
  window.non_mraid = window.non_mraid || {
    stopDurationTimer: function () { fire('stopDurationTimer', []); }
  };
}(window));
