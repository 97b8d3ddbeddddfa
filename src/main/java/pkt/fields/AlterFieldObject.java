package pkt.fields;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Holder of an alternative: m_objSelect points at the member object of the subclass that is the
 * chosen alternative.
 */
public abstract class AlterFieldObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    static final String SELECT_FIELD_NAME = "m_objSelect";
    static Field sm_selectField;

    public Object m_objSelect;

    public static Field getSelectJavaField()
    {
        if (sm_selectField == null)
        {
            try
            {
                sm_selectField = AlterFieldObject.class.getDeclaredField(SELECT_FIELD_NAME);
            }
            catch (NoSuchFieldException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return sm_selectField;
    }

    public static String getSelectJavaFieldName()
    {
        return SELECT_FIELD_NAME;
    }
}
