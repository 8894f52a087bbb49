/*
 * Holds one album's name, image count and images.
 */
package net.selbedor.common.control.imageSel.util;

import java.util.List;

public class ImageBucket
{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
