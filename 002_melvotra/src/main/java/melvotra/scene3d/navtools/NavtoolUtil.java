/*
 * Builds CompositeFunc instances. In the 3D variant, rotate gets ids 0 and 1, pan gets 4 and zoom
 * gets 6 and 7. The 2D variant has no rotation and gives ids 0 and 1 to the pick function. When
 * pickFunc is null, its ids are not assigned here.
 */
package melvotra.scene3d.navtools;

public class NavtoolUtil
{
    // The numbers are CompositeFunc tool event ids
    public static CompositeFunc newCompositeNav3DTool(IToolFunction rotateFunc, IToolFunction panFunc, IToolFunction zoomFunc, IToolFunction pickFunc)
    {
        CompositeFunc func = new CompositeFunc();

        func.setToolEvents(rotateFunc, 0, 1);
        func.setToolEvents(panFunc, 4);
        func.setToolEvents(zoomFunc, 6, 7);
        
        if (pickFunc != null)
            func.setToolEvents(pickFunc, 3, 2, 5, 8);
        
        return func;
    }
    
    public static CompositeFunc newCompositeNav2DTool(IToolFunction panFunc, IToolFunction zoomFunc, IToolFunction pickFunc)
    {
        CompositeFunc func = new CompositeFunc();

        func.setToolEvents(panFunc, 4);
        func.setToolEvents(zoomFunc, 6, 7);
        
        if (pickFunc != null)
            func.setToolEvents(pickFunc, 0, 1, 3, 2, 5, 8);
        
        return func;
    }
}
