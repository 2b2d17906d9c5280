/*
 * Builds rows in this LinearLayout, one inflated item view per Article, and opens the article
 * detail screen when a row is tapped. Callers set the list with setDatas and the loader with
 * setImageLoader, then call autoLayoutChild. autoLayoutChild runs initLayout for each index, and
 * each call appends a new child, so a second call adds every row again. The first article fills
 * the large headline block of the item layout; later articles fill the compact row with a
 * thumbnail. The sub-view fields are shared scratch state, rebound to each freshly inflated item
 * before it is filled.
 */
package com.lannerio.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Article;
import com.lannerio.android.ui.ArticleDetailActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CustomAutoLinearLayout extends LinearLayout {
	/**
	 * Starts as an empty list; setDatas may replace it with null, which autoLayoutChild tolerates
	 * by adding nothing.
	 */
	private List<Article> datas = new ArrayList<Article>();
	private LayoutInflater mLayoutInflater;

	/**
	 * Must be set through setImageLoader before autoLayoutChild, because initLayout calls get on
	 * it for every row.
	 */
	ImageLoader mImageLoader;

	/**
	 * One listener shared by every row; it reads the Article from the clicked view's tag, so each
	 * clickable layout must carry its Article as tag.
	 */
	private View.OnClickListener mOnClickListener;

	/**
	 * Holds only the most recently inflated item; earlier items stay reachable only as children of
	 * this layout.
	 */
	private View mIssueLayout;

	private TextView mArticleTitle;
	private ImageView mArticleInset;

	private TextView mHotArticleTitle;
	private ImageView mHotArticleCover;
	private View mHotArticleLayout;

	private View mArticleLayout;

	private View line;

	public CustomAutoLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The listener captures the constructor's context and uses it both to build the Intent and to
	 * start the detail activity through UIUtils, passing the article url under the extra key
	 * article_content_url.
	 */
	private void init(final Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Article newItem = (Article) v.getTag();
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("article_content_url", newItem.url);
				UIUtils.startActivityWrapper(context, intent);
			}
		};
	}

	/**
	 * Must run after each inflate and before the fields are used, otherwise they would still point
	 * at the previous row's views.
	 */
	private void findViewById(View convertView) {
		mArticleTitle = (TextView) convertView
				.findViewById(R.id.jz_tv_article_title);
		mArticleInset = (ImageView) convertView
				.findViewById(R.id.jz_iv_article_inset);

		mHotArticleTitle = (TextView) convertView
				.findViewById(R.id.jz_tv_hot_article_title);
		mHotArticleCover = (ImageView) convertView
				.findViewById(R.id.jz_iv_hot_artivle_cover);

		mHotArticleLayout = convertView.findViewById(R.id.jz_fl_hot_article);
		mArticleLayout = convertView.findViewById(R.id.jz_fl_article);

		line = convertView.findViewById(R.id.jz_article_line);
	}

	public void setDatas(List<Article> datas) {
		this.datas = datas;
	}

	public void setImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	/**
	 * A null or empty list adds nothing; otherwise one child is added per article, in list order.
	 */
	public void autoLayoutChild() {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				initLayout(i);
			}
		}
	}

	/**
	 * Position 0 shows the headline block and hides the row block; every other position does the
	 * reverse.
	 */
	public void initLayout(int position) {
		Article mArticle = datas.get(position);
		if (position == 0) {
			// 单个item布局
			mIssueLayout = mLayoutInflater.inflate(
					R.layout.jz_listitem_issue, null);
			findViewById(mIssueLayout);
			// 热门头条布局，当position == 0时，显示
			mHotArticleLayout.setVisibility(View.VISIBLE);
			mArticleLayout.setVisibility(View.GONE);
			// issue 基本信息
			mHotArticleTitle.setText(mArticle.title);
			// The cover width is the screen width minus the left content margin counted for both
			// sides, e.g. 1080 minus 2×32 gives 1016, which ImageUtils combines with the article's
			// stored image height and width to size the cover.
			int mScreenWidth = AppContext.mScreenWidth
					- (int) getResources().getDimension(
							R.dimen.jz_content_margin_left) * 2;
			ImageUtils.setImageViewSize(mHotArticleCover,
					mArticle.getImage_h(), mArticle.getImage_w(), mScreenWidth);
			mImageLoader.get(mArticle.title_image_url, mHotArticleCover);

			mHotArticleLayout.setTag(mArticle);
			mHotArticleLayout.setOnClickListener(mOnClickListener);
			addView(mIssueLayout);
		} else {
			// 单个item布局
			mIssueLayout = mLayoutInflater.inflate(
					R.layout.jz_listitem_issue, null);
			findViewById(mIssueLayout);
			// 热门头条布局，当position == 0时，显示
			mHotArticleLayout.setVisibility(View.GONE);
			mArticleLayout.setVisibility(View.VISIBLE);

			// The divider is hidden only under the last article so the list ends without a
			// trailing line; with a single article this branch never runs.
			if (position == datas.size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}

			mArticleTitle.setText(mArticle.title);
			// The thumbnail loads from the same base URL as the headline cover with the fixed
			// suffix "_100.jpg" appended.
			mImageLoader.get(mArticle.title_image_url + "_100.jpg",
					mArticleInset);

			mArticleLayout.setTag(mArticle);
			mArticleLayout.setOnClickListener(mOnClickListener);
			addView(mIssueLayout);
		}
	}

}
