/*
 * Keeps image panes on a two-column grid of PosterEmptyPane cells in one RelativeLayout, where
 * cell ids start at 1 in the top row, odd ids sit in the left column and even ids in the right, so
 * a row is id and id+1 and the cell above is id-2. Each cell has an empty flag and a moveIn flag
 * that all the grid methods read and write. Each image pane stores its top cell id as an Integer
 * tag and its cols and rows in its PosterContentBean. Creating a pane claims cells from the drop
 * cell upward, moving it down pushes occupants below recursively, and moving it up or deleting it
 * frees cells again.
 */
package net.selbedor.ePoster.util;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import net.selbedor.common.R;
import net.selbedor.common.control.imageSel.util.ImageItem;
import net.selbedor.common.iface.ActivityInterface;
import net.selbedor.common.util.StringUtil;
import net.selbedor.common.util.ToastLog;
import net.selbedor.common.util.WindowUtil;
import net.selbedor.ePoster.activity.AaaTestActivity;
import net.selbedor.ePoster.bean.PosterContentBean;
import net.selbedor.ePoster.control.PosterEmptyPane;
import net.selbedor.ePoster.control.PosterImagePane;

public class PosterDesignUtil {
    /**
     * Shows dragPos in a toast, then appends a new PosterEmptyPane as wide as the activity's
     * detail area to detailLayout.
     */
    public static void calcMultilPane(AaaTestActivity activity, int dragPos, boolean isEnter) {
        RelativeLayout detailLayout = activity.detailLayout;
        int width = activity.getDetailWidthCompatible();

        ToastLog.toast("dragPos:"+dragPos);

        PosterContentBean posterBean = new PosterContentBean();
        posterBean.title = StringUtil.addStrBefore(1,3,"0");
        posterBean.type = 0;

        PosterEmptyPane pane = new PosterEmptyPane(activity, width);
        detailLayout.addView(pane);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Paints the run of empty cells from pane upward with panel_sel when isEnter is true and with
     * panel_no_sel otherwise; this is the same run that createImagePane claims for a drop at that
     * cell. dragPos 0 or 2 walks one column, and dragPos 1 walks both cells of each row.
     */
    public static void calcMultilPane(RelativeLayout detailLayout, PosterEmptyPane pane, int dragPos, boolean isEnter) {
        int pId = pane.getId();
        int selResId = R.drawable.panel_sel;
        int comResId = R.drawable.panel_no_sel;

        int resId = comResId;
        if(!isEnter) {
            resId = comResId;
        } else {
            resId = selResId;
        }

        // Example: pane id 7 visits 7, 5, 3 and 1; if 3 is filled, only 7 and 5 are painted before
        // the return, so cells above a filled one keep their background.
        if(dragPos == 0 || dragPos == 2) {
            for (int i = pId; i > 0; i-=2) {
                PosterEmptyPane emptyPane = (PosterEmptyPane)detailLayout.findViewById(i);
                if(!emptyPane.isEmpty()) {
                    return;
                }
                emptyPane.setBackground(resId);
            }
        } else if(dragPos == 1) {
            // An odd (left) id is bumped to its right neighbour so that i is always the even cell
            // and i-1 the left one; e.g. id 5 becomes 6, and rows (5,6), (3,4) and (1,2) are
            // visited.
            int mod = pId % 2;
            if(mod == 1) {
                pId = pId + 1;
            }
            for (int i = pId; i > 0; i-=2) {
                PosterEmptyPane leftPane = (PosterEmptyPane)detailLayout.findViewById(i-1);
                PosterEmptyPane rightPane = (PosterEmptyPane)detailLayout.findViewById(i);
                // A row counts only when both of its cells are empty.
                if(!leftPane.isEmpty() || !rightPane.isEmpty()) {
                    return;
                }
                leftPane.setBackground(resId);
                rightPane.setBackground(resId);
            }
        }
    }

    /**
     * Drops an image onto the grid: claims the empty cells from pane upward, builds a
     * PosterImagePane spanning them and adds it to detailLayout aligned to the topmost claimed
     * cell. dragPos 0 or 2 gives a one-column image with lor 0 or 1, and dragPos 1 gives a
     * two-column image. listImagePanes is not touched here, and the new pane is returned.
     */
    public static PosterImagePane createImagePane(ActivityInterface activity, RelativeLayout detailLayout, PosterEmptyPane pane, int dragPos, ImageItem imageItem) {
        int paneId = 0;         //第一个panel的id

        int cols = 1;
        int rows = 0;
        int lor = 0;

        int comResId = R.drawable.panel_no_sel;

        int pId = pane.getId();
        PosterEmptyPane emptyPane = null;
        if(dragPos == 0 || dragPos == 2) {
            cols = 1;
            if(dragPos == 0) {
                lor = 0;
            } else if(dragPos == 2) {
                lor = 1;
            }

            // The first pass counts the empty run upward, and the last cell reached is the top
            // one, so paneId ends as the topmost cell id and rows as the run length; e.g. a drop
            // on 7 with 5 and 3 empty and 1 filled gives rows 3 and paneId 3.
            for (int i = pId; i > 0; i-=2) {
                PosterEmptyPane tempPane = (PosterEmptyPane)detailLayout.findViewById(i);
                if(!tempPane.isEmpty()) {
                    break;
                }
                emptyPane = tempPane;
                paneId = emptyPane.getId();
                rows++;
            }
            // This pass needs the final paneId, so it runs after the count: it marks the same
            // cells filled, resets their background and tags each with its group's top id. It
            // stops at the same cell as the count because each step checks a cell it has not yet
            // marked.
            for (int i = pId; i > 0; i-=2) {
                PosterEmptyPane tempPane = (PosterEmptyPane)detailLayout.findViewById(i);
                if(!tempPane.isEmpty()) {
                    break;
                }
                tempPane.setEmpty(false);
                tempPane.setBackground(comResId);
                tempPane.setTag("emptyPane"+paneId);
            }
        } else if(dragPos == 1) {
            int mod = pId % 2;
            if(mod == 1) {
                pId = pId + 1;
            }
            cols = 2;

            // Same two passes, done per row; paneId becomes the left cell of the top row, e.g. a
            // drop on 7 with rows (7,8) and (5,6) empty and (3,4) filled gives pId 8, rows 2 and
            // paneId 5.
            for (int i = pId; i > 0; i-=2) {
                PosterEmptyPane leftPane = (PosterEmptyPane)detailLayout.findViewById(i-1);
                PosterEmptyPane rightPane = (PosterEmptyPane)detailLayout.findViewById(i);
                if(!leftPane.isEmpty() || !rightPane.isEmpty()) {
                    break;
                }
                emptyPane = leftPane;
                paneId = emptyPane.getId();
                rows++;
            }
            for (int i = pId; i > 0; i-=2) {
                PosterEmptyPane leftPane = (PosterEmptyPane)detailLayout.findViewById(i-1);
                PosterEmptyPane rightPane = (PosterEmptyPane)detailLayout.findViewById(i);
                if(!leftPane.isEmpty() || !rightPane.isEmpty()) {
                    break;
                }
                leftPane.setEmpty(false);
                leftPane.setTag("emptyPane"+paneId);
                leftPane.setBackground(comResId);

                rightPane.setEmpty(false);
                rightPane.setTag("emptyPane"+paneId);
                rightPane.setBackground(comResId);
            }
        }

        PosterContentBean posterBean = new PosterContentBean();
        posterBean.lor = lor;
        posterBean.type = 0;
        posterBean.cols = cols;
        posterBean.rows = rows;
        posterBean.imageItem = imageItem;

        // The width comes from the display and the layout padding, not from a measured view size.
        int width = PosterDesignUtil.getDetailWidthCompatible(activity, detailLayout);

        PosterImagePane oprImagePane = new PosterImagePane(activity.getActivity(), posterBean, width, false);
        // This Integer tag is the top cell id that moveDownImagePane, moveUpImagePane and
        // deleteImagePane read back; cells carry String tags instead.
        oprImagePane.setTag(paneId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning the pane's left and top edges with the top cell places it over the claimed run.
        params.addRule(RelativeLayout.ALIGN_LEFT, emptyPane.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, emptyPane.getId());
        oprImagePane.setLayoutParams(params);
        detailLayout.addView(oprImagePane);

        Bitmap bitmap = imageItem.getBitmap();
        oprImagePane.setImage(bitmap);
        return oprImagePane;
    }

    /**
     * 下移图片panel，必要时挤开下方的panel
     */
    public static void moveDownImagePane(RelativeLayout detailLayout, PosterImagePane imagePane, List<PosterImagePane> listImagePanes, boolean setEmpty) {
        // The pane covers cells paneId, paneId+2 and on up to paneId+(rows-1)*2, plus each id +1
        // when cols is 2. Moving down one row frees the old top row and takes the row at
        // paneId+rows*2. setEmpty true frees the old top cells outright; recursive calls pass
        // false, so a top cell flagged moveIn, which a pane pushing in from above has just taken,
        // stays filled.
        PosterContentBean posterContentBean = imagePane.posterContentBean;
        int lor = posterContentBean.lor;
        int cols = posterContentBean.cols;
        int rows = posterContentBean.rows;

        int paneId = (Integer)imagePane.getTag();
        if(cols == 1) {
            int newPaneId = paneId+2;
            // The image moves only while a cell is left below its bottom row (nextPaneId below).
            PosterEmptyPane tempPane = (PosterEmptyPane) detailLayout.findViewById(paneId + rows*2);
            if(tempPane != null) {
                PosterEmptyPane emptyPane = null;
                emptyPane = (PosterEmptyPane) detailLayout.findViewById(paneId);
                // Example: a one-column pane tagged 3 with rows 2 covers 3 and 5; it moves to 5,
                // covering 5 and 7, and cell 3 is released unless moveIn is set on it.
                if(setEmpty) {
                    emptyPane.setEmpty(true);
                } else {
                    if(emptyPane.isMoveIn()) {
                        emptyPane.setEmpty(false);
                    } else {
                        emptyPane.setEmpty(true);
                    }
                    emptyPane.setMoveIn(false);
                }

                int nextPaneId = paneId + rows*2;
                PosterEmptyPane nextPane = (PosterEmptyPane) detailLayout.findViewById(nextPaneId);
                // The new bottom cell's old state is read before it is marked, because that state
                // decides whether another pane must be pushed.
                boolean nextPaneEmpty = nextPane.isEmpty();
                nextPane.setEmpty(false);

                emptyPane = (PosterEmptyPane) detailLayout.findViewById(newPaneId);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_LEFT, emptyPane.getId());
                params.addRule(RelativeLayout.ALIGN_TOP, emptyPane.getId());
                imagePane.setLayoutParams(params);
                imagePane.setTag(newPaneId);

                if(lor == 0) {
                    if(!nextPaneEmpty) {        //需要把它挤开
                        // moveIn tells the pushed pane, when it leaves its top cell, that the cell
                        // now belongs to the moving pane and must stay filled.
                        nextPane.setMoveIn(true);

                        // Only panes after this one in the list are searched; the one whose top id
                        // equals nextPaneId is pushed down one row, which can cascade further down
                        // the column.
                        int index = listImagePanes.indexOf(imagePane);
                        int allCnt = listImagePanes.size();
                        for (int i = index+1; i < allCnt; i++) {
                            PosterImagePane tImagePane = listImagePanes.get(i);
                            int cPaneId = (Integer)tImagePane.getTag();
                            if(cPaneId == nextPaneId){
                                PosterDesignUtil.moveDownImagePane(detailLayout, tImagePane, listImagePanes, false);
                                break;
                            }
                        }
                    }
                } else if(lor == 1) {
                    if(!nextPaneEmpty) {
                        nextPane.setMoveIn(true);

                        int index = listImagePanes.indexOf(imagePane);
                        int allCnt = listImagePanes.size();

                        // In the right column the scan keeps the last pane listed after this one
                        // whose tag is at most nextPaneId, stops at the first larger tag, and then
                        // pushes that pane down.
                        PosterImagePane needMovePane = null;
                        for (int i = index+1; i < allCnt; i++) {
                            PosterImagePane cPane = listImagePanes.get(i);
                            int cPaneId = (Integer)cPane.getTag();
                            if(cPaneId > nextPaneId) {
                                break;
                            }
                            needMovePane = cPane;
                        }

                        PosterDesignUtil.moveDownImagePane(detailLayout, needMovePane, listImagePanes, false);
                    }
                }
            }
        } else if(cols == 2) {
            int newPaneId = paneId+2;
            // The image moves only while a cell is left below its bottom row (nextPaneId below).
            PosterEmptyPane tempPane = (PosterEmptyPane) detailLayout.findViewById(paneId + rows*2);
            if(tempPane != null) {
                PosterEmptyPane emptyPane = null;
                emptyPane = (PosterEmptyPane) detailLayout.findViewById(paneId);
                // rEmptyPane is the right cell of the top row, and both top cells follow the same
                // setEmpty and moveIn rules as the one-column case.
                PosterEmptyPane rEmptyPane = (PosterEmptyPane)detailLayout.findViewById(paneId+1);
                if(setEmpty) {
                    emptyPane.setEmpty(true);
                    rEmptyPane.setEmpty(true);
                } else {
                    if(emptyPane.isMoveIn()) {
                        emptyPane.setEmpty(false);
                    } else {
                        emptyPane.setEmpty(true);
                    }
                    if(rEmptyPane.isMoveIn()) {
                        rEmptyPane.setEmpty(false);
                    } else {
                        rEmptyPane.setEmpty(true);
                    }
                    emptyPane.setMoveIn(false);
                    rEmptyPane.setMoveIn(false);
                }

                // Example: a two-column pane tagged 3 with rows 1 covers 3 and 4; it moves to 5,
                // takes cells 5 and 6 and releases 3 and 4.
                int nextPaneId = paneId + rows*2;
                PosterEmptyPane leftPane = (PosterEmptyPane) detailLayout.findViewById(nextPaneId);
                PosterEmptyPane rightPane = (PosterEmptyPane) detailLayout.findViewById(nextPaneId+1);
                boolean leftPaneEmpty = leftPane.isEmpty();
                boolean rightPaneEmpty = rightPane.isEmpty();
                leftPane.setEmpty(false);
                rightPane.setEmpty(false);

                emptyPane = (PosterEmptyPane) detailLayout.findViewById(newPaneId);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_LEFT, emptyPane.getId());
                params.addRule(RelativeLayout.ALIGN_TOP, emptyPane.getId());
                imagePane.setLayoutParams(params);
                imagePane.setTag(newPaneId);

                // Each filled cell of the new row pushes the pane whose top id matches it:
                // nextPaneId for the left cell and nextPaneId+1 for the right cell.
                if(!leftPaneEmpty) {
                    leftPane.setMoveIn(true);
                    int index = listImagePanes.indexOf(imagePane);
                    int allCnt = listImagePanes.size();
                    for (int i = index+1; i < allCnt; i++) {
                        PosterImagePane tImagePane = listImagePanes.get(i);
                        int cPaneId = (Integer)tImagePane.getTag();
                        if(cPaneId == nextPaneId){
                            PosterDesignUtil.moveDownImagePane(detailLayout, tImagePane, listImagePanes, false);
                            break;
                        }
                    }
                }
                if(!rightPaneEmpty) {
                    rightPane.setMoveIn(true);
                    int index = listImagePanes.indexOf(imagePane);
                    int allCnt = listImagePanes.size();
                    for (int i = index+1; i < allCnt; i++) {
                        PosterImagePane tImagePane = listImagePanes.get(i);
                        int cPaneId = (Integer)tImagePane.getTag();
                        if(cPaneId == nextPaneId+1){
                            PosterDesignUtil.moveDownImagePane(detailLayout, tImagePane, listImagePanes, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 上移图片panel，上方的格子都空着时才移动，不挤开上方的panel
     */
    public static void moveUpImagePane(RelativeLayout detailLayout, PosterImagePane imagePane, List<PosterImagePane> listImagePanes) {
        PosterContentBean posterContentBean = imagePane.posterContentBean;
        int cols = posterContentBean.cols;
        int rows = posterContentBean.rows;

        // The tag holds the top cell id, so paneId - 2 is the new top cell; below 1 there is no row.
        int paneId = (Integer)imagePane.getTag();
        int newPaneId = paneId-2;
        if(newPaneId < 1) {
            return;
        }
        for (int i = 0; i < cols; i++) {
            PosterEmptyPane upPane = (PosterEmptyPane) detailLayout.findViewById(newPaneId+i);
            if(!upPane.isEmpty()) {
                return;
            }
        }
        // The pane now covers the cells above, and the cells of its old bottom row are free.
        int lastPaneId = paneId + (rows-1)*2;
        // Example: a two-column pane tagged 5 with rows 2 covers 5 to 8; moving up fills 3 and 4,
        // frees 7 and 8, and retags the pane 3.
        for (int i = 0; i < cols; i++) {
            ((PosterEmptyPane) detailLayout.findViewById(newPaneId+i)).setEmpty(false);
            ((PosterEmptyPane) detailLayout.findViewById(lastPaneId+i)).setEmpty(true);
        }

        PosterEmptyPane emptyPane = (PosterEmptyPane) detailLayout.findViewById(newPaneId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_LEFT, emptyPane.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, emptyPane.getId());
        // Only the layout params, the tag and the empty flags change here; moveIn flags are left
        // as they are.
        imagePane.setLayoutParams(params);
        imagePane.setTag(newPaneId);
    }

    /**
     * Frees every cell the pane covers and paints each with panel_sel, then removes the pane from
     * both detailLayout and listImagePanes.
     */
    public static void deleteImagePane(RelativeLayout detailLayout, PosterImagePane imagePane, List<PosterImagePane> listImagePanes) {
        PosterContentBean posterContentBean = imagePane.posterContentBean;
        int cols = posterContentBean.cols;
        int rows = posterContentBean.rows;

        int selResId = R.drawable.panel_sel;

        if(cols == 1) {
            int paneId = (Integer)imagePane.getTag();

            // One-column cells step by 2 down the column, e.g. tag 4 with rows 3 frees 4, 6 and 8.
            for (int i = 0; i < rows; i++) {
                int pId = paneId+i*2;
                PosterEmptyPane emptyPane = (PosterEmptyPane)detailLayout.findViewById(pId);
                emptyPane.setEmpty(true);
                emptyPane.setBackground(selResId);
            }
        } else if(cols == 2) {
            int paneId = (Integer)imagePane.getTag();

            // A two-column pane's cells are consecutive ids, so paneId through paneId+2*rows-1
            // covers them; e.g. tag 3 with rows 2 frees 3, 4, 5 and 6.
            for (int i = 0; i < cols*rows; i++) {
                int pId = paneId+i;
                PosterEmptyPane emptyPane = (PosterEmptyPane)detailLayout.findViewById(pId);
                emptyPane.setEmpty(true);
                emptyPane.setBackground(selResId);
            }
        }

        detailLayout.removeView(imagePane);
        listImagePanes.remove(imagePane);
    }

    /**
     * Returns element 0 of WindowUtil.getDisplayMetrics, used as the screen width, less
     * detailLayout's left and right padding, so it does not depend on the layout having been
     * measured.
     */
    public static int getDetailWidthCompatible(ActivityInterface activity, RelativeLayout detailLayout) {
        int width = WindowUtil.getDisplayMetrics(activity.getActivity())[0];
        int left = detailLayout.getPaddingLeft();
        int right = detailLayout.getPaddingRight();
        return width-left-right;
    }
}
