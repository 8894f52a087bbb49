/*
 * Builds a poster design screen with a thumbnail strip of picked images, a drop area
 * (detailLayout) split into three horizontal zones, and long-press menus on placed image panes.
 * Images picked in AlbumActivity come back as Bimp.tempSelectBitmap, and loadPosterNewImage places
 * them ahead of the select button, which stays the strip's last child. Tapping a thumbnail or an
 * image pane fills ComArgs._selBitmapList and opens GalleryActivity at the tapped index. A long
 * press stores the pane in _curImagePane, and the dialog's buttons, wired in taskFinishCallback,
 * then act on that stored pane.
 */
package net.selbedor.ePoster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.args.ComArgs;
import net.selbedor.common.control.CommonDialog;
import net.selbedor.common.control.MyAlertDialog;
import net.selbedor.common.control.dragDrop.DrapGestureListener;
import net.selbedor.common.control.imageSel.AlbumActivity;
import net.selbedor.common.control.imageSel.GalleryActivity;
import net.selbedor.common.control.imageSel.util.Bimp;
import net.selbedor.common.control.imageSel.util.ImageItem;
import net.selbedor.common.control.pull2refresh.PullableScrollView;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.control.PosterEmptyPane;
import net.selbedor.ePoster.control.PosterImagePane;
import net.selbedor.ePoster.util.PosterDesignUtil;

public class AaaTestActivity extends BaseActivity implements OnClickListener, ActivityInterface, OnTouchListener, OnDragListener, OnLongClickListener{
	private PullableScrollView scrollView;
	public RelativeLayout detailLayout;
	private int emptyPanelCnt = 50;
	/**
	 * Last drop zone (0 left, 1 middle, 2 right) seen during ACTION_DRAG_LOCATION.
	 */
	private int curDragPos = 0;
	/**
	 * Kept in ascending order of each pane's Integer tag by addNewImagePane; every tag is cast to
	 * Integer, so a pane without one fails.
	 */
	private List<PosterImagePane> _listImagePanes = new ArrayList<PosterImagePane>();
	public List<PosterEmptyPane> _listEmptyPanes = new ArrayList<PosterEmptyPane>();
	private PosterImagePane _curImagePane;
    
    //设计界面
    private Button btnSelImage;									//添加图像图片
    private LinearLayout imageList;
    
