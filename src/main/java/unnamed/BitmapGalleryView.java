/*
 * A paged grid for picking one bitmap of the kind chosen by activity.type (background, heart,
 * style or photo). The constructor writes the screen size into the activity, loads the first frame
 * and derives the frame size and spacing for that kind, then builds the touch rects for one page.
 * onDraw lays out frames 0 to itemCount row by row and starts a new page whenever a row would pass
 * the screen height; it shifts the canvas by drawOffset for the current page and by scrollOffset
 * for a drag or its settling. onTouchEvent turns drags into page changes and turns a tap into an
 * activity result that holds the type and the frame index.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import cn.com.lw.BitmapActivity;

import java.util.ArrayList;
import java.util.List;

public class BitmapGalleryView extends View {

    /** 待展示的图片 */
    Bitmap[] frames;
	private List<Rect> frameRects = new ArrayList<Rect>();
	/** 多页管理 */
	private float drawOffset, scrollOffset, spacing, touchStartX;
    /** 每帧的宽与高 */
	private int frameWidth, frameHeight;
    /** 总页数 */
	private int pageIndex, pageCount, highlightIndex = 999, framesPerPage,
		    pressedIndex, selectedIndex, scrollDirection;
	/** onDraw 绘制到此下标为止的帧 */
	int itemCount;
	private Paint dotPaint, selectedDotPaint, highlightPaint;

	final BitmapActivity activity;
	final Resources resources = getResources();
	boolean loading = false;
	Handler handler = new InvalidateHandler(this);
	private boolean framesPerPagePending;
	
	public BitmapGalleryView(BitmapActivity activity, Context context)
	{		
		super(context);
        this.activity = activity;

        // Width and height go into the activity before any loader runs, because the loaders and
        // computeRects divide by and compare against them. The height leaves scale(40) free at the
        // bottom for the page dots.
        activity.display = activity.getWindowManager().getDefaultDisplay();
        activity.width = activity.display.getWidth();
        activity.height = (int) (activity.display.getHeight()
                - activity.scale(40));
		// This lets onDraw record framesPerPage only once, on the first draw that spills onto a
		// second page.
		this.framesPerPagePending = true;
		
		highlightPaint = new Paint(Paint.DITHER_FLAG);
		highlightPaint.setAlpha(150);
        
        // 加载资源
    	switch(activity.type)
    	{
    	case 0: loadBackground(); break;
    	case 1: loadHeart(); break;
    	case 2: loadStyle(); break;
    	case 3: loadPhoto(); break;
        default:
    	}
        initPaints();
        // Must follow the loader, which sets frameWidth, frameHeight and spacing.
        computeRects();
	}
	
	/**
	 * Maps a rect on the current page to a frame index, framesPerPage to a page.
	 * With 6 per page, page 1 and rect 2, the index is 8.
	 */
	private int indexAt(int index)
	{
		return this.framesPerPage * pageIndex + index;
	}

    /**
     * 加载背景
     */
	private void loadBackground()
	{
        this.frames = new Bitmap[9];

        int rid = activity.helper.getResourceId("drawable", "bg_00");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, so the sample size is chosen before
        // any pixels are decoded.
        options.inJustDecodeBounds = true;
        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);

        options.inJustDecodeBounds = false;
        int w = 100;
        if (activity.type == 0) {
            w = 200;
	    }

        // The larger of the height and width ratios to w becomes inSampleSize, with a minimum of
        // 1. Here type is 0, so w is 200: a 400x600 image gives ratios 3 and 2, so inSampleSize is
        // 3.
        int be = options.outHeight / w;
        int bw = options.outWidth / w;

        if (be > bw) bw = be;
        if (bw <= 0)  bw = 1;
        options.inSampleSize = bw;

        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);
        new BitmapPreloadThread(this, rid, options).start();

        // The frame size comes from this first decoded frame, and every frame is laid out at that
        // size.
        frameWidth = this.frames[0].getWidth();
        frameHeight = this.frames[0].getHeight();
        int columns = this.activity.width / frameWidth;
        // A 480-px width with 120-px frames gives 4 columns and spacing (480 - 360) / 4 = 30.
        spacing = (this.activity.width - frameWidth * 3) / columns;
	}

    /**
     * 加载爱心
     */
    private void loadHeart()
    {
        this.frames = new Bitmap[9];

        int rid = activity.helper.getResourceId("drawable", "res_heart_00");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);

        options.inJustDecodeBounds = false;
        int w = 100;
        if (activity.type == 0){
            w = 200;
        }

        int be = options.outHeight / w;
        int bw = options.outWidth / w;

        if (be > bw) bw = be;
        if (bw <= 0)  bw = 1;
        options.inSampleSize = bw;

        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);
        new BitmapPreloadThread(this, rid, options).start();

        frameWidth = this.frames[0].getWidth();
        frameHeight = this.frames[0].getHeight();
        int columns = this.activity.width / frameWidth;
        // The width left after columns - 1 frames is spread over columns gaps: 480 px with 100-px
        // frames gives 4 columns and spacing (480 - 300) / 4 = 45.
        spacing = (this.activity.width - frameWidth * (columns - 1)) / columns;
    }


    /*加载风格*/
    private void loadStyle() {
        this.frames = new Bitmap[9];
        int rid = activity.helper.getResourceId("drawable", "res_style_01");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);

        options.inJustDecodeBounds = false;
        int w = 100;
        if (activity.type == 0){
            w = 200;
        }

        int be = options.outHeight / w;
        int bw = options.outWidth / w;

        if (be > bw) bw = be;
        if (bw <= 0)  bw = 1;
        options.inSampleSize = bw;

        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);
        // The last slot holds the heart image, decoded with the style's sample size; onDraw draws
        // it under each frame when type is 2.
        this.frames[this.frames.length - 1] =
                BitmapFactory.decodeResource(resources, activity.helper.getResourceId("drawable", "res_heart_00"), options);
        new TailSkipPreloadThread(this, rid, options).start();

        frameWidth = this.frames[0].getWidth();
        frameHeight = this.frames[0].getHeight();
        int columns = this.activity.width / frameWidth;
        spacing = (this.activity.width - frameWidth * (columns - 1)) / columns;
    }

    private void loadPhoto() {
        this.frames = new Bitmap[9];
        int rid = activity.helper.getResourceId("drawable", "res_photo_00");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);

        options.inJustDecodeBounds = false;
        int w = 100;
        int be = options.outHeight / w;
        int bw = options.outWidth / w;

        if (be > bw) bw = be;
        if (bw <= 0)  bw = 1;
        options.inSampleSize = bw;

        this.frames[0] = BitmapFactory.decodeResource(resources, rid, options);
        new BitmapPreloadThread(this, rid, options).start();

        frameWidth = this.frames[0].getWidth();
        frameHeight = this.frames[0].getHeight();
        int columns = this.activity.width / frameWidth;
        spacing = (this.activity.width - frameWidth * (columns - 1)) / columns;

    }

    /**
     * 初始化画笔
     */
	private void initPaints()
	{
		dotPaint = new Paint();
        dotPaint.setColor(0xFF88CEFF);
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(6);
        
        selectedDotPaint = new Paint();
        selectedDotPaint.set(dotPaint);
        selectedDotPaint.setColor(0xFFFFDA9F);
        // Copies dotPaint and changes only the color and stroke width, so the dot for the current
        // page is larger and a different color.
        selectedDotPaint.setStrokeWidth(8);
	}
	
    /**
     * 计算frame的坐标
     */
	private void computeRects() 
	{
		// Lays out rects the way onDraw lays out the first page: left to right with spacing gaps,
		// wrapping to a new row when the right edge passes the screen width, and stopping at the
		// first row whose bottom passes activity.height. Hit tests use these page-relative rects,
		// and indexAt adds the page offset.
		float lastX = spacing, lastY = spacing;
		
		for (int i = 0; i < frames.length; i++) 
		{
			float left, top;
			
			if (i > 0) 
			{
				left = lastX + frameWidth + spacing;
				pageCount = i + 1;
				
				// Because pageCount is at least 2 here, pageCount / pageCount is 1, so the bound
				// is one screen width and a wrapped row restarts at x = spacing; onDraw later
				// replaces the pageCount set here.
				if (left + frameWidth > this.activity.width * (pageCount / pageCount)) 
				{
					left = spacing + this.activity.width * (pageCount / pageCount - 1);
					top = lastY + frameHeight + spacing;
					
					if (top + frameHeight > this.activity.height)
						break;

					lastY = top;
				} 
				else top = lastY;
				
				lastX = left;
			} 
			else 
			{
				left = lastX; top = lastY;
			}
			
			this.frameRects.add(new Rect((int)left, (int)top, 
					              (int)left + frameWidth, (int)top + frameHeight));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		float left, top;
		left = spacing; top = spacing;
		int lastPage = 1; // the first page
		canvas.save();
		canvas.translate(scrollOffset, 0);
		
		for (int index = 0; index <= itemCount; index++) 
		{
			if (index > 0) 
			{
				left = left + frameWidth + spacing;
				
				// The bound grows by one screen width per page, so the pages sit side by side;
				// drawOffset later shifts the page being shown into view.
				if (left + frameWidth > this.activity.width * lastPage) 
				{
					top = top + frameHeight + spacing;
					
					if (top + frameHeight > this.activity.height) 
					{
						if (framesPerPagePending)
						{
							// The first index that spills onto page 2 is the number of frames per
							// page. Until this runs, framesPerPage is 0.
							framesPerPage = index;
							this.framesPerPagePending = false;
						}
						
						lastPage++;
						top = spacing;
					}
					
					left = spacing + this.activity.width * (lastPage - 1);
				}
			}
			
			if (highlightIndex == index)
			{
				// For styles, the heart from the last slot is drawn first and the style frame over
				// it, at the same position.
				if (this.activity.type == 2)
					canvas.drawBitmap(frames[frames.length - 1], left + drawOffset, top, highlightPaint);
				canvas.drawBitmap(frames[index], left + drawOffset, top, highlightPaint);
			} 
			else 
			{
				if (this.activity.type == 2)
					canvas.drawBitmap(frames[frames.length - 1], left + drawOffset, top, null);
				canvas.drawBitmap(frames[index], left + drawOffset, top, null);
			}
		}
		
		// pageCount becomes the zero-based index of the last page, which caps pageIndex on a
		// forward swipe.
		pageCount = lastPage - 1;
		
		if (scrollDirection == 1)
		{
			// Each draw moves the offset scale(20) closer to 0 and redraws; at 0 it clamps and
			// ends the animation.
			scrollOffset = scrollOffset - this.activity.scale(20);
			if (scrollOffset < 0) 
			{
				scrollOffset = 0;
				scrollDirection = 0;
			}
			
			invalidate();
		} 
		else if (scrollDirection == 2)
		{
			scrollOffset = scrollOffset + this.activity.scale(20);
			if (scrollOffset > 0) 
			{
				scrollOffset = 0;
				scrollDirection = 0;
			}
			
			invalidate();
		}
		
		canvas.restore();
		
		// The pageCount + 1 dots are spaced scale(40) apart around the middle; if scale(20) is
		// half of scale(40), two pages put the dots half a step either side of width / 2.
		float dotLeft = this.activity.width / 2 - (pageCount + 1) / 2.0f * this.activity.scale(40) +
                this.activity.scale(20);
		for (int i = 0; i < pageCount + 1; i++)
		{
			if (pageIndex == i)
				canvas.drawPoint(dotLeft + i * this.activity.scale(40), this.activity.height -
                        this.activity.scale(40), selectedDotPaint);
			else canvas.drawPoint(dotLeft + i * this.activity.scale(40), this.activity.height -
                    this.activity.scale(40), dotPaint);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX(); 
		float y = event.getY();
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touchStartX = x;
				
				for (int i = 0; i < frameRects.size(); i++)
				{
					if (frameRects.get(i).contains((int)x, (int)y))
					{
						pressedIndex = i;
						highlightIndex = indexAt(i);
						invalidate();
						break;
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				// Sliding off the pressed rect drops the highlight; pressedIndex keeps its
				// previous value when the press hit no rect.
				if (!frameRects.get(pressedIndex).contains((int)x, (int)y)) 
				{
					highlightIndex = 999;
				}
				
				float dx = x - touchStartX;
				
				// The grid only follows the finger once the drag passes a quarter frame width, 25
				// px for 100-px frames, so small jitter during a tap does not move it.
				if (Math.abs(dx) > frameWidth / 4) 
				{
					scrollOffset = dx;
				}
				
				invalidate();
				
				break;
			case MotionEvent.ACTION_UP:
				
				highlightIndex = 999;
				
				// Dragging past half the screen width flips the page, and the offset is shifted by
				// a full width so the frames settle from where the finger left them. On a 480-px
				// screen, a drag of -300 moves to the next page with scrollOffset 180, which
				// onDraw brings down to 0.
				if (-scrollOffset >= this.activity.width / 2 && 
						pageIndex < pageCount) 
				{
					pageIndex++;
					scrollOffset = this.activity.width + scrollOffset;
				} 
				else if (scrollOffset >= this.activity.width / 2 && pageIndex > 0)
				{
					pageIndex--;
					scrollOffset = scrollOffset - this.activity.width;
				}
				
				drawOffset = -pageIndex * this.activity.width;
				
				for (int i = 0; i < frameRects.size(); i++)
				{
					if (frameRects.get(i).contains((int)x, (int)y))
					{
						if (pressedIndex == i) 
						{
							selectedIndex = indexAt(i);
							
							// A selection needs press and release in the same rect and the index
							// of a drawn frame.
							if (selectedIndex <= itemCount) 
							{
								Intent intent = new Intent();
								Bundle b = new Bundle();
								b.putInt("type", this.activity.type);
								b.putInt("bitmapNum", selectedIndex);
								intent.putExtras(b);
								this.activity.setResult(Activity.RESULT_OK, intent);
								this.activity.finish();
							}
						}
						break;
					}
				}
				
				// A nonzero offset, from a drag that did not flip or from the shift above, starts
				// the settling animation in onDraw.
				if (scrollOffset > 0) 
				{
					scrollDirection = 1;
				} 
				else if (scrollOffset < 0)
				{
					scrollDirection = 2;
				}
				
				invalidate();
				
				break;
	        default:
		}
		return true;
	}

}
