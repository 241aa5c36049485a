/*
 * Binds favourite tracks to rows showing artwork, title, author, view count and duration, with
 * three tap targets. A tap on the row asks to play the track, the menu icon asks for a menu
 * anchored on itself, and the heart icon asks to remove the favourite. Each request goes through
 * the listener set by setOnYoutubeFavoriteTrackListener. Views are inflated once and reused
 * through a holder kept in the view's tag.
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

public class adapterDBFavoriteTrack extends BaseAdapterDB implements Constants {
    public static final String TAG = adapterDBFavoriteTrack.class.getSimpleName();
    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private DisplayImageOptions displayOptions;

    private final ImageLoader imageLoader;
    private OnYoutubeFavoriteTrackListener trackListener;

    /**
     * The bold typeface styles the title and the light one the secondary texts; the display
     * options go to every artwork load.
     */
    public adapterDBFavoriteTrack(Context mContext, ArrayList<YoutubeObject> listTrackObjects, Typeface mTypefaceBold, Typeface mTypefaceLight, DisplayImageOptions mOptions) {
        super(mContext, listTrackObjects);
        this.boldTypeface = mTypefaceBold;
        this.lightTypeface = mTypefaceLight;
        this.displayOptions = mOptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View view, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View view, ViewGroup parent) {
        final FavoriteTrackViewHolder rowViewHolder;
        if (view == null) {
            rowViewHolder = new FavoriteTrackViewHolder();
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.item_track_favorite, null);
            view.setTag(rowViewHolder);

            rowViewHolder.imageSong = (ImageView) view.findViewById(R.id.img_songs);
            rowViewHolder.menuIcon = (MaterialDesignIconView) view.findViewById(R.id.img_menu);
            rowViewHolder.favoriteIcon = (MaterialDesignIconView) view.findViewById(R.id.img_favorite);
            rowViewHolder.titleText = (TextView) view.findViewById(R.id.tv_song);
            rowViewHolder.authorText = (TextView) view.findViewById(R.id.tv_author);
            rowViewHolder.durationText = (TextView) view.findViewById(R.id.tv_duration);
            rowViewHolder.viewCountText = (TextView) view.findViewById(R.id.tv_viewcount);
            rowViewHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);

            // Typefaces are set only when a row is created, since recycled rows keep them.
            rowViewHolder.titleText.setTypeface(boldTypeface);
            rowViewHolder.authorText.setTypeface(lightTypeface);
            rowViewHolder.viewCountText.setTypeface(lightTypeface);
            rowViewHolder.durationText.setTypeface(lightTypeface);
        } else {
            rowViewHolder = (FavoriteTrackViewHolder) view.getTag();
        }

        final YoutubeObject track = (YoutubeObject) mListObjects.get(position);
        // Title and author go through Html.fromHtml, so HTML entities in them show as plain
        // characters.
        rowViewHolder.titleText.setText(Html.fromHtml(track.getTitle()));
        rowViewHolder.authorText.setText(Html.fromHtml(track.getAuthor()));
        // The view count string is placed into the format_views resource pattern.
        rowViewHolder.viewCountText.setText(String.format(mContext.getString(R.string.format_views), track.getViewCountStr()));
        rowViewHolder.durationText.setText(track.getDurationStr());

        final String artworkUrl = track.getArtworkUrl();
        if (!StringUtils.isEmptyString(artworkUrl)) {
            // The load is posted to the image view, so it runs on the UI thread after the current
            // layout pass.
            rowViewHolder.imageSong.post(new Runnable() {
                @Override
                public void run() {
                    // false tells the image loader not to take the target size from the view's
                    // measured size.
                    ImageViewAware mImageAware = new ImageViewAware(rowViewHolder.imageSong, false);
                    imageLoader.displayImage(artworkUrl, mImageAware, displayOptions);
                }
            });
        } else {
            // Tracks without artwork get the default image, which also replaces any picture left
            // on a recycled row.
            rowViewHolder.imageSong.setImageResource(R.drawable.ic_rect_music_default);
        }

        // Listeners are set on every bind so a recycled row reports its current track; taps do
        // nothing while no listener is set.
        rowViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackListener != null) {
                    trackListener.onListenTrack(track);
                }
            }
        });

        rowViewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackListener != null) {
                    trackListener.onShowMenu(rowViewHolder.menuIcon, track);
                }
            }
        });

        rowViewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trackListener != null) {
                    // Removal is left to the listener; the adapter's list is not changed here.
                    trackListener.onUnFavorite(track);
                }
            }
        });
        return view;
    }

    public void setOnYoutubeFavoriteTrackListener(OnYoutubeFavoriteTrackListener mListener) {
        this.trackListener = mListener;
    }

    /**
     * Holds the row's child views so they are looked up only once per inflated row.
     */
    private static class FavoriteTrackViewHolder {
        public ImageView imageSong;
        public MaterialDesignIconView menuIcon;
        public MaterialDesignIconView favoriteIcon;
        public TextView titleText;
        public TextView authorText;
        public TextView durationText;
        public TextView viewCountText;
        public RelativeLayout rootLayout;

    }

    /**
     * Callbacks for the three tap targets of a favourite row.
     */
    public interface OnYoutubeFavoriteTrackListener {
        public void onListenTrack(YoutubeObject mTrackObject);

        public void onShowMenu(View mView, YoutubeObject mTrackObject);

        public void onUnFavorite(YoutubeObject mTrackObject);
    }
}
