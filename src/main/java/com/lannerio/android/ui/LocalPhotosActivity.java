/*
 * Lets the user pick photos from the device's image store, grouped by folder. initData starts
 * GetLocalPhotoTask, which queries all external images newest first on a background thread. It
 * builds one list of every photo and a TreeMap from folder name to that folder's photos. Then, on
 * the main thread, it fills the grid and adds the full list under a localized "all photos" key
 * before initListView builds the folder list. Picking a folder swaps the grid's data, tapping a
 * photo toggles it in mSelectedPhotosPath up to a limit, and confirming returns the paths as
 * "allpics" with RESULT_OK.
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
import com.lannerio.android.ui.adapter.LocalPhotosAdapter;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class LocalPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private ContentResolver mContentResolver ;
	/**
	 * This is the same list object received as "camera_already_has_photo", so selecting or
	 * deselecting changes that list directly, and it starts with the photos the caller already
	 * had.
	 */
	private ArrayList<String> mSelectedPhotosPath  ;
	private ArrayList<String> mAllPicPaths;
	
	private LocalPhotosAdapter mLocalPhotosAdapter;
	
	private GridView mPhotosView;
	private TextView mTvPhotoCount, mCurrentDirTv;
	private ListView mAllPhotoDirsLv;
	private View mLvbg;
	/**
	 * Set to 4 when the camera tag is "SendNoticeActivity" and 30 otherwise (see initData).
	 */
	private int currentMaxCount;
	private String mCameraTag;
	private TextView mTitleName;
	private int currentPhotoCount;
	//分组后的本地所有照片数据MAP
	private  TreeMap<String, List<LocalPhotoBean>> mGroupMap = new TreeMap<String, List<LocalPhotoBean>>();
	private BaseAdapter mAdapter;
	private String allPhotosKey = "";
	/**
	 * A snapshot of mGroupMap's keys taken in initListView; folder list positions index into it.
	 */
	private Object[] keys;
	public static final int RESULT_CODE = 200;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_local_photos;
	}

	@Override
	protected void initTitle() {
		
		mTitleName = (TextView) findViewById(R.id.title_name);
		if(mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			// Shows how many photos came in with the intent, as "n/4" for SendNoticeActivity or
			// through the camera_leftcount format otherwise. setSelecetedPhotosCount applies the
			// same rule after each tap.
			mTitleName.setText(currentPhotoCount + "/4");
		}else {
			mTitleName.setText(getString(R.string.camera_leftcount,currentPhotoCount));
		}
		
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
		// Photos the caller already holds start out selected and count toward the limit.
		mAllPicPaths = intent.getStringArrayListExtra("camera_already_has_photo");
		currentPhotoCount = mAllPicPaths.size();

		mCameraTag = intent.getExtras().getString("camera_tag");
		allPhotosKey = getString(R.string.localphotos_key_all_photos);
		mContentResolver = getContentResolver();
		// The task reads mAllPicPaths and mContentResolver, so both are set before it starts.
		new GetLocalPhotoTask().execute();
		mSelectedPhotosPath = mAllPicPaths;//已经拍摄的照片集合
		mTvPhotoCount.setText(R.string.title_sure);
		if(mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			currentMaxCount = 4;
		}else {
			currentMaxCount = 30;
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	/**
	 * 获取所有的相片数据
	 */
	private class GetLocalPhotoTask extends AsyncTask<Void, Void, List<LocalPhotoBean>> {

		@Override
		protected List<LocalPhotoBean> doInBackground(Void... params) {
			Cursor mCursor = MediaStore.Images.Media.query(mContentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
			List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();//所有照片
			if(mCursor != null) {
				if(mCursor.moveToFirst()) {
					do {
						// For "/sdcard/DCIM/Camera/a.jpg", lasIndex points at the last slash and
						// the folder part is "/sdcard/DCIM/Camera". The name between that part's
						// last slash and lasIndex is "Camera".
						String path = mCursor.getString(mCursor.getColumnIndex("_data")) ;//照片路径
						int lasIndex = path.lastIndexOf("/");
						String parentName = path.substring(path.substring(0, lasIndex).lastIndexOf("/") + 1, lasIndex);//照片的文件夹名

						LocalPhotoBean mLocalPhoto = new LocalPhotoBean();
						
						// Photos passed in by the caller are marked selected so the grid shows
						// them ticked.
						if(mAllPicPaths.contains(path)) {
							mLocalPhoto.isSelected = true;
						}
						mLocalPhoto.photoPath = path;
						mPhotos.add(mLocalPhoto);

						// mGroupMap is filled here on the background thread. Each LocalPhotoBean
						// is shared between mPhotos and its folder list, so a selection made in
						// one folder view also shows in the all-photos view.
						if(mGroupMap.containsKey(parentName)) {
							mGroupMap.get(parentName).add(mLocalPhoto);
						}else {
							List<LocalPhotoBean> mGroupPhotos = new ArrayList<LocalPhotoBean>();
							mGroupPhotos.add(mLocalPhoto);
							mGroupMap.put(parentName, mGroupPhotos);	
						}
						
					} while(mCursor.moveToNext()) ;
				}
				mCursor.close() ;
			}
			
			return mPhotos;
		}
		@Override
		protected void onPostExecute(List<LocalPhotoBean> result) {
			super.onPostExecute(result);
			mLocalPhotosAdapter = new LocalPhotosAdapter(mCurrentActivity);
			mLocalPhotosAdapter.addDatas(result);
			mPhotosView.setAdapter(mLocalPhotosAdapter);
			// The all-photos entry is added after the scan, so it is part of the keys snapshot
			// that initListView takes next.
			mGroupMap.put(allPhotosKey, result);
			initListView();
		}
	}
	
	public void initListView() {
        if(mGroupMap != null) {
	        Set<String> keySet = mGroupMap.keySet();
	        // keys follows the TreeMap's sorted order, and getCount, getView and the folder click
	        // listener all index it by position.
	        keys = keySet.toArray();
	        
	        mAdapter=new BaseAdapter() {
	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                ViewHolder holder;
	                if(convertView!=null){
	                	holder=(ViewHolder) convertView.getTag();
	                }else{
	                	convertView=View.inflate(mCurrentActivity, R.layout.listitem_localphoto_dir, null);
	                	holder=new ViewHolder();
	                	holder.mDirAvatar = (ImageView) convertView.findViewById(R.id.iv_lovalphoto_dir);
	                	holder.mDirName = (TextView) convertView.findViewById(R.id.tv_dir_name);
	                	holder.mDirIsSelect = (ImageView) convertView.findViewById(R.id.iv_isselected_tag);
	                	convertView.setTag(holder);
	                }
	                // The position maps to a key in the sorted snapshot, and the row shows that
	                // folder name.
	                String key=(String) keys[position];
	                holder.mDirName.setText(key);
	                List<LocalPhotoBean> list = mGroupMap.get(key);
	                // 以文件夹中第一张照片作为封面
	                if(!list.isEmpty()) {
	                	LocalPhotoBean photoPath = list.get(0);
	                	AppContext.getInstance().mImageFetcher.loadImage(photoPath.photoPath, holder.mDirAvatar,R.drawable.photo_thumbnail);
	                }
	                return convertView;
	            }
	            
	            class ViewHolder{
	            	private TextView mDirName;
	            	private ImageView mDirAvatar;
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
	                return keys.length;
	            }
	        };
	        mAllPhotoDirsLv.setAdapter(mAdapter);
        
        mAllPhotoDirsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows only that folder's photos in the grid, hides the folder list with the
				// slide animation and updates the current-folder label.
				List<LocalPhotoBean> mLocalPhotos = mGroupMap.get((String) keys[position]);
				mLocalPhotosAdapter.setDatas(mLocalPhotos);
				mLocalPhotosAdapter.notifyDataSetChanged();
				setAnimation(mAllPhotoDirsLv);
				mCurrentDirTv.setText((String) keys[position]);
			}
		});
			
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		LocalPhotoBean mPhoto = (LocalPhotoBean) mLocalPhotosAdapter.getItem(position);
		// Deselecting always works. Selecting works only while fewer than currentMaxCount paths
		// are held; otherwise a toast explains the limit and nothing changes. For example, with 4
		// of 4 chosen for SendNoticeActivity, a fifth tap only shows the toast.
		if(mPhoto.isSelected) {
			mSelectedPhotosPath.remove(mPhoto.photoPath);
			mPhoto.isSelected = mPhoto.isSelected ? false : true;
		}else {
			if(mSelectedPhotosPath.size() < currentMaxCount) {
				mSelectedPhotosPath.add(mPhoto.photoPath);
				mPhoto.isSelected = mPhoto.isSelected ? false : true;
			}else {
				if(mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over__sendnotice_maxcount);
				}else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over_maxcount);
				}
				
			}
		}
		
		// The grid and title count are redrawn on every tap, including taps refused at the limit.
		mLocalPhotosAdapter.notifyDataSetChanged();
		setSelecetedPhotosCount();
	}
	
	private void setSelecetedPhotosCount() {
		int photoCount = mSelectedPhotosPath.size();
		if(mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			mTitleName.setText(photoCount + "/4");
		}else {
			mTitleName.setText(getString(R.string.camera_leftcount,photoCount));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sure :
			Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
			// Returns the whole selection, including photos the caller passed in and did not
			// deselect.
			intent.putExtra("allpics", mSelectedPhotosPath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.back :
			finish();
			break;
		case R.id.tv_current_dir :
			// Tapping the current-folder label or the dimmed background toggles the folder list.
			setAnimation(mAllPhotoDirsLv);
			break;
		case R.id.lv_bg :
			setAnimation(mAllPhotoDirsLv);
			break;
		}
	}
	
	public void setAnimation(final View myView) {
        // Cancels any slide still running, so a quick second tap starts from a fresh state.
        myView.clearAnimation();
        Animation animation=null;
        // A visible list slides down by twice its own height to hide, and a hidden one slides up
        // from that offset to show.
        if(myView.isShown()){
        	//隐藏列表
            animation = new TranslateAnimation(
            		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f
                    );
        }else{
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f
                    );
        }
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The background is hidden as soon as a hiding slide starts, so the grid is usable
                // at once.
                if(myView.isShown()){
                	mLvbg.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility switches only at the end, so the list stays drawn during the slide.
                // When showing, the background reappears with it.
                if(myView.isShown()){
                    myView.setVisibility(View.INVISIBLE);
                }else {
                	myView.setVisibility(View.VISIBLE);
                	mLvbg.setVisibility(View.VISIBLE);
				}
            }
        });
        myView.setAnimation(animation);
        animation.startNow();
    }


}
