/*
 * Edits solid-phase point measurers. The selected measurement picks which property card is shown:
 * gauge temperature, characteristic velocity or surface depth. When a new measurer is saved, that
 * measurement also picks which measurer subtype is built. load copies an existing measurer's
 * type-specific values into the cards and then locks or filters the measurement combo so its
 * subtype cannot be switched. save either builds a new measurer or renames and updates the given
 * one in place. The outer dialog stacks the data, alarm and location panels, and a second combo
 * listener keeps the alarm panel's measurement in step with the selection.
 */
package eltabex.gui.devices;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.measurers.AMeasuringDevc;
import eltabex.domain.devices.measurers.GaugeHeatFluxMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.geom.AttachedPointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;

/**
 * Dialog for solid measurement devices, including inside wall temperature
 * and depth dependent measurements.
 */
public class SolidPointDeviceDlg
extends AMsrDeviceDlg<SolidPointMeasurer> {
    /**
     * Selects and initializes the quantity
     */
    public class SolidPointDeviceDataPanel
    extends guiPanel {
        /**
         * Taken from the model; used only when saving an existing measurer, to rename it through a
         * task.
         */
        private final DeviceManager d_mgr;
        private final guiComboBox<Measurement> d_measCombo;

        private final GuageHeatFluxProps d_heatFluxPanel;
        private final PressureCoeffProps d_pressCoeffPanel;
        private final DepthProps d_surfDepthPanel;

        /**
         * Holds three cards, keyed by the two measurement descriptions and by SURFACE_DEPTH; at
         * most one is shown and the whole panel is hidden when no card applies.
         */
        private guiPanel d_cardPanel;
        private CardLayout d_cardLayout;

        /**
         * Card key shared by inside wall temperature and every solid-density measurement, since
         * both take a depth.
         */
        final private static String SURFACE_DEPTH = "SURFACE_DEPTH";

        public SolidPointDeviceDataPanel(PyroMod md) {
            super();
            d_mgr = md.getDevices();

            setLayout(new GridBagLayout());

            guiLabel ql = new guiLabel(Intl.__("Quantity") + ":");
            // Items come from the model's measurements, narrowed by the SolidPointMeasurer output
            // type and quantity type.
            d_measCombo = new MeasurementComboBox(md.getMeasurements(),
                                                  SolidPointMeasurer.getOutputType(),
                                                  new int[] {SolidPointMeasurer.
                                                             getQuantityType()}
            );
            // Pinning the minimum to the preferred size keeps GridBagLayout from squeezing the
            // combo when space is short.
            d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());

            d_cardLayout = new CardLayout();
            d_cardPanel = new guiPanel(d_cardLayout);

            d_heatFluxPanel = new GuageHeatFluxProps();
            d_pressCoeffPanel = new PressureCoeffProps();
            // The depth card starts at zero metres; load or the user replaces it.
            d_surfDepthPanel = new DepthProps(new UnitDouble(0.,
                SI.METER));

            // These two cards are keyed by the measurement's own description, so updateCardSelect
            // can show them with msr.getDescription() without a lookup.
            d_cardPanel.add(d_heatFluxPanel,
                            Measurements.GAUGE_HEAT_FLUX.getDescription());
            d_cardPanel.add(d_pressCoeffPanel,
                            Measurements.PRESSURE_COEFFICIENT.getDescription());
            d_cardPanel.add(d_surfDepthPanel, SURFACE_DEPTH);

            // Re-picks the card on each selection change; the outer dialog adds its own listener
            // for the alarm panel.
            d_measCombo.addItemListener(new ItemListener () {
                public void itemStateChanged(ItemEvent ev) {
                    updateCardSelect();
                }
            });

            GridBagUtil.add(this, ql, 0,0, 1,1, 0,0,0,12,
                            GridBagConstraints.NONE, 0,0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, d_measCombo, 1,0, 1,1, 0,0,0,12,
                            GridBagConstraints.NONE, 0,0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, d_cardPanel, 0,1, 2,1, 6,0,0,0,
                            GridBagConstraints.NONE, 10,0,
                            GridBagConstraints.WEST);
            // Hidden until updateCardSelect decides whether any card applies to the current
            // measurement.
            d_cardPanel.setVisible(false);

            // Sets the card for whichever item the combo starts with.
            updateCardSelect();
        }
        /**
         * Maps the selected measurement to a card: gauge heat flux or pressure coefficient shows
         * its own card, inside wall temperature or a valid density measurement shows the depth
         * card, and anything else hides the card panel.
         */
        private void updateCardSelect() {
            Measurement msr
            = (Measurement)d_measCombo.getSelectedItem();

            if (msr.equals(Measurements.GAUGE_HEAT_FLUX) ||
                msr.equals(Measurements.PRESSURE_COEFFICIENT) ) {
                d_cardLayout.show(d_cardPanel, msr.getDescription());
                d_cardPanel.setVisible(true);
            } else if (msr.equals(Measurements.INSIDE_WALL_TEMPERATURE)
                       || SolidDensityMeasurer.isMeasurementValid(msr) ) {
                // d_cardPanel doesn't know these measurements,
                // so use surface depth panel.
                d_cardLayout.show(d_cardPanel, SURFACE_DEPTH);
                d_cardPanel.setVisible(true);
            } else {
                d_cardPanel.setVisible(false);
            }
        }
        /**
         * Each subtype branch copies its one setting into its card. The heat-flux, pressure and
         * inner-temperature branches then disable the combo, because their measurement is fixed by
         * the subtype. The selection and card are set only after the combo's items have been
         * filtered.
         */
        public void load(SolidPointMeasurer msr) {
            if(msr instanceof GaugeHeatFluxMeasurer) {
                d_heatFluxPanel.setTemp( ( (GaugeHeatFluxMeasurer) msr).
                                        getGaugeTemperature());
                d_measCombo.setEnabled(false);
            } else if(msr instanceof PressureCoeffMeasurer) {
                d_pressCoeffPanel.setVel( ( (PressureCoeffMeasurer) msr).
                                         getCharacteristicVel());
                d_measCombo.setEnabled(false);
            } else if(msr instanceof InnerTempMeasurer) {
                d_surfDepthPanel.setDepth( ( (InnerTempMeasurer) msr).
                                          getDepth());
                d_measCombo.setEnabled(false);
            } else if (msr instanceof SolidDensityMeasurer) {
                d_surfDepthPanel.setDepth( ( (SolidDensityMeasurer) msr).
                                          getDepth());

                // Replaces the items with just the density-valid measurements, so the user can
                // switch among them without leaving the SolidDensityMeasurer subtype.
                d_measCombo.setItems(
                        SolidDensityMeasurer.getValidMeasurements(
                        getModel().getMeasurements() )
                    );
            } else {
                // A plain measurer loses every measurement that needs a subclass, so save can keep
                // it as the same object with only a new measurement.
                d_measCombo.removeItem(Measurements.GAUGE_HEAT_FLUX);
                d_measCombo.removeItem(Measurements.PRESSURE_COEFFICIENT);
                d_measCombo.removeItem(Measurements.INSIDE_WALL_TEMPERATURE);

                Iterator<Measurement> msrIt = SolidDensityMeasurer.
                    getValidMeasurements(
                        getModel().getMeasurements() ).iterator();
                while (msrIt.hasNext()) {
                    d_measCombo.removeItem( msrIt.next() );
                }
                d_measCombo.setEnabled(true);
            }
            // The card is refreshed directly so it matches the loaded measurement whether or not
            // the selection change fired the listener.
            d_measCombo.setSelectedItem(msr.getMeasurement());
            updateCardSelect();
        }

        /**
         * With a null measurer, builds the subtype that matches the selected measurement, testing
         * the cases in the same order as updateCardSelect. Otherwise it renames the measurer at
         * once through the manager's task, updates it in place and returns the same object.
         */
        public SolidPointMeasurer save(SolidPointMeasurer msr, String dname,
                                       AttachedPointLoc pLoc) {
            if (msr == null) {
                // This is a new measurement, so create the correct type
                //
                Measurement m = (Measurement)d_measCombo.getSelectedItem();
                if (m.equals(Measurements.GAUGE_HEAT_FLUX)) {
                    return new GaugeHeatFluxMeasurer(dname,
                                                     d_heatFluxPanel.getTemp(),
                                                     pLoc);
                } else if (m.equals(Measurements.PRESSURE_COEFFICIENT)) {
                    return new PressureCoeffMeasurer(dname,
                                                     d_pressCoeffPanel.getVel(),
                                                     pLoc);
                } else if (m
                           .equals(Measurements.INSIDE_WALL_TEMPERATURE)) {
                    return new InnerTempMeasurer(dname,
                                                 d_surfDepthPanel.getDepth(),
                                                 pLoc);
                } else if (SolidDensityMeasurer.isMeasurementValid(m)) {
                    // The cast relies on isMeasurementValid having accepted m; the constructor
                    // takes an ObjectMsr.
                    return new SolidDensityMeasurer(dname,
                                                    (ObjectMsr) m,
                                                    d_surfDepthPanel.
                                                    getDepth(),
                                                    pLoc);
                } else {
                    // By default just return normal solid point measurer
                    //
                    return new SolidPointMeasurer(dname,
                                                  (Measurement) d_measCombo.
                                                  getSelectedItem(),
                                                  pLoc);
                }
            } else {
                // Existing measurer: rename it and update its settings
                d_mgr.taskRename(msr, dname).run();
                // The first three subtypes keep their measurement, since load disabled the combo
                // for them, so only the card value is written back.
                if (msr instanceof GaugeHeatFluxMeasurer) {
                    ( (GaugeHeatFluxMeasurer) msr).setGaugeTemperature(
                        d_heatFluxPanel.getTemp());
                } else if (msr instanceof PressureCoeffMeasurer) {
                    ( (PressureCoeffMeasurer) msr).setCharacteristicVel(
                        d_pressCoeffPanel.getVel());
                } else if (msr instanceof InnerTempMeasurer) {
                    ( (InnerTempMeasurer) msr).setDepth(
                        d_surfDepthPanel.getDepth());
                } else if (msr instanceof SolidDensityMeasurer) {
                    // Density measurers may have switched among the valid measurements, so the
                    // measurement and its unit are reassigned before the depth.
                    updateMsr( (SolidDensityMeasurer) msr);

                    ((SolidDensityMeasurer) msr).setDepth(
                        d_surfDepthPanel.getDepth());
                } else {
                    updateMsr(msr);
                }
                // The location is replaced for every existing measurer; new ones receive pLoc
                // through their constructors instead.
                msr.setLocation(pLoc);
                return msr;
            }
        }
        /**
         * Sets the selected measurement together with the unit that the application's current unit
         * system gives for its unit type.
         */
        private void updateMsr(AMeasuringDevc msr) {
            Measurement m = (Measurement) d_measCombo.getSelectedItem();
            msr.setMeasurement(m, EltaBex.getApp().
                               getUnitSystem().getUnit(m.
                    getUnitType())
            );
        }
        /**
         * Height of the tallest card plus 10 px, used by the dialog to pad its preferred height so
         * any card fits. For example, cards of 24, 26 and 22 px give 36.
         */
        public int getExtraHeight() {
            int h2 = Math.max(d_heatFluxPanel.getPreferredSize().height,
                              d_pressCoeffPanel.getPreferredSize().height);
            int h3 = Math.max(h2, d_surfDepthPanel.getPreferredSize().height);

            return h3 + 10;
        }
    }

    /**
     * Properties panel for gauge heat flux devices
     */
    public static class GuageHeatFluxProps
    extends guiPanel {
        /**
         * Read once at construction, so the field keeps the temperature unit that was current when
         * the panel was built.
         */
        final private UnitSystem d_currentUS = ( (EltaBex) Application.getApp()).
            getUnitSystem();

        private guiConstUnitDoubleField d_temp;

        public GuageHeatFluxProps() {
            super();

            guiLabel labl = new guiLabel(Intl.__("Guage Temperature") + ":");
            d_temp = new guiConstUnitDoubleField(
                d_currentUS.getTempUnit());
            d_temp.aliasValue(null, new String[]{ "TMPA", "" });
            // Starts with no value, unlike the velocity and depth fields, which are given initial
            // values.
            d_temp.setValue(null);

            guiLabel unitLabl = new guiLabel(d_temp.getUnit().toString());

            setLayout( new GridBagLayout() );

            int row = 0;
            GridBagUtil.add(this, labl, 0, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, d_temp, 1, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, unitLabl, 2, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);

            GridBagUtil.addGlue(this);
        }

        public UnitDouble getTemp() {
            return d_temp.getValue();
        }

        public void setTemp(UnitDouble temp) {
            d_temp.setValue(temp);
        }
    }

    /**
     * Properties panel for pressure coefficient devices
     */
    public static class PressureCoeffProps
    extends guiPanel {
        final private UnitSystem d_currentUS = ( (EltaBex) Application.getApp()).
            getUnitSystem();

        private guiConstUnitDoubleField d_vel;

        public PressureCoeffProps() {
            super();

            guiLabel labl = new guiLabel(Intl.__("Characteristic Velocity") + ":");
            // The initial value is the default characteristic velocity of a throwaway
            // PressureCoeffMeasurer, so the field shows what a new measurer would get.
            d_vel = new guiConstUnitDoubleField(
                d_currentUS.getVelocityUnit(),
                new PressureCoeffMeasurer( "", null).getCharacteristicVel()
                );
            guiLabel unitLabl = new guiLabel(d_vel.getUnit().toString());

            setLayout( new GridBagLayout() );

            int row = 0;
            GridBagUtil.add(this, labl, 0, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, d_vel, 1, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, unitLabl, 2, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);

            GridBagUtil.addGlue(this);
        }

        public UnitDouble getVel() {
            return d_vel.getValue();
        }

        public void setVel(UnitDouble vel) {
            d_vel.setValue(vel);
        }
    }

    /**
     * DepthProps class.
     *  Gets/sets the depth/location where measurements are made on a solid
     */
    public static class DepthProps
    extends guiPanel {
        final private UnitSystem d_currentUS = ( (EltaBex) Application.getApp()).
            getUnitSystem();

        private guiConstUnitDoubleField d_depth;

        public DepthProps(UnitDouble depth) {
            super();
            setLayout( new GridBagLayout() );

            guiLabel labl = new guiLabel(Intl.__("Surface Depth") + ":");
            // Shown in the current length unit and seeded with the value passed in.
            d_depth = new guiConstUnitDoubleField(d_currentUS.getLengthUnit(),
                depth);
            guiLabel unitLabl = new guiLabel(d_depth.getUnit().toString());

            int row = 0;
            GridBagUtil.add(this, labl, 0, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, d_depth, 1, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);
            GridBagUtil.add(this, unitLabl, 2, row, 1, 1, 0, 0, 0, 12,
                            GridBagConstraints.NONE, 0, 0,
                            GridBagConstraints.WEST);

            GridBagUtil.addGlue(this);
        }

        public UnitDouble getDepth() {
            return d_depth.getValue();
        }

        public void setDepth(UnitDouble depth) {
            d_depth.setValue(depth);
        }
    }

    /**
     * Shows and edits alarm settings for the currently selected measurement.
     */
    final private AlarmInfoPanel d_alarmPanel;
    final private SolidPointDeviceDataPanel d_dataPanel;
    final private AttachedPointLocPanel d_solidPointLocPanel;

    public SolidPointDeviceDlg(JFrame owner, PyroMod model) {
        super(owner, Intl.__("Solid-phase Device"), model,
              Intl.__("Device Name"), Intl.__("SOLID") );

        d_dataPanel = new SolidPointDeviceDataPanel(model);
        d_solidPointLocPanel = new AttachedPointLocPanel();
        // Seeded with the combo's initial selection, so the data panel must be built before it.
        d_alarmPanel = new AlarmInfoPanel( (Measurement) d_dataPanel.d_measCombo.
                                          getSelectedItem() );

        // Keeps the alarm panel on the same measurement as the combo whenever the selection
        // changes.
        d_dataPanel.d_measCombo.addItemListener(new ItemListener () {
            public void itemStateChanged(ItemEvent ev) {
                d_alarmPanel.setCurrentMsr( (Measurement) d_dataPanel.
                                           d_measCombo.getSelectedItem());
            }
        });

        guiPanel pane = getDialogPane();

        int row = 0;
        // Rows 1 to 5 stack the data panel, a separator, the alarm panel, a separator and the
        // location panel; each ++row moves down one row.
        GridBagUtil.add(pane, d_dataPanel, 0, ++row, 3, 1, 0, 0, 6, 12,
                        GridBagConstraints.NONE, 0, 0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(pane, new JSeparator(), 0, ++row, 3, 1, 6, 0, 12, 0,
                        GridBagConstraints.HORIZONTAL, 0, 0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_alarmPanel, 0, ++row, 3, 1, 0, 0, 12, 0,
                        GridBagConstraints.NONE, 0, 0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(pane, new JSeparator(), 0, ++row, 3, 1, 6, 0, 12, 0,
                        GridBagConstraints.HORIZONTAL, 0, 0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_solidPointLocPanel, 0, ++row, 3, 1, 0, 0, 0, 0,
                        GridBagConstraints.NONE, 0, 0,
                        GridBagConstraints.WEST);
        GridBagUtil.addGlue(pane);

        // tweak the size
        Dimension dim = pane.getPreferredSize();
        // Adds room for the tallest card on top of the pane's measured preferred height.
        dim.height += d_dataPanel.getExtraHeight();
        pane.setPreferredSize(dim);
    }

    @Override
    public void load(SolidPointMeasurer msr) {
        super.load(msr);
        d_solidPointLocPanel.load(msr.getAttachedLocation());
        // The data panel loads before the alarm panel because load can change the combo selection,
        // which fires the alarm listener. Loading the alarm panel last keeps the stored alarm info
        // from being overwritten.
        d_dataPanel.load(msr);
        d_alarmPanel.load(msr.getMeasurement(),
                          msr.getMsrInfo().getAlarmInfo());
    }

    @Override
    public SolidPointMeasurer save(SolidPointMeasurer msr) {
        // Returns either a new measurer or the same one updated; the alarm info is then set on
        // whichever object comes back.
        SolidPointMeasurer newMsr
        = d_dataPanel.save(msr, getDevcName(),
                           d_solidPointLocPanel.getAttachedPointLoc());
        newMsr.getMsrInfo().setAlarmInfo(d_alarmPanel.save());
        return newMsr;
    }

    @Override
    protected Measurement getNewMsr() {
        // The measurement currently chosen in the combo, used for a measurer that does not exist
        // yet.
        return (Measurement) d_dataPanel.d_measCombo.getSelectedItem();
    }
}
