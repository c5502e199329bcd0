/*
 * Loads gallery frames in the background from index 1 on. Frame i is decoded from resource id
 * startIndex + i. After each frame it stores i in itemCount and sends message 1 to the view's
 * handler.
 */
package unnamed;

import android.graphics.BitmapFactory;

class BitmapPreloadThread extends Thread {

	final BitmapGalleryView owner;
	final int startIndex;
	final BitmapFactory.Options decodeOptions;
	BitmapPreloadThread(BitmapGalleryView owner, int startIndex, BitmapFactory.Options options) {
		this.owner = owner;
		this.startIndex = startIndex;
		this.decodeOptions = options;
	}

	public void run()
	{
		for(int i = 1; i < this.owner.frames.length; i++)
			{
			owner.frames[i] = BitmapFactory.decodeResource(owner.resources, startIndex + i, decodeOptions);
			owner.itemCount = i;
			owner.handler.sendEmptyMessage(1);
		}
	}
}
