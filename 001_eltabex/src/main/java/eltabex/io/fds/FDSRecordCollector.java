package eltabex.io.fds;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * Keeps the rendered records instead of writing them.
 */
public class FDSRecordCollector extends AFDSRecordRenderer {

	private final List<FDSRenderRecord> d_records = new ArrayList<FDSRenderRecord>();

	public FDSRecordCollector(FDSRenderProps props) {
		super(props);
	}

	@Override
	public void render(FDSRenderRecord rec, IPyroObject source) {
		// The source is not kept. Records stay in the order they were rendered.
		d_records.add(rec);
	}

	/**
	 * Nothing is kept for empty lines, because only records are collected.
	 */
	@Override
	public void renderEmptyLine() {
	}

	public List<FDSRenderRecord> getRecords() {
		// The live list; later renders still add to it.
		return d_records;
	}
}
