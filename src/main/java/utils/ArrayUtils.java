package utils;

public class ArrayUtils {

	// true if the array holds the very same instance (identity comparison)
	public static <T> boolean contains(T[] container, T element) {
		boolean res = false;
		for (T elem : container) {
			if(elem == element) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
}
