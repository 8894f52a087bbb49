package net.selbedor.common.control.imageSel.util;

import java.util.ArrayList;

/**
 * The pictures selected in the album, shared by every screen of the process.
 */
public class Bimp
{
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
