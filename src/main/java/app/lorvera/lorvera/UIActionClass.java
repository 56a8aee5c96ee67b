/*
 * Drives swipe-to-delete styling for RecyclerView rows through ItemTouchHelper. Rows can only be
 * swiped left, dragging is refused, and a swipe counts only past 70% of the row width. While a row
 * is pulled, onChildDraw paints a red strip behind the uncovered part and a delete icon at its
 * right end. The color, clearing paint, icon and icon size are set up once in the constructor and
 * reused for every frame.
 */
package app.lorvera.lorvera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class UIActionClass extends ItemTouchHelper.Callback {

    private ColorDrawable mBackground;
    private int backgroundColor;
    private Paint mClearPaint;
    private Drawable deleteDrawable;
    private int intrinsicHeight;
    private int intrinsicWidth;
    Context mContext;

    public UIActionClass(Context context){
        mContext = context;
        mBackground = new ColorDrawable();
        // Parsed once here, so each draw only hands an int to the ColorDrawable.
        backgroundColor = Color.parseColor("#b80f0a");
        this.mClearPaint = new Paint();
        // CLEAR mode erases pixels to transparent instead of painting over them.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteDrawable = ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_delete);
        // The icon size is cached, and onChildDraw uses it to place the icon at its natural size.
        intrinsicWidth = this.deleteDrawable.getIntrinsicWidth();
        intrinsicHeight = this.deleteDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // There are no drag directions and only LEFT for swipes, so the row moves leftward and dX
        // is negative while swiping.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }



    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return 0.7f;
    }



    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        // A zero offset with no finger down means the row is back at rest, so the strip is erased
        // instead of painted.
        boolean isCancelled = dX == 0 && !isCurrentlyActive;

        if (isCancelled) {
            clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, false);
            return;
        }

        mBackground.setColor(backgroundColor);
        // With a left swipe dX is negative, so right + dX is where the moved row now ends. For
        // example, right 1080 and dX -300 give a red strip from 780 to 1080.
        mBackground.setBounds(itemView.getRight() + ((int)dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mBackground.draw(c);

        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        // The same gap is used above the icon and from the right edge. A 100 px row with a 48 px
        // icon gives 26, so the icon spans top+26 to top+74 and right-74 to right-26.
        int deleteIconMargin = (itemHeight - intrinsicHeight) / 2;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);

        deleteDrawable.draw(c);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);


    }
    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }
}
