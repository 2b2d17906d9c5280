/*
 * Shows a list of Media items as swipeable pages of image grids, with a row of page dots drawn
 * over the bottom of the pager. setMediaList or deleteMediaRefresh rebuilds the inner adapter and
 * the dots. The adapter then builds each page on demand through getAutoSplitView, which picks 1, 4
 * or 9 cells per page from the item count and loads each thumbnail from a local file or a remote
 * URL. Each cell carries a ValueContainer, so a tap opens the photo browser or the video player.
 * On a local album, a tap on a cell's delete button removes that item and rebuilds everything.
 * Flags such as mIsLocal, mAlbumType and mImageloader are read only when a page is built.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.ui.AlbumBrowerActivity;
import com.lannerio.android.ui.VideoPlayActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册pageview
 */
public class AlbumViewPager extends ViewPager implements View.OnClickListener, CustomImageView.DeleteInterface {
    private static final String TAG = "AlbumViewPager";

    /**
     * Shared by the adapter, the dot builder and the click handler; positions stored in
     * ValueContainer index into this list.
     */
    public List<Media> mAllMedias; // 所有图片数据

    public String mAlbumTitle; // 相册标题

    /**
     * Number of pages and of dots; initPageIndicateView sets it from getPageCount.
     */
    private int mPagecount; // viewpager页数

    /**
     * Never added as a child: onLayout and onScrollChanged position it by hand, and dispatchDraw
     * draws it by hand.
     */
    LinearLayout mPageIndicateContainer; // 索引栏容器

    /**
     * One dot per page, in page order; filled only when there is more than one page.
     */
    private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();

    /**
     * onMeasure sets this to 300 and the height below to 100 once the container exists; onLayout
     * uses both to centre the dot row at the bottom.
     */
    public int mPageIndicateWidth; // 索引栏容器宽度

    public int mPageIndicateHeight; // 索引栏容器高度

    private PagerViewAdapter mAdapter;

    private ImageLoader mImageloader; // imageloader

    private List<View> mAllViews = new ArrayList<View>();

    public String mAlbumType = "photo_album"; // 相册类型

    public String mAlbumDescribe; // 相册描述信息

    private WeakReference<PagerViewAdapter> mAdapterRef;

    /**
     * Side length appended to remote image URLs; initImageSize changes it to match the cell size.
     */
    public int mImageSize = 200; // 加载的图片大小默认为200

    public boolean mIsLocal = false; // 로컬 앨범이면 삭제 버튼을 표시함

    private boolean mIsCanOperate = true; // 是否可以操作

    /**
     * Sent to the photo browser as album_send_flag; setIsLocal sets it together with mIsLocal.
     */
    public boolean mIsSendFlag = false;
    public boolean mIsUploadding = false; // 업로드 중인지 여부

    /**
     * Pages are built lazily: each instantiateItem call builds a fresh grid for that page and
     * destroyItem drops it, so nothing is kept between swipes.
     */
    class PagerViewAdapter extends PagerAdapter {

        private int mMediaCount;

        private int mPageSize;

        public PagerViewAdapter() {
            super();
        }

        /**
         * Caches the item count and cells per page that instantiateItem uses, so it must run after
         * mAllMedias is assigned; on a null or empty list a new adapter keeps both at 0.
         */
        public void init() {
            if (mAllMedias != null && mAllMedias.size() > 0) {
                mMediaCount = mAllMedias.size();
                mPageSize = getPageSize(mMediaCount);
            }

        }

        @Override
        public int getCount() {
            // Reads the live list rather than the cached count, and gives 0 pages for a null or
            // empty list.
            return mAllMedias != null && mAllMedias.size() > 0 ? getPageCount(mAllMedias.size()) : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Uses the counts cached by init rather than the live list.
            AutoSplitGraidView view = getAutoSplitView(mMediaCount, mPageSize, position);
            ((ViewPager)container).addView(view);
            return view;
        }

    }

