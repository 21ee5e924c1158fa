/*
 * Keeps the project's unique collection of surfaces and seeds it with four predefined surfaces
 * when constructed. Predefined status is decided purely by membership of the surface's name in a
 * static set. removePredefinedMats looks up each predefined name and removes the found surfaces
 * together in one task, which it runs at once.
 */
package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.domain.managers.ADepPyroUniqueMap;

import melvotra.util.Sets;

public class SurfaceManager extends ADepPyroUniqueMap<Surface>
{
    static final long serialVersionUID = 1;
    /**************************************************** STATIC ************************************************************/
    private static final Set<String> s_predefNames = Sets.fromArrayHS(new String[]{Surface.INERT, Surface.ADIABATIC, Surface.OPEN, Surface.MIRROR});

    public static boolean isPredefined(Surface s)
    {
        return s_predefNames.contains(s.getName());
    }
	
	public SurfaceManager()
	{
		super(true);
		initPreDefs();
	}

    @Override
	public Class<Surface> getType()
	{
		return Surface.class;
	}

    private void initPreDefs()
    {
        // Each manager builds its own Surface instances, so predefined surfaces are not shared
        // between managers; OPEN and MIRROR get the same cyan color.
        add(new Surface(Surface.INERT, new Color(255, 204, 102), null, new SurfDescStatic.Inert()));
        add(new Surface(Surface.ADIABATIC, new Color(0.8f,0.8f,0.8f), null, new SurfDescStatic.Adiabatic()));
        add(new Surface(Surface.OPEN, new Color(0.0f, 1f, 1f), null, new SurfDescStatic.Open()));
        add(new Surface(Surface.MIRROR, new Color(0.0f, 1f, 1f), null, new SurfDescStatic.Mirror()));
    }
    
    /**
     * Removes this's predefined Surfaces as a Task.
     * See {@link #s_predefNames}.
     * @memberof SurfaceManager.java
     */
    public void removePredefinedMats()
    {
        List<Surface> predefsList = new ArrayList<Surface>(4);
        for(String predefName : s_predefNames)
            predefsList.add(get((Object) predefName)); 
        // The task is run here rather than returned, so the removal takes effect before this
        // method returns.
        this.taskRemoveAll(predefsList, null).run();
    }
}
