package cz.telsavan.imageviewloader;

/**
 * Simple R class containing all resources used by the ImageViewLoader
 * framework.
 */
public final class R
{
	private R()
	{
	}

	public static final class id
	{
		public static final int imageViewTag = 0x7f090122;

		private id()
		{
		}
	}
}
