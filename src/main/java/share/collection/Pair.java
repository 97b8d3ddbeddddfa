/*
 * Immutable pair ordered by its first element, then by its second, with null-tolerant equality and
 * hashing; the private constructor leaves of as the only way to build one.
 */
package share.collection;

public class Pair<FIRST, SECOND> implements Comparable<Pair<FIRST, SECOND>> {

    @SuppressWarnings("unchecked")
    private static int compare(Object arg0, Object arg1) {
	if(arg0 == null) {
	    return arg1 == null ? 0 : -1;
	} else if (arg1 == null) {
	    return 1;
	}

	return ((Comparable<Object>) arg0).compareTo(arg1);
    }
    
    private boolean equal(Object arg0, Object arg1) {
	boolean ret = true;
	
	if(arg0 == null) {
	    ret = arg1 == null;
	} else if (arg0 != arg1) {
	    ret = arg0.equals(arg1);
	}

	return ret;
    }

    private static int hashcode(Object arg) {
	return arg == null ? 0 : arg.hashCode();
    }

    public static <FIRST, SECOND> Pair<FIRST, SECOND> of(FIRST first, SECOND second) {
	return new Pair<FIRST, SECOND>(first, second);
    }

    public final FIRST first;
    public final SECOND second;

    private Pair(FIRST first, SECOND second) {
	this.first = first;
	this.second = second;
    }

    @Override
    public int compareTo(Pair<FIRST, SECOND> other) {
	int compare1 = compare(first, other.first);
	// The second element only breaks ties: (1, 9) comes before (2, 0).
	int result = compare1 == 0 ? compare(second, other.second) : compare1;
	
	return result;	
    }

    @Override
    public boolean equals(Object obj) {
	if(obj instanceof Pair == false) {
	    return false;
	}
	
	if(this == obj) {
	    return true;
	} else {
	    return equal(first, ((Pair<?,?>) obj).first) && equal(second, ((Pair<?,?>) obj).second);
	}
    }

    @Override
    public int hashCode() {
	// (1, 2) of Integers hashes to 1*31 + 2 = 33; a null element counts as 0.
	return hashcode(first)*31 + hashcode(second);
    }
    
    @Override
    public String toString() {
	return "(" + first + ", " + second + ")";
    }
}
