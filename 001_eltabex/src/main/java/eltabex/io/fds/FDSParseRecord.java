/*
 * Gives typed read access to a parsed record's fields, plus optional debug info that ties the
 * record back to its source text. Scalar getters cast the stored value to the type the caller
 * expects. Array and list getters build new containers sized from the spec or a minimum length,
 * padding gaps with the field spec's element initial value when checkRequired is set, so callers
 * get a fully sized result.
 */
package eltabex.io.fds;

import java.util.ArrayList;
import java.util.List;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Lists;

public class FDSParseRecord
    extends FDSRecord
{
    static final long serialVersionUID = 1L;

    private FDSRecordDebugInfo d_debugInfo = null;

    public FDSParseRecord( final FDSRecordSpec recSpec, final boolean autoCreateFields )
    {
        super( recSpec, autoCreateFields );
    }

    public FDSRecordDebugInfo getDebugInfo()
    {
        return d_debugInfo;
    }

    public void setDebugInfo( FDSRecordDebugInfo info )
    {
        d_debugInfo = info;
    }

    /**
     * The result is shaped by the spec's dimensions, not by the stored array, so a missing stored
     * array still yields a full-size one. The filler is the element checker's initial value only
     * when checkRequired is true, otherwise null. The key must name an ArrayFld, or the cast
     * fails.
     */
    public <T> FDSArray<T> getArray( String key, boolean checkRequired )
    {
        FDSRecordSpec.ArrayFld srcFld = (FDSRecordSpec.ArrayFld) getSpec().fields.get( key );
        T initialValue = checkRequired ? (T) srcFld.elementChecker.initialValue : null;

        FDSArray<T> srcArray = (FDSArray<T>) get( key, checkRequired );
        FDSArray<T> dstArray =
            new FDSArray<T>( initialValue, srcFld.dimensions );
        if( srcArray != null ) {
            int[] pos = new int[ srcFld.dimensions.length ];
            setArray( dstArray, srcArray, 0, pos );
        }
        return dstArray;
    }

    private <T> void setArray( FDSArray<T> dstArray, FDSArray<T> srcArray,
        int dimIdx, int[] pos )
    {
        // Visits every index of the destination recursively, one dimension per call, reusing pos
        // as the cursor. For dimensions {2,3}, the outer call sets pos[0] to 0 and then 1, and the
        // inner call walks pos[1] from 0 to 2, so six cells are read. Null source cells are
        // skipped, so the filler stays in them.
        int n = dstArray.getDimensions()[ dimIdx ];
        if( dimIdx == pos.length-1 ) {
            for( int i = 0; i < n; i++ ) {
                pos[ dimIdx ] = i;
                T val = srcArray.get( pos );
                if( val != null ) dstArray.set( val, pos );
            }
        } else {
            for( int i = 0; i < n; i++ ) {
                pos[ dimIdx ] = i;
                setArray( dstArray, srcArray, dimIdx+1, pos );
            }
        }
    }

    public <T> List<T> getList( String name, boolean checkRequired )
    {
        return getList( name, 0, checkRequired );
    }

    public <T> List<T> getList( String name, int minLen, boolean checkRequired )
    {
        // The filler is the list spec's element initial value only when checkRequired is true;
        // otherwise gaps stay null.
        T initialValue = checkRequired
            ? (T) ((FDSRecordSpec.ListFld)getSpec().fields.get( name )).elementChecker.initialValue
            : null;

        List<T> srcList = (List<T>)get( name, checkRequired );
        List<T> dstList;
        // A missing list gives null when no minimum length is asked for, and otherwise gives
        // minLen filler values.
        if( srcList == null ) {
            if( minLen == 0 ) {
                dstList = null;
            } else {
                dstList = Lists.filled( minLen, initialValue );
            }
        } else {
            // The result has max(minLen, stored size) slots from Lists.filled. Non-null stored
            // entries overwrite the slot at the same index, so null stored entries keep the
            // filler.
            dstList = Lists.filled( Math.max( minLen, srcList.size() ),
                                    initialValue );
            for( int i = 0; i < srcList.size(); i++ ) {
                T val = srcList.get( i );
                if( val != null ) dstList.set( i, val );
            }
        }
        return dstList;
    }

    public String getString( String key, boolean checkRequired )
    {
        return (String)get( key, checkRequired );
    }

    @Override
    public String getString( String key )
    {
        return (String)get( key );
    }

    public Boolean getBoolean( String key, boolean checkRequired )
    {
        return (Boolean)get( key, checkRequired );
    }

    public Boolean getBoolean( String key )
    {
        return (Boolean)get( key );
    }

    public Double getDouble( String key, boolean checkRequired )
    {
        return (Double)get( key, checkRequired );
    }

    public Double getDouble( String key )
    {
        return (Double)get( key );
    }

    public UnitDouble getUnitDouble( String key, boolean checkRequired )
    {
        return (UnitDouble)get( key, checkRequired );
    }

    public UnitDouble getUnitDouble( String key )
    {
        return (UnitDouble)get( key );
    }

    /**
     * The stored value is read as a plain Double and tagged with the given unit; a missing value
     * stays null rather than becoming zero.
     */
    public UnitDouble getUnitDouble( String key, Unit unit, boolean checkRequired )
    {
        Double val = (Double)get( key, checkRequired );
        if( val == null ) return null;
        return new UnitDouble( val, unit );
    }

    public UnitDouble getUnitDouble( String key, Unit unit )
    {
        Double val = (Double)get( key );
        if( val == null ) return null;
        return new UnitDouble( val, unit );
    }

    public List<UnitDouble> getUnitDoubleList( String key, Unit unit,
        boolean checkRequired )
    {
        return getUnitDoubleList( key, unit, checkRequired, 0 );
    }

    public List<UnitDouble> getUnitDoubleList( String key, Unit unit,
        boolean checkRequired, int minLen )
    {
        // Goes through getList, so the padding to minLen and the filler rules are the same. Null
        // entries, including a null filler, stay null instead of being wrapped.
        List<Double> lst = getList( key, minLen, checkRequired );
        if( lst == null ) return null;

        List<UnitDouble> udLst = new ArrayList<UnitDouble>( lst.size() );
        for( Double val : lst ) {
            UnitDouble ud;
            if( val == null ) {
                ud = null;
            } else {
                ud = new UnitDouble( val.doubleValue(), unit );
            }
            udLst.add( ud );
        }
        return udLst;
    }

    public Integer getInteger( String key, boolean checkRequired )
    {
        return (Integer)get( key, checkRequired );
    }

    public Integer getInteger( String key )
    {
        return (Integer)get( key );
    }
}
