// Stand-in: ads come from an outside service that is not rebuilt here. This leaves the ad slot
// empty and hidden.
package melnobex.hamster.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null)
            adLayout.setVisibility(View.GONE);
    }
}
