/*
 * Base type for topology elements that carry a set of integer group ids and can report an
 * axis-aligned bounding box. Group membership is kept through NmtUtil helpers, and each change
 * assigns a new array to groups. writeTopology and readTopology do nothing here; subclasses
 * override them to stream their links explicitly.
 */
package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import melvotra.geometry.AABox;

public abstract class AModelObj implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;

    /** Note: immutable. */
    public int[] groups;

    public AModelObj() {
        groups = new int[0];
    }

    public abstract AABox getBounds();

    public void addGroup(int g) {
        groups = NmtUtil.mergeGroupIds(groups, g);
    }

    public void addGroups(int[] g) {
        groups = NmtUtil.mergeGroupIds(groups, g);
    }

    public boolean partOfGroup(int g) {
        return NmtUtil.findGroup(groups, g);
    }

    public void removeGroups(int[] g) {
        // Two passes keep the surviving ids in order: survivors are counted into tmp, then copied
        // into an array of exact size. Example: groups {3,7,9} with g {7} gives x=2 and groups
        // {3,9}.
        int x = 0;
        int[] tmp = new int[groups.length];
        for (int i = 0; i < groups.length; i++) {
            if (NmtUtil.findGroup(g, groups[i]) == false) {
                tmp[x++] = groups[i];
            }
        }
        groups = new int[x];
        for (int i = 0; i < x; i++) {
            groups[i] = tmp[i];
        }
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the groups array and every
            // reference a subclass holds until they are reassigned.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
            return null;
        }
    }

    public void writeTopology(ObjectOutputStream oos) throws IOException {
    }

    public void readTopology(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
    }
}
