package eltabex.io.fds.v5.renderers;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.io.fds.IFDSRecordRenderer;

/**
 * A renderer handles the pyro object types it lists; singleton records are filled before objects
 * are rendered.
 */
public interface IFDS5Renderer
{
	public void
	getPyroTypes(Set<Class<? extends IPyroObject>> out);

	/** <p>Called on all renderers to add all render records to be placed
	 *	in singleton records.</p> */
	public void
	fillSingletonRecords(SingletonRecords singletonRecords, Collection<? extends IPyroObject> toRender);
	
	/** <p>Renders record to writer. Return true if anything was rendered.</p> */
	public boolean
	render(IFDSRecordRenderer rend, Collection<? extends IPyroObject> out);

	/** <p>Decides whether an object this renderer specializes on should be rendered
	*	because others depend on it, based on the dependency snapshot.</p> */
	public boolean
	shouldRenderDependendedOn(IPyroObject renderedObj, DepSnapshot depSnapshot);
}
