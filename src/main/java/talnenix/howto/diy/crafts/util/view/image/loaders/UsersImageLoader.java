package talnenix.howto.diy.crafts.util.view.image.loaders;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Image loader of its own for user avatars, with its own configuration and threads.
 */
public class UsersImageLoader extends ImageLoader {

	private static volatile UsersImageLoader instance;

	public static UsersImageLoader getInstance() {
		if (instance == null) {
			synchronized (UsersImageLoader.class) {
				if (instance == null) {
					instance = new UsersImageLoader();
				}
			}
		}
		return instance;
	}
}
