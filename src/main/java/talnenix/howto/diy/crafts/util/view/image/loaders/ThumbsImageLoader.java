package talnenix.howto.diy.crafts.util.view.image.loaders;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image loader of its own for thumbnails: category images, step previews and gallery picks, with its own configuration and threads.
 */
public class ThumbsImageLoader extends ImageLoader {

	private static volatile ThumbsImageLoader instance;

	public static ThumbsImageLoader getInstance() {
		if (instance == null) {
			synchronized (ThumbsImageLoader.class) {
				if (instance == null) {
					instance = new ThumbsImageLoader();
				}
			}
		}
		return instance;
	}
}
