package eltabex.gui.fds;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import melvotra.gui.Series;
import melvotra.gui.guiDialog;
import melvotra.util.CSVLineParser;

/**
 * Plots an FDS time history results file (CHID_hrr.csv, _devc.csv, _ctrl.csv): FDS 5 writes the
 * units in the first row, the column names in the second and then one row per time, time first.
 * Each column after time becomes one Series against time, drawn with axes and a legend.
 */
public class TimeHistoryDlg extends guiDialog {
	private static final Color[] COLORS = { Color.RED, Color.BLUE, new Color(0, 128, 0), Color.MAGENTA,
		Color.ORANGE, Color.CYAN.darker(), Color.BLACK, Color.GRAY };

	private final List<Series> d_series = new ArrayList<Series>();
	private final String d_xLabel;

	public TimeHistoryDlg(Window owner, File csv) throws IOException {
		super(owner, csv.getName(), 16);
		BufferedReader in = new BufferedReader(new FileReader(csv));
		// The first two lines must be the units and the names. A row's width is taken from the
		// names.
		List<String> units = CSVLineParser.parse(in.readLine(), ",", "\"");
		List<String> names = CSVLineParser.parse(in.readLine(), ",", "\"");
		List<double[]> rows = new ArrayList<double[]>();
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			List<String> fields = CSVLineParser.parse(line, ",", "\"");
			double[] row = new double[names.size()];
			// Each data row needs at least as many numeric fields as there are names. Extra fields
			// are ignored. A short row or a field that is not a number throws, and the dialog is
			// not built.
			for (int i = 0; i < row.length; i++)
				row[i] = Double.parseDouble(fields.get(i));
			rows.add(row);
		}
		in.close();

		// units needs an entry for every name.
		d_xLabel = names.get(0) + " (" + units.get(0) + ")";
		double[] time = column(rows, 0);
		// Colours repeat after eight: the ninth column after time is red again, since 8 % 8 = 0.
		for (int i = 1; i < names.size(); i++)
			d_series.add(new Series(time, column(rows, i), names.get(i) + " (" + units.get(i) + ")",
					COLORS[(i - 1) % COLORS.length], 0, 0, 1));

		getDialogPane().setLayout(new BorderLayout());
		getDialogPane().add(new Plot(), BorderLayout.CENTER);
	}

	private static double[] column(List<double[]> rows, int col) {
		double[] values = new double[rows.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = rows.get(i)[col];
		return values;
	}

	/** The plotted series, one per column after time. */
	public List<Series> getSeries() {
		return d_series;
	}

	/** The series in a box with five labelled ticks on each axis and the legend in its top right. */
	private class Plot extends JComponent {
		Plot() {
			setPreferredSize(new Dimension(640, 420));
		}

		@Override
		protected void paintComponent(Graphics g0) {
			Graphics2D g = (Graphics2D)g0;
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			FontMetrics fm = g.getFontMetrics();
			// Starts at the extremes so the first series sets each bound.
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			int legendWidth = 0;
			for (Series s : d_series) {
				legendWidth = Math.max(legendWidth, fm.stringWidth(s.getName()));
				minX = Math.min(minX, s.getMinX());
				maxX = Math.max(maxX, s.getMaxX());
				minY = Math.min(minY, s.getMinY());
				maxY = Math.max(maxY, s.getMaxY());
			}
			// A flat range, such as a single row or a constant column, gets a width of 1 so the
			// scaling below never divides by zero. The negated test also catches NaN.
			if (!(maxX > minX))
				maxX = minX + 1;
			if (!(maxY > minY))
				maxY = minY + 1;
			// 70 px on the left for the y tick labels; two text lines plus 10 px at the bottom for
			// the x tick labels and the axis title.
			int left = 70, top = 10, right = getWidth() - 30, bottom = getHeight() - 2 * fm.getHeight() - 10;

			g.setColor(Color.BLACK);
			g.drawRect(left, top, right - left, bottom - top);
			for (int i = 0; i <= 5; i++) {
				// Multiplying before the integer division puts tick i at i/5 of the box. For
				// example, a width of 540 gives ticks 108 px apart.
				int x = left + (right - left) * i / 5, y = bottom - (bottom - top) * i / 5;
				// Three significant digits, such as 0.125 or 1.25e+03.
				String xs = String.format("%.3g", minX + (maxX - minX) * i / 5);
				String ys = String.format("%.3g", minY + (maxY - minY) * i / 5);
				g.drawLine(x, bottom, x, bottom + 4);
				g.drawString(xs, x - fm.stringWidth(xs) / 2, bottom + 4 + fm.getAscent());
				g.drawLine(left - 4, y, left, y);
				// The label is right-aligned 6 px left of the tick and roughly centred on it.
				g.drawString(ys, left - 6 - fm.stringWidth(ys), y + fm.getAscent() / 2);
			}
			g.drawString(d_xLabel, (left + right - fm.stringWidth(d_xLabel)) / 2, bottom + 4 + fm.getHeight() + fm.getAscent());

			for (Series s : d_series) {
				double[] xs = s.getX(), ys = s.getY();
				int[] px = new int[xs.length], py = new int[ys.length];
				for (int i = 0; i < xs.length; i++) {
					// minX maps to left and maxX to right. For example, with 0 to 100 over 540 px,
					// x = 50 lands 270 px from left.
					px[i] = left + (int)Math.round((xs[i] - minX) / (maxX - minX) * (right - left));
					// The y axis is subtracted from bottom because screen y grows downward.
					py[i] = bottom - (int)Math.round((ys[i] - minY) / (maxY - minY) * (bottom - top));
				}
				g.setColor(s.getColor());
				g.setStroke(new BasicStroke(s.getWeight()));
				g.drawPolyline(px, py, px.length);
			}

			// the legend, in a box in the top right corner
			int lx = right - legendWidth - 45, lw = legendWidth + 35, lh = d_series.size() * fm.getHeight() + 10;
			// Reset because the series may have left a heavier stroke.
			g.setStroke(new BasicStroke(1));
			g.setColor(Color.WHITE);
			// The box ends 10 px inside the plot: lx + lw = right - 45 + 35. It holds 5 px, a 20
			// px line, 5 px, the text and 5 px.
			g.fillRect(lx, top + 10, lw, lh);
			g.setColor(Color.BLACK);
			g.drawRect(lx, top + 10, lw, lh);
			for (int n = 0; n < d_series.size(); n++) {
				// Row n is centred in its own line, 15 px below the plot top.
				int y = top + 15 + n * fm.getHeight() + fm.getHeight() / 2;
				g.setColor(d_series.get(n).getColor());
				g.drawLine(lx + 5, y, lx + 25, y);
				g.setColor(Color.BLACK);
				g.drawString(d_series.get(n).getName(), lx + 30, y + fm.getAscent() / 2 - 1);
			}
		}
	}
}
