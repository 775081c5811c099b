// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a grey placeholder box
// with the word "Ad"; loading an ad does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, where the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void loadAd(AdRequest adRequest) {
    }
}
