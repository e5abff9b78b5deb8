/*
 * Turns a ListView into a drag-to-reorder list whose order is kept in a database. A press near a
 * row's col_vrem view snapshots that row into a bitmap and shows it in a floating window. Move
 * events slide that window, track the row under the finger and scroll the list near its edges.
 * Release removes the window and turns the distance between the start row and the drop row into a
 * databaseHelper call, then calls userAdapter.obnSpisok with databaseHelper.nomerved. initSpisok
 * has to run before any drop, because it sets the adapter and helper that the drop path uses.
 */
package ru.obvatro.www.vodeksp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

public class DragListView extends ListView {

    private int dragOffset;          //按下的点相对于屏幕上边的偏移
    private ImageView dragImageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    public SQLiteDatabase db;
    public DatabaseHelper databaseHelper;
    private int dragPoint;           //在当前数据项中的位置
    private int dragPosition;        //当前你拖动的位置
    private int dragSrcPosition;     //开始拖动的时候的位置
    /**
     * System touch slop, used to push the auto-scroll edge zones away from the pressed point.
     */
    private int scaledTouchSlop;
    /**
     * Y above which a move scrolls the list; set again at each drag start.
     */
    private int upScrollBounce;
    /**
     * Y below which a move scrolls the other way; set again at each drag start.
     */
    private int downScrollBounce;
    /**
     * Position where the current drag began; onDrop reads the moved row's id from it.
     */
    private int ishpos;
    public boolean rabotaem = false;
    public GTAdapter userAdapter;

    public DragListView(Context con, AttributeSet atr) {
        super(con, atr);
        // Read once per view from the context's configuration.
        scaledTouchSlop = ViewConfiguration.get(con)
                .getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // common variable.
            View tekItem;//tekItem-- 所拖动的条目
            Rect rect = new Rect();
            Bitmap bitmap;// bitmap屏幕截屏图片
            int x = (int) ev.getX();//x,y是点击时的x，y轴坐标
            int y = (int) ev.getY();
            int pointToPosition = pointToPosition(x, y);//获取x,y坐标处的条目位置
            dragPosition = dragSrcPosition = pointToPosition;//拖动和开始拖动的位置都是X,Y坐标
            if (dragPosition == AdapterView.INVALID_POSITION) {//如果位置不可用则事件为抛出
                return super.onInterceptTouchEvent(ev);
            }
            tekItem = getChildAt(pointToPosition - getFirstVisiblePosition());//获当前取拖动条目
            ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

            //这一块是记录你拖拽的位置，为后面的视觉效果做准备
            tekItem.getHitRect(rect);//获点击后，拖动的的范围
            dragPoint = y - rect.top;                   //计算出按下的点相对于item上边的高度
            dragOffset = (int) (ev.getRawY() - y);     //dragOffset计算出按下的点相对于手机屏幕上边的高度

            if (itemView == null) {//Null点击条目空问题；
                return false; }
            View dragger = itemView.findViewById(R.id.col_vrem);//dragger 控件ID，屏幕上的
            if (dragger != null) {
                // A drag starts only in a band from 20 px left to 100 px right of the dragger's
                // left edge, e.g. left 300 accepts x from 281 to 399; anywhere else the press
                // stays a normal list touch.
                if(x > dragger.getLeft()-20 && x < dragger.getLeft()+100 ){
                    // Edge zones, e.g. height 900, y 400, slop 16 give upScrollBounce min(384,
                    // 300) = 300 and downScrollBounce max(416, 600) = 600, so only the top and
                    // bottom thirds scroll unless the press itself is nearer an edge.
                    upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
                    downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);
                    itemView.setDrawingCacheEnabled(true);
                    bitmap = itemView.getDrawingCache();//得所拖动条目图片
                    ishpos = dragPosition;
                    startDrag(bitmap, y);//把得到的bitmap传入startdrag进行拖动

                }
            }

