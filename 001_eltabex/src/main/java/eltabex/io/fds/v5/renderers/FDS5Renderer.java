/*
 * Writes a complete FDS 5 input file for a model and then its companion files. The file has header
 * lines, an optional verbatim user section, singleton records, the records of an ordered list of
 * per-type sub-renderers and a TAIL record. createRenderers builds that list and wires shared
 * state into the renderers that need it: one FDSNameMap, one PinConnectionRenderer, and the
 * species, control, material and zone renderers. renderObjects adds depended-on objects that a
 * sub-renderer accepts and sets the mixture-fraction flag. It then lets every sub-renderer fill
 * the singletons, prints the non-empty ones and runs the sub-renderers in list order.
 */
package eltabex.io.fds.v5.renderers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.Hole;
import eltabex.domain.measure.Measurements;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.io.fds.EnabledFilter;
import eltabex.io.fds.FDSPrintRenderer;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;

import melvotra.util.FilteredCollection;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.TypeFilter;

public class FDS5Renderer extends FDSRenderer {

	public FDS5Renderer(PyroMod mod) { super(mod); }

	/**
	 * The list order is the order in which renderObjects fills singletons and writes records. Each
	 * shared instance (species, control, material and zone renderer, and the pin renderer for most
	 * users) is added before or alongside the renderers that were given it.
	 */
	public static List<? extends IFDS5Renderer> createRenderers(
		PyroMod mod, Collection<? extends IPyroObject> objs, Measurements userMeas)
	{
		Measurements allMeas = userMeas;
		MeasurementMap measureMap = new MeasurementMap(allMeas);

		// A single name map is shared by every renderer that receives it, so names generated for
		// one record type stay unique across the whole file.
		FDSNameMap m = new FDSNameMap();
		PinConnectionRenderer pinRend = new PinConnectionRenderer(m);

		ExSpecRenderer specRend = new ExSpecRenderer();
		MaterialRenderer materialRend = new MaterialRenderer(m, pinRend);
		ControlRenderer ctrlRend = new ControlRenderer(m, pinRend);

		ZoneRenderer zoneRend = new ZoneRenderer();

		List<IFDS5Renderer> subRenderers = new ArrayList<IFDS5Renderer>();
		subRenderers.add(new SimParamsRenderer(measureMap));
		subRenderers.add(new Plot3dRenderer(measureMap));
		subRenderers.add(new GridRenderer());
		subRenderers.add(zoneRend);
		subRenderers.add(specRend);
		subRenderers.add(new ParticleRenderer(m));
		subRenderers.add(new InitRenderer(specRend));
		subRenderers.add(new PartCloudRenderer(m));
		subRenderers.add(new ReactionRenderer());
		subRenderers.add(ctrlRend);
		subRenderers.add(new DeviceRenderer(m, pinRend, measureMap, ctrlRend));
		subRenderers.add(pinRend);
		subRenderers.add(materialRend);
		subRenderers.add(new SurfaceRenderer(m, specRend, zoneRend, pinRend));

		// Without immersed boundaries, obstructions come from a rasterization of the enabled
		// grids. With them, GeomRenderer2 takes their place. Holes are rasterized in both
		// branches.
		if (!mod.getRastOptions().immersedBoundary) {
			FDSRasterization rasterization = createRasterization(mod, objs);
			subRenderers.add(new ObstructionRenderer(rasterization, pinRend));
			subRenderers.add(new HoleRenderer(rasterization, pinRend));
		}
		else {
			subRenderers.add(new GeomRenderer2(pinRend));

			Collection<Hole> holes = new FilteredCollection<Hole>((Collection<? extends IPyroObject>)objs, Hole.class);
			FDSRasterization rasterization = createRasterization(mod, objs);
			subRenderers.add(new HoleRenderer(rasterization, pinRend));
		}

		subRenderers.add(new VentRenderer(pinRend, m, specRend));
		subRenderers.add(new BoundariesRenderer(measureMap, m));
		subRenderers.add(new IsofRenderer(measureMap));
		subRenderers.add(new ProfRenderer(measureMap, materialRend));
		subRenderers.add(new SliceRenderer(measureMap));
		subRenderers.add(new StatisticsRenderer(measureMap, m));

		subRenderers.add(new PersRenderer());
		subRenderers.add(new ExitRenderer());
		subRenderers.add(new EntrRenderer());
		subRenderers.add(new DoorRenderer());
		subRenderers.add(new CorrRenderer());
		subRenderers.add(new EvssRenderer());
		subRenderers.add(new EvacRenderer());
		subRenderers.add(new EvhoRenderer());

		subRenderers.add(new HvacRenderer(m, pinRend));

		return subRenderers;
	}

