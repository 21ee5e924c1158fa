/*
 * Axis-aligned particle region converted into a domain PartCloud over its box, with the particle,
 * a one-time insertion at d_density, the static flag and the initial droplet count. The shared
 * properties are then applied with option bits 0.
 */
package eltabex.legacy.v31.domain.geom;

import java.awt.Color;

import eltabex.domain.particle.Particle;

import melvotra.units.UnitDouble;

public class PartCloud extends AAlignedFDSObject {

		static final long serialVersionUID = 1L;
  
	/**
	 * Light blue-gray with alpha 0.2.
	 */
	private static final Color s_defColor
      = new Color(0.7f, 0.7f, 0.9f, 0.2f);
	
	private Particle d_particle;
	private eltabex.domain.geom.PartCloud.IDropletCount d_initDropCount;
	private UnitDouble d_density;
	private boolean d_isStatic;
  
  public eltabex.domain.geom.FDSObject convert() {
    eltabex.domain.geom.PartCloud obj = new eltabex.domain.geom.PartCloud(d_name, 
      d_particle, convertGeom());
    // Insertion is always the one-time kind, built from d_density.
    obj.setInsertion(new eltabex.domain.geom.PartCloud.InsertOnce(d_density));
    obj.setStatic(d_isStatic);
    obj.setInitDrops(d_initDropCount);
    convertProps(obj, 0);
    return obj;
  }
	
}
