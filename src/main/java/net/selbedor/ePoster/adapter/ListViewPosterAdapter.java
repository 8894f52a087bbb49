/*
 * Binds PosterBean items to rows of the poster_list_row layout. Each row shows the poster title, a
 * banner image sized from the display width, the score, a discount text cut to ten characters and
 * the end date. This adapter extends the platform BaseAdapter directly and owns its list, creating
 * it on the first insert or add when it was given null. Each mutator changes that list and then
 * calls notifyDataSetChanged so the ListView redraws. getMaxId and getMinId read the first and
 * last entries.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.PosterBean;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;
import net.selbedor.ePoster.util.ScoreUtil;

public class ListViewPosterAdapter extends android.widget.BaseAdapter{
	private Context _context = null;
	/**
	 * May be null; getCount and getItem then report an empty list, and every insert or add method
	 * replaces it with a new ArrayList.
	 */
	private List<PosterBean> _listObject = null;
	/**
	 * 显示区域的宽度
	 */
	private int _width = 0;
	
	public ListViewPosterAdapter(Context context,List<PosterBean> objects,int width){
		_context = context;
		_listObject = objects;
		_width = width;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Filled only at inflation; recycled rows take the holder saved in their tag.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.poster_list_row, parent,false);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.posterImage = (ImageView) convertView.findViewById(R.id.posterImage);
			holder.tvBannerTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
			holder.btnShare = (ImageView) convertView.findViewById(R.id.btnShare);
			holder.btnView = (ImageView) convertView.findViewById(R.id.btnView);
			holder.layoutTitle = (RelativeLayout) convertView.findViewById(R.id.layoutTitle);
			holder.tvEnddate=(TextView)convertView.findViewById(R.id.tvEnddate);
			holder.tvYouhui =(TextView)convertView.findViewById(R.id.tvYouhui);
			// Share and view buttons are squares of a tenth of the width minus one pixel: _width
			// 720 gives 71 by 71. They are sized only at inflation because _width never changes
			// after construction.
			holder.btnShare.setLayoutParams(new LinearLayout.LayoutParams(_width/10-1, _width/10-1));
			holder.btnView.setLayoutParams(new LinearLayout.LayoutParams(_width/10-1, _width/10-1));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PosterBean poster = null;
		if(_listObject != null){
			poster = _listObject.get(position);
		}
		List<PosterContentBean> list = poster.listPoster();
		// Title, banner and image are set only when the poster has content, and only from its
		// first entry.
		if(list.size()>0){
			String title = poster.title;
			holder.tvTitle.setText(title);
			
			PosterContentBean posterContent = list.get(0);
			int titlePos = posterContent.titlePos;
			String bannerTitle = posterContent.title;
			holder.tvBannerTitle.setText(bannerTitle);
			
			int rows = posterContent.rows;
			// Half the width per content row: _width 640 with rows 2 gives 640*2/2 = 640.
			int height =  _width* rows/2;
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageParams.width = _width;
			imageParams.height = height;
			holder.posterImage.setLayoutParams(imageParams);
			
			// Built fresh per call so a recycled row keeps no alignment rule from its previous
			// poster.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL);	
			// 0 bottom and 1 top at full width; 2 left and 3 right at half width and full height.
			// Other values add no rule.
			switch(titlePos){
			case 0:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				break;
			case 1:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				break;
			case 2 :
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.width = _width/2;
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				break;
			case 3 :
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.width = _width/2;
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				break;
			}
			holder.layoutTitle.setLayoutParams(layoutParams);
			holder.tvBannerTitle.setLayoutParams(titleParams);
			// Visibility is set in both branches because the row may be recycled from one with the
			// other state.
			if("".equals(bannerTitle)){
				holder.layoutTitle.setVisibility(View.GONE);
			}
			else{
				holder.layoutTitle.setVisibility(View.VISIBLE);
			}
		           	
			String imagePath = posterContent.imgPath;
			ImageLoaderUtil.loadImageView(imagePath, holder.posterImage, 0, R.drawable.image_loading, R.drawable.image_failed);
				
		}
		// The score is formatted by ScoreUtil from the poster's scores field.
		holder.tvScore.setText(ScoreUtil.getScore(_context,poster.scores));
		
		String youhui = poster.youhui;
		
		// Text over ten characters keeps its first ten plus "...": a 14-character text shows 13
		// characters in all. Ten or fewer show unchanged.
		if(youhui.length()>10){
			
			youhui = youhui.substring(0,10)+"...";
		}
		
		holder.tvYouhui.setText(youhui);
		
		 String endDate = poster.getEndDate();		
		 holder.tvEnddate.setText(endDate);
		 
    	return convertView;
	}
		
	@Override
	public int getCount() {

		// A null list counts as empty, so the ListView draws no rows.
		return _listObject!=null?_listObject.size():0;
	}
	
	@Override
	public PosterBean getItem(int index) {
		// Null for a null or empty list; otherwise the index goes straight to List.get.
		return  _listObject!=null && _listObject.size()>0?_listObject.get(index):null;
	}
	
	@Override
	public long getItemId(int index) {
		// The row id is the position itself, so ids shift whenever items are inserted ahead of a
		// row.
		return index;
	}

	/**
	 * 插入一条资源
	 * @param index 插入位置
	 */
	public void insertItem(int index,PosterBean poster){
		if(_listObject == null){
			_listObject = new ArrayList<PosterBean>();
		}
		_listObject.add(index, poster);
		this.notifyDataSetChanged();
	}
	/**
	 * 插入资源集合
	 */
	public void insertItems(int index,List<PosterBean> posters){
		if(_listObject == null){
			_listObject = new ArrayList<PosterBean>();
		}
		_listObject.addAll(index, posters);
		this.notifyDataSetChanged();
	}
	/**
	 * 增加一条资源
	 */
	public void addItem(PosterBean poster){
		if(_listObject == null){
			_listObject = new ArrayList<PosterBean>();
		}
		_listObject.add(poster);
		this.notifyDataSetChanged();
	}
	/**
	 * 增加资源集合
	 */
	public void addItems(List<PosterBean> posters){
		if(_listObject == null){
			_listObject = new ArrayList<PosterBean>();
		}
		_listObject.addAll(posters);
		this.notifyDataSetChanged();
	}
	/**
	 * 获取最大ID
	 */
	public int getMaxId(){
		// Uses the first entry, so it is the maximum only while the list is kept in descending id
		// order. Gives 0 when empty.
		int id=0;
		if(_listObject!=null){
			PosterBean poster = getItem(0);
			if(poster!=null){
				id = poster.id;
			}
		}
		
		return id;
	}
	/**
	 * 获取最小ID
	 */
	public int getMinId(){
		// Uses the last entry under the same ordering rule; gives 0 when empty.
		int id=0;
		if(_listObject!=null){
			PosterBean poster = getItem(getCount()-1);
			if(poster!=null){
				id = poster.id;
			}
		}
		return id;
	}
	/**
	 * Returns the adapter's own list, which may be null; editing it directly needs
	 * notifyDataSetChanged before rows update.
	 */
	public List<PosterBean> getList(){
		return _listObject;
	}
	/**
	 * Cached child views of one row, kept as that row's tag.
	 */
	class ViewHolder{
		TextView tvTitle;
		ImageView posterImage;
		TextView tvBannerTitle;
		ImageView btnShare;
		ImageView btnView;
		TextView tvScore;
		TextView tvEnddate;
		TextView tvYouhui;
		RelativeLayout layoutTitle;
	}
}
