/*
 * Renders one poster content bean as a grid tile. The constructor stores the bean and width, then
 * initView inflates the poster_image layout, picks the layer by the bean's type (0 image, 1 and 2
 * text) and sizes it from cols and rows. When loadData is true, initData then fills in the title,
 * image or text. initData relies on the views and _type that initView sets, so the order of the
 * two calls matters. A bitmap set through setImage is kept for getBitmap.
 */
package net.selbedor.ePoster.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selbedor.ePoster.activity.R;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.util.ImageLoaderUtil;

/**
 * <p>Description: 广告画面自定义控件</p>
 */
public class PosterImagePane extends RelativeLayout {
	
	
	private Context _context;
	private int _width = 0;
	private int _type = 0;
	private boolean _loadData = false;
	
	private RelativeLayout imageLayout;
	private RelativeLayout textLayout;
	private RelativeLayout layoutTitle;
	private ImageView posterImage;
    private TextView tvTitle;
	private TextView tvText;
	private Bitmap _bitmap;
	
	public PosterContentBean posterContentBean;

	
    /**
     * The inflating constructors stop after storing the context and find no child views, so
     * setBackground and setImage need one of the width-taking constructors.
     */
    public PosterImagePane(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public PosterImagePane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }
    
	/**
	 * Builds a one-cell image pane from a default bean.
	 */
	public PosterImagePane(Context context, int width) {
		super(context);
		_context = context;
		_width = width;
		// Only initView runs here; with no initData call the title, text and image stay as the
		// layout defines them.
		posterContentBean = new PosterContentBean();
		this.initView();
	}

	public PosterImagePane(Context context, PosterContentBean posterBean, int width, boolean loadData) {
		super(context);
		_context = context;
		posterContentBean = posterBean;
		_width = width;
		_loadData = loadData;
		this.initView();
		if(_loadData){
			this.initData();
		}
	}
	
	private void initView(){
		RelativeLayout view = (RelativeLayout)LayoutInflater.from(_context).inflate(R.layout.poster_image, null);
		this.addView(view);
		
		int sWidth = (_width-4)/2;
		int cols = posterContentBean.cols;
		int rows = posterContentBean.rows;
		
		imageLayout = (RelativeLayout)findViewById(R.id.imageLayout);
		textLayout = (RelativeLayout)findViewById(R.id.textLayout);
		posterImage = (ImageView)findViewById(R.id.posterImage);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		layoutTitle = (RelativeLayout)findViewById(R.id.layoutTitle);
		tvText = (TextView)findViewById(R.id.tv_text);
		_type = posterContentBean.type;
		
		// Tile height scales with rows, and a two-column bean takes the full width. With a width
		// of 724, rows 2 and cols 1, this gives 360 wide by 720 before the row gap is added.
		int width = sWidth, height = sWidth*rows;
		if(cols == 2){
			width = _width;
		}

		if(_type == 0){
			//显示图片层
			imageLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.GONE);
			
			if(rows > 1){
				// Adds 5 pixels per gap between stacked rows, so the 720 above becomes 725.
				height += (rows-1)*5;
			}
			//设置遮罩大小
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			view.setLayoutParams(params);
			
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height-2);
			posterImage.setLayoutParams(imageParams);		
		}else if(_type == 1){
			//显示文字层
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			imageLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);
		}else if(_type == 2){
			//显示文字层
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			imageLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData(){
		int cols = posterContentBean.cols;
		String title, imagePath;
		imagePath = posterContentBean.imgPath;
		
		if(_type == 0){
			// Recomputed as in initView and used only for the half-width side titles, so 360 gives
			// a 180-pixel strip.
			int width = (_width-4)/2;
			if(cols == 2){
				width = _width;
			}
			
			//显示标题
			title = posterContentBean.title;
			tvTitle.setText(title);
			
			//标题显示位置
			int titlePos = posterContentBean.titlePos;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Positions 0 and 1 give a full-width strip at the bottom or top. Positions 2 and 3
			// give a half-width column at the left or right, with the title centred vertically.
			// Any other value leaves both params wrap-content with no rule.
			switch(titlePos){
			case 0:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.width = RelativeLayout.LayoutParams.FILL_PARENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				break;
			case 1:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.width = RelativeLayout.LayoutParams.FILL_PARENT;
				params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				break;
			case 2:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.width = width/2;
				params.height = RelativeLayout.LayoutParams.FILL_PARENT;
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 3:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.width = width/2;
				params.height = RelativeLayout.LayoutParams.FILL_PARENT;
				titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			}
			layoutTitle.setLayoutParams(params);
			tvTitle.setLayoutParams(titleParams);
			// An empty title hides the strip; a null title fails this test and leaves the strip
			// visible.
			if("".equals(title)){
				layoutTitle.setVisibility(View.GONE);
			}else{
				layoutTitle.setVisibility(View.VISIBLE);
			}
			
			//加载图片
			ImageLoaderUtil.loadImageView(imagePath, posterImage, 0, R.drawable.image_loading, R.drawable.image_failed);
		}else if(_type == 1){
			//加载文字
			tvText.setText(posterContentBean.text);
		}else if(_type == 2){
			//加载文字
			tvText.setText(posterContentBean.text);
			// Type 2 matches type 1 except for this purple text colour.
			int color = this.getResources().getColor(net.selbedor.common.R.color.purpel);
			tvText.setTextColor(color);
		}
	}
	
	/**
	 * 设置背景图
	 * @param resId
	 */
	public void setBackground(int resId){
		// imageLayout is hidden for types 1 and 2, so the background shows only on image tiles.
		imageLayout.setBackgroundResource(resId);
	}

	/**
	 * 设置图片内容
	 */
	public void setImage(Bitmap bitmap){
		posterImage.setImageBitmap(bitmap);
		//保存该画面的图片
		_bitmap = bitmap;
	}

	/**
	 * 获取图片
	 * @return Bitmap
	 */
	public Bitmap getBitmap(){
		// Returns null until setImage is called; images loaded by initData through ImageLoaderUtil
		// do not pass through setImage.
		return _bitmap;
	}
}
