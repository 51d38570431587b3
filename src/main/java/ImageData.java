/**
 * A byte array with the count of bytes in use, which may be less than its length.
 */
class ImageData
{
	public byte[] data;
	public int length;

	ImageData(byte[] dat, int len)
	{
		data = dat;
		length = len;
	}
}
