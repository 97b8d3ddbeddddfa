/*
 * Deep-copies and compares packet objects by reflection. duplicate walks the declared instance
 * fields of a source object and writes each one into a destination of the same class. Primitives,
 * boxed values and strings are shared; maps and lists are merged into the destination's existing
 * containers; nested objects are copied by recursion. cloneObject wraps duplicate with a freshly
 * built instance. isEqual instead walks a list of BaseField definitions, asking the two BasePacket
 * owners whether each field is omitted and what its value is, and logs the first difference
 * through FLog.assertFalse before returning false.
 */
package pkt.java;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import pkt.codec.EqualUtil;
import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BooleanField;
import pkt.def.fields.BytesField;
import pkt.def.fields.DoubleField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.FloatField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.MapField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.StringField;
import pkt.fields.AlterFieldObject;
import pkt.fields.ArrayFieldObject;
import pkt.fields.MapFieldObject;
import pkt.util.BArray;

import share.log.FLog;

/**
 * Holds no state; all members are static.
 */
public class PacketUtil
{


	/**
	 * Clone a object, including all fields and their values.<br>
	 * If any exception error occurred, null will return!
	 * @param src source object to be cloned
	 * @return copy of the src object 
	 */
	static Object cloneObject(Object src)
	{
		Object dest = null;
		try
		{
			// newInstance needs an accessible no-argument constructor; if that fails, the
			// exception is logged and null is returned. Because duplicate catches its own
			// reflection errors, a clone whose copy stopped partway is still returned here.
			dest = src.getClass().newInstance();
			duplicate(src, dest);
			return dest;
		}
		catch(IllegalAccessException ex)
		{
			FLog.assertException(ex);
		} 
		catch (InstantiationException ex)
		{
			FLog.assertException(ex);
		}

		return null;
	}










