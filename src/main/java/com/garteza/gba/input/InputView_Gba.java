/*
 * Input view for GBA that draws the virtual keypad over the bitmap drawn by the superclass and
 * sizes itself to the keypad's main rectangle. setEmulatorActivity must come first: it creates the
 * VirtualKeypadGba and registers the view as its own touch listener, and until then vkeypad is
 * null. onSizeChanged fits that rectangle into the view and passes the offsets ax and ay and the
 * scales dx and dy to the keypad. Touches and key queries are delegated to the keypad.
 */
package com.garteza.gba.input;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garteza.InputView;
import com.garteza.gba.GameBoidProxy;
import com.telrazo.gamebox.R;
import com.telrazo.gamebox.arc.helpers.MainHelper;

public class InputView_Gba extends InputView implements View.OnTouchListener
{
	private VirtualKeypadGba vkeypad;
	private GameBoidProxy gbaActivity = null;
	
	public InputView_Gba(Context context)
	{
		super(context);
	}

	public InputView_Gba(Context context, AttributeSet attributeSet, int style)
	{
		super(context, attributeSet, style);
	}

	public InputView_Gba(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	
	public int getKeyStates()
	{
		// This throws if setEmulatorActivity has not been called yet.
		return vkeypad.getKeyStates();
	}

    protected void onDraw(Canvas canvas)
    {
    	long startticks = System.currentTimeMillis();
		if(bmp!=null){
    		super.onDraw(canvas);
		}
		if(gbaActivity != null){
			// The frame background is reset on every draw, using an image in landscape and a plain
			// color in portrait.
			if(gbaActivity.isLandscape()){
				gbaActivity.getFrame().setBackgroundResource(R.drawable.emu_landscape_mode);
			}else{
				gbaActivity.getFrame().setBackgroundColor(gbaActivity.getResources().getColor(R.color.emu_back_color));
			}
			vkeypad.draw(canvas);
			// The elapsed draw time is logged in milliseconds.
			startticks = System.currentTimeMillis() - startticks;
			Log.i("onDraw",""+startticks);
		}
    	return;
    }
    
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		if(gbaActivity == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
		{

			int widthSize;
	        int heightSize;
			// In landscape the view fills the display, while in portrait it takes the display
			// width and derives the height from the keypad rectangle's aspect ratio.
			if(MainHelper.getscrOrientation(gbaActivity) == Configuration.ORIENTATION_LANDSCAPE){
				widthSize =  gbaActivity.getWindowManager().getDefaultDisplay().getWidth();
				heightSize = gbaActivity.getWindowManager().getDefaultDisplay().getHeight();
			}else{
				widthSize = 1;
				heightSize = 1;
				if( (gbaActivity != null) && vkeypad.getMainRect() != null ){
					widthSize = vkeypad.getMainRect().width();
					heightSize = vkeypad.getMainRect().height();
				}
		        // Zero guards keep the aspect division finite.
		        if (widthSize == 0) widthSize = 1;
		        if (heightSize == 0) heightSize = 1;
		        float desiredAspect = (float) widthSize / (float) heightSize;
		        widthSize = gbaActivity.getWindowManager().getDefaultDisplay().getWidth();
		        // For example, a 240x160 rectangle gives aspect 1.5, so a 1080-pixel-wide display
		        // yields height 720.
		        heightSize = (int) (widthSize / desiredAspect);
			}
			setMeasuredDimension(widthSize, heightSize);
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        int bw = 1;
        int bh = 1;
        // With no activity or rectangle, the aspect falls back to 1.
        if( (gbaActivity != null) && vkeypad.getMainRect() != null )
        {
			bw = vkeypad.getMainRect().width();
			bh = vkeypad.getMainRect().height();
		}
        if (bw == 0) bw = 1;
        if (bh == 0) bh = 1;
        float desiredAspect = (float) bw / (float) bh;
        
        // The view is fitted by width if the result fits the height, and otherwise by height, with
        // the spare space split evenly; for example, w=1080, h=1920 and a 240x160 rectangle give
        // tmp=720, ay=600 and dx=dy=4.5.
        int tmp = (int) (w / desiredAspect);
        if (tmp <= h) {
        	ax = 0;
        	ay = (h - tmp) / 2;
            h = tmp;
        } else {
        	tmp = (int) (h * desiredAspect);
        	ay = 0;
        	ax = (w - tmp) / 2;
            w = tmp;
        }
        
        dx = (float)w / bw;
        dy = (float)h / bh;
        
        if(gbaActivity != null&& vkeypad != null){
        	// The keypad receives the offsets and scales first and then the fitted size.
        	vkeypad.fixControllerCoords( ax, ay, dx, dy);
        	vkeypad.resize(w,h);
        }
        return;
    }

	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		return vkeypad.onTouch(motionEvent,false);
	}

	public void reset()
	{
		vkeypad.reset();
	}

	public void setEmulatorActivity(GameBoidProxy activity,GameKeyListener gameKeyListener)
	{
		gbaActivity = activity;
		setActivity(activity);
		// Every call builds a new keypad, replacing any earlier one and its listener.
		vkeypad = new VirtualKeypadGba(this, activity);
		vkeypad.setGameKeyListener(gameKeyListener);
		setOnTouchListener(this);
	}
}
