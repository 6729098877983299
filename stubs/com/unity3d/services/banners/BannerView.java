package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity Ads SDK's banner, which no registry here serves: an empty view group of
 * the banner's size. There is no ad network, so it loads nothing.
 */
public class BannerView extends FrameLayout {

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    public void load() {
    }

    public void destroy() {
        removeAllViews();
    }
}
