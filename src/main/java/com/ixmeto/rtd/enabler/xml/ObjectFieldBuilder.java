/*
 * Turns an object's public no-argument get methods into a tree of IXmlField values by reflection,
 * and separately implements TlvRecord over a tag byte and a data array. populate walks the
 * top-level getters and calls toField for each value. toField recurses into collections, arrays
 * and com.ixmeto objects, and for nested objects it goes through addGetters, which calls toField
 * again for each getter. Both paths select getters by the "get" prefix and by the
 * XmlConverter.EXCLUDED_METHODS list. The static XML methods use no instance fields; the TlvRecord
 * methods work only on the parser, tag and data given to the three-argument constructor.
 */
package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Builds XML fields from an object's getters, and also holds a tag with its
 * data bytes.
 */
public final class ObjectFieldBuilder implements com.ixmeto.rtd.enabler.common.tlv.TlvRecord {

    /**
     * Set only by the three-argument constructor, and asBlocks needs it.
     */
    private com.ixmeto.rtd.enabler.common.tlv.TlvParser parser;
    private byte tag;
    private byte[] data;

    public ObjectFieldBuilder() {
        super();
    }

    /** Adds a field for every getter of the object whose name is not yet in the list. */
    static void populate(Object obj, List<IXmlField> fields) throws Exception {


        // getMethods also returns inherited public methods such as getClass, which the exclusion
        // list removes. The array's order is not specified, so the order of the fields follows
        // what the JVM returns.
        Method[] methods = obj.getClass().getMethods();


        for (Method m : methods)
        {
            if (isGetter(m))
            {
                // An exception thrown by a getter here leaves populate, whereas addGetters turns
                // it into an empty value.
                Object objResult = m.invoke(obj);

                // Dropping the three-letter prefix gives the field name, e.g. getProductName
                // becomes ProductName.
                IXmlField field = new XmlField(m.getName().substring(3));

                // A name already in the list is kept, so entries the caller added first take
                // precedence; the getter has still been invoked by this point.
                if (!containsField(field.getName(), fields))
                    fields.add(toField(objResult, field));
            }
        }
    }

    /**
     * Null becomes empty text and a Calendar becomes dd/mm/yyyy hh:mm. Strings and enums use
     * toString. Lists, arrays and com.ixmeto objects become nested XmlNodes, and anything
     * else uses toString.
     */
    private static IXmlField toField(Object obj, IXmlField field) throws Exception {

        if (obj == null)
            field.setValue("");
        else if (obj instanceof Calendar)
            field.setValue(CalendarUtils.getFormattedDate((Calendar) obj, "%1$td/%1$tm/%1$tY %1$tR"));
        else if ((obj.getClass().isPrimitive()) || (obj instanceof String) || (obj.getClass().isEnum()))
            field.setValue(obj.toString());
        else if(obj instanceof Collection)
        {
            // Copying into a list gives index access for any Collection, including sets.
            List objs = new ArrayList((Collection) obj);
            // Only the first element is checked. An empty collection, or one whose first element
            // is null, becomes the text [], while a later null becomes an empty value.
            if(objs.isEmpty() || objs.get(0) == null)
                field.setValue("[]");
            else
            {
                IXmlField field1 = new XmlNode(field.getName());
                for(int i = 0; i < objs.size(); i++)
                {
                    // Each child is named after the node plus its index, e.g. a Journeys list of
                    // two gives Journeys [0] and Journeys [1].
                    IXmlField field2 = new XmlField(new StringBuilder().append(
                            field1.getName()).append(" [").append(i).append("]").toString());

                    field = toField(objs.get(i), field2);
                    field1.addField(field);
                }

                field = field1;
            }
        }
        else if (obj.getClass().isArray())
        {
            // A byte array becomes one text value through ByteUtils rather than a node for each
            // byte.
            if(obj.getClass() == byte[].class)
                field.setValue("" + ByteUtils.byteArrayToString((byte[])obj));
            else
            {
                // Primitive arrays other than byte[] (such as short[]) are boxed element by element.
                Object[] objs = new Object[java.lang.reflect.Array.getLength(obj)];
                for (int i = 0; i < objs.length; i++)
                    objs[i] = java.lang.reflect.Array.get(obj, i);


                // This is the same [] rule as for collections, applied to the boxed elements.
                if(objs.length <= 0 || objs[0] == null)
                    field.setValue("[]");

                else
                {
                    IXmlField field1 = new XmlNode(field.getName());
                    for(int i = 0; i < objs.length; i++)
                    {
                        IXmlField field2 = new XmlField(new StringBuilder().append(
                                field1.getName()).append(" [").append(i).append("]").toString());


                        field = toField(objs[i], field2);
                        field1.addField(field);
                    }


                    field = field1;
                }

            }
        }
        else if (obj.getClass().getName().startsWith("com.ixmeto"))
        {
            Method[] methods = obj.getClass().getMethods();


            IXmlField field1 = new XmlNode(field.getName());

            addGetters(methods, field1, obj);
            field = field1;

        }
        else
            field.setValue(obj.toString());

        return field ;
    }

    /**
     * Unlike populate, this adds every matching getter without checking for duplicate names, and
     * it turns a throwing getter into an empty value.
     */
    private static void addGetters(Method[] methods, IXmlField field, Object obj) throws Exception
    {
        for (Method m : methods)
        {
            String name = m.getName();

            if (name.startsWith("get")  && !isExcluded(name))
            {

                if (m.getParameterTypes().length == 0)
                {

                    IXmlField field2 = new XmlField(name.substring(3));

                    // A getter that throws is written with an empty value
                    Object objResult =  "";
                    try {   objResult = m.invoke(obj); }
                    catch (Exception ex) {}

                    field2 = toField(objResult, field2);
                    field.addField(field2);
                }
            }
        }
    }

    private static boolean containsField(String name, List<IXmlField> fields)
    {
        for (IXmlField field : fields) {
            if (field.getName().equals(name))
                return true;
        }
        return false;
    }

    private static boolean isGetter(Method method) {

        // A getter here is any public method named with the get prefix that takes no parameters
        // and is not on the exclusion list.
        return ((method.getParameterTypes().length == 0) && (method.getName().startsWith("get")) && (!isExcluded(method.getName())));
    }

    private static boolean isExcluded(String methodName) {

        // Names are matched whole and exactly, so getClassCode is skipped but getClassCodes would
        // not be.
        for (String name : XmlConverter.EXCLUDED_METHODS) {
            if (methodName.equals(name))
                return true;
        }

        return false;
    }

    public ObjectFieldBuilder(com.ixmeto.rtd.enabler.common.tlv.TlvParser parser, byte tag, byte[] data) {
        this.parser = parser;
        this.tag = tag;
        this.data = data;
    }

    @Override
    public final byte getTag() {

        return tag;
    }

    @Override
    public final byte[] getData() {

        return data;
    }

    @Override
    public final void assertLength(int expected) {
        // asByte relies on this check so that data[0] exists; e.g. two data bytes give "Expected
        // tag to be length 1 but was 2".
        if (data.length != expected) {
            throw new IllegalArgumentException("Expected tag to be length "
                    + expected + " but was " + data.length);
        }
    }

    @Override
    public final byte asByte() {
        assertLength(1);
        return data[0];
    }

    @Override
    public final List<com.ixmeto.rtd.enabler.common.tlv.TlvRecord> asBlocks() {

        // Parses this record's data from offset 0 into its nested records; the parser must have
        // been given at construction.
        return parser.parse(data, 0);
    }
}
