/*
 * Sets the text contents of XML tags located by path and produces one CodeChange for the affected
 * file. getCodeChanges uses the project XML from one provider, and getCodeChangeDirections uses an
 * example XML from another. Both feed getXmlChanges, which adds one setContents expression per map
 * entry, applies them to an environment over the XML, and returns the change the XML recorded.
 * Provider IOExceptions are rethrown as OnboardException.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.dsl.DefaultModifiableXml;
import com.crashlytics.tools.android.onboard.dsl.ModifiableXml;
import com.crashlytics.tools.android.onboard.dsl.classtransform.ExpressionBuilder;
import com.crashlytics.tools.android.onboard.dsl.general.EnvironmentFactory;
import com.crashlytics.tools.android.onboard.dsl.xml.ManifestExpressionBuilder;
import com.crashlytics.tools.android.onboard.dsl.xml.XmlPath;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Onboarder which sets the contents of XML tags, given by path.
 */
public class XmlOnboarder extends EmptyOnboarder {

    private final DefaultModifiableXmlProvider _xmlProvider;
    private final DefaultModifiableXmlProvider _exampleXmlProvider;
    /**
     * Keys are tag paths and values are the text to place in each tag; an empty map still yields
     * one CodeChange.
     */
    private final Map<XmlPath, String> _keysByPath;

    public XmlOnboarder(final Map<XmlPath, String> keysByPath,
                        final DefaultModifiableXmlProvider xmlProvider,
                        final DefaultModifiableXmlProvider exampleXmlProvider) {
        _xmlProvider = xmlProvider;
        _exampleXmlProvider = exampleXmlProvider;
        _keysByPath = keysByPath;
    }


    @Override public List<CodeChange> getCodeChanges()
            throws OnboardException {
        return getXmlChanges(getFromProvider(_xmlProvider));
    }

    @Override public List<CodeChange> getCodeChangeDirections()
            throws OnboardException {
        return getXmlChanges(getFromProvider(_exampleXmlProvider));
    }

    /**
     * Calls the provider on every request; nothing is cached here.
     */
    private DefaultModifiableXml getFromProvider(DefaultModifiableXmlProvider provider)
            throws OnboardException {
        try {
            return provider.get();
        } catch (IOException e) {
            throw new OnboardException("Could not retrieve XML", e);
        }
    }

    public List<CodeChange> getXmlChanges(ModifiableXml xml) throws OnboardException{
        DeveloperTools.logD("Getting changes for:" + xml.getName());

        ExpressionBuilder builder = ExpressionBuilder.create();

        for (Map.Entry<XmlPath, String> e : _keysByPath.entrySet()) {
            builder = builder.with(
                    ManifestExpressionBuilder.setContents(ManifestExpressionBuilder.tag(e.getKey().path),
                            e.getValue()));
        }

        // Mutates xml, so the getCodeChange call below must follow this call.
        builder.apply(EnvironmentFactory.createEnvironment(xml));

        return Collections.singletonList(xml.getCodeChange());
    }

    /**
     * Supplies the XML to edit; getFromProvider converts its IOException into an OnboardException.
     */
    public interface DefaultModifiableXmlProvider {
        public DefaultModifiableXml get() throws IOException;
    }
}
