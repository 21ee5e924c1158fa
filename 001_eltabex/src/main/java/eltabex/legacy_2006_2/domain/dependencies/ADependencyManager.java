package eltabex.legacy_2006_2.domain.dependencies;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.UniqueElement;
import melvotra.util.ICloneRequired;
import melvotra.util.Task;

/**
 * An abstract implementation of IDependencyManager which implements its iface
 * using a getPossibleDependedOnsForDependents method
 */
public abstract class ADependencyManager
   implements IDependencyManager
{
   /** Build a HashSet containing unique domain objects which 
    *  a_dependent depends upon
    */
   public Set<IDependedOn> getObjectsDependedOn(
      IDependent a_dependent )
   {
      // Every dependent class must be registered in the possible-types map; the assert below fails
      // for an unregistered class.
      Map<Class,Set<Class>> possibleTypes = 
         getPossibleDependedOnsForDependents();
      HashSet<IDependedOn> objsDepOn = new HashSet<IDependedOn>();
      // get the list of possible dependedOn types from the domain
      Set<Class> classes = possibleTypes.get( a_dependent.getClass() );
      assert( classes != null );
      Iterator<Class> iter=classes.iterator();
      while( iter.hasNext() )
         a_dependent.getObjectsDependedOn( objsDepOn, iter.next() );
      return objsDepOn;
   }

   /** Build a set of objects that depend upon a_dependedOn. */
   public Set<? extends IDependent> getDependentsOf(
      IDependedOn a_dependedOn )
   {
      Set<IDependent> objsDependedOn = new HashSet<IDependent>();
      // get the list of classes of possible dependent classes
      Collection<Class> classes = (Collection<Class>)getPossibleDepedentsForDependedOns().get( 
         a_dependedOn.getClass() );
      assert( classes != null );
      Iterator<Class> classIter = classes.iterator();
      while( classIter.hasNext() )
      {
         Iterator<?> objIter = getDependentObjectsIteratorForType( 
            classIter.next() );
         while( objIter.hasNext() )
         {
            IDependent depObj = (IDependent)objIter.next();
            if( depObj.dependsOnObject( a_dependedOn ) )
            {
               objsDependedOn.add( depObj );
            }
         }
      }
      return objsDependedOn;
   }
   
   /** 
    * Create a tree whose root (with a null object) has a child for each of
    * the objects in a_objs; the children of a node are the objects that its
    * object depends on. Nodes for the same object are shared, so two objects
    * in a_objs depending on the same object share its node. If a_cloned is
    * true, the tree is built from clones of the objects.
    */
   public DependencyTreeNode buildDependencyTree(
      Set                a_objs,
      boolean            a_cloned,
      Map<Object,Object> a_cloneMap )
      throws CloneNotSupportedException
   {
      if( !a_cloned )
         return buildDependencyTree( a_objs );
      return buildClonedDependencyTree( a_objs, a_cloneMap );
   }

   /** Build a dep tree recursively */
   public DependencyTreeNode buildDependencyTree(
      Set a_objs )
   {
      // One node map is shared by the whole recursion, so an object reached along several paths
      // gets a single shared node.
      return buildNodeRecursive( null, a_objs, new HashMap<Object,DependencyTreeNode>() );
   }

   /** Build a dep tree recursively */
   private DependencyTreeNode buildNodeRecursive(
      Object                          a_root,
      Set<? extends Object>           a_objs,
      Map<Object,DependencyTreeNode>  a_nodes )
   {
      Map<Class,Set<Class>> possibleTypes = 
         getPossibleDependedOnsForDependents();
      // handle each object
      Map<Object,DependencyTreeNode> children = 
         new HashMap<Object,DependencyTreeNode>();
      for( Object obj : a_objs )
      {
         // A node already in the map is reused without looking again at what its object depends
         // on.
         DependencyTreeNode node = a_nodes.get( obj );
         // create the node if it is new, otherwise reuse it
         if( node == null )
         {
            // do the work of discovering dependents
            HashSet<IDependedOn> dependents = new HashSet<IDependedOn>();
            if( obj instanceof IDependent )
            {
               // get the list of possible dependedOn types from the domain
               Set<Class> classes = possibleTypes.get( obj.getClass() );
               assert( classes != null );
               Iterator<Class> iter=classes.iterator();
               while( iter.hasNext() )
                  ((IDependent)obj).getObjectsDependedOn( dependents, iter.next() );
            }
            // and now do the recursion
            node = buildNodeRecursive( obj, dependents, a_nodes );
         }
         children.put( node.getObject(), node );
      }
      // create the node for root, add it to our map, and return it
      DependencyTreeNode root = new DependencyTreeNode( a_root, children );
      // Roots are stored under their object, and the top root under null, in the same map.
      a_nodes.put( a_root, root );
      return root;
   }
      
   /** 
    * Build a dep tree recursively. This also causes objects to be cloned
    * through ICloneRequired.clone()
    */
   public DependencyTreeNode buildClonedDependencyTree(
      Set a_objs )
      throws CloneNotSupportedException
   {
      return buildClonedDependencyTree( a_objs, null );
   }
   
   /** Clone dep tree recursively. Note that cloneMap can have objects in it,
    * which will cause those objects not to be cloned and for those objects
    * to be used in their place.
    */
   public DependencyTreeNode buildClonedDependencyTree(
      Set<? extends Object> a_objs,
      Map<Object,Object>    a_cloneMap )
      throws CloneNotSupportedException
   {
      if( a_cloneMap == null )
      {
         // A fresh map is used when none is given, so objects already present in a supplied map
         // are reused, not cloned again.
         a_cloneMap = new HashMap<Object,Object>( a_objs.size() );
      }
      // handle each object
      Map<Object,DependencyTreeNode> children = 
         new HashMap<Object,DependencyTreeNode>();
      // The node map is keyed by the clones, while the clone map is keyed by the originals.
      HashMap<Object,DependencyTreeNode> nodes = new HashMap<Object,DependencyTreeNode>();
      for( Object obj : a_objs )
      {
         DependencyTreeNode node = buildClonedNodeRecursive( obj, nodes, a_cloneMap );
         children.put( node.getObject(), node );
      }
      // return the root
      DependencyTreeNode root = new DependencyTreeNode( null, children );
      return root;
   }
   
   private DependencyTreeNode buildClonedNodeRecursive(
      Object                          a_obj,
      Map<Object,DependencyTreeNode>  a_nodes,
      Map<Object,Object>               a_cloneMap )
      throws CloneNotSupportedException
   {
      DependencyTreeNode node = null;
      // if it has been cloned then retrieve it..
      Object cloned = a_cloneMap.get( a_obj );
      if( cloned != null )
      {
         // A clone already made reuses its recorded node; an object supplied in the clone map
         // gets a node of its own with no children.
         node = a_nodes.get( cloned );
         if( node == null )
         {
            node = new DependencyTreeNode( cloned, new HashMap<Object,DependencyTreeNode>() );
            a_nodes.put( cloned, node );
         }
      }
      // otherwise make a clone and do recursion
      else
      {
         try
         {
            // Objects that do not implement ICloneRequired surface as CloneNotSupportedException
            // rather than a ClassCastException.
            cloned = ((ICloneRequired)a_obj).clone();
            // The clone is recorded before children are visited, so later references to the same
            // original map to this clone.
            a_cloneMap.put( a_obj, cloned );
         }
         catch( ClassCastException e )
         {
            throw new CloneNotSupportedException();
         }
         // do the work of discovering dependents
         Map<Object,DependencyTreeNode> children = 
            new HashMap<Object,DependencyTreeNode>();
         if( a_obj instanceof IDependent )
         {
            Iterator<IDependedOn> iter = getObjectsDependedOn(
               (IDependent)a_obj ).iterator();
            while( iter.hasNext() )
            {
               Object obj = iter.next();
               // create the node for the child
               DependencyTreeNode child = buildClonedNodeRecursive( 
                  obj, a_nodes, a_cloneMap );
               children.put( child.getObject(), child );
               // tell the dependent that the replaced object is replaced
               Task replaceTask = ((IDependent)cloned).taskUpdateAfterDependedOnReplaced( 
                  (IDependedOn)obj, (IDependedOn)child.getObject() );
               
               // but do it immediately
               if( replaceTask != null )
                  replaceTask.run();
            }
         }
         node = new DependencyTreeNode( cloned, children );
         a_nodes.put( cloned, node );
      }
      return node;
   }
   
   
   /** 
    * Collect objects and return them in collections. Notice that this creates
    * collections of collections. The outer collection will have vectors of 
    * object collections. These objects will be unique (using the 
    * UniqueElement type keys), of the same class type, and map to unique
    * top-level domain objects.
    * Vectors will be inserted for objects of the same class type that do not
    * implement the UniqueElement interface.
    * @param a_objs The objects to collect children of, including themselves.
    * @return Vectors of those objects.
    */
   public <T> Collection<Collection<T>> collectObjects( 
      Collection<Collection<T>> a_objs )
   {
      // The possible map of all possible dependent objects
      Map<Object,Set<UniqueElement>> possible
         = new TreeMap<Object,Set<UniqueElement>>();
      // A mapping from classes or unique type keys to vectors to actually return
      Hashtable<Object,Collection<T>> classesVectors 
         = new Hashtable<Object,Collection<T>>( a_objs.size() );
      // Iterate through each one, initializing our collections and making sure
      // we can handle every object
      Iterator<Collection<T>> iter = a_objs.iterator();
      while( iter.hasNext() )
      {
         Collection<T> vect = iter.next();
         Iterator<T> vectIter = vect.iterator();
         // Empty inner collections are skipped, since the first element decides how the whole
         // collection is grouped.
         if( !vectIter.hasNext() )
            continue;
         T obj = vectIter.next();
         // init vectors, insert if non-unique
         if( !( obj instanceof UniqueElement ) )
         {
            Collection<T> newVect = classesVectors.get( obj.getClass() );
            if( newVect == null )
            {
               newVect = new Vector<T>();
               classesVectors.put( obj.getClass(), newVect );
            }
            // Non-unique objects are appended to a Vector, so duplicates across inputs are kept.
            newVect.addAll( vect );
         }
         // insert in possible if unique
         else
         {
            UniqueElement uObj = (UniqueElement)obj;
            Object key = uObj.getUniqueTypeKey();
            Set<UniqueElement> posVect = possible.get( key );
            if( posVect == null )
            {
               posVect = new HashSet<UniqueElement>();
               possible.put( key, posVect );
            }
            Iterator<T> iter2 = vect.iterator();
            while( iter2.hasNext() )
            {
               // Unique objects go into a set per type key, so the same object given twice is kept
               // once.
               posVect.add( (UniqueElement)iter2.next() );
            }
         }
         // collect for dependents if dependent
         if( obj instanceof IDependent )
         {
            // do the work of discovering dependents
            collectObjectsRecursive( 
               vect, possible, getPossibleDependedOnsForDependents() );
         }
      }
      // Copy over unique collections
      Iterator<Set<UniqueElement>> setIter = possible.values().iterator();
      while( setIter.hasNext() )
      {
         Set<UniqueElement> coll1 = setIter.next();
         // only copy if sz > 0
         if( coll1.size() == 0 )
            continue;
         // get the key from the first element
         Object key = coll1.iterator().next().getUniqueTypeKey();
         // collect in the vector and put in map
         Collection<T> vect = new Vector<T>( coll1.size() );
         vect.addAll( (Collection<T>)coll1 );
         // A unique key equal to a class used for non-unique objects would overwrite that entry.
         classesVectors.put( key, vect );
      }
      // and return the union of non-unique and unique
      return classesVectors.values();
   }

   /** 
    * Collect the objects depended on by a_objs into a_known recursively,
    * grouped by their unique type key.
    */
   private void collectObjectsRecursive( 
      Collection<? extends Object>       a_objs,
      Map<Object,Set<UniqueElement>>     a_known,
      Map<Class,Set<Class>>               a_possibleDeps )
   {
      // A list of possible dependedOn types for any of these dependents.
      Collection<Class> possTypes = a_possibleDeps.get( 
         a_objs.iterator().next().getClass() );
      // Loop through each type we are interested in being dependent on.
      HashSet<IDependedOn> newObjs = new HashSet<IDependedOn>();
      Iterator<Class> iter1 = possTypes.iterator();
      while( iter1.hasNext() )
      {
         Class typ = iter1.next();
         // The set is cleared for each type so each type's results are grouped and keyed on their
         // own.
         newObjs.clear();
         // Accumulate for all possible dependents.
         Iterator<? extends Object> iter2 = a_objs.iterator();
         while( iter2.hasNext() )
         {
            // Ask each possible dependent to accumulate.
            ((IDependent)iter2.next()).getObjectsDependedOn( 
               newObjs, typ );
         }
         // Ok, we're done if none was found. Otherwise
         // add them to the set for their type key and recursively collect.
         if( newObjs.size() == 0 )
            continue;
         // Find the type key of the set and insert in known
         Object key = newObjs.iterator().next().getUniqueTypeKey();
         Set<UniqueElement> stuff = a_known.get( key );
         if( stuff == null )
         {
            stuff = new HashSet<UniqueElement>();
            a_known.put( key, stuff );
         }
         stuff.addAll( (Collection)newObjs );
         // Recursion only continues for types that can themselves depend on other objects.
         if( !IDependent.class.isAssignableFrom( typ ) )
            continue;
         collectObjectsRecursive( newObjs, a_known, a_possibleDeps );
      }
   }
}

/* class ADependencyManager */
