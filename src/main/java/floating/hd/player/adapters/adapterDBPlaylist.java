/*
 * Binds saved playlists to list rows, each showing the playlist name, its track count, a singular
 * or plural label and the artwork of its first track. getNormalView inflates a row once, caches
 * its child views in a PlaylistHolder stored as the view tag, and refills that holder for every
 * position when the row is reused. Row taps and menu-icon taps go to an OnPlaylistListener. That
 * listener is read at click time, so it can be set through seOnPlaylistListener after the adapter
 * is built.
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
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.youtubeplayer.youtubeapi.object.YoutubeObject;

import floating.hd.player.R;
import floating.hd.player.classabt.BaseAdapterDB;
import floating.hd.player.constants.Constants;
import floating.hd.player.mObj.ObjectPlaylist;
import floating.hd.player.utils.StringUtils;
import floating.hd.player.view.MaterialDesignIconView;

import java.util.ArrayList;

public class adapterDBPlaylist extends BaseAdapterDB implements Constants {
    public static final String TAG = adapterDBPlaylist.class.getSimpleName();

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; one instance
     * lives in each row's tag.
     */
    private static class PlaylistHolder {
        public TextView nameView;
        public TextView countView;
        public TextView musicNameView;
        public MaterialDesignIconView menuIcon;
        public ImageView imageView;
        public RelativeLayout layoutRoot;
    }

    /**
     * Callbacks for row taps; onShowDialog also receives the menu icon so the caller can anchor a
     * popup to it.
     */
    public interface OnPlaylistListener {
        public void onViewDetail(ObjectPlaylist objectPlaylist);

        public void onShowDialog(View anchor, ObjectPlaylist objectPlaylist);
    }

    private Typeface boldTypeface;
    private Typeface lightTypeface;
    /**
     * Null until seOnPlaylistListener is called, and while null the click handlers ignore taps.
     */
    private OnPlaylistListener playlistListener;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public adapterDBPlaylist(Activity mContext, ArrayList<ObjectPlaylist> listObjectPlaylists, Typeface mTypefaceBold, Typeface mTypefaceLight, DisplayImageOptions mImageOptions) {
        super(mContext, listObjectPlaylists);
        this.boldTypeface = mTypefaceBold;
        this.lightTypeface = mTypefaceLight;
        this.imageOptions = mImageOptions;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        PlaylistHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PlaylistHolder();

            convertView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_playlist_video, null);
            // Setting the tag before the fields are filled works because the tag refers to the
            // same holder object that the lookups below fill in.
            convertView.setTag(viewHolder);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_playlist_name);
            viewHolder.nameView.setTypeface(this.boldTypeface);

            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_number_music);
            viewHolder.countView.setTypeface(this.boldTypeface);

            viewHolder.musicNameView = (TextView) convertView.findViewById(R.id.tv_name_music);
            viewHolder.musicNameView.setTypeface(this.lightTypeface);

            viewHolder.menuIcon = (MaterialDesignIconView) convertView.findViewById(R.id.img_menu);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_playlist);
            viewHolder.layoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
        } else {
            viewHolder = (PlaylistHolder) convertView.getTag();
        }

        final PlaylistHolder holder = viewHolder;
        // Assumes position is inside the list and that every element is an ObjectPlaylist,
        // otherwise the cast fails.
        final ObjectPlaylist playlist = (ObjectPlaylist) mListObjects.get(position);
        holder.nameView.setText(playlist.getName());

        // A null track list counts as zero tracks instead of failing.
        int numberMusic = 0;
        if (playlist.getListTrackObjects() != null) {
            numberMusic = playlist.getListTrackObjects().size();
        }
        holder.countView.setText(String.valueOf(numberMusic));

        String formatString;
        // Zero or one track picks the singular resource and two or more pick the plural; for
        // example 1 track gives format_number_music and 3 tracks give format_number_musics.
        if (numberMusic <= 1) {
            formatString = mContext.getString(R.string.format_number_music);
        } else {
            formatString = mContext.getString(R.string.format_number_musics);
        }

        ArrayList<YoutubeObject> listTrackObjects = playlist.getListTrackObjects();
        final YoutubeObject youtubeObject;
        // Only the first track supplies artwork; an empty or null list leaves youtubeObject null,
        // which leads to the default image.
        if (listTrackObjects != null && listTrackObjects.size() > 0) {
            youtubeObject = listTrackObjects.get(0);
        } else {
            youtubeObject = null;
        }
        if (youtubeObject != null) {
            final String artworkUrl = youtubeObject.getArtworkUrl();
            if (!StringUtils.isEmptyString(artworkUrl)) {
                // The load is posted to the view's message queue, so it runs on the UI thread
                // after this bind returns; false tells ImageViewAware not to check the view's
                // actual measured size.
                holder.imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageViewAware albumImage = new ImageViewAware(holder.imageView, false);
                        imageLoader.displayImage(artworkUrl, albumImage, imageOptions);
                    }
                });
            } else {
                holder.imageView.setImageResource(R.drawable.ic_rect_music_default);
            }
        } else {
            // The default is set explicitly because a recycled row would otherwise keep the
            // previous playlist's image.
            holder.imageView.setImageResource(R.drawable.ic_rect_music_default);
        }
        holder.musicNameView.setText(formatString);

        // Listeners are replaced on every bind so a recycled row acts on the playlist it now
        // shows, captured through the final locals.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistListener != null) {
                    playlistListener.onViewDetail(playlist);
                }
            }
        });
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistListener != null) {
                    playlistListener.onShowDialog(holder.menuIcon, playlist);
                }
            }
        });
        return convertView;
    }

    public void seOnPlaylistListener(OnPlaylistListener onPlaylistListener) {
        this.playlistListener = onPlaylistListener;
    }
}
