/*
 * Turns a loaded native ad into a view: a single TextView holding the ad's headline, at a size the
 * caller picks.
 */
package app.ads;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdViewFactory {

    /**
     * Builds a TextView showing the ad's headline. size is the text size in sp.
     */
    public static View createAdView(int size, Activity activity, NativeAd nativeAd){
        TextView headline = new TextView(activity);
        // COMPLEX_UNIT_SP makes the size follow the user's font scale setting.
        headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        headline.setText(nativeAd.getHeadline());
        return headline;
    }
}
