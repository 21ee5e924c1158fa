package melvotra.util;

import java.util.Set;

/**
 * An iterable representation of a set of events, which are described by
 * some type.  The objects can be object instances or enum values.
 */

public interface IEventRecord<ObjT>
{
  public boolean isModified();

  public boolean hasAddedObjs();
  public Set<ObjT> getAddedObjs();

  public boolean hasRemovedObjs();
  public Set<ObjT> getRemovedObjs();

  public boolean hasChangedObjs();
  public Set<Object> getChanges();
  /**
   * Passing no arguments presumably means any change; the behaviour rests with implementers.
   */
  public boolean hasChangedObjs(Object... changes);
  public boolean areChangesExclusiveTo(Object... changes);
  public Set<ObjT> getChangedObjs(Object... changes);
  public Set<ObjT> getChangedNotOfType(Object... changes);

  public boolean isChanged(Object change);
  public boolean containsChange(Object change);

  public boolean areAddsOnly();
  public boolean areRemovesOnly();
  public boolean areChangesOnly();
}
