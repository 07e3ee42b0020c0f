/**
 * Resource pack loader. No pack is shipped and no decoder is written: load finds no pack,
 * Config.useResourcePack stays false and the program reads the plain files on the classpath.
 */
public final class ResourceLoader {

	private ResourceLoader() {
	}

	public static boolean load(String name) {
		return false;
	}
}