	/**
	 * Copy the fields of object src to object dest, including all fields and their values.
	 * @param src source object
	 * @param dest destination object
	 */
	static void duplicate(Object src, Object dest)
	{
		try
		{
			// getDeclaredFields yields only the fields declared by the runtime class itself, so
			// fields inherited from a superclass are not copied. Any IllegalAccessException or
			// InstantiationException below is logged and ends the loop, leaving later fields
			// uncopied.
			Field[] arrField = src.getClass().getDeclaredFields();
			for(Field f : arrField)
			{
				// Static fields belong to the class rather than the instance, so they are skipped.
				if ( Modifier.isStatic(f.getModifiers()) )
					continue;
				
				Class fieldClass = f.getType();
				
				if ( fieldClass == Integer.TYPE )
				{
					// A final int field keeps whatever value dest's constructor gave it.
					if ( Modifier.isFinal(f.getModifiers()) )
						continue;
					f.setInt(dest, f.getInt(src));
				}
				else if ( fieldClass == Boolean.TYPE )
					f.setBoolean(dest, f.getBoolean(src));
				else if ( fieldClass == Long.TYPE )
					f.setLong(dest, f.getLong(src));
				else if ( fieldClass == Double.TYPE )
					f.setDouble(dest, f.getDouble(src));
				else if ( fieldClass == Float.TYPE )
					f.setFloat(dest, f.getFloat(src));
				else if ( fieldClass == Byte.TYPE )
					f.setByte(dest, f.getByte(src));
				else if ( fieldClass == Short.TYPE )
					f.setShort(dest, f.getShort(src));
				else if ( fieldClass == Character.TYPE )
					f.setChar(dest, f.getChar(src));
				else if ( byte[].class.isAssignableFrom(fieldClass) )
				{
					// A null byte array is skipped rather than copied, so dest keeps its own
					// current value for that field.
					byte[] bs = (byte[])f.get(src);
					if ( bs == null )
						continue;
					
					BArray arr = new BArray(bs);
					f.set(dest, arr.getBytes());
				}						
				else
				{
					// Every other field is dispatched on the runtime class of the source value.
					// The first instanceof test that matches wins, so the order of these branches
					// matters.
					Object obj = f.get(src);
					if ( obj instanceof String )
					{
						// Strings are immutable, so the same reference is shared with src.
						f.set(dest, f.get(src));
					}
					else if ( obj instanceof HashMap )
					{
						// Entries are put into the map already held by dest's field, so that map
						// must exist beforehand. Keys already in dest are overwritten, keys found
						// only in dest stay, and values are shared rather than deep-copied.
						HashMap src_map = (HashMap)obj;
						HashMap dest_map = (HashMap)f.get(dest);
						Set keyset = src_map.keySet();
						for(Object key : keyset)
						{
							dest_map.put(key, src_map.get(key));
						}
					}
					else if ( obj instanceof MapFieldObject )
					{
						// The MapFieldObject's own declared fields are copied by recursion first.
						// Then every source entry is put into dest's existing map object, sharing
						// the values.
						duplicate(f.get(src), f.get(dest));
						
						MapFieldObject src_map = (MapFieldObject)obj;
						MapFieldObject dest_map = (MapFieldObject)f.get(dest);
						for(Object key : src_map.keySet())
						{
							dest_map.put(key, src_map.get(key));
						}
						
					}					
					else if ( obj instanceof ArrayFieldObject )
					{
						// Elements are appended to dest's existing ArrayFieldObject, so anything
						// already in it stays ahead of the copied ones. Boxed primitives and
						// strings are added as the same reference; any other element is rebuilt
						// with its class's no-argument constructor and copied by recursion.
						ArrayFieldObject src_array = (ArrayFieldObject)obj;
						ArrayFieldObject dest_array = (ArrayFieldObject)f.get(dest);
						
						final int size = src_array.size();
						for(int i=0;i<size;i++)
						{
							Object element_value = src_array.get(i); 
							Class element_class = element_value.getClass();
							
							if ( element_class == Integer.TYPE || element_class == Integer.class )
							{
								dest_array.add(element_value);
							}
							else if ( element_class == Boolean.TYPE || element_class == Boolean.class )
							{
								dest_array.add(element_value);
							}
							else if ( element_class == Long.TYPE || element_class == Long.class )
							{
								dest_array.add(element_value);
							}
							else if ( element_class == Short.TYPE || element_class == Short.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Byte.TYPE || element_class == Byte.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Character.TYPE || element_class == Character.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Double.TYPE || element_class == Double.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Float.TYPE || element_class == Float.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == String.class )
							{
								dest_array.add(element_value);
							}
							else
							{
								// After the recursive field copy, an AlterFieldObject element also
								// goes through BasePacket.duplicateSelectValue to copy its
								// selected value. This is the same two-step copy used for
								// AlterFieldObject fields below.
								Object element_object = element_class.newInstance();
								duplicate(element_value, element_object);
								if( element_value instanceof AlterFieldObject )
								{
									BasePacket.duplicateSelectValue((AlterFieldObject)element_value, (AlterFieldObject)element_object);
								}
								dest_array.add(element_object);
							}
							
						}						
						
					}
					else if ( obj instanceof ArrayList )
					{
						// This branch applies the same element rules to a plain ArrayList held by
						// dest. The list must already exist in dest, and copied elements are
						// appended after its current contents.
						ArrayList src_array = (ArrayList)obj;
						ArrayList dest_array = (ArrayList)f.get(dest);
						
						final int size = src_array.size();
						
						for(int i=0;i<size;i++)
						{
							Object element_value = src_array.get(i); 
							Class element_class = element_value.getClass();
							
							if ( element_class == Integer.TYPE || element_class == Integer.class )
							{
								dest_array.add(element_value);
							}
							else if ( element_class == Boolean.TYPE || element_class == Boolean.class )
							{
								dest_array.add(element_value);
							}
							else if ( element_class == Long.TYPE || element_class == Long.class )
							{
								dest_array.add(element_value);
							}
							else if ( element_class == Short.TYPE || element_class == Short.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Byte.TYPE || element_class == Byte.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Character.TYPE || element_class == Character.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Double.TYPE || element_class == Double.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == Float.TYPE || element_class == Float.class )
							{
								dest_array.add(element_value);
							}	
							else if ( element_class == String.class )
							{
								dest_array.add(element_value);
							}
							else
							{
								Object element_object = element_class.newInstance();
								duplicate(element_value, element_object);
								
								if( element_value instanceof AlterFieldObject )
								{
									BasePacket.duplicateSelectValue((AlterFieldObject)element_value, (AlterFieldObject)element_object);
								}
								dest_array.add(element_object);
							}
							
						}
					}					
					else if ( obj instanceof AlterFieldObject )
					{
						// dest's AlterFieldObject is used as it is and is never created here, so
						// it must already exist before its own fields and its selected value are
						// copied.
						AlterFieldObject src2 = (AlterFieldObject)obj;
						AlterFieldObject dest2 = (AlterFieldObject)f.get(dest);
						duplicate(src2, dest2); //duplicate AlterFieldObject itself
						BasePacket.duplicateSelectValue(src2, dest2); //duplicate the selected value
					}
					else
					{
						// A null source value clears dest's field.
						if ( obj == null )
							f.set(dest, null);
						else
						{
							// Otherwise dest's existing object is reused if there is one. Only
							// when it is null is a new instance of the source value's runtime
							// class created and stored, then filled by recursion.
							Object d_obj = f.get(dest);
							if ( d_obj == null )
							{
								d_obj = obj.getClass().newInstance();
								f.set(dest, d_obj);
							}

							duplicate(obj, d_obj);
						}
					}					
					
				}
				
			}
			
			
		}
		catch(IllegalAccessException ex)
		{
			FLog.assertException(ex);
		}
		catch(InstantiationException ex)
		{
			FLog.assertException(ex);
		}
	}



