package de.meldavo.orgatec2014km;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
