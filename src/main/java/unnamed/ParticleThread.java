/*
 * Advances, on its own thread, animation state stored on a LockScreenView: the chain's swing
 * angle, the small heart particles and the starlight particles. While active is true it updates
 * all three each frame and sleeps 30 ms; while false it idles in 1000 ms sleeps. Each particle is
 * a row of Float slots in owner's arrays. A null or 0 in slot 2 marks the particle dead, and it is
 * respawned at the start of its next update.
 */
package unnamed;

public class ParticleThread extends Thread{
	
	private int idleDelay = 1000;
	//帧绘制延时
	private int frameDelay = 30;
	
	int swingRange = 0;
	int swingMargin = 0;
	//View容器对象
	private LockScreenView owner;
	
	public volatile boolean running;
	public volatile boolean active;
	
	public ParticleThread(LockScreenView _owner)
	{
		owner = _owner;
		running = true;
		active = true;
		swingRange = owner.swingRange;
		swingMargin = owner.swingMargin;
	}
	
	@Override
	public void run() {
		
		while(running){
			//执行循环
			while(active){
				try{
					//计算链条旋转角度
					if(Math.abs(owner.chainAngle) <= 4)
					{
						swingRange = owner.swingRange;
						swingMargin = owner.swingMargin;
					}
					if(owner.swingForward)
					{
						// The swing turns back once the angle passes swingRange − swingMargin;
						// with range 20 and margin 5 it reverses past 15 or −15. The step
						// (swingRange − |chainAngle|)/swingRange shrinks as the angle nears the
						// range.
						if(owner.chainAngle <= (swingRange - swingMargin)){
							owner.chainAngle = owner.chainAngle + (swingRange - Math.abs(owner.chainAngle))/swingRange;
						}
						else {
							owner.swingForward = !owner.swingForward;
						}
					}
					else {
						if(owner.chainAngle >= -(swingRange - swingMargin)){
							owner.chainAngle = owner.chainAngle - (swingRange - Math.abs(owner.chainAngle))/swingRange;
						}
						else {
							owner.swingForward = !owner.swingForward;
						}
					}
									
					//计算心形粒子
					for(int i=0;i<owner.smallHeartCount;i++)
					{
						// Respawn slots: 0–1 top-left position, 3 target scale 0.2–1.0, 4 alpha, 5
						// sideways sway ±35, 6 phase, 7–8 centre, 9 current scale starting at half
						// of slot 3, 10 pulse direction, 11 delay of 0–200 frames.
						if (owner.smallHeartParticles[i][2] == null || owner.smallHeartParticles[i][2] == 0f) {
							owner.smallHeartParticles[i][0] = (float) Math.random() * owner.screenWidth - owner.smallHeartBitmap.getWidth();
							owner.smallHeartParticles[i][1] = (float) Math.random() * owner.screenHeight - owner.smallHeartBitmap.getHeight();
							owner.smallHeartParticles[i][2] = 1f;
							owner.smallHeartParticles[i][3] = (float) Math.random() * 0.8f + 0.2f;
							owner.smallHeartParticles[i][4] = 0f;
							owner.smallHeartParticles[i][5] = (float) (Math.random() * 70 - 35);//左右飞舞幅度
							owner.smallHeartParticles[i][6] = 0f;
							owner.smallHeartParticles[i][7] = owner.smallHeartParticles[i][0] + owner.smallHeartBitmap.getWidth() / 2;
							owner.smallHeartParticles[i][8] = owner.smallHeartParticles[i][1] + owner.smallHeartBitmap.getHeight() / 2;
							owner.smallHeartParticles[i][9] = owner.smallHeartParticles[i][3] / 2;//心的大小
							owner.smallHeartParticles[i][10] = 0f;
							owner.smallHeartParticles[i][11] = (float) (Math.random() * 200);//开始跳动帧
						}
						//计算每个粒子状态
						if (owner.smallHeartParticles[i][6] == 0) {
							if (owner.smallHeartParticles[i][4] + 20 < 255) {// 计算alpha值
								owner.smallHeartParticles[i][4] += 20;
							} else {
								owner.smallHeartParticles[i][4] = 255f;
							}
							float aScale = 1.2f;// 跳动缩放系数
							float heartWidth = owner.smallHeartParticles[i][3] * aScale;
							if (owner.smallHeartParticles[i][10] == 0f) {
								if (owner.smallHeartParticles[i][9] + heartWidth / 20 < heartWidth) {
									owner.smallHeartParticles[i][9] = owner.smallHeartParticles[i][9] + heartWidth / 20;
								} else {
									owner.smallHeartParticles[i][9] = heartWidth;
									owner.smallHeartParticles[i][10] = 1f;
								}
							} else {
								if (owner.smallHeartParticles[i][9] - heartWidth / 20 > owner.smallHeartParticles[i][3]) {
									owner.smallHeartParticles[i][9] = owner.smallHeartParticles[i][9] - heartWidth / 20;
								} else {
									owner.smallHeartParticles[i][9] = owner.smallHeartParticles[i][3];
								}
							}
							// These exact float comparisons hold because both values are clamped
							// by direct assignment above.
							if (owner.smallHeartParticles[i][4] == 255 && owner.smallHeartParticles[i][9] == owner.smallHeartParticles[i][3]) {
								owner.smallHeartParticles[i][6] = 1f;// 粒子出现结束，开始飞
							}
						} else {
							// In the fly phase, slot 11 counts down first; then alpha drops 10 and
							// y rises 3 pixels per frame. From 255 that takes 25 frames and 75
							// pixels before the heart dies.
							if (owner.smallHeartParticles[i][11] > 0) {
								owner.smallHeartParticles[i][11]--;
							} else {
								if (owner.smallHeartParticles[i][4] - 10 > 0) {
									owner.smallHeartParticles[i][4] -= 10;
									owner.smallHeartParticles[i][1] -= 3;
								} else {// 粒子消失
									owner.smallHeartParticles[i][4] = 0f;
									owner.smallHeartParticles[i][2] = 0f;
								}
							}
						}
					}
					
					//计算大星光粒子
					for(int i=0;i<owner.starlightCount;i++)
					{
						if (owner.starlightParticles[i][2] == null || owner.starlightParticles[i][2] == 0f) {
							// Slots 0–5 and 6–10 scatter in two small boxes given in design units,
							// scaled by designScaleX/Y and shifted by layoutOffset. Slots 11–30
							// and the rest pick a random preset from innerStarPositions and
							// outerStarPositions.
							if (i <= 5) {
								owner.starlightParticles[i][0] = (float) Math.random() * (25 * owner.designScaleX) + (358 * owner.designScaleX + owner.layoutOffsetX)
										- owner.starlightBitmap.getWidth() / 2;
								owner.starlightParticles[i][1] = (float) Math.random() * (25 * owner.designScaleY) + (331 * owner.designScaleY + owner.layoutOffsetY)
										- owner.starlightBitmap.getHeight() / 2;
							} else if (i > 5 && i <= 10) {
								owner.starlightParticles[i][0] = (float) Math.random() * (21 * owner.designScaleX) + (342 * owner.designScaleX + owner.layoutOffsetX)
										- owner.starlightBitmap.getWidth() / 2;
								owner.starlightParticles[i][1] = (float) Math.random() * (21 * owner.designScaleY) + (361 * owner.designScaleY + owner.layoutOffsetY)
										- owner.starlightBitmap.getHeight() / 2;
							}// 中等级别星光数量：20 
							else if (i > 10 && i <= 30) {
								int randomIndex = (int) (Math.random() * owner.innerStarPositions.length);
								owner.starlightParticles[i][0] = owner.innerStarPositions[randomIndex][0];
								owner.starlightParticles[i][1] = owner.innerStarPositions[randomIndex][1];
							} else {// 最基础级别星光
								int randomIndex = (int) (Math.random() * owner.outerStarPositions.length);
								owner.starlightParticles[i][0] = owner.outerStarPositions[randomIndex][0];
								owner.starlightParticles[i][1] = owner.outerStarPositions[randomIndex][1];
							}
							owner.starlightParticles[i][2] = 1f;// 标识可以亮灭
							owner.starlightParticles[i][3] = (float) Math.random() * 0.8f + 0.2f;
							owner.starlightParticles[i][4] = 0f;// 透明度
							owner.starlightParticles[i][5] = 0f;// 标识是否亮，0为亮
							owner.starlightParticles[i][6] = (float) (Math.random() * 200);// 亮灭频率
							owner.starlightParticles[i][7] = owner.starlightParticles[i][0] + owner.starlightBitmap.getWidth() / 2;
							owner.starlightParticles[i][8] = owner.starlightParticles[i][1] + owner.starlightBitmap.getHeight() / 2;
							owner.starlightParticles[i][9] = (float) (Math.random() * 360);// 随机角度
						}

						// Slot 6 is a one-time start delay. After it, the star brightens 40 per
						// frame to 255 in 7 frames and sets slot 5, then fades 40 per frame to 0
						// and is marked dead for respawn.
						if (owner.starlightParticles[i][6] > 0) {
							owner.starlightParticles[i][6]--;
						} else {
							if (owner.starlightParticles[i][5] == 0f) {
								if (owner.starlightParticles[i][4] + 40 < 255) {// 变亮
									owner.starlightParticles[i][4] += 40;
								} else {
									owner.starlightParticles[i][4] = 255f;
									owner.starlightParticles[i][5] = 1f;
								}
							} else {// 变暗
								if (owner.starlightParticles[i][4] - 40 > 0) {
									owner.starlightParticles[i][4] -= 40;
								} else {
									owner.starlightParticles[i][4] = 0f;
									owner.starlightParticles[i][2] = 0f;
								}
							}
						}
					}
					
					//控制动画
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
			try {
				Thread.sleep(idleDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
