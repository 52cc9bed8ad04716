/*
 * Generates Java and layout XML snippets that add a Twitter login button to an Android activity,
 * and turns them into insertion edits on a sample activity's text. getManualCodeDirections pairs
 * four marker strings with snippets from the getter methods, and getManualLayoutDirections does
 * the same once for the layout. Every offset is measured in the untouched input, not in text
 * shifted by earlier insertions. A missing marker is logged and its snippet is placed at offset 0.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.base.Strings;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * OAuth code provider.
 *
 */
public class TwitterAuthCodeBlockFactory {
    public static final String DEFAULT_KEY = "TWITTER_KEY";
    public static final String DEFAULT_SECRET = "TWITTER_SECRET";
    /**
     * Refers to TWITTER_KEY and TWITTER_SECRET, the names that getTwitterKeyConstant and
     * getTwitterSecretConstant declare, so those constants must be emitted along with this line.
     */
    public static final String AUTH_CONFIG_INITIALIZATION = "TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);";

    public static Collection<? extends String> getImports() {
        List<String> importStrings = new LinkedList<String>();
        importStrings.add("android.content.Intent");
        importStrings.add("com.twitter.sdk.android.core.Callback");
        importStrings.add("com.twitter.sdk.android.core.Result");
        importStrings.add("com.twitter.sdk.android.core.TwitterException");
        importStrings.add("com.twitter.sdk.android.core.TwitterSession");
        importStrings.add("com.twitter.sdk.android.core.identity.TwitterLoginButton");
        return importStrings;
    }

    public static String getVariableDeclarationCode(String tab) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        // One tab level, because the field sits directly in the class body.
        builder.append(indentString(1, tab, "private TwitterLoginButton loginButton;\n"));

        return builder.toString();
    }

    public static String getObfuscationComment() {
        return "// Note: Your consumer key and secret should be obfuscated in your source code before shipping.";
    }


    public static String getTwitterKeyConstant(String token) {
        return "private static final String TWITTER_KEY = \"" + token + "\";";
    }

    public static String getTwitterSecretConstant(String secret) {
        return "private static final String TWITTER_SECRET = \"" + secret + "\";";
    }

    /**
     * Levels start at two because this code goes inside a method in the class. With a four-space
     * tab, level 2 gives eight spaces and the callback bodies at level 4 get sixteen.
     */
    public static String getLayoutManipulationCode(String tab) {
        StringBuilder builder = new StringBuilder();

        // Find the login button and set up a callback
        builder.append(indentString(2, tab, "loginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);\n"));
        builder.append(indentString(2, tab, "loginButton.setCallback(new Callback<TwitterSession>() {\n"));
        builder.append(indentString(3, tab, "@Override\n"));
        builder.append(indentString(3, tab, "public void success(Result<TwitterSession> result) {\n"));
        builder.append(indentString(4, tab, "// Do something with result, which provides a TwitterSession for making API calls\n"));
        builder.append(indentString(3, tab, "}\n"));
        builder.append("\n");
        builder.append(indentString(3, tab, "@Override\n"));
        builder.append(indentString(3, tab, "public void failure(TwitterException exception) {\n"));
        builder.append(indentString(4, tab, "// Do something on failure\n"));
        builder.append(indentString(3, tab,"}\n"));
        builder.append(indentString(2, tab, "});\n"));

        return builder.toString();
    }

    /**
     * The override forwards every result to loginButton after calling super, so it needs the field
     * from getVariableDeclarationCode.
     */
    public static String getExtraMethods(String tab) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append(indentString(1, tab, "@Override\n"));
        builder.append(indentString(1, tab, "protected void onActivityResult(int requestCode, int resultCode, Intent data) {\n"));
        builder.append(indentString(2, tab, "super.onActivityResult(requestCode, resultCode, data);\n"));
        builder.append(indentString(2, tab, "loginButton.onActivityResult(requestCode, resultCode, data);\n"));
        builder.append(indentString(1, tab, "}\n"));
        return builder.toString();

    }

    public static CodeChange getManualCodeDirections(String fileContents) {
        List<CodeChange.BlockChange> blocks = new LinkedList<CodeChange.BlockChange>();

        blocks.add(injectAfter("import android.app.Activity;", fileContents, createImports(getImports())));
        blocks.add(injectAfter("public class SampleActivity extends Activity {", fileContents, getVariableDeclarationCode("    ")));
        blocks.add(injectAfter("setContentView(R.layout.activity_sample);", fileContents, getLayoutManipulationCode("    ")));
        // This marker includes the newline and the four-space-indented closing brace of the method
        // holding setContentView, so the extra method lands after that method ends. Other line
        // breaks or indentation mean no match, and the offset-0 fallback applies.
        blocks.add(injectAfter("setContentView(R.layout.activity_sample);\n    }", fileContents, getExtraMethods("    ")));
        return new CodeChange("View Class", new StubCode(fileContents), blocks);
    }

    /**
     * Writes one newline-terminated import statement per name, in the collection's order; an empty
     * collection gives an empty string.
     */
    private static String createImports(Collection<? extends String> imports) {
        StringBuilder builder = new StringBuilder();
        for(String imp : imports) {
            builder.append("import " + imp + ";\n");
        }

        return builder.toString();
    }

    private static CodeChange.BlockChange injectAfter(String pattern, String fileContents, String injection) {
        int index = fileContents.indexOf(pattern);
        if (index == -1) {
            // A warning is logged instead of throwing, so one missing marker does not stop the
            // other blocks.
            DeveloperTools.logW("Could not find " + pattern + " to add: " + injection,
                                new IOException("Crashlytics failed to find item"));
            // code attached at 0
            return new CodeChange.Insertion(0, injection);
        } else {
            // The extra one skips the character after the match, normally its line break. For
            // example, "import android.app.Activity;" (28 characters) found at index 10 gives 10 +
            // 28 + 1 = 39.
            return new CodeChange.Insertion(index + pattern.length() + 1, injection);
        }
    }

    public static String getLoginButton(String tab) {
        // Joiner puts tab between the parts, so with "\n        " each attribute starts a new line
        // indented eight spaces.
        Joiner joiner = Joiner.on(tab);
        return joiner.join("    <com.twitter.sdk.android.core.identity.TwitterLoginButton",
                "android:id=\"@+id/twitter_login_button\"",
                "android:layout_width=\"wrap_content\"", 
                "android:layout_height=\"wrap_content\"",
                "android:layout_centerInParent=\"true\"/>\n");
    }

    public static CodeChange getManualLayoutDirections(String fileContents) {
        List<CodeChange.BlockChange> matchList = Collections.singletonList(injectAfter(OnboardingConstants.LAYOUT_INJECTION_POINT, fileContents, getLoginButton("\n        ")));
        return new CodeChange("View XML", new StubCode(fileContents), matchList);
    }

    private static String indentString(int tabCount, String tab, String string) {
        // tab is repeated tabCount times, so 2 with "    " gives eight spaces and 0 gives no
        // indent.
        return Strings.repeat(tab, tabCount) + string;
    }
}
