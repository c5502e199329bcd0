/*
 * Draws a 3×3 pattern-lock grid in one of two modes. initialize, run from the constructor, loads
 * the dot, ring and button bitmaps and appends each to the host activity's bitmaps list. It also
 * computes the dot layout and the hit rectangles in cells from the screen size and status bar
 * height. The public fields selected, touching, fingerX/fingerY and error drive onDraw. In mode 0,
 * onDraw renders the lock screen with keyguardView's background, time, date and battery text. In
 * mode 1 it renders a hint, a button and a divider. Both modes then draw the connecting lines,
 * dots and direction rings.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;

import cn.com.lw.LockScreenActivity;
import cn.com.lw.MazeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图案锁键盘
 */
public class PatternView extends View{
	
	//上下文
	Context context;
	//类型：0=锁屏界面,1=迷宫界面
	int mode;
	//密码键盘映射
	public List<Rect> cells = new ArrayList<Rect>();
	//选中序列
	public List<Integer> selected = new ArrayList<Integer>();
	//是否触摸
	public boolean touching;
	//是否错误
	public boolean error;
	//已保存的密码
	public String savedPassword;
	public String firstPattern;
	/**
	 * Read from preferences in initialize with default "0"; a value ending in "1" makes the hint
	 * ask for the old pattern.
	 */
	public String passwordType;
	public int failedAttempts;
	public int pendingIndex;
	//手指坐标
	public float fingerX;
	public float fingerY;
	//点间距与键盘区域的纵向位移
	float gapX;
	float offsetY;	
	//点直径
	int dotSize;
	//线画笔
	Paint linePaint;
	//默认点按钮位图
	Bitmap dotDefault;
	//触摸时点按钮位图
	Bitmap dotTouched;
	//红点位图
	Bitmap dotRed;
	//绿点位图
	Bitmap dotGreen;
	//闲置点位图
	Bitmap dotIdle;
	//红圈位图
	Bitmap redRing;
	//绿圈位图
	Bitmap greenRing;
	//主按钮图片对象
	public Bitmap primaryButton;
	//副按钮图片对象
	public Bitmap secondaryButton;
	//可用按钮背景
	public Bitmap availableButton;	
	//不可用按钮背景
	public Bitmap unavailableButton;
	//“下一步”按钮背景
	Bitmap nextButton;
	//“完成”按钮背景
	public Bitmap finalButton;
	//按钮响应区域
	public Rect buttonRect;
	//动点图像对象
	Bitmap activeDot;
	//状态圈图像对象
	Bitmap ringBitmap;
	//动点颜色对象
	Bitmap pointBitmap;
	
	//标题画笔
	Paint titlePaint;
	//分割线画笔
	Paint dividerPaint;
	//提示语
	public String hintText;
	//分割线位置
	public float bottomY;
	//屏幕尺寸
	int screenWidth;
	int screenHeight;	
	//状态栏高度
	public int statusBarHeight;
	//帮助类
	public AppHelper appHelper;
	//锁屏界面视图对象
	LockScreenView keyguardView;
	Display display;
	//图片列表
	List<Bitmap> bitmaps;
	
	public PatternView(Context context,int _mode) {
		super(context);
		this.context = context;
		mode = _mode;
		initialize();
	}
	
