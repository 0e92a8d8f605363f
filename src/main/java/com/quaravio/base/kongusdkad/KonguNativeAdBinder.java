package com.quaravio.base.kongusdkad;

import android.view.View;

/**
 * Describes the game's own native ad layout: a layout resource id (-1 = unset) or a main view,
 * and the ids of the views the ad fills.
 */
public class KonguNativeAdBinder {
    public int kongulayoutResourceId = -1;
    public View kongumainView;
    public int kongutitleTextViewId;
    public int konguadvertiserTextViewId;
    public int kongubodyTextViewId;
    public int konguiconImageViewId;
    public int kongumediaContentViewGroupId;
    public int kongucallToActionButtonId;
    public int konguoptionsContentViewGroupId;
    public int kongustarRatingContentViewGroupId;
}
