package melvotra.gui;

/**
 * The data an Application works on (see Application.createDocument).
 */
public interface Document {
}
