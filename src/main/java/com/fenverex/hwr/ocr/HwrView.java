package com.fenverex.hwr.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.encog.ml.data.basic.BasicMLData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.sinu.thulika.entity.CharData;
import me.sinu.thulika.entity.Engine;
import me.sinu.thulika.entity.LanguageProcessor;
import me.sinu.thulika.entity.LetterBuffer;

/**
 * The handwriting pad of the gesture search. A letter written on it, in one or more strokes, is
 * taken as finished when no new stroke starts within LETTER_DELAY ms of the last one ending. It
 * is then sampled down to the engine's grid, the engine's closest letters are looked up
 * (MultiSOM.matches), the best one goes through the LetterBuffer to the language processor, and
 * the processor's character goes to the CharGestureListener (and into the output view, if it is
 * a TextView). The pad is then cleared for the next letter.
 */
public class HwrView extends View {

	public interface CharGestureListener {

		void onCharSelected(char c);
	}

	static final String TAG = "HwrView";

	/** Pause after a stroke that ends the letter. */
	static final long LETTER_DELAY = 600;

	/** How much more one side of a letter may be stretched than the other when sampled. */
	static final double STRETCH = 2.0;

	/** How many closest letters are kept as the buffer's suggestions. */
	static final int MATCHES = 3;

	Engine engine;
	LanguageProcessor langProc;
	LetterBuffer buffer;
	View output;
	CharGestureListener callback;

	/** The output so far; the language processor's context for the next letter. */
	String previous = "";

	final List<List<PointF>> strokes = new ArrayList<List<PointF>>();
	List<PointF> stroke;
	final Path path = new Path();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Handler handler = new Handler(Looper.getMainLooper());

	final Runnable recognizer = new Runnable() {
		@Override
		public void run() {
			recognize();
		}
	};

	public HwrView(Context context) {

		super(context);
		init();
	}

	public HwrView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public HwrView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		init();
	}

	void init() {

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Null until loadEngine has read the language processor's engine.
	 */
	public Engine getEngine() {

		return engine;
	}

	/**
	 * Reads the processor's engine from the app's assets (getEngineName() is its path there). The
	 * output view may be null.
	 */
	public void loadEngine(LanguageProcessor langProc, LetterBuffer buffer, View output) {

		this.langProc = langProc;
		this.buffer = buffer;
		this.output = output;
		try {
			Engine e = new Engine();
			e.restore(getContext().getAssets().open(langProc.getEngineName()));
			engine = e;
		} catch (IOException e) {
			Log.e(TAG, "Could not load engine " + langProc.getEngineName() + ": " + e.getMessage());
		}
	}

	public void setCallback(CharGestureListener callback) {

		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(recognizer);
				stroke = new ArrayList<PointF>();
				strokes.add(stroke);
				stroke.add(new PointF(x, y));
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (stroke == null)
					return false;
				for (int h = 0; h < event.getHistorySize(); h++) {
					stroke.add(new PointF(event.getHistoricalX(h), event.getHistoricalY(h)));
					path.lineTo(event.getHistoricalX(h), event.getHistoricalY(h));
				}
				stroke.add(new PointF(x, y));
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				if (stroke == null)
					return false;
				stroke.add(new PointF(x, y));
				path.lineTo(x, y);
				stroke = null;
				handler.postDelayed(recognizer, LETTER_DELAY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stroke = null;
				clear();
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		handler.removeCallbacks(recognizer);
		clear();
	}

	void clear() {

		strokes.clear();
		path.reset();
		invalidate();
	}

	/**
	 * Matches the written letter and hands the result on; the pad is cleared either way.
	 */
	void recognize() {

		if (engine == null || strokes.isEmpty()) {
			clear();
			return;
		}
		double[] input = sample(strokes, engine.getSampleDataWidth(), engine.getSampleDataHeight());
		clear();

		int[] found = engine.getNet().matches(new BasicMLData(input), MATCHES);
		List<CharData> letters = new ArrayList<CharData>();
		for (int i : found) {
			if (i >= 0)
				letters.add(engine.getNeuronMap()[i]);
		}
		if (letters.isEmpty())
			return;

		buffer.put(previous, letters.toArray(new CharData[letters.size()]));
		String[] value = buffer.emptyBuffer();
		if (value == null || value.length == 0)
			return;
		String text = value[value.length - 1];
		if (text == null || text.length() == 0)
			return;
		previous = "" + text.charAt(text.length() - 1);
		Log.d(TAG, "Recognised " + text);

		if (output instanceof TextView)
			((TextView) output).setText(text);
		if (callback != null)
			callback.onCharSelected(text.charAt(0));
	}

	/**
	 * Draws the strokes into a width x height grid, as tools/make-hwr-engine.py draws the
	 * engine's letters: their bounding box is scaled into the grid and centred, each side
	 * stretched at most STRETCH times as much as the other, each line marks the cells it passes with 1, and the cells touching those get 0.5. Row by
	 * row, as the MultiSOM's input.
	 */
	static double[] sample(List<List<PointF>> strokes, int width, int height) {

		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (List<PointF> s : strokes) {
			for (PointF p : s) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);
			}
		}
		double w = maxX - minX;
		double h = maxY - minY;
		double fitX = w > 0 ? (width - 1) / w : Double.POSITIVE_INFINITY;
		double fitY = h > 0 ? (height - 1) / h : Double.POSITIVE_INFINITY;
		double scale = Math.min(fitX, fitY);
		if (Double.isInfinite(scale))
			scale = 0;
		// Each side stretches at most STRETCH times the shape-keeping scale: a narrow or a wide
		// letter fills the grid, a thin one (I) stays thin.
		double scaleX = Math.min(fitX, STRETCH * scale);
		double scaleY = Math.min(fitY, STRETCH * scale);
		double offX = ((width - 1) - w * scaleX) / 2;
		double offY = ((height - 1) - h * scaleY) / 2;

		boolean[] cells = new boolean[width * height];
		for (List<PointF> s : strokes) {
			if (s.isEmpty())
				continue;
			mark(cells, width, height, offX + (s.get(0).x - minX) * scaleX, offY + (s.get(0).y - minY) * scaleY);
			for (int i = 1; i < s.size(); i++) {
				double x0 = s.get(i - 1).x, y0 = s.get(i - 1).y;
				double x1 = s.get(i).x, y1 = s.get(i).y;
				double length = Math.max(Math.abs(x1 - x0) * scaleX, Math.abs(y1 - y0) * scaleY);
				int steps = (int) Math.ceil(length * 2) + 1;
				for (int k = 1; k <= steps; k++) {
					double t = (double) k / steps;
					mark(cells, width, height, offX + (x0 + (x1 - x0) * t - minX) * scaleX,
							offY + (y0 + (y1 - y0) * t - minY) * scaleY);
				}
			}
		}

		double[] grid = new double[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (cells[y * width + x]) {
					grid[y * width + x] = 1.0;
					continue;
				}
				for (int yy = Math.max(0, y - 1); yy < Math.min(height, y + 2); yy++) {
					for (int xx = Math.max(0, x - 1); xx < Math.min(width, x + 2); xx++) {
						if (cells[yy * width + xx])
							grid[y * width + x] = 0.5;
					}
				}
			}
		}
		return grid;
	}

	static void mark(boolean[] cells, int width, int height, double gx, double gy) {

		int x = Math.min(Math.max((int) Math.floor(gx + 0.5), 0), width - 1);
		int y = Math.min(Math.max((int) Math.floor(gy + 0.5), 0), height - 1);
		cells[y * width + x] = true;
	}
}
