/*
 * Static helpers that build new arrays from existing ones and sort arrays in place. Any method
 * that creates a generic array uses Array.newInstance with a caller-supplied or derived element
 * class, so the result has a real runtime component type. The set-like helpers (diff, interset,
 * union) compare elements with equals. The filter and map helpers gather results in an ArrayList
 * and turn it into an array through toArray. The reflective sort looks up a named field, or
 * failing that a no-argument method, on every comparison, then compares the values by primitive
 * type or through Comparable.
 */
package share.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import share.util.intf.ICompare;
import share.util.intf.IFilter;
import share.util.intf.IFilterMapper;
import share.util.intf.IMapper;
import share.util.intf.ISort;
import share.util.intf.MapResult;

public class ArrayUtil {

    /**
     * Returns a fresh array whose runtime component type is clss, casting each element with
     * Class.cast. A null source gives null. A null element passes through as null, and an element
     * of another type raises ClassCastException.
     */
    public static <Src, Dest> Dest[] castTo(Class<Dest> clss, Src[] src){
        if(src==null) return null;
        // A generic array cannot be created directly, so Array.newInstance builds one with
        // component type clss and the unchecked cast only changes the static type.
        Dest[] desc = (Dest[]) Array.newInstance(clss, src.length);
        for(int i=0;i< src.length;i++)
            desc[i] = clss.cast(src[i]);
        return desc;
    }
    
    @SafeVarargs
    public static <E> E[] concate(Class<E> clss, E[]... args){
        // The first pass sums the lengths and the second copies each array in turn. For example,
        // lengths 2 and 3 give size 5, and the second array is copied starting at index 2.
        int size = 0;
        for(int i=0;i<args.length;i++)
            size += args[i].length;
        
        E[] newArray = (E[]) Array.newInstance(clss, size);
        int index = 0;
        for(int i=0;i<args.length;i++){
            System.arraycopy(args[i], 0, newArray, index, args[i].length);
            // index is the write offset for the next array, so the copies sit end to end in
            // argument order.
            index += args[i].length;
        }
        return newArray;
    }

    /**
     * 返回在第一个数组中出现但不在第二个数组中出现的E类型的对象数组。
     *
     * @param a1
     * @param a2
     * @param clss
     * @return
     */
    public static <E> E[] diff(E[] a1, E[] a2, Class<E> clss){
        // Nested scan with equals, so the cost is a1.length times a2.length. Duplicates in a1 are
        // kept and order is preserved, e.g. a1={1,2,2,3}, a2={2} gives {1,3}. A null element in a1
        // throws NullPointerException.
        ArrayList<E> list = new ArrayList<E>();
        for(E e: a1){
            boolean in=false;
            for(E x: a2){
                if(e.equals(x)){
                    in = true;
                    break;
                }
            }
            if(!in)
                list.add(e);
        }

        // The target array is sized exactly to the list, so toArray fills it in place; assigning
        // the return value still covers the case where a new array is returned.
        E[] full = (E[]) Array.newInstance(clss, list.size());
        full = list.toArray(full);
        return full;
    }    

    /**
     * Keeps, in original order, each element for which isOK returns true, then converts the
     * survivors through toArray into an array of clss.
     */
    public static <E> E[] filter(E[] list, IFilter<E> filter, Class<E> clss){
        ArrayList<E> list_filter = new ArrayList<E>();
        for(int i=0;i<list.length;i++){
            if(filter.isOK(list[i]))
                list_filter.add(list[i]);
        }
        return toArray(clss, list_filter);
    }
    
    /**
     * Class.getComponentType returns null when the argument is not an array; a null argument
     * throws NullPointerException.
     */
    public static Class<?> getElementType(Object array){ 
        return array.getClass().getComponentType(); 
    }

    public static int[] interset(int[] a1, int[] a2){
        // Keeps each value of a1 that also occurs in a2, in a1's order. The break adds a value at
        // most once per a1 position, but repeats in a1 stay: a1={1,1,2}, a2={1} gives {1,1}.
        ArrayList<Integer> list_index = new ArrayList<Integer>();
        for(int x: a1){
            for(int y: a2){
                if(x==y){
                    list_index.add(x);
                    break;
                }
            }
        }

        int[] full = new int[list_index.size()];
        for(int i=0;i< full.length;i++)
            full[i] = list_index.get(i);
        return full;
    }
    