	@Override
	protected void renderFileForVersion(
		File file, FDSRenderProps props, Collection<? extends IPyroObject> objs, DepSnapshot depSnapshot)
		throws IOException
	{
		SingletonRecords singletons = new SingletonRecords();

		String fname = file.getName();
		File folder = file.getParentFile();
		PyroMod mod = getModel();

		// The CHID comes from the file name and also names the .ge1 render file and the .ini file
		// written after the main file.
		String chid = getProperCHID(fname, 30);

		singletons.headRec.setValue("CHID", chid);

		String smvFile = chid + ".ge1";
		singletons.dumpRec.setValue("RENDER_FILE", smvFile);

		// The output is UTF-8 through a buffered PrintWriter, and FDSPrintRenderer formats every
		// record onto that same writer.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		PrintWriter out = new PrintWriter(new BufferedWriter(writer));
		FDSPrintRenderer renderer = new FDSPrintRenderer(out, props);

		out.println(fname);
		out.println("Generated by EltaBex - Version 2011.1.1409");
		out.println(DateFormat.getDateTimeInstance().format(new Date()));
		out.println();

		// Text the model kept unprocessed is reproduced verbatim between two separator lines,
		// ahead of all generated records. When that text is empty, no separators are printed.
		String userSection = mod.getUnprocessedRecords();
		if (userSection.length() > 0) {
			out.println("-------------User Section (not generated by EltaBex)-------------");
			out.println();
			if (userSection != null) {
				out.print(userSection);
				out.println();
			}
			out.println();
			out.println("--------------------EltaBex-generated Section--------------------");
			out.println();
		}

		// The singletons passed here already carry CHID and RENDER_FILE, so the head and dump
		// records include them when they are printed.
		renderObjects(renderer, objs, depSnapshot, singletons);

		out.println();
		printFileTail(renderer);
		// Closing flushes the buffered writer before the companion files are produced.
		out.close();

		// Textures are copied for the rendered objects and for everything they depend on. The set
		// drops any object that appears in both.
		Set<IPyroObject> allObjs = new HashSet<IPyroObject>(objs);
		allObjs.addAll(depSnapshot.getAllDependedOn());
		copyTextures(mod.getTextureDB(), folder, allObjs);

		// The ini writer is told whether the .ge1 file was written successfully.
		boolean ge1Success = writeGE1(folder, smvFile, mod);
		writeSmokeViewIni(folder, chid + ".ini", ge1Success);
	}

	private static void printFileTail(IFDSRecordRenderer renderer) {
		FDSRenderRecord rec = FDS5Const.newRenderRecord("TAIL");
		renderer.render(rec, null);
	}

	@Override
	protected void renderObjects(
		IFDSRecordRenderer renderer, Collection<? extends IPyroObject> objs, DepSnapshot depSnapshot)
	{
		// Callers without their own singletons get a fresh set, so only values the sub-renderers
		// fill are printed.
		renderObjects(renderer, objs, depSnapshot, new SingletonRecords());
	}

