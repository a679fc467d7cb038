package com.lorbevel.browser.data;

import retrofit2.Response;

/** Callback types of the server calls made through AppDataRepository. */
public class ApiCallbacks {

    /** Answer to one server call, delivered on the main thread. */
    public interface ResponseCallback {
        void onResponse(Response response);

        void onFailure(Throwable t);
    }
}