    /**
     * Same rule as the int version but using equals, so a null element in a1 throws
     * NullPointerException.
     */
    public static <E> E[] interset(E[] a1,E[] a2, Class<E> clss){
        ArrayList<E> list = new ArrayList<E>();
        for(E x: a1){
            for(E y: a2){
                if(x.equals(y)){
                    list.add(x);
                    break;
                }
            }
        }
        E[] full = (E[]) Array.newInstance(clss, list.size());
        full = list.toArray(full);
        return full;
    }    
    
    public static <A, B> B[] map(A[] a, IFilterMapper<A,B> mapper, Class<B> clss_b){
        // Null input gives null rather than an empty array.
        if(a==null) return null;
        
        ArrayList<B> list_b = new ArrayList<B>();
        for(A x: a){
            MapResult<B> b = mapper.map(x);
            // Results whose isFail is true are dropped, so the output can be shorter than the
            // input and indexes no longer line up with a.
            if(!b.isFail())
                list_b.add(b.getResult());
        }
        return toArray(clss_b, list_b);
    }
    
    public static <A, B> B[] map2(A[] a, IMapper<A, B> mapper, Class<B> clss_b){
        if(a==null) return null;
        
        // Unlike map, every input produces exactly one output at the same index, so the result
        // length equals a.length.
        B[] array_b = (B[]) Array.newInstance(clss_b, a.length);
        for(int i=0;i<a.length;i++)
            array_b[i] = mapper.map(a[i]);
        return array_b;
    }
    
    /**
     * 反转数组
     * @param clss
     * @param a
     * @return 
     */
    public static <E> E[] reverse(Class<E> clss, E[] a){
        if(a==null) return null;
        
        // Copies into a new array instead of reversing in place. For length 3, b[0]=a[2],
        // b[1]=a[1], b[2]=a[0].
        E[] b = (E[]) Array.newInstance(clss, a.length);
        for(int i=0;i<a.length;i++)
            b[i] = a[a.length-i-1];
        return b;
    }

