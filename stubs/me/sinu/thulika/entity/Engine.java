// Stand-in for the Thulika handwriting library's me.sinu.thulika.entity.Engine (not served): a
// language's recogniser, a MultiSOM whose neuron i stands for the symbol neuronMap[i], over input
// grids of sampleDataWidth x sampleDataHeight cells. The library keeps a trained engine with Java
// serialization; no trained English engine can be had, so restore() reads the plain text form
// that tools/make-hwr-engine.py writes (assets/engines/english): comment lines starting with '#',
// a header "<langId> <width> <height>", then for each symbol a line with the symbol and its grid
// of <height> rows of <width> cells ('#' = 1, '+' = 0.5, '.' = 0), the weights of its neuron.
package me.sinu.thulika.entity;

import org.encog.mathutil.matrices.Matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Engine implements Serializable {

	private static final long serialVersionUID = 1L;

	MultiSOM net;
	CharData[] neuronMap;
	int sampleDataWidth;
	int sampleDataHeight;
	String langId;

	public Engine() {

	}

	public String getLangId() {

		return langId;
	}

	public MultiSOM getNet() {

		return net;
	}

	public CharData[] getNeuronMap() {

		return neuronMap;
	}

	public int getSampleDataHeight() {

		return sampleDataHeight;
	}

	public int getSampleDataWidth() {

		return sampleDataWidth;
	}

	/**
	 * Replaces every field with the engine read from the stream, and closes it.
	 */
	public void restore(InputStream in) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line = reader.readLine();
			while (line != null && (line.startsWith("#") || line.trim().isEmpty())) {
				line = reader.readLine();
			}
			if (line == null) {
				throw new IOException("engine has no header");
			}
			String[] header = line.trim().split("\\s+");
			String id = header[0];
			int width = Integer.parseInt(header[1]);
			int height = Integer.parseInt(header[2]);

			List<CharData> symbols = new ArrayList<CharData>();
			List<double[]> grids = new ArrayList<double[]>();
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				symbols.add(new CharData(line.trim()));
				double[] grid = new double[width * height];
				for (int y = 0; y < height; y++) {
					String row = reader.readLine();
					if (row == null || row.length() < width) {
						throw new IOException("short grid for " + line.trim());
					}
					for (int x = 0; x < width; x++) {
						char c = row.charAt(x);
						grid[y * width + x] = c == '#' ? 1.0 : c == '+' ? 0.5 : 0.0;
					}
				}
				grids.add(grid);
			}

			MultiSOM som = new MultiSOM(width * height, grids.size());
			som.setWeights(new Matrix(grids.toArray(new double[grids.size()][])));

			net = som;
			neuronMap = symbols.toArray(new CharData[symbols.size()]);
			sampleDataWidth = width;
			sampleDataHeight = height;
			langId = id;
		} finally {
			reader.close();
		}
	}
}
