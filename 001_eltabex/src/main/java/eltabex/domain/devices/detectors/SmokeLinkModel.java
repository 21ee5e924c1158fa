/*
 * Named, reusable parameter set for smoke detectors: an activation obscuration, an optional smoke
 * species (ExSpec), a correlation spec and a free-text note. The spec is either a Cleary set of
 * four coefficients or a Heskestad length. The model itself depends on its smoke species, which
 * the dependency machinery may swap through taskReplaceDep; only ExSpec replacements are allowed.
 * Every setter fires changedEvt. propEquals and propHash cover obscuration, species and spec and
 * leave out the note.
 */
package eltabex.domain.devices.detectors;

import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class SmokeLinkModel extends NamedPyroObject implements IDeviceModel, IDirectDependent {
  static final long serialVersionUID = 1L;
  
  /**
   * Implementations must give value-based equals and hashCode, because SmokeLinkModel compares and
   * hashes d_spec through them.
   */
  public static interface ISpec extends Serializable {}
  
  public static class Cleary implements ISpec {
    static final long serialVersionUID = 1L;
    public final double  d_cAlpha,
                         d_cBeta,
                         d_eAlpha,
                         d_eBeta;
    
    public Cleary() {
      this(1.8,1,0,1);
    }
    public Cleary(final double cAlpha, final double cBeta, final double eAlpha, final double eBeta) {
      d_cAlpha=cAlpha; d_cBeta=cBeta; d_eAlpha=eAlpha; d_eBeta=eBeta;
    }
    
    public boolean equals(final Object o) {
      if (o instanceof Cleary) {
        final Cleary a = (Cleary)o;
        // Exact double comparison: coefficients that differ only by rounding make the specs
        // unequal.
        return 
          d_cAlpha == a.d_cAlpha && d_cBeta == a.d_cBeta &&
          d_eAlpha == a.d_eAlpha && d_eBeta == a.d_eBeta;
      }
      return false;
    }
    
    /**
     * Hashes the sum of the four coefficients, so specs equal under equals always hash alike.
     */
    public int hashCode() {return theUtil.hashCode(d_cAlpha + d_cBeta + d_eAlpha + d_eBeta);}
  }
  
  public static class Heskestad implements ISpec {
    static final long serialVersionUID = 1L;
    public final UnitDouble d_length;
    
    public Heskestad() {
      // Default length is 1.8 m.
      this(new UnitDouble(1.8,SI.METER));
    }
    public Heskestad(final UnitDouble length) {
      d_length=length;
    }
    
    public boolean equals(final Object o) {
      if (o instanceof Heskestad) {
        final Heskestad a = (Heskestad)o;
        // Length is compared by value and must be non-null.
        return d_length.equals(a.d_length);
      }
      return false;
    }
    
    public int hashCode() {return 0x8347FEFD + d_length.hashCode();}
  }
  
  private String d_fyi;
  
  private UnitDouble d_actObsc;
  
  private ExSpec d_smokeSpecies;
  private ISpec d_spec;
  
  public SmokeLinkModel(final String name) {
    // Default model: no smoke species and a Cleary spec with its default coefficients.
    this(name,SIUS.newud(3.28,31),null,new Cleary());
  }
  public SmokeLinkModel(final String name, final UnitDouble dAlpha,
    final ExSpec smokeSpecies, final ISpec spec)
  {
    super(name);
    d_actObsc=dAlpha;
    d_smokeSpecies=smokeSpecies;
    d_spec=spec;
  }
  
  /**
   * Never returns null; an unset note reads as an empty string.
   */
  public String getFYI() {return d_fyi==null?"":d_fyi;}
  public void setFYI(final String fyi) {
    d_fyi=fyi;
    changedEvt();
  }

  public boolean equals(final Object o) {
    if (o==this) return true;
    return super.equals(o) && propEquals(o);
  }
  
  public boolean propEquals(final Object o) {
    if (o==this) return true;
    if (!(o instanceof SmokeLinkModel)) return false;
    final SmokeLinkModel l = (SmokeLinkModel)o;
    // The species may be null on either side, so it goes through theUtil; obscuration and spec
    // must be non-null.
    return d_actObsc.equals(l.d_actObsc) &&
      theUtil.equal(d_smokeSpecies,l.d_smokeSpecies) &&
      d_spec.equals(l.d_spec);
  }
  
  /**
   * Uses the same fields as propEquals, so models equal by properties hash alike.
   */
  public int propHash() {return d_actObsc.hashCode() + theUtil.hashCode(d_smokeSpecies) + d_spec.hashCode();}
  
  public boolean takeDepSnapshot(final DepSnapshot snapshot) {
    // Records the smoke species as this model's dependency; it is null when no species was given.
    return snapshot.add(this,d_smokeSpecies);
  }

		public Task taskReplaceDep(final IPyroObject dependency, final IPyroObject replacement) {
	    // Any ExSpec dependency is treated as the current species, and the task applies the
	    // replacement through setSmokeSpecies so changedEvt fires; any other dependency yields
	    // null.
	    if (dependency instanceof ExSpec) return new AReplaceRefTask<ExSpec>(dependency,replacement) {
	                                                           protected void set(final ExSpec s) {SmokeLinkModel.this.setSmokeSpecies(s);}};
	    return null;
	  }

  public <T extends IPyroObject> void removeInvalidReplacements(
    final T dependency, final Set<T> replacements)
  {
    // Filtering happens only when a species is being replaced; other replacement sets are left
    // untouched.
    if (dependency instanceof ExSpec)
      Util.removeAllNotOfType(replacements,ExSpec.class,false);
  }
  
  public UnitDouble getActivationObscuration() {return d_actObsc;}
  public void setActivationObscuration(final UnitDouble actObsc) {
    d_actObsc=actObsc;
    changedEvt();
  }
  
  public ExSpec getSmokeSpecies() {return d_smokeSpecies;}
  public void setSmokeSpecies(final ExSpec smokeSpecies) {
    d_smokeSpecies=smokeSpecies;
    changedEvt();
  }
  
  public ISpec getSpec() {return d_spec;}
  public void setSpec(final ISpec spec) {
    d_spec=spec;
    changedEvt();
  }
}
