/*
 * Wraps a Bitmap so it can travel through Java serialization. writeObject stores the byte length
 * followed by the PNG-encoded bytes, or -1 when there is no image. readObject reads that length
 * and decodes exactly that many bytes.
 */
package com.fenverex.delvvapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableImage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Length sentinel meaning no bitmap; on read it leaves image null.
	 */
	private static final int NO_IMAGE = -1;

	private Bitmap image;
	
	private void readObject(ObjectInputStream aInputStream) throws IOException {
		int bmsize = aInputStream.readInt();
		if (bmsize != NO_IMAGE) {
			// Reads exactly the announced number of bytes before decoding, so the stream stays
			// aligned for any fields that follow.
			byte[] bytes = new byte[bmsize];
			aInputStream.readFully(bytes);
			
			image = BitmapFactory.decodeByteArray(bytes, 0, bmsize);
		}
	}
	
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		byte[] bytes;
		
		if (image != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 80 does not affect the output.
			image.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
			bytes = byteArrayOutputStream.toByteArray();
			
			//write
			aOutputStream.writeInt(bytes.length);
			aOutputStream.write(bytes);
			aOutputStream.flush();
		} else {
			aOutputStream.writeInt(NO_IMAGE);
		}
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setImage(Bitmap bm) {
		image = bm;
	}
}
