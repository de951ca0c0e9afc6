/*
 * Dialogs here implement or call only onResult; their onResponse bodies stay empty, so raw-body
 * handling is left to the models.
 */
package app.callback;

import app.model.ApiResult;

/**
 * Reply of a request. ApiClient hands the raw body to onResponse on the main thread; the models
 * parse it there and pass the parsed ApiResult on through onResult.
 */
public interface ResponseCallback
{
    void onResult(ApiResult result);

    void onResponse(String response);
}