	//计算两点连线的角度
	private float angleBetween(float[] p1,float[] p2)
	{
		// atan only covers −90° to 90°, so 180° is added when the second point lies to the left.
		// From (0,0) to (−1,0), atan gives 0 and the result is 180, so results range from −90 to
		// 270.
		double radians = Math.atan((p2[1]-p1[1])/(p2[0]-p1[0]));
		double degrees = radians*360/(2*Math.PI);
		if(p2[0]-p1[0]<0)
		{
			degrees+=180;
		}
		return (float) degrees;
	}
	/**
	 * 绘制锁屏界面
	 * @param canvas
	 */
	private void drawLockScreen(Canvas canvas)
	{
		//绘制背景图片
		canvas.save();
		// Only the background is drawn under keyguardView's scale; restore undoes the scale, so
		// the text and grid below use unscaled screen pixels.
		canvas.scale(keyguardView.scaleX, keyguardView.scaleY);
		canvas.drawBitmap(keyguardView.backgroundBitmap, keyguardView.backgroundOffsetX, 0, null);
		canvas.restore();
		float baseY = keyguardView.scaleHeight(120);
		//画时间文本
		canvas.drawText(keyguardView.timeFormat.format(new Date()),screenWidth/2, baseY, keyguardView.timePaint);
		//画日期文本
		canvas.drawText(keyguardView.dateFormat.format(new Date()), screenWidth/2, baseY+keyguardView.scaleHeight(24), keyguardView.textPaint);
		//画电池文本
		canvas.drawText(keyguardView.batteryText, screenWidth/2, baseY+keyguardView.scaleHeight(42),keyguardView.textPaint);
		//画线(从第二个点才开始画线)
		for(int i=1;i<selected.size();i++)
		{
			canvas.drawLine(cells.get(selected.get(i-1)).exactCenterX(), 
					cells.get(selected.get(i-1)).exactCenterY(),
					cells.get(selected.get(i)).exactCenterX(), 
					cells.get(selected.get(i)).exactCenterY(),linePaint);		
		}
		//画随手指移动的线(最后一个点sets.size()-1 ~ 手指处)
		if(touching)
		{
			int selectedSize = selected.size();
			if(selectedSize>0)
			{
				canvas.drawLine(cells.get(selected.get(selectedSize-1)).exactCenterX(), 
						cells.get(selected.get(selectedSize-1)).exactCenterY(), 
						fingerX,fingerY,linePaint);
			}
		}
		//画点 画点分为两种：画底层闲置点 画选中状态点
		for(int i=0;i<=8;i++){
			// The x position comes from i/3 and the y position from i%3, so indices 0, 1, 2 run
			// down the left column rather than across the top row. initialize builds cells the
			// same way, so drawing and hit rectangles agree.
			int row = i/3; //行 0~2
			int col = i%3; //列 0~2
			//计算每个点按钮的左上角(x,y)
			float cellX = gapX + row*(dotSize + gapX);
			float cellY = offsetY + col*(dotSize + gapX);	
			//当前列表是否含有该点
			boolean dotExisted = false;
			// Only membership matters here; a repeated index in selected still just marks the dot
			// as chosen.
			for(int j=0;j<selected.size();j++){
				if(i==selected.get(j)){dotExisted = true;}
			}
			//选中的点背景色：红色/绿色 闲置点背景色：白点
			if(dotExisted){ 
				if(error) {
					pointBitmap = dotRed;
					activeDot = dotDefault;
				} else {
					pointBitmap = dotGreen;
					if(touching){
						activeDot = dotTouched;
					}else{
						activeDot = dotDefault;
					}
				}
			}
			else{
				pointBitmap = dotIdle;
				activeDot = dotDefault;				
			}
			canvas.drawBitmap(pointBitmap, cellX, cellY, null);
			canvas.drawBitmap(activeDot,cellX,cellY,null);
		}
		//画点的选中状态圈
		if(error){
			ringBitmap = redRing;	
		} else {
			ringBitmap = greenRing;
		}
		
		for(int i=1;i<selected.size();i++)
		{
			Rect rP = cells.get(selected.get(i-1));
			Rect rC = cells.get(selected.get(i));
			float [] p1 = {rP.exactCenterX(),rP.exactCenterY()};
			float [] p2 = {rC.exactCenterX(),rC.exactCenterY()};
			//保存背景层
			canvas.save();
			//旋转图片
			canvas.rotate(angleBetween(p1,p2)+90,rP.exactCenterX(),rP.exactCenterY());
			canvas.drawBitmap(ringBitmap, rP.left - dotSize / 4,
					  rP.top - dotSize / 4,null);		
			//恢复背景层
			canvas.restore();
		}
	}
	