	protected void renderObjects(
		IFDSRecordRenderer renderer, Collection<? extends IPyroObject> objs, DepSnapshot depSnapshot,
		SingletonRecords singletons)
	{
		PyroMod mod = getModel();

		Measurements allMeas = mod.getMeasurements();

		List<? extends IFDS5Renderer> subRenderers = createRenderers(mod, objs, allMeas);

		// An identity-based linked set adds an object depended on through several paths only once,
		// in the order it was first accepted.
		Set<IPyroObject> complete = new LinkedIdentityHashSet();

		for (IFDS5Renderer sub : subRenderers) {
			Collection<IPyroObject> filtered = filterColl(depSnapshot.getAllDependedOn(), sub);
			for (IPyroObject obj : filtered) {
				// A depended-on object joins the output only if a sub-renderer whose types it
				// matches accepts it.
				if (sub.shouldRenderDependendedOn(obj, depSnapshot))
					complete.add(obj);
			}
		}

		Collection<IPyroObject> completeObjColl = new ArrayList<IPyroObject>(objs);
		completeObjColl.addAll(complete);

		boolean mixFracInvoked = shouldInvokeMixFrac(completeObjColl);

		// The mixture-fraction flag is pushed before any singleton is filled or record is written,
		// and popped at the end, so the setting holds only for this call.
		renderer.props().pushProps();
		renderer.props().setInvokeMixFrac(mixFracInvoked);

		for (IFDS5Renderer sub : subRenderers)
			fillSingletons(singletons, sub, completeObjColl);

		Iterator<FDSRenderRecord> it = Arrays.asList(singletons.allRecs).iterator();
		while (it.hasNext()) {
			FDSRenderRecord rec = it.next();
			// Singleton records are printed in allRecs order, and those that report empty are
			// skipped.
			if (!rec.empty())
				renderer.render(rec, null);
		}

		renderer.renderEmptyLine();

		// This second pass over the same list, after the singletons, writes the per-type records.
		for (IFDS5Renderer sub : subRenderers)
			renderRecords(renderer, sub, completeObjColl);

		renderer.props().popProps();
	}

	private static void fillSingletons(
		SingletonRecords singletons, IFDS5Renderer sub, Collection<? extends IPyroObject> objs)
	{
		Collection<IPyroObject> filtered = filterColl(objs, sub);
		if (!filtered.isEmpty())
			sub.fillSingletonRecords(singletons, filtered);
	}

	public static void renderRecords(IFDSRecordRenderer renderer, IFDS5Renderer sub, Collection<? extends IPyroObject> objs) {
		Collection<IPyroObject> filtered = filterColl(objs, sub);
		if (!filtered.isEmpty()) {
			// A blank line follows a sub-renderer's output only when its render call returns true.
			if (sub.render(renderer, filtered))
				renderer.renderEmptyLine();
		}
	}

	private static FDSRasterization createRasterization(
		PyroMod mod, Collection<? extends IPyroObject> objs)
	{
		return new FDSRasterization(mod, new FilteredCollection<Grid>(
			(Collection<? extends IPyroObject>)objs, Grid.class, new EnabledFilter()));
	}

	/**
	 * Returns true only when the model's force flag is set, some object is mixture-fraction-only
	 * and no object invokes mixture fraction. For example, with the flag set, one mix-frac-only
	 * object and no invoker give true, while adding one invoker gives false. The loop stops once
	 * both kinds have been seen, because the result is then fixed at false.
	 */
	private boolean shouldInvokeMixFrac(Collection<? extends IPyroObject> objs) {
		if (!getModel().getSimParams().getMisc().getForceMixFracFlag())
			return false;

		boolean invokes = false;
		boolean isMixFrac = false;
		for (IPyroObject obj : objs) {
			if (obj.invokesMixFrac()) invokes = true;
			if (obj.isMixFracOnly()) isMixFrac = true;
			if (invokes && isMixFrac)
				break;
		}

		return isMixFrac && !invokes;
	}

	private static Collection<IPyroObject> filterColl(
		Collection<? extends IPyroObject> objs, IFDS5Renderer renderer)
	{
		// The sub-renderer fills in the types it handles, and TypeFilter keeps only the objects of
		// those types from objs.
		Set<Class<? extends IPyroObject>> types = new HashSet<Class<? extends IPyroObject>>();
		renderer.getPyroTypes(types);
		return new FilteredCollection<IPyroObject>(
			(Collection<? extends IPyroObject>)objs, IPyroObject.class, new TypeFilter(types));
	}

	/**
	 * This single-argument form passes the same 30 that renderFileForVersion uses.
	 */
	public static String getProperCHID(String fname) {
		return FDSRenderer.getProperCHID(fname, 30);
	}
}
