/*
 * FrameLayout that hosts a native ad. It keeps the ad and its loader as plain Objects and reaches
 * them only by reflection. konguremoveAndDestroy destroys the ad and then the loader, removes the
 * children, detaches the view from its parent and clears both references. kongugetViewSize reports
 * the size from the layout params.
 */
package com.quaravio.base.kongusdkad;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class KonguNativeAdView extends FrameLayout {
    private Object maxNativeAdLoader;
    private Object maxAd;


    public KonguNativeAdView(Context context, Object nativeAdLoader, Object ad) {
        super(context);
        this.maxNativeAdLoader = nativeAdLoader;
        this.maxAd = ad;
    }

    /**
     * Returns null until layout params are set. Width or height may be MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) rather than pixels.
     */
    public Size kongugetViewSize(){
        ViewGroup.LayoutParams params = getLayoutParams();
        Size size = null;
        if(params!=null){
            size = new Size(params.width,params.height);
        }
        return size;
    }

    public void konguremoveAndDestroy(){
        if(maxNativeAdLoader!=null && maxAd!=null){
            try {
                // loader and ad are AppLovin objects, destroyed through reflection
                Class maxAdClass = Class.forName("com.applovin.mediation.MaxAd");
                Class loaderClass = maxNativeAdLoader.getClass();
                // getDeclaredMethod searches only the loader's own class, so destroy(MaxAd) must
                // be declared there and not inherited.
                Method destroyAdMethod = loaderClass.getDeclaredMethod("destroy",new Class[]{maxAdClass});
                destroyAdMethod.invoke(maxNativeAdLoader,maxAd);
                // Reached only if destroying the ad succeeded. The no-argument destroy then
                // releases the loader itself.
                Method destroyLoaderMethod = loaderClass.getDeclaredMethod("destroy");
                destroyLoaderMethod.invoke(maxNativeAdLoader);
                int childCount = getChildCount();
                // Walks from the last child down so that each removal leaves the indexes still to
                // visit unchanged. super.removeView skips any override in a subclass.
                for(int i = childCount - 1; i >= 0; i--){
                    View view = getChildAt(i);
                    super.removeView(view);
                }
                // A parent that is not a ViewGroup makes this cast throw, which the catch below
                // handles.
                if(getParent()!=null){
                    ViewGroup parentViewGroup = (ViewGroup)getParent();
                    parentViewGroup.removeView(this);
                }

            }catch (Exception e){
                Log.e("QuaraVio","destroy native ad view failed",e);
            }
        }
        // Cleared even when destruction failed or was skipped, so a second call does nothing.
        maxAd = null;
        maxNativeAdLoader = null;
    }
}
