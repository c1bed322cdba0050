/*
 * Draws a crop overlay: a square whose side is nine tenths of the screen width stays clear in the
 * middle of the view, while everything around it is covered in translucent black. The square is
 * then outlined in white. The screen size is re-read from the window manager on every draw and
 * stored in the fields.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ClipView extends View {

	private Context context;
	private int screenWidth;
	private int screenHight;  
	public ClipView(Context context) {
		super(context);
		this.context=context;
	}  
	public ClipView(Context context, AttributeSet attrs){  
		super(context, attrs); 
		this.context=context;
	}  
	public ClipView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle); 
		this.context=context;
	}  
	// dims everything outside a centered square crop area and outlines that square
	@Override
	protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);  
		int width = getWidth();  
		int height = getHeight();
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Above API 13 the display metrics are used; older versions fall back to the display's own
		// width and height.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHight=metrics.heightPixels;
		} else {
			screenWidth=wm.getDefaultDisplay().getWidth();
			screenHight=wm.getDefaultDisplay().getHeight();
		}
		Paint paint = new Paint();  
		// Alpha 170 out of 255 makes the surrounding area about two-thirds opaque.
		paint.setColor(Color.argb(170, 0, 0, 0));
		
		// The square is sized from the screen, not the view. With a 1080-pixel-wide screen and a
		// 1080x1920 view, cropwidth is 972, the top band ends at y=474, the side bands span x 0 to
		// 54 and 1026 to 1080, and the bottom band starts at y=1446.
		int cropwidth=screenWidth*9/10;
		canvas.drawRect(0, 0, width, (height-cropwidth)/2, paint);  
		canvas.drawRect(0, (height-cropwidth)/2, (width-cropwidth)/2, (height+cropwidth)/2, paint);  
		canvas.drawRect((width+cropwidth)/2, (height-cropwidth)/2, width, (height+cropwidth)/2, paint);  
		canvas.drawRect(0, (height+cropwidth)/2, width, height, paint);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// The outline sits one pixel outside the clear square on every side, so it frames the
		// square instead of drawing over its edge.
		canvas.drawRect((width-cropwidth)/2-1, (height-cropwidth)/2-1, (width+cropwidth)/2+1, (height+cropwidth)/2+1, paint);
		
		
	}
}
