package unnamed;

import org.lwjgl.opengl.GL11;

public class BitmapFont {
	private static int textureId;
	private static final int glyphSize = 64;
	private static final int cellSize = 64;
	private static final int[] charWidths = new int[256];
	public static final char colorOrange = '\n';
	public static final char charFormFeed = '\f';
	public static final char colorPulse = '\b';
	public static final char charTab = '\t';
	public static final char colorWhite = '\u0007';
	public static final char colorGreen = '\u0002';
	public static final char colorCyan = '\u0006';
	public static final char colorYellow = '\u0003';
	public static final char colorBlue = '\u0004';
	public static final char charVerticalTab = '\u000b';
	public static final char colorMagenta = '\u0005';
	public static final char colorRed = '\u0001';
	public static final char charShiftOut = '\u000e';
	public static final char charShiftIn = '\u000f';
	public static final char colorBlack = '\u0000';

	public static void reset() {
	}

	public static void drawString(String text, float x, float y) {
		float alpha = Utils.getGlFloatParam();
		GL11.glBindTexture(3553, textureId);
		GL11.glBegin(7);
		for (int index = 0; index < text.length(); index++) {
			char ch = text.charAt(index);
			if (ch > '\b' && ch <= 'ÿ' && ch != '\n') {
				x -= (64 - charWidths[ch]) / 2.0f;
				GL11.glTexCoord2f(ch % 16 * 0.0625f, ch / 16
						* 0.0625f);
				GL11.glVertex2f(x, y);
				GL11.glTexCoord2f(ch % 16 * 0.0625f + 0.0625f, ch
						/ 16 * 0.0625f);
				GL11.glVertex2f(x + 64.0f, y);
				GL11.glTexCoord2f(ch % 16 * 0.0625f + 0.0625f, ch
						/ 16 * 0.0625f + 0.0625f);
				GL11.glVertex2f(x + 64.0f, y + 64.0f);
				GL11.glTexCoord2f(ch % 16 * 0.0625f, ch / 16
						* 0.0625f + 0.0625f);
				GL11.glVertex2f(x, y + 64.0f);
				x += charWidths[ch] + (64 - charWidths[ch])
						/ 2.0f;
			// control characters 0-8 and newline switch the colour
			} else if (ch == 0) {
				GL11.glColor4f(0.0f, 0.0f, 0.0f, alpha);
			} else if (ch == 1) {
				GL11.glColor4f(1.0f, 0.0f, 0.0f, alpha);
			} else if (ch == 2) {
				GL11.glColor4f(0.0f, 1.0f, 0.0f, alpha);
			} else if (ch == 3) {
				GL11.glColor4f(1.0f, 1.0f, 0.0f, alpha);
			} else if (ch == 4) {
				GL11.glColor4f(0.0f, 0.0f, 1.0f, alpha);
			} else if (ch == 5) {
				GL11.glColor4f(1.0f, 0.0f, 1.0f, alpha);
			} else if (ch == 6) {
				GL11.glColor4f(0.0f, 1.0f, 1.0f, alpha);
			} else if (ch == 7) {
				GL11.glColor4f(1.0f, 1.0f, 1.0f, alpha);
			} else if (ch == 8) {
				GL11.glColor4f(1.0f,
						1.0f,
						0.3f - (float) Math
								.sin(Utils.currentTimeMillis() / 100.0)
								* 0.3f, alpha);
			} else if (ch == 10) {
				GL11.glColor4f(1.0f, 0.75f, 0.25f, alpha);
			}
		}
	
		GL11.glEnd();
	}

	public static void drawStringCentered(String text, float x, float y) {
		drawString(text, x - getStringWidth(text) / 2.0f, y);
	}

	public static void flush() {
	}

	public static void setTexture(int texture) {
		textureId = texture;
	}

	public static void drawStringRight(String text, float x, float y) {
		drawString(text, x - getStringWidth(text) - 10.666667f, y);
	}

	public static float getLineHeight() {
		return 0.5f * cellSize;
	}

	public static float getStringWidth(String text) {
		float width = 0.0f;
		for (int index = 0; index < text.length(); index++) {
			char ch = text.charAt(index);
			if (ch > '\b' && ch <= 'ÿ') {
				width += charWidths[ch];
			}
		}
		return width;
	}

	public static void drawStringScaled(String text, float x, float y,
			float scale) {
		GL11.glPushMatrix();
		GL11.glScalef(scale, scale, 0.0f);
		drawString(text, x / scale, y / scale);
		GL11.glPopMatrix();
	}

