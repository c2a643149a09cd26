/*
 * Reads a compressed video from a named resource and hands each frame to a native decoder. The
 * constructor loads a native library and calls readHeader. readHeader checks a 6-byte signature,
 * reads the frame count, width, height and a 64-entry quantization table, and passes the size and
 * table to native code. decodeNextFrame then reads one fixed-size compressed frame into the shared
 * frameBuffer and has native decodeFrame process it. frameIndex starts at -1 and rises by one per
 * frame read or skipped.
 */
package cx.ath.royalinc.RVid4.Decoder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

import unnamed.StringDecoder;
import unnamed.Utils;

public class RVDecoder {
	private String source;
	private InputStream input;
	private int frameCount;
	private int frameIndex;
	private int width, height;
	private byte[] frameBuffer;

	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void readHeader() throws DataFormatException, IOException {
		input = Utils.resources.openStream(source);
		frameCount = -1;
		frameIndex = -1;
		width = 0;
		height = 0;
		byte[] rv4 = new byte[6];
		input.read(rv4);
		if(!new String(rv4).equals(StringDecoder.decode(""))) {
			throw new DataFormatException();
		}
		// Little-endian 32-bit count, so bytes 0A 00 00 00 give 10; a set top bit yields a
		// negative count, which is rejected below.
		frameCount = ((input.read() & 0xff) << 0) + ((input.read() & 0xff) << 8) + ((input.read() & 0xff) << 16) + ((input.read() & 0xff) << 24);
		width = (input.read() & 0xff) + ((input.read() & 0xff) << 8);
		height = (input.read() & 0xff) + ((input.read() & 0xff) << 8);
		// The long product keeps the RGB output size from overflowing int before the comparison.
		if(frameCount < 0 || (long) width * height * 3 > Integer.MAX_VALUE) {
			throw new DataFormatException();
		}
		float[] quantizationTable = new float[64];
		for(int y = 0; y < 8; y++) {
			for(int x = 0; x < 8; x++) {
				// The index x*8+y stores the table transposed relative to the file's row-by-row
				// order.
				quantizationTable[(x * 8) + y] = input.read() + (input.read() << 8) + (input.read() << 16) + (input.read() << 24);
			}
		}
		reinitDLL(width, height);
		setQuantizationTable(quantizationTable);
		// A frame is width*height*1.5 bytes, so 640x480 gives 153600 + 307200 = 460800 bytes.
		frameBuffer = new byte[width * height / 2 + width * height];
	}
	
	public int getFrameIndex() {
		return frameIndex;
	}
	
	public void readFrame(byte[] frameData) throws IOException, EOFException {
		decodeNextFrame(frameData, true);
	}
	
	public void decodeNextFrame(byte[] frameData, boolean decodeFrame) throws IOException, EOFException {
		int frameDataWidth = width * 3;
		if(isEndOfStream()) {
			throw new EOFException();
		}
		frameIndex++;
		// The size check applies only when decoding, because skipFrame passes null.
		if(decodeFrame && (frameData.length < frameDataWidth * height)) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// read may return fewer bytes than asked, so the loop keeps reading until one whole frame
		// is in. This keeps the stream aligned on frame boundaries even when a frame is skipped.
		for(int r = frameBuffer.length, l = 0; r > 0; ) {
			int c = input.read(frameBuffer, l, r);
			if(c < 0) {
				throw new EOFException();
			}
			r -= c;
			l += c;
		}
		if(decodeFrame) {
			decodeFrame(frameBuffer, frameData, true);
		} else {
			decodeFrame(frameBuffer, frameData, false);
		}

	}
	
	public boolean isEndOfStream() {
		// Because frameIndex starts at -1, a frameCount of 3 ends after indexes 0, 1 and 2, and a
		// count of 0 is at the end at once.
		if(frameIndex == frameCount - 1) {
			return true;
		}
		return false;
	}
	
	public void skipFrame() throws EOFException, IOException {
		decodeNextFrame(null, false);
	}

	public RVDecoder(String source) throws DataFormatException, IOException {
		this.source = source;
		System.loadLibrary(StringDecoder.decode(""));
		readHeader();
	}
	
	private static native void reinitDLL(int w, int h);
	private static native void setQuantizationTable(float[] quantizationTable);
	private static native void decodeFrame(byte[] rv, byte[] bitmap, boolean decodeFrame);
}
