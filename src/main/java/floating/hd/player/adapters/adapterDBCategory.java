/*
 * Binds a list of categories to rows showing a name and a bundled image, and forwards row taps to
 * a listener set by the caller. Rows reuse a holder kept in the view's tag, so a view is inflated
 * and set up only when no recycled view is given.
 */
package floating.hd.player.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import floating.hd.player.R;
import floating.hd.player.classabt.BaseAdapterDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.mObj.ObjectCategory;
import floating.hd.player.mngrData.DataManagerTotal;
import floating.hd.player.utils.StringUtils;

import java.util.ArrayList;

public class adapterDBCategory extends BaseAdapterDB implements Constants {
    public static final String TAG = adapterDBCategory.class.getSimpleName();
    private Typeface typeface;
    private DisplayImageOptions displayOptions;
    private String countryCode;
    private final int itemHeight;
    private OnCategoryListener categoryListener;

    /**
     * A sizeHeight above zero is applied as a fixed row height; zero or less keeps the layout's
     * own height. An empty country code from the manager becomes "EN".
     */
    public adapterDBCategory(Activity mContext, ArrayList<ObjectCategory> listHomeObjects, Typeface mTypefaceLight, DisplayImageOptions mDisplayOptions, int sizeHeight) {
        super(mContext, listHomeObjects);
        this.typeface = mTypefaceLight;
        this.displayOptions = mDisplayOptions;
        this.itemHeight = sizeHeight;
        countryCode = DataManagerTotal.getInstance().getCountryCode();
        if (StringUtils.isEmptyString(countryCode)) {
            countryCode = "EN";
        }
    }

    @Override
    public View getAnimatedView(int position, View view, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View view, ViewGroup parent) {
        final CategoryViewHolder rowViewHolder;
        if (view == null) {
            rowViewHolder = new CategoryViewHolder();
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.item_category, null);
            view.setTag(rowViewHolder);

            rowViewHolder.textName = (TextView) view.findViewById(R.id.tv_genre_name);
            // A TextView has to be selected to run a marquee, so long names can scroll when the
            // layout asks for that.
            rowViewHolder.textName.setSelected(true);
            rowViewHolder.imageIcon = (ImageView) view.findViewById(R.id.img_icon);
            rowViewHolder.layoutRoot = (RelativeLayout) view.findViewById(R.id.layout_root);
            rowViewHolder.textName.setTypeface(typeface);

            // The height is set only on new views; recycled ones already carry it, since
            // itemHeight never changes.
            if (itemHeight > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rowViewHolder.layoutRoot.getLayoutParams();
                params.height = itemHeight;
                rowViewHolder.layoutRoot.setLayoutParams(params);
            }
        } else {
            rowViewHolder = (CategoryViewHolder) view.getTag();
        }

        final ObjectCategory category = (ObjectCategory) mListObjects.get(position);
        rowViewHolder.textName.setText(category.getName());

        String iconUri = "assets://images_EN/" + category.getId() + ".jpg";
        ImageLoader.getInstance().displayImage(iconUri, rowViewHolder.imageIcon, displayOptions);
        // The listener is set again on every bind, so a recycled row reports its current category
        // and not the one it showed first.
        rowViewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnCategoryListener has been called.
                if (categoryListener != null) {
                    categoryListener.onClickItem(category);
                }
            }
        });
        return view;
    }

    public void setOnCategoryListener(OnCategoryListener mListener) {
        this.categoryListener = mListener;
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated row.
     */
    private static class CategoryViewHolder {
        public TextView textName;
        public ImageView imageIcon;
        public RelativeLayout layoutRoot;

    }

    /**
     * Receives the category of the tapped row.
     */
    public interface OnCategoryListener {
        public void onClickItem(ObjectCategory mItem);
    }
}
