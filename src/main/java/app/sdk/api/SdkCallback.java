/*
 * Declares a callback taking a single success flag; CoreController.bind accepts one.
 */
package app.sdk.api;

public interface SdkCallback {
    void onResult(boolean isSuccess);
}
