/*
 * Binds the tracks of a playing list to compact rows with artwork, title and author, and
 * highlights the track marked as selected. A tap on a row or on its menu icon goes to the listener
 * set by setOnYoutubeTrackListener. Views are inflated once and reused through a holder kept in
 * the view's tag.
 */
package floating.hd.player.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class adapterDBPlayerTrack extends BaseAdapterDB implements Constants {
    public static final String TAG = adapterDBPlayerTrack.class.getSimpleName();
    private Typeface boldTypeface;
    private Typeface lightTypeface;
    private DisplayImageOptions displayOptions;

    private final ImageLoader imageLoader;
    private OnYoutubeTrackListener trackListener;

    /**
     * The bold typeface styles the title and the light one the author; the display options go to
     * every artwork load.
     */
    public adapterDBPlayerTrack(Context mContext, ArrayList<YoutubeObject> listTrackObjects, Typeface mTypefaceBold, Typeface mTypefaceLight, DisplayImageOptions mOptions) {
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
        final PlayerTrackViewHolder rowViewHolder;
        if (view == null) {
            rowViewHolder = new PlayerTrackViewHolder();
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.item_track_player, null);
            view.setTag(rowViewHolder);

            rowViewHolder.imageSong = (ImageView) view.findViewById(R.id.img_songs);
            rowViewHolder.menuIcon = (MaterialDesignIconView) view.findViewById(R.id.img_menu);
            rowViewHolder.titleText = (TextView) view.findViewById(R.id.tv_song);
            rowViewHolder.authorText = (TextView) view.findViewById(R.id.tv_author);
            rowViewHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);

            rowViewHolder.titleText.setTypeface(boldTypeface);
            rowViewHolder.authorText.setTypeface(lightTypeface);
        } else {
            rowViewHolder = (PlayerTrackViewHolder) view.getTag();
        }

        final YoutubeObject track = (YoutubeObject) mListObjects.get(position);
        // Title and author go through Html.fromHtml, so HTML entities in them show as plain
        // characters.
        rowViewHolder.titleText.setText(Html.fromHtml(track.getTitle()));
        rowViewHolder.authorText.setText(Html.fromHtml(track.getAuthor()));

        //set selected
        boolean isSelected = track.isSelected();
        // Every bind sets the background, either to the play-highlight colour or to transparent,
        // so a recycled row never keeps the highlight of the track it showed before.
        rowViewHolder.rootLayout.setBackgroundColor(isSelected ? mContext.getResources().getColor(R.color.row_select_play) : Color.TRANSPARENT);

        final String artworkUrl = track.getArtworkUrl();
        if (!StringUtils.isEmptyString(artworkUrl)) {
            // The load is posted to the image view, so it runs on the UI thread after the current
            // layout pass; false below tells the loader not to size from the measured view.
            rowViewHolder.imageSong.post(new Runnable() {
                @Override
                public void run() {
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
                    // The menu icon is passed along so the listener can anchor its menu on it.
                    trackListener.onShowMenu(rowViewHolder.menuIcon, track);
                }
            }
        });
        return view;
    }

    public void setOnYoutubeTrackListener(OnYoutubeTrackListener mListener) {
        this.trackListener = mListener;
    }

    private static class PlayerTrackViewHolder {
        public ImageView imageSong;
        public MaterialDesignIconView menuIcon;
        public TextView titleText;
        public TextView authorText;
        public RelativeLayout rootLayout;

    }

    /**
     * Callbacks for a row tap and a menu-icon tap.
     */
    public interface OnYoutubeTrackListener {
        public void onListenTrack(YoutubeObject mTrackObject);

        public void onShowMenu(View mView, YoutubeObject mTrackObject);
    }
}
