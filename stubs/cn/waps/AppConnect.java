package cn.waps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad and points service, which can't be had here. The ad calls only print a line
 * naming the call. The points total starts at 0 and nothing in the app raises it: only a test's own
 * call to setPoints may. A spend beyond the total is refused.
 */
public class AppConnect {

	/** Receives the service's answer to a points query or a spend. */
	public interface PointsNotifier {
		void onPoints(int total);

		void onRefused(String reason);
	}

	private static AppConnect instance;
	private int points;

	public static synchronized AppConnect getInstance(String key, String market, Context context) {
		System.out.println("AppConnect init " + key + " " + market);
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public synchronized void setPoints(int total) {
		points = total;
	}

	public void initUninstallAd(Context context) {
		System.out.println("AppConnect initUninstallAd");
	}

	public void showBannerAd(Context context, LinearLayout layout) {
		System.out.println("AppConnect showBannerAd");
	}

	public void initPopAd(Context context) {
		System.out.println("AppConnect initPopAd");
	}

	public void showPopAd(Context context) {
		System.out.println("AppConnect showPopAd");
	}

	public void showOffers(Context context) {
		System.out.println("AppConnect showOffers");
	}

	public void showMore(Context context) {
		System.out.println("AppConnect showMore");
	}

	public void close() {
		System.out.println("AppConnect close");
	}

	/** Answers on the calling thread with the current total. */
	public synchronized void getPoints(PointsNotifier notifier) {
		notifier.onPoints(points);
	}

	/** Answers later on the main thread, as a reply from the service would come. */
	public void spendPoints(final int amount, final PointsNotifier notifier) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				synchronized (AppConnect.this) {
					if (amount > points) {
						notifier.onRefused("积分不足");
						return;
					}
					points -= amount;
				}
				notifier.onPoints(points);
			}
		});
	}
}
