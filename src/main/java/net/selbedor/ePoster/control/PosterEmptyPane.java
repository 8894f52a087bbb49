/*
 * Shows a square placeholder tile in a poster grid. It inflates the shared poster_image layout and
 * sizes it to half the given width. It shows only the image layer, over a default panel
 * background. It also carries two flags, empty and moved-in, that callers set and read. Only the
 * (Context, int) constructor builds the child views, and setBackground and setImage need them.
 */
package net.selbedor.ePoster.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.selbedor.ePoster.activity.R;

public class PosterEmptyPane extends RelativeLayout {
	
	private Context _context;
	private int _width = 0;
	/**
	 * Starts true and changes only through setEmpty; nothing here derives it from what the tile
	 * shows.
	 */
	private boolean isEmpty = true;
	private boolean isMoveIn = false;
	
	private RelativeLayout imageLayout;
	private RelativeLayout textLayout;
	
	private ImageView posterImage;
	
	
	public PosterEmptyPane(Context context, int width) {
		super(context);
		_context = context;
		_width = width;
		this.initView();
	}
	
	public PosterEmptyPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

    public PosterEmptyPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }


	private void initView(){
		RelativeLayout view = (RelativeLayout)LayoutInflater.from(_context).inflate(R.layout.poster_image, null);
		this.addView(view);
		
		// Two tiles share a row with 4 pixels between them, so a width of 724 gives 360.
		int sWidth = (_width-4)/2;
		
		imageLayout = (RelativeLayout)findViewById(R.id.imageLayout);
		textLayout = (RelativeLayout)findViewById(R.id.textLayout);
		posterImage = (ImageView)findViewById(R.id.posterImage);
		
		//传默认背景
		imageLayout.setBackgroundResource(net.selbedor.common.R.drawable.panel_no_sel);
		
		// Both sides use sWidth, so the tile is always square whatever the caller's content.
		int width = sWidth, height = sWidth;
		
		//显示图片层
		imageLayout.setVisibility(View.VISIBLE);
		textLayout.setVisibility(View.GONE);

		//设置大小
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		view.setLayoutParams(params);
		
		// The image is 2 pixels shorter than the tile, so a 360 tile holds a 360x358 image.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height-2);
		posterImage.setLayoutParams(imageParams);		
	}
	
	/**
	 * 设置背景图
	 * @param resId
	 */
	public void setBackground(int resId){
		imageLayout.setBackgroundResource(resId);
	}

	/**
	 * 设置图片内容
	 */
	public void setImage(Bitmap bitmap){
		posterImage.setImageBitmap(bitmap);
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	public boolean isMoveIn() {
		return isMoveIn;
	}

	public void setMoveIn(boolean isMoveIn) {
		this.isMoveIn = isMoveIn;
	}
}
