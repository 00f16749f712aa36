// Stand-in for the Crashlytics crash reporter; no registry here serves it, so it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
