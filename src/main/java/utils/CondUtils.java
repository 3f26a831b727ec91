package utils;

public class CondUtils {

	// true if the element equals any of the given values
	public static <T> boolean oneOf(T element, T... container) {
		boolean res = false;
		for (T containerElem : container) {
			if(containerElem.equals(element)) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
}
