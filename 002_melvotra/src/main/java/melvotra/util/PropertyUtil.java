/*
 * Reads or writes one property across a mixed collection of objects, acting only on those that are
 * instances of the property's type. A read folds the values into one answer: the common value,
 * NON_UNIFORM when they differ, or NOT_SUPPORTED when no object supplies one.
 */
package melvotra.util;

import java.util.Collection;

/**
 * utility class to factor-in the "get if uniform or N/S or N/A etc." common patterns
 */
public class PropertyUtil
{
    /**
     * These sentinels are compared by identity, so no real property value can be mistaken for
     * them.
     */
    public static final Object NON_UNIFORM = new Object();
    public static final Object NOT_SUPPORTED = new Object();
    
    public interface IProp<ObjT, PropT>
    {
        public Class<ObjT> getType();
        public void set(ObjT dest, PropT val);
        public Object get(ObjT obj);
        public boolean equal(PropT lval, PropT rval);
    }
    
    public static abstract class AProp<ObjT, PropT> implements IProp<ObjT, PropT>
    {
        private final Class<ObjT> d_type;
        public AProp(Class<ObjT> type) { d_type = type; }
        public Class<ObjT> getType() { return d_type; }
        public boolean equal(PropT lval, PropT rval) { return theUtil.equal(lval, rval); }
    }
    
    static public <ObjT, PropT> Object getProperty(IProp<ObjT, PropT> prop, Collection<?> objects)
    {
        if (objects.isEmpty())
            return NOT_SUPPORTED;
        Object ret = NOT_SUPPORTED;
        for (Object o : objects)
        {
            if (prop.getType().isInstance(o))
            {
                final Object val = prop.get((ObjT)o);
                // A single NON_UNIFORM answer from any object decides the whole result at once.
                if (val == NON_UNIFORM)
                    return NON_UNIFORM;
                if (val == NOT_SUPPORTED)
                    continue;
                // The first supported value seeds ret and later ones are compared with prop.equal.
                // Example: values 5, NOT_SUPPORTED, 5 give 5, while values 5 and 7 give
                // NON_UNIFORM at the second object.
                if (NOT_SUPPORTED == ret)
                    ret = val;
                else if (!prop.equal((PropT)ret, (PropT)val))
                    return NON_UNIFORM;
            }
        }
        return ret;
    }
    
    static public <ObjT, PropT> void setProperty(IProp<ObjT, PropT> prop, PropT val, Collection<?> objects)
    {
        for (Object o : objects)
        {
            if (prop.getType().isInstance(o))
                prop.set((ObjT)o, val);
        }
    }
}
