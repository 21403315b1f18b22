// Stand-in for the app open ad service, which is not served here: no ad ever loads.
package ads;

import adcallback.AdCallback;

import android.app.Activity;
import android.app.Application;

public final class AppOpenAdManager {

    private AppOpenAdManager() {
    }

    public static final class Builder {
        public Builder(Application application) {
        }

        public AppOpenAdManager build() {
            return new AppOpenAdManager();
        }
    }

    public void load() {
    }

    /**
     * Returns false: there is no ad to show, so the caller goes on by itself.
     */
    public boolean show(Activity activity, AdCallback callback) {
        return false;
    }
}
