// Stand-in for the ad service's banner AdView (not served here; an ad service is not rebuilt).
// A plain empty View that layouts can hold; loadAd does no network work and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
