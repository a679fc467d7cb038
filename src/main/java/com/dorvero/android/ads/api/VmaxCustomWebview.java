package com.dorvero.android.ads.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of an HTML/MRAID ad. Its page gets the window.mraid API; commands come back as
 * mraid://{json} loads and go to the ad's MraidAdController.
 */
@SuppressLint("SetJavaScriptEnabled")
public class VmaxCustomWebview extends WebView {

    // window.mraid for the ad, window.mraidbridge for the controller; one command at a time
    static final String MRAID_BRIDGE = "<script>(function(){"
            + "var q=[],busy=false,state='loading',props={},listeners={};"
            + "function send(){if(busy||!q.length)return;busy=true;location.href='mraid://'+encodeURIComponent(JSON.stringify(q.shift()));}"
            + "function call(f,a){q.push({functionName:f,args:a||{}});send();}"
            + "function str(o){var r={};for(var k in o){var v=o[k];r[k]=(v!==null&&typeof v==='object')?str(v):String(v);}return r;}"
            + "function fire(e,v){var l=listeners[e]||[];for(var i=0;i<l.length;i++)l[i](v);}"
            + "window.mraidbridge={fireReadyEvent:function(){fire('ready');},"
            + "fireChangeEvent:function(p){for(var k in p){props[k]=p[k];if(k==='state'){state=p[k];fire('stateChange',state);}"
            + "if(k==='viewable')fire('viewableChange',p[k]);}},"
            + "nativeCallComplete:function(){busy=false;send();}};"
            + "window.mraid={getVersion:function(){return '2.0';},getState:function(){return state;},"
            + "isViewable:function(){return !!props.viewable;},getPlacementType:function(){return props.placementType;},"
            + "supports:function(f){return !!(props.supports||{})[f];},"
            + "addEventListener:function(e,f){(listeners[e]=listeners[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var l=listeners[e]||[];if(l.indexOf(f)>=0)l.splice(l.indexOf(f),1);},"
            + "expand:function(){call('expand');},close:function(){call('close');},open:function(u){call('open',{url:u});},"
            + "resize:function(){call('resize');},setResizeProperties:function(p){call('setResizeProperties',{resizeProperties:str(p)});},"
            + "useCustomClose:function(b){call('usecustomclose',{shouldUseCustomClose:String(b)});},"
            + "setOrientationProperties:function(p){call('setOrientationProperties',{orientationProperties:str(p)});},"
            + "createCalendarEvent:function(p){call('createCalendarEvent',str(p));},"
            + "playVideo:function(u){call('playVideo',{uri:u});},storePicture:function(u){call('storePicture',{uri:u});}};"
            + "})();</script>";

    /**
     * Set by destroy and reported by isDestroyed.
     */
    private boolean destroyed;

    public VmaxCustomWebview(Context context, final MraidAdController controller) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid://")) {
                    controller.handleMraidUrl(Uri.decode(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every page that finishes loading in this view, telling the controller
                // of loaded content and then of readiness, in that order.
                controller.onContentLoaded();
                controller.fireReadyEvent();
            }
        });
    }

    void loadAd(String markup) {
        // With a null base URL the page has no origin of its own, and the script comes first so
        // window.mraid exists before any creative script runs.
        loadDataWithBaseURL(null, MRAID_BRIDGE + markup, "text/html", "UTF-8", null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }
}
