/**
 * An image's bytes with the number of tiles its sheet is cut into.
 */
class ImageData
{
	public byte[] data;
	public int tileCount;

	ImageData(byte[] dat, int tiles)
	{
		data = dat;
		tileCount = tiles;
	}
}
