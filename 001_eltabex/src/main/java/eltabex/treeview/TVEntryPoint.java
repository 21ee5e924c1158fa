package eltabex.treeview;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.managers.MgrSortCache;

import melvotra.util.SortCache;
import melvotra.util.Task;

/**
 * 
 * Specifies interaction of a pyro object class with the tree, or some only
 * specific objects.
 * 
 * 
 */

public abstract class TVEntryPoint<T> {
    protected static final Font s_plain = new Font("Sans Serif", Font.PLAIN, 11);
    protected static final Font s_bold = new Font("Sans Serif", Font.BOLD, 11);
    protected static final Font s_italic = new Font("Sans Serif", Font.ITALIC, 11);
    protected static final Font s_italicBold = s_italic.deriveFont(Font.BOLD);

    /**
     * 
     * Get name of obj.
     * 
     */
    public String getName(PyroMod mediator, T obj) {
        if (obj instanceof INamed) {
            return ((INamed) obj).getName();
        }
        return obj.toString();
    }

    /**
     * 
     * Set name of obj.
     * 
     */
    public void setName(PyroMod mediator, T obj, String s) {
        // Children of an APyroUniqueMap are renamed through the map so that its keys stay
        // consistent. Any other named object sets its name directly. In both cases the task runs
        // through the task manager under "Rename". Objects that are not INamed are left unchanged.
        if (obj instanceof INamed) {
            Object parent = getParent(mediator, obj);
            Task t;
            if (parent instanceof APyroUniqueMap) {
                t = ((APyroUniqueMap) parent).taskRename((INamed) obj, s);
            } else {
                t = ((INamed) obj).taskSetName(s);
            }
            mediator.getTaskManager().exec(t, Intl.__("Rename"));
        }
    }

    /**
     * 
     * Returns whether obj is in the model.
     * 
     * The implementation should check for containment in the data structures,
     * not through returning its parents containment.
     * 
     */
    public abstract boolean objectInModel(PyroMod mediator, T obj);

    /**
     * 
     * Returns the parent of obj, or null.
     */
    public abstract Object getParent(PyroMod mediator, T obj);

    public boolean canRename(PyroMod mediator, T o) {
        return o instanceof INamed;
    }

    public Icon getIcon(PyroMod mediator, T obj) {
        return null;
    }

    /**
     * 
     * Returns the base font used for obj.
     * 
     */
    public Font getBaseFont(PyroMod mediator, T obj) {
        return s_plain;
    }

    /**
     * 
     * The final rendered font. Currently strikes through when object is
     * disabled.
     * 
     */
    public Font getFont(PyroMod mediator, T obj) {
        // A disabled object keeps its base font, with strikethrough added on a copy of the
        // attribute map.
        Font f = getBaseFont(mediator, obj);
        if (!isEnabled(mediator, obj)) {
            Map attrMap = new HashMap<TextAttribute, Object>(f.getAttributes());
            attrMap.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            f = f.deriveFont(attrMap);
        }
        return f;
    }

    public boolean isVisible(PyroMod mediator, T obj) {
        return obj instanceof IGeomSrc ? ((IGeomSrc) obj).isVisible() : true;
    }

    public boolean isEnabled(PyroMod mediator, T obj) {
        return obj instanceof IPyroObject ? ((IPyroObject) obj).isEnabled() : true;
    }

    public boolean isLeaf(PyroMod mediator, T obj) {
        return !(obj instanceof IPyroManager);
    }

    /**
     * 
     * Returns a nonnull collection of objects.
     */
    public Collection<?> getChildren(PyroMod mediator, T obj) {
        if (isLeaf(mediator, obj)) {
            return Collections.EMPTY_LIST;
        }
        if (obj instanceof IPyroManager) {
            return ((IPyroManager) obj).toCollection();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * For managers this uses size() directly, so a count does not build the full collection.
     */
    public int getNumChildren(PyroMod mediator, T obj) {
        if (isLeaf(mediator, obj)) {
            return 0;
        }
        if (obj instanceof IPyroManager) {
            return ((IPyroManager) obj).size();
        }
        return getChildren(mediator, obj).size();
    }

    /**
     * 
     * Returns the index of child among the children of parent, compared by
     * identity, or -1 if it is not found.
     * 
     */
    public int indexOfChild(PyroMod mediator, T parent, Object child) {
        if (isLeaf(mediator, parent)) {
            return -1;
        }
        Collection c = getChildren(mediator, parent);
        int i = 0;
        Iterator it = c.iterator();
        while (it.hasNext()) {
            if (it.next() == child) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 
     * Should also verify the dragged paths can be dropped on paths if actual
     * drop occurs.
     * 
     */
    public boolean canDrop(PyroMod mediator, List<TreePath> draggedPaths, T newParent) {
        return false;
    }

    /**
     * 
     * index is where to insert into the parent at ( 0 based ).
     * 
     */
    public void drop(PyroMod mediator, List<TreePath> draggedPaths, T newParent, int index) {
    }

    public boolean cacheIndexes(PyroMod mediator, T obj) {
        return true;
    }

    /**
     * The default returns null. Children are reached through getChildren or the sort cache
     * instead.
     */
    public Object getChild(PyroMod mediator, T obj, int index) {
        return null;
    }

    /**
     * 
     * Builds a sort cache of the children of obj.
     * 
     */
    public SortCache cacheChildren(PyroMod mediator, T obj) {
        // Managers use a sort cache specific to managers. Everything else is cached from the
        // getChildren collection.
        if (obj instanceof IPyroManager) {
            return new MgrSortCache((IPyroManager) obj);
        }
        return new SortCache(getChildren(mediator, obj));
    }
}
