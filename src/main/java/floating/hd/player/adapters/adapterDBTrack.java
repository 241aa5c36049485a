/*
 * Binds a list of YoutubeObject items that mixes ordinary tracks with native ad slots, giving each
 * kind its own row layout. getItemViewType returns 1 when isNativeAds is true and 0 otherwise, and
 * getViewTypeCount reports two types, so the list recycles each kind only into a row of the same
 * kind. getNormalView dispatches on that type. Track rows show title, author, duration, artwork
 * and a favorite heart, and pass taps to an OnYoutubeTrackListener. Ad rows host a
 * NativeExpressAdView loaded from the item's own ad request.
 */
package floating.hd.player.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.R;
import floating.hd.player.classabt.BaseAdapterDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.view.MaterialDesignIconView;

import java.util.ArrayList;

/**
 * Adapter for normal track video
 *
 */
public class adapterDBTrack extends BaseAdapterDB implements Constants {
    public static final String TAG = adapterDBTrack.class.getSimpleName();

    /**
     * Callbacks for the three tappable parts of a track row; onShowMenu gets the menu icon as an
     * anchor view.
     */
    public interface OnYoutubeTrackListener {
        public void onListenTrack(YoutubeObject youtubeObject);

        public void onFavoriteTrack(YoutubeObject youtubeObject);

        public void onShowMenu(View anchor, YoutubeObject youtubeObject);
    }

    /**
     * Holds a track row's child views in the row's tag so a reused row skips the lookups.
     */
    private static class TrackHolder {
        public ImageView coverImage;
        public MaterialDesignIconView menuIcon;
        public MaterialDesignIconView favoriteIcon;
        public TextView titleView;
        public TextView authorView;
        public TextView durationView;
        public RelativeLayout layoutRoot;
    }

    /**
     * May stay null; each click handler checks it and ignores the tap while it is unset.
     */
    private OnYoutubeTrackListener trackListener;
    private DisplayImageOptions imageOptions;
    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private final ImageLoader imageLoader;

    public adapterDBTrack(Context mContext, ArrayList<YoutubeObject> listTrackObjects, Typeface mTypefaceBold, Typeface mTypefaceLight, DisplayImageOptions mOptions) {
        super(mContext, listTrackObjects);
        this.boldTypeface = mTypefaceBold;
        this.lightTypeface = mTypefaceLight;
        this.imageOptions = mOptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Any type other than 0 or 1 returns convertView unchanged, though getItemViewType only
        // yields those two values.
        if (viewType == 0) {
            convertView = createTrackView(position, convertView, parent);
        } else if (viewType == 1) {
            convertView = createNativeAdView(position, convertView, parent);
        }
        return convertView;
    }

    public void setOnYoutubeTrackListener(OnYoutubeTrackListener onYoutubeTrackListener) {
        this.trackListener = onYoutubeTrackListener;
    }

    private View createNativeAdView(int index, View mView, ViewGroup parent) {
        // Because the list recycles by view type, a view supplied here comes from an earlier ad
        // row and its tag is a ViewNativeHolder.
        ViewNativeHolder mNativeHolder = null;
        if (mView != null) {
            mNativeHolder = (ViewNativeHolder) mView.getTag();
        }
        final YoutubeObject mAds = (YoutubeObject) mListObjects.get(index);
        // A new ad view is inflated and its request loaded only when no view is supplied; a
        // recycled ad view is returned as it is, still showing the ad it loaded first.
        if (mView == null || (mNativeHolder != null && !(mNativeHolder instanceof ViewNativeHolder))) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.item_native_ads_express, null);
            mNativeHolder = new ViewNativeHolder();
            mView.setTag(mNativeHolder);

            mNativeHolder.mNativeAds = (NativeExpressAdView) mView.findViewById(R.id.adView);
            mNativeHolder.mNativeAds.loadAd(mAds.getAdRequest());
        }
        return mView;
    }

    private View createTrackView(int indexItem, View mView, ViewGroup parent) {
        TrackHolder viewHolder;
        // Typefaces are applied only when the row is inflated, since they do not change between
        // bindings.
        if (mView == null) {
            viewHolder = new TrackHolder();

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.item_normal_track, null);

            mView.setTag(viewHolder);

            viewHolder.coverImage = (ImageView) mView.findViewById(R.id.img_songs);
            viewHolder.menuIcon = (MaterialDesignIconView) mView.findViewById(R.id.img_menu);
            viewHolder.favoriteIcon = (MaterialDesignIconView) mView.findViewById(R.id.img_favorite);

            viewHolder.titleView = (TextView) mView.findViewById(R.id.tv_song);
            viewHolder.authorView = (TextView) mView.findViewById(R.id.tv_author);
            viewHolder.durationView = (TextView) mView.findViewById(R.id.tv_duration);
            viewHolder.layoutRoot = (RelativeLayout) mView.findViewById(R.id.layout_root);

            viewHolder.titleView.setTypeface(this.boldTypeface);
            viewHolder.authorView.setTypeface(this.lightTypeface);
            viewHolder.durationView.setTypeface(this.lightTypeface);
        } else {
            viewHolder = (TrackHolder) mView.getTag();
        }

        // The cast holds because getItemViewType sends only non-ad items to this method.
        final YoutubeObject music = (YoutubeObject) mListObjects.get(indexItem);

        // Html.fromHtml turns entities and markup in the title and author into display text, so an
        // encoded ampersand shows as a plain one.
        viewHolder.titleView.setText(Html.fromHtml(music.getTitle()));
        viewHolder.authorView.setText(Html.fromHtml(music.getAuthor()));
        viewHolder.durationView.setText(music.getDurationStr());

        final String artworkUrl = music.getArtworkUrl();
        final TrackHolder holder = viewHolder;
        if (!StringUtils.isEmptyString(artworkUrl)) {
            // Posting runs the load on the UI thread after this bind returns; without artwork the
            // default drawable is set so a reused row does not keep another track's cover.
            viewHolder.coverImage.post(new Runnable() {
                @Override
                public void run() {
                    ImageViewAware albumImage = new ImageViewAware(holder.coverImage, false);
                    imageLoader.displayImage(artworkUrl, albumImage, imageOptions);
                }
            });
        } else {
            viewHolder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
        }
        // Handlers are rebound each time so the captured music is the track now shown, not the one
        // a recycled row first held.
        viewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackListener != null) {
                    trackListener.onListenTrack(music);
                }
            }
        });
        // Color and glyph are both set on every bind, using the accent color and filled heart for
        // favorites and the hint color and outline heart otherwise, so a reused row never carries
        // over another track's state.
        boolean isFavorite = music.isFavorite();
        viewHolder.favoriteIcon.setTextColor(mContext.getResources().getColor(isFavorite ? R.color.colorAccent : R.color.black_hint_text));
        viewHolder.favoriteIcon.setText(Html.fromHtml(mContext.getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));
        viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackListener != null) {
                    trackListener.onFavoriteTrack(music);
                }
            }
        });

        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackListener != null) {
                    trackListener.onShowMenu(holder.menuIcon, music);
                }
            }
        });
        return mView;
    }

    /**
     * Holder for ad rows, stored in the row's tag in the same way as TrackHolder.
     */
    public class ViewNativeHolder {
        public NativeExpressAdView mNativeAds;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for track rows and 1 for native ad rows; this count must cover every value
        // getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each call casts the item at position, so every element must be a YoutubeObject.
        YoutubeObject mNativeObject = (YoutubeObject) this.mListObjects.get(position);
        return mNativeObject.isNativeAds() ? 1 : 0;
    }
}
