/*
 * Treats a list of child geometry objects as one object by asking every child and combining the
 * answers. Bounding boxes grow into the caller's box, primitive counts add up, each axis's allowed
 * rotation is the smallest any child allows, and the shell and box-intersection tests pass if any
 * child passes. Optimize and transform build a new group instead of changing the child list.
 * Picking and find check each child's own bounding box against the test and only descend into
 * children that pass.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * Collection of geometry objects treated as one object.
 */
public class GeomGroup implements IGeom
{
	private static final long		serialVersionUID	= 1L;

	public final List<IGeom>		children;

	public GeomGroup(Collection<? extends IGeom> children)
	{
		// Copies the given collection, so later changes to the caller's collection do not alter
		// the group.
		this.children = new ArrayList<>(children);
	}

	@Override
	public GeomGroup optimize(HashPool<Point3d> vertCache)
	{
		boolean modified = false;
		List<IGeom> copy = new ArrayList<>(children.size());
		for (int i = 0; i < children.size(); i++)
		{
			IGeom child = children.get(i);
			IGeom result = child.optimize(vertCache);
			copy.add(result);
			// Compares by identity: a child that returns itself from optimize counts as unchanged,
			// so if every child does, the same group is returned without a new allocation.
			modified |= (child != result);
		}
		return (modified ? new GeomGroup(copy) : this);
	}

	@Override
	public AABox getBoundingBox(AABox box)
	{
		for (int i = 0; i < children.size(); i++)
			children.get(i).getBoundingBox(box);
		return box;
	}

	@Override
	public IDOG getDOG()
	{
		// the group allows only the most restrictive rotation of its children
		int allowX = IDOG.ROT_FREE, allowY = IDOG.ROT_FREE;
		int allowZ = IDOG.ROT_FREE;
		for (int i = 0; i < children.size(); i++)
		{
			IDOG child = children.get(i).getDOG();
			int aX = child.getAllowedRotation(IDOG.X);
			int aY = child.getAllowedRotation(IDOG.Y);
			int aZ = child.getAllowedRotation(IDOG.Z);
			// ROT_NONE < ROT_90 < ROT_FREE, so the minimum is the most restrictive; children
			// allowing ROT_90 and ROT_FREE on X give ROT_90. With no children every axis stays
			// ROT_FREE.
			if (aX < allowX) allowX = aX;
			if (aY < allowY) allowY = aY;
			if (aZ < allowZ) allowZ = aZ;
		}
		final int ax = allowX, ay = allowY, az = allowZ;
		return new IDOG()
		{
			@Override
			public int getAllowedRotation(int axis)
			{
				switch (axis)
				{
				case X:
					return ax;
				case Y:
					return ay;
				case Z:
					return az;
				default:
					return -1;
				}
			}
		};
	}

	@Override
	public IGeom transform(Matrix4d xform, XformOp op)
	{
		List<IGeom> copy = new ArrayList<>(children.size());
		for (IGeom child : children)
			copy.add(child.transform(xform, op));
		return new GeomGroup(copy);
	}

	@Override
	public boolean canExplode()
	{
		// An empty group reports that it cannot be explode, so GeomUtil.explodeToTypes skips it
		// rather than recursing.
		return !children.isEmpty();
	}

	@Override
	public int getNumPrims(int primTypes)
	{
		int n = 0;
		for (int i = 0; i < children.size(); i++)
			n += children.get(i).getNumPrims(primTypes);
		return n;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> into)
	{
		into.addAll(children);
		return into;
	}

	@Override
	public boolean isAxisAlignedBlock(Matrix4d xform)
	{
		return false; // must explode to find out
	}

	@Override
	public boolean isShell()
	{
		// An empty group counts as a shell; otherwise a single shell child is enough.
		if (children.isEmpty()) return true;
		for (int i = 0; i < children.size(); i++)
		{
			if (children.get(i).isShell()) return true;
		}
		return false;
	}

	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d box)
	{
		for (IGeom child : children)
		{
			if (child.intersectsBox(filter, box)) return true;
		}
		return false;
	}

	@Override
	public void pickPoints(IIsectCollector into, IIsectFilter filter,
			Object thisGeom, Point3d origin, Point3d point, Vector3d rayDir,
			ITest<AABox> parentTest) throws HaltException
	{
		AABox box = new AABox();
		for (IGeom child : children)
		{
			// getBoundingBox only expands the box, so it is reset for each child; otherwise
			// earlier children's extents would let later children pass the test.
			box.reset();
			child.getBoundingBox(box);
			if (parentTest.test(box).positive) child.pickPoints(into, filter,
					thisGeom, origin, point, rayDir, parentTest);
		}
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> collector)
			throws HaltException
	{
		AABox box = new AABox();
		for (IGeom child : children)
		{
			box.reset();
			child.getBoundingBox(box);
			if (test.test(box).positive) child.find(test, collector);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> collector) throws HaltException
	{
		for (IGeom child : children)
			child.getAll(collector);
	}
}
