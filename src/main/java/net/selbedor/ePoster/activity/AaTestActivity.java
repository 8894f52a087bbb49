/*
 * Lets the user place pictures on a two-column poster grid by dragging thumbnails onto it. A strip
 * of thumbnails taken from Bimp.tempSelectBitmap sits in front of a select button that opens
 * AlbumActivity; when that returns with result 5, the strip is rebuilt. Touches on a thumbnail go
 * to a GestureDetector with DrapGestureListener, and each of the 50 empty cells handles drag
 * events: it highlights a region while the drag passes over it and, on drop, creates or updates a
 * PosterImagePane through PosterDesignUtil. Image panes are kept in _listImagePanes, sorted by
 * their integer tag. Clicking a pane opens GalleryActivity over every pane's bitmap, and
 * long-clicking opens a dialog to move it or delete it.
 */
package net.selbedor.ePoster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import net.selbedor.common.util.StringUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.control.PosterEmptyPane;
import net.selbedor.ePoster.control.PosterImagePane;
import net.selbedor.ePoster.util.PosterDesignUtil;

public class AaTestActivity extends BaseActivity implements View.OnClickListener,
        ActivityInterface, View.OnTouchListener, View.OnDragListener, View.OnLongClickListener {
    private RelativeLayout detailLayout;
    private PullableScrollView scrollView;

    private Button btnSelImage;
    private LinearLayout imageList;
    /**
     * Number of empty grid cells; cells alternate left and right, so 50 cells make 25 rows.
     */
    private int emptyPanelCnt = 50;
    /**
     * Region last highlighted during the current drag, shared by all cells so that a later event
     * can clear exactly what was drawn.
     */
    private int curDragPos = 0;
    /**
     * Kept in ascending order of each pane's integer tag by addNewImagePane, so list index matches
     * on-screen order for the gallery.
     */
    private List<PosterImagePane> _listImagePanes = new ArrayList<PosterImagePane>();

    /**
     * Side of the square select button and of every thumbnail; it stays 0 until initData sets it,
     * and loadPosterNewImage does nothing while it is 0.
     */
    private int btnSelImageHeight = 0;
    private PosterImagePane _curImagePane;
    /**
     * While the grid is built, holds the most recent left-column cell so the next cells can be
     * placed against it.
     */
    private PosterEmptyPane _leftPane;
    private GestureDetector mGestureDetector;
    /**
     * Operation codes passed from the dialog rows to moveDownUpDeleteImagePane.
     */
    private static final int moveDownImagePane = 0;
    private static final int moveUpImagepane = 1;
    private static final int deleteImagePane = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.aa_test);
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        detailLayout = (RelativeLayout) findViewById(R.id.detail);
        scrollView = (PullableScrollView) findViewById(R.id.pullRefreshScroll);
        btnSelImage = (Button) findViewById(R.id.btnSelImage);
        imageList = (LinearLayout) findViewById(R.id.imageList);

        // btnOk is inherited from BaseActivity and is hidden unless shown here.
        btnOk.setVisibility(View.VISIBLE);

        // The scroll view is used only for scrolling: pull-to-refresh and load-more are both
        // turned off.
        scrollView.setRefreshView(false);
        scrollView.setLoadMore(false);
    }

    private void initData() {
        int[] displayMetrics = WindowUtil.getDisplayMetrics(this);

        // Button and thumbnail size is one twelfth of the screen height, for example 1920 / 12 =
        // 160 px square.
        int height = displayMetrics[1] / 12;
        btnSelImageHeight = height;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, btnSelImageHeight);
        btnSelImage.setLayoutParams(params);

        // The height must be stored before loadPosterNewImage runs, because that method returns at
        // once while btnSelImageHeight is 0.
        createNewEmpty();
        loadPosterNewImage();

        btnOk.setOnClickListener(this);
        btnSelImage.setOnClickListener(this);
    }

    private void createNewEmpty() {
        int screenWidth = getDetailWidthCompatible();

        // Builds the grid as pairs. An even i gives an odd id and a left-column cell placed below
        // the previous left cell; an odd i gives an even id placed right of that left cell and
        // top-aligned with it. Example: id 3 sits below id 1, and id 4 sits to the right of id 3.
        // The first cell gets no rules, so it stays at the top left.
        for (int i = 0; i < emptyPanelCnt; i++) {
            PosterContentBean posterBean = new PosterContentBean();
            posterBean.title = StringUtil.addStrBefore(i, 3, "0");
            posterBean.type = 0; // 类型:空
            int lor = i % 2;
            PosterEmptyPane pane = new PosterEmptyPane(this, screenWidth);

            // Ids start at 1. onDrag tells the columns apart by whether the id is odd, and
            // removePosterImagePane walks cells by id.
            pane.setId(i + 1);

            detailLayout.addView(pane);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            if (lor == 0) {
                if (_leftPane != null) {
                    params.addRule(RelativeLayout.BELOW, _leftPane.getId());
                    params.addRule(RelativeLayout.ALIGN_LEFT, _leftPane.getId());
                }
                _leftPane = pane;
                params.setMargins(0, 0, 0, 5);
            } else {
                if (_leftPane != null) {
                    params.addRule(RelativeLayout.RIGHT_OF, _leftPane.getId());
                    params.addRule(RelativeLayout.ALIGN_TOP, _leftPane.getId());
                }
                params.setMargins(0, 0, 0, 5);
            }

            pane.setOnDragListener(this);
            pane.setLayoutParams(params);
        }
    }

    /**
     * Width given to each empty cell: the screen width minus the detail layout's left and right
     * padding.
     */
    private int getDetailWidthCompatible() {
        int[] displayMetrics = WindowUtil.getDisplayMetrics(this);
        int totalWidth = displayMetrics[0];
        int paddingLeft = detailLayout.getPaddingLeft();
        int paddingRight = detailLayout.getPaddingRight();
        return totalWidth - paddingLeft - paddingRight;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSelImage) {
            Intent intent = new Intent(this, AlbumActivity.class);
            startActivityForResult(intent, 1);
        } else if (v == btnOk) {
            // Its return value is not used here; only the toasts it shows matter.
            getPosterImagePaneCnt();
        } else if (v instanceof PosterImagePane) {
            // If no pane in the list has the clicked tag, the gallery opens at position 0.
            int id = 0;
            int cnt = _listImagePanes.size();

            ComArgs._selBitmapList = new ArrayList<Bitmap>();
            PosterImagePane pane = (PosterImagePane) v;
            int paneId = (Integer) pane.getTag();
            // Collects the bitmaps of all panes in list order and records the index of the clicked
            // one, so "position" points into the same list that GalleryActivity receives through
            // ComArgs._selBitmapList.
            for (int j = 0; j < cnt; j++) {
                PosterImagePane cPane = _listImagePanes.get(j);
                int cPaneId = (Integer) cPane.getTag();
                if (paneId == cPaneId) {
                    id = j;
                }

                ComArgs._selBitmapList.add(cPane.getBitmap());
            }

            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("position", id);
            startActivity(intent);
        }
    }

    /**
     * Builds each pane's content string and toasts each pane's tag in list order, then returns the
     * pane count.
     */
    private int getPosterImagePaneCnt() {
        int childCnt = _listImagePanes.size();

        for (int i = 0; i < childCnt; i++) {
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
        switch (requestCode) {

            // The album result is handled only for result code 5.
            case 1:
                switch (resultCode) {
                    case 5:
                        int childCnt = imageList.getChildCount();
                        // Starts at childCnt - 2 so the last child, the select button, stays while
                        // every thumbnail in front of it is removed.
                        for (int i = childCnt - 2; i > -1; i--) {
                            imageList.removeViewAt(i);
                        }
                        loadPosterNewImage();
                        break;
                }
            default:
                break;
        }
    }

    private void loadPosterNewImage() {
        if (btnSelImageHeight > 0) {
            int imgCnt = Bimp.tempSelectBitmap.size();

            // Walks the selection backwards and inserts each view at index 0, so the strip ends up
            // in selection order with the button still last. Each view's id is its index in
            // Bimp.tempSelectBitmap, and its tag is the ImageItem that a drop reads back.
            for (int i = imgCnt - 1; i > -1; i--) {
                ImageItem imageItem = Bimp.tempSelectBitmap.get(i);

                Bitmap bitmap = imageItem.getBitmap();

                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setTag(imageItem);
                imageView.setId(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        btnSelImageHeight,
                        btnSelImageHeight
                );

                params.setMargins(2, 0, 2, 0);

                imageView.setLayoutParams(params);

                imageView.setImageBitmap(bitmap);
                imageList.addView(imageView, 0);
                imageView.setOnTouchListener(this);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Subtracts 1 to leave out the select button, so the bitmap list lines up
                        // with the thumbnails and with the id used as position.
                        int cnt = imageList.getChildCount() - 1;
                        ComArgs._selBitmapList = new ArrayList<Bitmap>();
                        for (int j = 0; j < cnt; j++) {
                            ImageView imgView = (ImageView) imageList.getChildAt(j);
                            ImageItem imgItem = (ImageItem) imgView.getTag();
                            ComArgs._selBitmapList.add(imgItem.getBitmap());
                        }

                        Intent intent = new Intent(AaTestActivity.this, GalleryActivity.class);
                        intent.putExtra("position", id);
                        AaTestActivity.this.startActivity(intent);
                    }
                });
            }
        } else {
            return;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A detector is made when the finger goes down and sees the rest of that gesture, so a
        // lift or a move cancels the long press it posted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mGestureDetector = new GestureDetector(this, new DrapGestureListener(v));
        }

        if (mGestureDetector.onTouchEvent(event)) {
        }
        // Returning false leaves the event unconsumed, so the thumbnail's own click handling still
        // runs.
        return false;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        PosterEmptyPane pane = (PosterEmptyPane) v;
        int paneId = pane.getId();
        int paneWidth = pane.getWidth();

        // 获取拖动的坐标x
        float x = event.getX();

        int dragPos;

        // Odd ids are left-column cells. For a left cell, the left three quarters give region 0
        // and the right quarter gives 1; for a right cell, the right three quarters give 2 and the
        // left quarter gives 1. Integer division truncates: with a width of 200, a left cell with
        // x = 160 gives 1 (160 is not below 150), and a right cell with x = 40 gives 1 (40 is not
        // above 50).
        if (paneId % 2 == 1) { // 单数列
            if (x < paneWidth * 3 / 4) { // 单数列 1/2+1/4
                dragPos = 0;
            } else { // 双数列 1/4
                dragPos = 1;
            }
        } else {
            if (x > paneWidth * 1 / 4) { // 单数列 1/2+1/4
                dragPos = 2;
            } else { // 双数列 1/4
                dragPos = 1;
            }
        }

        switch (event.getAction()) {
            // Returning true for ACTION_DRAG_STARTED is what makes Android keep sending this cell
            // the rest of the drag's events.
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DROP:
                // The drag's local state is expected to be a thumbnail view whose tag is the
                // ImageItem set in loadPosterNewImage.
                View view = (View) event.getLocalState();//获取拖动的图片

                ImageItem imgItem = (ImageItem) view.getTag();

                if (pane.isEmpty()) {
                    PosterImagePane oprImagePane = PosterDesignUtil.createImagePane(this, detailLayout, pane, dragPos, imgItem);

                    // Inserting in tag order keeps the list ordered for the gallery position
                    // lookup in onClick.
                    addNewImagePane(oprImagePane);

                    oprImagePane.setOnLongClickListener(this);
                    oprImagePane.setOnClickListener(this);
                } else {
                    String tag = (String) pane.getTag();

                    ToastLog.toast(paneId);

                    // An occupied cell's tag text holds, from index 9 on, the number that the
                    // covering image pane carries as its Integer tag; that pane's picture is
                    // replaced instead of a new pane being made.
                    paneId = Integer.parseInt(tag.substring(9));
                    PosterImagePane imagePane = (PosterImagePane) detailLayout.findViewWithTag(paneId);
                    if (imagePane != null) {
                        imagePane.setImage(imgItem.getBitmap());
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // ENDED and EXITED clear with curDragPos rather than dragPos, so the region
                // removed is the one last drawn.
                PosterDesignUtil.calcMultilPane(detailLayout, pane, curDragPos, false);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                PosterDesignUtil.calcMultilPane(detailLayout, pane, dragPos, true);
                curDragPos = dragPos;
                return false;
            case DragEvent.ACTION_DRAG_EXITED:
                PosterDesignUtil.calcMultilPane(detailLayout, pane, curDragPos, false);
                return false;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Redraws only when the pointer crosses into another region: it clears the old
                // region, then draws the new one.
                if (dragPos != curDragPos) {
                    PosterDesignUtil.calcMultilPane(detailLayout, pane, curDragPos, false);
                    PosterDesignUtil.calcMultilPane(detailLayout, pane, dragPos, true);
                }
                curDragPos = dragPos;
                break;
        }
        return true;
    }

    /**
     * Finds the first pane whose tag is larger and inserts before it; equal tags go after the
     * existing ones. Example: tags [3, 7, 11] and a new tag of 9 give index 2, so the list becomes
     * [3, 7, 9, 11].
     */
    private void addNewImagePane(PosterImagePane pane) {
        int index = 0;
        int childCnt = _listImagePanes.size();
        int paneId = (Integer) pane.getTag();
        for (int i = 0; i < childCnt; i++) {
            PosterImagePane cPane = _listImagePanes.get(i);
            int pId = (Integer) cPane.getTag();
            if (pId > paneId) {
                break;
            }
            index++;
        }

        _listImagePanes.add(index, pane);
    }

    @Override
    public boolean onLongClick(View view) {
        // Remembered so that the dialog actions, which run later, know which pane to act on.
        _curImagePane = (PosterImagePane) view;

        // The same code is checked in taskFinishCallback to wire up this dialog's rows.
        int resultCode = 101;
        String title = getString(R.string.tv_sel_item);
        String message = "";

        View viewContent = getLayoutInflater().inflate(R.layout.mnu_opr_image_pane, null);

        CommonDialog.commonDialog(this, viewContent, resultCode, title, message);

        // Consumed, so lifting the finger does not also run onClick and open the gallery.
        return true;
    }

    @Override
    public void taskFinishCallback(int resultCode, Object object) {
        switch (resultCode) {
            // Code 101 matches the one onLongClick passes to CommonDialog; the object is the
            // dialog, whose view holds the rows of mnu_opr_image_pane.
            case 101:
                final MyAlertDialog dialog = (MyAlertDialog) object;
                View view = dialog.getView();

                RelativeLayout relLayoutMoveDown = (RelativeLayout) view.findViewById(R.id.relLayoutMoveDown);
                RelativeLayout relLayoutMoveUp = (RelativeLayout) view.findViewById(R.id.relLayoutMoveUp);
                RelativeLayout relLayoutDelete = (RelativeLayout) view.findViewById(R.id.relLayoutDelete);

                // Each row closes the dialog first, then applies its operation to _curImagePane.
                relLayoutMoveDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        moveDownUpDeleteImagePane(moveDownImagePane);
                    }
                });

                relLayoutMoveUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        moveDownUpDeleteImagePane(moveUpImagepane);
                    }
                });

                relLayoutDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        moveDownUpDeleteImagePane(deleteImagePane);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void moveDownUpDeleteImagePane(int oprType) {
        PosterContentBean posterContentBean = _curImagePane.posterContentBean;
        int lor = posterContentBean.lor;
        int cols = posterContentBean.cols;
        int rows = posterContentBean.rows;

        int pId = (Integer) _curImagePane.getTag();

        switch (oprType) {
            case moveDownImagePane:
                PosterDesignUtil.moveDownImagePane(detailLayout, _curImagePane, _listImagePanes, true);
                break;
            case moveUpImagepane:
                PosterDesignUtil.moveUpImagePane(detailLayout, _curImagePane, _listImagePanes);
                break;
            case deleteImagePane:
                PosterDesignUtil.deleteImagePane(detailLayout, _curImagePane, _listImagePanes);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the cells under an image pane as empty again and restores their unselected background.
     * Then it removes the pane from both the layout and the list. For a pane two columns wide, it
     * frees every id from pId up to pId + rows * 2. For a pane one column wide, it steps by 2 to
     * stay in one column; for example, pId 5 with 3 rows frees 5, 7 and 9.
     */
    private void removePosterImagePane(PosterImagePane pane) {
        int comResId = R.drawable.panel_no_sel;
        PosterContentBean posterContentBean = pane.posterContentBean;
        int cols = posterContentBean.cols;
        int rows = posterContentBean.rows;
        int pId = (Integer) pane.getTag();

        if (cols == 2) {
            for (int i = pId; i < rows * 2 + pId + 1; i++) {
                PosterEmptyPane emptyPane = (PosterEmptyPane) detailLayout.findViewById(i);
                // Ids past the last cell find no view and are skipped.
                if (emptyPane != null) {
                    emptyPane.setEmpty(true);
                    emptyPane.setBackground(comResId);
                }
            }
        } else if (cols == 1) {
            for (int i = pId; i < rows * 2 + pId; i += 2) {
                PosterEmptyPane emptyPane = (PosterEmptyPane) detailLayout.findViewById(i);
                if (emptyPane != null) {
                    emptyPane.setEmpty(true);
                    emptyPane.setBackground(comResId);
                }
            }
        }

        detailLayout.removeView(pane);
        _listImagePanes.remove(pane);
    }
}
