/*
 * Connects LockScreenPreferenceActivity to the AppConnect ad SDK and to the MobclickAgent and
 * UMFeedbackService calls. The constructor reads the market string and then calls initAds. With
 * adMode 0, initAds registers the SDK, sets up uninstall ads and runs checkProbation. That places
 * a bottom banner and, once a five-minute trial has passed, a popup. The other ad methods act only
 * while adMode is 0; pause and resume just pass the activity's state to MobclickAgent.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.lw.LockScreenPreferenceActivity;
import cn.waps.AppConnect;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdManager {
	public String marketName;
	int adMode;
	public String noticeText = "";
	public int retryLimit = 10;
	public int maxPoints = 99;
	LockScreenPreferenceActivity activity;
	//资源帮助类AppHelper对象
	AppHelper resources;
	
	/**
	 * resources must be taken from activity.helper first, because getResourceId is needed for both
	 * the market name and, inside initAds, the SDK key.
	 */
	public AdManager(LockScreenPreferenceActivity _activity) {
		activity = _activity;
		resources = activity.helper;
		marketName = activity.getString(resources.getResourceId("string","market"));
		adMode = 0;
		initAds();
	}		
	
	/**
	 * 检查试用期
	 * @param isPromotion 是否要显示推广
	 */
	private void checkProbation(Boolean isPromotion)
	{
		if(isPromotion)
		{
			Boolean finished = false;	
			// The 1L start value only matters if the read throws; the trial is then treated as
			// already finished.
			Long probationTime = 1L;
			//读取时间戳
			try {
				// The stored value is 0 before the first run, a yyMMddHHmm stamp while the trial
				// runs, and 1 once it has ended.
				probationTime = resources.preferences.getLong("probationAD",0L);
			} catch (Exception e) {
				e.printStackTrace();
			}			 
			//格式化当前时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm",Locale.SIMPLIFIED_CHINESE);
			String currentTime = sdf.format(new Date());
			//计算时间差
			if(probationTime == 0L)
			{
				// First run: the current minute stamp is stored and the popup stays hidden this
				// time.
				resources.preferences.edit().putLong("probationAD", Long.parseLong(currentTime)).commit();
			}
			else {
				if(probationTime == 1L)
				{
					finished = true;
				}
				else {
					try {
						// Both stamps are parsed with the same minute-precision pattern, so the
						// difference is in whole minutes; a stamp written 7 minutes ago gives
						// offset 7 and ends the trial. A parse failure leaves finished false.
						Long offset = (sdf.parse(currentTime).getTime() - sdf.parse(String.valueOf(probationTime)).getTime())/(60*1000);
						if(offset >= 5)
						{
							resources.preferences.edit().putLong("probationAD",1L).commit();
							finished = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}		
			// The banner is added in every case; the popup appears only after the trial is over.
			showBanner();
			if(finished)
			{
				showPopup();
			}			
		}
		else {
			showBanner();
		}
	}
	
	private void showBanner()
	{
		//布局框架容器参数对象
		FrameLayout.LayoutParams container =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);		
		// Bottom gravity with no margin pins the full-width container to the bottom edge over the
		// existing content; each call adds one more container through addContentView.
		container.bottomMargin = 0;
		container.gravity = Gravity.BOTTOM;
		FrameLayout layoutContainer = new FrameLayout(activity);
		//嵌套布局参数对象
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);
		layoutContainer.addView(linearLayout, ll_params);
		activity.addContentView(layoutContainer, container);
		// 实例化广告条
		AppConnect.getInstance(activity).showBannerAd(activity, linearLayout); 
	}	
	
	/**
	 * 初始化广告
	 */
	public void initAds()
	{
		if(adMode == 0)
		{
			//初始化推广服务
			AppConnect.getInstance(activity.getString(
			 resources.getResourceId("string", "ym_key")).substring(1), 
							marketName, activity);
			//卸载推荐
			AppConnect.getInstance(activity).initUninstallAd(activity);			
			//检查试用期并显示推广
			checkProbation(true);			
		}
		//初始化友盟升级服务
		MobclickAgent.update(activity);
		MobclickAgent.setUpdateOnlyWifi(false);
		//如果当前类没有继承友盟的基类Activity，需要手动调用此方法后才能实现发送错误报告功能。
		MobclickAgent.onError(activity);
		//在窗口的状态栏通知
		UMFeedbackService.enableNewReplyNotification(activity, NotificationType.NotificationBar);					
	}	
	
	/**
	 * 处理返回键
	 */
	public void handleBack(int keyValue,KeyEvent event)
	{
		// Any other key, or any key when adMode is not 0, finishes the activity directly.
		if(adMode == 0 && keyValue == KeyEvent.KEYCODE_BACK)
		{
			//推迟退出
			ExitManager.getInstance().requestExit(activity); 
		} else {
			activity.finish();
		}		
	}
	
	/**
	 * 花费积分解锁功能
	 * @param preferences 首选项对象(参数)
	 * @param key 键(参数)
	 * @param cost 花费点数
	 */
	public void spendPointsForUnlock(SharedPreferences preferences,
			String key,int cost)
	{
		if(adMode == 0)
		{
			AppConnect.getInstance(activity).spendPoints(cost, new PointsCallback(this)); 
			preferences.edit().putBoolean(key, true).commit();
			resources.showToast("恭喜！激活成功。您现在可以使用全部功能了，赶快试一下吧！O(∩_∩)O" 
					).show();
			// Local points drop by 10 per unit of cost, e.g. cost 5 lowers activity.points by 50;
			// the unlock flag above is committed in this call, not from PointsCallback.
			activity.points -= 10*cost;
			//友盟统计事件
			MobclickAgent.onEvent(activity, key);
		}
	}
		
	/**
	 * 显示推荐
	 */
	public void showPopup()
	{
		if(adMode == 0)
		{
			//推荐窗口
			AppConnect.getInstance(activity).initPopAd(activity);
			AppConnect.getInstance(activity).showPopAd(activity);			
		}
	}
	
	/**
	 * 挂起状态
	 */
	public void pause()
	{
		//友盟统计
		MobclickAgent.onPause(activity);
	}
	
	/**
	 * 恢复状态
	 */
	public void resume()
	{
		//友盟统计
		MobclickAgent.onResume(activity);		
	}
	
	/**
	 * 关闭广告
	 */
	public void closeAds()
	{
		if(adMode == 0)
		{
			try {
				AppConnect.getInstance(activity).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(adMode == 1){
		}
	}
	
	/**
	 * 显示积分墙
	 */
	public void showOffers()
	{
		if(adMode == 0)
		{
			//通过互动广告接口显示积分墙
			AppConnect.getInstance(activity).showOffers(activity);
		}		
	}
	
	/**
	 * 显示推荐更多
	 */
	public void showMore()
	{
		if(adMode == 0)
		{
			//通过互动广告接口显示推荐更多
			AppConnect.getInstance(activity).showMore(activity);
		}		
	}	
	
	/**
	 * 启动后台任务
	 */
	public void startBackgroundTask()
	{
		//启动后台线程
		if(adMode == 0)
		{
			new BackgroundTask(this).start();
		} 		
	}
	
	public void openFeedback()
	{
		//打开用户反馈界面
		UMFeedbackService.openUmengFeedbackSDK(activity);		
	}
}
