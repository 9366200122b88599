/*
 * Callback that receives either one ExperimentData result or the exception that ended the request.
 */
package com.dortevia.sdk.network;

import com.dortevia.sdk.datatypes.ExperimentData;

public interface ResultCallback {

    void onSuccess(ExperimentData datum);

    void onFailure(Exception error);
}
