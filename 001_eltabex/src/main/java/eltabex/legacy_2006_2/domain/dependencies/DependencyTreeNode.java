package eltabex.legacy_2006_2.domain.dependencies;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * This represents a tree of dependencies.
 * 
 * CONTAINS: An object, a map of child nodes representing the objects
 * the stored object depends upon.
 */
public class DependencyTreeNode implements Serializable
{
   /** For serialization */
   static final long serialVersionUID = 1L;

   // Instance data
   /** Children of this node, the list of objects the object depends on */
   private final Map<Object,DependencyTreeNode> d_children;
   /** The object stored here (an object in domain -- top-level) */
   private final Object                         d_object;

   /** 
    * REQUIRES: a_object is a valid base-object in the domain
    * ENSURES: Creates an empty node.
    */
   public DependencyTreeNode( Object a_object )
   {
      // A raw HashMap is used here, so the children map starts empty and can be filled later
      // through addChild.
      this(a_object,new HashMap());
   }

   /**
    * ENSURES: Constructs an object dep tree node
    */
   public DependencyTreeNode( 
      Object a_object,
      Map<Object,DependencyTreeNode> a_children )
   {
      d_object = a_object;
      // The map is held as given, not copied, so later changes by the caller show up in this node.
      d_children = a_children;
   }
   
   /** Add a child dependee */
   public void addChild( DependencyTreeNode a_child )
   {
      // A child is keyed by its object, so adding a second node for the same object replaces the
      // first.
      d_children.put( a_child.getObject(), a_child );
   }
   
   /** ENSURES: Returns the children of this node */
   public Map<Object,DependencyTreeNode> getChildren()
   {
      return d_children;
   }
   
   /** Return the stored object */
   public Object getObject()
   {
      return d_object;
   }
   
   /** ENSURES: Returns the number of nodes below this node, counting all descendants */
   public int getTotalNodeCount()
   {
      // Shared nodes are counted once per path; for example, two children that both have the same
      // single child give 2 + 1 + 1 = 4.
      int margin = d_children.size();
      Iterator<DependencyTreeNode> iter=d_children.values().iterator();
      while( iter.hasNext() )
         margin += iter.next().getTotalNodeCount();
      return margin;
   }
}
