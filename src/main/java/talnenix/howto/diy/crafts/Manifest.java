/*
 * Holds the fully qualified name of the C2D message permission as a constant.
 */
package talnenix.howto.diy.crafts;

public final class Manifest {
	public static final class permission {
        public static final String C2D_MESSAGE="talnenix.howto.diy.crafts.permission.C2D_MESSAGE";
    }

}
