/*
 * Base for record renderers: keeps the render properties passed to the constructor and returns
 * them from props().
 */
package eltabex.io.fds;

/**
 * FDS record renderer base class.
 * 
 */
public abstract class AFDSRecordRenderer implements IFDSRecordRenderer {

	private final FDSRenderProps d_props;
	
	public AFDSRecordRenderer(FDSRenderProps props) {
		d_props = props;
	}
	
	@Override
	public FDSRenderProps props() {
		return d_props;
	}
	
}
