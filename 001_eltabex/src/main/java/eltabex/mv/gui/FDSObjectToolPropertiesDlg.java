/*
 * Builds a properties dialog whose rows depend on the bit flags in options. Each flag that is set
 * creates a control in the constructor, is checked in validateData and is written back to the
 * shared FDSObjectProps in saveProps. The flags are 1 thickness, 2 location, 4 min, 8 max, 16
 * surface, 32 color, 64 smooth, 128 thicken, 256 holes, 512 particle, 1024 droplet count, 2048
 * insertion, 4096 movement and 8192 init. The axis closest to the camera's view direction picks
 * the X, Y or Z labels. Length fields are edited and saved in the unit system's length unit. The
 * chosen particle's masslessness enables or disables the insertion and movement panels.
 */
package eltabex.mv.gui;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.particle.Particle;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.gui.geom.InitEditor;
import eltabex.gui.geom.PartCloudEditor;
import eltabex.mv.FDSObjectProps;
import eltabex.unitsystem.UnitSystem;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.TitleSeparator;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiPanel;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.units.UnitDouble;
import melvotra.util.IObjectFilter;

public class FDSObjectToolPropertiesDlg extends guiDialog {
    private guiDoubleField d_location, d_thick, d_base, d_top;
    private SurfaceComboBox d_surfCombo;
    private ParticleComboBox d_partCombo;
    private JButton d_editPartButton;
    private ColorButton d_cbColor = new ColorButton();
    private guiCheckBox d_cbSpecifyColor = new guiCheckBox(Intl.__("Specify Color"), false);
    private guiCheckBox d_cbSmooth = new guiCheckBox(Intl.__("Smooth"), true);
    private guiCheckBox d_cbThicken = new guiCheckBox(Intl.__("Thicken"), false);
    private guiCheckBox d_cbPermitHoles = new guiCheckBox(Intl.__("Permit Holes"), true);
    /**
     * Any control whose flag is clear is never created, so its field stays null. Code that reads
     * such a field must first test the same flag.
     */
    private final int d_options; // Bit flags selecting which properties are edited.
    private final FDSObjectProps d_props;
    private final int d_axis;
    private MultiLineLabel d_smoothBurnAwayWarning;
    private PartCloudEditor.InsertionPanel d_massDensPanel;
    private PartCloudEditor.MovementPanel d_movementPanel;
    private TitleSeparator d_movementTitle;
    private PartCloudEditor.DropletCountPanel d_dropCountPanel;
    private InitEditor d_initEditor;
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();

