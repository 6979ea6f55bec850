package mobi.ixlarel.library.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Medium-rectangle slot: the banner logic with the box sizes and ids.
 */
public class AdBox extends AdBanner
{
    public AdBox(Context context, ViewGroup container)
    {
        super(context, container, Mediation.AdTypes.box);
    }

    @Override
    protected boolean isBox()
    {
        return true;
    }
}
