/*
 * Shows a list of media items as rows of two square thumbnail cells, each half the screen wide,
 * and lets the user open or pick items. getCount and getView map row p to items 2p and 2p+1.
 * getView loads each cell's image through the shared ImageLoader and, in video mode, uses each
 * item's state to choose the tags shown. Check boxes keep each item's selected flag and the shared
 * selectedList in step, and they send messages to the handler. MediaClickListener reads the same
 * state to open pictures or videos in PanoPlayerActivity or to pass items to the
 * MediaActionListener.
 */
package com.alvivel.camera.ui.multimedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alvivel.camera.R;
import com.alvivel.camera.ui.gl.PanoPlayerActivity;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;

import java.util.ArrayList;

/**
 * Each adapter row is one LinearLayout holding two cells, so adapter positions are row indexes and
 * not item indexes.
 */
public class MediaAdapter extends BaseAdapter {
	
    /**
     * Width and height in pixels of every cell, set once in the constructor to half the screen
     * width.
     */
    private int itemWidth;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Built once and shared by every displayImage call, so all thumbnails use the same caching and
     * scaling.
     */
    private DisplayImageOptions displayOptions;
    
    private final boolean enabled = true;
    /**
     * This is passed in place of a thumbnail path for videos whose state is 0.
     */
    private final String placeholderUri = "drawable://" + R.drawable.video_default_thumb;
    /**
     * Fixed at construction, so the video views in a ViewHolder either always exist or are always
     * null for this adapter.
     */
    private boolean videoMode = false;
    
    // true: the check boxes are shown and clicks do not open media
    private boolean selectMode;
    
    /**
     * Receives 0 when a box is unchecked and 1 when every item in mediaList is selected, so it
     * must be set before any check box changes.
     */
    private Handler handler;
    
    /**
     * The adapter reads this list directly and keeps it by reference, so changes made by the owner
     * show up on the next getView call.
     */
    private ArrayList<MediaData> mediaList;

    //添加选中list
    private ArrayList<MediaData> selectedList;
    
    /**
     * Stays null until setMediaListener is called; clicks that need it check for null first.
     */
    private MediaActionListener listener = null;
    /**
     * Called with an item that should start or continue downloading, when a video cell in state 0
     * or 2 is clicked.
     */
    public interface MediaActionListener {
        public void onMediaChosen(MediaData mediaData);
    }

