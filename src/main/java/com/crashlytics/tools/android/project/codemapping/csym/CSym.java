// SKELETON: placeholder until the real class is written
package com.crashlytics.tools.android.project.codemapping.csym;
public class CSym { }
