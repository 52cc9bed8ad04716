/*
 * Builds the insertion edits that add a Digits authentication button to a sample activity and its
 * layout. A small fluent chain, in(text).after(marker).insert(snippet), wraps the searched text
 * and marker in an Offset, which finds the marker and yields one insertion. Each chain searches
 * the original text, so offsets never account for earlier insertions. A missing marker is logged
 * and its snippet goes to offset 0.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * OAuth code provider.
 *
 */
public class TwitterDigitsCodeBlockFactory {
    /**
     * A Java expression snippet that builds a TwitterCore from the authConfig variable declared by
     * TwitterAuthCodeBlockFactory's configuration line.
     */
    public static final String TWITTER_CORE_INITIALIZATION = "new TwitterCore(authConfig)";

    private static class Content {
        public static class Offset {
            public String content;
            public String element;

            public Offset(String content, String element) {
                this.content = content;
                this.element = element;
            }

            /**
             * Returns -1 when the element is absent, or else the offset one past the end of the
             * match, skipping the character after it. For example, the 41-character setContentView
             * marker at index 100 gives 142.
             */
            private static int offsetOf(String element, String content) {
                int index = content.indexOf(element);
                if (index == -1) {
                    return index;
                } else {
                    return index + element.length() + 1;
                }
            }

            public CodeChange.Insertion insert(String finalCode) {
                // The argument order is the marker first, then the text, the reverse of the field
                // order in the constructor.
                int index = offsetOf(element, content);
                if (index == -1) {
                    DeveloperTools.logW("Couldn't find " + element, new IOException("Crashlytics failed to find item"));
                    return new CodeChange.Insertion(0, finalCode);
                } else {
                    return new CodeChange.Insertion(index, finalCode);
                }
            }
        }

        public String content;

        public Content(String content) {
            this.content = content;
        }

        public Offset after(String match) {
            return new Offset(content, match);
        }
    }

    private static Content in(String content) {
        return new Content(content);
    }

    public static CodeChange getManualCodeDirections(String fileContents) {
        CodeChange.BlockChange importInsertion = in(fileContents).after("import android.app.Activity;").insert(getImports(getImportStrings()));
        // Eight spaces is one whole tab level here, because getButtonCode repeats this unit once
        // per level, so the callback methods get sixteen spaces.
        CodeChange.BlockChange code = in(fileContents).after("setContentView(R.layout.activity_sample);").insert(getButtonCode("        "));
        return new CodeChange("View Class", new StubCode(fileContents),
                Arrays.asList(importInsertion, code));
    }

    public static CodeChange getManualLayoutDirections(String fileContents) {
        // The layout snippet goes after the shared layout injection point, with its attributes on
        // new lines indented eight spaces.
        List<CodeChange.BlockChange> insert = Collections.singletonList(in(fileContents).after(OnboardingConstants.LAYOUT_INJECTION_POINT).insert(getViewXml("\n        ")));
        return new CodeChange("View XML", new StubCode(fileContents), insert);
    }

    private static String getViewXml(String tab) {
        // Joiner places tab between the parts, so each attribute starts on its own line; the last
        // part closes the element and ends with a newline.
        Joiner joiner = Joiner.on(tab);
        return joiner.join("    <com.digits.sdk.android.DigitsAuthButton",
                        "android:id=\"@+id/auth_button\"",
                        "android:layout_width=\"wrap_content\"",
                        "android:layout_height=\"wrap_content\" />\n");
    }

    /**
     * Arrays.asList returns a fixed-size list, which getImports only reads.
     */
    private static Collection<String> getImportStrings() {
        return Arrays.asList("com.digits.sdk.android.AuthCallback",
                "com.digits.sdk.android.DigitsAuthButton",
                "com.digits.sdk.android.DigitsException",
                "com.digits.sdk.android.DigitsSession");
    }

    private static String getImports(Collection<String> imports) {
        StringBuilder builder = new StringBuilder();
        for (String imp : imports) {
            builder.append("import ");
            builder.append(imp);
            builder.append(";\n");
        }
        return builder.toString();
    }

    /**
     * Emits the button lookup and an AuthCallback with empty success and failure bodies at levels
     * 1 to 3 of tab, and expects to follow the setContentView line inside a method.
     */
    private static String getButtonCode(String tab) {
        return new StringBuilder()
                .append(Strings.repeat(tab, 1)).append("DigitsAuthButton digitsButton = (DigitsAuthButton) findViewById(R.id.auth_button);\n")
                .append(Strings.repeat(tab, 1)).append("digitsButton.setCallback(new AuthCallback() {\n")
                .append(Strings.repeat(tab, 2)).append("@Override\n")
                .append(Strings.repeat(tab, 2)).append("public void success(DigitsSession session, String phoneNumber) {\n")
                .append(Strings.repeat(tab, 3)).append("// Do something with the session and phone number\n")
                .append(Strings.repeat(tab, 2)).append("}\n")
                .append("\n")
                .append(Strings.repeat(tab, 2)).append("@Override\n")
                .append(Strings.repeat(tab, 2)).append("public void failure(DigitsException exception) {\n")
                .append(Strings.repeat(tab, 3)).append("// Do something on failure\n")
                .append(Strings.repeat(tab, 2)).append("}\n")
                .append(Strings.repeat(tab, 1)).append("});\n")
                .toString();
    }
}
