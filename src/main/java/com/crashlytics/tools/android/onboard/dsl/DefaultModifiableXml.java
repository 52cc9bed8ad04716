/*
 * Holds the manifest's original code and a tree of modifiable nodes. Edits made through getRoot
 * are gathered by getCodeChange into one CodeChange against that original code.
 */
package com.crashlytics.tools.android.onboard.dsl;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.tools.android.onboard.Code;
import com.crashlytics.tools.android.onboard.CodeChange;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.project.ManifestData;
import com.crashlytics.tools.android.project.ManifestProvider;
import com.crashlytics.tools.utils.StringUtils;
import com.crashlytics.tools.utils.xml.XmlNode;

public class DefaultModifiableXml implements ModifiableXml {
    public static final String MANIFEST_NAME = "AndroidManifest.xml";

    public static DefaultModifiableXml create(ManifestProvider source, Function<String, String> lineSeparatorProvider) throws OnboardException {
        try {
            // The provider is asked for the code, a parse stream and the full text. The text goes
            // to lineSeparatorProvider, so the node tree is built with a line separator chosen
            // from the manifest itself.
            return new DefaultModifiableXml(MANIFEST_NAME, source.getManifestCode(), DefaultModifiableNode.fromDescriptor(XmlNode.fromInput(source.getManifestStream()), StringUtils.logLineSeparator(lineSeparatorProvider.apply(source.getManifestString()))));
        } catch (Exception e) { // with XML and IO, lots of things can happen
            // Any failure while reading or parsing, including runtime exceptions, is rethrown as
            // an OnboardException that names the manifest and keeps the cause.
            throw new OnboardException("Crashlytics was unable to parse " + MANIFEST_NAME , e);
        }
    }

    private final String _fileTitle;

    private final Code _code;

    private final DefaultModifiableNode _root;

    public DefaultModifiableXml(String fileTitle, Code oldCode, DefaultModifiableNode root) throws OnboardException, ManifestData.ManifestIOException {
        _fileTitle = fileTitle;
        _code = oldCode;
        _root = root;
    }

    @Override
    public String getName() {
        return _fileTitle;
    }

    @Override
    public DefaultModifiableNode getRoot() throws OnboardException {
        return _root;
    }

    @Override
    public CodeChange getCodeChange() throws OnboardException {
        // Block changes are read from the root on each call, so the result reflects every edit
        // made to the tree up to that point.
        return new CodeChange(_fileTitle, _code, _root.getBlockChanges());
    }

    @Override
    public String toString() {
        return _fileTitle + ":" + _root;
    }
}
