// Stand-in for the crash reporting kit: an empty kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