	public PosterImagePane _leftPane;
	public PosterImagePane _rightPane;
	/**
	 * Stays 0 until initData sizes the button, and loadPosterNewImage does nothing while it is 0.
	 */
	private int btnSelImageHeight	= 0;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aa_test);
		super.onCreate(savedInstanceState);
		// initData sizes, fills and adds listeners to the views found here, so initView must run
		// first.
		initView();
		initData();
	}

	

	private void initView() {
		detailLayout = (RelativeLayout) findViewById(R.id.detail);
		scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);
		btnSelImage = (Button) findViewById(R.id.btnSelImage);
	    imageList = (LinearLayout) findViewById(R.id.imageList);
		
		btnOk.setVisibility(View.VISIBLE);
        
		scrollView.setRefreshView(false);
		scrollView.setLoadMore(false);
	}

	private void initData() {
        // Index 1 of the display metrics is the screen height; for 1920 px the square select
        // button gets a side of 160.
        int screenHeight = WindowUtil.getDisplayMetrics(this)[1];
        int height = screenHeight/12;
        btnSelImageHeight = height;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, btnSelImageHeight);
        btnSelImage.setLayoutParams(params);
        
		
		//布局拖动
		detailLayout.setOnDragListener(this);
		
		// Must come after btnSelImageHeight is set, or the thumbnails would be skipped.
		loadPosterNewImage();
		
		btnOk.setOnClickListener(this);
		btnSelImage.setOnClickListener(this);
	}

	/**
	 * Uses the display width rather than the measured layout width, so it works before layout has
	 * run; for example 1080 minus 16 left and 16 right padding gives 1048.
	 */
	public int getDetailWidthCompatible(){
		int width = WindowUtil.getDisplayMetrics(this)[0];
		
		int left = detailLayout.getPaddingLeft();
		int right = detailLayout.getPaddingRight();

		width = width - left - right;
		
		return width;
	}
	

	@Override
	public void onClick(View v) {
		if (v == this.btnSelImage) {
            Intent intent = new Intent(this,AlbumActivity.class);
			startActivityForResult(intent,1);
		}else if (v == btnOk) {
			// The returned count is discarded; the call only toasts each pane's tag.
			getPosterImagePaneCnt();
		}else if(v instanceof PosterImagePane){
			// id stays 0 when no pane has a matching tag; bitmaps are added in list order, so id
			// indexes the matching bitmap in _selBitmapList.
			int id = 0;
			int cnt = this._listImagePanes.size();
			ComArgs._selBitmapList = new ArrayList<Bitmap>();
			PosterImagePane pane = (PosterImagePane) v;
		    int paneId = (Integer) pane.getTag();
			for(int j=0; j < cnt; j++){
				PosterImagePane cPane = _listImagePanes.get(j);
				int cPaneId = (Integer) cPane.getTag();
				if(paneId == cPaneId){
				   id = j;	
				}
	            ComArgs._selBitmapList.add(cPane.getBitmap());
			}
			
            Intent intent = new Intent(this,GalleryActivity.class);
            intent.putExtra("position", id);
            startActivity(intent);
            return;
		}
	}
	
	/**
	 * 点击完成时，选中表格数量
	 */
	private int getPosterImagePaneCnt(){
		// Each pane's content string is built and then discarded; the tag is toasted and the total
		// pane count is returned.
		int childCnt = _listImagePanes.size();
		for(int i=0; i<childCnt; i++){
			PosterImagePane imagePane = _listImagePanes.get(i);
			PosterContentBean posterContentBean = imagePane.posterContentBean;
			posterContentBean.getPosterContentString();
			ToastLog.toast(imagePane.getTag());
		}
		
		return childCnt;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the album launch in onClick, and result code 5 is the one case
		// that reloads the strip.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 5:
				//界面新图像更新
				int childCnt = imageList.getChildCount();
				// Removes every child except the last one (the select button), working from the
				// highest index down so the indices still to be removed stay valid; with 4
				// children it removes 2, 1, then 0.
				for(int i=childCnt-2; i>-1; i--){
					imageList.removeViewAt(i);
				}
				loadPosterNewImage();
				break;
			}
			break;
		}
	}
	
	/**
	 * 加载新图像
	 */
	private void loadPosterNewImage(){
		
		if(this.btnSelImageHeight > 0){
    		int imgCnt = Bimp.tempSelectBitmap.size();
    		// Walks the list backwards and inserts each view at index 0, so the strip ends in list
    		// order; items A, B, C give C, then B C, then A B C, followed by the button.
    		for(int i=imgCnt-1;i>-1;i--){
    			ImageItem imageItem =  Bimp.tempSelectBitmap.get(i);
    			Bitmap bitmap = imageItem.getBitmap();
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ScaleType.CENTER_CROP);
                imageView.setTag(imageItem);
                // The view id is the item's index in Bimp.tempSelectBitmap and is used as the
                // gallery start position.
                imageView.setId(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnSelImageHeight, btnSelImageHeight);
                params.setMargins(2, 0, 2, 0);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);
                imageList.addView(imageView,0);
                
                imageView.setOnTouchListener(this);
                imageView.setOnClickListener(new OnClickListener() {
                	@Override
                	public void onClick(View v) {
                		int id = v.getId();
                		// Subtracting 1 leaves out the trailing select button, whose tag is not an
                		// ImageItem.
                		int cnt = imageList.getChildCount() - 1;
                		ComArgs._selBitmapList = new ArrayList<Bitmap>();
                		for(int j=0; j < cnt; j++){
                		     ImageView imgView = (ImageView) imageList.getChildAt(j);
                	         ImageItem imgItem = (ImageItem) imgView.getTag();
                	         ComArgs._selBitmapList.add(imgItem.getBitmap());
                		}
                		
                        Intent intent = new Intent(AaaTestActivity.this,GalleryActivity.class);
                        intent.putExtra("position", id);
                        startActivity(intent);
                	}
                });
    		}
		}	
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Each touch-down creates a new detector bound to the touched view, so gesture state
			// never carries over between thumbnails.
			mGestureDetector = new GestureDetector(this, new DrapGestureListener(v));
		}
		if(mGestureDetector.onTouchEvent(event)){
		}

		// Returning false leaves the event unconsumed, so the click listener on the same view
		// still fires.
		return false;
	}


	@Override
	public boolean onDrag(View v, DragEvent event) {
		int width = detailLayout.getWidth();
		float x = event.getX();
		int dragPos = 0;
		// Integer maths splits the width into zones; for a width of 800, x below 300 gives 0, x
		// above 600 gives 2, and anything between gives 1.
		if(x < (width * 3 / 8)){
			dragPos = 0;
		}else{
			if(x > (width * 3 / 4)){
				dragPos = 2;
			}else{
				dragPos = 1;
			}				
		}
		
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			break;
			
		case DragEvent.ACTION_DRAG_ENTERED:
			return false;
			
		case DragEvent.ACTION_DRAG_EXITED:
			// On exit the panes are recalculated for the zone of the exit position.
			PosterDesignUtil.calcMultilPane(this, dragPos, true);
			return false;
			
		case DragEvent.ACTION_DRAG_ENDED:
			break;
			
		case DragEvent.ACTION_DROP:
			break;
		
		case DragEvent.ACTION_DRAG_LOCATION:
			this.curDragPos = dragPos;
			break;
		}
		
		// Returning true, including for ACTION_DRAG_STARTED, keeps the layout receiving the later
		// events of the drag.
		return true;
	}
	
	/**
	 * Inserts the pane after every pane whose tag is less than or equal to its own, so equal tags
	 * keep their arrival order; with tags 2, 5, 9, adding tag 5 puts it at index 2.
	 */
	private void addNewImagePane(PosterImagePane pane){
		int index = 0;
		int childCnt = this._listImagePanes.size();
		int paneId = (Integer) pane.getTag();
		for(int i=0; i<childCnt; i++){
			PosterImagePane cPane = this._listImagePanes.get(i);
			int pId = (Integer) cPane.getTag();
			if(pId > paneId){
				break;
			}
			index++;
		}
		
		this._listImagePanes.add(index, pane);
	}


	@Override
	public boolean onLongClick(View view) {
		this._curImagePane = (PosterImagePane) view;
		// 101 selects the case in taskFinishCallback that wires this dialog's menu rows.
		int resultCode = 101;
		String title = getString(R.string.tv_sel_item);
		String message = "";
		View viewContent = getLayoutInflater().inflate(R.layout.mnu_opr_image_pane, null);
		CommonDialog.commonDialog(this, viewContent, resultCode, title, message);

		return false;
	}

	@Override
	public void taskFinishCallback(int resultCode, Object object) {
		switch (resultCode) {
		case 101:
			// Each row dismisses the dialog before acting, and every action works on the pane
			// stored by onLongClick.
			MyAlertDialog dialog = (MyAlertDialog) object;
			View view = dialog.getView();
			RelativeLayout relLayoutMoveDown = (RelativeLayout) view.findViewById(R.id.relLayoutMoveDown);
			RelativeLayout relLayoutMoveUp = (RelativeLayout) view.findViewById(R.id.relLayoutMoveUp);
			RelativeLayout relLayoutDelete = (RelativeLayout) view.findViewById(R.id.relLayoutDelete);
			
			relLayoutMoveDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					moveDownUpDeleteImagePane(moveDownImagePane);
				}
			});
			
			relLayoutMoveUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					moveDownUpDeleteImagePane(moveUpImagepane);
				}
			});
			
			relLayoutDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					moveDownUpDeleteImagePane(deleteImagePane);
				}
			});
			
			break;
		}
	}
    
	//----------------------对长按选中的表格进行上下移动及删除-----------------------//
	private static final int moveDownImagePane = 0;
	private static final int moveUpImagepane = 1;
	private static final int deleteImagePane = 2;
	private void moveDownUpDeleteImagePane(int oprType){
		PosterContentBean posterContentBean = _curImagePane.posterContentBean;
		int lor = posterContentBean.lor;
		int cols = posterContentBean.cols;
		int rows = posterContentBean.rows;
		int pId = (Integer) _curImagePane.getTag();
		switch (oprType) {
		case moveDownImagePane:
			// Moving down is done by PosterDesignUtil, using the layout, the pane and the ordered
			// pane list.
			PosterDesignUtil.moveDownImagePane(detailLayout, _curImagePane, _listImagePanes, true);
			break;
		}
		
	}
	
	/**
	 * Marks the empty grid cells under a pane as free again, then detaches the pane from both the
	 * layout and the list. Cell ids start at the pane's tag; ids that find no view are skipped.
	 */
	private void removePosterImagePane(PosterImagePane pane){
		int	comResId = R.drawable.panel_no_sel;
		PosterContentBean posterContentBean = pane.posterContentBean;
		int cols = posterContentBean.cols;
		int rows = posterContentBean.rows;
		int pId = (Integer) pane.getTag();
		if(cols == 2){
			// For two columns the ids run from pId through pId + 2 * rows; pId 4 with 2 rows frees
			// ids 4 to 8.
			for(int i = pId; i < pId + rows * 2 + 1; i++){
				PosterEmptyPane emptyPane = (PosterEmptyPane) detailLayout.findViewById(i);
				if(emptyPane != null){
					emptyPane.setEmpty(true);
					emptyPane.setBackground(comResId);
				}
			}
		}else if(cols == 1){
			// For one column every other id is freed, once per row; pId 4 with 3 rows frees ids 4,
			// 6 and 8.
			for(int i = pId; i < pId + rows * 2; i+=2){
				PosterEmptyPane emptyPane = (PosterEmptyPane) detailLayout.findViewById(i);
				if(emptyPane != null){
					emptyPane.setEmpty(true);
					emptyPane.setBackground(comResId);
				}
			}
		}
		
		detailLayout.removeView(pane);
		this._listImagePanes.remove(pane);		
	}
}
