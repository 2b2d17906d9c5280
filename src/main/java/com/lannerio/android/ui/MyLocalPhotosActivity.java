/*
 * Lets the user pick one photo from the device's MediaStore images, browsing either all of them or
 * one folder at a time, and hands it back as an Image. initData reads the caller's extras and
 * starts GetLocalPhotoTask, which scans the images newest first into one flat list plus a
 * per-folder map. When the scan ends, the grid and the folder list are filled. Grid taps toggle
 * selection in a shared path list, capped at one. The confirm button runs GetRightSizeImageTask,
 * which converts the first selected path and finishes with RESULT_OK.
 */
package com.lannerio.android.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.LocalPhotoBean;
import com.lannerio.android.db.common.Image;
import com.lannerio.android.ui.adapter.LocalPhotosAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class MyLocalPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int RESULT_CODE = 0xc8;
    /**
     * Name of the subfolder under the image loader's disk cache that initData turns into
     * mCutImageParentPath.
     */
    private static String CUT_IMAGE_PATH = "cut";
    private GridView mPhotosView;
    private TextView mTitleName;
    private int currentPhotoCount;
    /**
     * mSelectedPhotosPath is assigned the same list object as mAllPicPaths, so selecting or
     * deselecting edits the list that came in with the intent.
     */
    private ArrayList<String> mAllPicPaths, mSelectedPhotosPath;
    private ContentResolver mContentResolver;
    private LocalPhotosAdapter mLocalPhotosAdapter;
    private TextView mTvPhotoCount;
    /**
     * Upper bound on selected photos, set to 1 in initData and checked before each add in
     * onItemClick.
     */
    private int currentMaxCount;
    private View mLvbg;
    private ListView mAllPhotoDirsLv;
    private BaseAdapter mAdapter;
    /**
     * Snapshot of mGroupMap's keys in sorted order; a position in the folder ListView is an index
     * into this array.
     */
    private Object[] keys;
    private TextView mCurrentDirTv;
    private String mCutImageParentPath;
    /**
     * Maps folder name to its photos. Being a TreeMap, the folder list is sorted by name, and the
     * "all photos" entry takes its place by that same order.
     */
    private TreeMap<String, List<LocalPhotoBean>> mGroupMap = new TreeMap<String, List<LocalPhotoBean>>();
    private String allPhotosKey = "";
    private String mCameraTag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_photos;
    }

    @Override
    protected void initTitle() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(currentPhotoCount + "/" + "1");
    }

    @Override
    protected void findViewById() {
        mPhotosView = (GridView) findViewById(R.id.gv_local_photos);
        mPhotosView.setOnItemClickListener(this);
        mTvPhotoCount = (TextView) findViewById(R.id.sure);
        mTvPhotoCount.setOnClickListener(this);
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mAllPhotoDirsLv = (ListView) findViewById(R.id.lv_local_photo_dir);
        mLvbg = findViewById(R.id.lv_bg);
        mLvbg.setOnClickListener(this);
        mCurrentDirTv = (TextView) findViewById(R.id.tv_current_dir);
        mCurrentDirTv.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mAllPicPaths = intent.getStringArrayListExtra("camera_already_has_photo");
        // The caller must supply the "camera_already_has_photo" list; its size is read straight
        // away.
        currentPhotoCount = mAllPicPaths.size();
        mCameraTag = intent.getExtras().getString("camera_tag");
        allPhotosKey = getString(R.string.localphotos_key_all_photos);
        mContentResolver = getContentResolver();
        // The task reads mAllPicPaths on a background thread to mark photos that were already
        // chosen.
        new GetLocalPhotoTask().execute();
        mSelectedPhotosPath = mAllPicPaths;
        mTvPhotoCount.setText(R.string.title_sure);
        // With a cap of 1, at most one photo can be selected at a time.
        currentMaxCount = 1;
        mCutImageParentPath = ImageLoader.getDiskCacheDirPath(this) + File.separator + CUT_IMAGE_PATH;
    }

    /**
     * No broadcasts are registered for this screen, so the filter is left empty.
     */
    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    private class GetLocalPhotoTask extends AsyncTask<Void, Void, List<LocalPhotoBean>> {

        @Override
        protected List<LocalPhotoBean> doInBackground(Void... params) {
            // Passing a null projection returns all columns; sorting by DATE_ADDED descending puts
            // the newest image first in every list built below.
            Cursor mCursor = MediaStore.Images.Media.query(mContentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, MediaStore.Images.Media.DATE_ADDED
                    + " DESC");
            List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        // The "_data" column holds the image's file path on disk.
                        String path = mCursor.getString(mCursor.getColumnIndex("_data"));
                        int lasIndex = path.lastIndexOf("/");
                        // Takes the last folder in the path; for example,
                        // "/storage/emulated/0/DCIM/Camera/a.jpg" gives lasIndex just before
                        // "a.jpg", and the text after the previous slash is "Camera".
                        String parentName = path.substring(path.substring(0, lasIndex).lastIndexOf("/") + 1, lasIndex);
                        LocalPhotoBean mLocalPhoto = new LocalPhotoBean();
                        // Photos the caller already had are marked selected, so they show as
                        // checked in the grid.
                        if (mAllPicPaths.contains(path)) {
                            mLocalPhoto.isSelected = true;
                        }
                        mLocalPhoto.photoPath = path;
                        mPhotos.add(mLocalPhoto);
                        // The same bean object goes into both the flat list and its folder group,
                        // so a selection flag set in one view is seen in the other.
                        if (mGroupMap.containsKey(parentName)) {
                            mGroupMap.get(parentName).add(mLocalPhoto);
                        } else {
                            List<LocalPhotoBean> mGroupPhotos = new ArrayList<LocalPhotoBean>();
                            mGroupPhotos.add(mLocalPhoto);
                            mGroupMap.put(parentName, mGroupPhotos);
                        }

                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }
            return mPhotos;
        }

        @Override
        protected void onPostExecute(List<LocalPhotoBean> result) {
            super.onPostExecute(result);
            // Built only after the scan, so grid taps before this point find no adapter.
            mLocalPhotosAdapter = new LocalPhotosAdapter(mCurrentActivity);
            mLocalPhotosAdapter.addDatas(result);
            mPhotosView.setAdapter(mLocalPhotosAdapter);
            // Stores the full list under the "all photos" key so picking that entry restores every
            // photo; it must be added before initListView reads the keys.
            mGroupMap.put(allPhotosKey, result);
            initListView();
        }
    }

    public void initListView() {
        if (mGroupMap != null) {
            Set<String> keySet = mGroupMap.keySet();
            // Keys are copied once here, so the folder list only reflects the map as it stands
            // after the scan.
            keys = keySet.toArray();
            mAdapter = new BaseAdapter() {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder = null;
                    // A recycled row keeps its ViewHolder in its tag, so the findViewById lookups
                    // below run only once per inflated row.
                    if (convertView != null) {
                        holder = (ViewHolder) convertView.getTag();
                    } else {
                        convertView = View.inflate(mCurrentActivity, R.layout.listitem_localphoto_dir, null);
                        holder = new ViewHolder();
                        holder.mDirAvatar = (ImageView) convertView.findViewById(R.id.iv_lovalphoto_dir);
                        holder.mDirName = (TextView) convertView.findViewById(R.id.tv_dir_name);
                        holder.mDirIsSelect = (ImageView) convertView.findViewById(R.id.iv_isselected_tag);
                        convertView.setTag(holder);
                    }
                    String key = (String) keys[position];
                    holder.mDirName.setText(key);
                    List<LocalPhotoBean> dirPhotos = mGroupMap.get(key);
                    // the "all photos" entry may be empty when there are no local images
                    if (!dirPhotos.isEmpty()) {
                        // Each group keeps the query's newest-first order, so the thumbnail is the
                        // folder's most recent image.
                        LocalPhotoBean photoPath = dirPhotos.get(0);
                        AppContext.getInstance().mImageFetcher.loadImage(photoPath.photoPath, holder.mDirAvatar, R.drawable.photo_thumbnail);
                    }
                    return convertView;
                }

                // Caches the row's child views so recycled rows skip findViewById.
                class ViewHolder {
                    private ImageView mDirAvatar;
                    private TextView mDirName;
                    private ImageView mDirIsSelect;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public int getCount() {
                    // One row per map key, including the "all photos" entry.
                    return keys.length;
                }
            };
            mAllPhotoDirsLv.setAdapter(mAdapter);
            mAllPhotoDirsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shows the tapped folder in the grid, slides the folder list out (it is
                    // visible when tapped), and puts the folder name in the header.
                    List<LocalPhotoBean> mLocalPhotos = mGroupMap.get(keys[position]);
                    mLocalPhotosAdapter.setDatas(mLocalPhotos);
                    mLocalPhotosAdapter.notifyDataSetChanged();
                    setAnimation(mAllPhotoDirsLv);
                    mCurrentDirTv.setText((String) keys[position]);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Deselecting is always allowed; selecting is allowed only while the count is under
        // currentMaxCount.
        LocalPhotoBean mPhoto = (LocalPhotoBean) mLocalPhotosAdapter.getItem(position);
        if (mPhoto.isSelected) {
            mSelectedPhotosPath.remove(mPhoto.photoPath);
            mPhoto.isSelected = mPhoto.isSelected ? false : true;
        } else {
            // With the cap of 1, tapping a second photo while one is selected shows a toast
            // instead of replacing the first, so the user must deselect first.
            if (mSelectedPhotosPath.size() < currentMaxCount) {
                mSelectedPhotosPath.add(mPhoto.photoPath);
                mPhoto.isSelected = mPhoto.isSelected ? false : true;
            } else {
                // The caller's camera_tag picks which limit message is shown.
                if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over__sendnotice_maxcount);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over_maxconnt_groupschat);
                }
            }
        }
        mLocalPhotosAdapter.notifyDataSetChanged();
        // Refreshes the header count after every tap, including a refused one.
        setSelecetedPhotosCount();
    }

    private void setSelecetedPhotosCount() {
        int photoCount = mSelectedPhotosPath.size();
        if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
            // For the "SendNoticeActivity" caller the header shows the count over 4; other callers
            // get a formatted string resource.
            mTitleName.setText(photoCount + "/" + "4");
        } else {
            mTitleName.setText(getString(R.string.camera_leftcount_groupschat, photoCount));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sure) {
            // Confirming with nothing selected does nothing and the screen stays open.
            if (!mSelectedPhotosPath.isEmpty()) {
                // The String parameters are ignored; the task reads mSelectedPhotosPath directly.
                new GetRightSizeImageTask().execute(new String[0]);
            }

        } else if (viewId == R.id.back) {
            finish();

        } else if (viewId == R.id.tv_current_dir) {
            // Tapping the folder name or the dim background both toggle the folder list in or out.
            setAnimation(mAllPhotoDirsLv);

        } else if (viewId == R.id.lv_bg) {
            setAnimation(mAllPhotoDirsLv);

        }
    }

    /**
     * listview、gridview滑入滑出；
     */
    public void setAnimation(final View myView) {
        // Cancels any slide still running so a quick second tap starts from a clean state.
        myView.clearAnimation();
        Animation animation = null;
        if (myView.isShown()) {
            // A visible list slides down by twice its own height (out); a hidden one slides from
            // twice its height below up into place.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);

        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On slide-out the dim background is hidden as soon as the animation starts, not
                // when it ends.
                if (myView.isShown()) {
                    mLvbg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isShown() still reflects the state before the slide, so a list that was visible
                // is hidden now, and a hidden one is made visible together with its background.
                if (myView.isShown()) {
                    myView.setVisibility(View.INVISIBLE);
                } else {
                    myView.setVisibility(View.VISIBLE);
                    mLvbg.setVisibility(View.VISIBLE);
                }
            }

        });
        // Attaching the animation and calling startNow runs it on the next draw of the view.
        myView.setAnimation(animation);
        animation.startNow();
    }

    // 得到地址转换为图片对象，再返回去调用此方法的那个页面；
    class GetRightSizeImageTask extends AsyncTask<String, Void, Image> {

        @Override
        protected Image doInBackground(String... params) {
            // Only the first selected path is converted, which matches the cap of one selection.
            String path = mSelectedPhotosPath.get(0);
            // The cut folder is passed as the place where ImageUtils may write the image it
            // produces.
            Image image = ImageUtils.getImageByPhotoPath(path, mCutImageParentPath);
            return image;
        }

        @Override
        protected void onPostExecute(Image image) {
            super.onPostExecute(image);
            Intent intent = new Intent(mCurrentActivity, GroupsChatActivity.class);
            // The Image goes back under the "image" extra with RESULT_OK, and the activity closes.
            intent.putExtra("image", image);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

}