    // 按名为 sField 的字段排序；没有该字段时改用同名的无参方法的返回值
    public static void sort(Object[] a, final String sField, final boolean bAscend){
        // The comparator repeats the reflective lookup on every comparison. Only members declared
        // directly on arg0's class are found, not inherited ones.
        Arrays.sort(a, new Comparator<Object>(){
            public int compare(Object arg0, Object arg1) {
                try {
                    Class<?> c = arg0.getClass();
                    Field field = null;
                    try {
                        field = c.getDeclaredField(sField);
                        field.setAccessible(true);
                    }
                    catch (NoSuchFieldException e) {
                        // A missing field makes this comparison fall back to a no-argument method
                        // with the same name.
                        return compareByMethod(arg0, arg1);
                    }

                    Class<?> type = field.getType();
                    // Integer.compare is used instead of subtraction to avoid int overflow.
                    // Swapping the arguments gives descending order.
                    if (type == Integer.TYPE) {
                        int i0 = field.getInt(arg0);
                        int i1 = field.getInt(arg1);
                        if (bAscend)
                            return Integer.compare(i0, i1);
                        else
                            return Integer.compare(i1, i0);
                    }
                    else if (type == Long.TYPE) {
                        // Longs are compared by branches rather than by subtracting, because the
                        // difference may not fit in the returned int. Negating the sign reverses
                        // the order.
                        int nRet = 0;
                        long l0 = field.getLong(arg0);
                        long l1 = field.getLong(arg1);
                        if (l0 > l1)
                            nRet = 1;
                        else if (l0 == l1)
                            nRet = 0;
                        else
                            nRet = -1;
                        if (!bAscend)
                            nRet = -nRet;
                        return nRet;
                    }
                    else if (type == Boolean.TYPE) {
                        boolean v0 = field.getBoolean(arg0);
                        boolean v1 = field.getBoolean(arg1);
                        // Equal booleans compare as 0. When ascending, false sorts before true;
                        // when descending, true sorts before false.
                        if (!v0 && !v1)
                            return 0;
                        else if (v0 && v1)
                            return 0;
                        else if (!v0 && v1) {
                            if (bAscend)
                                return -1;
                            else
                                return 1;
                        }
                        else if (v0 && !v1) {
                            if (bAscend)
                                return 1;
                            else
                                return -1;
                        }
                        else
                            return 0;
                    }
                    else if (type == Byte.TYPE) {
                        // byte, char and short values are widened to int, so their difference
                        // cannot overflow. For short, -32768 - 32767 = -65535 still fits.
                        byte l0 = field.getByte(arg0);
                        byte l1 = field.getByte(arg1);
                        if (bAscend)
                            return l0 - l1;
                        else
                            return l1 - l0;
                    }
                    else if (type == Character.TYPE) {
                        char l0 = field.getChar(arg0);
                        char l1 = field.getChar(arg1);
                        if (bAscend)
                            return l0 - l1;
                        else
                            return l1 - l0;
                    }
                    else if (type == Double.TYPE) {
                        // Double uses the same branch scheme as long. If either value is NaN both
                        // tests fail, so the result is -1 when ascending and 1 when descending.
                        int nRet = 0;
                        double l0 = field.getDouble(arg0);
                        double l1 = field.getDouble(arg1);
                        if (l0 > l1)
                            nRet = 1;
                        else if (l0 == l1)
                            nRet = 0;
                        else
                            nRet = -1;
                        if (!bAscend)
                            nRet = -nRet;
                        return nRet;
                    }
                    else if (type == Float.TYPE) {
                        int nRet = 0;
                        float l0 = field.getFloat(arg0);
                        float l1 = field.getFloat(arg1);
                        if (l0 > l1)
                            nRet = 1;
                        else if (l0 == l1)
                            nRet = 0;
                        else
                            nRet = -1;
                        if (!bAscend)
                            nRet = -nRet;
                        return nRet;
                    }
                    else if (type == Short.TYPE) {
                        short l0 = field.getShort(arg0);
                        short l1 = field.getShort(arg1);
                        if (bAscend)
                            return l0 - l1;
                        else
                            return l1 - l0;
                    }
                    else {
                        // Any other field type, including boxed types and strings, is read as an
                        // Object.
                        Object obj0 = field.get(arg0);
                        Object obj1 = field.get(arg1);
                        // Null values sort before non-null ones when ascending. Only the first
                        // value is tested for Comparable.
                        if (obj0 == null || obj1 == null) {
                            int n = (obj0 == obj1) ? 0 : (obj0 == null ? -1 : 1);
                            return bAscend ? n : -n;
                        }
                        // Only obj0 is checked for Comparable. Descending order swaps which value
                        // calls compareTo.
                        if (obj0 instanceof Comparable) {
                            if (bAscend)
                                return ((Comparable) obj0).compareTo(obj1);
                            else
                                return ((Comparable) obj1).compareTo(obj0);
                        }
                        else {
                            // Values that are not Comparable compare as equal, so Arrays.sort,
                            // which is stable for object arrays, keeps their relative order.
                            System.out.println("ListUtil.sort error, field not Comparable, field="+sField);
                            return 0;
                        }
                    }
                }
                catch (IllegalAccessException e) {
                    // An access failure also yields 0, leaving those elements in their current
                    // relative order.
                    return 0;
                }
            }

            // Invokes the named no-argument method on both objects and compares the results.
            // invoke boxes primitive returns, so each branch unboxes according to the declared
            // return type and then applies the same rules as the field comparison.
            int compareByMethod(Object arg0, Object arg1) {
                try {
                    Class<? extends Object> c = arg0.getClass();
                    // getDeclaredMethod with no parameter types only finds a no-argument method
                    // declared on arg0's own class.
                    Method m = c.getDeclaredMethod(sField);
                    m.setAccessible(true);
                    Class<?> type = m.getReturnType();
                    Object obj1 = m.invoke(arg0);
                    Object obj2 = m.invoke(arg1);
                    if(type==Integer.TYPE){
                        int i0 = (Integer)obj1;
                        int i1 = (Integer)obj2;
                        if (bAscend)
                            return Integer.compare(i0, i1);
                        else
                            return Integer.compare(i1, i0);
                    } 
                    else if(type==Long.TYPE){
                        int nRet = 0;
                        long l0 = (Long)obj1;
                        long l1 = (Long)obj2;
                        if (l0 > l1)
                            nRet = 1;
                        else if (l0 == l1)
                            nRet = 0;
                        else
                            nRet = -1;
                        if (!bAscend)
                            nRet = -nRet;
                        return nRet;
                    }
                    else if(type==Boolean.TYPE){
                        boolean v0 = (Boolean)obj1;
                        boolean v1 = (Boolean)obj2;
                        if (!v0 && !v1)
                            return 0;
                        else if (v0 && v1)
                            return 0;
                        else if (!v0 && v1) {
                            if (bAscend)
                                return -1;
                            else
                                return 1;
                        }
                        else if (v0 && !v1) {
                            if (bAscend)
                                return 1;
                            else
                                return -1;
                        }
                        else
                            return 0;
                    }
                    else if(type==Byte.TYPE){
                        byte l0 = (Byte)obj1;
                        byte l1 = (Byte)obj2;
                        if (bAscend)
                            return l0 - l1;
                        else
                            return l1 - l0;
                    }
                    else if(type==Character.TYPE){
                        char l0 = (Character)obj1;
                        char l1 = (Character)obj2;
                        if (bAscend)
                            return l0 - l1;
                        else
                            return l1 - l0;
                    }
                    else if(type==Double.TYPE){
                        int nRet = 0;
                        double l0 = (Double)obj1;
                        double l1 = (Double)obj2;
                        if (l0 > l1)
                            nRet = 1;
                        else if (l0 == l1)
                            nRet = 0;
                        else
                            nRet = -1;
                        if (!bAscend)
                            nRet = -nRet;
                        return nRet;
                    }
                    else if(type==Float.TYPE){
                        int nRet = 0;
                        float l0 = (Float)obj1;
                        float l1 = (Float)obj2;
                        if (l0 > l1)
                            nRet = 1;
                        else if (l0 == l1)
                            nRet = 0;
                        else
                            nRet = -1;
                        if (!bAscend)
                            nRet = -nRet;
                        return nRet;
                    }
                    else if(type==Short.TYPE){
                        short l0 = (Short)obj1;
                        short l1 = (Short)obj2;
                        if (bAscend)
                            return l0 - l1;
                        else
                            return l1 - l0;
                    }
                    else {
                        // Null results can only reach here, since primitive return types were
                        // handled above. As ascending, null sorts before non-null.
                        if (obj1 == null || obj2 == null) {
                            int n = (obj1 == obj2) ? 0 : (obj1 == null ? -1 : 1);
                            return bAscend ? n : -n;
                        }
                        if (obj1 instanceof Comparable) {
                            if (bAscend)
                                return ((Comparable) obj1).compareTo(obj2);
                            else
                                return ((Comparable) obj2).compareTo(obj1);
                        }
                        else {
                            System.out.println("ListUtil.sort error, method return not Comparable, method="+sField);
                            return 0;
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // Each reflective failure prints a message and counts as equal, so the sort
                    // still finishes with those elements in their current order.
                    System.out.println("NoSuchMethodException="+e.getMessage());
                    return 0;
                } catch (InvocationTargetException e) {
                    System.out.println("InvocationTargetException="+e.getMessage());
                    return 0;
                } catch (IllegalAccessException e) {
                    System.out.println("IllegalAccessException="+e.getMessage());
                    return 0;
                }
            }

            // Comparator equality is by identity, so each call creates a comparator equal only to
            // itself.
            @Override
            public boolean equals(Object obj){
                return obj == this;
            }
        });
    }

    /**
     * Sorts in place, delegating each comparison to comp.compare through a Comparator adapter.
     */
    public static <E> void sort(E[] array, final ICompare<E> comp){
        Arrays.sort(array, new Comparator<E>(){
            @Override
            public int compare(E o1, E o2) {
                return comp.compare(o1, o2);
            }
            
            @Override
            public boolean equals(Object obj){
                return obj == this;
            }            
        });
    }
    
    /**
     * Same adapter as the ICompare overload, but delegating to ISort.compare.
     */
    public static <E> void sort(E[] a, final ISort<E> sort){
        Arrays.sort(a,new Comparator<E>(){
            @Override
            public int compare(E o1, E o2) {
                return sort.compare(o1, o2);
            }
            
            @Override
            public boolean equals(Object obj){
                return obj == this;
            }            
        });
    }    

    /**
     * 将一个数组按指定大小拆分为多个子数组。
     * 
     * @param src
     * @param size
     * @return
     */
    public static byte[][] split(byte[] src, int size){
        // partNum is the ceiling of length divided by size. For length 10 and size 4: 10/4=2 with
        // mod 2, so there are 3 parts covering [0,4), [4,8) and [8,10). An empty source gives no
        // parts, and a size of 0 throws ArithmeticException.
        int partNum = src.length / size;
        int mod = src.length % size;
        if (mod > 0)
            partNum++;
        byte[][] ret = new byte[partNum][];
        for (int i = 0; i < partNum; i++) {
            int start = i * size;
            // Only the last part can be shorter, and only when the length is not a multiple of
            // size.
            int end = (i == partNum - 1 && mod > 0) ? start + mod : start + size;
            ret[i] = Arrays.copyOfRange(src, start, end);
        }
        return ret;
    }

    /**
     * Same chunking rule as the byte version, but each chunk keeps src's runtime component type.
     */
    public static <E> E[][] split(E[] src, int size){
        int partNum = src.length / size;
        int mod = src.length % size;
        if (mod > 0)
            partNum++;

        // Builds an empty array of src's component type only to get its array class, then creates
        // the outer array with that class as its component type. This lets it store the
        // copyOfRange results, which keep src's runtime type.
        E[][] ret = (E[][]) Array.newInstance(((E[]) Array.newInstance(src.getClass().getComponentType(), 0)).getClass(), partNum);
        for (int i = 0; i < partNum; i++) {
            int start = i * size;
            int end = (i == partNum - 1 && mod > 0) ? start + mod : start + size;
            ret[i] = Arrays.copyOfRange(src, start, end);
        }
        return ret;
    }

    /**
     * 将列表中的内容复制到指定元素类型的数组中。
     *
     * @param clss 数组元素类型
     * @param list 源列表
     */
    public static <E> E[] toArray(Class<? extends E> clss, ArrayList<E> list){
        // The array is sized exactly to the list, so list.toArray fills and returns it. clss sets
        // the runtime component type of the result.
        E[] a = (E[]) Array.newInstance(clss, list.size());
        return list.toArray(a);
    }

    public static <E> ArrayList<E> toList(E[] a){
        // Copies the elements in order into a new, separate list; a null array throws
        // NullPointerException.
        ArrayList<E> list = new ArrayList<E>();
        for(E e: a)
            list.add(e);
        return list;
    }

    /**
     * name is placed between values but not after the last one, e.g. {1,2,3} with "," gives
     * "1,2,3". A null or empty array gives "".
     */
    public static String toString(int[] a,String name){
        if(a==null) return "";
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<a.length;i++){
            if(i!=a.length-1)
                sb.append(a[i]+name);
            else
                sb.append(a[i]);
        }
        return sb.toString();
    }

    /**
     * 返回两个数组所有的E类型的对象数组。
     *
     * @param a1
     * @param a2
     * @param clss
     * @return
     */
    public static <E> E[] union(E[] a1, E[] a2, Class<E> clss){
        // All of a1 is kept, duplicates included. Then each element of a2 is added only if equals
        // finds no match already in the list, so repeats within a2 collapse too. For example,
        // a1={1,1}, a2={1,2,2} gives {1,1,2}.
        ArrayList<E> list = new ArrayList<E>();
        for(E x: a1){
            list.add(x);
        }

        for(E x: a2){
            // indexOf compares with equals and accepts null, so a null in a2 is added only when no
            // null is already present.
            if(list.indexOf(x)<0)
                list.add(x);
        }

        E[] full = (E[]) Array.newInstance(clss, list.size());
        full = list.toArray(full);
        return full;
    }

}
