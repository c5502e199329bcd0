/*
 * Runs a background loop that asks owner to redraw through postInvalidate. While active is true it
 * redraws about every 30 ms. Otherwise it wakes once a second and redraws only when the seconds
 * read 00, so a minute display still advances. Clearing running alone does not end the thread
 * while active is still true.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockTicker extends Thread{
	private int idleDelay = 1000;
	//帧绘制延时
	private int frameDelay = 30;
	
	//View容器对象
	private LockScreenView owner;
	
	public volatile boolean running;
	public volatile boolean active;
	
	//时间格式化：秒
	private SimpleDateFormat timeFormat;
	
	public ClockTicker(LockScreenView _owner)
	{
		owner = _owner;
		running = true;
		active = true;
		timeFormat = new SimpleDateFormat("ss", Locale.SIMPLIFIED_CHINESE);
	}
	
	@Override
	public void run() {
		
		while(running){
			//执行循环
			while(active){
				try{
					//重绘View
					owner.postInvalidate();
														
					//控制重绘时钟
					try {
						Thread.sleep(frameDelay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//等待循环
			//每分钟的第0秒重绘一次时间
			if(timeFormat.format(new Date()).equals("00"))
			{
				owner.postInvalidate();
			}
			//控制等待时钟
			try {
				Thread.sleep(idleDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