    /**
     * set the handler
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler =  handler;
    }
    
    /**
     * The context must be an Activity, because it is cast to read the screen metrics and is later
     * used to start activities.
     */
    public MediaAdapter(Context context, ArrayList<MediaData> medias, boolean isVideo) {
        this.context = context;
        this.mediaList = medias;
        this.videoMode = isVideo;
        this.selectedList = new ArrayList<MediaData>();
        
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives 540 px square cells, so two cells fill one row.
        itemWidth = dm.widthPixels / 2;
        
        inflater = LayoutInflater.from(this.context);
        
        // Images are cached on disk only, decoded as RGB_565 and scaled to fill the view exactly,
        // and EXIF orientation is taken into account. The rounded displayer has radius 0, so
        // corners stay square.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).
                imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).
                considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
    }
    
	/*
	 * bean.size()==0 返回0
	 * 其余情况返回：(bean.size()+1)/2
	 */
    @Override
    public int getCount() {
        // With no list or an empty list the row count is 0, so getView is not asked for any row.
        if (mediaList == null || mediaList.size() == 0) {
            return 0;
        }
        Log.i("MediaAdapter", "getcount="+((mediaList.size() + 1) / 2));
        // Rounds up so an odd last item gets its own row, for example 5 items give 3 rows and the
        // third row holds item 4 alone.
        return (mediaList.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself and not a MediaData item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Changes take effect on the next getView call, which sets check box visibility from this
     * flag.
     */
    public void setSelectMode(boolean b) {
    	selectMode=b;
    }
    
    public boolean isSelectMode() {
    	return selectMode;
    }
    
    /**
     * Returns the live list and not a copy, so changes made by the caller also change the
     * adapter's selection.
     */
    public ArrayList<MediaData> getSelectedList(){
    	return selectedList;
    }

    /*
     * 卡片事件处理方法
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Guards against an emptied list, because every step below indexes mediaList.
    	if (mediaList == null || mediaList.size() == 0) {
    		return null;
    	}
        Log.i("MediaAdapter", "getView----in position="+position+" mListItem.size="+mediaList.size());
        ViewHolder viewHolder;
        // A new row is built only when no recycled view is passed in; otherwise the holder saved
        // in the tag is reused and every view in it is reset below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.multi_media_style, null);

            // Inflated with no parent because the cell's size is set right after as an itemWidth
            // square.
            viewHolder.leftContainer = (FrameLayout) inflater.inflate(R.layout.multi_media,null);
            viewHolder.leftContainer.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemWidth));
            viewHolder.leftImage = ((ImageView) viewHolder.leftContainer.findViewById(R.id.img));
            // The left image has 20 px padding on its outer edge and 10 px on its inner edge, and
            // the right image mirrors this, so the two cells leave a 20 px gap between them.
            viewHolder.leftImage.setPadding(20, 15, 10, 15);
            viewHolder.leftCheck = ((CheckBox) viewHolder.leftContainer.findViewById(R.id.select_mark));

            // 30 dp converted to pixels for this screen, for example 90 px at a density of 3.
            int markSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, convertView.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams checkLayoutParams = new FrameLayout.LayoutParams(markSize,markSize, Gravity.RIGHT);
            // The check mark sits in the top right corner 15 px in from the cell edge. The right
            // cell uses 25 px to allow for its wider outer padding.
            checkLayoutParams.setMargins(0, 20, 15, 0);
            viewHolder.leftCheck.setLayoutParams(checkLayoutParams);
            
            viewHolder.rightContainer = (FrameLayout) inflater.inflate(R.layout.multi_media,null);
            viewHolder.rightContainer.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,itemWidth));
            viewHolder.rightImage = ((ImageView) viewHolder.rightContainer.findViewById(R.id.img));
            viewHolder.rightImage.setPadding(10, 15, 20, 15);
            viewHolder.rightCheck = ((CheckBox) viewHolder.rightContainer.findViewById(R.id.select_mark));
            FrameLayout.LayoutParams checkLayoutParams2 = new FrameLayout.LayoutParams(markSize,markSize, Gravity.RIGHT);

            checkLayoutParams2.setMargins(0, 20, 25, 0);
            viewHolder.rightCheck.setLayoutParams(checkLayoutParams2);
            
            viewHolder.leftDownloadTag = viewHolder.leftContainer.findViewById(R.id.img_download_tag);
            viewHolder.rightDownloadTag = viewHolder.rightContainer.findViewById(R.id.img_download_tag);
            // Copies only the current width and height into new FrameLayout params, so the
            // download tags must already have layout params from inflation.
            setViewMargins(viewHolder.leftDownloadTag, 20, 10, 20, 10);
            setViewMargins(viewHolder.rightDownloadTag, 20, 10, 20, 10);
            
            // Outside video mode these views stay null and are used only behind videoMode checks,
            // including in MediaClickListener.
            if (videoMode) {
                viewHolder.leftVideoTag = ((ImageView) viewHolder.leftContainer.findViewById(R.id.video_tag));
                viewHolder.rightVideoTag = ((ImageView) viewHolder.rightContainer.findViewById(R.id.video_tag));
                viewHolder.leftProgress = (TextView) viewHolder.leftContainer.findViewById(R.id.progress_tv);
                viewHolder.rightProgress = (TextView) viewHolder.rightContainer.findViewById(R.id.progress_tv);
                viewHolder.leftVideoDownload = ((ImageView) viewHolder.leftContainer.findViewById(R.id.vid_download_tag));
                viewHolder.rightVideoDownload = ((ImageView) viewHolder.rightContainer.findViewById(R.id.vid_download_tag));
            }
            
            // The title is pinned to the top left, 10 px in for the left cell and 0 px for the
            // right cell.
            viewHolder.leftTitle = ((TextView) viewHolder.leftContainer.findViewById(R.id.media_title));
            FrameLayout.LayoutParams leftTitleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            leftTitleLayoutParams.setMargins(10, 4, 0, 0);
            viewHolder.leftTitle.setLayoutParams(leftTitleLayoutParams);
            viewHolder.rightTitle = ((TextView) viewHolder.rightContainer.findViewById(R.id.media_title));
            FrameLayout.LayoutParams rightTitleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            rightTitleLayoutParams.setMargins(0, 4, 0, 0);
            viewHolder.rightTitle.setLayoutParams(rightTitleLayoutParams);
            
            ((LinearLayout)convertView).addView(viewHolder.leftContainer);
            ((LinearLayout)convertView).addView(viewHolder.rightContainer);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps the listeners, texts and visibility of earlier items until the
            // code below overwrites them.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Row p shows item 2p on the left, for example row 2 shows items 4 and 5.
        String path = getImageUrl(position * 2);
        Log.i("MediaAdapter", "---left url= "+ path);
        // A new listener is made on every bind so a recycled cell acts on its current item rather
        // than the one it showed before.
        viewHolder.leftContainer.setOnClickListener(new MediaClickListener(position * 2, viewHolder.leftProgress, 
        		viewHolder.leftVideoDownload, viewHolder.leftVideoTag));
        // Binds the box before setting its visibility, so the checked state is right even while
        // the box is hidden.
        bindCheckBox(viewHolder.leftCheck, position * 2);

        //设置为选择模式
        if (selectMode) {
            viewHolder.leftCheck.setVisibility(View.VISIBLE);
        } else {
            viewHolder.leftCheck.setVisibility(View.GONE);
        }
        
        // The state read here decides both the tags shown and which path is loaded below.
        int state = mediaList.get(position * 2).getState();
        viewHolder.leftTitle.setText(mediaList.get(position * 2).getFileName());
        if (videoMode) {
        	// The state picks what the cell shows. 0 means not downloaded, shown with a
        	// download mark and placeholderUri instead of the thumbnail. 1 means a local video
        	// with the video tag. 2 shows the progress text. 3 shows the pause icon. Any other
        	// value is only logged.
        	if (state == 0) { 		
                viewHolder.leftVideoTag.setVisibility(View.GONE);
                viewHolder.leftVideoDownload.setVisibility(View.VISIBLE);
                viewHolder.leftProgress.setVisibility(View.GONE);
                path = placeholderUri;                
        	} else if (state == 1) {
                viewHolder.leftVideoDownload.setVisibility(View.GONE);
                viewHolder.leftVideoTag.setVisibility(View.VISIBLE);
                viewHolder.leftVideoTag.setImageResource(R.drawable.ic_video_tag);
                viewHolder.leftProgress.setVisibility(View.GONE);          		
        	} else if (state == 2) {
                viewHolder.leftVideoTag.setVisibility(View.GONE);
                viewHolder.leftVideoDownload.setVisibility(View.GONE);
                viewHolder.leftProgress.setText(mediaList.get(position * 2).getProgress());
                viewHolder.leftProgress.setVisibility(View.VISIBLE);                	
        	} else if (state == 3) {
                // For state 3 only the pause tag shows, whatever this recycled cell showed before.
                viewHolder.leftVideoDownload.setVisibility(View.GONE);
                viewHolder.leftProgress.setVisibility(View.GONE);
                viewHolder.leftVideoTag.setVisibility(View.VISIBLE);
                viewHolder.leftVideoTag.setImageResource(R.drawable.ic_video_download_pause);         		
        	} else {
        		Log.d("MediaAdapter", "---left video:in the other state.");
        	}
        }
        // Loads the path chosen above into the left image; for state 0 videos this is the
        // placeholder drawable rather than the thumbnail.
        ImageLoader.getInstance().displayImage(path, viewHolder.leftImage, displayOptions, 
        		new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
        	
        }, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
		});
        
        //add the right widget
        if (mediaList.size() >= position * 2 + 2) {
            // The right cell exists only when item 2p+1 exists, for example with 5 items row 2
            // needs 6 items and so hides its right cell.
            viewHolder.rightContainer.setVisibility(View.VISIBLE);
            
            //get the flle image path
            path = getImageUrl(position * 2 + 1);
            Log.i("MediaAdapter", "---right url= " + path);
            
            viewHolder.rightContainer.setOnClickListener(new MediaClickListener(position * 2 + 1, viewHolder.rightProgress,
            		viewHolder.rightVideoDownload, viewHolder.rightVideoTag));
            bindCheckBox(viewHolder.rightCheck, position * 2 + 1);

            // Reuses state for the right item; the left item's state is no longer needed at this
            // point.
            state = mediaList.get(position * 2 + 1).getState();
            viewHolder.rightTitle.setText(mediaList.get(position * 2 + 1).getFileName());
            
            if (selectMode) {
                viewHolder.rightCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightCheck.setVisibility(View.GONE);
            }
            
            //whether video file is enabled
            if (videoMode) {
                
            	// These branches match the left cell's branches, applied to the right cell's views
            	// and item 2p+1.
            	if (state == 0) {  //没有下载
                    viewHolder.rightVideoTag.setVisibility(View.GONE);
                    viewHolder.rightVideoDownload.setVisibility(View.VISIBLE);
                    viewHolder.rightProgress.setVisibility(View.GONE);
                    path = placeholderUri;
            		
            	} else if (state == 1) {
                    viewHolder.rightVideoDownload.setVisibility(View.GONE);
                    viewHolder.rightVideoTag.setVisibility(View.VISIBLE);
                    viewHolder.rightVideoTag.setImageResource(R.drawable.ic_video_tag);
                    viewHolder.rightProgress.setVisibility(View.GONE);         		
            	} else if (state == 2) {
                    viewHolder.rightVideoTag.setVisibility(View.GONE);
                    viewHolder.rightVideoDownload.setVisibility(View.GONE);
                    viewHolder.rightProgress.setText(mediaList.get(position * 2 + 1).getProgress());
                    viewHolder.rightProgress.setVisibility(View.VISIBLE);               	
            	} else if (state == 3) {
                    viewHolder.rightVideoDownload.setVisibility(View.GONE);
                    viewHolder.rightProgress.setVisibility(View.GONE);
                    viewHolder.rightVideoTag.setVisibility(View.VISIBLE);
                    viewHolder.rightVideoTag.setImageResource(R.drawable.ic_video_download_pause);        		
            	} else {
            		Log.d("MediaAdapter", "---video:in the other state.");
            	}
            }
            
            //将图片维定到此空间上
            ImageLoader.getInstance().displayImage(path, viewHolder.rightImage, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
								
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
			}, 
		    new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
		    });
        } else {
            // Hiding the right cell also stops the last odd row from showing a recycled right
            // cell.
            viewHolder.rightContainer.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**遍历列表
     * 全部选中时:发送消息1给handler
     */
    private void notifyIfAllSelected() {
        // An empty or missing list never counts as all selected, so no message 1 is sent for it.
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }
        System.out.println("+++++++++++++m.getChecked()++++++++++++++++"+mediaList+"=="+mediaList.size());
        // Stops at the first unselected item, so message 1 is sent only when every item in
        // mediaList, shown or not, is selected.
        for (MediaData m : mediaList) {
            if (!m.isSelected()) {
                return;
            }
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * The new listener is attached before setChecked runs so that any change made by setChecked
     * reaches this item and not the item the recycled box showed before.
     */
    private void bindCheckBox(CheckBox cb, final int position) {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Looked up once when the listener is built, so the listener stays tied to this item
            // even if the box is checked later.
            MediaData m = mediaList.get(position);
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
                System.out.println("+++++++++++++++++++++"+position+"=="+getCount());
                // An IndexOutOfBoundsException raised inside is caught and ignored, so the handler
                // may not get its message in that case.
                try{
                	//如果是选中的话
                    if (isChecked) {
                        // The contains check keeps the item from being added twice when the box is
                        // set to checked again on rebind.
                        if (!selectedList.contains(m)){
                        	selectedList.add(m);
                        }
                        m.setSelected(true);
                    } else {
                        if (selectedList.contains(m)){
                        	selectedList.remove(m);
                        }
                        m.setSelected(false);
                        // Message 0 is sent on every uncheck, including when setChecked unchecks a
                        // recycled box while a row is being bound.
                        handler.sendEmptyMessage(0);
                    }
                    // Runs after both checking and unchecking, though after an uncheck it stops at
                    // the item just cleared.
                    notifyIfAllSelected();
                }catch(IndexOutOfBoundsException e){
                }
            }
        });
        /*
         * 防止已经选中的,又被归定到另外一个位置上
         * 如果已经被选重的，则显示为选中;如果没有选重的话,则不显示选中
         */
        cb.setChecked(mediaList.get(position).isSelected());
    }
    
    /**
     * Holds the item index and the cell's progress and download views so a click can update that
     * cell without rebinding the row.
     */
    private class MediaClickListener implements View.OnClickListener {
        private int position;
        private TextView progressView;
        private View downloadView;

        /**
         * The video tag argument is accepted but not stored.
         */
        public MediaClickListener(int pos, TextView progressView, View download, ImageView videoTag) {
            position = pos;
            this.progressView = progressView;
            this.downloadView = download;
        }
        
        @Override
        public void onClick(View v) {
        	// Items whose file name is null or "cache" do nothing on click. In select mode a
        	// click never opens or downloads media.
        	if (mediaList == null || mediaList.size() == 0) {
        		return;
        	}
        	// Reads the item at click time, so the action follows the item's current state rather
        	// than its state when the row was bound.
        	MediaData mediaData = mediaList.get(position);
        	Log.i("MediaAdapter", "---picOnClick onClick in--fileName: "+ mediaData.getFileName() +" index: " + position);
            if(mediaData.getFileName() == null){
                return;
            }
            // The same states used for display choose the action. 2 shows progress and
            // passes the item to the listener, when one is set. 0 passes it to the listener only
            // when one is set. 1 plays from VIDEO_DIR.
            int state = mediaList.get(position).getState();
            
            /*
             * 当前为非修改状态,并且不是从缓存中获取的文件 && mediaData.是jpg图片
             * 
             * 点击某点,全屏的方式显示图片
             */
            if(!selectMode && !mediaData.getFileName().equals("cache")){
            	
                // Only picture mode with a name ending in "jpg" opens a picture; the test is case
                // sensitive, so a name ending in "JPG" falls to the last branch.
                if (!videoMode && mediaData.getFileName().endsWith("jpg")) {

                    // The local path is built from the picture folder and the file name, not from
                    // the item's filePath.
                    String filePath = MultiMediaService.PICTURE_DIR + mediaData.getFileName();
                    Log.i("MediaAdapter", "---filePath = "+ filePath);
                    
                    // PanoPlayerActivity gets a local path and an imageMode flag saying whether to
                    // show an image or play a video.
                    Intent intent = new Intent(context, PanoPlayerActivity.class);
                    intent.putExtra("path", filePath);
                    intent.putExtra("imageMode", true);
                    
                    context.startActivity(intent);
                    
                } else if (videoMode && state == 2){
                    
                    //downlaod video
                    Log.i("MediaAdapter", "downloading: to download video----");
                    // Switches the cell to progress display at once, before the next getView call
                    // rebinds it.
                    downloadView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setText(mediaData.getProgress());                    
                    if (listener != null) {
                        listener.onMediaChosen(mediaData);
                    }
                    
                } else if (videoMode && state == 0 && listener != null){
                	
                    //downlaod video
                	listener.onMediaChosen(mediaData);
                        
                } else if (videoMode && state == 1){
                    // Playback uses the local copy in VIDEO_DIR, while the item's filePath goes in
                    // as "url".
                    String filePath = MultiMediaService.VIDEO_DIR + mediaData.getFileName();                	
                    Log.i("MediaAdapter", "---filePath = "+ filePath);
                    
                    Intent intent = new Intent(context, PanoPlayerActivity.class);
                    
                    //保存到播放列表中去
                    LoginDialogHelper.savePlayList(context, filePath, mediaData.getFilePath(), mediaData.getFileName());
                    
                    // The item is saved to the play list before the player is started, so the list
                    // already holds it when PanoPlayerActivity opens.
                    intent.putExtra("imageMode", false);
                    intent.putExtra("path", filePath);
                    intent.putExtra("url", mediaData.getFilePath());
                    context.startActivity(intent);
                    
                } else {
                    Log.i("MediaAdapter", "---media:in the other state.");
                }
            }
        }
    }

    /*
     * 得到图片的地址,视频时换成对应的缩略图地址
     */
    private String getImageUrl(int position) {
        if(mediaList == null || mediaList.size() == 0){
            return null;
        }
        //在不考虑videoMode的情况下,得到path值即mediaData.filePath
        //在考虑videoMode的情况下,我们需要对代码进行处理
        String path = mediaList.get(position).filePath;
        // In video mode, paths that are not content URIs are mapped to a thumbnail file; content
        // URIs and every path in picture mode are returned unchanged.
        if(videoMode && !path.startsWith("content:")){
            // Only the folder is changed: a name holding "videos" keeps it.
            String temPath = path.replaceFirst("/videos/", "/.thumbnails/");
            // Takes the text after the last dot as the extension, which is then written into the
            // thumbnail name.
            String imgType = temPath.substring(temPath.lastIndexOf(".")+1,temPath.length());
            // For example "/x/videos/clip.mp4" becomes "/x/.thumbnails/clip_mp4_thumb.jpg".
            return temPath.substring(0,temPath.lastIndexOf("."))+"_"+imgType+"_thumb"+".jpg";
        }
        return path;
    }
    
    /**
     * Keeps references to both cells' views on the row so a recycled row skips repeated
     * findViewById calls. The video fields are filled only in video mode.
     */
    class ViewHolder{
        FrameLayout leftContainer;
        ImageView leftImage;
        CheckBox leftCheck;
        ImageView leftVideoTag;
        View leftDownloadTag;
        TextView leftProgress;
        TextView leftTitle;
        ImageView leftVideoDownload;
        
        FrameLayout rightContainer;
        ImageView rightImage;
        CheckBox rightCheck;
        ImageView rightVideoTag;
        View rightDownloadTag;
        TextView rightProgress;
        TextView rightTitle;
        ImageView rightVideoDownload;
    }
    /**
     * 设置View与父亲的距离
     * @param view
     * @param leftMarge
     * @param topMarge
     * @param rightMarge
     * @param bottomMarge
     */
    private void setViewMargins(View view, int leftMarge, int topMarge, int rightMarge, int bottomMarge) {
        // The existing margins are replaced by the ones given, and the view's width and height are
        // kept.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getLayoutParams());
        lp.setMargins(leftMarge, topMarge, rightMarge, bottomMarge);
        view.setLayoutParams(lp);
    }
    
    /**
     * Replaces any earlier listener; passing null turns off the state 0 and state 2 callbacks.
     */
    public void setMediaListener(MediaActionListener l) {
        listener = l;
    }
}