            // Returning false leaves the down event to normal dispatch; the drag is then driven
            // through onTouchEvent while dragImageView is set.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is consumed while an overlay exists and the drag row is valid; otherwise the
        // ListView handles touches as usual.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            int action = ev.getAction();//move过程动作获取
            switch (action) {//对获得的 动作 开始处理。
                case MotionEvent.ACTION_UP:
                    int upY = (int) ev.getY();
                    // Removing the overlay first nulls dragImageView, so events after the data
                    // change fall back to normal list handling.
                    stopDrag();//当停止拖动以后 调用停止拖动方法
                    onDrop(upY);//拖动到落点后 对数据进行相关处理
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();     // the gesture was taken away: no drop, the overlay goes
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) ev.getY();
                    onDrag(moveY);
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void startDrag(Bitmap bm, int y) {
        // Removes any earlier overlay so at most one floating image exists at a time.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity      = Gravity.TOP;
        windowParams.x            = 0;
        // Keeps the row under the finger, e.g. touch y 250 with row top 200 (dragPoint 50) and
        // rawY 400 (dragOffset 150) gives 350, the row's top in screen coordinates.
        windowParams.y            = y - dragPoint + dragOffset;
        windowParams.width        = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height       = WindowManager.LayoutParams.WRAP_CONTENT;

        // Not focusable and not touchable, so touches keep reaching the list underneath; laying
        // out in screen coordinates matches the getRawY-based offset.
        windowParams.flags        = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format       = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The image is added as its own window above the activity, so stopDrag has to remove it
        // explicitly.
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    public void stopDrag() {    // 停止拖动
        // The null check makes a repeat call do nothing, which startDrag relies on.
        if (dragImageView != null) {
            dragImageView.destroyDrawingCache();
            windowManager.removeView(dragImageView);
            // Clearing the field is what switches onTouchEvent back to normal list handling.
            dragImageView = null;
        }
    }

    public void onDrag(int y) {//当你拖动的时候
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;
            // Same formula as startDrag, so the image follows the finger vertically while x stays
            // 0.
            windowParams.y = y - dragPoint + dragOffset;//透明度与X,Y坐标
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        // x 0 means only the vertical position picks the row; over a gap between rows the last
        // valid target is kept.
        int tempPosition = pointToPosition(0, y);//当前的你拖动到的位置
        if (tempPosition != AdapterView.INVALID_POSITION) {//判断位置是否不可用-> 不可用的抛出无效值
            dragPosition = tempPosition;
        }
        int scroll = 0;
        // A positive offset pushes the target row down 8 px and shows earlier rows; a negative one
        // pulls it up and shows later rows, and each further move inside the zone scrolls again.
        if (y < upScrollBounce) {
            scroll = 8;//上箭头
        } else if (y > downScrollBounce) {
            scroll = -8;//下箭头
        }
        if (scroll != 0) {
            setSelectionFromTop(dragPosition,
                    getChildAt(dragPosition - getFirstVisiblePosition()).getTop() + scroll);
        }

    }

    public void onDrop(int y) {//放下对象
        int tempPosition = pointToPosition(0, y);          //得到你放下的位置
        if (tempPosition != AdapterView.INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        // A drop above the first visible child clamps to position 0, and one below the last child
        // clamps to the last adapter position.
        if(y < getChildAt(0).getTop()){
            dragPosition = 0;
        } else if(y > getChildAt(getChildCount()-1).getBottom()){
            dragPosition = getAdapter().getCount() - 1;
        }
        if (dragPosition >= 0 && dragPosition <= getAdapter().getCount()) {

            int novpos = dragPosition;

            // The id comes from the start position, because the row being moved is the one first
            // pressed.
            long id = userAdapter.getItemId(ishpos);//初次点击位置
            // The distance is passed as a positive count, e.g. start 5 and drop 2 call
            // PeremestitStrokuVverh(id, 3), start 2 and drop 5 call PeremestitStrokuVniz(id, 3),
            // and equal positions call PeremestitStrokuVniz with 0.
            if(ishpos > novpos){// ishpos大
                PeremestitStrokuVverh(id,ishpos-novpos);
            } else {// novpos 大
                PeremestitStrokuVniz(id,novpos-ishpos);
            }
        }
    }
    public void PeremestitStrokuVverh(long id, int kol_derg){
        // Passes the id as a string along with the public db field, then calls obnSpisok on the
        // adapter with the helper's nomerved.
        databaseHelper.PeremestitZakazVverh(db,Long.toString(id),kol_derg);
        userAdapter.obnSpisok(databaseHelper.nomerved);

    }

    public void initSpisok(GTAdapter vhAdapter,DatabaseHelper vhdatabaseHelper) {
        // A long press only sets rabotaem and returns true, marking the press as handled.
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
                                           long id) {
                rabotaem = true;//включаем перемещение

                return true;
            }
        });
        // Kept as a GTAdapter because onDrop and the move methods call getItemId and obnSpisok on
        // it.
        userAdapter = vhAdapter;
        setAdapter(vhAdapter);//адаптер вручную
        databaseHelper=vhdatabaseHelper;
    }
    public void PeremestitStrokuVniz(long id, int kol_derg){
        databaseHelper.PeremestitZakazVniz(db,Long.toString(id),kol_derg);
        userAdapter.obnSpisok(databaseHelper.nomerved);

    }


}
