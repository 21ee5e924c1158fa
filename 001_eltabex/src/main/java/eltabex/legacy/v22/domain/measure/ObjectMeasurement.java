/*
 * Ties a measurement to the object that produces it, adding an id, an object-type label and the
 * source object. The name prefixes the label and the source's name. The source also joins the hash
 * and the equality check, so it must not be null. The id and label are never compared.
 */
package eltabex.legacy.v22.domain.measure;

import eltabex.Intl;
import eltabex.domain.measure.IMsrProducer;

public class ObjectMeasurement<T extends IMsrProducer> extends Measurement
{
    static final long serialVersionUID = 1L;
    
    private final int    d_id;
    private final String d_objType;
    private final T      d_obj;
    
    public ObjectMeasurement(int id,String objType,T obj,String desc,
                             int unitType,int qtyType,int outputTypes)
    {
        this(id,objType,obj,desc,unitType,qtyType,outputTypes,false); 
    }

    public ObjectMeasurement(int id,String objType,T obj,String desc,
            int unitType,int qtyType,int outputTypes,boolean mixFracOnly)
    {
        super(desc,unitType,qtyType,outputTypes,mixFracOnly);
        d_id      = id;
        d_objType = objType;
        d_obj     = obj;
    }
    
    public int getID()   { return d_id; }
    public T getSource() { return d_obj; }
    
    @Override
    public String getName()
    {
        // With the pattern as written, type "Device", source name "D1" and base name "Temperature"
        // give "[Device: D1] Temperature".
        return String.format(Intl.__("[%1$s: %2$s] %3$s"),d_objType,d_obj.getName(),super.getName());
    }

    @Override
    public int hashCode() { return super.hashCode() + d_obj.hashCode(); }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        if (!(obj instanceof ObjectMeasurement)) return false;
        return ((ObjectMeasurement) obj).d_obj.equals(d_obj);
    }
}
