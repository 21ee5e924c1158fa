package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnTask;
import eltabex.legacy_2006_2.domain.dependencies.IPyroDependedOn;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;

/**
 * A wrapper around an FDS SMOD input record. These records represent fire smoke detectors.
 */
public class SmodRecord extends ADomainObject<PyroMod>
    implements Serializable, DisplayablePointObject, IPyroDependedOn, IFDSRenderable
{
   /**
    * Detector type is chosen by d_type. Only the parameter group that matches the type is written
    * to the output record, but both groups are kept so that switching the type keeps their values.
    */
   static final long serialVersionUID = 1;

   private UnitPoint3D d_pLocation;
   
   private UnitDouble d_actObscure;
   
   private String d_label;
   
   public static final int TYPE_HESKESTAD = 0;
   public static final int TYPE_CLEARY = 1;
   
   private int d_type;
   
   // Heskestad type.
   private UnitDouble d_hLength;
   
   // Cleary.
   private UnitDouble d_cAlphaC;
   private UnitDouble d_cBetaC;
   private UnitDouble d_cAlphaE;
   private UnitDouble d_cBetaE;
   
   /**
    * Creates a new SMOD record with default values.
    * 
    * @param d the list used to make the label unique.
    */
   public SmodRecord(SmodList d)
   {
      UnitSystem s = FdsSISystem.getInstance();
      
      d_pLocation = new UnitPoint3D(0,0,0,s.getLengthUnit());
      // The label starts from "SMOD" and is made unique against the given list.
      d_label = APyroDomainManager.getUniqueName(d,"SMOD");
      d_actObscure = new UnitDouble(1.0,s.getObscurationUnit());
      d_type = TYPE_HESKESTAD;
      // Heskestad default length is 1.8 m.
      d_hLength = new UnitDouble(1.8,SI.METER);
      
      // Cleary defaults, unitless: alpha_c 0.8, beta_c -0.9, alpha_e 2.5, beta_e -0.7.
      d_cAlphaC = new UnitDouble(0.8,s.getUnitlessUnit());
      d_cBetaC = new UnitDouble(-0.9,s.getUnitlessUnit());
      d_cAlphaE = new UnitDouble(2.5,s.getUnitlessUnit());
      d_cBetaE = new UnitDouble(-0.7,s.getUnitlessUnit());
   }

   /**
    * Returns the label of this record. This is an alias for getUniqueID.
    * 
    * @return the label of this record.
    * @see #getUniqueID
    */
   public String getLabel()
   {
      return getUniqueID();
   }
   
   /**
    * Returns the location of this smoke detector. The coordinate at which this detector is placed.
    * 
    * @return the location.
    */
   public UnitPoint3D getLocation()
   {
      return d_pLocation;
   }

   /**
    * Returns the color to use to display this smoke detector when displayed in graphics. The color
    * returned is white.
    * 
    * @return the display color.
    */
   public Color getColor()
   {
      return Color.white;
   }

   /**
    * Returns the point size to use to display this smoke detector. The point size returned is 8.
    * 
    * @return the point size.
    */
   public int getPointSize()
   {
      return 8;
   }

   /**
    * Returns the unique ID of this smoke detector. This is simply the smoke detector's label.
    * 
    * @return the unique ID of this object.
    * @see #getLabel
    */
   public String getUniqueID()
   {
      return d_label;
   }

   /**
    * Returns the type description of this smoke detector used in the GUI. The type description
    * returned is "Smoke Detector."
    * 
    * @return the type description.
    */
   public String getTypeDescription()
   {
      return "Smoke Detector";
   }

   /**
    * Returns the unique type key for this smoke detector. This is the same as the FDS type.
    * 
    * @return the unique type key for this type.
    */
   public Object getUniqueTypeKey()
   {
      return getFDSType();
   }

   // -------------------------------------------------------------------------------------------
   //  Implementation of IFDSRenderable interface.
   // -------------------------------------------------------------------------------------------
   
   /**
    * Returns the FDS input records for this smoke detector. There is just one record added here.
    * 
    * @param c the Collection to add the resulting records to.
    */
   public void getInputRecords(Collection<FDSInputRecord> c)
   {
      c.add(toRecord());
   }
   
   /**
    * Returns the FDS input record for this smoke detector.
    * 
    * @return the FDS input record.
    */
   public FDSInputRecord toRecord()
   {
      FDSInputRecord r = new FDSInputRecord();
      r.setType("SMOD");
      
      UnitSystem s = FdsSISystem.getInstance();
      
      Vector v = new Vector(3);
      // XYZ is written as a three-element Vector of Doubles in the FDS length unit.
      v.add(new Double(d_pLocation.x(s.getLengthUnit())));
      v.add(new Double(d_pLocation.y(s.getLengthUnit())));
      v.add(new Double(d_pLocation.z(s.getLengthUnit())));
      r.setValue("XYZ",v);
      
      // Any other type value writes neither LENGTH nor the Cleary parameters when assertions are
      // off.
      assert(d_type == TYPE_HESKESTAD || d_type == TYPE_CLEARY);
      if (d_type == TYPE_HESKESTAD)
         r.setValue("LENGTH",d_hLength.getValue(s.getLengthUnit()));
      else if (d_type == TYPE_CLEARY)
      {
         r.setValue("ALPHA_C",d_cAlphaC.getValue(s.getUnitlessUnit()));
         r.setValue("BETA_C",d_cBetaC.getValue(s.getUnitlessUnit()));
         r.setValue("ALPHA_E",d_cAlphaE.getValue(s.getUnitlessUnit()));
         r.setValue("BETA_E",d_cBetaE.getValue(s.getUnitlessUnit()));
      }
      r.setValue("ACTIVATION_OBSCURATION",d_actObscure.getValue(s.getObscurationUnit()));
      r.setValue("LABEL",d_label);
      
      return r;
   }

   /**
    * Returns the FDS type of this object. The FDS type for this smoke detector is, unsurprisingly,
    * "SMOD."
    * 
    * @return the FDS type.
    */
   public String getFDSType()
   {
      return "SMOD";
   }
   
   // -------------------------------------------------------------------------------------------
   //  Modification methods.
   // -------------------------------------------------------------------------------------------
   
   /**
    * Fires a domain event with updates paused and, if requested, updates the pyro dependencies
    * afterwards.
    * 
    * @param evt the event.
    * @param c whether to update the pyro dependencies.
    * @return the result of firing the event.
    */
   public boolean fireDomainEvent(IDomainEvent evt, boolean c)
   {
      // Updates stay paused while the event fires and dependencies are updated, so listeners see
      // one combined change. If the event or the task throws, resumeUpdates is skipped.
      pauseUpdates();
      boolean b = super.fireDomainEvent(evt);
      if (c)
         new AChangePyroDepOnTask(this,getDomains()).run();
      resumeUpdates();
      return b;
   }
   
   private void changed()
   {
      // Changes made by setters do not update dependencies. Renames go through taskSetLabel, which
      // does that itself.
      fireDomainEvent(new PyroDomainEvent(this,SmodRecord.class,5),false);
   }
   
   /**
    * Sets the label of this smoke detector. 
    * 
    * @param sLabel the new label of this smoke detector.
    */
   public void setLabel(String sLabel)
   {
      // Setting the label does not check that it is unique.
      d_label = sLabel;
      changed();
   }
   
   /**
    * Sets the location of this smoke detector. 
    * 
    * @param location the new location.
    */
   public void setLocation(UnitPoint3D location)
   {
      d_pLocation = location;
      changed();
   }
   
   /**
    * Sets the value of the length parameter. If a non-heskestad smoke detector is used, this will
    * have no effect.
    * 
    * @param v the length.
    */
   public void setHLength(UnitDouble v)
   {
      d_hLength = v;
      changed();
   }
   
   /**
    * Sets the value of the alpha_c parameter used for Cleary smoke detectors. If a non-Cleary type
    * is used, this will have no effect.
    * 
    * @param v the new value of alpha_c.
    */
   public void setCAlphaC(UnitDouble v)
   {
      d_cAlphaC = v;
      changed();
   }
   
   /**
    * Sets the value of the beta_c parameter used for Cleary smoke detectors. If a non-Cleary type
    * is used, this will have no effect.
    * 
    * @param v the new value of beta_c.
    */
   public void setCBetaC(UnitDouble v)
   {
      d_cBetaC = v;
      changed();
   }
   
   /**
    * Sets the value of the alpha_e parameter used for Cleary smoke detectors. If a non-Cleary type
    * is used, this will have no effect.
    * 
    * @param v the new value of alpha_e.
    */
   public void setCAlphaE(UnitDouble v)
   {
      d_cAlphaE = v;
      changed();
   }
   
   /**
    * Sets the value of the beta_e parameter used for Cleary smoke detectors. If a non-Cleary type
    * is used, this will have no effect.
    * 
    * @param v the new value of beta_e.
    */
   public void setCBetaE(UnitDouble v)
   {
      d_cBetaE = v;
      changed();
   }
   
   /**
    * Sets the obscuration value of this smoke detector.
    * 
    * @param v the obscuration value.
    */
   public void setObscuration(UnitDouble v)
   {
      d_actObscure = v;
      changed();
   }
   
   /**
    * Returns the obscuration value.
    * 
    * @return the obscuration value.
    */
   public UnitDouble getObscuration()
   {
      return d_actObscure;
   }
   
   /**
    * Sets the smoke detector type of this smoke detector. This can be
    * SmodRecord.TYPE_HESKESTAD or SmodRecord.TYPE_CLEARY.
    * 
    * @param v the type.
    */
   public void setType(int v)
   {
      // The value is not checked against TYPE_HESKESTAD or TYPE_CLEARY.
      d_type = v;
      changed();
   }
   
   /**
    * Returns the type of this smoke detector.
    * 
    * @return the type.
    */
   public int getType()
   {
      return d_type;
   }
   
   /**
    * Returns the length of this smoke detector. Only valid for TYPE_HESKESTAD.
    * 
    * @return the length.
    */
   public UnitDouble getLength()
   {
      return d_hLength;
   }
   
   /**
    * Returns the alpha_c factor of this smoke detector. Only valid for TYPE_CLEARY.
    * 
    * @return the alpha_c factor.
    */
   public UnitDouble getCAlphaC()
   {
      return d_cAlphaC;
   }
   
   /**
    * Returns the beta_c factor of this smoke detector. Only valid for TYPE_CLEARY.
    * 
    * @return the beta_c factor.
    */
   public UnitDouble getCBetaC()
   {
      return d_cBetaC;
   }
   
   /**
    * Returns the alpha_e factor of this smoke detector. Only valid for TYPE_CLEARY.
    * 
    * @return the alpha_e factor.
    */
   public UnitDouble getCAlphaE()
   {
      return d_cAlphaE;
   }
   
   /**
    * Returns the beta_e factor of this smoke detector. Only valid for TYPE_CLEARY.
    * 
    * @return the beta_e factor.
    */
   public UnitDouble getCBetaE()
   {
      return d_cBetaE;
   }
   
   /**
    * Returns a task that will create a command to set the ID of this object to something else.
    * 
    * @param id the new ID to set.
    */
   public Task taskSetLabel(String id)
   {
      return new AChangePyroDepOnIDTask(this,id,getDomains())
      {
         public void setID(String id)
         {
            SmodRecord.this.setLabel(id);
         }
      };
   }
}
