package eltabex.legacy_2006_2.domain;

import java.awt.Color;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

import melvotra.util.Task;

/**
 * A geometric object of an FDS model (obstruction, hole, vent, group...).
 */
public interface FDSObject extends IPyroObject, Activatable, IDependent, IFDSRenderable, IManipulatable {
  public String getName();

  public Task taskSetName(String name);

  /** The kind of object, as shown to the user. */
  public String getTypeDescription();

  public FDSComposite getParent();

  public void setParent(FDSComposite parent);

  public boolean isSelected();

  public void setSelected(boolean selected);

  public boolean isVisible();

  public void setVisible(boolean visible);

  public Color getColor();

  public void setColor(Color color);

  /**
   * The object-wide material; single faces may differ, which isUniformMaterial reports.
   */
  public Material getMaterial();

  public Material getMaterial(int faceIndex);

  public void setMaterial(Material material);

  public void setMaterial(int faceIndex, Material material);

  public boolean isUniformMaterial();

  /**
   * getFace, getMaterial(int) and setMaterial(int, Material) take a face index counted against
   * this number.
   */
  public int getNumFaces();

  public IFace getFace(int faceIndex);

  public UnitPoint3D getMinPoint();

  public UnitPoint3D getMaxPoint();

  /** Adds the geometry of the object. */
  public void getGeometry(Geometry geom);

  public boolean isSolid();

  public boolean isRasterizable();

  /** Makes the fragments that fill the inside of the object when it is rasterized. */
  public IFDSFragGenerator getInteriorFragGenerator();

  /** Copies the properties of the other object onto this one. */
  public Task taskImprint(Object other);

  /**
   * Moves, rotations, scales and mirrors come back as Tasks, like every other change of the
   * object.
   */
  public Task taskTranslateObject(UnitPoint3D delta);

  public Task taskRotateObject(UnitPoint3D base, Vector3d rotAxis, UnitDouble amount);

  public Task taskScaleObject(UnitPoint3D base, Tuple3d scale);

  public Task taskMirrorObject(int axis, UnitDouble offset);
}
