// Stand-in for the ad service's banner view (com.facebook.ads is not served here): it can be added to
// the banner container like the real one, but it loads and shows no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /**
     * The placement ID and size are dropped here; the SDK's AdView keeps them for its ad request.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
