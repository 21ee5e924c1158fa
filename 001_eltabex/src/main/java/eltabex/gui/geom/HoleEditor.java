/*
 * Edits the properties of holes, adding an Evac tab only when the mediator has evacuation enabled
 * at construction. Without that panel, there are no extra tabs, and load and save do nothing.
 */
package eltabex.gui.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static eltabex.Intl.__;
import eltabex.PyroMod;
import eltabex.domain.geom.IHole;

import melvotra.gui.guiPanel;
import melvotra.util.Pair;

public class HoleEditor extends DefFDSEditor<IHole> {
    private final EvacPanel d_evacPanel;

    public HoleEditor(PyroMod mediator) {
        super(IHole.class, __("Hole Properties"));

        // The flag is read once here, so turning evacuation on later does not add the panel to
        // this editor.
        d_evacPanel = mediator.getFdsEvacEnabled() ? new EvacPanel() : null;
    }

    @Override
    public List<Pair<String,guiPanel>> getExtraTabs() {
        List<Pair<String,guiPanel>> extraTabs = new ArrayList<Pair<String,guiPanel>>();
        if(d_evacPanel != null)
            extraTabs.add(new Pair<String,guiPanel>(__("Evac"), d_evacPanel));
        return extraTabs;
    }

    @Override
    public void load(PyroMod mediator, Collection<? extends IHole> geom) {
        if(d_evacPanel != null)
            d_evacPanel.load(mediator, geom);
    }

    @Override
    public void save(PyroMod mediator, Collection<? extends IHole> geom) {
        if(d_evacPanel != null)
            d_evacPanel.save(mediator, geom);
    }
}
