/*
 * An ImageView used as a selectable tile. After the normal image draw, it paints a state icon in
 * the bottom-left corner and a black bar to the icon's right with the tile's name in white. The
 * EMPTY state hides the view instead of drawing. The uid and index fields are only stored and
 * returned, for callers to tell tiles apart.
 */
package com.sylavik.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sylavik.sdk.R;

public class CustomImageView extends ImageView {
    
    private String name;
    private State state;
    private int iconWidth;
    private int iconY;
    private String uid;
    private int index;
    
    public enum State{
        SELECTED,NORMAL,EMPTY
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only state decides what is drawn. Changing state through setState does not trigger a
        // redraw by itself.
        switch(state){
        case SELECTED:
            //draw selected icon
            this.setVisibility(View.VISIBLE);
            selectedIcon(canvas);
            textPaint(canvas);
            break;
        case NORMAL:
            //draw normal icon
            this.setVisibility(View.VISIBLE);
            norIcon(canvas);
            textPaint(canvas);
            break;
        case EMPTY:
            //hide when empty
            this.setVisibility(View.INVISIBLE);
            break;
        default:
            break;
        }
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CustomImageView(Context context) {
        super(context);
        init();
    }
    
    private void init(){
        setClickable(true);
        setFocusable(true);
        iconWidth = 24;
        // At construction the view usually has no size yet, so this starting value is replaced by
        // the icon methods on every SELECTED or NORMAL draw.
        iconY = getHeight()-iconWidth;
        state = State.NORMAL;
        name = "name";
    }
    
    private void textPaint(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The bar starts at the icon's right edge and top, and uses the icon width as its height
        // too. For a 100-pixel-high view and a 24-pixel icon, the bar spans y 76 to 100, starting
        // at x 24, and the text baseline sits at (29, 95).
        canvas.drawRect(iconWidth, iconY, getWidth(), getHeight(), paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        canvas.drawText(name, iconWidth+5, getHeight()-5, paint);
    }
    private void norIcon(Canvas canvas){
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ujoy_select_normal);
        // The bitmap is decoded on each draw and recycled after use. iconWidth and iconY are
        // refreshed here before textPaint reads them, which is why the icon is drawn first.
        iconWidth = icon.getWidth();
        iconY = getHeight()-iconWidth;
        canvas.drawBitmap(icon, 0, iconY, null);
        icon.recycle(); 
    }
    
    private void selectedIcon(Canvas canvas){
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ujoy_select_press);
        iconWidth = icon.getWidth();
        iconY = getHeight()-iconWidth;
        canvas.drawBitmap(icon, 0, iconY, null);
        icon.recycle();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