	public static void drawStringCenteredScaled(String text, float x,
			float y, float scale) {
		GL11.glPushMatrix();
		GL11.glScalef(scale, scale, 0.0f);
		drawStringCentered(text, x / scale, y / scale);
		GL11.glPopMatrix();
	}

	public static void drawStringRightScaled(String text, float x,
			float y, float scale) {
		GL11.glPushMatrix();
		GL11.glScalef(scale, scale, 0.0f);
		drawStringRight(text, x / scale, y / scale);
		GL11.glPopMatrix();
	}

	static {
		charWidths[0] = 39;
		charWidths[1] = 39;
		charWidths[2] = 39;
		charWidths[3] = 39;
		charWidths[4] = 39;
		charWidths[5] = 39;
		charWidths[6] = 39;
		charWidths[7] = 39;
		charWidths[8] = 39;
		charWidths[9] = 168;
		charWidths[11] = 39;
		charWidths[12] = 39;
		charWidths[14] = 39;
		charWidths[15] = 39;
		charWidths[16] = 39;
		charWidths[17] = 39;
		charWidths[18] = 39;
		charWidths[19] = 39;
		charWidths[20] = 39;
		charWidths[21] = 39;
		charWidths[22] = 39;
		charWidths[23] = 39;
		charWidths[24] = 39;
		charWidths[25] = 39;
		charWidths[26] = 39;
		charWidths[27] = 39;
		charWidths[28] = 39;
		charWidths[29] = 39;
		charWidths[30] = 39;
		charWidths[31] = 39;
		charWidths[32] = 16;
		charWidths[33] = 14;
		charWidths[34] = 19;
		charWidths[35] = 33;
		charWidths[36] = 28;
		charWidths[37] = 36;
		charWidths[38] = 30;
		charWidths[39] = 10;
		charWidths[40] = 16;
		charWidths[41] = 16;
		charWidths[42] = 15;
		charWidths[43] = 28;
		charWidths[44] = 9;
		charWidths[45] = 15;
		charWidths[46] = 10;
		charWidths[47] = 21;
		charWidths[48] = 28;
		charWidths[49] = 20;
		charWidths[50] = 26;
		charWidths[51] = 28;
		charWidths[52] = 26;
		charWidths[53] = 28;
		charWidths[54] = 28;
		charWidths[55] = 20;
		charWidths[56] = 28;
		charWidths[57] = 28;
		charWidths[58] = 11;
		charWidths[59] = 11;
		charWidths[60] = 28;
		charWidths[61] = 28;
		charWidths[62] = 28;
		charWidths[63] = 27;
		charWidths[64] = 40;
		charWidths[65] = 26;
		charWidths[66] = 29;
		charWidths[67] = 29;
		charWidths[68] = 29;
		charWidths[69] = 22;
		charWidths[70] = 21;
		charWidths[71] = 29;
		charWidths[72] = 29;
		charWidths[73] = 15;
		charWidths[74] = 17;
		charWidths[75] = 28;
		charWidths[76] = 20;
		charWidths[77] = 37;
		charWidths[78] = 28;
		charWidths[79] = 28;
		charWidths[80] = 26;
		charWidths[81] = 28;
		charWidths[82] = 28;
		charWidths[83] = 27;
		charWidths[84] = 24;
		charWidths[85] = 28;
		charWidths[86] = 26;
		charWidths[87] = 42;
		charWidths[88] = 24;
		charWidths[89] = 25;
		charWidths[90] = 21;
		charWidths[91] = 15;
		charWidths[92] = 21;
		charWidths[93] = 15;
		charWidths[94] = 25;
		charWidths[95] = 29;
		charWidths[96] = 17;
		charWidths[97] = 26;
		charWidths[98] = 27;
		charWidths[99] = 26;
		charWidths[100] = 27;
		charWidths[101] = 27;
		charWidths[102] = 15;
		charWidths[103] = 27;
		charWidths[104] = 27;
		charWidths[105] = 14;
		charWidths[106] = 14;
		charWidths[107] = 25;
		charWidths[108] = 14;
		charWidths[109] = 40;
		charWidths[110] = 27;
		charWidths[111] = 27;
		charWidths[112] = 27;
		charWidths[113] = 27;
		charWidths[114] = 19;
		charWidths[115] = 24;
		charWidths[116] = 16;
		charWidths[117] = 27;
		charWidths[118] = 23;
		charWidths[119] = 35;
		charWidths[120] = 23;
		charWidths[121] = 23;
		charWidths[122] = 18;
		charWidths[123] = 19;
		charWidths[124] = 14;
		charWidths[125] = 19;
		charWidths[126] = 27;
		charWidths[127] = 39;
		charWidths[128] = 28;
		charWidths[129] = 39;
		charWidths[130] = 9;
		charWidths[131] = 23;
		charWidths[132] = 18;
		charWidths[133] = 29;
		charWidths[134] = 28;
		charWidths[135] = 28;
		charWidths[136] = 17;
		charWidths[137] = 53;
		charWidths[138] = 27;
		charWidths[139] = 10;
		charWidths[140] = 36;
		charWidths[141] = 39;
		charWidths[142] = 21;
		charWidths[143] = 39;
		charWidths[144] = 39;
		charWidths[145] = 9;
		charWidths[146] = 9;
		charWidths[147] = 18;
		charWidths[148] = 18;
		charWidths[149] = 18;
		charWidths[150] = 26;
		charWidths[151] = 52;
		charWidths[152] = 17;
		charWidths[153] = 41;
		charWidths[154] = 24;
		charWidths[155] = 10;
		charWidths[156] = 40;
		charWidths[157] = 39;
		charWidths[158] = 18;
		charWidths[159] = 25;
		charWidths[160] = 9;
		charWidths[161] = 14;
		charWidths[162] = 27;
		charWidths[163] = 28;
		charWidths[164] = 29;
		charWidths[165] = 25;
		charWidths[166] = 14;
		charWidths[167] = 25;
		charWidths[168] = 17;
		charWidths[169] = 41;
		charWidths[170] = 17;
		charWidths[171] = 19;
		charWidths[172] = 28;
		charWidths[173] = 15;
		charWidths[174] = 41;
		charWidths[175] = 29;
		charWidths[176] = 18;
		charWidths[177] = 28;
		charWidths[178] = 17;
		charWidths[179] = 17;
		charWidths[180] = 17;
		charWidths[181] = 25;
		charWidths[182] = 30;
		charWidths[183] = 17;
		charWidths[184] = 17;
		charWidths[185] = 13;
		charWidths[186] = 17;
		charWidths[187] = 19;
		charWidths[188] = 32;
		charWidths[189] = 34;
		charWidths[190] = 36;
		charWidths[191] = 27;
		charWidths[192] = 26;
		charWidths[193] = 26;
		charWidths[194] = 26;
		charWidths[195] = 26;
		charWidths[196] = 26;
		charWidths[197] = 26;
		charWidths[198] = 37;
		charWidths[199] = 29;
		charWidths[200] = 22;
		charWidths[201] = 22;
		charWidths[202] = 22;
		charWidths[203] = 22;
		charWidths[204] = 15;
		charWidths[205] = 15;
		charWidths[206] = 15;
		charWidths[207] = 15;
		charWidths[208] = 29;
		charWidths[209] = 28;
		charWidths[210] = 28;
		charWidths[211] = 28;
		charWidths[212] = 28;
		charWidths[213] = 28;
		charWidths[214] = 28;
		charWidths[215] = 28;
		charWidths[216] = 28;
		charWidths[217] = 28;
		charWidths[218] = 28;
		charWidths[219] = 28;
		charWidths[220] = 28;
		charWidths[221] = 25;
		charWidths[222] = 26;
		charWidths[223] = 29;
		charWidths[224] = 26;
		charWidths[225] = 26;
		charWidths[226] = 26;
		charWidths[227] = 26;
		charWidths[228] = 26;
		charWidths[229] = 26;
		charWidths[230] = 39;
		charWidths[231] = 26;
		charWidths[232] = 27;
		charWidths[233] = 27;
		charWidths[234] = 27;
		charWidths[235] = 27;
		charWidths[236] = 14;
		charWidths[237] = 14;
		charWidths[238] = 14;
		charWidths[239] = 14;
		charWidths[240] = 27;
		charWidths[241] = 27;
		charWidths[242] = 27;
		charWidths[243] = 27;
		charWidths[244] = 27;
		charWidths[245] = 27;
		charWidths[246] = 27;
		charWidths[247] = 28;
		charWidths[248] = 27;
		charWidths[249] = 27;
		charWidths[250] = 27;
		charWidths[251] = 27;
		charWidths[252] = 27;
		charWidths[253] = 23;
		charWidths[254] = 27;
		charWidths[255] = 23;
	}
}
