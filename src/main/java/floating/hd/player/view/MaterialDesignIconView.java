/*
 * TextView that draws its text with an icon font loaded from the app's assets. The typeface is
 * created on first use, then kept in a static field that all instances share. Loading is skipped
 * in the layout editor's edit mode.
 */
package floating.hd.player.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialDesignIconView extends TextView {
    public static final String FONT_MATERIAL = "fonts/MaterialDesignIcons.ttf";

    /**
     * Shared across instances, so the asset is read only once per process.
     */
    private static Typeface typeface;

    public MaterialDesignIconView(Context context) {
        this(context, null);
    }

    public MaterialDesignIconView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignIconView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);

        if (!isInEditMode()) {
            loadTypeface();
        }
    }

    private void loadTypeface(){
        if(typeface==null) {
            typeface=Typeface.createFromAsset(getContext().getAssets(), FONT_MATERIAL);
        }
        setTypeface(typeface);
    }
}
