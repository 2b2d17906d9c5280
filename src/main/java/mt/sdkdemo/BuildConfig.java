package mt.sdkdemo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
