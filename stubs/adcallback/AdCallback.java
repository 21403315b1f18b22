// Stand-in for the app open ad service's callback, which is not served here.
package adcallback;

public interface AdCallback {
    void onAdDismissed();

    void onAdFailed();
}
