package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.base.Predicate;
import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.tools.android.DeveloperTools;

import java.util.List;

/**
 * This abstract class provides an interface for handling the changes needed to onboard developers to Crashlytics.
 * These are code and workspace changes.
 */
public abstract class Onboarder {

    /**
     * @return the list of {@link CodeChange}s needed for onboarding.
     * @throws OnboardException
     */
    public abstract List<CodeChange> getCodeChanges() throws OnboardException;

    /**
     * @return a list of code change directions for developers to manually make the proper
     * code changes.
     *
     * @throws OnboardException
     */
    public abstract List<CodeChange> getCodeChangeDirections() throws OnboardException;

    /**
     * @return the list of {@link WorkspaceChange}s needed for onboarding.
     */
    public abstract List<WorkspaceChange> getWorkspaceChanges();

    /**
     * @param onboarder a maybe containing an Onboarder
     * @return true if all the CodeChanges in the parameter are empty.
     */
    public static boolean allEmpty(Optional<Onboarder> onboarder) {
        // An absent onboarder counts as not empty, so callers do not treat missing work as done.
        if (!onboarder.isPresent()) {
            return false;
        }

        // An empty change list counts as all empty, because Iterables.all is true for no elements.
        try {
            return Iterables.all(
                    onboarder.get().getCodeChanges(),
                    new Predicate<CodeChange>() {
                        @Override public boolean apply(final CodeChange codeChange) {
                            return codeChange.isEmpty();
                        }
                    }
            );
        } catch (final OnboardException e) {
            DeveloperTools.logE("Crashlytics couldn't fetch code changes", e);
            return false;
        }
    }

}
