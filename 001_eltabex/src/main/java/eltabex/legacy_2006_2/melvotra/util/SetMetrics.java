/*
 * Sorts objects into sets keyed by their exact runtime class, so questions about which kinds of
 * objects are present are answered per class. filter and getNum match stored classes to the given
 * types by assignability. isExclusive checks that every stored class fits at least one of the
 * given types. A class whose set becomes empty is removed from the table.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SetMetrics
{
	private final Hashtable<Class,Set<Object>> d_hash;
	
	public SetMetrics( Collection objs )
	{
		d_hash = new Hashtable<Class,Set<Object>>();
		Iterator<?> it = objs.iterator();
		while( it.hasNext() )
			add( it.next() );
	}
	
	public SetMetrics()
	{
		this(Collections.EMPTY_SET);
	}
	
	/**
	 * Grouping uses getClass, so a null object throws NullPointerException.
	 */
	public void add( Object obj )
	{
		addEntry( obj.getClass(), obj );
	}
	
	public boolean contains( Object obj )
	{
		Set set = d_hash.get( obj.getClass() );
		if( set != null )
			return( set.contains( obj ) );
		return( false );
	}
	
	public void remove( Object obj )
	{
		removeEntry( obj.getClass(), obj );
	}
	
	public void clear()
	{
		d_hash.clear();
	}
	
	/**
	 * Dropping an emptied set keeps the key set to classes that still have members, which
	 * isExclusive relies on.
	 */
	private void removeEntry( Class clazz, Object obj )
	{
		Set<Object> ls = d_hash.get( clazz );
		if( ls == null )
			return;
		ls.remove( obj );
		if( ls.isEmpty() )
			d_hash.remove( clazz );
	}
	
	private void addEntry( Class clazz, Object obj )
	{
		Set<Object> ls = d_hash.get( clazz );
		if( ls == null )
		{
			ls = new HashSet<Object>();
			d_hash.put( clazz, ls );
		}
		ls.add( obj );
	}
	
	/**
	 * An object whose class matches several of the given types is added once, since the result is
	 * a set; e.g. with 1 and "a" stored, filter(Number.class) gives {1}.
	 */
	public <T> Set<T> filter( Class<? extends T>... types )
	{
		Set<T> s = new HashSet<T>();
		Iterator<Map.Entry<Class,Set<Object>>> it = d_hash.entrySet().iterator();
		while( it.hasNext() )
		{
			Map.Entry<Class, Set<Object>> entry = it.next();
			for( Class curClass : types )
			{
				if( curClass.isAssignableFrom( entry.getKey()) )
				{
					Iterator<Object> objs = entry.getValue().iterator();
					while( objs.hasNext() )
						s.add( (T)curClass.cast( objs.next() ) );
				}
			}
		}
		return s;
	}
	
	public int getNum( Class... types )
	{
		return( filter( types ).size() );
	}
	
	/**
	 * Returns false when nothing is stored; e.g. with 1 and "a" stored, isExclusive(Number.class)
	 * is false but isExclusive(Number.class, String.class) is true.
	 */
	public boolean isExclusive( Class... types )
	{
		boolean atLeastOne = false;
		Iterator<Class> it = d_hash.keySet().iterator();
		while( it.hasNext() )
		{
			boolean matches = false;
			Class clazz = it.next();
			for( Class curClass : types )
			{
				if( curClass.isAssignableFrom( clazz ) )
				{
					matches = true;
					break;
				}
			}
			if( !matches )
				return( false );
			atLeastOne = true;
		}
		return( atLeastOne );
	}
}