	private void drawMazeScreen(Canvas canvas)
	{
		canvas.drawText(hintText, screenWidth/2, bottomY/3, titlePaint);
		//主按钮(动作按钮)
		float left = screenWidth/2 -  primaryButton.getWidth()/2;
		float top = bottomY * 3/4 - primaryButton.getHeight()/2;
		canvas.drawBitmap(primaryButton, left, top, null);
		//副按钮
		canvas.drawBitmap(secondaryButton, left, top, null);
		//画分割线
		canvas.drawLine(0, bottomY, screenWidth, bottomY, dividerPaint);
		//画线(从第二个点才开始画线)
		for(int i=1;i<selected.size();i++)
		{
			canvas.drawLine(cells.get(selected.get(i-1)).exactCenterX(), 
					cells.get(selected.get(i-1)).exactCenterY(),
					cells.get(selected.get(i)).exactCenterX(), 
					cells.get(selected.get(i)).exactCenterY(),linePaint);		
		}
		//画随手指移动的线(最后一个点sets.size()-1 ~ 手指处)
		if(touching)
		{
			int selectedSize = selected.size();
			if(selectedSize>0)
			{
				canvas.drawLine(cells.get(selected.get(selectedSize-1)).exactCenterX(), 
						cells.get(selected.get(selectedSize-1)).exactCenterY(), 
						fingerX,fingerY,linePaint);
			}
		}

		//画点 画点分为两种：画底层闲置点 画选中状态点
		for(int i=0;i<=8;i++){
			int row = i/3; //行 0~2
			int col = i%3; //列 0~2
			//计算每个点按钮的左上角(x,y)
			float cellX = gapX + row*(dotSize + gapX);
			float cellY = offsetY + col*(dotSize + gapX);	
			//当前列表是否含有该点
			boolean dotExisted = false;
			for(int j=0;j<selected.size();j++){
				if(i==selected.get(j)){dotExisted = true;}
			}
			//选中的点背景色：红色/绿色 闲置点背景色：白点
			if(dotExisted){ 
				if(error) {
					pointBitmap = dotRed;
					activeDot = dotDefault;
				} else {
					pointBitmap = dotGreen;
					if(touching){
						activeDot = dotTouched;
					}else{
						activeDot = dotDefault;
					}
				}
			}
			else{
				pointBitmap = dotIdle;
				activeDot = dotDefault;				
			}
			canvas.drawBitmap(pointBitmap, cellX, cellY, null);
			canvas.drawBitmap(activeDot,cellX,cellY,null);
		}
		//画点的选中状态圈
		if(error){
			ringBitmap = redRing;	
		} else {
			ringBitmap = greenRing;
		}
		
		for(int i=1;i<selected.size();i++)
		{
			Rect rP = cells.get(selected.get(i-1));
			Rect rC = cells.get(selected.get(i));
			float [] p1 = {rP.exactCenterX(),rP.exactCenterY()};
			float [] p2 = {rC.exactCenterX(),rC.exactCenterY()};
			//保存背景层
			canvas.save();
			//旋转图片
			canvas.rotate(angleBetween(p1,p2)+90,rP.exactCenterX(),rP.exactCenterY());
			canvas.drawBitmap(ringBitmap, rP.left - dotSize / 4,
					  rP.top - dotSize / 4,null);		
			//恢复背景层
			canvas.restore();
		}		
	}
	
	/**
	 * Scales relative to a 480 px wide screen. On 720 px, scaleWidth(30) = 45.
	 */
	float scaleWidth(float x) {
		return (float) (screenWidth * x / 480.0);
	}	

