/*
 * Builds one insertion edit that places a TweetView element into a layout file after the shared
 * layout injection point, falling back to offset 0 with a logged warning when that point is
 * missing.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.tools.android.DeveloperTools;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Social syndication code provider for Twitter.
 *
 */
public class TwitterSyndicationCodeBlockFactory {
    private static String getViewXml(String tab) {
        Joiner joiner = Joiner.on(tab);
        // The first attribute declares the twittersdk namespace on the element itself, so the
        // tweet id attribute can use that prefix.
        return joiner.join(
                "    <com.twitter.sdk.android.tweetui.TweetView",
                "xmlns:twittersdk=\"http://schemas.android.com/apk/res-auto\"",
                "android:id=\"@+id/photo_default_tweet\"",
                "android:layout_width=\"match_parent\"",
                "android:layout_height=\"wrap_content\"",
                "twittersdk:tw__tweet_id=\"20\"/>\n");
    }

    private static CodeChange.BlockChange injectAfter(String pattern, String fileContents, String injection) {
        int index = fileContents.indexOf(pattern);
        if (index == -1) {
            DeveloperTools.logW("Could not find " + pattern + " to add: " + injection,
                                new IOException("Crashlytics failed to find item"));
            // code attached at 0
            return new CodeChange.Insertion(0, injection);
        } else {
            // Skips the matched text plus one character, usually the line break after it.
            return new CodeChange.Insertion(index + pattern.length() + 1, injection);
        }
    }

    public static CodeChange getManualLayoutDirections(String fileContents) {
        // The "\n        " separator puts each attribute on its own line, indented eight spaces.
        List<CodeChange.BlockChange> changes = Collections.singletonList(injectAfter(OnboardingConstants.LAYOUT_INJECTION_POINT,
                fileContents, getViewXml("\n        ")));
        return new CodeChange("View XML", new StubCode(fileContents), changes);
    }
}
