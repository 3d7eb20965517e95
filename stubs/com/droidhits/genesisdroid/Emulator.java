package com.droidhits.genesisdroid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for another maker's native Genesis emulator core, which can't be had here. It checks
 * and holds the ROM, counts the frames it is stepped through, keeps the pad's buttons and writes
 * and reads state files, but runs no game: a state holds the frame count.
 */
public class Emulator {
	public static String apkPath;
	public static String statesDir;
	public static File rom;
	public static int frame;
	/** One bit a pad button, set while it is held. */
	public static int pad;

	public static void init(String apkPath) {
		Emulator.apkPath = apkPath;
	}

	public static void setPaths(String base, String roms, String states, String sram, String cheats) {
		statesDir = states;
	}

	/** Returns 0 when the file is a readable Genesis ROM, "SEGA" at 0x100, else -1. */
	public static int loadRom(String path) {
		byte[] header = new byte[0x104];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(path));
			try {
				in.readFully(header);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		if (!new String(header, 0x100, 4).equals("SEGA")) {
			return -1;
		}
		rom = new File(path);
		frame = 0;
		pad = 0;
		return 0;
	}

	public static void renderFrame() {
		if (rom != null) {
			frame++;
		}
	}

	public static void setButton(int button, boolean pressed) {
		pad = pressed ? pad | (1 << button) : pad & ~(1 << button);
	}

	private static File stateFile(int slot) {
		return new File(statesDir, rom.getName() + ".gs" + slot);
	}

	public static void saveState(int slot) {
		if (rom == null) {
			return;
		}
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(stateFile(slot)));
			out.writeInt(frame);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Returns 0 when the slot's state was read, else -1. */
	public static int loadState(int slot) {
		if (rom == null || !stateFile(slot).exists()) {
			return -1;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(stateFile(slot)));
			frame = in.readInt();
			in.close();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static void resetGame() {
		frame = 0;
	}

	public static void destroy() {
		rom = null;
	}
}
