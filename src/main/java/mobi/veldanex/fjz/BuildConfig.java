package mobi.veldanex.fjz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
