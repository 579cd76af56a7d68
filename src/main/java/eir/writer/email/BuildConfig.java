package eir.writer.email;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
