package unnamed;

import cn.waps.AppConnect;

/**
 * Takes the service's answer to a spend: the total it reports is stored in the activity's unit,
 * ten to a point; a refusal is printed.
 */
public class PointsCallback implements AppConnect.PointsNotifier {

	final AdManager controller;

	public PointsCallback(AdManager controller) {
		this.controller = controller;
	}

	public void onPoints(int total) {
		controller.activity.points = total * 10;
	}

	public void onRefused(String reason) {
		System.out.println(reason);
	}
}
