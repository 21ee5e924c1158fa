package melvotra.gui;

/**
 * A view of the application's document shown in a guiFrame (see Application.setActiveView).
 */
public interface View {
}
