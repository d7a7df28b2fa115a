package talnenix.howto.diy.crafts.util.view.image.loaders;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image loader of its own for guide covers, with its own configuration and threads.
 */
public class CoversImageLoader extends ImageLoader {

	private static volatile CoversImageLoader instance;

	public static CoversImageLoader getInstance() {
		if (instance == null) {
			synchronized (CoversImageLoader.class) {
				if (instance == null) {
					instance = new CoversImageLoader();
				}
			}
		}
		return instance;
	}
}