	/**
	 * Compare two objects field by field, using the given field definitions.
	 * Every difference found is reported through FLog.assertFalse.
	 */
	static public boolean isEqual(BaseField[] arrField, BasePacket pt1, Object obj1, BasePacket pt2, Object obj2)
	{
		// Identical references, including both null, count as equal. A null on one side or
		// differing runtime classes return false without logging; only field-level mismatches
		// write a log message.
		if ( obj1 == obj2 )
			return true;
		
		if ( obj1 == null && obj2 == null )
			return true;
		
		if ( obj1 == null || obj2 == null )
			return false;
		
		if ( obj1.getClass() != obj2.getClass() )
			return false;
		
		for(BaseField f : arrField)
		{
			// Both owners must agree on whether the field is omitted for their object. A field
			// omitted on both sides is skipped without comparing values.
			if ( pt1.isOmit(f, obj1) != pt2.isOmit(f, obj2) )
			{
				FLog.assertFalse("isEqual function failed，isOmit is different， field=" + f );
				return false;
			}
			
			if ( pt1.isOmit(f, obj1) )
				continue;
			
			// A field flagged isPt takes its value from the packet itself through get_pt, not from
			// the object being compared.
			Object value1 = f.isPt()?pt1.get_pt():pt1.getFieldValue(f, obj1);
			Object value2 = f.isPt()?pt2.get_pt():pt2.getFieldValue(f, obj2);
			
			if ( value1 == null && value2 == null )
				continue;
			
			// A null on only one side returns false without a log message.
			if ( value1 == null || value2 == null )
				return false;
			
			// Scalar and byte-array kinds are compared through EqualUtil.isEqual, while string and
			// pt fields use equals on the first value.
			if ( f instanceof IntField)
			{
				if ( !EqualUtil.isEqual(value1, value2) )
				{
					FLog.assertFalse("isEqual function failed, values are different, field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof LongField )
			{
				if ( !EqualUtil.isEqual(value1, value2) )
				{
					FLog.assertFalse("isEqual function failed, values are different, field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof FloatField )
			{
				if ( !EqualUtil.isEqual(value1, value2) )
				{
					boolean b = EqualUtil.isEqual(value1, value2);
					FLog.assertFalse("isEqual function failed, values are different,  field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof DoubleField )
			{
				if ( !EqualUtil.isEqual(value1, value2) )
				{
					boolean b = EqualUtil.isEqual(value1, value2);
					
					FLog.assertFalse("isEqual function failed, values are different, field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof BooleanField )
			{
				if ( !EqualUtil.isEqual(value1, value2) )
				{	
					FLog.assertFalse("isEqual function failed, values are different, field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof BytesField )
			{
				if ( !EqualUtil.isEqual(value1, value2) )
				{
					FLog.assertFalse("isEqual function failed，values are different， field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof StringField )
			{
				if ( !value1.equals(value2) )
				{
					FLog.assertFalse("isEqual function failed, values are different, field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}
			}
			else if ( f instanceof PtField )
			{
				if ( !value1.equals(value2) )
				{
					FLog.assertFalse("isEqual function failed, values are different, field=" + f + " value1="+value1 + " value2=" + value2);
					return false;
				}				
			}
			else if ( f instanceof AlterField )
			{
				AlterField field = (AlterField)f;
				AlterFieldObject obj_value1 = (AlterFieldObject)value1;
				AlterFieldObject obj_value2 = (AlterFieldObject)value2;
				
				// Reaching this point means obj1 and obj2 are distinct references. So two
				// AlterFieldObjects that are the same wrapper, or that select the very same
				// object, are treated as a mismatch.
				if ( obj_value1 == obj_value2 || obj_value1.m_objSelect == obj_value2.m_objSelect )
				{
					if ( obj1 != obj2 )
					{
						FLog.assertFalse("isEqual function failed, two different Object but AlterField point to same object， field=" + f);
						return false;						
					}
				}
				else
				{
					// Otherwise both selected objects must share a runtime class. Their
					// definitions from getSelectField must be the same BaseField instances in the
					// same order, and then the selected objects are compared by recursion with
					// those fields.
					if ( obj_value1.m_objSelect.getClass() != obj_value2.m_objSelect.getClass() )
					{
						FLog.assertFalse("isEqual function failed, AlterField point to different class, field=" + f);
						return false;
					}
					
					ObjectField field_find1 = pt1.getSelectField(field, obj_value1);
					ObjectField field_find2 = pt1.getSelectField(field, obj_value2);
					
					if ( field_find1 == null || field_find2 == null )
					{
						FLog.assertFalse("AlterField cna't find select object");
						return false;						
					}
					
					BaseField[] arr_fields1 = field_find1.getFields();
					BaseField[] arr_fields2 = field_find2.getFields();
					
					if ( !isSameFields(arr_fields1, arr_fields2) )
					{
						FLog.assertFalse("isEqual function failed，the object value that AlterField point to is different, field=" + f);
						return false;	
					}
					
					if ( !isEqual(arr_fields1, pt1, obj_value1.m_objSelect, pt2, obj_value2.m_objSelect) )
					{
						FLog.assertFalse("isEqual function failed，the object value that AlterField point to is different, field=" + f);
						return false;
					}
					
				}
				
			}			
			else if ( f instanceof ObjectField || f instanceof MapField )
			{
				// Object and map fields recurse with the field's sub-field list. When the value is
				// a MapFieldObject, that recursive call also compares its entries at the end of
				// the method.
				BaseField[] arr_fields1 = ((ObjectField)f).getFields();
				
				if ( !isEqual(arr_fields1, pt1, value1, pt2, value2) )
				{
					FLog.assertFalse("isEqual function failed，the object value that ObjectField point to is different, field=" + f);
					return false;
				}
				
			}
			else if ( f instanceof ArrayField )
			{
				ArrayField field = (ArrayField)f;
				
				ArrayFieldObject obj_value1 = (ArrayFieldObject)value1;
				ArrayFieldObject obj_value2 = (ArrayFieldObject)value2;
				
				BaseField elmField = field.getElementField();

				// Both arrays must have the same size, and elements are compared at the same
				// index, so order matters: [1,2] and [2,1] differ at i=0.
				final int size = obj_value1.size();
				if ( size != obj_value2.size() )
				{
					FLog.assertFalse("isEqual function failed，size of ArrayField is different, field=" + f);
					return false;
				}
				
				// The element field kind decides the comparison: plain values use equals, packets
				// use BasePacket.isEqual, object elements recurse with the element field's
				// sub-fields, and AlterField elements follow the same rules as a top-level
				// AlterField.
				if ( elmField instanceof ElementValueField)
				{
					for(int i=0;i<size;i++)
					{
						Object objElm1 = obj_value1.get(i);
						Object objElm2 = obj_value2.get(i);
						if ( !objElm1.equals(objElm2) )
						{
							FLog.assertFalse("isEqual function failed，elements of ArrayField are different, field=" + f + " i="+i + "\r\n objElm1=" + objElm1 + " objElm2=" + objElm2);
							return false;	 
						}
					}							
				}
				else if ( elmField instanceof PacketField )
				{
					for(int i=0;i<size;i++)
					{
						BasePacket p1 = (BasePacket)obj_value1.get(i);
						BasePacket p2 = (BasePacket)obj_value2.get(i);
						if ( !p1.isEqual(p2) )
						{
							FLog.assertFalse("isEqual function failed，elements of ArrayField are different, field=" + f + " i="+i + "\r\n p1=" + p1 + " p2=" + p2);
							return false;	 
						}
					}	
				}
				else if ( elmField instanceof ObjectField )
				{
					for(int i=0;i<size;i++)
					{
						Object objElm1 = obj_value1.get(i);
						Object objElm2 = obj_value2.get(i);
						
						if( elmField instanceof AlterField )
						{
							AlterField field_alter = (AlterField)elmField;
							AlterFieldObject obj_alter1 = (AlterFieldObject)objElm1;
							AlterFieldObject obj_alter2 = (AlterFieldObject)objElm2;
							if ( obj_alter1 == obj_alter2 || obj_alter1.m_objSelect == obj_alter2.m_objSelect )
							{
								if ( obj1 != obj2 )
								{
									FLog.assertFalse("isEqual function failed，two different Objects，but AlterField point to same object， field=" + f);
									return false;						
								}
							}
							else
							{
								if ( obj_alter1.m_objSelect.getClass() != obj_alter2.m_objSelect.getClass() )
								{
									FLog.assertFalse("isEqual function failed，but AlterField point to different class object， field=" + f);
									return false;
								}
								
								ObjectField field_find1 = pt1.getSelectField(field_alter, obj_alter1);
								ObjectField field_find2 = pt1.getSelectField(field_alter, obj_alter2);
								
								if ( field_find1 == null || field_find2 == null )
								{
									FLog.assertFalse("AlterField can't find select object");
									return false;						
								}
								
								BaseField[] arr_fields1 = field_find1.getFields();
								BaseField[] arr_fields2 = field_find2.getFields();
								
								if ( !isSameFields(arr_fields1, arr_fields2) )
								{
									FLog.assertFalse("isEqual function failed，the object value that AlterField point to is different, field=" + f);
									return false;	
								}
								 
								if ( !isEqual(arr_fields1, pt1, obj_alter1.m_objSelect, pt2, obj_alter2.m_objSelect) )
								{
									FLog.assertFalse("isEqual function failed，the object value that AlterField point to is different, field=" + f + "\r\n obj1=" + obj1 + " obj2=" + obj2);
									return false;
								}
								
							}
							
						}
						else
						{
							if ( !isEqual(((ObjectField)elmField).getFields(), pt1, objElm1, pt2, objElm2) )
							{
								FLog.assertFalse("isEqual function failed，the object value that AlterField point to is different, field=" + f);
								return false;
							}	
						}
					}
				}
				else
				{
					// An unexpected element kind is logged but does not return false, so the
					// comparison goes on with the next field.
					FLog.assertFalse("Error! ArrayField should not have Element Field, elmField="+elmField);
				}				
			}
			else if ( f instanceof PacketField )
			{
				if ( !((BasePacket)value1).isEqual((BasePacket)value2) )
				{
					FLog.assertFalse("isEqual function failed，elements of PacketField are different, field=" + f);
					return false;
				}
			}
			else if ( f instanceof ElementValueField )
			{
				// As with unsupported kinds below, this only logs, and the field counts as equal.
				FLog.assertFalse("Error! should not have ValueField, f=" + f);
			}
			else
			{
				FLog.assertFalse("PacketUtil.isEqual error! field is not supported, f="+f);
			}
		}

		// compare the entries of a MapFieldObject
		if( obj1 instanceof MapFieldObject )
		{
			// Map entries are compared after all declared fields. Both key arrays are sorted first
			// so insertion order does not matter: keys {b, a} and {a, b} both become {a, b}.
			// Arrays.sort needs mutually Comparable keys and throws ClassCastException otherwise.
			MapFieldObject mapObj1 = (MapFieldObject)obj1;
			MapFieldObject mapObj2 = (MapFieldObject)obj2;
			
			Object[] keys1 = mapObj1.keys();
			Object[] keys2 = mapObj2.keys();
			Arrays.sort(keys1);
			Arrays.sort(keys2);
			
			// keys
			if( isSameArray(keys1, keys2) == false )
			{
				// The length test only chooses the log message; the result is false either way.
				if( keys1.length != keys2.length )
				{
					FLog.assertFalse("isEqual function failed，key length of MapFieldObject is different");
				}
				else
				{
					FLog.assertFalse("isEqual function failed，key value of MapFieldObject is different");
				}				
				return false;
			}

			// values
			for (Object key : keys1)
			{
				// The keys are known to match, so each value in the first map is compared with
				// equals to the value under the same key in the second.
				Object value1 = mapObj1.get(key);
				Object value2 = mapObj2.get(key);
				if( value1.equals(value2) == false )
				{
					FLog.assertFalse( "isEqual function failed，value of MapFieldObject is different，Key=" + key + "，Value = " + 
											"「" + value1 + " (type:" + value1.getClass().getName()+")" + "」 and " + 
											"「" + value2 + " (type:" + value2.getClass().getName()+")" + "」");
					return false;
				}
			}			
		}
		
		return true;
	}


	/**
	 * Returns true when both arrays have the same length and every element equals its counterpart;
	 * two empty arrays are equal. For example, [1,2] against [1,3] stops at index 1 and returns
	 * false. array1 must hold no null elements because equals is called on them.
	 */
	static boolean isSameArray(Object[] array1, Object[] array2)
	{
		boolean ret = false;
		
		if( array1.length == array2.length )
		{
			for(int i=0;i<array1.length;i++)
			{
				if( array1[i].equals(array2[i]) == false)
				{
					return ret;
				}
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	
	/**
	 * Works like isSameArray but compares BaseField entries by reference. Two field lists match
	 * only if they hold the identical definition objects in the same order.
	 */
	static boolean isSameFields(BaseField[] array1, BaseField[] array2)
	{
		boolean ret = false;
		
		if( array1.length == array2.length )
		{
			for(int i=0;i<array1.length;i++)
			{
				if( array1[i] == array2[i] )
					continue;
				else
					return ret;				
			}
			
			ret = true;
		}
		
		return ret;
	}	
}
