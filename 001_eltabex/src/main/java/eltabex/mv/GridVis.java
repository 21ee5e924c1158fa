package eltabex.mv;

/**
 * Information of how the mesh grid is drawn inside the world view.
 */
public class GridVis {
    
    /**
     * These nested classes are empty and carry no state.
     */
    public static class Outline {
    }    
    
    public static class Boundary {
    }
        
    public static class Divisions {
    }    
}