	public void initialize() {

		// 初始化帮助类对象
		appHelper = new AppHelper(context);
		// 获取已保存的密码
		savedPassword = appHelper.preferences.getString(
				context.getString(appHelper.getResourceId("string","password")), "");
		// 初始化显示对象
		display = ((Activity) context).getWindowManager().getDefaultDisplay();
		// 获取屏幕尺寸
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 初始化图片列表
		if (mode == 0) {
			bitmaps = ((LockScreenActivity) context).bitmaps;
		} else if (mode == 1) {
			bitmaps = ((MazeActivity) context).bitmaps;
		}
		// 获取状态栏高度
		try {
			// The internal status_bar_height dimen is read by reflection. If any step fails,
			// statusBarHeight stays 0 and offsetY leaves no room for a status bar.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int statusbarid = Integer.parseInt(c.getField("status_bar_height")
					.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(statusbarid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 加载点按钮图片
		dotDefault = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_default"));
		bitmaps.add(dotDefault);
		dotTouched = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_touched"));
		bitmaps.add(dotTouched);
		dotRed = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_point_red"));
		bitmaps.add(dotRed);
		dotGreen = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_point_green"));
		bitmaps.add(dotGreen);
		dotIdle = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_point_default"));
		bitmaps.add(dotIdle);
		redRing = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_red"));
		bitmaps.add(redRing);
		greenRing = BitmapFactory.decodeResource(getResources(),
				appHelper.getResourceId("drawable", "lock_green"));
		bitmaps.add(greenRing);
		// 获取点直径
		dotSize = dotDefault.getWidth();
		// 计算x轴间距
		gapX = (screenWidth - 3 * dotSize) / 4f;
		offsetY = screenHeight - (3 * (dotSize + gapX)) - statusBarHeight;
		activeDot = dotDefault;
		pointBitmap = dotIdle;
		ringBitmap = greenRing;
		// 计算点的坐标(x,y)
		for (int i = 0; i <= 8; i++) {
			int row = i / 3; // 行 0~2
			int col = i % 3; // 列 0~2
			// 计算每个点按钮的左上角(x,y)
			float cellX = gapX + row * (dotSize + gapX);
			float cellY = offsetY + col * (dotSize + gapX);
			// 为图案矩阵赋值
			cells.add(new Rect((int) cellX + dotSize / 4, (int) cellY
					+ dotSize / 4, (int) (cellX + 3 * dotSize / 4),
					(int) (cellY + 3 * dotSize / 4)));
		}
		// 实例化线画笔
		linePaint = new Paint();
		linePaint.setColor(0xffdadada);
		linePaint.setStrokeWidth(dotSize / 4);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		// 获取父类属性
		switch (mode) {
		// 解锁密码
		case 0:
			keyguardView = ((LockScreenActivity) context).keyguardView;
			// 不中断，继续执行下面的初始化
		// 迷宫页面
		case 1:
			// Mode 0 falls through to here, so the lock screen also gets the hint, paints and
			// button bitmaps, although drawLockScreen uses none of them.
			passwordType = appHelper.preferences.getString(
					context.getString(appHelper.getResourceId("string", "passwordType")), "0");
			if ((savedPassword.startsWith("maze")) || passwordType.endsWith("1")) {
				hintText = "请输入旧的解锁密码图案";
			} else {
				hintText = "请输入新的解锁密码图案";
			}
			// 实例化标题画笔
			titlePaint = new Paint();
			titlePaint.setTextAlign(Paint.Align.CENTER);
			titlePaint.setColor(0xffffffff);
			titlePaint.setTextSize(scaleWidth(30));
			// 计算分割线位置
			bottomY = offsetY - gapX;
			// 实例化分割线画笔
			dividerPaint = new Paint();
			dividerPaint.setColor(0xffdadada);

			availableButton = BitmapFactory.decodeResource(getResources(),
					appHelper.getResourceId("drawable", "lock_button_available"));
			bitmaps.add(availableButton);
			unavailableButton = BitmapFactory.decodeResource(getResources(),
					appHelper.getResourceId("drawable", "lock_button_unavailable"));
			bitmaps.add(unavailableButton);
			// The button starts as the unavailable image. buttonRect is sized from it once here,
			// so a replacement primaryButton must keep that size to stay aligned with the touch
			// area.
			primaryButton = unavailableButton;
			buttonRect = new Rect(screenWidth / 2 - primaryButton.getWidth()
					/ 2, (int) (bottomY * 3 / 4 - primaryButton.getHeight() / 2),
					screenWidth / 2 + primaryButton.getWidth() / 2,
					(int) (bottomY * 3 / 4 + primaryButton.getHeight() / 2));
			nextButton = BitmapFactory.decodeResource(getResources(),
					appHelper.getResourceId("drawable", "lock_button_next"));
			bitmaps.add(nextButton);
			finalButton = BitmapFactory.decodeResource(getResources(),
					appHelper.getResourceId("drawable", "lock_button_final"));
			bitmaps.add(finalButton);
			secondaryButton = nextButton;

			break;
		default:
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Any mode other than 0 or 1 draws nothing.
		switch(mode)
		{
		//锁屏界面
		case 0: 
			drawLockScreen(canvas);
			break;
		//迷宫界面
		case 1:
			drawMazeScreen(canvas);
			break;
		}
	}
	
}