    // Thickness label can be overridden if the default "Thickness" is inappropriate.
    public FDSObjectToolPropertiesDlg(String dlgTitle, JFrame owner, PyroMod mod, FDSObjectProps props,
        int options, String thickLabel, IObjectFilter<Surface> filter, Camera camera)
    {
        super(owner, dlgTitle, 9);
        d_options = options;
        d_props = props;

        // getClosestAxis yields 0, 1 or 2, which the switch maps to X, Y or Z. The same index
        // later picks the min/max error message in validateData.
        d_axis = Util.getClosestAxis(camera.getViewVector());
        String légende = null, min = null, max = null;
        switch (d_axis) {
            case 0:
                légende = Intl.__("X Location:");
                min = Intl.__("Min X:");
                max = Intl.__("Max X:");
                break;
            case 1:
                légende = Intl.__("Y Location:");
                min = Intl.__("Min Y:");
                max = Intl.__("Max Y:");
                break;
            case 2:
                légende = Intl.__("Z Location:");
                min = Intl.__("Min Z:");
                max = Intl.__("Max Z:");
                break;
            default: assert false;
        }

        // All length fields show their values in this unit. saveProps wraps the edited numbers in
        // UnitDouble with the length unit current at save time, so no conversion happens on the
        // way back.
        Unit LU = EltaBex.getApp().getUnitSystem().getLengthUnit();
        String nomUnit = LU.toString();

        guiPanel dlgPane = getDialogPane();
        dlgPane.setLayout(new GridBagLayout());
        GridBagHelper helper = new GridBagHelper(dlgPane);

        if (propsAffected(2)) {
            d_location = new guiDoubleField(props.getLocation().getValue(LU));
            helper.addRow(légende, d_location, 1., nomUnit);
        }

        if (propsAffected(4)) {
            d_base = new guiDoubleField(d_props.getMinView().getValue(LU));
            helper.addRow(min, d_base, 1., nomUnit);
        }
        if (propsAffected(8)) {
            d_top = new guiDoubleField(d_props.getMaxView().getValue(LU));
            helper.addRow(max, d_top, 1., nomUnit);
        }

        if (propsAffected(1)) {
            // A null thickLabel falls back to "Thickness". A colon is appended in either case.
            if (thickLabel == null) thickLabel = Intl.__("Thickness");
            d_thick = new guiDoubleField(props.getThickness().getValue(LU));
            helper.addRow(thickLabel + ":", d_thick, 1., nomUnit);
        }

        if (propsAffected(16)) {
            d_surfCombo = new SurfaceComboBox(mod.getSurfaceMgr(), d_props.getSurface());
            d_surfCombo.setFilter(filter);
            helper.addRow(Intl.__("Surface Prop:"), d_surfCombo, 1.);
        }

        if (propsAffected(32)) {
            // A null color in the props means no explicit color. The checkbox starts ticked only
            // when a color exists, and the color button is enabled only while it is ticked.
            if (d_props.getColor() != null) {
                d_cbColor.setColor(d_props.getColor());
                d_cbSpecifyColor.setSelected(true);
            }
            else {
                d_cbColor.setEnabled(false);
            }
            d_cbSpecifyColor.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    d_cbColor.setEnabled(d_cbSpecifyColor.isSelected());
                }
            });
            helper.addRow(d_cbSpecifyColor, d_cbColor, 1.);
        }

        if (propsAffected(64)) {
            // The checkbox shows the inverse of sawtooth. Smooth ticked means isSawtooth was
            // false, and saveProps inverts it back.
            d_cbSmooth.setSelected(!d_props.isSawtooth());
            helper.addRow(d_cbSmooth);
        }

        if (propsAffected(128)) {
            d_cbThicken.setSelected(d_props.isThicken());
            helper.addRow(d_cbThicken);
        }

        if (propsAffected(256)) {
            d_cbPermitHoles.setSelected(d_props.permitsHoles());
            helper.addRow(d_cbPermitHoles);
        }

        if (propsAffected(512)) {
            d_editPartButton = new JButton(Intl.__("Edit Particles")+"...");
            // Editing particles can change or delete the list, so the selection is restored to the
            // first entry if it vanished. Then massless state is recomputed from whatever is now
            // selected.
            d_editPartButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Actions.editParticles((Particle) d_partCombo.getSelectedItem());
                    // Set part combo to first item if we deleted it.
                    if ((d_partCombo.getSelectedItem() == null) && (d_partCombo.getItemCount() > 0)) {
                        d_partCombo.setSelectedIndex(0);
                    }
                    setMassless(d_partCombo.getSelectedItem() != null
                                && ((Particle)d_partCombo.getSelectedItem()).isMassless());
                }
            });
            // The button's listener reads d_partCombo only when clicked, so creating the combo
            // after the listener is fine.
            d_partCombo = new ParticleComboBox(mod.getPartList(),
                d_props.getParticle(), null /*filter*/);
            d_partCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    setMassless(d_partCombo.getSelectedItem() != null
                        && ((Particle)d_partCombo.getSelectedItem()).isMassless());
                }
            });
            // When the props have no particle, the first available one is preselected. The "A
            // particle must be chosen" check can then only fail if the list is empty.
            if ((d_partCombo.getSelectedItem() == null) && (d_partCombo.getItemCount() > 0)) {
                d_partCombo.setSelectedIndex(0);
            }
            helper.addRow(Intl.__("Particle:"), d_partCombo, 1., d_editPartButton);
        }

        if (propsAffected(2048)) {
            d_massDensPanel = new PartCloudEditor.InsertionPanel();
            d_massDensPanel.loadData(d_props.getInsertion());
            // Insertion, movement and droplet-count sections are added in that order. The movement
            // and droplet panels each get their own title row.
            helper.addRow(d_massDensPanel, GridBagHelper.REMAINING);
        }
        if (propsAffected(4096)) {
            d_movementPanel = new PartCloudEditor.MovementPanel();
            d_movementPanel.setStatic(d_props.getIsStatic());
            d_movementTitle = new TitleSeparator(Intl.__("Movement"));
            helper.addFilledRow(d_movementTitle);
            helper.addIdentRow(d_movementPanel, GridBagHelper.REMAINING);
        }
        if (propsAffected(1024)) {
            d_dropCountPanel = new PartCloudEditor.DropletCountPanel();
            d_dropCountPanel.loadData(d_props.getDropCount());
            helper.addFilledRow(new TitleSeparator(Intl.__("Droplet Count")));
            helper.addIdentRow(d_dropCountPanel, GridBagHelper.REMAINING);
        }
        if (propsAffected(8192)) {
            d_initEditor = new InitEditor(mod);
            if (propsAffected(8192)) {
                d_initEditor.load(EltaBex.getApp().getMediator(),
                    Arrays.asList(new InitRegion[] {d_props.getInitTemplate()}));
            }
            // The init editor adds its own rows through the shared helper. It is loaded with a
            // one-element list holding the props' init template.
            d_initEditor.add(helper);
        }

        // Smooth and surface both edited: warn about smoothed burn-away obstructions
        if (propsAffected(80)) {
            d_smoothBurnAwayWarning = new MultiLineLabel(Intl.__("FDS does not allow smoothed obstructions " +
                "to burn away.  Uncheck \"Smooth\" or change the surface to fix."));
            d_smoothBurnAwayWarning.setForeground(Color.RED);

            // One listener is shared by the surface combo and the smooth checkbox. Changing either
            // one re-evaluates the warning's visibility.
            ItemListener il = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateWarningVis();
                }
            };
            d_surfCombo.addItemListener(il);
            d_cbSmooth.addItemListener(il);
            helper.addRow(d_smoothBurnAwayWarning, 1., GridBagHelper.REMAINING);

            pack();
            pack();

            // Keep the warning label's current preferred size permanently.
            d_smoothBurnAwayWarning.setPreferredSize(d_smoothBurnAwayWarning.getPreferredSize());
            updateWarningVis();
        }

        // finalizeRows runs after every optional row, including the warning, has been added.
        helper.finalizeRows();

        // Initial massless state is applied only after all panels exist. setMassless null-checks
        // each panel, so it works for any flag combination.
        if (d_partCombo != null)
            setMassless(d_partCombo.getSelectedItem() != null
                        && ((Particle)d_partCombo.getSelectedItem()).isMassless());
    }

    /**
     * The warning shows only when Smooth is ticked and the selected surface burns away. Before the
     * warning is built this method does nothing.
     */
    private void updateWarningVis() {
        if (d_smoothBurnAwayWarning != null)
            d_smoothBurnAwayWarning.setVisible(d_cbSmooth.isSelected() && isBurnAway(d_surfCombo));
    }

    /**
     * A null selection or a surface whose description is not a LayeredSurfDesc counts as not
     * burning away.
     */
    private boolean isBurnAway(SurfaceComboBox surfCombo) {
        Surface s = (Surface) surfCombo.getSelectedItem();
        if (s != null && (s.getSurfDesc() instanceof LayeredSurfDesc)) {
            return ((LayeredSurfDesc)s.getSurfDesc()).d_burnAway;
        }
        else return false;
    }

    /**
     * Every bit of prop must be set, not just one. For example, with options = 64,
     * propsAffected(80) gives 64 & 80 = 64, not 80, so it is false.
     */
    private boolean propsAffected(int prop) {
        return (d_options & prop) == prop;
    }

    /**
     * Massless particles disable the insertion panel, the movement panel and its title. The
     * droplet-count panel is not touched.
     */
    public void setMassless(boolean isMassless) {
        if (d_massDensPanel != null) {
            d_massDensPanel.setEnabled(!isMassless);
        }
        if (d_movementPanel != null) {
            d_movementPanel.setEnabled(!isMassless);
        }
        if (d_movementTitle != null) {
            d_movementTitle.setEnabled(!isMassless);
        }
    }

    @Override
    public boolean validateData(boolean initializing, boolean userClickedOkay) {
        // The superclass check runs first, and its failure short-circuits the checks below.
        if (!super.validateData(initializing, userClickedOkay)) return false;
        // 12 is 4 + 8, so the min/max comparison runs only when both fields exist. Equal values
        // are rejected too: with min 2 and max 2, 2 >= 2 fails, and focus moves to the min field.
        if (propsAffected(12)) {
            if (d_base.getValue() >= d_top.getValue()) {
                d_base.requestFocus();
                String msg = null;
                switch (d_axis) {
                    case 0: msg = Intl.__("Max X must be greater than Min X."); break;
                    case 1: msg = Intl.__("Max Y must be greater than Min Y."); break;
                    case 2: msg = Intl.__("Max Z must be greater than Min Z."); break;
                    default: assert false;
                }
                showMessageBox(msg);
                return false;
            }
        }
        if (propsAffected(512) && d_partCombo.getSelectedItem() == null) {
            showMessageBox(Intl.__("A particle must be chosen."));
            return false;
        }
        return true;
    }

    /**
     * Writes back only the properties whose flags are set. Values are not checked again here; the
     * min/max and particle checks live in validateData.
     */
    public void saveProps() {
        Unit LU = EltaBex.getApp().getUnitSystem().getLengthUnit();

        if (propsAffected(2)) {
            d_props.setLocation(new UnitDouble(d_location.getValue(), LU));
        }

        if (propsAffected(8)) {
            d_props.setMaxView(new UnitDouble(d_top.getValue(), LU));
        }
        if (propsAffected(4)) {
            d_props.setMinView(new UnitDouble(d_base.getValue(), LU));
        }

        if (propsAffected(1)) {
            d_props.setThickness(new UnitDouble(d_thick.getValue(), LU));
        }

        if (propsAffected(16)) {
            d_props.setSurface((Surface) d_surfCombo.getSelectedItem());
        }

        if (propsAffected(32)) {
            // An unticked Specify Color stores null, so the object falls back to no explicit
            // color.
            if (d_cbSpecifyColor.isSelected())
                d_props.setColor(d_cbColor.getColor());
            else
                d_props.setColor(null);
        }

        if (propsAffected(64)) {
            d_props.setSawtooth(!d_cbSmooth.isSelected());
        }

        if (propsAffected(128)) {
            d_props.setThicken(d_cbThicken.isSelected());
        }

        if (propsAffected(256)) {
            d_props.setPermitsHoles(d_cbPermitHoles.isSelected());
        }

        if (propsAffected(512)) {
            d_props.setParticle((Particle) d_partCombo.getSelectedItem());
        }

        if (propsAffected(2048)) {
            d_props.setInsertion(d_massDensPanel.saveData());
        }
        if (propsAffected(4096)) {
            d_props.setIsStatic(d_movementPanel.isStatic());
        }
        if (propsAffected(1024)) {
            d_props.setDropCount(d_dropCountPanel.saveData());
        }
        if (propsAffected(8192)) {
            // The init editor writes its edits into the props' init template, passed as a
            // one-element list just as in the constructor's load call.
            d_initEditor.save(EltaBex.getApp().getMediator(),
                Arrays.asList(new InitRegion[] {d_props.getInitTemplate()}));
        }
    }
}
