package eltabex.io.fds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltabex.Intl;
import eltabex.domain.TimeFunction;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitDouble;

/**
 * Reads an FDS 4 sprinkler file (.spk) into a sprinkler link model and a spray model, both named
 * after the file. The file gives the sprinkler's parameters in FDS form, either as a namelist
 * record (&amp;SPRK or &amp;PROP ... /) or as bare "NAME=value" assignments; they are those of the
 * FDS 5 PROP record (RTI, C_FACTOR, ACTIVATION_TEMPERATURE, OFFSET, K_FACTOR, OPERATING_PRESSURE,
 * FLOW_RATE, DROPLET_VELOCITY, SPRAY_ANGLE, ...), OFFSET_DISTANCE standing for OFFSET. The spray
 * model gets no particle; the caller sets it.
 */
public class SPKReader {

	public static class SPKResult {
		public final SprinklerLinkModel d_linkModel;
		public final SprayModel d_sprayModel;

		public SPKResult(SprinklerLinkModel linkModel, SprayModel sprayModel) {
			d_linkModel = linkModel;
			d_sprayModel = sprayModel;
		}
	}

	/**
	 * @param recordIx Which sprinkler record of the file to read, 0 for the first.
	 */
	public SPKResult parse(String fileName, int recordIx) throws IOException, FDSParseException {
		// The whole file is read at once, as UTF-8.
		String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
		// Bare assignments are read as the fields of one record.
		if (text.indexOf('&') < 0) text = "&SPRK " + text + "\n/";

		FDSRecordSpec prop = FDS5Const.getRecordSpecs().get("PROP");
		// SPRK is PROP under another name: both map to this one spec, sharing PROP's field
		// objects, and OFFSET_DISTANCE is the very same field as OFFSET.
		FDSRecordSpec spec = new FDSRecordSpec("SPRK");
		spec.fields.putAll(prop.fields);
		spec.fields.put("OFFSET_DISTANCE", prop.fields.get("OFFSET"));
		Map<String, FDSRecordSpec> specs = new HashMap<String, FDSRecordSpec>();
		specs.put("SPRK", spec);
		specs.put("PROP", spec);

		List<FDSParseRecord> recs = FDSGrammar.parse(text, fileName, new FDSWarningReport(), specs, null);
		FDSParseRecord rec = null;
		int ix = 0;
		for (FDSParseRecord r : recs) {
			// ix counts only records of this spec, since && skips ix++ for others; a recordIx past
			// the last such record leads to the exception below.
			if (r.getSpec() == spec && ix++ == recordIx) {
				rec = r;
				break;
			}
		}
		if (rec == null)
			throw new FDSParseException(fileName, 0, Intl.__("No sprinkler properties found."));

		String name = new File(fileName).getName();
		// The extension is dropped unless the only dot is the first character: "a.b.spk" gives
		// "a.b", ".spk" stays as it is.
		if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));

		SprinklerLinkModel link = new SprinklerLinkModel(name,
			rec.getUnitDouble("RTI", true),
			rec.getUnitDouble("INITIAL_TEMPERATURE", false),
			rec.getUnitDouble("ACTIVATION_TEMPERATURE", true),
			rec.getUnitDouble("C_FACTOR", true));

		// OFFSET_DISTANCE wins when both are given.
		UnitDouble offset = rec.contains("OFFSET_DISTANCE")
			? rec.getUnitDouble("OFFSET_DISTANCE") : rec.getUnitDouble("OFFSET", true);
		// A given FLOW_RATE is used as it is; otherwise the flow follows from K_FACTOR and
		// OPERATING_PRESSURE.
		SprayModel.FlowRate flowRate = rec.contains("FLOW_RATE")
			? new SprayModel.ExplicitFlowRate(rec.getUnitDouble("FLOW_RATE"), TimeFunction.newDefault())
			: new SprayModel.PressurizedFlowRate(rec.getUnitDouble("OPERATING_PRESSURE", true),
				rec.getUnitDouble("K_FACTOR", true), TimeFunction.newDefault());
		// Not given, SPRAY_ANGLE is PROP's default of 60 and 75 degrees.
		FDSArray<UnitDouble> angles = rec.getArray("SPRAY_ANGLE", true);
		SprayModel.Jet jet = new SprayModel.Jet(rec.getUnitDouble("DROPLET_VELOCITY", true),
			rec.getUnitDouble("ORIFICE_DIAMETER", false), 1.0, angles.get(0), angles.get(1));
		SprayModel spray = new SprayModel(name, null, offset, flowRate,
			rec.getInteger("DROPLETS_PER_SECOND", true), rec.getUnitDouble("DT_INSERT", true), jet);

		return new SPKResult(link, spray);
	}
}