    public AlbumViewPager(Context context) {
        super(context);

        // Moves the selected dot whenever a new page settles.
        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateViews(position);
            }

            @Override
            public void onPageScrolled(int temp1, float temp2, int temp3) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        // Installs an empty adapter until setMediaList supplies data.
        mAdapter = new PagerViewAdapter();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());

    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Same page listener and empty adapter as the one-argument constructor.
        setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateViews(position);
            }

            @Override
            public void onPageScrolled(int temp1, float temp2, int temp3) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        mAdapter = new PagerViewAdapter();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());

    }

    /**
     * A local album both shows delete buttons on its cells and is sent to the browser as sendable.
     */
    public void setIsLocal(boolean islocal) {
        mIsSendFlag = islocal;
        mIsLocal = islocal;
    }

    public void isUploading(boolean status) {
        mIsUploadding = status;
    }
    
    /**
     * Picks a cell side from the view width and the grid chosen for that count: 720 wide with 6
     * items gives 4 cells per page and a size of 360; with 12 items, 9 cells and 240. Only pages
     * built afterwards use the new size.
     */
    public void initImageSize(int mediacount, int viewwidth) {
        int pagesize = getPageSize(mediacount);
        switch (pagesize) {
        case AutoSplitGraidView.ONE:
            mImageSize = viewwidth;
            break;
        case AutoSplitGraidView.FOUR:
            mImageSize = viewwidth / 2;
            break;
        case AutoSplitGraidView.NINE:
            mImageSize = viewwidth / 3;
            break;

        default:
            break;
        }
    }
    /**
     * Builds the sized variant of a remote image: url "pic" with mImageSize 200 becomes
     * "pic_200.jpg".
     */
    private String getCropImageUrl(String url) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("_").append(mImageSize).append(".jpg");
        return builder.toString();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mPageIndicateContainer != null) {
            int pagewidth = getMeasuredWidth();
            int pageheight = getMeasuredHeight();

            // Centres the dot row and pins it to the bottom edge: a 720x600 pager with the 300x100
            // row gives left 210, top 500, right 510, bottom 600. Adding getScrollX keeps the row
            // over the visible page as scrolling moves the pager's content.
            int pageindicateleft = (pagewidth - mPageIndicateWidth) / 2;
            int pageindicatetop = pageheight - mPageIndicateHeight;
            int pageindicateright = pageindicateleft + mPageIndicateWidth;
            int pageindicatebottom = pageindicatetop + mPageIndicateHeight;
            mPageIndicateContainer
                    .layout(getScrollX() + pageindicateleft, pageindicatetop, getScrollX() + pageindicateright, pageindicatebottom);
        }
    }

    /**
     * Marks dot index as selected and the rest as not; expects mImageViews to hold mPagecount
     * dots, as built by initPageIndicateView.
     */
    public void updateViews(int index) {
        for (int i = 0; i < mPagecount; i++) {
            mImageViews.get(i).setBackgroundResource(i == index ? R.drawable.page_selected : R.drawable.page_notselected);
        }
    }

    /**
     * Replaces the data, then rebuilds the adapter and the dots.
     */
    public void setMediaList(List<Media> allmedias) {
        cleardata();
        // Must be assigned before init, which reads the list to cache its counts.
        mAllMedias = allmedias;

        mAdapter = new PagerViewAdapter();
        mAdapter.init();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);

        setAdapter(mAdapterRef.get());
        mAdapter.notifyDataSetChanged();

        initPageIndicateView();

        // The dot container is a new object, so layout has to run again to position it.
        requestLayout();
    }
    
    /**
     * position is the index in the whole list, not within a page. Later items shift back by one,
     * so the grid can change: deleting one of 4 items leaves 3, which become 3 single-image pages.
     */
    public void deleteMediaRefresh(int position) {
        // An out-of-range position is ignored.
        if (mAllMedias != null && mAllMedias.size() > position && mAllMedias.size() > 0) {
            mAllMedias.remove(position);
            // Drops the existing page views before the new adapter builds fresh ones.
            removeAllViews();
            // 로컬삭제후 남은 데이터가 없으면 모두 삭제를 알린다
            if (mAllMedias.size() == 0) {
                // With nothing left, the album is no longer treated as local, so later pages show
                // no delete buttons.
                mIsLocal = false;
                AppContext.getInstance().sendBroadcast("send_album_delete_all_photo", 1048581);
            }
            mAdapter = new PagerViewAdapter();
            mAdapter.init();
            setAdapter(mAdapter);
            initPageIndicateView();
            requestLayout();
            mAdapter.notifyDataSetChanged();
            

        }
    }

    /**
     * Only drops this view's reference; the caller's list itself is left unchanged.
     */
    public void cleardata() {

        if (mAllMedias != null && mAllMedias.size() > 0) {
            mAllMedias = null;
        }

    }

    public void setmAlbumTitle(String mAlbumTitle) {
        this.mAlbumTitle = mAlbumTitle;
    }

    public void setmAlbumDescribe(String mAlbumDescribe) {
        this.mAlbumDescribe = mAlbumDescribe;
    }

    public void setImageLoader(ImageLoader imageloader) {
        mImageloader = imageloader;
    }

    /**
     * Rebuilds the dots from scratch. Whenever there is data, a fresh container replaces the old
     * one; with no data, the old container is kept but emptied.
     */
    public void initPageIndicateView() {
        mImageViews.clear();
        if (mPageIndicateContainer!=null) {
            mPageIndicateContainer.removeAllViews();
        }
        
        if (mAllMedias != null && mAllMedias.size() > 0) {
            mPagecount = getPageCount(mAllMedias.size());

            mPageIndicateContainer = new LinearLayout(getContext());

            mPageIndicateContainer.setGravity(Gravity.CENTER);

            // A single page shows no dots.
            if (mPagecount > 1) {

                for (int i = 0; i < mPagecount; i++) {
                    ImageView imageview = new ImageView(getContext());
                    imageview.setLayoutParams(new LinearLayout.LayoutParams(5, 5));

                    // These 15x15 params passed to addView replace the 5x5 ones set just before,
                    // with 15 px margins on each side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
                    params.leftMargin = 15;
                    params.rightMargin = 15;
                    mPageIndicateContainer.addView(imageview, params);
                    mImageViews.add(imageview);

                    // The first page starts selected, matching the pager's starting position.
                    imageview.setBackgroundResource(i == 0 ? R.drawable.page_selected : R.drawable.page_notselected);
                }

            }

        }

    }

    /**
     * Ceiling division: 10 items in containers of 9 gives 2.
     */
    public int getContainerCount(int count, int containercount) {

        return count % containercount == 0 ? count / containercount : count / containercount + 1;
    }

    /**
     * Up to 3 items get one page each; 4 to 8 share pages of 4, so 5 items give 2 pages; 9 or more
     * share pages of 9, so 20 give 3. Zero items give 0 pages.
     */
    private int getPageCount(int mediacount) {
        int pagecount;
        if (mediacount <= 3) {
            pagecount = mediacount;
        } else if (mediacount > 3 && mediacount < 9) {
            pagecount = getContainerCount(mediacount, 4);
        } else {
            pagecount = getContainerCount(mediacount, 9);
        }
        return pagecount;
    }

    /**
     * Uses the same ranges as getPageCount, so the two must change together.
     */
    public int getPageSize(int mediacount) {
        int size;
        if (mediacount <= 3) {
            size = 1;
        } else if (mediacount > 3 && mediacount < 9) {
            size = 4;
        } else {
            size = 9;
        }
        return size;
    }

    @SuppressWarnings("unused")
    private void addAutoSplitView(int mediacount, int pagesize) {
        int pagecount = getContainerCount(mediacount, pagesize);
        for (int i = 0; i < pagecount; i++) {
            AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
            splitview.setGraidCount(pagesize);
            for (int j = 0; j < pagesize; j++) {
                int curindex = i * pagesize + j;
                if (curindex < mediacount) {

                    ImageView imageview = new ImageView(getContext());
                    imageview.setBackgroundResource(R.drawable.customer_service_icon);

                    splitview.addView(imageview);

                }

            }
            mAllViews.add(splitview);

        }

    }

    /**
     * Attached to each cell so taps and delete callbacks know their item; position is the index in
     * mAllMedias.
     */
    public class ValueContainer {
        public Media media;
        public int position = 0;
        public String albumtype;
    }

    /**
     * Builds the grid for one page. Cell j maps to item pageindex*pagesize+j, so page 1 with 4
     * cells covers items 4 to 7; the last page stops at mediacount and can hold fewer cells.
     */
    private AutoSplitGraidView getAutoSplitView(int mediacount, int pagesize, int pageindex) {
        AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
        splitview.setGraidCount(pagesize);
        for (int j = 0; j < pagesize; j++) {

            int curindex = pageindex * pagesize + j;
            if (curindex < mediacount) {
                CustomImageView imageview;
                // 自己的相册显示删除按钮
                if (mIsLocal) {
                    imageview = new CustomImageView(getContext(), true);
                    imageview.setDeleteInterface(this);
                } else {
                    imageview = new CustomImageView(getContext());
                }

                // With neither loader available, the cell is added blank, with no item data and no
                // click listener.
                if (mImageloader!=null || AppContext.getInstance().mImageFetcher!=null) {
                    ValueContainer container = new ValueContainer();
                    container.media = mAllMedias.get(curindex);
                    container.position = curindex;
                    imageview.mValueContainer = container;
                    imageview.setOnClickListener(this);
                    // Any other album type gets the item data and the click listener but no image.
                    if (mAlbumType.equalsIgnoreCase("photo_album")) {
                        container.albumtype = "photo_album";
                        imageview.mIsVideo = false;
                        // An existing local file is used before the remote URL; a remote image is
                        // fetched in its mImageSize variant.
                        if (!TextUtils.isEmpty(mAllMedias.get(curindex).getLocalpath())
                                && new File(mAllMedias.get(curindex).getLocalpath()).exists()) {
                            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            AppContext.getInstance().mImageFetcher
                                    .loadImage(mAllMedias.get(curindex).getLocalpath(), imageview, R.drawable.photo_thumbnail);
                        } else if (!TextUtils.isEmpty(mAllMedias.get(curindex).getUrl()) && mImageloader != null) {
                            mImageloader.get(getCropImageUrl(mAllMedias.get(curindex).getUrl()), imageview);
                        }
                    } else if (mAlbumType.equalsIgnoreCase("video_album")) {
                        imageview.mIsVideo = true;
                        container.albumtype = "video_album";
                        // Video cells show only a cover. With a local copy and a cover URL, an
                        // http cover goes through mImageloader and any other cover through the
                        // image fetcher. Without a local file, only an http cover is loaded, at
                        // its own size.
                        if (!TextUtils.isEmpty(mAllMedias.get(curindex).getLocalpath())
                                && new File(mAllMedias.get(curindex).getLocalpath()).exists()
                                && !TextUtils.isEmpty(mAllMedias.get(curindex).getCover_url())) {
                            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (mAllMedias.get(curindex).getCover_url().contains("http")) {
                                if (mImageloader != null) {
                                    mImageloader.get(mAllMedias.get(curindex).getCover_url(), imageview);
                                }
                            } else {
                                AppContext.getInstance().mImageFetcher
                                        .loadImage(mAllMedias.get(curindex).getCover_url(), imageview, R.drawable.photo_thumbnail);
                            }
                        } else if (!TextUtils.isEmpty(mAllMedias.get(curindex).getCover_url())
                                    && mAllMedias.get(curindex).getCover_url().contains("http") && mImageloader != null) {
                            mImageloader.get(mAllMedias.get(curindex).getCover_url(), imageview);
                            
                        }
                    }
                }

                splitview.addView(imageview);
            }

        }

        return splitview;
    }

    /**
     * Draws the dot row after the pages so it sits on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        Log.d("Album", "dispatchDraw");
        if (mPageIndicateContainer != null) {
            drawChild(canvas, mPageIndicateContainer, getDrawingTime());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures the dot row with the pager's own specs, then fixes its box at 300 by 100 for
        // onLayout.
        if (mPageIndicateContainer != null) {
            mPageIndicateContainer.measure(widthMeasureSpec, heightMeasureSpec);
            mPageIndicateWidth = 300;
            mPageIndicateHeight = 100;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Repeats the onLayout placement with the new scroll offset, so the dots stay put on screen
     * while pages slide.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mPageIndicateContainer != null) {
            int pagewidth = getMeasuredWidth();
            int pageheight = getMeasuredHeight();

            int pageindicateleft = (pagewidth - mPageIndicateWidth) / 2;
            int pageindicatetop = pageheight - mPageIndicateHeight;
            int pageindicateright = pageindicateleft + mPageIndicateWidth;
            int pageindicatebottom = pageindicatetop + mPageIndicateHeight;
            mPageIndicateContainer
                    .layout(getScrollX() + pageindicateleft, pageindicatetop, getScrollX() + pageindicateright, pageindicatebottom);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public void setAlbumType(String type) {
        mAlbumType = type;

    }

    /**
     * Photos open the browser at the tapped item with the whole list; videos open the player
     * unless an upload is in progress.
     */
    @Override
    public void onClick(View v) {
        ValueContainer container = ((CustomImageView)v).mValueContainer;
        if (container != null) {
            if (container.albumtype.equalsIgnoreCase("photo_album")) {
                // 只读相册
                Intent photointent = new Intent(getContext(), AlbumBrowerActivity.class);
                photointent.putExtra("album_send_flag", mIsSendFlag);
                // The album is marked local when its first item has a local path.
                if (mAllMedias != null && mAllMedias.size() > 0 && !TextUtils.isEmpty(mAllMedias.get(0).getLocalpath()))
                    photointent.putExtra("is_localalbum", true);
                photointent.putExtra("is_canperate", mIsCanOperate);
                photointent.putExtra("album_position", container.position);
                photointent.putExtra("album_title", mAlbumTitle);
                photointent.putExtra("album_describe", mAlbumDescribe);
                photointent.putExtra("album_status", mIsUploadding);
                // The cast requires the list given to setMediaList to be an ArrayList, or it
                // throws ClassCastException.
                photointent.putExtra("medias", (ArrayList<Media>)mAllMedias);
               
                UIUtils.startActivityWrapper(getContext(), photointent);
            } else if (container.albumtype.equalsIgnoreCase("video_album")) {
                Intent videointent = new Intent(getContext(), VideoPlayActivity.class);
                videointent.putExtra("album_title", mAlbumTitle);
                videointent.putExtra("album_describe", mAlbumDescribe);
                videointent.putExtra("video_path", container.media.getUrl());
                videointent.putExtra("album_media_video", container.media);
              
                // A video tap during an upload does nothing; photos still open and receive the
                // upload status.
                if (!mIsUploadding) {
                    UIUtils.startActivityWrapper(getContext(), videointent);
                }
            }

        }

    }

    /**
     * Called from a cell's delete button; the stored index is absolute, so the matching item is
     * removed from the whole list.
     */
    @Override
    public void deleteCallback(CustomImageView view) {
        ValueContainer container = view.mValueContainer;
        if (container != null) {
            deleteMediaRefresh(container.position);
        }
    }

    // Passed to AlbumBrowerActivity as "is_canperate"
    public void setInAlbumBrowserCanOperate(boolean isCanOperate) {
        mIsCanOperate = isCanOperate;
    }
}
