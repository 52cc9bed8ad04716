package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.tools.android.onboard.CodeChange;
import com.crashlytics.tools.android.onboard.OnboardException;

/**
 * Edits are made through the node tree from getRoot(); getCodeChange() turns them into a
 * CodeChange against the original XML code.
 */
public interface ModifiableXml {

    /**
     * Get the display name of the edited file
     * @return The display name
     */
    public String getName();

    /**
     * Get the root node for traversal
     * @return The root node
     */
    public ModifiableNode getRoot() throws OnboardException;

    /**
     * Get the final code change object
     * @return The final code change object
     */
    public CodeChange getCodeChange() throws OnboardException;

}
