/*
 * Binds PosterBean items to rows of the poster_list_row_2 layout. Each row's image is sized from
 * the display width, and its title banner is placed according to the first content entry's
 * titlePos. getView reuses a row's ViewHolder through the view tag, then fills the banner and
 * image from the first PosterContentBean. It fills the status line from the poster's counters,
 * with the text chosen by the show mode, which setShowView can change between redraws. The other
 * methods read or trim the inherited _listObject: boundary lookups take its first or last entry,
 * and removal by adId notifies the list to redraw.
 */
package net.selbedor.ePoster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.PosterBean;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;
import net.selbedor.ePoster.util.ScoreUtil;

public class ListViewMyRelayAdapter  extends BaseAdapter<PosterBean>{
	/**
	 * Used both to inflate rows and to load the status strings.
	 */
	private Context _context = null;
	/**
	 * 显示区域的宽度
	 */
	private int _width = 0;
	/**
	 * 显示模式
	 */
	private int _showView = 0;

	/**
	 * Keeps the caller's list itself as the inherited _listObject, so later changes to it show
	 * after notifyDataSetChanged. showView picks the status text built in getView (modes 0 to 3).
	 */
	public ListViewMyRelayAdapter(Context context,List<PosterBean> objects,int width,int showView){
		_context = context;
		_listObject = objects;
		_width = width;
		_showView = showView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is filled only when a row is inflated; a recycled row swaps it for the
		// holder saved in its tag.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.poster_list_row_2, parent,false);
			holder.posterImage = (ImageView) convertView.findViewById(R.id.posterImage);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
			holder.layoutTitle = (RelativeLayout) convertView.findViewById(R.id.layoutTitle);
			
			// Saving the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PosterBean poster = null;
		if(_listObject != null){
			poster = _listObject.get(position);
		}
		// Only the first content entry drives the title, image size and banner placement.
		List<PosterContentBean> list = poster.listPoster();
		if(list.size()>0){
			PosterContentBean posterContent = list.get(0);
			int titlePos = posterContent.titlePos;
			String title = posterContent.title;
			holder.tvTitle.setText(title);		
			int rows = posterContent.rows;
			// Height is half the width per content row: _width 720 with rows 3 gives 720*3/2 =
			// 1080. Multiplying before dividing keeps odd rows exact, so rows 1 gives 360.
			int height =  _width* rows/2;
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageParams.width = _width;
			imageParams.height = height;
			holder.posterImage.setLayoutParams(imageParams);
			
			// New params on every call, so alignment rules from a recycled row's earlier titlePos
			// do not carry over.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL);	
			// Positions 0 and 1 span the full width along the bottom or top edge. Positions 2 and
			// 3 take half the width at full height along the left or right edge. Any other value
			// keeps WRAP_CONTENT with no alignment rule.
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
			holder.tvTitle.setLayoutParams(titleParams);
			// An empty title hides the banner; the else branch is needed to show it again on a
			// recycled row that was hidden.
			if("".equals(title)){
				holder.layoutTitle.setVisibility(View.GONE);
			}
			else{
				holder.layoutTitle.setVisibility(View.VISIBLE);
			}
				
			String imagePath = posterContent.imgPath;
			// The image loads asynchronously, showing the loading drawable until it arrives and
			// the failed drawable on error.
			ImageLoaderUtil.loadImageView(imagePath, holder.posterImage, 0, R.drawable.image_loading, R.drawable.image_failed);
		}

		String text = _context.getString(R.string.tv_share_state);
		text = String.format(text, ScoreUtil.getScore(_context,poster.tScores),poster.relayCnt,poster.readCnt);
		// Mode 0 keeps the score/relay/read summary unless hasRelay is 0. Mode 1 uses a fixed
		// string, and modes 2 and 3 both format hasReadCnt into the same template. Any other mode
		// keeps the summary built above.
		if(_showView == 0){
			int hasRelay = poster.hasRelay;
			if(hasRelay == 0){
				text = _context.getString(R.string.tv_not_share);
			}
		}else if(_showView == 1){
			text = _context.getString(R.string.btn_my_weifabu);
		}else if(_showView == 2){
			text = _context.getString(R.string.tv_has_view);
			text = String.format(text, String.valueOf(poster.hasReadCnt));
		}else if(_showView == 3){
			text = _context.getString(R.string.tv_has_view);
			text = String.format(text, String.valueOf(poster.hasReadCnt));
		}
		holder.tvScore.setText(text);
		return convertView;
	}

	/**
	 * Affects only rows drawn afterwards; rows already on screen change only after the list
	 * redraws.
	 */
	public void setShowView(int showView){
		_showView = showView;
	}
	@Override
	public long getItemId(int index) {
		// The row id is the poster's own id, or 0 when getItem returns null.
		PosterBean poster = getItem(index);
		return poster==null?0:poster.id;
	}
	/**
	 * Removes only the first poster whose adId matches; the break also stops the loop before it
	 * reads past the shrunk list. Notifies even when nothing matched.
	 */
	public void removeItemByAdId(String adId){
		if(_listObject!=null){
			int size = _listObject.size();
			for(int i=0;i<size;i++){
				PosterBean poster = _listObject.get(i);
				if(poster.adId.equals(adId)){
					_listObject.remove(i);
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * Takes scDate from the last entry, so it is the minimum only while the list stays ordered
	 * newest first.
	 */
	public int getMinDate(){
		PosterBean poster = getItem(getCount()-1);
		return poster==null?0:poster.scDate;
	}
	/**
	 * Same last-entry rule as getMinDate, applied to crtTime.
	 */
	public int getMinCrtTime(){
		PosterBean poster = getItem(getCount()-1);
		return poster==null?0:poster.crtTime;
	}
	/**
	 * 获取最大ID
	 */
	@Override
	public int getMaxId(){
		// Reads the first entry instead of scanning, so it relies on descending id order. Gives 0
		// for a null list or when getItem returns nothing.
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
	@Override
	public int getMinId(){
		int id=0;
		if(_listObject!=null){
			// Mirror of getMaxId using the last entry, so it also relies on the list order.
			PosterBean poster = getItem(getCount()-1);
			if(poster!=null){
				id = poster.id;
			}
		}
		return id;
	}
	/**
	 * Cached child views of one row, kept as that row's tag.
	 */
	class ViewHolder{
		ImageView posterImage;
		TextView tvTitle;
		TextView tvScore;
		RelativeLayout layoutTitle;
	}
}
