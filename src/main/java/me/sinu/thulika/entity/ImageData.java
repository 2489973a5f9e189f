/*
 * Stores a labelled pixel buffer with its width and height and persists it through Java
 * serialization. save writes the whole object to a file; restore reads one back and copies its
 * fields into this instance.
 */
package me.sinu.thulika.entity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageData implements Serializable {

	private static final long serialVersionUID = 8117312467495671387L;

	int width;
	int height;
	String letter;
	int pixels[];

	public ImageData() {

	}

	/**
	 * Copies the pixel array element by element, so later changes to the caller's array do not
	 * affect this object.
	 */
	public ImageData(final int pixels[], final int width, final int height, final String letter) {

		this.width = width;
		this.height = height;
		this.letter = letter;

		this.pixels = new int[pixels.length];

		for (int x = 0; x < pixels.length; x++) {
			this.pixels[x] = pixels[x];
		}
	}

	public int getHeight() {

		return height;
	}

	public String getLetter() {

		return letter;
	}

	public int[] getPixels() {

		return pixels;
	}

	public int getWidth() {

		return width;
	}

	/**
	 * The file stream is closed even when reading fails; a file holding an object of another type
	 * throws ClassCastException at the cast.
	 */
	public void restore(String filename) throws IOException, ClassNotFoundException {

		FileInputStream fis = new FileInputStream(filename);
		ImageData object;
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);

			object = (ImageData) ois.readObject();
		} finally {
			fis.close();
		}

		// Fields are assigned only after a successful read, so a failed read leaves this object
		// unchanged.
		pixels = object.getPixels();
		width = object.getWidth();
		height = object.getHeight();
		letter = object.getLetter();
	}

	public void save(String filename) throws IOException {

		FileOutputStream fos = new FileOutputStream(filename);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			oos.writeObject(this);
			oos.close();
		} finally {
			fos.close();
		}
	}

	public void setLetter(String letter) {

		this.letter = letter;
	}

	/**
	 * Display the letter string representation when displaying this object
	 */
	@Override
	public String toString() {

		return letter;
	}
}
