/*
 * Fills a RecyclerView with one row per MediaData entry, and each row shows a thumbnail and a name
 * loaded off the UI thread. onCreateViewHolder builds a row through inflateItemView.
 * onBindViewHolder resets it through bindItemView and starts a ThumbnailTask for it. The task
 * records itself as the row's owner in the row's tag and resolves the image path on the UI thread.
 * It then reads a bitmap and a name in the background, and writes them back only if it still owns
 * the row. The click listener reports the position that was bound.
 */
package com.alvivel.camera.ui.extra3.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.extra3.tools.UriPathUtils;
import com.alvivel.camera.ui.multimedia.MediaData;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private Context context;

    /**
     * Kept as passed, not copied. Positions index it directly and getItemCount reads its size, so
     * it must not be null.
     */
    private List<MediaData> mediaList;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder rows.
        bindItemView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public static interface OnItemClickListener {
        void onItemClick(View view , int postion);
    }

    /**
     * Read at bind time, so a row bound before setListener is called gets no click handler until
     * it is bound again.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AlbumAdapter(Context context, List<MediaData> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mediaList = list;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public ItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_index_gallery_item,parent,false);
        ItemViewHolder itemHolder = new ItemViewHolder(view);
        itemHolder.textView = (TextView) view.findViewById(R.id.item_text);
        itemHolder.imageView = (ImageView) view.findViewById(R.id.item_image);

        // The loading animation runs until a thumbnail arrives, and bindItemView starts it again
        // for each item. onPostExecute clears it only when a thumbnail was read, so rows with none
        // keep spinning.
        Animation imgloading = AnimationUtils.loadAnimation(context, R.anim.imgloading);
        imgloading.setInterpolator(new LinearInterpolator());

        itemHolder.imgloading = imgloading;
        itemHolder.imageView.startAnimation(imgloading);

        return itemHolder ;
    }

    public void bindItemView(final ItemViewHolder holder , final int position) {
        MediaData item = mediaList.get(position);
        // A recycled row drops its earlier item's thumbnail and title and spins again.
        holder.imageView.setImageResource(R.drawable.idle01);
        holder.textView.setText("");
        holder.imageView.startAnimation(holder.imgloading);
        // doInBackground does not use the three null arguments. The constructor tags the row with
        // this task before it runs, so any task started earlier for the same row loses ownership.
        new ThumbnailTask(holder, item,position).execute(null, null, null);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // position is the value captured at bind time, not the holder's current
                    // adapter position.
                    listener.onItemClick(holder.itemView,position);
                }
            });
        }
    }



    /**
     * Path resolution runs on the UI thread in onPreExecute. Frame extraction or thumbnail decoding
     * and name parsing run in the background, and the views are updated in onPostExecute.
     */
    class ThumbnailTask extends AsyncTask<String, Double, Bitmap> {

        private ItemViewHolder holder;
        private MediaData mediaData;
        /**
         * thumbnailPath and fileName are set in onPreExecute, may change in doInBackground and are
         * read in onPostExecute. AsyncTask runs these in that order, so no locking is used.
         */
        private String thumbnailPath;
        private String fileName;
        private int position;

        public ThumbnailTask(ItemViewHolder holder, MediaData mediaData,int position) {
            this.holder = holder;
            this.mediaData = mediaData;
            this.position = position;
            // Only the row's latest task may fill it in.
            holder.itemView.setTag(this);
        }

        @Override
        protected void onPreExecute() {
            String url1 = buildThumbnailPath();
            // For content: URIs this resolved path is the video, which extractFrame opens. For file
            // paths it is the derived .thumbnails image built below, which is decoded as an image.
            this.thumbnailPath = UriPathUtils.getPath(context, Uri.parse(url1));
            System.out.println("==================zzzzzzzzzz==================url1==== "+url1);
            System.out.println("==================zzzzzzzzzz==================filePath==== "+this.thumbnailPath);
            // Starts as the raw getFileName value. doInBackground then reduces it to a
            // display name.
            this.fileName = this.mediaData.getFileName();
            System.out.println("==================zzzzzzzzzz==================fileName==== "+this.fileName);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Uses the same content: test as buildThumbnailPath, so the resolved path is treated
            // as a video or an image to match how it was built. Either branch may yield null,
            // which leaves the placeholder and the animation in place.
            Bitmap bitmap = mediaData.filePath.startsWith("content:") ? extractFrame(this.thumbnailPath)
                    : BitmapFactory.decodeFile(this.thumbnailPath);

            // Returns null for any name not of the form <name>.mp4, which leaves the row's text
            // blank.
            this.fileName = getVideoName(this.fileName);
            System.out.println("==================zzzzzzzzzz====doInBackground==============fileName==== "+this.fileName);
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A row rebound since this task started carries a newer task in its tag, so this stale
            // result is dropped.
            if (this.holder != null && this.holder.itemView.getTag() == this) {

                if (bitmap != null) {
                    if (this.holder.imageView != null) {
                        this.holder.imageView.clearAnimation();
                        this.holder.imageView.setImageBitmap(bitmap);
                    }
                }
                // The text is replaced only when a name was found, so otherwise the row keeps the
                // blank text bindItemView gave it.
                if (this.fileName != null && !this.fileName.isEmpty()) {
                    if (this.holder.textView != null) {
                        this.holder.textView.setText(this.fileName);
                    }
                }
            }
            System.out.println("==================zzzzzzzzzz====onPostExecute==============fileName==== "+this.fileName);

            super.onPostExecute(bitmap);
        }

        /**
         * replace changes every occurrence of videos in the path, not just the folder name. A path
         * with no dot makes lastIndexOf return -1, and substring(0, -1) then throws
         * StringIndexOutOfBoundsException.
         */
        private String buildThumbnailPath() {
            String filePath = mediaData.filePath;
            if (!filePath.startsWith("content:")) {
                // .../videos/<name>.<ext> -> .../.thumbnails/<name>_<ext>_thumb.jpg
                filePath = filePath.replace("videos", ".thumbnails");
                String extension = filePath.substring(filePath.lastIndexOf(".")+1,filePath.length());
                filePath = filePath.substring(0,filePath.lastIndexOf("."));			
                filePath += "_" + extension + "_thumb.jpg";
            }
            return filePath;
        }

        /**
         * Returns the frame that getFrameAtTime picks when given no time, or null if the source
         * cannot be opened or read. The retriever is released in finally on every path.
         */
        private Bitmap extractFrame(String filePath) {
            Bitmap frame = null;
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(filePath);
                frame = retr.getFrameAtTime();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return frame;
        }

        /**
         * Splits on dots and accepts only exactly two parts whose second part is mp4 in any letter
         * case. Examples: clip.mp4 and clip.MP4 give clip. a.b.mp4 has three parts and clip.avi
         * has another extension, so both give null. .mp4 splits into an empty first part and also
         * gives null.
         */
        private String getVideoName(String strVideo)
        {
            String result = null;
            String[] array = strVideo.split("\\.");
            if (array.length == 2)
            {
                if (array[1].equalsIgnoreCase("mp4")) {
                    if (!array[0].isEmpty()) {
                        result = array[0];
                    }
                }
            }

            return result;
        }
    }

    /**
     * The fields are filled by inflateItemView after construction, not by the constructor.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView ;
        ImageView imageView ;
        /**
         * One Animation per row, restarted by bindItemView each time the row is rebound.
         */
        Animation imgloading ;

        public ItemViewHolder(View view){
            super(view);
        }

    }
}
