package unnamed;

import cn.waps.AppConnect;

/**
 * Asks the service for the current points, stores them in the activity's unit, ten to a point,
 * and has the activity's handler show them.
 */
public class BackgroundTask extends Thread implements AppConnect.PointsNotifier {

	final AdManager controller;

	public BackgroundTask(AdManager controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		AppConnect.getInstance(controller.activity).getPoints(this);
	}

	public void onPoints(int total) {
		controller.activity.points = total * 10;
		controller.activity.message = "当前积分:" + total;
		controller.activity.handler.sendEmptyMessage(0);
	}

	public void onRefused(String reason) {
		System.out.println(reason);
	}
}
